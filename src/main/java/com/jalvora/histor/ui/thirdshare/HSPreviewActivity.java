/*
 * Screen for files shared into the app from another app. It shows the first shared item's icon and
 * either its name or a file count, waits for a default upload path, lets the user pick another
 * path, and starts the upload. All shared state lives in the ThirdShareManager singleton: onCreate
 * asks it for the default path, and an EventBus string event later enables path picking. onDestroy
 * clears the manager's file list and task flag, so the next share starts from an empty state.
 */
package com.jalvora.histor.ui.thirdshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.transferlist.transferPart.HSH100DBTransferUploadManager;
import com.jalvora.histor.ui.activities.HSUploadChoosePathActivity;
import com.jalvora.histor.utils.DensityUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HSPreviewActivity extends Activity {
    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.iv_file_icon)
    ImageView ivFileIcon;
    @BindView(R.id.tv_file_tip)
    TextView tvFileTip;
    @BindView(R.id.tv_choose_path)
    TextView tvChoosePath;
    @BindView(R.id.btn_upload)
    Button btnUpload;

    private ThirdShareManager manager;
    @BindView(R.id.ll_path)
    LinearLayout llPath;

    /**
     * Cleared in onDestroy; this class never sets it to true.
     */
    public static boolean isLaunch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        ButterKnife.bind(this);
        // Registration comes before getPath, so this screen is already subscribed when the
        // path-success event is posted.
        EventBus.getDefault().register(this);
        manager = ThirdShareManager.getInstance();
        manager.getPath(this);
        tvChoosePath.setText(getString(R.string.selectting_upload_path));
        // Path choosing stays disabled and gray until onEventMainThread receives a path-success
        // event.
        tvChoosePath.setEnabled(false);
        tvChoosePath.setTextColor(getResources().getColor(R.color.gray));
        initTip();
    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus){
            // Checked after layout, when sizes are known. If the upload button's left edge is
            // under 20dp from the path row's right edge (40px at density 2), the button is moved
            // to a 44dp-high slot aligned to the row's top and the parent's end. Every time focus
            // returns, the check runs again.
            if (btnUpload.getLeft()-llPath.getRight()<DensityUtil.dip2px(this,20)){
                RelativeLayout.LayoutParams para= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        DensityUtil.dip2px(this,44));
                para.setMarginEnd(DensityUtil.dip2px(this,20));
                para.addRule(RelativeLayout.ALIGN_TOP,R.id.ll_path);
                para.addRule(RelativeLayout.ALIGN_PARENT_END);
                para.addRule(RelativeLayout.ALIGN_RIGHT);
                btnUpload.setLayoutParams(para);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);/**第三方分享统计*/
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);/**第三方分享统计*/
    }

    private void initTip() {

        // An empty share list and a list holding any null entry both lead to noShare, which
        // disables every action except back.
        if (manager.getFileItems().size() == 0) {
            noShare();
            return;
        }

        for (HSFileItemForOperation fileItemForOperation:manager.getFileItems()
                ) {
            if (fileItemForOperation==null){
                noShare();
                return;
            }
        }

        int count = manager.getFileItems().size();
        // The icon comes from the first item's extension only, even when several files are shared.
        HSFileItem item = manager.getFileItems().get(0).getFileItem();
        String name = item.getFileName();
        String type = item.getExtraName();
        if (HSTypeResource.get().isImageFile(type)) {
            ivFileIcon.setImageResource(R.mipmap.l_pic);
        } else if (HSTypeResource.get().isVideoFile(type)) {
            ivFileIcon.setImageResource(R.mipmap.vid);
        } else {
            int fileIcon = HSApplication.getFileIconId(type);
            ivFileIcon.setImageResource(fileIcon);
        }

        // One file shows its name. Three files show the file_total string formatted with 3.
        if (count == 1) {
            tvFileTip.setText(name);
        } else {
            tvFileTip.setText(getString(R.string.file_total,count));
        }
    }

    /**
     * Disables all three ways to choose a path or upload; tv_back stays usable.
     */
    private void noShare() {
        tvFileTip.setText(R.string.third_share_not_support);
        tvChoosePath.setEnabled(false);
        llPath.setEnabled(false);
        btnUpload.setEnabled(false);
    }


    @OnClick({R.id.tv_back, R.id.tv_choose_path, R.id.btn_upload,
            R.id.ll_path})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.ll_path:
            case R.id.tv_choose_path:
                startChoosePathActivity();
                break;
            case R.id.btn_upload:

                // A static flag set before the upload starts, so the upload manager can tell that
                // the upload came from a share.
                HSH100DBTransferUploadManager.isFromThirdShare = true;
                // The activity closes on success unless it is already finishing.
                manager.setCallback(new ThirdShareManager.Callback() {
                    @Override
                    public void onSuc() {
                        if (!isFinishing()) {
                            finish();
                        }
                    }
                });
                manager.uploadFile(this);
                manager.setHaveTask(false);
                break;
        }
    }

    /**
     * Passes the current default path, the manager's device index, the saved device list and the
     * COPY operation type. It uses request code 33.
     */
    private void startChoosePathActivity() {
        Intent intent = new Intent(this, HSUploadChoosePathActivity.class);
        ArrayList<Integer> data = SharedPreferencesUtil.getDeviceList(this, "deviceList");
        Bundle bundle = new Bundle();
        bundle.putString("choosePath", HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH);
        bundle.putInt("currentItem",manager.getDevice());
        bundle.putIntegerArrayList("mDeiviceList", data);
        bundle.putSerializable("type", HSFileManager.FileOperationType.COPY);

        intent.putExtras(bundle);
        startActivityForResult(intent, 33);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request and result codes must be 33. A null or empty path is ignored, which leaves
        // the upload button's state unchanged.
        if (requestCode == 33 && data != null) {
            switch (resultCode) {
                case 33:
                    String choosePath = data.getStringExtra("choosePath");
                    if (choosePath != null && !choosePath.equals("")) {
                        tvChoosePath.setText(StringUtil.getFileNamePath(this, choosePath));
                        btnUpload.setEnabled(true);
                    }
                    break;
            }
        }
    }

    /**
     * 文件操作功能选择H100 或 W100  全向路径
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        // Event strings are compared exactly, and any other string is ignored. Path choosing is
        // enabled for both devices' success events.
        if (event.equals("GET_DEFALUT_PATH_SUCCESS") || event.equals("GET_W100_DEFALUT_PATH_SUCCESS")) {
            tvChoosePath.setTextColor(getResources().getColor(R.color.bule_51a3ff));
            tvChoosePath.setEnabled(true);

            // If the default path still equals the placeholder text, no real path exists and
            // upload stays disabled.
            if (HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH.equals(getString(R.string.select_upload_path))) {
                tvChoosePath.setText(getString(R.string.select_upload_path));
                btnUpload.setEnabled(false);
            } else {
                tvChoosePath.setText(StringUtil.getFileNamePath(this,HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH));
                btnUpload.setEnabled(true);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Clears the task flag, then lets default back handling close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            manager.setHaveTask(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters first so no late path event touches views. clearFileItem then empties the
        // shared list held by the singleton.
        EventBus.getDefault().unregister(this);
        isLaunch = false;
        manager.clearFileItem();
        manager.setHaveTask(false);
    }


}
