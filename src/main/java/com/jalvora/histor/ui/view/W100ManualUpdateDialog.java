/*
 * Shows a W100 firmware update notice: the device name, the version before any underscore, and the
 * release notes in the phone's region language, one list row per line. Close only dismisses the
 * dialog. Update dismisses it, raises a global flag on HSApplication and opens the settings screen
 * for manual update.
 */
package com.jalvora.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSDeviceUpdateBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.ui.activities.HSSettingBaseActivity;

/**
 * desc   : W100手动升级对话框. Update opens the manual update screen, which downloads the firmware
 * and shows its progress.
 */
public class W100ManualUpdateDialog extends Dialog {
    /**
     * Kept to start the update screen after the dialog has been dismissed.
     */
    private Context mContext;

    public W100ManualUpdateDialog(Context context, HSDeviceUpdateBean updateBean) {
        super(context, R.style.Dialog);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.dialog_update_normal);
        this.mContext = context;
        TextView tvDeviceName = findViewById(R.id.tv_device_name);
        TextView tvVersionNum = findViewById(R.id.tv_version_num);
        Button btnUpdate = findViewById(R.id.btn_update);
        Button btnRestart = findViewById(R.id.btn_restart);
        ListView lv = findViewById(R.id.lv);
        ImageView imgClose = findViewById(R.id.img_close);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClicked(v);
            }
        };
        imgClose.setOnClickListener(clickListener);
        btnUpdate.setOnClickListener(clickListener);
        tvDeviceName.setText(context.getString(R.string.device_w100));
        // The layout's restart button is never used here.
        btnRestart.setVisibility(View.GONE);
        // "2.1.0_beta" shows "2.1.0"; without an underscore the version line is hidden.
        String version = updateBean.getVersion();
        if (version != null && version.contains("_")) {
            tvVersionNum.setText(version.substring(0, version.indexOf("_")));
        } else {
            tvVersionNum.setVisibility(View.GONE);
        }
        // The country picks the description: CN, TW/HK, else English. One row per line.
        String country = context.getResources().getConfiguration().locale.getCountry();
        String desc;
        // A locale with no country, or with any other country, gets the English description.
        if (country.equals("CN")) {
            desc = updateBean.getDesc_cn();
        } else if (country.equals("TW") || country.equals("HK")) {
            desc = updateBean.getDesc_hk();
        } else {
            desc = updateBean.getDesc_en();
        }
        // A missing description gives an empty list instead of a crash; "A\nB" gives two rows.
        String[] lines = desc == null ? new String[0] : desc.split("\n");
        lv.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, lines));
        lv.setDivider(null);
        // A tap outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
    }

    private void onViewClicked(View view) {
        // Only the close image and the update button use this listener; any other id does nothing.
        switch (view.getId()) {
            case R.id.img_close:
                dismiss();
                break;
            case R.id.btn_update:
                dismiss();
                // The manual update screen starts the download when it sees this flag.
                HSApplication.isW100Update = true;
                // The flag is set before the screen starts, so it is already true when that screen
                // checks it. It is a static field, so it stays set after this dialog is gone.
                mContext.startActivity(HSSettingBaseActivity.createIntent(mContext, R.string.manual_update, "W100"));
                break;
            default:
                break;
        }
    }
}
