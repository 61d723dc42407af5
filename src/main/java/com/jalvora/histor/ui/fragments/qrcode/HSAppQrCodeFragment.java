/*
 * Shows a QR code that leads to an app download page and lets the user share it as a picture.
 * onCreateView inflates the layout once and keeps it in a field. onViewCreated binds the widgets
 * and calls initData, which sets the texts, hides the switch and close panel, and draws the code
 * into the image view. The share button builds a fresh code through generateAppQrCode instead of
 * reusing the one on screen. It then wraps that code in a captioned picture, saves it to a file
 * and opens the system chooser.
 */
package com.jalvora.histor.ui.fragments.qrcode;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.ui.view.ShareQRCodeLayout;
import com.jalvora.histor.utils.ImageUtil;
import com.jalvora.histor.utils.ShareImageUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.io.File;
import java.util.ArrayList;

public class HSAppQrCodeFragment extends Fragment {

    Bitmap qrCode;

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
        // The view is inflated only on the first call and reused afterwards, so widget state from
        // an earlier pass carries over and onViewCreated binds the same widgets again.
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
        // initData, called at the end of this method, overwrites this tip with the download
        // prompt.
        tvTip.setText(StringDeviceUitl.getStringByDevice(R.string.scan_qr_code_h100, -1));
        ivShare = (ImageView) view.findViewById(R.id.iv_share);
        llShare = (LinearLayout) view.findViewById(R.id.ll_share);
        llW100ShareClose = (LinearLayout) view.findViewById(R.id.ll_w100_share_close);
        mShareSwitchBar = (Switch) view.findViewById(R.id.share_switch_bar);
        tvShare = (TextView) view.findViewById(R.id.tv_share);
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click renders a new code and a new image file. A null code or a file that
                // is missing or not a regular file ends the click silently, with no chooser shown.
                Bitmap qrCode = generateAppQrCode();
                if (qrCode != null) {
                    ShareQRCodeLayout shareQRCodeLayout = new ShareQRCodeLayout(getActivity());
                    Bitmap bitmap = shareQRCodeLayout.generatePic(qrCode, getString(R.string.app_download_qrcode));
                    File tempFile = ImageUtil.bitMap2File(bitmap);

                    if (tempFile != null && tempFile.exists() && tempFile.isFile()) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(tempFile.getAbsolutePath());
                        // The share intent receives a one-element list holding only the absolute
                        // path of the saved picture.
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

    /**
     * This must run after onViewCreated has bound the widgets, since it writes to each of them
     * without null checks.
     */
    public void initData() {
        tvTitle.setText(HSApplication.getInstance().getString(R.string.app_download_qrcode));
        tvTip.setText(HSApplication.getInstance().getString(R.string.scan_qr_code_download));
        llShare.setVisibility(View.VISIBLE);
        llW100ShareClose.setVisibility(View.GONE);
        mShareSwitchBar.setVisibility(View.GONE);

        //生成二维码
        Bitmap qrCode = generateAppQrCode();
        if (qrCode != null) {
            ivShare.setImageBitmap(qrCode);
        }

    }

    private Bitmap generateAppQrCode() {
        DisplayMetrics metric = getResources().getDisplayMetrics();
        int width = metric.widthPixels;     // 屏幕宽度（像素）
        // The code side is three eighths of the screen width in int arithmetic. For a 1080 px wide
        // screen, 1080 * 300 = 324000, and 324000 / 800 = 405 px. Multiplying first keeps
        // precision that 300 / 800 alone, which is zero in int, would lose.
        width = width * 300 / 800;
        android.content.res.Configuration conf = getResources().getConfiguration();
        Bitmap qrCode = null;
        // Only the country of the current locale decides the link. Exactly "CN" picks the first
        // one, and any other country, including an empty one, picks the second. Both codes carry
        // the same app_download_icon logo and have equal width and height.
        String country = conf.locale.getCountry();
        if (country.equals("CN")) {
            qrCode = CodeUtils.createImage("http://a.app.qq.com/o/simple.jsp?pkgname=com.jalvora.histor", width, width, BitmapFactory.decodeResource(getResources(), R.mipmap.app_download_icon));
        } else {
            qrCode = CodeUtils.createImage("https://active.clewm.net/DjVqm8?qrurl=qr01.cn%2FDjVqm8&gtype=1&uname=555****0100&key=YOUR_CLEWM_KEY", width, width, BitmapFactory.decodeResource(getResources(), R.mipmap.app_download_icon));
        }
        return qrCode;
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
