/*
 * Fills a list of disks, one row each, for choosing where IPC storage quota goes. Each row shows
 * the disk kind with an optional nickname, the disk model, a status text and a radio button.
 * getView reads the shared selected index to check at most one row. It enables a row's button only
 * when the disk is mounted and has at least one whole 1024³ unit free, and grays every other row.
 * A click on a button only forwards its position to the registered onItemClickListener, so the
 * owner must call setItemSelected and refresh the list for the check mark to move.
 */
package com.jalvora.histor.ui.adapters.ezipc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.constants.Constants;
import com.jalvora.histor.utils.StringDeviceUitl;

import java.util.List;

/**
 * IPC配额的适配器，RadioButton的单选状态由selected记录
 */

public class IPCQuotaAdapter extends BaseAdapter {
    private Context context;
    private List<HSH100DiskList.DiskListBean> mList;
    private LayoutInflater inflater;

    ViewHolder holder ;
    /**
     * Position of the checked row. -1 checks none, because positions start at 0. getView reads it
     * only at bind time, so a change shows once rows are rebound.
     */
    private int selected = -1;

    /**
     * Replaces the backing list without notifying the view. getCount treats a null list as empty.
     */
    public void setmList(List<HSH100DiskList.DiskListBean> mList) {
        this.mList = mList;
    }

    public IPCQuotaAdapter(Context context,List<HSH100DiskList.DiskListBean> mList){

        this.context = context;
        this.mList = mList;
        inflater = LayoutInflater.from(context);
    }

    //返回被选中的项的position，getView中position==selected时，RadioButton会被选中
    public int getSelected(){
        return selected;
    }

    public void setItemSelected(int selected){
        this.selected=selected;
    }

    public IPCQuotaAdapter(Context context){
        // Starts with no list, so getCount reports 0 until setmList supplies one.
        this(context,null);
    }
    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a row only when no recycled view is offered. A recycled view carries its
        // ViewHolder in its tag, so the findViewById lookups run once per row view.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.ipc_quota_item,null);
            holder = new ViewHolder();
            holder.tv_item = convertView.findViewById(R.id.tv_item);
            holder.tv_folder = convertView.findViewById(R.id.tv_folder);
            holder.tv_state = convertView.findViewById(R.id.tv_state);
            holder.tv_model = convertView.findViewById(R.id.tv_model);
            holder.rb_item = convertView.findViewById(R.id.rb_item);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Row text is the disk kind, then the nickname in parentheses when it is not null, then
        // the default-folder label. The kind is disk_a, disk_b, or SD card for any other type.
        // Only the two disk kinds show the model line.
        HSH100DiskList.DiskListBean diskListBean = mList.get(position);
        //disk_a
        if (diskListBean.getDisk_type().equals("disk_a")) {
            if (diskListBean.getDisk_nickname()!= null){
                holder.tv_item.setText(context.getString(R.string.disk1)+"("+diskListBean.getDisk_nickname()+")"+context.getString(R.string.ipc_default_folder));
            }else {
                holder.tv_item.setText(context.getString(R.string.disk1)+context.getString(R.string.ipc_default_folder));
            }
            holder.tv_model.setVisibility(View.VISIBLE);
            //disk_b
        } else if (diskListBean.getDisk_type().equals("disk_b")){
            if (diskListBean.getDisk_nickname()!= null){
                holder.tv_item.setText(context.getString(R.string.disk2)+"("+diskListBean.getDisk_nickname()+")"+context.getString(R.string.ipc_default_folder));
            }else {
                holder.tv_item.setText(context.getString(R.string.disk2)+context.getString(R.string.ipc_default_folder));
            }
            holder.tv_model.setVisibility(View.VISIBLE);
            //SD卡
        }else {
            if (diskListBean.getDisk_nickname()!= null){
                holder.tv_item.setText(context.getString(R.string.sd_card)+"("+diskListBean.getDisk_nickname()+")"+context.getString(R.string.ipc_default_folder));
            }else {
                holder.tv_item.setText(context.getString(R.string.sd_card)+context.getString(R.string.ipc_default_folder));
            }
            holder.tv_model.setVisibility(View.GONE);
        }
        // Maps the status code to a label. The label is visible only on grayed rows, because
        // setItemGray shows tv_state and setItemNotGray hides it.
        String status = diskListBean.getStatus();
        if (status.equals(Constants.DISK_STATUS_ONLY_READ)){
            holder.tv_state.setText(context.getString(R.string.only_read));
        }else if (status.equals(Constants.DISK_STATUS_FORMATING)){
            //格式化中
            holder.tv_state.setText(context.getString(R.string.formatting));
        }else if (status.equals(Constants.DISK_STATUS_MOUNTED)){
            //挂载成功
            //空闲空间  = 总空间-已用空间
            long free = diskListBean.getTotal_space() - diskListBean.getUsed();
            // Three integer divisions by 1024 give whole multiples of 1024³. For example, free =
            // 1,000,000,000 gives 976,562, then 953, then 0, so the row reads as lacking space. A
            // zero or negative free value also ends at 0.
            long freeKb = free / 1024;
            long freeMb = freeKb >= 1 ? freeKb/1024 : 0;
            long freeGb = freeMb >= 1 ? freeMb/1024 : 0;
            if (freeGb < 1){
                //容量不足
                holder.tv_state.setText(context.getString(R.string.no_space));
            }else {
                // A mounted disk with enough room gets no state text, and its row also hides
                // tv_state further down.
                holder.tv_state.setText("");
            }
        }else if (status.equals(Constants.DISK_STATUS_USING)){
            // This label comes from StringDeviceUitl with -1 rather than from context.
            holder.tv_state.setText(StringDeviceUitl.getStringByDevice(R.string.disk_using,-1));
        }else if (status.equals(Constants.DISK_STATUS_UMOUNTING)){
            holder.tv_state.setText(context.getString(R.string.uninstalling));
        }else if (status.equals(Constants.DISK_STATUS_UMUOUNT)){
            holder.tv_state.setText(context.getString(R.string.fail_recognized));
        }else if (status.equals(Constants.DISK_STATUS_UMOUNTED)){
            holder.tv_state.setText(context.getString(R.string.uninstall_success));
        }else if (status.equals(Constants.DISK_STATUS_ERROR)){
            holder.tv_state.setText(context.getString(R.string.other_error));
        }
        holder.tv_model.setText(context.getString(R.string.disk_model)+diskListBean.getDisk_model());

