/*
 * Shows the members of an album, one row per UserInfo.ListBean, each with a name, a circular
 * avatar and a share marker. getItemViewType splits rows by getShare(): members with share 1 get
 * type 1 and all others type 0. Only type 0 rows receive the click listener, and bindData fills
 * each holder from its member.
 */
package com.jalvora.histor.ui.adapters.h100;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.babyalbum.UserInfo;
import com.jalvora.histor.h100.UserInfoManager;

import java.util.List;

public class HSAlbunUserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null, in which case getItemCount reports no rows. setMembers replaces it without
     * notifying, so callers must refresh the adapter themselves.
     */
    private List<UserInfo.ListBean> members ;

    private Context context;
    /**
     * Attached in onCreateViewHolder only to type 0 rows, so it must be set before those rows are
     * created.
     */
    View.OnClickListener onClickListener;
    public void setMembers(List<UserInfo.ListBean> members) {
        this.members = members;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public HSAlbunUserListAdapter(Context context, List<UserInfo.ListBean> members){
        this.context = context;
        this.members = members;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_album_user,parent,false);
        if (viewType== 0){
            view.setOnClickListener(onClickListener);
        }
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((UserViewHolder)holder).bindData(members.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Only an exact share value of 1 gives type 1; every other value is type 0.
        if (members.get(position).getShare() ==1 ){
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        if (members == null) return 0;
        return members.size();
    }
    class UserViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.imgUser)
        ImageView imgUser;
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.imgShare)
        ImageView imgShare;
        public  UserViewHolder(View view){
            super(view);
            ButterKnife.bind(this,view);
        }
        public void bindData(UserInfo.ListBean userBean){
            tvName.setText(userBean.getUser_name());
            // Share 1 members have their own view type, so holders never move between these two
            // branches, and the visibility and selected state set here are not carried into a
            // non-shared row.
            if (userBean.getShare() ==1){
                imgShare.setVisibility(View.VISIBLE);
                imgShare.setSelected(true);
            }else {
                imgShare.setEnabled(userBean.isSelected());
            }
            UserInfoManager.getInstance().showCircleUserIcon(context,userBean.getIcon(),"user_name",userBean.getUser_name(),R.mipmap.c_member_def,imgUser);
        }
    }
}
