/*
 * Receives files that other apps send to this app or open with it, turns each incoming URI into an
 * upload item, and hands the items to the ThirdShareManager singleton. Before that, it drops
 * stored devices that have no model and registers the rest with HSDeviceManager. If at least one
 * item is produced, it sets the manager's task flag and brings MainActivity forward. Otherwise, or
 * on a SecurityException, it shows an unsupported-share toast and closes.
 */
package com.jalvora.histor.ui.thirdshare;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 接收其它应用分享过来的文件
 */
public class HSThirdShareEmptyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_share_empty);
        List<HSDeviceBean> devicesList = HSDeviceInfo.getDevicesList();
        if (devicesList != null && devicesList.size() > 0) {
            for (int i = 0; i < devicesList.size(); i++) {
                // A device with a null model is deleted from storage by serial number and removed
                // from the list. The index then steps back so the element that shifts into slot i
                // is also checked: for [A(no model), B], removing A at i=0 sets i to -1, and the
                // loop then tests B at index 0.
                if (devicesList.get(i).getModel() == null) {
                    HSDeviceInfo.deleteDevice(devicesList.get(i).getSn());
                    devicesList.remove(i);
                    i--;
                }
            }
        }
        HSDeviceManager.getInstance().addDeviceList(devicesList);
        Intent intent = getIntent();
        // Stays empty for any action other than the three handled below, so the conversion block
        // further down does nothing.
        ArrayList<Uri> pathList = new ArrayList<Uri>();
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            // ACTION_SEND carries a single file in the EXTRA_STREAM extra.
            Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri == null) {
                ToastUtil.showShortToast(R.string.third_share_not_support);
                // finish() only requests closing and the method goes on, but pathList is still
                // empty, so the block below is skipped.
                finish();
            } else
                pathList.add(uri);
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            // Replaces the list with the extra's own list, which may be null; the check at the
            // conversion block covers that case.
            pathList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (pathList == null || pathList.size() < 1) {
                ToastUtil.showShortToast(R.string.third_share_not_support);
                finish();
            }
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // ACTION_VIEW passes its file as the intent data rather than as a stream extra.
            Uri uri = intent.getData();
            if (uri == null) {
                ToastUtil.showShortToast(R.string.third_share_not_support);
                finish();
            } else
                pathList.add(uri);
        }
        ThirdShareManager manager = ThirdShareManager.getInstance();
        try {
            if (pathList != null && pathList.size() > 0) {
                for (Uri uri : pathList) {
                    // A URI that resolves to no local path is skipped. Items are appended to
                    // whatever the manager already holds.
                    String path = HSFileUtil.uri2Path(this, uri);
                    if (path != null) {
                        HSFileItemForOperation item = HSFileUtil.localPath2FileItemForOperation(path);
                        if (item != null)
                            manager.addFileItem(item);
                    }
                }
                // Counts every item held by the manager, not only the ones added in this call.
                if (manager.getFileItems().size() > 0) {
                    manager.setHaveTask(true);
                    Intent mainIntent = new Intent(this, MainActivity.class);
                    // If MainActivity is already in the task, the activities above it are cleared
                    // instead of a second copy being stacked.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                    finish();
                } else {
                    ToastUtil.showShortToast(R.string.third_share_not_support);
                    finish();
                }
            }
        } catch (SecurityException e) {
            // A SecurityException raised while resolving any URI abandons the whole share,
            // including URIs that were already converted.
            ToastUtil.showShortToast(R.string.third_share_not_support);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics SDK can measure how long this screen is
        // visible.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
