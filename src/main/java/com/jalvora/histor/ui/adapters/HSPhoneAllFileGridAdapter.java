/*
 * Shows the file items of an HSFileItemSet as square cells in a RecyclerView, each with an image,
 * a name and a selection mark. The cell edge is a quarter of the screen width less a margin,
 * computed once in the constructor. Click, long-click and touch listeners are stored first and
 * attached to each cell as it is created, so they must be set before the views are built.
 * selectRangeChange toggles the selection of a run of rows and mirrors each change into
 * HSApplication, and getSelectedSize counts the selected items.
 */
package com.jalvora.histor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.HSFileItemSet;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;

import java.util.List;

public class HSPhoneAllFileGridAdapter extends RecyclerView.Adapter<HSPhoneAllFileGridAdapter.ViewHolder> {

    private static final String TAG = "HSPhoneAllFileGridAdapter";
    private Context mContext;
    private HSFileItemSet mData;

    private LayoutInflater mInflater;
    private boolean isEdit;
    private int itemWidth;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private View.OnTouchListener touchListener;

    public HSPhoneAllFileGridAdapter(Context context, HSFileItemSet item, boolean edit) {
        mContext = context;
        mData = item;
        mInflater = LayoutInflater.from(mContext);
        isEdit = edit;
        // Example: on a screen 1080 pixels wide, (1080 - 30) / 4 = 262 pixels after integer
        // division; bindData uses this value for both width and height.
        itemWidth = (mContext.getApplicationContext().getResources().getDisplayMetrics().widthPixels - 30 )/4;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.music_grid_item, parent, false);
        // The listeners are read here, when a cell is created; cells created before a setter call
        // keep the listener they were given.
        view.setOnClickListener(clickListener);
        view.setOnLongClickListener(longClickListener);
        view.setOnTouchListener(touchListener);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Binding uses only the HSFileItem inside the wrapper at this position.
        HSFileItemForOperation item = mData.getFileItems().get(position);
        holder.bindData(item.getFileItem());

    }

    @Override
    public int getItemCount() {
        return mData.getFileItems().size();
    }

    public void refresh(HSFileItemSet fileItemSet, boolean edit){
        mData = fileItemSet;
        isEdit = edit;
        notifyDataSetChanged();
    }

    public void setClickListener(View.OnClickListener clickListener){
        this.clickListener = clickListener;

    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        ImageView mImageView;
        TextView mTextView;
        ImageView mSelected;
        public ViewHolder(View itemView) {
            super(itemView);

            mImageView = itemView.findViewById(R.id.iv_image);
            mSelected = itemView.findViewById(R.id.iv_selected);
            mTextView = itemView.findViewById(R.id.music_name);
        }

        public void bindData(HSFileItem item){
            boolean selected = item.isSelected();
            String extension = item.getExtraName();
            mTextView.setText(item.getFileName());

            // The image's layout params are overwritten on every bind, so each cell image is a
            // square of itemWidth by itemWidth pixels.
            ViewGroup.LayoutParams imageViewParams = mImageView.getLayoutParams();
            imageViewParams.width = itemWidth ;
            imageViewParams.height = itemWidth;
            mImageView.setLayoutParams(imageViewParams);

            if (item.isDirectory()){
                Glide.with(mContext).load(R.mipmap.folder).into(mImageView);;
            }
            else {
                if (HSTypeResource.get().isImageFile(extension)){
                    mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Images and videos are loaded by Glide from the local file path, cropped to
                    // fill the square, with a placeholder shown until loading ends.
                    Glide.with(mContext).load(item.getFilePath()).placeholder(R.mipmap.g_pic_def).into(mImageView);
                }
                else if (HSTypeResource.get().isVideoFile(extension)){
                    mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(mContext).load(item.getFilePath()).placeholder(R.mipmap.vid).into(mImageView);
                }
                else{
                    // Glide.clear cancels any load still pending for this recycled view, so a late
                    // image or video frame cannot replace the type icon set next.
                    Glide.clear(mImageView);
                    mImageView.setImageResource(HSApplication.getFileIconId(extension));
                }
            }

            // This is set on every bind so a recycled cell does not keep the mark of its previous
            // item.
            mSelected.setVisibility(selected ? View.VISIBLE : View.GONE);

        }
    }

    /**
     *  切换范围内item的选中状态
     * @param rowNow 起始位置
     * @param rowNext 结束位置（含）
     * @param isSelected 未使用
     */
   public void selectRangeChange(int rowNow, int rowNext, boolean isSelected) {
        // Nothing happens if rowNow is negative or rowNext is past the end, and the loop does not
        // run if rowNow is greater than rowNext. Each row in the inclusive range is flipped, not
        // set. For rows 2 to 4 with only row 3 selected, rows 2 and 4 become selected and row 3
        // becomes unselected, and each is added to or removed from HSApplication to match.
        if (rowNow >= 0 && rowNext < mData.getFileItems().size()) {
            while (rowNow <= rowNext) {
                HSFileItemForOperation selectedItem = getItem(rowNow);
                if (selectedItem.getFileItem().isSelected() == false) {
                    selectedItem.getFileItem().setSelected(true);
                    HSApplication.getInstance().addFileItem(mData.getFileItems().get(rowNow));
                    // Only the changed row is redrawn, not the whole list.
                    notifyItemChanged(rowNow);
                } else {
                    selectedItem.getFileItem().setSelected(false);
                    HSApplication.getInstance().removeFileItem(mData.getFileItems().get(rowNow));
                    notifyItemChanged(rowNow);
                }
                rowNow ++;
            }
        }
    }
    private HSFileItemForOperation getItem(int position) {
        return  mData.getFileItems().get(position);
    }
  public List<HSFileItemForOperation> getItemList(){

        return mData.getFileItems();
    }

    public int getSelectedSize(){
        // An empty list returns 0 before the loop; otherwise the result is the number of wrapped
        // items whose selected flag is set.
        if(mData.getFileItems().isEmpty()){
            return 0;
        }
        int size =0;
        for(HSFileItemForOperation itemForOperation:mData.getFileItems()){
            if(itemForOperation.getFileItem().isSelected()){
                size++;
            }
        }

        return size;
    }
}
