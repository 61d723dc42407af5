/*
 * Lets the user turn device sharing on or off and shows the matching QR codes. On creation it
 * reads the device's stored values from the H100 preferences and always shows an app download QR
 * code. When the switch is on, it also shows a device QR code whose content is the JSON of those
 * values. The switch state is saved under "isShareChecked", restored on the next open, and
 * returned to the caller when the screen closes.
 */
package com.jalvora.histor.ui.activities.h100;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.HSHDeviceQrCodeBean;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.umeng.analytics.MobclickAgent;
import com.uuzuche.lib_zxing.activity.CodeUtils;

public class HSH100ShareActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private Switch mShareSwitchBar;
    private RelativeLayout mShareQrCode;
    private RelativeLayout mAppQrCode;
    private ImageView qrCodeImageView;
    private ImageView qrAppCodeImageView;
    private TextView shareTip;
    private TextView appTip;
    private Context mContext;
    private String serialNum;
    private Bitmap qrCode;
    private TextView tip1;
    /**
     * Read once in onCreate. Later switch changes go straight to preferences, not to this field.
     */
    private boolean isShareChecked;

    private String h100Uid;
    private String h100v;
    private String h100vn;
    private String h100mac;
    private String h100model;
    private String h100uidt;
    private String h100Info;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_device);
        initBaseActivity();
        setCenterTitle(getString(R.string.share_device));
        // Each stored value defaults to an empty string, so a device with nothing saved still
        // produces a QR payload, with empty fields.
        serialNum = (String) SharedPreferencesUtil.getH100Param(HSH100ShareActivity.this, "h100SerialNum", "");
        h100Uid = (String) SharedPreferencesUtil.getH100Param(HSH100ShareActivity.this, "h100UUid", "");
        h100v = (String) SharedPreferencesUtil.getH100Param(this, "h100v", "");
        h100vn = (String) SharedPreferencesUtil.getH100Param(this, "h100vn", "");
        h100mac = (String) SharedPreferencesUtil.getH100Param(this, "h100mac", "");
        h100model = (String) SharedPreferencesUtil.getH100Param(this, "h100model", "");
        h100uidt = (String) SharedPreferencesUtil.getH100Param(this, "h100uid_t", "");
        h100Info = (String) SharedPreferencesUtil.getH100Param(this, "h100info", "");
        // Must be assigned before the preference read below, which uses mContext.
        mContext = this;
        initView();
        isShareChecked = (boolean) SharedPreferencesUtil.getParam(mContext, "isShareChecked", false);
        // initView has already registered the listener, so restoring true fires onCheckedChanged,
        // which shows the code and saves the flag. Restoring false on an unchecked switch fires
        // nothing, which is why the branch below still sets the visibility.
        mShareSwitchBar.setChecked(isShareChecked);
        if (isShareChecked) {
            shareDeviceToOthers();
        } else {
            stopShareDeviceToOthers();
        }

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
    @Override
    public void onTopBarClickLeft() {
        Intent intent = new Intent();
        intent.putExtra("isShareChecked", (boolean) SharedPreferencesUtil.getParam(mContext, "isShareChecked", false));
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("isShareChecked", (boolean) SharedPreferencesUtil.getParam(HSH100ShareActivity.this, "isShareChecked", false));
        setResult(RESULT_OK,intent);
        super.onBackPressed();
    }
    private void initView(){
        mShareSwitchBar = (Switch) findViewById(R.id.share_switch_bar);
        mShareSwitchBar.setOnCheckedChangeListener(this);
        mShareQrCode = (RelativeLayout) findViewById(R.id.share_qr_code);
        mAppQrCode = (RelativeLayout) findViewById(R.id.app_qr_code);
        qrCodeImageView = (ImageView) findViewById(R.id.qr_code_image);
        qrAppCodeImageView = (ImageView) findViewById(R.id.app_qr_code_image);
        shareTip = (TextView) findViewById(R.id.share_tip);
        shareTip.setText(StringDeviceUitl.getStringByDevice(R.string.scan_qr_code_h100, -1));
        appTip = (TextView) findViewById(R.id.app_tip);
        tip1 = (TextView) findViewById(R.id.tip1);
        tip1.setText(StringDeviceUitl.getStringByDevice(R.string.open_share_h100, -1));
        // The shared layout's Wi-Fi setting entry is hidden on this screen.
        findView(R.id.wifi_setting).setVisibility(View.GONE);
        Bitmap bitmap = generateAppQrCode();
        if (bitmap != null) {
            qrAppCodeImageView.setImageBitmap(bitmap);
        }
    }
    private void shareDeviceToOthers(){
        HSHDeviceQrCodeBean device = new HSHDeviceQrCodeBean();
        device.setMac(h100mac);
        device.setModel(h100model);
        device.setSn(serialNum);
        device.setV(h100v);
        device.setVn(h100vn);
        // The role is always written as "1" in the shared payload.
        device.setRole("1");
        device.setInfo(h100Info);
        Gson gson = new Gson();

        // The QR code holds the Gson JSON of the bean, so changing a bean field name changes what
        // a scanner reads.
        String content = gson.toJson(device);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Scaled to 300/800 of the screen width with integer division, for example 300*1080/800 =
        // 405 pixels square on a 1080-pixel-wide screen.
        int qrCodeWidth = 300*metrics.widthPixels/800;
        // The bitmap is rebuilt on every switch-on, with the login mipmap passed as the code's
        // logo image.
        Bitmap bitmap = CodeUtils.createImage(content, qrCodeWidth, qrCodeWidth, BitmapFactory.decodeResource(getResources(),R.mipmap.cg_hp_login));
        qrCodeImageView.setImageBitmap(bitmap);
        mShareQrCode.setVisibility(View.VISIBLE);
        tip1.setVisibility(View.GONE);
    }
    private void stopShareDeviceToOthers(){
        mShareQrCode.setVisibility(View.GONE);
        tip1.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            shareDeviceToOthers();
        }else{
            stopShareDeviceToOthers();
        }
        // Saved after the display is updated, so both the next onCreate and the result returned on
        // exit see this value.
        SharedPreferencesUtil.setParam(HSH100ShareActivity.this, "isShareChecked", isChecked);
    }
    /**
     * Runs from inside initView and uses shareTip and appTip, so it must come after both are found
     * there.
     */
    private Bitmap generateAppQrCode(){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int qrCodeWidth = 300*metrics.widthPixels/800;
        // The tip text size scales with screen width. With 1080 pixels, 14*1080/800 gives 18,
        // which setTextSize treats as 18 sp.
        int textWidth = 14*metrics.widthPixels/800;
        shareTip.setTextSize(textWidth);
        appTip.setTextSize(textWidth);
        String downloadUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.jalvora.histor";
        // The QR content is a fixed download address, with the app download mipmap passed as its
        // logo image.
        Bitmap bitmap = CodeUtils.createImage(downloadUrl, qrCodeWidth, qrCodeWidth, BitmapFactory.decodeResource(getResources(),R.mipmap.app_download_icon));
        return bitmap;
    }
}
