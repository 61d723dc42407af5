/*
 * Shows file and folder rows from a list of operation wrappers in a RecyclerView, choosing each
 * row's icon, thumbnail, size, time and selection widgets in onBindViewHolder. Callers swap the
 * list and edit mode through refresh, which redraws every row, while setCheckboxState only takes
 * effect on the next bind. Click and long-click listeners must be set before rows are created,
 * because onCreateViewHolder attaches whichever ones are stored at that moment. The per-row more
 * button reports its position and item to the context when that context implements
 * IFileMoreOnClick. The SectionIndexer methods treat every item as its own section.
 */
package com.jalvora.histor.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.h100.CachePolicy.HSLoadCachePolicy;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.utils.BdPanUtil;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.ToolUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class HSBdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    private IFileMoreOnClick fileMoreOnClick;
    private List<HSFileItemForOperation> mData;
    private Context mContext;
    /**
     * When false, both the choice box and the more button are hidden whatever isEdit says.
     */
    private boolean isCheckBoxVisible = true;
    HSFileManager.FileTypeFilter mFileTypeFilter;
    private LayoutInflater inflater;

    /**
     * Edit mode shows the choice box in place of the more button.
     */
    boolean isEdit;

    ViewHolder holder;

    public HSBdAdapter(Context context, List<HSFileItemForOperation> list, boolean isEdit, HSFileManager.FileTypeFilter
            fileTypeFilter) {
        // The more-button callback comes only from the context; any other context leaves
        // fileMoreOnClick null and taps on the button do nothing.
        if (context instanceof IFileMoreOnClick) {
            fileMoreOnClick = (IFileMoreOnClick) context;
        }
        this.mContext = context;
        this.isEdit = isEdit;
        mData = list;
        mFileTypeFilter = fileTypeFilter;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list reference without copying it and redraws all rows, so later changes the
     * caller makes to that list show up on the next bind.
     */
    public synchronized void refresh(List<HSFileItemForOperation> list) {
        mData = list;
        notifyDataSetChanged();
    }

    public void refresh(List<HSFileItemForOperation> list, boolean isEdit) {
        mData = list;
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }


    /**
     * Only stores the flag; rows already on screen change on their next bind, so a refresh or
     * notify call is needed to apply it at once.
     */
    public void setCheckboxState(boolean state) {
        this.isCheckBoxVisible = state;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listeners are read here, when the view is created, so later setClickListener or
        // setLongClickListener calls reach only views created afterwards.
        View view = LayoutInflater.from(mContext).inflate(R.layout.file_list_item, parent, false);
        view.setOnLongClickListener(longClickListener);
        view.setOnClickListener(clickListener);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            HSFileItem hsFileItem = mData.get(position).getFileItem();
            ViewHolder hiBdViewHolder = (ViewHolder) holder;
            // Rows are recycled, so a row collapsed for folder attribute 8 or 17 must be expanded
            // again before it shows another item.
            hiBdViewHolder.setVisibility(true);
            hiBdViewHolder.mFileName.setText(hsFileItem.getFileName());

            hiBdViewHolder.mFileTime.setText(ToolUtils.dataTransferForW100(hsFileItem.getModifyDate(),
                    "yyyy-MM-dd HH:mm"));
            // The unchosen image is set first so a recycled row from a selected item does not keep
            // the chosen image.
            hiBdViewHolder.choiceBox.setImageResource(R.drawable.unchoose_file_selector);

            boolean isSelect = mData.get(position).getFileItem().isSelected();
            boolean isDirectory = mData.get(position).getFileItem().isDirectory();
            if (isSelect) {
                hiBdViewHolder.choiceBox.setImageResource(R.drawable.choose_file_selector);
            }

            if (isCheckBoxVisible) {
                if (isEdit) {
                    hiBdViewHolder.choiceBox.setVisibility(View.VISIBLE);
                    hiBdViewHolder.imgMoreOperate.setVisibility(View.GONE);
                } else {
                    hiBdViewHolder.choiceBox.setVisibility(View.GONE);
                    hiBdViewHolder.imgMoreOperate.setVisibility(View.VISIBLE);
                }
            } else {
                hiBdViewHolder.choiceBox.setVisibility(View.GONE);
                hiBdViewHolder.imgMoreOperate.setVisibility(View.GONE);
            }

            if (isDirectory) {
                // Only the NEW_H_ALL filter styles folders by writability, backup status and
                // attribute; other filters use the plain folder icon.
                if (mFileTypeFilter == HSFileManager.FileTypeFilter.NEW_H_ALL) {
                    int doubleBackUp=hsFileItem.getDouble_backup_status();
                    boolean writeable=hsFileItem.isWriteable();
                    int fileAttr=hsFileItem.getFile_attr();
                    hiBdViewHolder.mFileSize.setText("");
                    if (!writeable) {
                        Glide.with(mContext).load(R.mipmap.folder).into(hiBdViewHolder.mFileImage);
                    } else {
                        // At that depth the double-backup status is checked first; statuses 1 and
                        // 5 use the backup icon set, where only attributes 5 and 3 have their own
                        // icons and all others get the read-only icon.
                        if(ToolUtils.findKeyCount(hsFileItem.getFilePath(),"/")==3) {//只有根目录才有下面文件属性的状态
                            // Outside statuses 1 and 5 each attribute maps to an icon; 8 and 17
                            // collapse the row, and 7 also hides the more button and the choice
                            // box.
                            if (doubleBackUp != 1 && doubleBackUp != 5) {
                                if (fileAttr == 1) {
                                    Glide.with(mContext).load(R.mipmap.folder_qiy).into(hiBdViewHolder.mFileImage);
                                } else if (fileAttr == 5) {
                                    Glide.with(mContext).load(R.mipmap.folder_down).into(hiBdViewHolder.mFileImage);
                                }else if(fileAttr == 12){
                                    Glide.with(mContext).load(R.mipmap.folder_cloud_move).into(hiBdViewHolder.mFileImage);
                                } else if (fileAttr == 3) {
                                    Glide.with(mContext).load(R.mipmap.folder_backup).into(hiBdViewHolder.mFileImage);
                                } else if (fileAttr == 6) {
                                    Glide.with(mContext).load(R.mipmap.folder).into(hiBdViewHolder.mFileImage);
                                } else if (fileAttr == 8 || fileAttr == 17) {
                                    // No icon is loaded here; the row is shrunk to zero size
                                    // instead.
                                    hiBdViewHolder.setVisibility(false);
                                } else if (fileAttr == 9 || fileAttr == 10) {
                                    Glide.with(mContext).load(R.mipmap.folder).into(hiBdViewHolder.mFileImage);
                                } else if (fileAttr == 7) {
                                    Glide.with(mContext).load(R.mipmap.folder_users).into(hiBdViewHolder.mFileImage);
                                    hiBdViewHolder.imgMoreOperate.setVisibility(View.GONE);
                                    hiBdViewHolder.choiceBox.setVisibility(View.GONE);
                                } else if (fileAttr == 14) {
                                    Glide.with(mContext).load(R.mipmap.folder_baidu).into(hiBdViewHolder.mFileImage);
                                } else {
                                    Glide.with(mContext).load(R.mipmap.folder).into(hiBdViewHolder.mFileImage);
                                }
                            } else {
                                if (fileAttr == 5) {
                                    Glide.with(mContext).load(R.mipmap.folder_down_backup).into(hiBdViewHolder.mFileImage);
                                } else if (fileAttr == 3) {
                                    Glide.with(mContext).load(R.mipmap.folder_backup_backup).into(hiBdViewHolder.mFileImage);
                                } else {
                                    Glide.with(mContext).load(R.mipmap.cg_folder_read_only).into(hiBdViewHolder.mFileImage);
                                }
                            }

                        }else{
                            // Below that depth the same attribute map applies without the backup
                            // check, except that attribute 7 hides only the more button.
                            if (fileAttr == 1) {
                                Glide.with(mContext).load(R.mipmap.folder_qiy).into(hiBdViewHolder.mFileImage);
                            } else if (fileAttr == 5) {
                                Glide.with(mContext).load(R.mipmap.folder_down).into(hiBdViewHolder.mFileImage);
                            }else if(fileAttr == 12){
                                Glide.with(mContext).load(R.mipmap.folder_cloud_move).into(hiBdViewHolder.mFileImage);
                            } else if (fileAttr == 3) {
                                Glide.with(mContext).load(R.mipmap.folder_backup).into(hiBdViewHolder.mFileImage);
                            } else if (fileAttr == 6) {
                                Glide.with(mContext).load(R.mipmap.folder).into(hiBdViewHolder.mFileImage);
                            } else if (fileAttr == 8 || fileAttr == 17) {
                                hiBdViewHolder.setVisibility(false);
                            } else if (fileAttr == 9 || fileAttr == 10) {
                                Glide.with(mContext).load(R.mipmap.folder).into(hiBdViewHolder.mFileImage);
                            } else if (fileAttr == 7) {
                                Glide.with(mContext).load(R.mipmap.folder_users).into(hiBdViewHolder.mFileImage);
                                hiBdViewHolder.imgMoreOperate.setVisibility(View.GONE);
                            } else if (fileAttr == 14) {
                                Glide.with(mContext).load(R.mipmap.folder_baidu).into(hiBdViewHolder.mFileImage);
                            } else {
                                Glide.with(mContext).load(R.mipmap.folder).into(hiBdViewHolder.mFileImage);
                            }
                        }
                    }
                } else {
                    Glide.with(mContext).load(R.mipmap.folder).into(hiBdViewHolder.mFileImage);
                }
                // INVISIBLE rather than GONE keeps the size view's space in the layout.
                hiBdViewHolder.mFileSize.setVisibility(View.INVISIBLE);
                // When BdPanUtil.SUPPORT_MAX_TASK is false, folders lose both the more button and
                // the choice box, overriding the edit-mode choice made above.
                if (!BdPanUtil.SUPPORT_MAX_TASK) {
                    hiBdViewHolder.imgMoreOperate.setVisibility(View.INVISIBLE);
                    hiBdViewHolder.choiceBox.setVisibility(View.INVISIBLE);
                }
            } else {
                // Size and time are turned back on because a recycled folder row hid the size.
                hiBdViewHolder.mFileSize.setVisibility(View.VISIBLE);
                hiBdViewHolder.mFileTime.setVisibility(View.VISIBLE);
                hiBdViewHolder.mFileSize.setText(HSFileUtil.formatFromSizeByByte(hsFileItem.getFileSize()));
                String type = hsFileItem.getExtraName();
                // Image files are cropped to fill the icon; for filters other than H_BAIDU and
                // NEW_H_ALL no image is loaded in this branch.
                if (HSTypeResource.get().isImageFile(type)) {
                    hiBdViewHolder.mFileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if(mFileTypeFilter==HSFileManager.FileTypeFilter.H_BAIDU) {
                        // H_BAIDU prefers the cover URL and falls back to loading the file path
                        // with a pic placeholder.
                        if (hsFileItem.getCoverPicUrl()!=null){
                            Glide.with(mContext).load(hsFileItem.getCoverPicUrl()).crossFade().placeholder(R.mipmap.g_pic_def).into(hiBdViewHolder.mFileImage);
                        }else{
                            Glide.with(mContext).load(hsFileItem.getFilePath()).placeholder(R.mipmap.pic).crossFade().into(hiBdViewHolder
                                    .mFileImage);
                        }

                    }
                    else if(mFileTypeFilter==HSFileManager.FileTypeFilter.NEW_H_ALL){
                        //图片缩略图
                        String path = hsFileItem.getFilePath();
                        String encode_path = null;
                        try {
                            // The whole path is encoded as one query value, so "/a b.jpg" becomes
                            // "%2Fa+b.jpg".
                            encode_path = URLEncoder.encode(path, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String token = ToolUtils.getH100Token();
                        String mSaveGetBase = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);//网关
                        final String action = "action=download";
                        final String access_token = "access_token=";
                        final String thumbnail_action = "action=get_thumbnail";
                        // Both URLs are built before the gateway check below; url fetches the full
                        // file from the 1.0 endpoint, and url_thumbnail asks the 1.1 endpoint for
                        // a quality 3 thumbnail.
                        String url = mSaveGetBase + "/rest/1.0/file" + "?" + access_token + token + "&" + action + "&path=" + encode_path;
                        String url_thumbnail = mSaveGetBase + "/rest/1.1/file" + "?" + access_token + token + "&"
                                + thumbnail_action + "&quality=3&path=" + encode_path;//缩略图
                        // Without a gateway, no image request is made and the placeholder is
                        // shown; the rest of the bind still runs.
                        if (null == mSaveGetBase || mSaveGetBase.length() <= 0) {
                            Glide.clear(hiBdViewHolder.mFileImage);
                            hiBdViewHolder.mFileImage.setImageResource(R.mipmap.l_pic);
                        }
                        else if("gif" .equals(type)){
                            // GIFs load from the full download URL and are decoded as GIF, with
                            // the source data cached on disk.
                            Glide.with(mContext).load(url).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .skipMemoryCache(false).placeholder(R.mipmap.l_pic)
                                    .into(hiBdViewHolder.mFileImage);
                        }else {
                            try {
                                // Other images go through HSLoadCachePolicy with the thumbnail URL
                                // and token; if it throws IllegalArgumentException, the trace is
                                // printed and the row keeps its current image.
                                HSLoadCachePolicy.loadSmallCache(mContext, hsFileItem, url_thumbnail,
                                        ((ViewHolder) holder).mFileImage, token);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }


                    }

                } else {
                    // Non-image files get a static icon chosen by extension.
                    int id = HSApplication.getFileIconId(type);
                    Glide.with(mContext).load(id).into(hiBdViewHolder.mFileImage);
                }
            }
            // A new listener is set on each bind and captures the bound position; the item it
            // passes is whatever mData holds at that position when tapped.
            hiBdViewHolder.imgMoreOperate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { // 传递过去是当前的item，方便获得当前item文件
                    if (fileMoreOnClick != null) {
                        fileMoreOnClick.moreFileOnClick(position, mData.get(position));
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setClickListener(View.OnClickListener mClickListener) {
        this.clickListener = mClickListener;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Every item is its own section object.
        return mData.toArray();
    }

    @Override
    public int getPositionForSection(int i) {
        // Every section maps to the first position.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Positions past the end clamp to the last index, so position 7 in a 5-item list gives 4;
        // an empty list returns the position unchanged.
        if (position >= mData.size() && mData.size() > 0) {
            return mData.size() - 1;
        }
        return position;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mFileName, textViewMore;
        private TextView mFileTime;
        private TextView mFileSize;
        private ImageView mFileImage;
        private ImageView choiceBox;
        private ImageView imgMoreOperate;

        public ViewHolder(View itemView) {
            super(itemView);
            // The tag holds the item view itself, not this holder.
            itemView.setTag(itemView);
            mFileName = itemView.findViewById(R.id.file_name);
            this.textViewMore = itemView.findViewById(R.id.file_name_more);
            mFileTime = itemView.findViewById(R.id.file_time);
            mFileSize = itemView.findViewById(R.id.file_size);
            mFileImage = itemView.findViewById(R.id.file_image);
            choiceBox = itemView.findViewById(R.id.choice_box);
            imgMoreOperate = itemView.findViewById(R.id.imgMoreOperate);
        }

        /**
         * Hides a row by marking it GONE and shrinking its layout params to 0×0, and restores it
         * with MATCH_PARENT width and WRAP_CONTENT height. The cast needs the item view to carry
         * RecyclerView.LayoutParams, which it gets from being inflated against the RecyclerView
         * parent in onCreateViewHolder.
         */
        public void setVisibility(boolean isVisibility) {
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (isVisibility) {
                param.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                param.width = RecyclerView.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                param.height = 0;
                param.width = 0;
            }
            itemView.setLayoutParams(param);
        }

        /**
         * Layout listener that keeps a name on up to two lines, or, when it needs more than two,
         * shows only the first line and moves the rest into the second view on one line,
         * ellipsized in the middle.
         */
        public class OnGlobalLayoutListenerByEllipSize implements ViewTreeObserver.OnGlobalLayoutListener {
            private TextView mTextView;
            private TextView mTextViewMore;

            public OnGlobalLayoutListenerByEllipSize(TextView textView, TextView textViewMore) {
                this.mTextView = textView;
                this.mTextViewMore = textViewMore;

            }

            @Override
            public void onGlobalLayout() {
                // A name laid out on three lines whose first line ends at character 20 leaves
                // characters 20 to the end for the second view.
                if (mTextView.getLineCount() > 2) {
                    //超过两行就显示查看更多
                    mTextViewMore.setVisibility(View.VISIBLE);
                    //超过的那部分文字信息
                    CharSequence ecpandSubscribe = mTextView.getText().subSequence(mTextView.getLayout().getLineEnd(0),
                            mTextView.getText().length());
                    mTextViewMore.setText(ecpandSubscribe);
                    mTextViewMore.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    mTextViewMore.setSingleLine(true);
                    mTextView.setMaxLines(1);
                } else {
                    mTextViewMore.setVisibility(View.GONE);
                    mTextView.setSingleLine(false);
                    mTextView.setMaxLines(2);
                }
            }

        }
    }


    /**
     * Like setClickListener, this only affects rows created after the call.
     */
    public void setLongClickListener(View.OnLongClickListener mLongClickListener) {
        this.longClickListener = mLongClickListener;
    }
}
