/*
 * Shows a firmware update dialog in one of two modes, chosen by the constructor. The offer mode is
 * built from an HSDeviceUpdateBean; its update button dismisses the dialog, records in
 * HSApplication statics that an update is running, and calls UpdateUtil.startH100Update. The
 * restart mode is built from a repair DataBean and a Handler; it hides the update button and shows
 * a restart button that calls UpdateUtil.restartH100. Both modes pick the header name and
 * background from StringDeviceUitl checks, show the version text before the first underscore, and
 * split the description on newlines into rows for the inner adapter. Every dismissal clears
 * HSApplication.isUpdateDialogShow.
 */
package com.jalvora.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSDeviceUpdateBean;
import com.jalvora.histor.bean.HSRepairFirmwareBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.UpdateUtil;
import com.socks.library.KLog;

/**
 * desc   : H100手动升级对话框
 */

public class H100ManualUpdateDialog extends Dialog {

    /**
     * The view fields below are filled by ButterKnife.bind in each constructor, so they are null
     * until setContentView and bind have run.
     */
    @BindView(R.id.img_close)
    ImageView imgClose;
    @BindView(R.id.img_update_title)
    ImageView imgUpdateTitle;
    @BindView(R.id.tv_device_name)
    TextView tvDeviceName;
    @BindView(R.id.tv_version_num)
    TextView tvVersionNum;
    @BindView(R.id.btn_update)
    Button btnUpdate;
    @BindView(R.id.btn_restart)
    Button btnRestart;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.lv)
    ListView lv;
    @BindView(R.id.ll_header)
    LinearLayout llHeader;


    private Context mContext;
    /**
     * Only the first constructor sets this, and only the second sets mDataBean, so initView and
     * initDataView each read just the bean of their own constructor.
     */
    HSDeviceUpdateBean mUpdateBean;
    private HSRepairFirmwareBean.DataBean mDataBean;
    private UpdateContentAdapter adapter;
    /**
     * Holds one entry per description line, and stays null when the chosen description is null,
     * which the adapter shows as zero rows.
     */
    private String[] updateContent;
    /**
     * Only the restart-mode constructor sets this, so in offer mode a restart click only dismisses
     * the dialog.
     */
    private Handler mHandler;

    /**
     * setContentView must come before ButterKnife.bind, which looks the views up in that content,
     * and bind must come before initView, which writes to the bound views.
     */
    public H100ManualUpdateDialog(Context context, HSDeviceUpdateBean updateBean) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_update_normal);
        this.mUpdateBean = updateBean;
        this.mContext = context;
        ButterKnife.bind(this);
        initView();
        setCanceledOnTouchOutside(false);
    }

    /**
     * Restart mode follows the same order: content, then bind, then initDataView.
     */
    public H100ManualUpdateDialog(Context context, HSRepairFirmwareBean.DataBean dataBean, Handler handler) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_update_normal);
        this.mDataBean = dataBean;
        this.mContext = context;
        this.mHandler = handler;
        ButterKnife.bind(this);
        initDataView();
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        if (StringDeviceUitl.isH101Device()) {
            tvDeviceName.setText(mContext.getString(R.string.device_h101));
            llHeader.setBackgroundResource(R.mipmap.h101_upd_bg);
        } else if (StringDeviceUitl.isH90Device()) {
            tvDeviceName.setText(mContext.getString(R.string.device_h90));
            llHeader.setBackgroundResource(R.mipmap.h90_upd_bg);
        } else {
            tvDeviceName.setText(mContext.getString(R.string.device_h100));
            llHeader.setBackgroundResource(R.mipmap.h100_hand_upd_bg);
        }
        // For a version of "2.1.3_20" the label shows "2.1.3"; a null version, or one with no
        // underscore, hides the label instead.
        if (mUpdateBean.getVersion() != null && mUpdateBean.getVersion().contains("_")) {
            tvVersionNum.setText(mUpdateBean.getVersion().substring(0, mUpdateBean.getVersion().indexOf("_")));
        } else {
            tvVersionNum.setVisibility(View.GONE);
        }
        // The description is chosen by locale country: CN uses desc_cn, TW or HK uses desc_hk, and
        // any other country, for example US, uses desc_en.
        Configuration cf = mContext.getResources().getConfiguration();
        String country = cf.locale.getCountry();
        if (country.equals("CN")) {
            if (mUpdateBean.getDesc_cn() != null) {
                KLog.i("jwzUpdate", mUpdateBean.getDesc_cn());
                // A description of "Fix A\nFix B" gives two rows.
                updateContent = mUpdateBean.getDesc_cn().split("\n");
            }
        } else if (country.equals("TW") || country.equals("HK")) {
            if (mUpdateBean.getDesc_hk() != null) {
                KLog.i("jwzUpdate", mUpdateBean.getDesc_hk());
                updateContent = mUpdateBean.getDesc_hk().split("\n");
            }
        } else {
            if (mUpdateBean.getDesc_en() != null) {
                KLog.i("jwzUpdate", mUpdateBean.getDesc_en());
                updateContent = mUpdateBean.getDesc_en().split("\n");
            }
        }
        // The adapter is created even when updateContent is null, and then reports a count of 0.
        adapter = new UpdateContentAdapter(mContext, updateContent);
        lv.setAdapter(adapter);
        // A null divider removes the separator lines between rows.
        lv.setDivider(null);
    }


    private void initDataView() {
        if (StringDeviceUitl.isH101Device()) {
            tvDeviceName.setText(mContext.getString(R.string.device_h101));
            llHeader.setBackgroundResource(R.mipmap.h101_upd_bg);
        } else if (StringDeviceUitl.isH90Device()) {
            tvDeviceName.setText(mContext.getString(R.string.device_h90));
            llHeader.setBackgroundResource(R.mipmap.h90_upd_bg);
        } else {
            tvDeviceName.setText(mContext.getString(R.string.device_h100));
            llHeader.setBackgroundResource(R.mipmap.h100_hand_upd_bg);
        }
        // Uses the same underscore rule as the offer mode, applied to the repair version code.
        if (mDataBean.getRepairVersionCode() != null && mDataBean.getRepairVersionCode().contains("_")) {
            tvVersionNum.setText(mDataBean.getRepairVersionCode().substring(0, mDataBean.getRepairVersionCode().indexOf("_")));
        } else {
            tvVersionNum.setVisibility(View.GONE);
        }
        if (mDataBean.getRepairVersionDesc() != null) {
            KLog.i("cym7Update", mDataBean.getRepairVersionDesc());
            updateContent = mDataBean.getRepairVersionDesc().split("\n");
        }
        adapter = new UpdateContentAdapter(mContext, updateContent);
        lv.setAdapter(adapter);
        lv.setDivider(null);
        // Restart mode swaps the buttons, the tip text and the title image. The resource is
        // cleared to 0 before the new drawable is set.
        btnUpdate.setVisibility(View.GONE);
        btnRestart.setVisibility(View.VISIBLE);
        tvTip.setText(R.string.update_restart_tip);
        imgUpdateTitle.setImageResource(0);
        imgUpdateTitle.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.img_update_package_downloaded_title));
    }

    /**
     * Each handled click dismisses the dialog before doing anything else.
     */
    @OnClick({R.id.img_close, R.id.btn_update, R.id.btn_restart})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                dismiss();
                break;
            case R.id.btn_update:
                dismiss();
                if (StringDeviceUitl.isH101Device()) {
                    ToastUtil.showShortToast(mContext.getString(R.string.device_h101) + " " + mContext.getString(R.string.start_background_update));
                } else if (StringDeviceUitl.isH90Device()) {
                    ToastUtil.showShortToast(mContext.getString(R.string.device_h90) + " " + mContext.getString(R.string.start_background_update));
                } else {
                    ToastUtil.showShortToast(mContext.getString(R.string.device_h100) + " " + mContext.getString(R.string.start_background_update));
                }
                // Records that an update is running and the serial it runs for, before
                // UpdateUtil.startH100Update starts it with the application instance and a null
                // second argument.
                HSApplication.isH100DoingUpdate = true;
                HSApplication.DeviceDoingUpdate = HSDeviceInfo.CURRENT_SN;
                UpdateUtil.startH100Update(HSApplication.getInstance(), null);
                break;
            case R.id.btn_restart:
                dismiss();
                // Without a handler nothing restarts.
                if (mHandler != null) {
                    UpdateUtil.restartH100(mContext, mHandler);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Because the flag is reset here, every path that calls dismiss clears isUpdateDialogShow.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        HSApplication.isUpdateDialogShow = false;
    }


    /**
     * Provides one row per description line; each row's number view is filled and then hidden.
     */
    public class UpdateContentAdapter extends BaseAdapter {

        private Context mContext;
        private String[] mUpdateContent;

        public UpdateContentAdapter(Context context, String[] updateContent) {
            this.mContext = context;
            this.mUpdateContent = updateContent;

        }

        @Override
        public int getCount() {
            // A null array gives 0 rows, so getView is never asked for a row.
            return mUpdateContent == null ? 0 : mUpdateContent.length;
        }

        @Override
        public Object getItem(int position) {
            // Rows read the array directly, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_update_info, null);
            TextView tvNum = view.findViewById(R.id.tv_num);
            TextView tvUpdateContent = view.findViewById(R.id.tv_update_content);
            // Position 0 shows "1"; the number is set and then hidden.
            tvNum.setText(position + 1 + "");
            tvNum.setVisibility(View.GONE);
            // This guard does not matter while getCount returns 0 for a null array.
            if (null != mUpdateContent && mUpdateContent.length > 0) {
                tvUpdateContent.setText(mUpdateContent[position]);
            }
            return view;
        }
    }

}
