/*
 * Lists the files and folders of a device directory in a RecyclerView, with an optional header
 * slot at position 0 and an optional footer slot at the end. getItemCount and getItemViewType map
 * each adapter position to header, footer or file row, and the three-argument onBindViewHolder
 * shifts row positions past the header before reading fileItems. Row icons come from local
 * resources or from REST URLs built from the saved HTTP gateway and the H100 token. Folders with
 * some file_attr values also start an async size request through getDirSpace, whose reply is
 * matched to its row through the size view's tag.
 */
package com.jalvora.histor.ui.adapters.h100;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.h100.CachePolicy.HSLoadCachePolicy;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToolUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc 显示H100下面文件列表的适配器,使用的是android官方的RecyclerView
 */

public class DlnaFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {
    /**
     * Backing rows, replaced as a whole by refresh. It must be non-null, because getItemCount and
     * getSections call it directly.
     */
    private List<HSFileItemForOperation> fileItems;
    private Context context;
    /**
     * Both listeners are attached to a row view only in onCreateViewHolder, so setting them after
     * rows exist does not reach those rows.
     */
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener clickListener;
    protected int pagesize = 10;
    /**
     * The footer row shows this text only while isVisible is true and the text is non-empty.
     */
    private String footerText;
    /**
     * The single header view shown at position 0; a non-null value also adds one to getItemCount.
     */
    private View VIEW_HEADER;
    /**
     * Only its non-null state is used here: it reserves the last position, while the footer row
     * itself is inflated from item_footer_view.
     */
    private View VIEW_FOOTER;
    /**
     * View type codes returned by getItemViewType; they only need to differ from each other.
     */
    private int TYPE_FOOTER = 1002;
    private int TYPE_HEAD = 1000;
    private int TYPE_NORMAL = 1001;
    private boolean isVisible = false;
    /**
     * Called after each refresh, once the adapter has been notified.
     */
    private ChangeListener changeListener;
    public DlnaFileAdapter(Context context, List<HSFileItemForOperation> fileItems) {
        this.context = context;
        this.fileItems = fileItems;
    }

    /**
     * Keeps the passed list reference, redraws every position, then tells changeListener.
     */
    public void refresh(List<HSFileItemForOperation> fileItems){
        this.fileItems = fileItems;
        notifyDataSetChanged();
        if (changeListener != null){
            changeListener.onChange();
        }
    }

    public void setFooterText(String txt){
        this.footerText = txt;
        // Rebinds only the last position. That is the footer slot when a footer view has been
        // added, and otherwise the last file row.
        notifyItemChanged(getItemCount() - 1);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate your layouts and pass it to view holder
        if (viewType == TYPE_HEAD){
          // Every header holder wraps the same VIEW_HEADER instance.
          return  new HeadViewHolder(VIEW_HEADER);
        }else if (viewType == TYPE_FOOTER){
            View view = LayoutInflater.from(context).inflate(R.layout.item_footer_view, parent, false);
            return  new FooterViewHolder(view);
        }
        // Row listeners are set once per created view, not on each bind.
        View view = LayoutInflater.from(context).inflate(R.layout.dlna_file_list_item, parent, false);
        view.setOnLongClickListener(longClickListener);
        view.setOnClickListener(clickListener);
        return new ViewHolder(view);
    }

