/*
 * Hosts the storage-management fragment in its guide mode inside a single fragment container,
 * titled with the backup string. The guide's bottom progress is set to 4 each time the screen
 * resumes, and the analytics session is reported from onResume and onPause.
 */
package com.jalvora.histor.login;

import android.os.Bundle;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.ui.fragments.h100.HSStorageManagementFragment;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

/**
 * Last step of the new-device guide, after the disk is ready ("type" BACKUP): the backup settings
 * page in its guide form, which turns the phone's backups on and enters the app.
 */
public class HSBackupV3Activity extends HSHDeviceGuideBaseActivity {

    /**
     * The guide step this screen shows.
     */
    public enum GuideState implements Serializable {
        BACKUP
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        setCenterTitle(getString(R.string.backup));
        setLeftBtn(0, 0);
        // The fragment is added only on a first start; after a recreation the fragment manager
        // restores the one already added, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            HSStorageManagementFragment fragment = new HSStorageManagementFragment();
            Bundle args = new Bundle();
            args.putInt("from", HSStorageManagementFragment.GUIDE);
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Set on every resume, so coming back from another screen shows the progress at 4 again.
        setBottomProgress(4);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
