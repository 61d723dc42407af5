/*
 * Runs a two-step password reset for one user, with both steps shown in the fl_content container.
 * The first step shows the admin-password fragment. When the right button is pressed and that
 * fragment reports a correct password, the reset fragment slides in and the step indicator moves
 * forward. From then on the same button calls resetPassword on the reset fragment. The userName
 * and nickName extras are stored at creation and returned through getters.
 */
package com.jalvora.histor.ui.activities.h100.permission;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.ui.fragments.h100.Permission.HSEnsureAdminFragment;
import com.jalvora.histor.ui.fragments.h100.Permission.HSResetUserFragment;
import com.jalvora.histor.ui.view.IndexIndicator;
import com.umeng.analytics.MobclickAgent;

/**
 * Description：重置密码页
 */

public class HSH100ResetUserActivity extends BaseActivity {
    private String userName , nickeName;
    private boolean isPassWordCorrect = false;
    private IndexIndicator indexIndicator;
    private FragmentManager fm;
    private HSEnsureAdminFragment ensureAdminFragment;
    private HSResetUserFragment resetUserFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_user);
        initBaseActivity();
        setCenterTitle(R.string.reset_user_password);
        setLeftBtn(R.mipmap.back, 0);
        setRightEnabled(false);

        // Both values may be null if the extras are absent. The getters return them as stored.
        userName = getIntent().getStringExtra("userName");
        nickeName = getIntent().getStringExtra("nickName");

        initView();
        setDeafultFragment();
    }


    /**
     * Uses replace so the container holds only the admin-check fragment, and keeps fm for the
     * later switch.
     */
    private void setDeafultFragment() {
        ensureAdminFragment = new HSEnsureAdminFragment();
        fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fl_content, ensureAdminFragment);
        transaction.commit();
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

    private void initView() {
        setRightBtn(0, R.string.confirm);
        indexIndicator = (IndexIndicator) findView(R.id.index_indicator);
        indexIndicator.init(getString(R.string.reset_user_password));
    }


    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {
        // A non-null resetUserFragment means the second step is on screen, so the button now
        // performs the reset.
        if (resetUserFragment != null) {
            resetUserFragment.resetPassword();
        } else {
            //判断管理员密码是否正确
            isPassWordCorrect = ensureAdminFragment.isPasswordCorrect();
            if (isPassWordCorrect) {//如果正确就切换重置密码的fragment
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.setCustomAnimations(R.animator.translate_in, R.animator.translate_out);
                // This branch runs only while resetUserFragment is null, so a new fragment is
                // created here. Later presses take the branch above.
                if (resetUserFragment == null) {//判断是否已存在
                    resetUserFragment = new HSResetUserFragment();
                }
                // The transaction is not added to the back stack.
                transaction.replace(R.id.fl_content, resetUserFragment);
                transaction.commit();
                // Moves the indicator to the next step, matching the fragment switch.
                indexIndicator.next(getString(R.string.reset_user_password));
            }
        }
    }

    /**
     * Public accessors for the user name and nickname passed in through the extras.
     */
    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickeName;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTopBarClickRightSecond() {

    }
}
