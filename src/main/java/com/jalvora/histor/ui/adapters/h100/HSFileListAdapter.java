/*
 * Shows a list of files in a RecyclerView, with an optional header row and an optional footer row
 * around the data rows. A caller hands in a list of HSFileItemForOperation and swaps it later
 * through the refresh overloads. getItemCount and getItemViewType add the header and footer
 * positions around that list, and onCreateViewHolder builds the matching holder. The payload-aware
 * onBindViewHolder fills each data row: name, date, size, selection box, an icon picked from the
 * directory flag, file_attr and double_backup_status, and network thumbnails or directory sizes
 * fetched from the saved gateway. The header's toggle and the showMirror, fileShowStatus, isEdit
 * and editStatus fields decide which rows and controls are visible.
 */
package com.jalvora.histor.ui.adapters.h100;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.HSFileItemSet;
import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.h100.CachePolicy.HSLoadCachePolicy;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.view.CustomHorDrawable;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as a SectionIndexer in which each file item counts as its own section, so a fast
 * scroller can map positions straight onto the list.
 */
public class HSFileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {

    /**
     * Public and static but not final, so any class can reassign this tag string.
     */
    public static String ZIP_PARTLY_REFRESH_TAG="zip_partly_refresh_tag";
    // 一页能展示的最大对象数
    protected int pagesize = 10;
    /**
     * View type codes handed back by getItemViewType and compared in onCreateViewHolder; the three
     * values must stay distinct, or headers or footers would be built as file rows.
     */
    private int TYPE_FOOTER = 1002;
    private int TYPE_HEAD = 1000;
    private int TYPE_NORMAL = 1001;
    /**
     * Taken from the context in the constructor when the context implements the interface, or set
     * later through the setter; while it is null, taps on the more icon do nothing.
     */
    private IFileMoreOnClick fileMoreOnClick;
    /**
     * The single header view given to addHeadView. When it is non-null, adapter position 0 is the
     * header and every data index is the adapter position minus one.
     */
    private View VIEW_HEADER;
    /**
     * Only whether this is null matters: it adds one to the count and marks the last position as
     * footer, but onCreateViewHolder inflates its own footer layout instead of showing this view.
     */
    private View VIEW_FOOTER;
    /**
     * Gets the wrapper of a row whose error icon is tapped; it is filled from the context or the
     * setter, like fileMoreOnClick.
     */
    private OnFileErrorItemClickListener onFileErrorItemClickListener;
    /**
     * Both stay null until a HeadViewHolder is built, because its constructor assigns them;
     * setFileTypeColorEnable returns early while fileType is null, and getSortView returns null
     * until then.
     */
    private TextView fileType;
    private TextView sortView;
    /**
     * Edit mode: rows show selection boxes and hide the more and error icons, and the header's
     * show/hide toggle ignores taps while it is set.
     */
    private boolean isEdit;
    /**
     * Keyword marked inside file names when isHighlight is true.
     */
    private String mKeyword;
    // 文件显示方式 0 显示   1 隐藏
    private int fileShowStatus = 0;
    /**
     * Attached to the sort view inside the HeadViewHolder constructor, so it has to be set before
     * the header holder is created; a later value is not passed on.
     */
    private View.OnClickListener mSortListener;
    private boolean isHighlight = false;
    /**
     * The footer shows only when isVisible is true and this text is non-empty; otherwise its
     * layout is GONE.
     */
    private String footerText;
    private boolean isVisible = false;
    //编辑状态 1:正在编辑
    private int editStatus = 0;
    private HSFileItemSet mData;
    //镜像显示还是隐藏
    private boolean showMirror;
    /**
     * Read by setFileTypeColorEnable to decide whether the header's show/hide toggle is shown and
     * enabled.
     */
    private String currentPath;
    private HSH100DiskList.DiskListBean diskListBean;
    /**
     * Called after the list-replacing refresh overloads that take no keyword, and after the header
     * toggle changes showMirror.
     */
    private ChangeListener changeListener;
    private ShowMirrorListener showMirrorListener;
    /**
     * Both click listeners are attached to each row view when onCreateViewHolder runs, so they
     * must be set before rows are created; a listener changed later does not reach rows that
     * already exist.
     */
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    /**
     * Worked out once in the constructor by comparing the device version with the given build
     * string; it picks which date formatter the rows use.
     */
    private final boolean h100NewVersion;


    /**
     * Backing list of the data rows. Each refresh overload replaces it as a whole, and data row i
     * sits at adapter position i, or i + 1 when a header exists.
     */
    private List<HSFileItemForOperation> fileItems;
    private Context context;

    /**
     * Constructor that also takes a keyword and a highlight flag, both used when file names are
     * bound; the listener interfaces are taken from the context when it implements them.
     */
    public HSFileListAdapter(Context context, List<HSFileItemForOperation> hsFileItems, String keyword, boolean isHighlight) {
        if (context instanceof IFileMoreOnClick) {
            this.fileMoreOnClick = (IFileMoreOnClick) context;
        }
        if (context instanceof OnFileErrorItemClickListener) {
            this.onFileErrorItemClickListener = (OnFileErrorItemClickListener) context;
        }
        this.context = context;
        this.fileItems = hsFileItems;
        this.isEdit = isEdit;
        this.mKeyword = keyword;
        this.isHighlight = isHighlight;
        // This version check reads from the context, so the context must be ready for HSH100Util
        // before the adapter is built.
        h100NewVersion = HSH100Util.isH100NewVersion(context,"V1.1.0_Build_170913");
    }


