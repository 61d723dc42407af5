/*
 * Keeps, per device serial number, the timestamp of the upload that started the package's remote
 * file, in a private SharedPreferences file named installation_package. The uploader reads it to
 * resume a partial remote file and passes it with each upload.
 */
package com.jalvora.histor.h100.firwareupgrade.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.firwareupgrade.update.interfaces.IInstallPacTimeStampStorage;

public class InstallPacTimeStampSP implements IInstallPacTimeStampStorage{
    private SharedPreferences sharedPreferences;
    private static final String PRE_NAME = "installation_package";
    public InstallPacTimeStampSP() {
        sharedPreferences = HSApplication.getContext().getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
    }
    @Override
    public long getTimeStamp(String sn) {
        // Returns -1 when nothing has been stored for this serial, which the uploader treats as no
        // earlier upload.
        return sharedPreferences.getLong(sn,-1);
    }
    @Override
    public void setTimeStamp(String sn,long timestamp) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(sn,timestamp);
        editor.apply();
    }

}
