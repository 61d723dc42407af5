/*
 * Shows one device settings screen, chosen by the integer "type" extra, which is a string resource
 * id used as title, fragment tag and switch key. onCreate reads the type, device name, access
 * token and saved HTTP gateway, then calls changeFragment, which sets the title and swaps the
 * matching fragment into R.id.container without a back stack entry. The back key and the left
 * top-bar button close the activity. The right top-bar button either closes the connect screen or
 * opens HSTaskManagerActivity on its backup tab. The static mDevice picks which update fragment is
 * shown.
 */
package com.jalvora.histor.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.ui.fragments.h100.HSAboutDeviceFragment;
import com.jalvora.histor.ui.fragments.h100.HSCheckforUpdatesFragment;
import com.jalvora.histor.ui.fragments.h100.HSH100CheckforUpdatesFragment;
import com.jalvora.histor.ui.fragments.h100.HSH100LoginFragment;
import com.jalvora.histor.ui.fragments.h100.HSManualUpdateFragment;
import com.jalvora.histor.ui.fragments.h100.HSModifyPwdFragment;
import com.jalvora.histor.ui.fragments.h100.HSNetworkSettingFragment;
import com.jalvora.histor.ui.fragments.h100.HSRestartDeviceFragment;
import com.jalvora.histor.ui.fragments.h100.HSSambaFragment;
import com.jalvora.histor.ui.fragments.h100.HSStorageManagementFragment;
import com.jalvora.histor.ui.fragments.h100.HSWifiListFragment;
import com.jalvora.histor.utils.PermissionUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class HSSettingBaseActivity extends BaseActivity {

    /**
     * String resource id of the screen being shown; -1 means the intent carried no type.
     */
    private int mType;
    /**
     * Read once in onCreate and sent as the access_token parameter of the quota request in
     * isDiskExist.
     */
    private String h100AccessToken;
    /**
     * Base URL of the saved HTTP gateway; isDiskExist skips the request when it is null or empty.
     */
    private String saveGateway;
    private boolean hasDisk;
    /**
     * Set when the storage screen is built; onTopBarClickRight checks it to decide whether to open
     * the task manager, and onRequestPermissionsResult re-adds it.
     */
    private HSStorageManagementFragment storageManagementFragment;
    /**
     * Static, so the value from the latest launch is shared by every instance; it is null when the
     * intent had no "device" extra.
     */
    public static String mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDevice = getIntent().getStringExtra("device");
        mType = getIntent().getIntExtra("type", -1);
        // With no type there is nothing to show, so the activity closes before any layout is
        // inflated.
        if (-1 == mType) {
            finish();
            return;
        }
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        hasDisk = true;
        // The layout must exist before changeFragment runs, because it looks up R.id.llTitle and
        // replaces fragments into R.id.container.
        this.setContentView(R.layout.activity_setting_base);
        initBaseActivity();
        changeFragment(mType);
        MobclickAgent.openActivityDurationTrack(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The device extra is left out, so the R.string.update screen shows no fragment when launched
     * this way.
     */
    public static Intent createIntent(Context context, int type) {
        Intent i = new Intent(context, HSSettingBaseActivity.class);
        i.putExtra("type", type);
        return i;
    }

    public static Intent createIntent(Context context, int type, String device) {
        Intent i = new Intent(context, HSSettingBaseActivity.class);
        i.putExtra("type", type);
        i.putExtra("device", device);
        return i;
    }

    /**
     * A type that matches no case still sets the title but leaves the current fragment in place;
     * for example, R.string.update with mDevice null adds nothing.
     */
    public void changeFragment(int type) {
        mType = type;
        setCenterTitle(type);
        Fragment fragment = null;
        switch (type) {
            case R.string.h100_login:
                fragment = new HSH100LoginFragment();
                this.addFragmentNoBackStack(type, fragment);
                break;
            case R.string.storage_management:
                storageManagementFragment = new HSStorageManagementFragment();
                // The right button shows the task icon; pressing it opens the task manager,
                // because storageManagementFragment is now non-null.
                setRightBtn(R.drawable.trans_task_selector, 0);
                fragment = storageManagementFragment;
                this.addFragmentNoBackStack(type, fragment);
                break;
            case R.string.file_service:
                fragment = new HSSambaFragment();
                this.addFragmentNoBackStack(type, fragment);
                // Overrides the title that setCenterTitle(type) set above.
                setCenterTitle(getString(R.string.lan_share));
                break;
            case R.string.network_configuration:
                fragment = new HSNetworkSettingFragment();
                this.addFragmentNoBackStack(type, fragment);
                break;
            case R.string.manual_update:
                fragment = new HSManualUpdateFragment();
                this.addFragmentNoBackStack(type, fragment);
                break;
            case R.string.to_connect:
                // The connect screen uses a blank white title bar, runs fullscreen and shows a
                // cancel icon; onTopBarClickRight closes the activity for this type.
                setCenterTitle("");
                findViewById(R.id.llTitle).setBackgroundColor(Color.WHITE);
                Window win = getWindow();
                win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setRightBtn(R.mipmap.cancel, 0);
                fragment = new HSWifiListFragment();
                this.addFragmentNoBackStack(type, fragment);
                break;
            case R.string.update:
                if ("W100".equals(mDevice)) {
                    fragment = new HSCheckforUpdatesFragment();
                    this.addFragmentNoBackStack(type, fragment);
                } else if ("H100".equals(mDevice)) {
                    fragment = new HSH100CheckforUpdatesFragment();
                    this.addFragmentNoBackStack(type, fragment);
                }

                break;
            case R.string.modify_login_password:
                fragment = new HSModifyPwdFragment();
                this.addFragmentNoBackStack(type, fragment);
                break;
            case R.string.about_device:
                fragment = new HSAboutDeviceFragment();
                this.addFragmentNoBackStack(type, fragment);
                break;
            case R.string.restart_device:
                fragment = new HSRestartDeviceFragment();
                this.addFragmentNoBackStack(type, fragment);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a view holds focus, a touch that reaches the activity only hides the keyboard and
        // is consumed.
        if (getCurrentFocus() != null) {
            ToolUtils.closeKeyboard(HSSettingBaseActivity.this);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * replace keeps a single fragment in the container, and the tag is the type's string.
     * commitAllowingStateLoss lets the network callback in isDiskExist commit after the state has
     * been saved without throwing.
     */
    private void addFragmentNoBackStack(int type, Fragment fragment) {
        FragmentManager mFragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, getString(type));
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void onBack() {
        // Fragments added by addFragmentNoBackStack create no entries, so with only those the
        // count is 0 and the activity finishes. Otherwise it pops one entry and takes the title
        // from the new top entry's name.
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
            int index = getFragmentManager().getBackStackEntryCount() - 1;
            setCenterTitle(getFragmentManager().getBackStackEntryAt(index).getName());
        } else {
            finish();
        }
    }

    public void goBack() {
        finish();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returned intent without a "type" extra gives -1, which matches no case in
        // changeFragment, so the current fragment stays.
        if (resultCode == Activity.RESULT_OK && data != null) {
            mType = data.getIntExtra("type", -1);
            changeFragment(mType);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the whole activity rather than stepping through fragments.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.goBack();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onTopBarClickLeft() {
        this.goBack();
    }

    @Override
    public void onTopBarClickRight() {
        // The connect screen's cancel icon closes the activity. Any other screen opens the task
        // manager only after the storage screen has been built.
        if (mType == R.string.to_connect) {
            this.goBack();
        } else if (storageManagementFragment != null) {
            Intent intent = new Intent(HSSettingBaseActivity.this, HSTaskManagerActivity.class);
            intent.putExtra("show_task_fragent", "backup");
            startActivity(intent);
        }
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked. Any denied permission shows the dialog; otherwise the
        // storage fragment is added under the current mType.
        if (!PermissionUtil.hasAllPermissionsGranted(grantResults)) {
            PermissionUtil.showMissingPermissionDialog(this);
            return;
        }
        this.addFragmentNoBackStack(mType, storageManagementFragment);
    }

    /**
     * Asks the gateway's quota endpoint with action get_space. A non-empty disk list builds the
     * storage fragment; an empty one shows a toast. The WRITE_CONTACTS request uses code 1, and
     * its result arrives in onRequestPermissionsResult, which adds the fragment.
     */
    private void isDiskExist(final int type) {
        if (saveGateway == null || saveGateway.length() <= 0) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("access_token", h100AccessToken);
        map.put("action", "get_space");
        HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/quota", map, new GsonResponseHandler<HSH100DiskList>() {

            @Override
            public void onSuccess(int statusCode, HSH100DiskList response) {
                if (response.getDisk_list().size() > 0) {
                    storageManagementFragment = new HSStorageManagementFragment();
                    // Runtime permission checks only exist from API 23, so older devices add the
                    // fragment straight away.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (PermissionUtil.hasPermission(HSApplication.mContext, Manifest.permission.WRITE_CONTACTS)) {
                            addFragmentNoBackStack(type, storageManagementFragment);
                        } else {
                            requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, 1);
                        }
                    } else {
                        addFragmentNoBackStack(type, storageManagementFragment);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_available_disk), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int statusCode, String error_msg) {

            }
        });
    }
}