    /**
     * Constructor with an edit flag; mKeyword stays null and isHighlight stays false, so names are
     * bound without marking.
     */
    public HSFileListAdapter(Context context, List<HSFileItemForOperation> hsFileItems, boolean isEdit) {
        if (context instanceof IFileMoreOnClick) {
            this.fileMoreOnClick = (IFileMoreOnClick) context;
        }
        if (context instanceof OnFileErrorItemClickListener) {
            this.onFileErrorItemClickListener = (OnFileErrorItemClickListener) context;
        }
        this.context = context;
        this.fileItems = hsFileItems;
        this.isEdit = isEdit;
        h100NewVersion = HSH100Util.isH100NewVersion(context,"V1.1.0_Build_170913");
    }

    /**
     * Swaps the list and rebinds everything, then tells changeListener, so the listener sees the
     * adapter already holding the new items.
     */
    public void refresh(List<HSFileItemForOperation> items) {
        this.fileItems = items;
        notifyDataSetChanged();
        //刷新数据后告知activity
        if(changeListener!=null)
            changeListener.onChange();
    }

    /**
     * Same as refresh(items), but it also sets isEdit before the full rebind so every row picks up
     * the new mode.
     */
    public void refresh(List<HSFileItemForOperation> items,boolean isEdit) {
        this.fileItems = items;
        this.isEdit = isEdit;
        notifyDataSetChanged();
        //刷新数据后告知activity
        if(changeListener!=null)
            changeListener.onChange();
    }

    /**
     * Marks positions from start onward as changed, using the whole list size as the count; for
     * example, start 5 with 20 items marks positions 5 through 24. changeListener is not called.
     */
    public void refresh(int start,List<HSFileItemForOperation> items, String mKeyword) {
        this.fileItems = items;
        this.mKeyword=mKeyword;
        notifyItemRangeChanged(start,this.fileItems.size());
    }

    /**
     * Keeps the current list and only marks a range the caller picked, so just those rows redraw
     * with the new keyword.
     */
    public void refresh(int start,int itemCount,String mKeyword) {
        this.mKeyword = mKeyword;
        notifyItemRangeChanged(start,itemCount);
    }

    /**
     * Swaps the list and keyword and rebinds every row, without calling changeListener.
     */
    public void refresh(List<HSFileItemForOperation> items, String mKeyword) {
        this.fileItems = items;
        this.mKeyword = mKeyword;
        notifyDataSetChanged();
    }

    /**
     * Sets showMirror directly and rebinds; fileShowStatus and the header label are left as they
     * were, and neither listener is called.
     */
    public void refreshMirror(List<HSFileItemForOperation> items, boolean showMirror) {
        this.fileItems = items;
        this.showMirror = showMirror;
        notifyDataSetChanged();
    }

    /**
     * Replaces anything the constructor took from the context; passing null turns the more-icon
     * callback off.
     */
    public void setFileMoreOnClick(IFileMoreOnClick fileMoreOnClick) {
        this.fileMoreOnClick = fileMoreOnClick;
    }

    public void setOnFileErrorItemClickListener(OnFileErrorItemClickListener click) {
        this.onFileErrorItemClickListener = click;
    }

    public boolean isEdit() {
        return this.isEdit;
    }

    /**
     * No notify here, so visible rows keep their old controls until the caller refreshes.
     */
    public void setEdit(boolean edit) {
        this.isEdit = edit;
    }

    /**
     * Rebinds the last adapter position, which is the footer only when a footer view was added;
     * otherwise the last data row is redrawn.
     */
    public void setFooterText(String footerText) {
        this.footerText = footerText;
        notifyItemChanged(getItemCount()-1);
    }

