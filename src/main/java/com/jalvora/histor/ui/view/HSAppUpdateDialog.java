/*
 * Shows an app update dialog in one of two modes. The one-argument constructor reads the pending
 * upgrade from Beta, parses its newFeature JSON into an HSDeviceUpdateBean for a locale-chosen
 * description, and drives the download through Beta. The two-argument constructor shows an
 * HSFirLatesInfo release with its changelog, and swaps in a button that passes the install URL to
 * HSFirUtil.downloadAPP. updateBtn sets the update button's label from a DownloadTask status. The
 * close image and the back key cancel any Beta download, and every dismissal clears
 * HSApplication.isUpdateDialogShow.
 */
package com.jalvora.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSDeviceUpdateBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.firupgrade.HSFirLatesInfo;
import com.jalvora.histor.firupgrade.HSFirUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.socks.library.KLog;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadTask;

/**
 * desc   : APP手动升级对话框
 */

public class HSAppUpdateDialog extends Dialog {

    @BindView(R.id.img_close)
    ImageView imgClose;
    @BindView(R.id.tv_device_name)
    TextView tvDeviceName;
    @BindView(R.id.tv_version_num)
    TextView tvVersionNum;
    @BindView(R.id.btn_update)
    Button btnUpdate;
    @BindView(R.id.btn_fir_app_update)
    Button btnFirAPPUpdate;

    @BindView(R.id.tv_update_content)
    TextView tvUpdateContent;
    @BindView(R.id.ll_header)
    LinearLayout llHeader;

    private Context mContext;
    HSDeviceUpdateBean mUpdateBean;
    /**
     * Only the second constructor sets this, and the fir button branch reads it.
     */
    private HSFirLatesInfo mFirInfo;

    /**
     * Content must be set before ButterKnife.bind, and binding must happen before initView touches
     * the views.
     */
    public HSAppUpdateDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_app_update_normal);
        this.mContext = context;
        ButterKnife.bind(this);
        initView();
        setCanceledOnTouchOutside(false);
    }

    public HSAppUpdateDialog(Context context, HSFirLatesInfo firInfo) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_app_update_normal);
        this.mContext = context;
        this.mFirInfo = firInfo;
        ButterKnife.bind(this);
        initFirView();
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        llHeader.setBackgroundResource(R.mipmap.dialog_update_header);
        tvDeviceName.setText("APP");
        // With no upgrade info, the version, content and button label keep their layout defaults.
        UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
        if (upgradeInfo != null) {
            tvVersionNum.setText(upgradeInfo.versionName);
            KLog.i("jwzUpdate", upgradeInfo.newFeature);
            // Gson returns null for a null string, which is handled below; malformed JSON throws
            // here.
            HSDeviceUpdateBean bean = new Gson().fromJson(upgradeInfo.newFeature, HSDeviceUpdateBean.class);
            // Sets the button label from the current strategy task before the user taps anything.
            updateBtn(Beta.getStrategyTask());
            Configuration cf = mContext.getResources().getConfiguration();
            String country = cf.locale.getCountry();
            // CN uses desc_cn, TW or HK uses desc_hk, and any other country uses desc_en; a
            // missing bean or description shows three line breaks, so the text view still spans
            // several lines.
            if (country.equals("CN")) {
                if (bean != null && bean.getDesc_cn() != null) {
                    KLog.i("jwzUpdate", bean.getDesc_cn());
                    tvUpdateContent.setText(bean.getDesc_cn());
                } else {
                    tvUpdateContent.setText("\n" + " \n" + " \n");
                }
            } else if (country.equals("TW") || country.equals("HK")) {
                if (bean != null && bean.getDesc_hk() != null) {
                    tvUpdateContent.setText(bean.getDesc_hk());
                } else {
                    tvUpdateContent.setText("\n" + " \n" + " \n");
                }
            } else {
                if (bean != null && bean.getDesc_en() != null) {
                    tvUpdateContent.setText(bean.getDesc_en());
                } else {
                    tvUpdateContent.setText("\n" + " \n" + " \n");
                }
            }
        }
    }

    private void initFirView() {
        llHeader.setBackgroundResource(R.mipmap.dialog_update_header);
        // The device name reads "APP" followed by the debug string.
        tvDeviceName.setText("APP" + mContext.getString(R.string.debug));
        tvVersionNum.setText(mFirInfo.getVersionShort());
        if (mFirInfo.getChangelog() != null) {
            tvUpdateContent.setText(mFirInfo.getChangelog());
        } else {
            tvUpdateContent.setText("\n" + " \n" + " \n");
        }
        // Fir mode hides the Beta update button and shows the fir download button instead.
        btnUpdate.setVisibility(View.GONE);
        btnFirAPPUpdate.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.img_close, R.id.btn_update, R.id.btn_fir_app_update})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                // Cancels any Beta download before closing.
                Beta.cancelDownload();
                dismiss();
                break;
            case R.id.btn_update:
                // The task returned by startDownload updates the label; the dialog closes only
                // when its status is 2 and otherwise stays open showing the new label.
                DownloadTask task = Beta.startDownload();
                updateBtn(task);
                if (task.getStatus() == 2) {
                    dismiss();
                }
                break;
            case R.id.btn_fir_app_update:
                ToastUtil.showShortToast(R.string.fir_app_download_tip);
                // The download name is the release name followed by the short version, for example
                // "App" and "1.2" give "App1.2".
                HSFirUtil.downloadAPP(mContext, mFirInfo.getInstallUrl(), mFirInfo.getName() + mFirInfo.getVersionShort());
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        HSApplication.isUpdateDialogShow = false;
    }

    /**
     * A repeat count of 0 means only the first press cancels, not key repeats. The method returns
     * false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                Beta.cancelDownload();
            }
        }
        return false;
    }

    /**
     * Statuses 1 and 2 leave the label as it is, 3 shows continue_download, 0, 4 and 5 show
     * update_right_now, and any other value changes nothing. The task must not be null.
     */
    public void updateBtn(DownloadTask task) {
        switch (task.getStatus()) {
            case 1:
            case 2:
                break;
            case 3:
                btnUpdate.setText(mContext.getString(R.string.continue_download));
                break;
            case 0:
            case 4:
            case 5:
                btnUpdate.setText(mContext.getString(R.string.update_right_now));
                break;
            default:
                break;
        }
    }


}
