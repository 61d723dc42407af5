/*
 * Shows transfer groups, each row a header with a name, a count and an arrow above a nested
 * RecyclerView of the group's tasks driven by HSTaskGroupItemAdapter. refresh switches edit mode
 * by rebinding every group, and each rebind builds a new nested adapter that carries the flag.
 * Tapping a task toggles its selected flag and reports the task to the listener registered with
 * addOnItemSelectListener. Tapping a header collapses or expands that group's task list.
 */
package com.jalvora.histor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.transferlist.HSTaskManageInfo;
import com.jalvora.histor.transferlist.HSTransferGroup;

import java.util.List;

public class HSTaskGroupAdapter extends RecyclerView.Adapter<HSTaskGroupAdapter.ViewHolder>{

    private Context mContext;
    private boolean isEdit = false;
    private List<HSTransferGroup> transferGroupLists;

    /**
     * Holds only the most recently created holder and is overwritten on every onCreateViewHolder.
     */
    private ViewHolder viewHolder;
    /**
     * Passed into each bind and captured by that row's task-click handler, so a listener added
     * later reaches a row only after it is bound again.
     */
    private OnDataSelelctListener mDataSelelctListener;
    public HSTaskGroupAdapter(Context mContext, List<HSTransferGroup> transferGroupLists){
        this.transferGroupLists = transferGroupLists;
        this.mContext = mContext;
    }

    public static interface OnDataSelelctListener{
        void selectData(HSTaskManageInfo hsTaskManageInfo);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_task_group,parent,false);
        viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindView(mContext,transferGroupLists,position,isEdit,mDataSelelctListener);
    }

    @Override
    public int getItemCount() {
        return transferGroupLists.isEmpty() ? 0 : transferGroupLists.size();
    }

    /**
     * Rebinds every group, which gives each group a new nested adapter with the new edit flag.
     */
    public void refresh(boolean isEditStatu){
        isEdit = isEditStatu;
        notifyDataSetChanged();
    }

    /**
     * Replaces any earlier listener; only one is held.
     */
    public void addOnItemSelectListener(OnDataSelelctListener taskManageInfo){
        mDataSelelctListener = taskManageInfo;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        public TextView tvName;
        public TextView tvCount;
        public ImageView imgGroup;
        public RelativeLayout rlGroupLayout;
        public RecyclerView rvGroupContent;

        /**
         * The expand state lives on the holder, not on the group, so every bind resets it to
         * expanded.
         */
        public boolean  isShowGroupItem = false;

        public ViewHolder(View itemView) {
            super(itemView);

            rlGroupLayout = (RelativeLayout) itemView.findViewById(R.id.group_layout);
            imgGroup = (ImageView) itemView.findViewById(R.id.img_group);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvCount = (TextView) itemView.findViewById(R.id.tv_count);
            rvGroupContent = (RecyclerView) itemView.findViewById(R.id.rv_group_content);
        }

        public void bindView(Context mContext, List<HSTransferGroup> transferGroupLists, int position, boolean isEdit, final OnDataSelelctListener mDataSelelctListener) {

            final HSTransferGroup transferGroup =  transferGroupLists.get(position);

            tvName.setText(transferGroup.getGroupName());
            // The count comes from getGroupItemCount and is wrapped in parentheses, for example
            // "(3)".
            tvCount.setText("(" + transferGroup.getGroupItemCount() + ")");

            // 指定 RecyclerView 的布局管理器，这里用的 LinearLayoutManager
            LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);
            // 从底部开始布局
            mLinearLayoutManager.setStackFromEnd(true);
            rvGroupContent.setLayoutManager(mLinearLayoutManager);

            // 让 RecyclerView 尽可能保持固定的大小
            rvGroupContent.setHasFixedSize(true);



            // 给 RecyclerView 设置 Adapter
            HSTaskGroupItemAdapter mGroupContentAdapter = new HSTaskGroupItemAdapter(mContext,transferGroup.getTaskManageLists(), isEdit);
            // A new nested adapter is built on every bind with the current isEdit, which is how
            // refresh's flag reaches the task rows.
            rvGroupContent.setAdapter(mGroupContentAdapter);
            // Each bind shows the content expanded with the down arrow, and isShowGroupItem is
            // set to true to match.
            rvGroupContent.setVisibility(View.VISIBLE);
            imgGroup.setImageResource(R.mipmap.arrow_down_nor);
            isShowGroupItem = true;


            // The toggle is stored on the task object itself, so it survives rebinding, and the
            // listener receives the task after the toggle.
            mGroupContentAdapter.addOnItemClickListener(new HSTaskGroupItemAdapter.OnRecyclerItemClickListener(){

                @Override
                public void onItemClick(View view, List list, int position) {
                    // Looks the task up in the group's own list by index rather than using the
                    // list passed to the callback.
                    HSTaskManageInfo taskManageInfo = (HSTaskManageInfo) transferGroup.getTaskManageLists().get(position);
                    taskManageInfo.setSelected(!taskManageInfo.isSelected());
                    if (mDataSelelctListener != null) {
                        mDataSelelctListener.selectData(taskManageInfo);
                    }

                }});

            // Toggles this holder's state: an expanded group hides its list and shows the up
            // arrow, and a collapsed group shows its list and the down arrow.
            rlGroupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isShowGroupItem){
                        rvGroupContent.setVisibility(View.VISIBLE);
                        imgGroup.setImageResource(R.mipmap.arrow_down_nor);
                        isShowGroupItem = true;
                    }else {
                        rvGroupContent.setVisibility(View.GONE);
                        imgGroup.setImageResource(R.mipmap.arrow_up_nor);
                        isShowGroupItem = false;
                    }
                }
            });




        }
    }
}
