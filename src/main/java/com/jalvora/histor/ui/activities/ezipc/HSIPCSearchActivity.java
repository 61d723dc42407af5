/*
 * Shows a searching page and asks HSIPCUtil for the device list once. On the reply it splits the
 * entries of the wanted type into bound and unbound, hands over to the next screen and finishes. A
 * failure, a wrong payload or an empty result ends on the fail screen, which is told which type
 * was searched.
 */
package com.jalvora.histor.ui.activities.ezipc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.ezipc.IPCInfoListBean;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.utils.HSIPCUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the storage device's LAN for cameras ("device" 0) or DVRs ("device" 1) through its
 * camera plug-in (get_ipc_list). Unbound ones found go to the choice pager (HSIPCSearchChoiceActivity
 * with the number already bound, or HSDVRSearchChoiceActivity); none found goes to
 * HSIPCSearchFailActivity.
 */
public class HSIPCSearchActivity extends HSHDeviceGuideBaseActivity {

    /**
     * Type code from the "device" extra, compared directly with each entry's dev_type; it defaults
     * to a camera.
     */
    private int device;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Other message kinds, and replies that arrive after finishing, are ignored.
            if (msg.what == HSIPCUtil.GETIPCLIST && !isFinishing()) {
                onSearchResult(msg.arg1, msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_tip);
        setRightBtn(0, 0);
        device = getIntent().getIntExtra("device", HSIPCUtil.IPC);
        setCenterTitle(device == HSIPCUtil.DVR ? R.string.dvr : R.string.ipc);
        ((TextView) findViewById(R.id.tv_tip)).setText(R.string.searching_device);
        findViewById(R.id.tv_sub_tip).setVisibility(View.GONE);
        findViewById(R.id.btn_next).setVisibility(View.GONE);
        HSIPCUtil.getIPClist(this, 0, handler);
    }

    private void onSearchResult(int code, Object obj) {
        ArrayList<IPCInfoListBean.IPCListBean> found = new ArrayList<>();
        int bound = 0;
        if (code == 0 && obj instanceof List) {
            for (Object item : (List<?>) obj) {
                IPCInfoListBean.IPCListBean bean = (IPCInfoListBean.IPCListBean) item;
                // Entries of the other type are neither counted nor offered: a camera search that
                // finds two cameras, one bound, and a DVR gives one found entry and a bound count
                // of 1.
                if (bean.getDev_type() != device) {
                    continue;
                }
                if (bean.getBind() == 1) {
                    bound++;
                } else {
                    found.add(bean);
                }
            }
        }
        Intent intent;
        // With no unbound entry the search counts as failed, even when bound devices of that type
        // exist.
        if (found.isEmpty()) {
            intent = new Intent(this, HSIPCSearchFailActivity.class);
            intent.putExtra("device", device);
        } else if (device == HSIPCUtil.DVR) {
            intent = new Intent(this, HSDVRSearchChoiceActivity.class);
            intent.putExtra("device_data", found);
        } else {
            intent = new Intent(this, HSIPCSearchChoiceActivity.class);
            // Only the camera chooser gets the bound count and type; the DVR chooser gets just the
            // list.
            intent.putExtra("device_data", found);
            intent.putExtra("count_bound", bound);
            intent.putExtra("device", device);
        }
        startActivity(intent);
        finish();
    }
}
