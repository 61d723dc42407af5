/*
 * Shows a QR code that describes the current device and lets the user share it as a picture.
 * initData copies the current device's fields into a payload bean, setting defaults for two of
 * them, and sets the texts and panel visibility. It then calls shareDeviceToOthers, which turns
 * the bean into JSON, renders the code with a logo chosen by device type, and stores it in the
 * qrCode field. Unlike the download-code screen, the share button reuses that stored bitmap, so it
 * only works after initData has run. It wraps the bitmap in a captioned picture, saves it to a
 * file and opens the system chooser.
 */
package com.jalvora.histor.ui.fragments.qrcode;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.HSHDeviceQrCodeBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.ui.view.ShareQRCodeLayout;
import com.jalvora.histor.utils.ImageUtil;
import com.jalvora.histor.utils.ShareImageUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.UmAppUtil;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.io.File;
import java.util.ArrayList;

public class HSH100QrCodeFragment extends Fragment {

    /**
     * Set by shareDeviceToOthers and read by the share click. It stays null until initData has
     * completed.
     */
    private Bitmap qrCode;
    private View view;
    private TextView tvTitle;
    private TextView tvTip;
    private ImageView ivShare;
    private LinearLayout llShare;
    private LinearLayout llW100ShareClose;
    private Switch mShareSwitchBar;
    private TextView tvShare;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and cached, so a recreated view keeps its earlier widget state and is
        // bound again in onViewCreated.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_qrcode, container, false);
        }
        //缓存的view需要判断是否已经被加过parent， 如果有parent需要从parent删除
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTip = (TextView) view.findViewById(R.id.tv_tip);
        ivShare = (ImageView) view.findViewById(R.id.iv_share);
        llShare = (LinearLayout) view.findViewById(R.id.ll_share);
        llW100ShareClose = (LinearLayout) view.findViewById(R.id.ll_w100_share_close);
        mShareSwitchBar = (Switch) view.findViewById(R.id.share_switch_bar);
        tvShare = (TextView) view.findViewById(R.id.tv_share);
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported before the null check, so it is counted even when there is
                // no code to share.
                UmAppUtil.onUserClick("shareDeviceQRCode");
                if (qrCode != null) {
                    ShareQRCodeLayout shareQRCodeLayout = new ShareQRCodeLayout(getActivity());
                    Bitmap bitmap = shareQRCodeLayout.generatePic(qrCode, StringDeviceUitl.getStringByDevice(R.string.h100_qrcode, -1));
                    // A null result or a path that is not an existing regular file ends the click
                    // with no chooser.
                    File tempFile = ImageUtil.bitMap2File(bitmap);

                    if (tempFile != null && tempFile.exists() && tempFile.isFile()) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(tempFile.getAbsolutePath());
                        Intent shareIntent = ShareImageUtil.makeShareIntent(list);
                        //弹出系统分享选择框
                        startActivity(Intent.createChooser(shareIntent,
                                getString(R.string.share)));
                    }
                }
            }
        });

        initData();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void initData() {
        // The payload is rebuilt from whatever device HSDeviceInfo reports as current each time
        // the view is created. The code therefore reflects the device at that moment, not one
        // fixed when the fragment was made.
        HSDeviceBean device = HSDeviceInfo.getCurrentDevice();
        HSHDeviceQrCodeBean hdevice = new HSHDeviceQrCodeBean();
        hdevice.setMac(device.getMac());
        hdevice.setModel(device.getModel());
        hdevice.setSn(device.getSn());
        hdevice.setV(device.getV());
        hdevice.setVn(device.getVn());
        // The role is always the literal "1" here, whatever device is current.
        hdevice.setRole("1");
        hdevice.setInfo(device.getInfo());
        // Empty or null values get defaults: wifi becomes "n" and rct becomes "t". This means
        // these two keys always carry a non-empty value in the JSON.
        hdevice.setW(TextUtils.isEmpty(device.getWifi()) ? "n" : device.getWifi());
        hdevice.setRct(TextUtils.isEmpty(device.getRct()) ? "t" : device.getRct());


        tvTitle.setText(StringDeviceUitl.getStringByDevice(R.string.h100_qrcode, -1));
        tvTip.setText(StringDeviceUitl.getStringByDevice(R.string.scan_qr_code_h100, -1));
        llShare.setVisibility(View.VISIBLE);
        llW100ShareClose.setVisibility(View.GONE);
        mShareSwitchBar.setVisibility(View.GONE);

        // Called last, after the widgets are set up, because shareDeviceToOthers writes straight
        // into ivShare.
        shareDeviceToOthers(hdevice);
    }

    private void shareDeviceToOthers(HSHDeviceQrCodeBean hdevice) {
        Gson gson = new Gson();
        // The whole bean, serialised by Gson, is the code's text. Any field added to
        // HSHDeviceQrCodeBean therefore changes what scanners receive.
        String jsonString = gson.toJson(hdevice);
        DisplayMetrics metric = getResources().getDisplayMetrics();
        int width = metric.widthPixels;     // 屏幕宽度（像素）
        // The side is three eighths of the screen width, using int arithmetic. For example, 720 px
        // wide gives 720 * 300 / 800 = 270 px.
        width = width * 300 / 800;
        // The H101 check comes before the H90 check, and any device matching neither gets the H100
        // logo. Only the logo differs; the payload is the same in all three branches.
        if (StringDeviceUitl.isH101Device()) {
            qrCode = CodeUtils.createImage(jsonString, width, width, BitmapFactory.decodeResource(getResources(), R.mipmap.h101_qr_code));
        } else if (StringDeviceUitl.isH90Device()) {
            qrCode = CodeUtils.createImage(jsonString, width, width, BitmapFactory.decodeResource(getResources(), R.mipmap.h90_qr_code));
        } else {
            qrCode = CodeUtils.createImage(jsonString, width, width, BitmapFactory.decodeResource(getResources(), R.mipmap.h100_qr_code));
        }
        // The bitmap is assigned without a null check; the share click is the only place that
        // guards against null.
        ivShare.setImageBitmap(qrCode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //缓存的view需要判断是否已经被加过parent， 如果有parent需要从parent删除
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

}