    /**
     * Left empty on purpose: RecyclerView calls the payload overload, and it is that overload's
     * base version that would hand off here, so all binding lives in the payload version below.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


    }

    public boolean isShowMirror(){return showMirror;}

    /**
     * Builds one of three holder kinds from the view type that getItemViewType returned for the
     * position.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //如果是顶部view
        if (viewType == TYPE_HEAD) {
            // Every header holder wraps the same VIEW_HEADER instance, and each time one is built
            // its constructor looks up the header's views again and rewires them.
            return new HeadViewHolder(VIEW_HEADER);
        }
        else if (viewType == TYPE_FOOTER) { //如果是底部view
            // The footer is inflated fresh from item_footer_view; the view passed to addFooterView
            // is never shown.
            View view = LayoutInflater.from(context).inflate(com.jalvora.histor.R.layout.item_footer_view, parent, false);
            return new FooterViewHolder(view);
        } else { //如果是Item子布局
            View view = LayoutInflater.from(context).inflate(com.jalvora.histor.R.layout.file_list_item, parent, false);
            // The long-click listener is fixed when the view is created, so rows created while
            // editStatus was 1 keep having no long-click even after that status changes.
            if (editStatus != 1) {
                view.setOnLongClickListener(longClickListener);
            }
            view.setOnClickListener(clickListener);
            return new ViewHolder(view);
        }
    }

    /**
     * Binds footer and data rows; the header position falls through both checks and is left as its
     * holder set it up. A non-empty payload list causes a light update of the progress background
     * only, and an empty one causes a full bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position, List payloads) {

        // The footer text is set each time, and visibility is worked out again, so a hidden footer
        // picks up a later setFooterViewIsVisible(true).
        if (holder instanceof FooterViewHolder) {

            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            footerViewHolder.content.setText(footerText);
            //如果可见显示
            if(isVisible && !TextUtils.isEmpty(footerText))
                footerViewHolder.llFooterView.setVisibility(View.VISIBLE);
            else
                footerViewHolder.llFooterView.setVisibility(View.GONE);
        }


        // Turns the adapter position into a list index. For example, with a header present,
        // adapter position 3 reads fileItems index 2.
        if (!isHeaderView(position)&&!isFooterView(position)) {
            final int realPosition = haveHeaderView() ? position - 1 : position;

            final HSFileItemForOperation fileItemForOperation = fileItems.get(realPosition);
            final HSFileItem fileItem = fileItemForOperation.getFileItem();

            final String fileFullPath = fileItem.getFilePath();
            int file_attr = fileItem.getFile_attr();

            //处理系统文件名
            fileItem.setFileName(StringUtil.covertSystemFileName(context,fileItem));
            // The converted system name has been written into the item itself, so the stored file
            // name changes during binding; the item is then put back into its wrapper.
            fileItemForOperation.setFileItem(fileItem);
            //更新进度条
            if(!payloads.isEmpty()){
                //如果是压缩文件
                if(isZipItem(realPosition)) {

                    // Progress-only path for any non-empty payload. Rows that pass isZipItem get a
                    // new CustomHorDrawable set to the item's zip progress, and the more icon is
                    // hidden. Other rows get a white background and the more icon shown again.
                    // Name, icon and listeners keep their earlier binding.
                    CustomHorDrawable drawable = new CustomHorDrawable(context);
                    drawable.setCurrentValue(fileItem.getZipProgress());
                    ((ViewHolder) holder).mFileItem.setBackground(drawable);
                    ((ViewHolder) holder).imgMoreOperate.setVisibility(View.INVISIBLE);
                }
                else{
                    ((ViewHolder) holder).mFileItem.setBackgroundColor(context.getResources().getColor(R.color.white));
                    ((ViewHolder) holder).imgMoreOperate.setVisibility(View.VISIBLE);
                }
            }
            else {

                // Full bind. It is guarded by the holder type because only file rows have these
                // views.
                if (holder instanceof ViewHolder) {

                    // With highlight on, the keyword is marked inside the converted name using the
                    // more_color resource; otherwise the converted name is shown as it is.
                    if (isHighlight) {

                        ((ViewHolder) holder).mFileName.setText(ToolUtils.signKeyWordTextView(context, StringUtil.covertSystemFileName(context,fileItem), mKeyword, R.color.more_color));
                    } else {
                        ((ViewHolder) holder).mFileName.setText(StringUtil.covertSystemFileName(context,fileItem));
                    }

                    KLog.d("zyq", "linemum:" + ((ViewHolder) holder).mFileName.getLineCount());

                    //设置文件修改日期(按h100版本来判断)
                    if (h100NewVersion)
                        ((ViewHolder) holder).mFileTime.setText(ToolUtils.dataTransferForH100i(context, fileItem.getModifyDate(), "yyyy-MM-dd HH:mm"));
                    else
                        ((ViewHolder) holder).mFileTime.setText(ToolUtils.dataTransferForW100(fileItem.getModifyDate(), "yyyy-MM-dd HH:mm"));
                    //文件大小
                    ((ViewHolder) holder).mFileSize.setText(HSFileUtil.formatFromSizeByByte(fileItem.getFileSize()));
                    ((ViewHolder) holder).mFileSize.setTag(fileFullPath);
                    ((ViewHolder) holder).choiceBox.setImageResource(R.drawable.unchoose_file_selector);
                    // The unchosen image was set just above, so a recycled holder never keeps a
                    // checked box from the row it showed before.
                    if (fileItem.isSelected()) {
                        ((ViewHolder) holder).choiceBox.setImageResource(R.drawable.choose_file_selector);
                    }
                    // Order of precedence: editStatus 1 hides all three controls. Otherwise isEdit
                    // shows the selection box, except when file_attr is 8, 7, 13 or 17 and the
                    // item is writeable. Otherwise normal mode shows only the more icon.
                    if (editStatus == 1) {
                        ((ViewHolder) holder).imgMoreOperate.setVisibility(View.GONE);
                        ((ViewHolder) holder).mFileError.setVisibility(View.GONE);
                        ((ViewHolder) holder).choiceBox.setVisibility(View.GONE);
                    } else if (isEdit) {
                        // For example, a writeable item with file_attr 7 in edit mode gets no
                        // selection box, while the same item without write permission gets one.
                        if (file_attr == 8 || file_attr == 7 || file_attr == 13 || file_attr == 17) {
                            if (fileItem.isWriteable()) {
                                ((ViewHolder) holder).choiceBox.setVisibility(View.GONE);
                            } else {
                                ((ViewHolder) holder).choiceBox.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ((ViewHolder) holder).choiceBox.setVisibility(View.VISIBLE);
                        }
                        ((ViewHolder) holder).imgMoreOperate.setVisibility(View.GONE);
                        ((ViewHolder) holder).mFileError.setVisibility(View.GONE);
                    } else {
                        ((ViewHolder) holder).choiceBox.setVisibility(View.GONE);
                        ((ViewHolder) holder).imgMoreOperate.setVisibility(View.VISIBLE);

                    }

                    // Directory rows: the icon and background come from write permission, depth
                    // and double_backup_status, and some file_attr values also start an async size
                    // lookup.
                    if (fileItem.isDirectory()) { //directory
                        int double_backup_status = fileItem.getDouble_backup_status();
                        boolean writable = fileItem.isWriteable();
                        //先置空，异步加载，防止回收复用itemView时出错
                        ((ViewHolder) holder).mFileSize.setText("");
                        // Writable directories are split by depth: when findKeyCount of the path
                        // for "/" is 3, the backup status is checked first; deeper paths go
                        // straight to the file_attr icon table.
                        if (writable) {
                            //当目录为一级文件目录的时候，设置目录标题栏的图标
                            if (ToolUtils.findKeyCount(fileItem.getFilePath(), "/") == 3) {
                                // Status pairs 3/7 and 2/6 both get the read-only icon and the
                                // mirror background and have canWrite cleared; 1/5 picks a backup
                                // icon by file_attr; any other status uses the general file_attr
                                // table.
                                if (double_backup_status == 3 || double_backup_status == 7) {
                                    //只读镜像
                                    fileItem.setCanWrite(false);
                                    // setCanWrite(false) changes the item itself during binding,
                                    // so later readers of that item see it as not writable.
                                    Glide.with(context).load(R.mipmap.cg_folder_read_only).into(((ViewHolder) holder).mFileImage);
                                    ((ViewHolder) holder).mFileItem.setBackgroundColor(context.getResources().getColor(R.color.trans_mirror_file));
                                } else if (double_backup_status == 2 || double_backup_status == 6) {
                                    Glide.with(context).load(R.mipmap.cg_folder_read_only).into(((ViewHolder) holder).mFileImage);
                                    ((ViewHolder) holder).mFileItem.setBackgroundColor(context.getResources().getColor(R.color.trans_mirror_file));
                                    fileItem.setCanWrite(false);
                                } else if (double_backup_status == 1 || double_backup_status == 5) {
                                    // Inside status 1/5, file_attr 5 and 3 get their backup
                                    // variants, and every other attribute gets the read-only icon.
                                    if (file_attr == 5) {
                                        Glide.with(context).load(R.mipmap.folder_down_backup).into(((ViewHolder) holder).mFileImage);
                                    } else if (file_attr == 3) {

                                        Glide.with(context).load(R.mipmap.folder_backup_backup).into(((ViewHolder) holder).mFileImage);
                                    } else {
                                        Glide.with(context).load(R.mipmap.cg_folder_read_only).into(((ViewHolder) holder).mFileImage);
                                    }
                                    ((ViewHolder) holder).mFileItem.setBackground(context.getResources().getDrawable(R.drawable.bg_selector));
                                } else {
                                    // General file_attr icon table for top-level directories; the
                                    // branch for deeper directories repeats it, so a change to one
                                    // usually needs the same change in the other.
                                    if (file_attr == 1) {
                                        Glide.with(context).load(R.mipmap.folder_qiy).into(((ViewHolder) holder).mFileImage);
                                    } else if (file_attr == 5) {
                                        Glide.with(context).load(R.mipmap.folder_down).into(((ViewHolder) holder).mFileImage);
                                    } else if (file_attr == 12) {
                                        Glide.with(context).load(R.mipmap.folder_cloud_move).into(((ViewHolder) holder).mFileImage);
                                    } else if (file_attr == 3) {
                                        Glide.with(context).load(R.mipmap.folder_backup).into(((ViewHolder) holder).mFileImage);
                                    } else if (file_attr == 6) {
                                        Glide.with(context).load(R.mipmap.folder).into(((ViewHolder) holder).mFileImage);
                                    } else if (file_attr == 8 || file_attr == 17) {
                                        // For file_attr 8 or 17 the date is replaced by a
                                        // no-permission message, the more icon becomes INVISIBLE
                                        // so its space is kept, and the size shows a placeholder
                                        // until getDirSpace answers.
                                        Glide.with(context).load(R.mipmap.folder).into(((ViewHolder) holder).mFileImage);
                                        ((ViewHolder) holder).mFileTime.setText(context.getString(R.string.no_permission_look));
                                        ((ViewHolder) holder).imgMoreOperate.setVisibility(View.INVISIBLE);
                                        ((ViewHolder) holder).mFileSize.setText(context.getString(R.string.do_get_dir_info));
                                        // The size TextView was tagged with fileFullPath earlier
                                        // in this bind, and getDirSpace writes its reply only
                                        // while that tag still matches.
                                        getDirSpace(fileFullPath, ((ViewHolder) holder).mFileSize);
                                    } else if (file_attr == 9 || file_attr == 10) {
                                        // For file_attr 9 and 10 only the size is fetched; the
                                        // date and the more icon stay as set above.
                                        Glide.with(context).load(R.mipmap.folder).into(((ViewHolder) holder).mFileImage);
                                        ((ViewHolder) holder).mFileSize.setText(context.getString(R.string.do_get_dir_info));
                                        getDirSpace(fileFullPath, ((ViewHolder) holder).mFileSize);
                                    } else if (file_attr == 7) {
                                        // For file_attr 7 the more icon is GONE, not INVISIBLE, so
                                        // it takes up no space.
                                        Glide.with(context).load(R.mipmap.folder_users).into(((ViewHolder) holder).mFileImage);
                                        ((ViewHolder) holder).imgMoreOperate.setVisibility(View.GONE);

                                    } else if (file_attr == 14) {
                                        Glide.with(context).load(R.mipmap.folder_baidu).into(((ViewHolder) holder).mFileImage);
                                    } else {
                                        Glide.with(context).load(R.mipmap.folder).into(((ViewHolder) holder).mFileImage);
                                    }
                                    ((ViewHolder) holder).mFileItem.setBackground(context.getResources().getDrawable(R.drawable.bg_selector));
                                }


                            } else {
                                // Same file_attr icon table for writable directories that are not
                                // top level, with no backup-status check first.
                                if (file_attr == 1) {
                                    Glide.with(context).load(R.mipmap.folder_qiy).into(((ViewHolder) holder).mFileImage);
                                } else if (file_attr == 5) {
                                    Glide.with(context).load(R.mipmap.folder_down).into(((ViewHolder) holder).mFileImage);
                                } else if (file_attr == 12) {
                                    Glide.with(context).load(R.mipmap.folder_cloud_move).into(((ViewHolder) holder).mFileImage);
                                } else if (file_attr == 3) {
                                    Glide.with(context).load(R.mipmap.folder_backup).into(((ViewHolder) holder).mFileImage);
                                } else if (file_attr == 6) {
                                    Glide.with(context).load(R.mipmap.folder).into(((ViewHolder) holder).mFileImage);
                                } else if (file_attr == 8 || file_attr == 17) {
                                    Glide.with(context).load(R.mipmap.folder).into(((ViewHolder) holder).mFileImage);
                                    ((ViewHolder) holder).mFileTime.setText(context.getString(R.string.no_permission_look));
                                    ((ViewHolder) holder).imgMoreOperate.setVisibility(View.INVISIBLE);
                                    ((ViewHolder) holder).mFileSize.setText(context.getString(R.string.do_get_dir_info));
                                    getDirSpace(fileFullPath, ((ViewHolder) holder).mFileSize);
                                } else if (file_attr == 9 || file_attr == 10) {
                                    Glide.with(context).load(R.mipmap.folder).into(((ViewHolder) holder).mFileImage);
                                    ((ViewHolder) holder).mFileSize.setText(context.getString(R.string.do_get_dir_info));
                                    getDirSpace(fileFullPath, ((ViewHolder) holder).mFileSize);
                                } else if (file_attr == 7) {
                                    Glide.with(context).load(R.mipmap.folder_users).into(((ViewHolder) holder).mFileImage);
                                    ((ViewHolder) holder).imgMoreOperate.setVisibility(View.GONE);

                                } else if (file_attr == 14) {
                                    Glide.with(context).load(R.mipmap.folder_baidu).into(((ViewHolder) holder).mFileImage);
                                } else {
                                    Glide.with(context).load(R.mipmap.folder).into(((ViewHolder) holder).mFileImage);
                                }
                                ((ViewHolder) holder).mFileItem.setBackground(context.getResources().getDrawable(R.drawable.bg_selector));
                            }
                        } else {
                            ((ViewHolder) holder).mFileItem.setBackground(context.getResources().getDrawable(R.drawable.bg_selector));
                            // Directories that are not writable get the plain folder icon and
                            // default background, and no size is fetched.
                            Glide.with(context).load(R.mipmap.folder).into(((ViewHolder) holder).mFileImage);
                        }
                        //为一级目录检查备份状态
                        if (ToolUtils.findKeyCount(fileItem.getFilePath(), "/") == 3 && (double_backup_status == 5 || double_backup_status == 6 || double_backup_status == 7)) {
                            // The error icon shows only for top-level directories with status 5, 6
                            // or 7, and only outside isEdit mode; every other directory hides it
                            // so a recycled row does not keep it.
                            if (isEdit) {
                                ((ViewHolder) holder).mFileError.setVisibility(View.GONE);
                            } else {
                                ((ViewHolder) holder).mFileError.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ((ViewHolder) holder).mFileError.setVisibility(View.GONE);
                        }

                    } else {
                        // File rows: the background is the progress drawable for rows that pass
                        // isZipItem and the selector otherwise, then the icon is picked by
                        // extension.
                        if (isZipItem(realPosition)) {
                            // A new drawable is made on each bind, set to the item's current zip
                            // progress.
                            CustomHorDrawable drawable = new CustomHorDrawable(context);
                            drawable.setCurrentValue(fileItem.getZipProgress());
                            ((ViewHolder) holder).mFileItem.setBackground(drawable);
                        } else {
                            ((ViewHolder) holder).mFileItem.setBackground(context.getResources().getDrawable(R.drawable.bg_selector));
                        }

                        ((ViewHolder) holder).mFileError.setVisibility(View.GONE);
                        //下载文件
                        String attrPath = null;
                        try {
                            // UTF-8 is a charset every Java platform must support, so this catch
                            // is not expected to run; if it did, attrPath would stay null.
                            attrPath = URLEncoder.encode(fileFullPath, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Both URLs put the token in the query string: downUrl asks the 1.0
                        // endpoint for the full file, and smallImgUrl asks the 1.1 endpoint for a
                        // thumbnail at quality 3.
                        String token = ToolUtils.getH100Token();
                        String savedevice = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                        String downUrl = savedevice + "/rest/1.0/file?access_token=" + token + "&action=download&path=" + attrPath;
                        String smallImgUrl = savedevice + "/rest/1.1/file?access_token=" + token + "&action=get_thumbnail&quality=3&path=" + attrPath;
                        // With no saved gateway the whole bind returns here, so for this row the
                        // icon, the mirror visibility and both click listeners below are not set.
                        if (savedevice == null || savedevice.length() <= 0) {
                            return;
                        }
                        String extra = fileItem.getExtraName();


                        // Images that are GIFs are loaded whole from downUrl so they animate;
                        // other images go through HSLoadCachePolicy using the thumbnail URL and
                        // the token.
                        if (HSTypeResource.get().isImageFile(extra)) {
                            if ("gif".equals(extra)) {
                                // DiskCacheStrategy.SOURCE keeps the downloaded original on disk
                                // so later binds of the same GIF reuse it; l_pic shows until the
                                // load ends.
                                Glide.with(context).load(downUrl).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(false).placeholder(R.mipmap.l_pic).into(((ViewHolder) holder).mFileImage);
                            } else {
                                try {
                                    // An IllegalArgumentException from the thumbnail loader is
                                    // caught, so that row simply keeps whatever image it had.
                                    HSLoadCachePolicy.loadSmallCache(context, fileItem, smallImgUrl, ((ViewHolder) holder).mFileImage, token);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (HSTypeResource.get().isVideoFile(extra)) {
                            // Video thumbnails are built the same way as the URLs above but with
                            // the moviethumb_download action on the 1.1 endpoint; this URL is
                            // built before any gateway check of its own.
                            String downloadVideoFilePath = null;
                            try {
                                downloadVideoFilePath = URLEncoder.encode(fileFullPath, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            String key = ToolUtils.getH100Token();
                            String savegetaway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                            String downloadVideoImageUrl = savegetaway + "/rest/1.1/file?access_token=" + key + "&action=moviethumb_download&path=" + downloadVideoFilePath;

                            HSLoadCachePolicy.loadVideoThumbnail(context, fileItem, downloadVideoImageUrl, ((ViewHolder) holder).mFileImage);
                        } else if ("qsv".equals(extra)) {
                            // qsv files get a fixed icon from resources, not a network thumbnail.
                            Glide.with(context).load(R.mipmap.vid_qiy).into(((ViewHolder) holder).mFileImage);
                        } else {// 其他文件
                            // Any other extension gets its icon id from
                            // HSApplication.getFileIconId.
                            Glide.with(context).load(HSApplication.getFileIconId(extra)).into(((ViewHolder) holder).mFileImage);
                        }
                    }
                    //支持镜像目录，不显示数据可用
                    if (!showMirror) {

                        // A row is hidden by collapsing its holder instead of dropping the item,
                        // so positions and counts still match fileItems.
                        if (fileItem.getDouble_backup_status() == 2 || fileItem.getDouble_backup_status() == 3 || fileItem.getDouble_backup_status() == 7 || fileItem.getDouble_backup_status() == 6) {
                            ((ViewHolder) holder).setVisibility(false);
                        } else {
                            ((ViewHolder) holder).setVisibility(true);
                        }
                    } else {
                        ((ViewHolder) holder).setVisibility(true);
                    }

                    //触发更多选项点击
                    ((ViewHolder) holder).imgMoreOperate.setOnClickListener(new View.OnClickListener() {
                        // Captures realPosition and the wrapper as they were at bind time; if the
                        // list is replaced without a rebind, a tap reports those captured values.
                        @Override
                        public void onClick(View v) {
                            if (fileMoreOnClick != null) {
                                fileMoreOnClick.moreFileOnClick(realPosition, fileItemForOperation);
                            }
                        }
                    });
                    //触发错误警示图标
                    ((ViewHolder) holder).mFileError.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onFileErrorItemClickListener != null) {
                                // Unlike the more-icon listener, this one reads the list when
                                // tapped and checks the index, so a list that became shorter after
                                // binding gives no callback instead of an exception.
                                if (fileItems.size() > realPosition) {
                                    onFileErrorItemClickListener.onFileErrorClick(fileItems.get(realPosition));
                                }

                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Data rows plus one for each of header and footer; for example, 10 items with both gives 12.
     */
    @Override
    public int getItemCount() {

        int count = (fileItems.size());
        if (haveHeaderView()) {
            count++;
        }
        if (haveFooterView()) {
            count++;
        }
        return count;
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Position 0 is the header only while one exists, and the last position is the footer only
     * while one exists; every other position is a file row.
     */
    public int getItemViewType(int position) {
        if (isHeaderView(position)) {
            return TYPE_HEAD;
        } else if (isFooterView(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    /**
     * Rebinds every row, not only the footer, so the footer's visibility check runs again.
     */
    public void setFooterViewIsVisible(boolean isVisible){
        this.isVisible = isVisible;
        notifyDataSetChanged();
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * The sections are the file wrappers themselves, one per item.
     */
    @Override
    public Object[] getSections() {
        return fileItems.toArray();
    }

    /**
     * Always answers 0, so every section maps to the top of the list.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Clamps positions past the end to the last index; for example, 5 items and position 7
        // give 4. An empty list returns the position unchanged.
        if (position >= fileItems.size()) {
            if (fileItems.size() > 0) {
                return fileItems.size() - 1;
            }
        }
        return position;
    }

    /**
     * Asks the gateway for a directory's total size with a count_dir request and writes the
     * formatted result into the given TextView once the response arrives.
     */
    private void getDirSpace(final String dirPath, final TextView mFileSize) {


        String token = ToolUtils.getH100Token();
        String savedevice = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        final Map<String, String> mParams = new HashMap<>();
        // With no gateway, no request is sent and the TextView keeps the placeholder text the
        // caller set.
        if (savedevice == null || savedevice.length() <= 0) {
            return;
        }
        mParams.put("access_token", token);
        mParams.put("action", "count_dir");

        String encodedPath = null;
        try {
            encodedPath = URLEncoder.encode(dirPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The path is added to the query map already URL-encoded.
        mParams.put("path", encodedPath);
        String url = savedevice + "/rest/1.0/file";
        HSH100OKHttp.getInstance().get(context, url, mParams, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // The reply is applied only while the TextView's tag still equals this directory
                // path, so a view recycled to another row is not overwritten; a reply without
                // total_size shows the failure text.
                if (response != null && dirPath.equals(mFileSize.getTag())) {
                    try {
                        if (response.has("total_size")) {
                            String realfilesize = response.getString("total_size");
                            // total_size comes as a string, is parsed to float and turned into
                            // readable text by ToolUtils.formatSize.
                            mFileSize.setText(ToolUtils.formatSize(context, Float.parseFloat(realfilesize)));
                        } else {
                            mFileSize.setText(context.getString(R.string.fail_to_get));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                // A failed request shows the failure text only under the same tag check as
                // onSuccess.
                if (dirPath.equals(mFileSize.getTag()))
                    mFileSize.setText(context.getString(R.string.fail_to_get));
            }

        });
    }

    //添加HeadView
    public void addHeadView(View headView) {
        // Only the first header is kept; later calls do nothing.
        if (VIEW_HEADER != null) return;
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headView.setLayoutParams(lp);
        VIEW_HEADER = headView;
        // Position 0 is inserted, which moves every data row down by one in adapter positions.
        notifyItemInserted(0);
    }
    //添加FootView
    public void addFooterView(View footerView) {
        // Only the first footer is kept; later calls do nothing.
        if (VIEW_FOOTER != null) return;
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(lp);
        VIEW_FOOTER = footerView;
        // VIEW_FOOTER is set before the count is read, so getItemCount already includes the footer
        // and the last position is the new footer.
        notifyItemInserted(getItemCount()-1);
    }
    private boolean isHeaderView(int pos){
        if (!haveHeaderView()) return false;
        if(pos==0)
            return true;
        return false;

    }
    /**
     * Uses the live count, so the footer position follows the list size.
     */
    private boolean isFooterView(int pos){
        if (!haveFooterView()) return false;
        if(pos==getItemCount()-1)
            return true;
        return false;

    }
    //是不是压缩文件
    private boolean isZipItem(int position){
        // Takes a list index, not an adapter position, and checks for file_attr 13; the bind code
        // passes realPosition for that reason.
        return 13==fileItems.get(position).getFileItem().getFile_attr();
    }

    /**
     * Public so callers can tell whether data indices are shifted by one.
     */
    public boolean haveHeaderView() {
        return VIEW_HEADER != null;
    }

    private boolean haveFooterView() {
        return VIEW_FOOTER != null;
    }


    /**
     * Header holder. Its constructor finds the show/hide toggle and sort views in the shared
     * header, saves them in adapter fields, sets the toggle's label and icon, and attaches the
     * sort listener. A tap flips fileShowStatus and showMirror, tells both listeners, updates the
     * icon and rebinds everything; taps do nothing while isEdit is set.
     */
    class HeadViewHolder extends RecyclerView.ViewHolder {

        HeadViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setTag(itemView);
            fileType = itemView.findViewById(R.id.tvFileType);
            // The id is written as an int literal rather than an R.id constant, so the lookup only
            // finds the view while that number matches the generated resource id.
            sortView = itemView.findViewById(2131297895);
            // Runs after fileType is assigned, because the method returns early while that field
            // is null.
            setFileTypeColorEnable();
            if(fileShowStatus==0){
                fileType.setText(R.string.protect_file_show);
            }else{
                fileType.setText(R.string.protect_file_hide);
            }
            fileType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isEdit)
                        return;
                    if(fileShowStatus==0){
                        fileShowStatus=1;
                        fileType.setText(R.string.protect_file_hide);
                        showMirror=true;
                    }
                    else{
                        fileShowStatus=0;
                        fileType.setText(R.string.protect_file_show);
                        showMirror=false;
                    }
                    //刷新列表
                    if(changeListener!=null)
                        changeListener.onChange();
                    if(showMirrorListener!=null)
                        showMirrorListener.onShowMirrorChanged(showMirror);
                    // Redraws the eye icon for the new fileShowStatus before the full rebind
                    // applies the new showMirror to the rows.
                    setFileTypeDrawabeLeft(fileType);
                    //刷新整个RecyclerView
                    notifyDataSetChanged();
                }
            });
            sortView.setOnClickListener(mSortListener);
        }
    }


    /**
     * Footer holder; its views come from item_footer_view and are filled in the bind method.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llFooterView;
        TextView content;

        public FooterViewHolder(View itemView) {
            super(itemView);
            llFooterView = (LinearLayout) itemView.findViewById(R.id.llFooterView);
            content = (TextView) itemView.findViewById(R.id.content);
        }
    }


    /**
     * File row holder; it caches the row's views once so binding can avoid looking them up again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mFileImage;
        private TextView mFileName;
        private TextView textViewMore;
        private TextView mFileTime;
        private TextView mFileSize;
        private ImageView choiceBox;
        private ImageView imgMoreOperate;
        private ImageView mFileError;
        private RelativeLayout mFileItem;
                /**
                 * Made at construction with value 0, while binding sets a separate
                 * CustomHorDrawable on mFileItem.
                 */
                private CustomHorDrawable drawable;

        /**
         * Hiding sets GONE and also shrinks the layout params to 0 by 0, because RecyclerView
         * still gives a slot to a child that is only marked GONE. Showing puts back WRAP_CONTENT
         * height and MATCH_PARENT width.
         */
        public void setVisibility(boolean isVisible) {

            // The cast holds because the row was inflated with the RecyclerView as parent, so its
            // params are RecyclerView.LayoutParams.
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();


            if (isVisible) {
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

        public ViewHolder(View view) {
            super(view);
            view.setTag(view);
            mFileName = (TextView) view.findViewById(R.id.file_name);
            textViewMore = (TextView) view.findViewById(R.id.file_name_more);
            // Names start limited to two lines with an ellipsis at the end.
            mFileName.setMaxLines(2);
            mFileName.setEllipsize(TextUtils.TruncateAt.END);

            mFileTime = (TextView) view.findViewById(R.id.file_time);
            mFileSize = (TextView) view.findViewById(R.id.file_size);
            mFileImage = (ImageView) view.findViewById(R.id.file_image);
            choiceBox = (ImageView) view.findViewById(R.id.choice_box);
            imgMoreOperate = (ImageView) view.findViewById(R.id.imgMoreOperate);
            mFileError = (ImageView) view.findViewById(R.id.file_error_tip);
            mFileItem = (RelativeLayout) view.findViewById(R.id.file_item);
            drawable = new CustomHorDrawable(context);
            drawable.setCurrentValue(0);

        }


        /**
         * Layout listener that splits a long name across two views. When the name needs more than
         * two lines, the first line stays in mTextView, now held to one line, and the rest goes to
         * mTextViewMore as one line with a middle ellipsis. For example, a 60-character name whose
         * first line ends at index 25 sends characters 25 to 59 to the second view.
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
                if (mTextView.getLineCount() > 2) {
                    mTextViewMore.setVisibility(View.VISIBLE);
                    CharSequence text = mTextView.getText();
                    // getLayout is read here, so this only works after the TextView has been laid
                    // out, which is when global layout callbacks run.
                    int lineEndIndex = mTextView.getLayout().getLineEnd(0);
                    mTextViewMore.setText(text.subSequence(lineEndIndex, text.length()));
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
     * Called after refresh(items), refresh(items, isEdit) and header toggle taps, once the new
     * state is in place.
     */
    public interface ChangeListener{
        public void onChange();
    }
    /**
     * Gets the new showMirror value whenever the header toggle or setFileShowStatus changes it.
     */
    public interface  ShowMirrorListener{
        public void onShowMirrorChanged(boolean showMirror);
    }

    public void setChangeListener(ChangeListener listener){
        this.changeListener = listener;
    }

    //设置图片
    void setFileTypeDrawabeLeft(TextView mTextView) {
        mTextView.setCompoundDrawablePadding(12);
        if (mTextView.isEnabled()) {
            if (fileShowStatus == 0) {
                mTextView.setText(R.string.protect_file_show);
                Drawable eye = context.getResources().getDrawable(R.mipmap.eye_open_nor);
                // The division runs before the multiplication in ints, so 50 gives 50 / 4 = 12 and
                // then 36.
                eye.setBounds(0, 0, eye.getMinimumWidth() / 4 * 3, eye.getMinimumHeight() / 4 * 3);
                mTextView.setCompoundDrawables(eye, null, null, null);
            } else {

                Drawable eye = context.getResources().getDrawable(R.mipmap.eye_close_nor);
                eye.setBounds(0, 0, eye.getMinimumWidth() / 4 * 3, eye.getMinimumHeight() / 4 * 3);
                mTextView.setCompoundDrawables(eye, null, null, null);

            }
        } else {
            if (fileShowStatus == 0) {
                mTextView.setText(R.string.protect_file_show);
                Drawable eye = context.getResources().getDrawable(R.mipmap.eye_open_pre);
                eye.setBounds(0, 0, eye.getMinimumWidth() / 4 * 3, eye.getMinimumHeight() / 4 * 3);
                mTextView.setCompoundDrawables(eye, null, null, null);
            } else {


                Drawable eye = context.getResources().getDrawable(R.mipmap.eye_close_pre);
                eye.setBounds(0, 0, eye.getMinimumWidth() / 4 * 3, eye.getMinimumHeight() / 4 * 3);
                mTextView.setCompoundDrawablePadding(12);
                mTextView.setCompoundDrawables(eye, null, null, null);

            }
        }
    }



    /**
     * Sets the header toggle's color, enabled state and visibility from the device type and
     * currentPath, then redraws its icon.
     */
    void setFileTypeColorEnable() {
        if (fileType == null) {
            return;
        }
        //如果是H90
        if (HSApplication.CURRENT_DEVICE == R.string.device_h90) {
            // On the H90 device the toggle is always hidden, whatever the path.
            fileType.setVisibility(View.GONE);
        } else if ((ToolUtils.findProtectKeyCount(currentPath, "/") == 2) && (currentPath.contains("/drives/disk_a") || currentPath.contains("/drives/disk_b")) && !currentPath.contains("public")) {
            fileType.setTextColor(context.getResources().getColor(R.color.a1_blue_color));
            fileType.setEnabled(true);
            fileType.setVisibility(View.VISIBLE);

        } else {
            fileType.setTextColor(context.getResources().getColor(R.color.grey_a5a5a5));
            fileType.setEnabled(false);
            fileType.setVisibility(View.GONE);
        }
        setFileTypeDrawabeLeft(fileType);
    }

    public View getSortView() {
        return sortView;
    }

    public void setSortClickListener(View.OnClickListener listener) {
        mSortListener = listener;
    }

    /**
     * Updates the toggle at once when a header holder already exists; before that, fileType is
     * null and the call has no effect.
     */
    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
        setFileTypeColorEnable();
    }

    public void setDiskListBean(HSH100DiskList.DiskListBean diskListBean) {
        this.diskListBean = diskListBean;
    }

    public int getShowFileStatus() {
        return fileShowStatus;
    }

    /**
     * Sets the status without changing the header label or icon and without notifying; it only
     * clears showMirror and tells showMirrorListener.
     */
    public void setFileShowStatus(int fileShowStatus) {
        //设置时隐藏镜像
        this.fileShowStatus = fileShowStatus;
        //隐藏镜像
        this.showMirror = false;
        if(showMirrorListener!=null)
            showMirrorListener.onShowMirrorChanged(showMirror);
    }

    public int getEditStatus() {
        return editStatus;
    }

    /**
     * No notify: the new status reaches rows on their next bind, and long-click wiring changes
     * only for row views created afterwards.
     */
    public void setEditStatus(int status) {
        this.editStatus = status;
    }
    public void setShowMirrorListener(ShowMirrorListener showMirrorListener){this.showMirrorListener =showMirrorListener;}

}
