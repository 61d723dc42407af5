/*
 * Shows the users of one baby album, identified by the "album_id" extra, as a list of toggles, and
 * sends the chosen ones to addBabyAlbum. HSBabyInfoApi.getAllUserlist fills members through a
 * callback, and each tap flips an entry's selected flag. Save gathers the selected user ids into a
 * UserList and returns RESULT_OK only when addBabyAlbum reports success.
 */
package com.jalvora.histor.ui.activities.h100.babyalbum;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.babyalbum.UserInfo;
import com.jalvora.histor.bean.h100.babyalbum.UserList;
import com.jalvora.histor.h100.HSBabyInfoApi;
import com.jalvora.histor.ui.adapters.h100.HSAlbunUserListAdapter;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HSShareMemberActivity extends BaseActivity {

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    private HSAlbunUserListAdapter albunUserListAdapter;
    /**
     * The list that the adapter draws and that the click and save handlers read. It is replaced by
     * the server's list on success, and its entries' selected flags change in place.
     */
    private List<UserInfo.ListBean> members;
    private String album_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_member);
        initBaseActivity();
        setCenterTitle(R.string.family_share_member);
        setRightBtn(0, R.string.save);
        ButterKnife.bind(this);

        // Starts empty so the adapter has a list before the request returns.
        members = new ArrayList<>();

        album_id = getIntent().getStringExtra("album_id");

        recyclerView.setLayoutManager(new LinearLayoutManager(HSShareMemberActivity.this));
        albunUserListAdapter = new HSAlbunUserListAdapter(this, members);
        recyclerView.setAdapter(albunUserListAdapter);

        HSBabyInfoApi.getInstance().getAllUserlist(this, album_id, new com.jalvora.histor.interfaces.Callback() {
            @Override
            public void onSuccess(Object o) {
                UserInfo userInfo = (UserInfo) o;

                // A new list is assigned rather than the old one filled, so it is handed to the
                // adapter again before notifying.
                members = userInfo.getList();
                albunUserListAdapter.setMembers(members);
                albunUserListAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFail() {
                ToastUtil.showShortToast("获取失败");
            }
        });

        albunUserListAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter position indexes straight into members, so the adapter and members
                // must hold the entries in the same order.
                int position = recyclerView.getChildAdapterPosition(v);
                UserInfo.ListBean listBean = members.get(position);
                boolean selected = listBean.isSelected();
                members.get(position).setSelected(!selected);
                albunUserListAdapter.setMembers(members);
                // Only the tapped row is rebound after its flag flips.
                albunUserListAdapter.notifyItemChanged(position);


            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(HSShareMemberActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(HSShareMemberActivity.this);
    }

    @Override
    public void onTopBarClickLeft() {
        this.finish();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {
        UserList userList = new UserList();

        List<UserList.UserListBean> list = new ArrayList<>();
        // members is checked for null on each step, so a null list yields no selection.
        for (int i = 0; members != null && i < members.size(); i++) {
            UserInfo.ListBean listBean = members.get(i);
            if (listBean.isSelected()) {
                UserList.UserListBean listBean1 = new UserList.UserListBean();
                listBean1.setUserid(listBean.getUser_id());
                list.add(listBean1);
                // The same list object is set on userList for each selected entry, so it ends up
                // holding every selected id.
                userList.setUser_list(list);
            }
        }
        // With nothing selected, the screen closes without a request and without setting a result.
        if (list.size() == 0) {
            finish();
            return;
        }
        HSBabyInfoApi.getInstance().addBabyAlbum(this, album_id, userList, new com.jalvora.histor.interfaces.Callback() {
            @Override
            public void onSuccess(Object o) {
                ToastUtil.showShortToast(getString(R.string.add_success));
                // Only success sets RESULT_OK; on failure the screen also closes but keeps the
                // default result.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFail() {
                ToastUtil.showShortToast(getString(R.string.add_failed));
                finish();
            }
        });
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

}
