/*
 * Drives the on-screen progress of a system recovery as the presenter reports it, moving through
 * download, recovery and reboot steps. RecoverySystemPresenter is created in onCreate and receives
 * the start and retry clicks. It calls back into the View methods here, which update currentState
 * and the three step rows. Most callbacks return early when the state is already the one they set,
 * so repeated reports do not redo the UI. Back and the top-bar buttons are disabled while recovery
 * runs and restored on error, and gotoLogin or gotoSetPassword ends the screen.
 */
package com.jalvora.histor.ui.activities.h101;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.histor.R;
import com.jalvora.histor.login.H90InstallRetryManager;
import com.jalvora.histor.login.HSH90InstallStep2Activity;
import com.jalvora.histor.login.HSLoginV3Activity;
import com.jalvora.histor.login.HSSetPwdV4Activity;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.ui.activities.h101.mvp.RecoverySystemContract;
import com.jalvora.histor.ui.activities.h101.mvp.RecoverySystemPresenter;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.ToastUtil;

public class HSRecoverySystemActivity extends BaseActivity implements RecoverySystemContract.View {
    @BindView(R.id.startRecovery)
    Button startRecoveryBtn;
    @BindView(R.id.recovery_error)
    View recoveryError;
    @BindView(R.id.retry)
    Button retry;
    @BindView(R.id.fail_reason)
    TextView failReason;
    @BindView(R.id.fail_message)
    TextView failMessage;
    @BindView(R.id.recovering)
    LinearLayout recoveringView;
    @BindView(R.id.ivDownload)
    ImageView ivDownload;
    @BindView(R.id.tvDownload)
    TextView tvDownload;
    @BindView(R.id.ivRecovery)
    ImageView ivRecovery;
    @BindView(R.id.tvRecovery)
    TextView tvRecovery;
    @BindView(R.id.all_tips)
    LinearLayout allTips;
    @BindView(R.id.ivReboot)
    ImageView ivReboot;
    @BindView(R.id.tvReboot)
    TextView tvReboot;

    /**
     * These are the values of currentState; the code only tests them for equality, never ordering,
     * so they just need to differ.
     */
    private static final int IDLE = -1;
    private static final int START = 0;
    private static final int DOWNLOADING = 1;
    private static final int RECOVERING = 2;
    private static final int REBOOTING = 3;
    private static final int COMPLETE = 4;
    private static final int ERROR = 5;

