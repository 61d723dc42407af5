/*
 * Drives one step of a device setup guide: it asks a gateway for the device's disks, shows which
 * are present and their sizes, and lets the user format them before moving on to the backup
 * screen. onCreate reads the gateway address, then getDiskInformation fills the disk flags, size
 * totals and mDiskList, and picks either the hadMainDisk or the hadNoMainDisk layout. The Next
 * button's handler reads that shared state to choose between formatting (gotoInitHD, then
 * formatDisk) and leaving (gotoNextPage). Each format response raises formatedCount, and once it
 * matches the count of requests the spinner stops and formatSuccess runs.
 */
package com.jalvora.histor.ui.activities.h100;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.login.HSBackupV3Activity;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSInitHardDiskActivity extends HSHDeviceGuideBaseActivity {
    private CheckBox cbContinue;
    private Button btnNext;
    private ImageView imgLoading;
    private Animation animation;
    private TextView tvWarning;
    /**
     * Base URL for every REST call here; an empty or null value makes getDiskInformation return
     * before any request is made.
     */
    String saveGateway;
    /**
     * Set when the quota reply lists a disk of that type whose status is not "umounted"; read
     * later to decide which disks to format and which rows to show.
     */
    private boolean hasDiskA = false;
    private boolean hasDiskB = false;
    private TextView tvHdd1Size;
    private TextView tvHdd2Size;
    private LinearLayout llDisk1;
    private LinearLayout llDisk2;
    private LinearLayout llWarning;
    /**
     * Running sums of total_space over every counted entry of each type, so two disk_a entries of
     * 500 and 1000 display as 1500 after formatting.
     */
    private long diskATotalSpace;
    private long diskBTotalSpace;
    /**
     * Label naming the disks that need initialising, used only to fill the warning text when no
     * main disk exists.
     */
    private String hardDisk;
    /**
     * Counts format requests sent from gotoInitHD against the responses received in formatedCount;
     * each response compares the two to detect the last one.
     */
    private int totalHardDiskCount;
    private int formatedCount;
    /**
     * True once any listed disk reports major_disk == 1, or after formatting succeeds; this is
     * what lets Next skip formatting and continue.
     */
    private boolean hadMainDisk = false;
    /**
     * Holds only the disks that passed the status check; an empty list sends the Next button
     * straight to the next page.
     */
    private final List<HSH100DiskList.DiskListBean> mDiskList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_hdd);
        setCenterTitle(getString(R.string.hard_disk_status));
        // Must be read before getDiskInformation, which builds its request URL from this value.
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        initView();
        getDiskInformation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause to open and close the analytics session while this screen is in
        // front.
        MobclickAgent.onResume(this);
        // Passes step 3 to the base class's bottom progress each time the screen returns to the
        // front.
        this.setBottomProgress(3);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        cbContinue = (CheckBox) findViewById(R.id.cb_continue);
        btnNext = (Button) findViewById(R.id.btn_next);
        tvWarning = (TextView) findViewById(R.id.warning);
        imgLoading = (ImageView) findViewById(R.id.imgLoading);
        animation = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);
        tvHdd1Size = (TextView) findViewById(R.id.hdd1_size);
        tvHdd2Size = (TextView) findViewById(R.id.hdd2_size);
        llDisk1 = (LinearLayout) findViewById(R.id.ll_disk1);
        llDisk2 = (LinearLayout) findViewById(R.id.ll_disk2);
        llWarning = (LinearLayout) findViewById(R.id.ll_warning);
        // The checkbox is the user's confirmation; Next stays disabled until it is ticked, which
        // matters after hadNoMainDisk has disabled the button.
        cbContinue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btnNext.setEnabled(true);
                }else {
                    btnNext.setEnabled(false);
                }
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disks without a main disk must be formatted before continuing
                if (!hadMainDisk && mDiskList.size() != 0 && llWarning.getVisibility() != View.GONE) {
                    gotoInitHD();
                } else {
                    gotoNextPage();
                }
            }
        });
    }

    /**
     * Runs only when the spinner is hidden, so a second call while loading does nothing. It also
     * disables Next so no second request can start mid-load.
     */
    private void startLoading() {
        if (this.imgLoading != null && this.imgLoading.getVisibility() == View.GONE) {
            this.imgLoading.setImageDrawable(getResources().getDrawable(R.mipmap.common_loading3_0));
            this.imgLoading.startAnimation(this.animation);
            this.imgLoading.setVisibility(View.VISIBLE);
            btnNext.setEnabled(false);
        }
    }

    /**
     * Acts only when the spinner is showing, so the extra call in hadMainDisk after onSuccess has
     * already stopped it has no effect. It re-enables Next as its last step.
     */
    private void stopLoading() {
        if (this.imgLoading != null && this.imgLoading.getVisibility() == View.VISIBLE) {
            this.imgLoading.setVisibility(View.GONE);
            this.imgLoading.clearAnimation();
            this.animation.cancel();
            btnNext.setEnabled(true);
        }
    }

    @Override
    public void onTopBarClickRightSecond() {
    }

    @Override
    public void onTopBarClickCenter() {
    }

    /**
     * Sends one format request per present disk and counts each in totalHardDiskCount. The count
     * is raised after the request is queued; the response callbacks run later and compare
     * formatedCount against it.
     */
    private void gotoInitHD(){
        startLoading();
        if (hasDiskA) {
            formatDisk("disk_a");
            totalHardDiskCount++;
        }
        if (hasDiskB) {
            formatDisk("disk_b");
            totalHardDiskCount++;
        }
    }

    /**
     * Formats a disk chosen by type. The type is also stored on the handler so the callback can
     * name the right disk in its toast.
     */
    private void formatDisk(String diskType) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "format");
        params.put("disk_type", diskType);
        JsonResponseHandler jsonResponseHandler = new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("jwfformat","onSuccess:statusCode " + statusCode + "  response" + response.toString());
                if (isFinishing()) {
                    return;
                }
                if (response.has("code")) {
                    try {
                        // Any reply that has a code field counts as finished, whether the code is
                        // 0 (success toast) or not (failure toast). Both kinds move toward the
                        // completion check.
                        int code = (int) response.get("code");
                        formatedCount++;
                        if (code == 0) {
                            if (getDiskType().equals("disk_a"))
                                ToastUtil.showLongToast(String.format(getString(R.string.format_success), getString(R.string.hdd1)));
                            else
                                ToastUtil.showLongToast(String.format(getString(R.string.format_success), getString(R.string.hdd2)));
                        } else {
                            if (getDiskType().equals("disk_a"))
                                ToastUtil.showLongToast(String.format(getString(R.string.format_failure), getString(R.string.hdd1)));
                            else
                                ToastUtil.showLongToast(String.format(getString(R.string.format_failure), getString(R.string.hdd2)));
                        }
                        // With both disks present, totalHardDiskCount is 2, so only the second
                        // response to arrive stops the spinner and calls formatSuccess.
                        if(formatedCount == totalHardDiskCount){
                            stopLoading();
                            formatSuccess();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

	@Override
	public void onFailure(int statusCode, String responseString) {
		// Leaves early when the screen is closing, so no toast or view change runs on a dying
		// activity.
		if (isFinishing()) {
			return;
		}
            UmAppUtil.onEventH100Api("format",statusCode,responseString);
		Log.d("jwfformat","onFailure:statusCode " + statusCode + "  response" + responseString);
		ToastUtil.showLongToast(R.string.network_anomaly);
		// A network failure also counts as a finished request, so the spinner can stop, but
		// formatSuccess is not called on this path.
		formatedCount++;
		if (formatedCount == totalHardDiskCount) {
			stopLoading();
		}
		HSH100Util.responseFailureProc(HSInitHardDiskActivity.this, statusCode);
	}
        };
        jsonResponseHandler.setDiskType(diskType);
        HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/config", params, jsonResponseHandler);
    }

    /**
     * Formats a single disk chosen by its uuid rather than its type. It judges completion against
     * the size of mDiskList instead of totalHardDiskCount.
     */
    private void formatDisk(HSH100DiskList.DiskListBean diskListBean) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "format");
        params.put("disk_uuid", diskListBean.getDisk_uuid());
        JsonResponseHandler jsonResponseHandler = new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("jwfformat","onSuccess:statusCode " + statusCode + "  response" + response.toString());
                if (isFinishing()) {
                    return;
                }
                if (response.has("code")) {
                    try {
                        int code = (int) response.get("code");
                        formatedCount++;
                        if (code == 0) {
                            if (getDiskType().equals("disk_a"))
                                ToastUtil.showLongToast(String.format(getString(R.string.format_success), getString(R.string.hdd1)));
                            else
                                ToastUtil.showLongToast(String.format(getString(R.string.format_success), getString(R.string.hdd2)));
                        } else {
                            if (getDiskType().equals("disk_a"))
                                ToastUtil.showLongToast(String.format(getString(R.string.format_failure), getString(R.string.hdd1)));
                            else
                                ToastUtil.showLongToast(String.format(getString(R.string.format_failure), getString(R.string.hdd2)));
                        }
                        if(formatedCount == mDiskList.size()){
                            stopLoading();
                            formatSuccess();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

	@Override
	public void onFailure(int statusCode, String responseString) {
		if (isFinishing()) {
			return;
		}
            UmAppUtil.onEventH100Api("format",statusCode,responseString);
		Log.d("jwfformat","onFailure:statusCode " + statusCode + "  response" + responseString);
		ToastUtil.showLongToast(R.string.network_anomaly);
		HSH100Util.responseFailureProc(HSInitHardDiskActivity.this, statusCode);
	}
        };
        // The bean's own disk type picks the hdd1 or hdd2 label in the success and failure toasts.
        jsonResponseHandler.setDiskType(diskListBean.getDisk_type());
        HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/config", params, jsonResponseHandler);
    }

    /**
     * Setting hadMainDisk here makes the next press of Next go to gotoNextPage. Hiding the
     * checkbox also removes the control that could disable Next again.
     */
    private void formatSuccess(){
        hadMainDisk = true;
        tvWarning.setVisibility(View.VISIBLE);
        tvWarning.setText(getString(R.string.formatting_success));
        cbContinue.setVisibility(View.GONE);
        btnNext.setEnabled(true);
    }

    /**
     * Entry point for loading disk state, called once from onCreate. It shows the spinner until
     * the quota reply or failure arrives.
     */
    private void getDiskInformation() {
        if (saveGateway == null || saveGateway.length() <= 0) {
            return;
        }

        startLoading();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "get_space");

        HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSH100DiskList>() {
            @Override
            public void onSuccess(int statusCode, HSH100DiskList response) {
                if (isFinishing()) {
                    return;
                }
                stopLoading();
                // Every entry updates hadMainDisk, but only entries whose status is not "umounted"
                // set the type flags, add to the size totals and join mDiskList.
                List<HSH100DiskList.DiskListBean> diskList = response.getDisk_list();
                if(diskList.size() > 0){
                    for (int i = 0; i < diskList.size(); i++) {
                        String diskStatus = diskList.get(i).getStatus();
                        String diskType = diskList.get(i).getDisk_type();
                        if(diskList.get(i).getMajor_disk() == 1){
                            hadMainDisk = true;
                        }
                        if(!diskStatus.equals("umounted")){
                            if(diskType.equals("disk_a")){
                                hasDiskA = true;
                                diskATotalSpace += diskList.get(i).getTotal_space();
                            }
                            if(diskType.equals("disk_b")){
                                hasDiskB = true;
                                diskBTotalSpace += diskList.get(i).getTotal_space();
                            }
                            mDiskList.add(diskList.get(i));
                        }
                    }
                    // A main disk anywhere in the list wins, even if it was an unmounted entry,
                    // and shows the normal-disk layout with Next enabled.
                    if(hadMainDisk){
                        hadMainDisk();
                    }else {
                        // Builds the disk label, for example hdd1 and hdd2 joined by "、" when both
                        // are present. When neither is present there is nothing to format, so the
                        // screen shows the no-disk text and returns.
                        if(hasDiskA && hasDiskB){
                            hardDisk = getString(R.string.hdd1) +"、" +getString(R.string.hdd2);
                        }else if(hasDiskA || hasDiskB){
                            if(hasDiskA){
                                hardDisk = getString(R.string.hdd1);
                            }else {
                                hardDisk = getString(R.string.hdd2);
                            }
                        }else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvWarning.setText(getString(R.string.no_hard_disk));
                                    btnNext.setEnabled(true);
                                }
                            });
                            // Returning here skips the disk rows and the warning block, and
                            // mDiskList is empty, so Next leads to the next page.
                            return;
                        }
                        tvWarning.setText(String.format(getString(R.string.init_hdd1),hardDisk));
                        tvWarning.setVisibility(View.VISIBLE);
                        hadNoMainDisk();
                    }
                }else {
                    // An empty disk list shows the no-disk text, hides the checkbox and enables
                    // Next. Clicking Next then goes to the next page because mDiskList is empty.
                    stopLoading();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvWarning.setText(getString(R.string.no_hard_disk));
                            tvWarning.setVisibility(View.VISIBLE);
                            cbContinue.setVisibility(View.GONE);
                            btnNext.setEnabled(true);
                        }
                    });
                }
            }
            @Override
            public void onFailure(int statusCode, String responseString) {
                if (isFinishing()) {
                    return;
                }
                stopLoading();
                ToastUtil.showShortToast(R.string.no_hard_disk);
                // Hiding the warning block makes the Next handler's visibility check fail, so the
                // button skips formatting and goes to the next page.
                llWarning.setVisibility(View.GONE);
                btnNext.setEnabled(true);
            }
        });
    }

    /**
     * Shows a size row for each present disk and the warning block. Next stays disabled until the
     * user ticks the confirmation checkbox.
     */
    private void hadNoMainDisk() {
        if (hasDiskA) {
            llDisk1.setVisibility(View.VISIBLE);
            tvHdd1Size.setText(ToolUtils.formatSize(this, diskATotalSpace));
        }

        if (hasDiskB) {
            llDisk2.setVisibility(View.VISIBLE);
            tvHdd2Size.setText(ToolUtils.formatSize(this, diskBTotalSpace));
        }
        llWarning.setVisibility(View.VISIBLE);
        btnNext.setEnabled(false);
    }

    private void hadMainDisk() {
        stopLoading();
        if(hasDiskA){
            llDisk1.setVisibility(View.VISIBLE);
            tvHdd1Size.setText(ToolUtils.formatSize(this,diskATotalSpace));
        }
        if(hasDiskB){
            llDisk2.setVisibility(View.VISIBLE);
            tvHdd2Size.setText(ToolUtils.formatSize(this,diskBTotalSpace));
        }
        tvWarning.setText(getString(R.string.disk_normal));
        tvWarning.setVisibility(View.VISIBLE);
        cbContinue.setVisibility(View.GONE);
        btnNext.setEnabled(true);
    }
    /**
     * Opens the backup guide in its BACKUP state and finishes this screen, so pressing back does
     * not return to the disk step.
     */
    private void gotoNextPage(){
        Intent intent = new Intent(this,HSBackupV3Activity.class);
        intent.putExtra("type",HSBackupV3Activity.GuideState.BACKUP);
        startActivity(intent);
        finish();
    }
}