        // Repeats the free-space test above to decide whether the row can be chosen. The radio
        // button is enabled only for a mounted disk with at least one whole 1024³ unit free.
        if (diskListBean.getStatus().equals(Constants.DISK_STATUS_MOUNTED)){
            //空闲空间  = 总空间-已用空间
            long free = diskListBean.getTotal_space() - diskListBean.getUsed();
            long freeKb = free / 1024;
            long freeMb = freeKb >= 1 ? freeKb/1024 : 0;
            long freeGb = freeMb >= 1 ? freeMb/1024 : 0;
            //硬盘属于挂载成功但是'容量不足'的
            if (freeGb < 1 ){
                setItemGray(holder);
                holder.rb_item.setEnabled(false);
            }else {
                setItemNotGray(holder);
                holder.rb_item.setEnabled(true);
            }
        }else {
            //硬盘属于非挂载成功的
            setItemGray(holder);
            holder.rb_item.setEnabled(false);
        }

        //当position==“被选中的item的position”时，这个选项会被选中
        //此屏效果可以使radiobutton只能单选
        if (position == selected){
            // The check state is set on every bind because a recycled row may still be checked
            // from another position.
            holder.rb_item.setChecked(true);
        }else {
            holder.rb_item.setChecked(false);
        }

        // A new listener on each bind captures this row's position. The click only reports that
        // position, and mOnItemClickListener must be set before any button is clicked.
        holder.rb_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(position);
            }
        });

        return convertView;
    }

    /**
     * 把holder里面所有item字体颜色变灰
     */
    private void setItemGray(ViewHolder holder) {
        // Grays the name and folder texts and shows the status text for a row that cannot be
        // chosen.
        holder.tv_item.setTextColor(context.getResources().getColor(R.color.C919bb0));
        holder.tv_folder.setTextColor(context.getResources().getColor(R.color.C919bb0));
        holder.tv_state.setVisibility(View.VISIBLE);
    }

    /**
     * 把holder里面所有item字体颜色变正常
     */
    private void setItemNotGray(ViewHolder holder) {
        // Restores the normal text colors and hides the status text for a selectable row.
        holder.tv_item.setTextColor(context.getResources().getColor(R.color.C666666));
        holder.tv_folder.setTextColor(context.getResources().getColor(R.color.C666666));
        holder.tv_state.setVisibility(View.GONE);
    }

    /**
     * Caches a row's views in the convert view's tag. Its Checkable methods all delegate to
     * rb_item.
     */
    private class ViewHolder implements Checkable {
        private TextView tv_item,tv_folder,tv_state,tv_model;
        private RadioButton rb_item;
        @Override
        public void setChecked(boolean checked) {
            rb_item.setChecked(checked);
        }

        @Override
        public boolean isChecked() {
            return rb_item.isChecked();
        }

        @Override
        public void toggle() {
            rb_item.toggle();
        }
    }

    private onItemClickListener mOnItemClickListener;
    public void setOnItemClickListener(onItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }
    /**
     * Receives the position of a clicked radio button. Updating the selection is left to the
     * implementer.
     */
    public interface onItemClickListener{
        void onClick(int position);
    }
}
