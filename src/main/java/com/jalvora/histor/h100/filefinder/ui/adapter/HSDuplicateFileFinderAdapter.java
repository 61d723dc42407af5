/*
 * Shows groups of duplicate files in a grouped RecyclerView: each HSDuplicateFileGroupBean is a
 * group whose HSDuplicateFileBean entries are child rows, followed by a footer and no header.
 * onBindChildViewHolder fills each child row with name, time, size, optional parent path,
 * selection box and a preview or icon. The preview uses the access token and HTTP save gateway
 * read at construction. Taps on a row, its box or its path are forwarded with group and child
 * indexes to an IChildWidgetOnClick, which exists only when the constructing context implements
 * it. As a SectionIndexer it exposes every child across all groups as one flat section array.
 */
package com.jalvora.histor.h100.filefinder.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.h100.CachePolicy.HSLoadCachePolicy;
import com.jalvora.histor.h100.filefinder.bean.HSDuplicateFileBean;
import com.jalvora.histor.h100.filefinder.bean.HSDuplicateFileGroupBean;
import com.jalvora.histor.h100.filefinder.ui.holder.BaseViewHolder;
import com.jalvora.histor.h100.filefinder.ui.interfaces.IChildWidgetOnClick;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToolUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class HSDuplicateFileFinderAdapter extends GroupedRecyclerViewAdapter implements SectionIndexer {
    private Context context;
    private ArrayList<HSDuplicateFileGroupBean> mDuplicateFileGroupBeen;
    private IChildWidgetOnClick mChildWidgetOnClick;
    private ArrayList<HSDuplicateFileBean> mDuplicateFileList;
    private String saveGateway;
    private String h100AccessToken;

    public HSDuplicateFileFinderAdapter(Context context, ArrayList<HSDuplicateFileGroupBean> data) {
        super(context);
        this.context = context;
        // A context that does not implement IChildWidgetOnClick leaves the listener null, and the
        // click handlers below then do nothing.
        if (context instanceof IChildWidgetOnClick)
            mChildWidgetOnClick = (IChildWidgetOnClick) context;
        mDuplicateFileGroupBeen = data;
        // Reused by getSections as scratch storage for the flattened child list.
        mDuplicateFileList = new ArrayList<>();
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
    }

    @Override
    public int getGroupCount() {
        return mDuplicateFileGroupBeen == null ? 0 : mDuplicateFileGroupBeen.size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // Headers are off for every group; to match, getHeaderLayout returns 0 and
        // onBindHeaderViewHolder does nothing.
        return false;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return true;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Requires groupPosition to be below getGroupCount; only a null child list is mapped to
        // zero.
        ArrayList<HSDuplicateFileBean> mDuplicateFileBeen = mDuplicateFileGroupBeen.get(groupPosition).getmDuplicateFileBeen();
        return mDuplicateFileBeen == null ? 0 : mDuplicateFileBeen.size();
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.file_finder_adapter_child;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return R.layout.file_finder_adapter_footer;
    }

    /**
     * Both footer layout getters return the same layout, and onBindFooterViewHolder leaves it as
     * inflated.
     */
    @Override
    public int getGroupFooterLayout(int viewType) {
        return R.layout.file_finder_adapter_footer;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, final int groupPosition) {

    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, final int groupPosition, final int childPosition) {
        // Empty or missing data, or a child index past the group's list, leaves the row as it was
        // instead of throwing.
        if (mDuplicateFileGroupBeen == null || mDuplicateFileGroupBeen.size() == 0)
            return;
        ArrayList<HSDuplicateFileBean> mDuplicateFileBeen = mDuplicateFileGroupBeen.get(groupPosition).getmDuplicateFileBeen();
        if (mDuplicateFileBeen == null || mDuplicateFileBeen.size() == 0 || childPosition >= mDuplicateFileBeen.size())
            return;
        HSDuplicateFileBean duplicateFileBean = mDuplicateFileBeen.get(childPosition);
        String filePath = duplicateFileBean.getFilePath();
        // mContext comes from GroupedRecyclerViewAdapter, while context is this class's own field.
        holder.setText(R.id.file_name, StringUtil.covertSystemFileName(mContext, filePath, duplicateFileBean.getFileName()));
        holder.setText(R.id.file_time, ToolUtils.dataTransferForH100i(mContext.getApplicationContext(), duplicateFileBean.getFileTime(), "yyyy-MM-dd   HH:mm"));
        holder.setText(R.id.file_size, HSFileUtil.formatFromSizeByByte(duplicateFileBean.getFileSize()));
        // The path line is shown only for beans flagged to show it, and hidden otherwise so a
        // recycled row loses an earlier path.
        if (duplicateFileBean.isShowingPath()) {
            holder.get(R.id.tv_file_path).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_file_path, StringUtil.covertPath(context, duplicateFileBean.getFileParentPath()));
        } else
            holder.get(R.id.tv_file_path).setVisibility(View.GONE);
        // The box image mirrors the bean's selected flag; this adapter only reads the flag, and a
        // tap is reported to the listener.
        if (duplicateFileBean.isSelected())
            holder.setImageResource(R.id.choice_box, R.mipmap.new_sel_def);
        else
            holder.setImageResource(R.id.choice_box, R.mipmap.new_box_def);
        // Each bind installs fresh listeners that capture this bind's group and child positions,
        // so the indexes reported stay those of the last bind until the row is bound again.
        holder.get(R.id.choice_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChildWidgetOnClick != null)
                    mChildWidgetOnClick.onChildWidgetClick(R.id.choice_box, groupPosition, childPosition);
            }
        });
        holder.get(R.id.tv_file_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChildWidgetOnClick != null)
                    mChildWidgetOnClick.onChildWidgetClick(R.id.tv_file_path, groupPosition, childPosition);
            }
        });
        holder.get(R.id.content_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChildWidgetOnClick != null)
                    mChildWidgetOnClick.onChildWidgetClick(R.id.content_view, groupPosition, childPosition);
            }
        });
        // UTF-8 is always supported by Java, so the catch is not expected to run; the encoded path
        // fills the path parameter of both URLs.
        String fup = null;
        //路径编码
        try {
            fup = URLEncoder.encode(duplicateFileBean.getFilePath(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //文件下载url
        String fileUrl = saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + fup;
        //缩略图url
        String thumUrl = saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken + "&action=get_thumbnail&quality=3&path=" + fup;
        // A preview or icon is loaded only with a non-empty gateway; otherwise file_image is left
        // as it was.
        if (saveGateway != null && saveGateway.length() > 0) {
            String extraName = duplicateFileBean.getExtraName();
            if (HSTypeResource.get().isImageFile(extraName)) {
                // Only the exact lowercase extension gif streams the whole file as an animation,
                // keeping the original data in the disk cache.
                if ("gif".equals(extraName))
                    Glide.with(mContext).load(fileUrl)
                            .asGif()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .skipMemoryCache(false)
                            .placeholder(R.mipmap.l_pic)
                            .into((ImageView) holder.get(R.id.file_image));
                else {
                    try {
                        // Other images go through HSLoadCachePolicy.loadSmallCache with a
                        // temporary HSFileItem copied from the bean and marked as having a
                        // thumbnail, rather than through Glide directly.
                        HSFileItem fileItem = new HSFileItem();
                        fileItem.setFileName(duplicateFileBean.getFileName());
                        fileItem.setExtraName(duplicateFileBean.getExtraName());
                        fileItem.setFileSize(duplicateFileBean.getFileSize());
                        fileItem.setModifyDate(duplicateFileBean.getFileTime());
                        fileItem.setFilePath(duplicateFileBean.getFilePath());
                        fileItem.setIsHaveTh(true);
                        HSLoadCachePolicy.loadSmallCache(mContext, fileItem, thumUrl, (ImageView) holder.get(R.id.file_image), h100AccessToken);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            } else if (HSTypeResource.get().isVideoFile(extraName)) {
                Glide.with(mContext).load(R.mipmap.vid).into((ImageView) holder.get(R.id.file_image));
            } else if ("qsv".equals(extraName)) {
                Glide.with(mContext).load(R.mipmap.vid_qiy).into((ImageView) holder.get(R.id.file_image));
            } else {
                Glide.with(mContext).load(HSApplication.getFileIconId(extraName)).into((ImageView) holder.get(R.id.file_image));
            }
        }


    }

    @Override
    public Object[] getSections() {
        // Cleared first so repeated calls do not append the same files again.
        mDuplicateFileList.clear();
        if (mDuplicateFileGroupBeen != null && mDuplicateFileGroupBeen.size() > 0) {
            for (int i = 0; i < mDuplicateFileGroupBeen.size(); i++) {
                if (mDuplicateFileGroupBeen.get(i).getmDuplicateFileBeen() != null)
                    mDuplicateFileList.addAll(mDuplicateFileGroupBeen.get(i).getmDuplicateFileBeen());
            }
        }
        // For example, groups holding 2 and 3 files give a 5-element array in group order; groups
        // whose list is null add nothing.
        return mDuplicateFileList.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Every section maps to position 0, and getSectionForPosition returns the position
        // unchanged.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return position;
    }
}
