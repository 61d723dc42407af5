/*
 * Shows a device's user accounts in a RecyclerView, with a header row followed by one row per
 * user, and lets each row start a reset-password or delete flow. The first list entry fills the
 * header and every later entry becomes a user row, so the same list backs both view types. A row
 * whose cached used space is "0" sends a get_user_space request to the saved HTTP gateway. It
 * writes the answer back into that user's bean and its label. The hosting
 * HSH100UserManagerActivity launches both follow-up screens for a result.
 */
package com.jalvora.histor.ui.adapters.h100;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.AllUserBean;
import com.jalvora.histor.h100.UserInfoManager;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.h100.permission.HSH100EnsureAdminActivity;
import com.jalvora.histor.ui.activities.h100.permission.HSH100ResetUserActivity;
import com.jalvora.histor.ui.activities.h100.permission.HSH100UserManagerActivity;
import com.jalvora.histor.utils.RegionUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder; only position
     * 0 gets HEADER.
     */
    public final static int HEADER = 1;
    private final static int ITEM = 2;


    /**
     * Entry 0 is the user shown in the header and entries 1 onward are the rows, so an empty list
     * shows nothing.
     */
    private List<AllUserBean.UserListBean> list;

    /**
     * Used to start the follow-up screens for a result, so the activity gets the outcome of a
     * reset or delete.
     */
    private HSH100UserManagerActivity activity;
    private Context mContext;

    private View.OnClickListener clickListener;

    /**
     * One flag for the whole adapter, read and flipped by every row's operate button rather than
     * kept per row.
     */
    private boolean isShow = false;

    public UserManageAdapter(Context mContext, List<AllUserBean.UserListBean> userListBeanList) {
        this.mContext = mContext;
        this.list = userListBeanList;
        // The cast throws ClassCastException unless the adapter is created from
        // HSH100UserManagerActivity.
        activity = (HSH100UserManagerActivity) mContext;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == HEADER) {
            View headerView = LayoutInflater.from(mContext).inflate(R.layout.user_manage_header, parent, false);
            HeaderViewHolder headerViewHolder = new HeaderViewHolder(headerView);
            return headerViewHolder;
        } else {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.user_manage_item, parent, false);
            // The listener is attached only when a row view is created, so setClickListener must
            // be called before rows are inflated to reach them.
            itemView.setOnClickListener(clickListener);
            ItemViewHolder itemViewHolder = new ItemViewHolder(itemView);
            return itemViewHolder;
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            // The header always receives list.get(0) because HEADER is returned only for position
            // 0.
            headerHolder.bindView(list.get(position));
        } else {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.bindView(position);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Replaces the list reference rather than copying it, then redraws every row, including the
     * header count.
     */
    public void refresh(List<AllUserBean.UserListBean> userListBeanList) {
        list = userListBeanList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER;
        } else {
            return ITEM;
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView nickName;
        private TextView userCount;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            nickName = (TextView) itemView.findViewById(R.id.tv_nick_name);
            userCount = (TextView) itemView.findViewById(R.id.tv_user_count);
        }

        public void bindView(AllUserBean.UserListBean userListBean) {
            // The count is list.size(), so it includes the header's own entry; with three entries
            // it shows 3.
            int userCountNum = list.size();
            // Caps the nickname at five ems in an English environment.
            if (RegionUtil.isEnglishEnvironment()) {
                nickName.setMaxEms(5);
            }
            nickName.setText(userListBean.getNick_name());
            userCount.setText(mContext.getString(R.string.user_count, userCountNum));
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView userICon;
        private TextView nickName;
        private TextView usedSpace;
        private TextView time;
        private TextView resetPdw;
        private TextView deleteUser;
        private ImageView operate;
        private RelativeLayout rlUser;
        /**
         * Saved by bindView so the click handlers read the entry this view currently shows, even
         * after it is recycled.
         */
        private int position;

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                switch (v.getId()) {
                    case R.id.iv_operate:
                        // Each tap flips the rl_user panel between VISIBLE and GONE and records
                        // the new state in the shared isShow.
                        if (!isShow) {
                            rlUser.setVisibility(View.VISIBLE);
                            isShow = true;
                        } else {
                            rlUser.setVisibility(View.GONE);
                            isShow = false;
                        }
                        break;

                    case R.id.delete_user:
                        Intent intent = new Intent(mContext, HSH100EnsureAdminActivity.class);
                        intent.putExtra("userName", list.get(position).getUser_name());
                        // Both delete and reset use request code 1, so the activity has to tell
                        // them apart by other means.
                        activity.startActivityForResult(intent, 1);
                        break;

                    case R.id.reset_pdw:
                        Intent intent1 = new Intent(mContext, HSH100ResetUserActivity.class);
                        intent1.putExtra("userName", list.get(position).getUser_name());
                        intent1.putExtra("nickName", list.get(position).getNick_name());
                        activity.startActivityForResult(intent1, 1);
                        break;

                }
            }
        };

        public ItemViewHolder(View itemView) {
            super(itemView);
            userICon = (ImageView) itemView.findViewById(R.id.userICon);
            nickName = (TextView) itemView.findViewById(R.id.tv_nick_name);
            usedSpace = (TextView) itemView.findViewById(R.id.tv_used_space);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            resetPdw = (TextView) itemView.findViewById(R.id.reset_pdw);
            deleteUser = (TextView) itemView.findViewById(R.id.delete_user);
            operate = (ImageView) itemView.findViewById(R.id.iv_operate);
            rlUser = (RelativeLayout) itemView.findViewById(R.id.rl_user);
        }

        public void bindView(int position) {
            // The position must be stored before the listeners below are attached, because onClick
            // reads it.
            this.position = position;
            AllUserBean.UserListBean userListBean = list.get(position);

            String icon = userListBean.getIcon();
            String userName = userListBean.getUser_name();
            UserInfoManager.getInstance().showRectUserIcon(mContext, icon, "user_name",
                    userName, R.mipmap.he_admin, userICon);

            // Produces a label such as "Ann(ann01)", with the nickname first and the account name
            // in parentheses.
            nickName.setText(list.get(position).getNick_name() + "(" + userName + ")");

            String used_space = userListBean.getUsed_space();
            // The string "0" means the space is not known yet: a loading text is shown and a
            // request is sent. Any other value is parsed as a float and formatted.
            if ("0".equals(used_space)) {
                usedSpace.setText(mContext.getString(R.string.do_get_dir_info));
                getUserSpace(usedSpace, userName, userListBean);//获取用户已用空间
            } else {
                usedSpace.setText(mContext.getString(R.string.used_space) + ToolUtils.formatSize(mContext, Float.parseFloat(userListBean.getUsed_space())));
            }
            // The operate button is hidden on every bind, but its listener is still attached
            // below.
            operate.setVisibility(View.INVISIBLE);
            time.setText(ToolUtils.parseTimeToYMD(list.get(position).getCreate_time(), "yyyy-MM-dd"));
            resetPdw.setOnClickListener(clickListener);
            deleteUser.setOnClickListener(clickListener);
            operate.setOnClickListener(clickListener);
        }

        /**
         * 获取每个用户的已用空间
         *
         * @param usedSpace
         * @param userName
         */
        private void getUserSpace(final TextView usedSpace, final String userName, final AllUserBean.UserListBean userListBean) {
            // The token and gateway are read fresh for each request, so a changed gateway takes
            // effect on the next bind.
            final String token = ToolUtils.getH100Token();
            String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            Map<String, String> params = new HashMap<String, String>();
            // With a null or empty gateway no request is made and the loading text stays on the
            // row.
            if (saveGateWay != null && saveGateWay.length() > 0) {
                params.put("access_token", token);
                params.put("action", "get_user_space");//获取用户已用空间
                params.put("user_name", userName);
                // Sends a GET to "<gateway>/rest/1.1/file" with the token, action and user name as
                // parameters.
                HSH100OKHttp.getInstance().get(mContext, saveGateWay + "/rest/1.1/file", params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int code, JSONObject data) {
                        if (data.has("used_space")) {
                            //获取用户已用空间成功
                            try {
                                String space = data.getString("used_space");
                                // Writing the value into the bean lets a later rebind show it
                                // without another request, as long as it is not "0".
                                userListBean.setUsed_space(space);
                                KLog.e("getSpace", space);
                                usedSpace.setText(mContext.getString(R.string.used_space) + ToolUtils.formatSize(mContext, Float.parseFloat(space)));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ((HSH100UserManagerActivity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //获取用户已用空间失败
                                KLog.e("getSpace", "获取已用空间失败");
                                usedSpace.setText(mContext.getString(R.string.fail_to_get));
                            }
                        });
                    }

                });
            }
        }
    }

}
