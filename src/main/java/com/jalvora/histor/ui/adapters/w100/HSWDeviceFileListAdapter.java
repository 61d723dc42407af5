/*
 * Shows the files of an HSFileItemSet as list rows, each with a name, a modified time, a size, an
 * icon, a choice box and a more button. getView reuses row views through a ViewHolder stored in
 * the view tag. It fills the text, then sets which of the choice box and more button is visible
 * from isEdit and isSelcetLocation. It picks the icon from the item's type, loading image previews
 * over the HTTP gateway read from shared preferences. refresh swaps in new data and flags and
 * redraws the list, and clicks on more are passed to the context when it implements
 * IFileMoreOnClick.
 */
package com.jalvora.histor.ui.adapters.w100;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.HSFileItemSet;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;

/**
 * 自定义文件列表的适配器
 */

public class HSWDeviceFileListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private boolean isSelcetLocation;//传输列表中选择目的地使用的列表
    private boolean isEdit;
    private boolean isNewVersion;//是否是新版本
    private HSFileItemSet mData;
    private Context mContext;
    /**
     * Holder of the row bound most recently, reassigned at the start of every getView call.
     */
    ViewHolder holder;

    private IFileMoreOnClick fileMoreOnClick; //文件列表的more按钮

    public HSWDeviceFileListAdapter(Context context, HSFileItemSet data, boolean isEdit) {
        // The more callback is only set when the hosting context implements the interface, so
        // otherwise a tap on more does nothing.
        if (context instanceof IFileMoreOnClick) {
            this.fileMoreOnClick = (IFileMoreOnClick) context;
        }
        this.inflater = LayoutInflater.from(context);
        this.mData = data;
        this.mContext = context;
        this.isEdit = isEdit;
    }

    /**
     * Destination-picking variant; like the other constructor it leaves isNewVersion false until
     * refresh is called, so image rows use the download URL.
     */
    public HSWDeviceFileListAdapter(Context context, HSFileItemSet data, boolean isEdit, boolean isSelcetLocation) {
        this.inflater = LayoutInflater.from(context);
        if (context instanceof IFileMoreOnClick) {
            this.fileMoreOnClick = (IFileMoreOnClick) context;
        }
        this.isSelcetLocation = isSelcetLocation;

        this.mData = data;
        this.mContext = context;
        this.isEdit = isEdit;
    }

    /**
     * The only place that sets isNewVersion; data and both flags are replaced together before the
     * list is redrawn.
     */
    public void refresh(HSFileItemSet mData, boolean isEdit, boolean isNewVersion) {
        this.mData = mData;
        this.isEdit = isEdit;
        this.isNewVersion = isNewVersion;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Assumes mData and its item list are not null.
        return mData.getFileItems().size();
    }

    @Override
    public Object getItem(int position) {
        return mData.getFileItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the layout params on the root of file_list_item are
            // not applied.
            convertView = inflater.inflate(R.layout.file_list_item, null);
            holder = new ViewHolder();
            holder.mFileName = (TextView) convertView.findViewById(R.id.file_name);//文件名称
            holder.mFileTime = (TextView) convertView.findViewById(R.id.file_time);//修改时间
            holder.mFileSize = (TextView) convertView.findViewById(R.id.file_size); //文件大小
            holder.mFileImage = (ImageView) convertView.findViewById(R.id.file_image); //文件icon
            holder.choiceBox = (ImageView) convertView.findViewById(R.id.choice_box); //选择框
            holder.imgMoreOperate = (ImageView) convertView.findViewById(R.id.imgMoreOperate); //more
            convertView.setTag(holder);//将ViewHolder存储到View中

        } else {
            holder = (ViewHolder) convertView.getTag();//重新获取ViewHolder
        }

        // Guards against an empty list; the inflated or recycled row is returned without being
        // filled.
        if (mData.getFileItems().size() == 0) {
            return convertView;
        }

        HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();
        holder.mFileName.setText(fileItem.getFileName());
        holder.mFileTime.setText(ToolUtils.dataTransferForW100(fileItem.getModifyDate(), "yyyy-MM-dd HH:mm"));
        holder.mFileSize.setText(HSFileUtil.formatFromSizeByByte(fileItem.getFileSize()));

        //选择框初始样式
        holder.choiceBox.setImageResource(R.drawable.unchoose_file_selector);
        // The unchosen image set just above resets a recycled row, and it is replaced here only
        // for a selected item.
        if (mData.getFileItems().get(position).getFileItem().isSelected()) {
            holder.choiceBox.setImageResource(R.drawable.choose_file_selector);
        }

        // Edit mode shows the choice box in place of the more button; normal mode does the
        // reverse.
        if(isEdit){
            holder.choiceBox.setVisibility(View.VISIBLE);
            holder.imgMoreOperate.setVisibility(View.GONE);
        }else {
            holder.choiceBox.setVisibility(View.GONE);
            holder.imgMoreOperate.setVisibility(View.VISIBLE);
        }

        //选择目的地界面不需要more按钮
        if (isSelcetLocation) {
            holder.imgMoreOperate.setVisibility(View.GONE);
        }

        // Folders get the folder icon and a blank size; the size text set a few lines above is
        // cleared for them.
        if (fileItem.isDirectory()) {
            Glide.with(mContext).load(R.mipmap.folder).into(holder.mFileImage);

            holder.mFileSize.setText("");//文件大小
        } else {
            // The token and both gateway values are read from shared preferences on every bind of
            // a file row.
            String w100AccessToken = (String) SharedPreferencesUtil.getParam(mContext,
                    "w100AccessToken", "");
            String saveGateway = (String) SharedPreferencesUtil.getParam(mContext,
                    "saveGateway", "");
            //使用HTTP协议
            String saveGatewayHttp = (String) SharedPreferencesUtil.getParam(mContext,
                    "saveGatewayHttp", "");

            String downloadFileUrl = saveGatewayHttp + "/rest/1.0/file?access_token="
                    + w100AccessToken + "&action=download" + "&path=" + fileItem.getFilePath();
            // Tests saveGateway, not saveGatewayHttp; when it is empty the row returns before any
            // icon is loaded or the more listener is attached in this call.
            if (saveGateway == null || saveGateway.length() <= 0) {
                return convertView;
            }
            //图片
            String fileExtra = fileItem.getExtraName();
            if (HSTypeResource.get().isImageFile(fileExtra)) {
                String mediumImgUrl;

                // The new version asks the 1.1 API for a thumbnail at quality=1, and the old one
                // loads the full file through the download URL.
                if (isNewVersion) {
                    //新版本使用缩略图接口
                    mediumImgUrl = saveGatewayHttp + "/rest/1.1/file?access_token=" + w100AccessToken +
                            "&action=get_thumbnail&quality=1&path=" + fileItem.getFilePath();
                } else {
                    mediumImgUrl = downloadFileUrl;
                }
                Glide.with(mContext).load(mediumImgUrl).placeholder(R.mipmap.pic).into(holder.mFileImage);
            }
            //视频
            else if (HSTypeResource.get().isVideoFile(fileExtra)) {
                Glide.with(mContext).load(R.mipmap.vid).into(holder.mFileImage);
            }
            //其他
            else {
                // Every other file type gets an icon chosen by its extension.
                Glide.with(mContext).load(HSApplication.getFileIconId(fileExtra)).into(holder.mFileImage);
            }
        }

        /**
         *
         *  文件列表more点击监听
         */
        holder.imgMoreOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fileMoreOnClick != null) {
                    // position is the final value captured when the row was bound.
                    fileMoreOnClick.moreFileOnClick(position, mData.getFileItems().get(position));
                }

            }
        });
        return convertView;
    }


    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        private TextView mFileTime;//修改时间
        private TextView mFileName;//文件名
        private TextView mFileSize;//文件大小
        private ImageView mFileImage;
        private ImageView choiceBox;
        private ImageView imgMoreOperate;//more
    }
}
