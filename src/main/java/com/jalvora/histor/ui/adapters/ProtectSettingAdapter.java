/*
 * Renders ProtectSettingBean items as two row kinds. Type 0 is a disk header with the disk label,
 * an expand arrow and an opened/total count. Type 1 is a folder row with its name, date, folder
 * icon and a protect switch. Each bean's item type selects the layout registered in the
 * constructor, and convert fills the views for that type. The switch is registered as a child
 * click, so the hosting screen handles toggling through the base adapter's child-click callback.
 */
package com.jalvora.histor.ui.adapters;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.ProtectSettingBean;
import com.jalvora.histor.utils.ToolUtils;

import java.util.List;

public class ProtectSettingAdapter extends BaseMultiItemQuickAdapter<ProtectSettingBean, BaseViewHolder> {


    public ProtectSettingAdapter(List<ProtectSettingBean> data) {
        super(data);
        // The type ids 0 and 1 must match the item type each bean reports, because convert
        // switches on the same values.
        addItemType(0, R.layout.item_protect_setting_header);
        addItemType(1, R.layout.item_protect_setting_normal);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProtectSettingBean item) {
        switch (helper.getItemViewType()) {
            case 0:
                // belongDisk 1 shows the hdd1 label; any other value shows hdd2.
                if (item.getBelongDisk() == 1) {
                    helper.setText(R.id.tv_header_name, R.string.hdd1);
                } else {
                    helper.setText(R.id.tv_header_name, R.string.hdd2);
                }
                // The arrow image is loaded only when the base class's mContext is set. isSpand
                // true shows the down arrow and false shows the up arrow.
                if (mContext != null) {
                    if (item.isSpand()) {
                        Glide.with(mContext).load(R.mipmap.arrow_down_nor).into((ImageView) helper.getView(R.id.iv_arrow));
                    } else {
                        Glide.with(mContext).load(R.mipmap.arrow_up_nor).into((ImageView) helper.getView(R.id.iv_arrow));
                    }
                }
                // A total of zero shows " (0)". Otherwise the text is opened/total, so 2 opened
                // out of 5 shows " (2/5)".
                if (item.getAllCount() == 0) {
                    helper.setText(R.id.tv_header_num, " (0)");
                } else {
                    helper.setText(R.id.tv_header_num, " (" + (item.getOpenedCount()) + "/" + item.getAllCount() + ")");
                }
                break;
            case 1:
                helper.setText(R.id.tv_file_name, item.getItemName());
                // The item time is divided by 1000 and narrowed to int before formatting. For
                // example, 1500000000000 becomes 1500000000.
                helper.setText(R.id.tv_finish_time, ToolUtils.paserStimeToYMD((int) (item.getItemTime() / 1000L)));
                int double_backup_status = item.getDouble_backup_status();
                int file_attr = item.getFile_attr();
                // Backup status 1 or 5 is checked first. In that case only file_attr 5 and 3 get
                // backup variants, and every other attr shows the read-only icon.
                if (double_backup_status == 1 || double_backup_status == 5) {
                    if (file_attr == 5) {
                        helper.setImageResource(R.id.img_file, R.mipmap.folder_down_backup);
                    } else if (file_attr == 3) {
                        helper.setImageResource(R.id.img_file, R.mipmap.folder_backup_backup);
                    } else {
                        helper.setImageResource(R.id.img_file, R.mipmap.cg_folder_read_only);
                    }
                } else if (file_attr == 1) {
                    helper.setImageResource(R.id.img_file, R.mipmap.folder_qiy);
                } else if (file_attr == 5) {
                    helper.setImageResource(R.id.img_file, R.mipmap.folder_down);
                } else if (file_attr == 12) {
                    helper.setImageResource(R.id.img_file, R.mipmap.folder_cloud_move);
                } else if (file_attr == 3) {
                    helper.setImageResource(R.id.img_file, R.mipmap.folder_backup);
                } else if (file_attr == 6) {
                    helper.setImageResource(R.id.img_file, R.mipmap.folder);
                } else if (file_attr == 8 || file_attr == 17) {
                    helper.setImageResource(R.id.img_file, R.mipmap.folder);
                } else if (file_attr == 9 || file_attr == 10) {
                    helper.setImageResource(R.id.img_file, R.mipmap.folder);
                } else if (file_attr == 7) {
                    helper.setImageResource(R.id.img_file, R.mipmap.folder_users);
                } else if (file_attr == 14){
                    helper.setImageResource(R.id.img_file, R.mipmap.folder_baidu);
                }else {
                    helper.setImageResource(R.id.img_file, R.mipmap.folder);
                }

                // addOnClickListener makes the switch report child clicks. The checked state is
                // set from the bean on every bind, so recycled rows don't keep a stale toggle.
                helper.addOnClickListener(R.id.switch_protect).setChecked(R.id.switch_protect, item.getItmePortectStatus());
                break;
            default:
                break;
        }
    }
}
