/*
 * Shows the choice between recovering and reusing a system found on a disk, then sends the user
 * onward. onCreate inflates the layout, binds the views, sets up the base activity and title, and
 * only then calls initView. initView colors parts of the tip texts and wires both buttons to one
 * click listener. Recovery opens HSRecoverySystemActivity on top of this screen. Reuse first asks
 * for confirmation in a dialog and, on confirm, starts HSH90InstallStep1Activity in a cleared
 * task; the close button likewise clears the task and returns to MainActivity.
 */
package com.jalvora.histor.ui.activities.h101;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.histor.R;
import com.jalvora.histor.login.HSH90InstallStep1Activity;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.ui.view.CustomDialog;

import java.util.Locale;

public class HSRecoveryOrReuseSystemActivity extends BaseActivity {
    @BindView(R.id.check_disk)
    TextView check_disk;
    @BindView(R.id.recovery_or_reuse_tips)
    TextView recovery_or_reuse_tips;
    @BindView(R.id.recovery_tips)
    TextView recovery_tips;
    @BindView(R.id.reuse_tips)
    TextView reuse_tips;
    @BindView(R.id.recovery_button)
    TextView recover_button;
    @BindView(R.id.reuse_button)
    TextView reuse_button;
    /**
     * Built on the first reuse click and then kept, so later clicks show the same dialog instead
     * of building a new one.
     */
    private CustomDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hsrecovery_or_reuse_system);
        ButterKnife.bind(this);
        initBaseActivity();
        setCenterTitle(R.string.recovery_or_reuse);
        initView();
    }

    private void initView() {
        setLeftBtn(R.mipmap.pic_back, 0);
        setRightBtn(R.mipmap.h100_common_close, 0);
        Intent intent = getIntent();
        check_disk.setText(getString(R.string.check_disk_from_another));
        Locale locale = getResources().getConfiguration().locale;
        // Highlight ranges match the keyword positions in each localized tip string
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.recovery_or_reuse_tips));
        // Span ends are exclusive, so in a CN locale characters 8 to 11 and 14 to 17 turn blue; if
        // the localized string is shorter than an end index, setSpan throws
        // IndexOutOfBoundsException.
        if (locale.getCountry().equals("CN")) {
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bule_51a3ff)), 8, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bule_51a3ff)), 14, 18, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (locale.getCountry().equals("HK") || locale.getCountry().equals("TW")) {
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bule_51a3ff)), 9, 13, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bule_51a3ff)), 15, 19, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            // Any other country, including an empty one, lands here and colors characters 0 to 13
            // and 32 to 43.
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bule_51a3ff)), 0, 14, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bule_51a3ff)), 32, 44, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        this.recovery_or_reuse_tips.setText(builder);
        SpannableStringBuilder recoveryText = new SpannableStringBuilder(getString(R.string.recovery_system) + "：");
        // The span covers only the label and the full-width colon; with INCLUSIVE_EXCLUSIVE, text
        // appended after its end is not included, so the tip that follows keeps the default color.
        recoveryText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bule_51a3ff)), 0, recoveryText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        recoveryText.append(getString(R.string.recovery_tips));
        this.recovery_tips.setText(recoveryText);
        SpannableStringBuilder reuseText = new SpannableStringBuilder(getString(R.string.reuse_system) + "：");
        reuseText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bule_51a3ff)), 0, reuseText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        reuseText.append(getString(R.string.reuse_tips));
        this.reuse_tips.setText(reuseText);
        this.recover_button.setOnClickListener(this.onClickListener);
        this.reuse_button.setOnClickListener(this.onClickListener);
    }

    /**
     * One listener serves both buttons and dispatches on the view id; any other id does nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.recovery_button:
                    startActivity(new Intent(HSRecoveryOrReuseSystemActivity.this, HSRecoverySystemActivity.class));
                    break;
                case R.id.reuse_button:
                    showDialog();
            }
        }
    };

    /**
     * The isShowing check keeps a second tap from showing the dialog again while it is already
     * open.
     */
    private void showDialog() {
        if (dialog == null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(getString(R.string.ensure_reuse_system))
                    .setMessage(getString(R.string.reuse_system_dialog_tips))
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            // NEW_TASK together with CLEAR_TASK removes this screen and everything
                            // below it, so back from the install step cannot return here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.setClass(HSRecoveryOrReuseSystemActivity.this, HSH90InstallStep1Activity.class);
                            startActivity(intent);
                        }
                    });
            dialog = builder.create();
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onTopBarClickLeft() {
        // The top-bar back button only closes this screen, leaving the previous one in place.
        finish();
    }

    @Override
    public void onTopBarClickRight() {
        // Calls clearSaveGateway before leaving, then restarts MainActivity as the root of a new
        // task, dropping this screen and those under it.
        HSDeviceManager.getInstance().clearSaveGateway();
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

}
