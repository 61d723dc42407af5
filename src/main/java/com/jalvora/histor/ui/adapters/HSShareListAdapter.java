/*
 * Shows share entries from a ShareListBean as rows with an icon, a nickname and a path; tapping a
 * row opens HSUserShareListActivity with that entry's nickname. setData clears the list, copies a
 * bean's entries in and redraws everything. addData appends a bean's entries and notifies only the
 * inserted range, which suits later pages loaded after a setData.
 */
package com.jalvora.histor.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.ShareListBean;
import com.jalvora.histor.usershare.HSUserShareListActivity;

import java.util.ArrayList;
import java.util.List;

public class HSShareListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Starts empty so getItemCount is 0 before data arrives; the beans' lists are copied into this
     * list, never kept themselves.
     */
    private List<ShareListBean.ListBean> mData = new ArrayList<>();

    public HSShareListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_share_list, parent, false);
        RecyclerView.ViewHolder itemViewHolder = new ItemViewHolder(view);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bindView(position);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * 添加数据
     */
    public void addData(ShareListBean data) {
        // The old size is the first inserted index. Example: 10 rows plus a page of 5 notifies an
        // insertion of 5 items starting at index 10.
        int beforeSizes = mData.size();
        // Copies the entries; a null list from the bean throws here, before mData changes.
        ArrayList<ShareListBean.ListBean> listBeans = new ArrayList<>(data.getList());
        mData.addAll(listBeans);
        notifyItemRangeInserted(beforeSizes,data.getList().size());
    }


    /**
     * 设置全部数据
     */
    public void setData(ShareListBean data) {
        // Copies the list in and refreshes the view.
        mData.clear();
        // If getList returns null, this copy throws after mData has already been cleared, so the
        // list is left empty and no notification is sent.
        ArrayList<ShareListBean.ListBean> listBeans = new ArrayList<>(data.getList());
        mData.addAll(listBeans);
        notifyDataSetChanged();
    }

    /**
     * 获取总的Item
     */
    public List<ShareListBean.ListBean> getData() {
        // Returns the live list, not a copy; changes made through it are not followed by any
        // notify call.
        return mData;
    }


    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgIcon;
        private TextView tvNickName;
        private TextView tvPath;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imgIcon = (ImageView) itemView.findViewById(R.id.icon);
            tvNickName = (TextView) itemView.findViewById(R.id.nick_name);
            tvPath = (TextView) itemView.findViewById(R.id.path);
        }

        // 此处对 item 的控件进行赋值
        public void bindView(int position) {
            ShareListBean.ListBean listBean = mData.get(position);

            // The icon is chosen by user name: "admin" gets one image and every other name gets
            // another; a null user name throws here.
            if (listBean.getUser_name().equals("admin")) {
                imgIcon.setImageResource(R.mipmap.no_album);
            }else  {
                imgIcon.setImageResource(R.mipmap.no_search_data);
            }

            tvNickName.setText(listBean.getNickname());
            tvPath.setText(listBean.getPath());

            // Set again on every bind so that a reused holder opens the entry it now shows; only
            // the nickname is passed to the activity.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, HSUserShareListActivity.class);
                    intent.putExtra("nick_name", listBean.getNickname());
                    mContext.startActivity(intent);
                }
            });

        }
    }


}