    /**
     * RecyclerView calls this three-argument form, so all binding happens here. Payloads are
     * ignored, which means partial updates such as the one from setFooterText rebind the whole
     * row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position, List payloads) {
       // The footer text is always set, but the container is visible only when isVisible is true
       // and footerText is non-empty, and GONE otherwise.
       if (holder instanceof FooterViewHolder){
           FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
           footerViewHolder.content.setText(footerText);
           if (isVisible && !TextUtils.isEmpty(footerText)){
               footerViewHolder.llFooterView.setVisibility(View.VISIBLE);
           }else {
               footerViewHolder.llFooterView.setVisibility(View.GONE);
           }
       }
       //判断是不是头部view或者尾部view
        if (isHeaderView(position) || isFooterView(position)) {
            //说明是头尾部，不处理
        } else {
            // Index into fileItems. With a header, adapter position 3 maps to index 2; without one
            // it maps to 3.
            final int pos = haveHeaderView() ? position - 1 : position;
             HSFileItemForOperation operation = fileItems.get(pos);
           final HSFileItem item = operation.getFileItem();
            final String path  = item.getFilePath();
            int file_attr = item.getFile_attr();
            // The converted name is written back into the item, so the bean in the list holds the
            // display name after its row is bound.
            item.setFileName(StringUtil.covertSystemFileName(context, item));
            operation.setFileItem(item);
            if (holder instanceof ViewHolder) {
                final ViewHolder newHolder = (DlnaFileAdapter.ViewHolder) holder;
                newHolder.mFileName.setText(StringUtil.covertSystemFileName(context, item));
                newHolder.mFileTime.setText(ToolUtils.dataTransferForH100i(context,item.getModifyDate(),"yyyy-MM-dd HH:mm"));
                newHolder.mFileSize.setText(HSFileUtil.formatFromSizeByByte(item.getFileSize()));
                // Clears any directory path left by an earlier bind of this recycled holder, so a
                // late getDirSpace reply for that path is discarded.
                newHolder.mFileSize.setTag(null);
                newHolder.mDlna.setImageResource(R.drawable.unchoose_file_selector);
                // An isDLNA() value of 1 picks the chosen drawable; any other value keeps the
                // unchosen one.
                if (item.isDLNA() == 1 ){
                    newHolder.mDlna.setImageResource(R.drawable.choose_file_selector);
                }else {
                    newHolder.mDlna.setImageResource(R.drawable.unchoose_file_selector);
                }
                // Directories show no size by default. Only the branches for file_attr 8/17 and
                // 9/10 below replace it, first with a pending text and then with the result of
                // getDirSpace.
                if (item.isDirectory()) {
                    int double_backup_status = item.getDouble_backup_status();
                    boolean writeable = item.isWriteable();
                    newHolder.mFileSize.setText("");
                    // A non-writeable folder always gets the plain folder icon, whatever its
                    // file_attr or double_backup_status.
                    if(!writeable){
                        newHolder.mFileItem.setBackground(context.getResources().getDrawable(R.drawable.bg_selector));
                        Glide.with(context).load(R.mipmap.folder).into(newHolder.mFileImage);
                    }else {
                        // 不是 1级目录
                        if (ToolUtils.findKeyCount(item.getFilePath(),"/") != 3) {
                            if (file_attr == 1) { // 公共目录
                                Glide.with(context).load(R.mipmap.folder_qiy).into(newHolder.mFileImage);
                            } else if (file_attr == 5) { // 下载目录
                                Glide.with(context).load(R.mipmap.folder_down).into(newHolder.mFileImage);
                            }else if(file_attr == 12){
                                Glide.with(context).load(R.mipmap.folder_cloud_move).into(newHolder.mFileImage);
                            }else if (file_attr == 3) { // 自动备份
                                Glide.with(context).load(R.mipmap.folder_backup).into(newHolder.mFileImage);
                            } else if (file_attr == 6) {
                                Glide.with(context).load(R.mipmap.folder).into(newHolder.mFileImage);
                            } else if(file_attr == 8 || file_attr == 17){ // 共享目录
                                Glide.with(context).load(R.mipmap.folder).into(newHolder.mFileImage);
                                // This branch replaces the date with a no-permission text and
                                // shows a pending size until getDirSpace replies.
                                newHolder.mFileTime.setText(context.getString(R.string.no_permission_look));
                                newHolder.mFileSize.setText(context.getString(R.string.do_get_dir_info));
                                getDirSpace(path, newHolder.mFileSize);
                            } else if(file_attr == 9 || file_attr == 10){ // 用户主目录
                                Glide.with(context).load(R.mipmap.folder).into(newHolder.mFileImage);
                                newHolder.mFileSize.setText(context.getString(R.string.do_get_dir_info));
                                getDirSpace(path,newHolder.mFileSize);
                            } else if(file_attr == 7){ // 私密空间
                                Glide.with(context).load(R.mipmap.folder_users).into(newHolder.mFileImage);
                            }else if (file_attr == 14) {
                                Glide.with(context).load(R.mipmap.folder_baidu).into(newHolder.mFileImage);
                            }
                            else {
                                Glide.with(context).load(R.mipmap.folder).into(newHolder.mFileImage);
                            }
                            newHolder.mFileItem.setBackground(context.getResources().getDrawable(R.drawable.bg_selector));
                        } else {
                            //一级目录处理
                            if(double_backup_status == 1 || double_backup_status == 5 ){  //只读目录，设置只读文件夹的背景图片
                                if (file_attr == 5) { // 下载目录
                                    Glide.with(context).load(R.mipmap.folder_down_backup).into(newHolder.mFileImage);
                                }else if (file_attr == 3){   //手机备份
                                    Glide.with(context).load(R.mipmap.folder_backup_backup).into(newHolder.mFileImage);
                                }else {
                                    Glide.with(context).load(R.mipmap.cg_folder_read_only).into(newHolder.mFileImage);
                                }
                                newHolder.mFileItem.setBackground(context.getResources().getDrawable(R.drawable.bg_selector));
                            }else if(double_backup_status == 2 || double_backup_status == 6 ){ //镜像目录只读目录
                                Glide.with(context).load(R.mipmap.cg_folder_read_only).into(newHolder.mFileImage);
                                newHolder.mFileItem.setBackgroundColor(context.getResources().getColor(R.color.trans_mirror_file));
                                item.setCanWrite(false);//设置镜像目录能读写的属性为flase
                            }else if(double_backup_status == 3 || double_backup_status == 7 ){ //镜像目录
                                item.setCanWrite(false);//设置镜像目录能读写的属性为flase
                                Glide.with(context).load(R.mipmap.cg_folder_read_only).into(newHolder.mFileImage);
                                newHolder.mFileItem.setBackgroundColor(context.getResources().getColor(R.color.trans_mirror_file));
                            } else {
                                if (file_attr == 1) { // 公共目录
                                    Glide.with(context).load(R.mipmap.folder_qiy).into(newHolder.mFileImage);
                                } else if (file_attr == 5) { // 下载目录
                                    Glide.with(context).load(R.mipmap.folder_down).into(newHolder.mFileImage);
                                } else if(file_attr == 12){
                                    Glide.with(context).load(R.mipmap.folder_cloud_move).into(newHolder.mFileImage);
                                }else if (file_attr == 3) {  //手机备份
                                    Glide.with(context).load(R.mipmap.folder_backup).into(newHolder.mFileImage);
                                } else if(file_attr == 8 || file_attr == 17){ // 共享目录
                                    Glide.with(context).load(R.mipmap.folder).into(newHolder.mFileImage);
                                    newHolder.mFileTime.setText(context.getString(R.string.no_permission_look));
                                    newHolder.mFileSize.setText(context.getString(R.string.do_get_dir_info));
                                    getDirSpace(path, newHolder.mFileSize);
                                } else if(file_attr == 9 || file_attr == 10){ // 用户主目录
                                    Glide.with(context).load(R.mipmap.folder).into(newHolder.mFileImage);
                                    newHolder.mFileSize.setText(context.getString(R.string.do_get_dir_info));
                                    getDirSpace(path,newHolder.mFileSize);
                                } else if(file_attr == 7){ // 私密空间
                                    Glide.with(context).load(R.mipmap.folder_users).into(newHolder.mFileImage);
                                }else if (file_attr == 14) {
                                    Glide.with(context).load(R.mipmap.folder_baidu).into(newHolder.mFileImage);
                                }
                                else {
                                    Glide.with(context).load(R.mipmap.folder).into(newHolder.mFileImage);
                                }
                               newHolder.mFileItem.setBackground(context.getResources().getDrawable(R.drawable.bg_selector));
                            }
                        }
                    }
                } else { //读取其他文件图标
                    // Files use the regular background, and their icon is picked from the
                    // extension returned by getExtraName.
                    newHolder.mFileItem.setBackground(context.getResources().getDrawable(R.drawable.bg_selector));
                    String encodedPath = null;
                    // UTF-8 is a charset every Java platform must support, so this catch is not
                    // expected to run.
                    try {
                        encodedPath = URLEncoder.encode(path, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String token = ToolUtils.getH100Token();
                    String currentGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                    // The full-file URL is used only for GIFs, so they can animate. Still images
                    // use the thumbnail URL below, which requests quality 3.
                    String imagePath = currentGateway + "/rest/1.0/file?access_token=" + token + "&action=download&path=" + encodedPath;
                    String thumbPath = currentGateway + "/rest/1.1/file?access_token=" + token + "&action=get_thumbnail&quality=3&path=" + encodedPath;
                    // With a null or empty gateway the method returns here, so this row gets no
                    // icon and skips the visibility step at the end.
                    if(currentGateway != null && currentGateway.length() > 0){
                        String extraName = item.getExtraName();
                        if( HSTypeResource.get().isImageFile(extraName)){
                                if ("gif".equals(extraName)) {
                                    // GIFs are cached on disk by their source data and show a
                                    // placeholder while loading.
                                    Glide.with(context).load(imagePath).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(false).
                                            placeholder(R.mipmap.l_pic).into(newHolder.mFileImage);
                                }else {
                                    try {
                                        // Thumbnails load through HSLoadCachePolicy, which also
                                        // receives the token. An IllegalArgumentException from it
                                        // is only logged.
                                        HSLoadCachePolicy.loadSmallCache(context, item, thumbPath, ((ViewHolder) holder).mFileImage,token);
                                    }catch (IllegalArgumentException e){
                                        e.printStackTrace();
                                    }
                                }
                        } else if (HSTypeResource.get().isVideoFile(extraName)) {
                            String encode = null;
                            try {
                                encode = URLEncoder.encode(path, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            String token1 = ToolUtils.getH100Token();
                            // Video thumbnails use a separate moviethumb_download request, built
                            // from a fresh token and gateway lookup.
                            String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP) + "/rest/1.1/file";
                            String videoRequestUrl = url + "?access_token=" + token1 + "&action=moviethumb_download" + "&path=" + encode;
                            HSLoadCachePolicy.loadVideoThumbnail(context, item, videoRequestUrl, newHolder.mFileImage);

                        }else if("qsv".equals(extraName)){
                            Glide.with(context).load(R.mipmap.vid_qiy).into(newHolder.mFileImage);
                        }
                        else {
                            // Any other extension gets its icon from HSApplication.getFileIconId.
                            Glide.with(context).load(HSApplication.getFileIconId(extraName)).into(newHolder.mFileImage);
                        }
                    }else {
                        return;
                    }
                }
                // Rows with double_backup_status 2, 3, 6 or 7 are collapsed to zero size. Every
                // other status restores full width and wrapped height, because a recycled holder
                // may still be collapsed from an earlier bind.
                if (item.getDouble_backup_status() == 2 || item.getDouble_backup_status() == 3 || item.getDouble_backup_status() == 7 || item.getDouble_backup_status() == 6){
                    newHolder.setVisibility(false);
                }else {
                    newHolder.setVisibility(true);
                }
            }
        }
    }

    /**
     * Left empty because RecyclerView invokes the payload version above, whose default would
     * otherwise forward here.
     */
    @RequiresApi(api = 16)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * Counts the rows plus one each for the header and footer. For example, 10 files with both
     * give 12, and the footer sits at position 11.
     */
    @Override
    public int getItemCount() {
        int size = fileItems.size();
        if (haveHeaderView()){
            size ++;
        }
        if (haveFooterView() ){
            size ++;
        }
        return  size;
    }
    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * The header takes position 0 and the footer the last position; with neither, every position
     * is a normal row.
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeaderView(position)){
            return TYPE_HEAD;
        }else if (isFooterView(position)){
            return TYPE_FOOTER;
        }else {
            return  TYPE_NORMAL;
        }
    }

    /**
     * Redraws all positions so the footer picks up the new visibility.
     */
    public void setFooterViewIsVisible(boolean visible){
        this.isVisible = visible;
        notifyDataSetChanged();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
    /**
     * Each file item is its own section.
     */
    @Override
    public Object[] getSections() {
        return fileItems.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return 0;
    }

    /**
     * Positions past the end map to the last item, so with 5 items position 7 gives section 4.
     * With an empty list, the position is returned unchanged.
     */
    @Override
    public int getSectionForPosition(int position) {
        return (position >= fileItems.size() && fileItems.size() > 0) ? fileItems.size() - 1 : position;
    }

    /**
     * Asks the gateway's count_dir action for a folder's total size and writes the formatted
     * result into mFileSize. The path is stored as the view's tag before the request, and both
     * callbacks drop the reply unless the tag still equals dirPath, so a holder recycled to
     * another row meanwhile keeps its own text. When no gateway is saved, nothing is sent and the
     * pending text stays.
     */
    private void getDirSpace(String dirPath, final TextView mFileSize){
        String token = ToolUtils.getH100Token();
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        Map<String, String> map = new HashMap<>();
        if(gateway != null && gateway.length() > 0){
            map.put("access_token", token);
            map.put("action", "count_dir");
            String encode = null;
            try {
                encode = URLEncoder.encode(dirPath,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            map.put("path", encode);
            mFileSize.setTag(dirPath);
            HSH100OKHttp.getInstance().get(context, gateway + "/rest/1.0/file", map, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // A null response leaves the pending text in place. A reply without total_size
                    // shows the failure text, and a JSON error is only logged.
                    if(response != null && dirPath.equals(mFileSize.getTag())){
                        try {
                            if(response.has("total_size")){
                                String totalSize = response.getString("total_size");
                                mFileSize.setText(ToolUtils.formatSize(context, Float.parseFloat(totalSize)));
                            }else{
                                mFileSize.setText(context.getString(R.string.fail_to_get));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onFailure(int statusCode, String error) {
                    // A reply for a path this view no longer shows is ignored, so it cannot
                    // overwrite another row's text.
                    if (!dirPath.equals(mFileSize.getTag())) {
                        return;
                    }
                    mFileSize.setText(context.getString(R.string.fail_to_get));
                }
            });
        }
    }
    /**
     * Only the first header is kept, and later calls are ignored. It is stretched to full width
     * and inserted at position 0, which moves every file row down by one.
     */
    public void addHeadView(View view){
        if (VIEW_HEADER != null){
            return;
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        this.VIEW_HEADER = view;
        notifyItemInserted(0);
    }
    /**
     * Only the first footer is kept. The field is set before notifying, so getItemCount already
     * includes the footer: with 5 files and no header, the insert is reported at position 5.
     */
    public void addFooterView(View view){
        if (VIEW_FOOTER != null){
            return;
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.VIEW_FOOTER = view;
        notifyItemInserted(getItemCount() - 1);
    }

    private boolean isHeaderView(int position) {
        return haveHeaderView() && position == 0;
    }

    /**
     * Depends on getItemCount, so it follows the current list size.
     */
    private boolean isFooterView(int position) {
        return haveFooterView() && position == getItemCount()-1;
    }

    private boolean haveHeaderView() {
        return VIEW_HEADER != null;
    }

    private boolean haveFooterView() {
        return VIEW_FOOTER != null;
    }
    /**
     * Holds the footer's container, whose visibility onBindViewHolder toggles, and its text view.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder{
        LinearLayout llFooterView;
        TextView content;
        public FooterViewHolder(View itemView) {
            super(itemView);
            llFooterView = (LinearLayout) itemView.findViewById(R.id.llFooterView);
            content = (TextView) itemView.findViewById(R.id.content);
        }
    }
    /**
     * Wraps VIEW_HEADER and tags the view with itself.
     */
    class HeadViewHolder extends RecyclerView.ViewHolder{

        HeadViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(itemView);
        }
    }
    public void setChangeListener(ChangeListener changeListener){
        this.changeListener = changeListener;
    }
    /**
     * Callback that refresh runs after the data set change has been reported.
     */
    public interface ChangeListener{
        void onChange();
    }
        /**
         * Row views for one file item; the row view is tagged with itself.
         */
        class ViewHolder extends RecyclerView.ViewHolder{
        private TextView mFileName;
        private TextView mFileTime;
        private TextView mFileSize;
        private ImageView mFileImage;
        private ImageView mDlna;
        private RelativeLayout mFileItem;
        /**
         * Collapsing sets GONE and also zero width and height, so the hidden row takes no space in
         * the list; showing restores full width and wrapped height. The cast holds because rows
         * are inflated with the RecyclerView as their parent.
         */
        public void setVisibility(boolean show){
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (show){
                param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            }else {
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
            // Names wrap to at most two lines and end with an ellipsis when longer.
            mFileName.setMaxLines(2);
            mFileName.setEllipsize(TextUtils.TruncateAt.END);
            mFileTime = (TextView) view.findViewById(R.id.file_time);
            mFileSize = (TextView) view.findViewById(R.id.file_size);
            mFileImage = (ImageView) view.findViewById(R.id.file_image);
            mDlna = view.findViewById(R.id.iv_dlna);
            mFileItem = (RelativeLayout) view.findViewById(R.id.file_item);
        }
    }
}