    private RecoverySystemPresenter presenter;
    /**
     * Starts as IDLE and is set by each progress callback; showErrorView and gotoSetPassword read
     * it to decide what to do.
     */
    private int currentState = IDLE;
    /**
     * Gates the system back key in onBackPressed. It is false from startRecovery until an error,
     * so back cannot leave a running recovery.
     */
    private boolean canBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hsrecovery_system);
        ButterKnife.bind(this);
        initBaseActivity();
        setCenterTitle(R.string.recovery_system);
        presenter = new RecoverySystemPresenter(getApplicationContext(), this);
        initView();
    }

    private void initView() {
        setLeftBtn(R.mipmap.pic_back, 0);
        setRightBtn(R.mipmap.h100_common_close, 0);
        canBack = true;
        startRecoveryBtn.setOnClickListener(onClickListener);
        retry.setOnClickListener(onClickListener);
        // When started with the continue type, recovery resumes at once; a missing extra gives 0,
        // which is compared against TYPE_CONTINUE.
        if (getIntent().getIntExtra("type", 0) == HSH90InstallStep2Activity.Companion.getTYPE_CONTINUE()) {
            presenter.continueRecovery();
        }
    }

    /**
     * Created only when the reboot delay ends and null before that.
     */
    private H90InstallRetryManager h90InstallRetryManager;
    /**
     * Bound to the looper of the thread that creates the activity; onDestroy drops its pending
     * callbacks.
     */
    private final Handler rebootHandler = new Handler();

    @Override
    public void startRecovery() {
        // Coming back from an error, the progress view has to be shown again, because
        // showErrorView hid it.
        if (currentState == ERROR) {
            recoveringView.setVisibility(View.VISIBLE);
            recoveryError.setVisibility(View.GONE);
        }
        // Hiding both top-bar buttons and clearing canBack keeps the user from leaving
        // mid-recovery.
        setLeftVisible(View.GONE);
        setRightBtn(0, 0);
        canBack = false;
        currentState = START;
        startRecoveryBtn.setVisibility(View.GONE);
        allTips.setVisibility(View.VISIBLE);
        setIdleState(ivDownload, tvDownload, R.string.download_package);
        setIdleState(ivRecovery, tvRecovery, R.string.recovery_system);
        setIdleState(ivReboot, tvReboot, R.string.reboot_device);
    }

    @Override
    public void downloadingPackage() {
        // A repeated report of the same step is ignored, so the loading animation is not
        // restarted.
        if (currentState == DOWNLOADING) return;
        currentState = DOWNLOADING;
        setDoingState(ivDownload, tvDownload, getString(R.string.downloading_package));
        setIdleState(ivRecovery, tvRecovery, R.string.recovery_system);
        setIdleState(ivReboot, tvReboot, R.string.reboot_device);
    }

    @Override
    public void recoveringSystem() {
        if (currentState == RECOVERING) return;
        currentState = RECOVERING;
        setSucState(ivDownload, tvDownload, R.string.download_package);
        setDoingState(ivRecovery, tvRecovery, getString(R.string.recovering_system));
        setIdleState(ivReboot, tvReboot, R.string.reboot_device);
    }

    @Override
    public void rebootingSystem() {
        if (currentState == REBOOTING) return;
        currentState = REBOOTING;
        setSucState(ivDownload, tvDownload, R.string.download_package);
        setSucState(ivRecovery, tvRecovery, R.string.recovery_system);
        setDoingState(ivReboot, tvReboot, getString(R.string.rebooting_device));
        // Give the device time to reboot before polling it again
        rebootHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 60000 ms a retry manager is started with SUC_RETRY; the early return above
                // posts this at most once each time REBOOTING is entered.
                h90InstallRetryManager = new H90InstallRetryManager(HSRecoverySystemActivity.this, H90InstallRetryManager.Companion.getSUC_RETRY());
                h90InstallRetryManager.start();
            }
        }, 60000);

    }

    @Override
    public void recoverySystemSuc() {
        if (currentState == COMPLETE) return;
        currentState = COMPLETE;
        setSucState(ivDownload, tvDownload, R.string.download_package);
        setSucState(ivRecovery, tvRecovery, R.string.recovery_system);
        setSucState(ivReboot, tvReboot, R.string.reboot_device);
        ToastUtil.showShortToast(R.string.recovery_system_success);
    }

    private void setSucState(ImageView iv, TextView tv, int stringResId) {
        iv.setImageDrawable(getResources().getDrawable(R.mipmap.blue_finish));
        tv.setText(stringResId);
        tv.setTextColor(getResources().getColor(R.color.ff444444));
    }
    private void setDoingState(ImageView iv, TextView tv, String text) {
        iv.setImageDrawable(getResources().getDrawable(R.drawable.refresh_loading));
        ((AnimationDrawable)iv.getDrawable()).start();
        tv.setText(text);
        tv.setTextColor(getResources().getColor(R.color.ff444444));
    }
    private void setIdleState(ImageView iv, TextView tv, int stringResId) {
        // Pending steps get the point icon and grey text.
        iv.setImageDrawable(getResources().getDrawable(R.mipmap.point));
        tv.setText(stringResId);
        tv.setTextColor(getResources().getColor(R.color.C999999));
    }

    @Override
    public void setPresenter(RecoverySystemContract.Presenter presenter) {
    }

    @Override
    public void startRetry() {
        // Only swaps the views back; currentState stays ERROR until startRecovery or a step
        // callback replaces it.
        recoveryError.setVisibility(View.GONE);
        recoveringView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showErrorView(int errorCode, int reasonResId, int messageResId) {
        Log.d("YH", "code  :  " + errorCode + "   reasonId :  " + reasonResId + "  msgId  : " + messageResId + "  CurrentState  : " + currentState);
        // Only the first error is shown; later ones are dropped until another state replaces
        // ERROR.
        if (currentState == ERROR) return;
        // While rebooting, errors with code -503 or -500 are ignored, so the progress view stays
        // up.
        if (currentState == REBOOTING && (errorCode == -503 || errorCode == -500)) return;
        currentState = ERROR;
        recoveringView.setVisibility(View.GONE);
        recoveryError.setVisibility(View.VISIBLE);
        setLeftVisible(View.VISIBLE);
        setRightBtn(R.mipmap.h100_common_close, 0);
        canBack = true;
        failReason.setText(reasonResId);
        // A zero message id hides the message, but INVISIBLE rather than GONE keeps its space in
        // the layout.
        if (messageResId == 0) {
            failMessage.setVisibility(View.INVISIBLE);
        } else {
            failMessage.setVisibility(View.VISIBLE);
            failMessage.setText(messageResId);
        }
    }

    /**
     * Set by whichever of gotoLogin or gotoSetPassword runs first, so only one of them navigates
     * however often the presenter calls them.
     */
    private boolean isLeave;

    @Override
    public void gotoLogin() {
        if (isLeave) return;
        isLeave = true;
        Intent intent = new Intent(this, HSLoginV3Activity.class);
        intent.putExtra("type", HSLoginV3Activity.ShareState.INPUT_PASSWORD);
        intent.putExtra("bottom_rect_num", 2);
        intent.putExtra("from", "recovery");
        startActivity(intent);
        finish();
    }

    @Override
    public void gotoSetPassword() {
        if (isLeave) return;
        isLeave = true;
        // In this state recoverySystemSuc has not run, since it would have set COMPLETE, so its
        // success toast is shown here.
        if (currentState == REBOOTING) {
            ToastUtil.showShortToast(R.string.recovery_system_success);
        }
        Intent intent = new Intent(this, HSSetPwdV4Activity.class);

        // The extra is true when the adding device's version passes HSH100Util.isSupportVersion
        // against the build string given.
        intent.putExtra("supportDeviceName",
                HSH100Util.isSupportVersion(HSDeviceInfo.ADDING_DEVICE.getDeviceVersion(),
                        "V1.7.5_Build_180807"));
        intent.putExtra("from", "recovery");
        startActivity(intent);
        finish();
    }
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.startRecovery:
                    if (presenter != null) {
                        presenter.startRecovery();
                    }
                    break;
                case R.id.retry:
                    if (presenter != null) {
                        presenter.retry();
                    }
                    break;
            }
        }
    };

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickRight() {
        // Closing from the top bar is handed entirely to the presenter.
        presenter.onTopBarClickRight();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending callbacks keeps the one-minute reboot timer from creating a retry
        // manager for a destroyed activity; the presenter is then notified through its
        // onTopBarClickLeft.
        rebootHandler.removeCallbacksAndMessages(null);
        presenter.onTopBarClickLeft();
    }

    @Override
    public void onBackPressed() {
        // While canBack is false, the back key is swallowed.
        if (canBack) super.onBackPressed();
    }
}
