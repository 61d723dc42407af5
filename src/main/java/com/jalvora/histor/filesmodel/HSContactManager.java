/*
 * Restores phone contacts from a JSON backup, read either from the app's contact temp folder or
 * from a full path on removable storage. Both entry points read the whole file into a string and
 * pass it to parseStringToBean. That method builds HSContactData with Gson and inserts its contact
 * list through HSContactUtil on a new thread. When insertion finishes, the thread sends
 * CONTACT_RESTORE_COMPLETE to mHandler, which shows a success dialog; a parse failure shows a
 * failure toast instead.
 */
package com.jalvora.histor.filesmodel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSContactData;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.utils.HSContactUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class HSContactManager {
    private Context mContext;

    private static final int CONTACT_RESTORE_COMPLETE = 222;

    public HSContactManager(Context context) {
        mContext = context;
    }

    public void restoreContact(String file) {
        String contactStr = praseFileToString(file);
        parseStringToBean(contactStr);
    }

    public void restoreContactFromUDisk (String file) {
        String contactStr = praseUDiskFileToString(file);
        parseStringToBean(contactStr);
    }

    private String praseFileToString(String file) {
        String outputStr = null;
        // The argument is a file name relative to HSApplication.CONTACT_TEMP_PATH, not a full
        // path.
        File tempFile = new File(HSApplication.CONTACT_TEMP_PATH + "/" + file);
        // A missing file yields null, which Gson parses to null, so parseStringToBean then throws
        // and shows the failure toast.
        if (tempFile.exists()) {
            try {
                FileInputStream input = new FileInputStream(tempFile);
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len = -1;
                while ((len = input.read(buf)) != -1) {
                    output.write(buf, 0, len);
                }
                output.close();
                input.close();
                // The bytes are decoded with the platform default charset.
                outputStr = output.toString();
                Log.d("jwfcontactrestore", "onItemClick: " + outputStr);
                // The temp copy is deleted only after a complete read; if reading throws, the file
                // stays and null is returned.
                deleteTempFile(tempFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputStr;
    }

    private void deleteTempFile(File file) {
        file.delete();
    }

    private void parseStringToBean(String contactStr) {
        try {
            Gson gson = new Gson();
            HSContactData contactData = gson.fromJson(contactStr, new TypeToken<HSContactData>() {
            }.getType());
            // A null contactData throws here, and the outer catch turns that into the failure
            // toast.
            final List contacts = contactData.getContacts();
            // Insertion runs off the calling thread. Its exceptions are only logged, so when it
            // throws, neither the success dialog nor the failure toast appears.
            new Thread() {
                @Override
                public void run() {
                    try {
                        HSContactUtil.insertContacts(mContext, contacts);
                        mHandler.sendEmptyMessage(CONTACT_RESTORE_COMPLETE);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, mContext.getString(R.string.contacts_revert_fail), Toast.LENGTH_SHORT).show();
        }
    }

    private String praseUDiskFileToString(String file) {
        String outputStr = null;
        // Unlike the temp-folder variant, this takes a full path and leaves the source file in
        // place after reading.
        File tempFile = new File(file);
        if (tempFile.exists()) {
            try {
                FileInputStream input = new FileInputStream(tempFile);
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len = -1;
                while ((len = input.read(buf)) != -1) {
                    output.write(buf, 0, len);
                }
                output.close();
                input.close();
                outputStr = output.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputStr;
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs this
     * manager. That thread needs a Looper, normally the main thread's, for the dialog to be shown
     * there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CONTACT_RESTORE_COMPLETE) {
                CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                builder.setTitle(mContext.getString(R.string.contacts_revert_success));
                builder.setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    };
}
