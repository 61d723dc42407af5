package com.jalvora.histor.ui.activities.h100.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.AllUserBean;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.ui.adapters.h100.UserManageAdapter;
import com.jalvora.histor.utils.AESEncryptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Users and permissions of an H-device, opened as the device settings open them. The stand-in
 * device has no user list yet, so the list is handed the device's look_all_user reply.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class UserManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        HSDeviceBean bean = new HSDeviceBean();
        bean.setSn("SD0000001");
        bean.setModel("H100");
        bean.setUserName("admin");
        bean.setPassword(AESEncryptor.encrypt(FileConstants.H100_SEED, "secret1"));
        bean.setIsLogin(1);
        HSDeviceInfo.replaceDevice(bean);
        HSDeviceInfo.CURRENT_SN = "SD0000001";
    }

    @Test
    public void userListShowsTheAdminAndCountAboveTheUsers() throws Exception {
        HSH100UserManagerActivity manager = Robolectric.buildActivity(HSH100UserManagerActivity.class,
                new Intent(context, HSH100UserManagerActivity.class)).setup().get();
        AllUserBean reply = new Gson().fromJson("{\"code\":0,\"user_list\":["
                + "{\"nick_name\":\"Admin\",\"user_name\":\"admin\",\"used_space\":\"1024\",\"create_time\":1500000000},"
                + "{\"nick_name\":\"Ann\",\"user_name\":\"ann\",\"used_space\":\"2048\",\"create_time\":1500000000}]}",
                AllUserBean.class);
        RecyclerView list = manager.findViewById(R.id.recycle_view);
        ((UserManageAdapter) list.getAdapter()).refresh(reply.getUser_list());
        AppStart.idle(0);
        AppStart.screenshot(manager, "user_manager.png");

        View header = list.getChildAt(0);
        assertEquals("Admin", ((TextView) header.findViewById(R.id.tv_nick_name)).getText().toString());
        assertEquals(context.getString(R.string.user_count, 2),
                ((TextView) header.findViewById(R.id.tv_user_count)).getText().toString());
        assertEquals("Ann(ann)", ((TextView) list.getChildAt(1).findViewById(R.id.tv_nick_name)).getText().toString());
    }

    @Test
    public void wrongAdminPasswordShowsTheErrorAndKeepsConfirmOff() throws Exception {
        HSH100EnsureAdminActivity ensure = Robolectric.buildActivity(HSH100EnsureAdminActivity.class,
                new Intent(context, HSH100EnsureAdminActivity.class).putExtra("userName", "ann")).setup().get();
        ((EditText) ensure.findViewById(R.id.input_pwd)).setText("wrong1");
        ensure.findViewById(R.id.base_act_right_btn).performClick();
        AppStart.screenshot(ensure, "ensure_admin.png");

        TextView error = ensure.findViewById(R.id.tv_error);
        assertTrue(error.isShown());
        assertEquals(context.getString(R.string.incorrect_password), error.getText().toString());
        assertFalse(ensure.findViewById(R.id.base_act_right_btn).isEnabled());
    }
}
