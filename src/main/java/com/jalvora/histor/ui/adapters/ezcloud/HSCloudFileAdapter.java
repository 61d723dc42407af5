/*
 * Renders one row per map entry, reading values by key and checking their types before use, so a
 * missing or wrongly typed value leaves its field blank instead of failing. The isEdit flag, fixed
 * at construction, decides whether each row shows a choice box that reflects the entry's
 * selection. The list is held by reference, so the screen's changes appear once the adapter is
 * told its data changed.
 */
package com.jalvora.histor.ui.adapters.ezcloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.ToolUtils;

import java.util.List;
import java.util.Map;

/**
 * The folders and files of a cloud menu. Each entry is the map the restore screen builds from the
 * cloud's reply: "image" (icon resource), "name", "size" (kilobytes, files only), "time" (update
 * time in milliseconds) and "isSelected". Taps reach the screen through the list's item click
 * listener.
 */
public class HSCloudFileAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mData;
    private boolean isEdit;

    public HSCloudFileAdapter(Context context, List<Map<String, Object>> data, boolean isEdit) {
        mContext = context;
        mData = data;
        this.isEdit = isEdit;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.file_list_item, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.file_image);
            holder.name = (TextView) convertView.findViewById(R.id.file_name);
            holder.size = (TextView) convertView.findViewById(R.id.file_size);
            holder.time = (TextView) convertView.findViewById(R.id.file_time);
            holder.choiceBox = (ImageView) convertView.findViewById(R.id.choice_box);
            holder.more = convertView.findViewById(R.id.imgMoreOperate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> entry = mData.get(position);
        Object image = entry.get("image");
        // Only an Integer resource id is applied; with anything else, no image is set on this
        // bind.
        if (image instanceof Integer) {
            holder.image.setImageResource((Integer) image);
        }
        // String.valueOf turns a missing name into the text "null" rather than throwing.
        holder.name.setText(String.valueOf(entry.get("name")));
        // Folders carry the int 0 as size, files a long; only files show one.
        Object size = entry.get("size");
        holder.size.setText(size instanceof Long ? HSFileUtil.formatEZCLoudFromSize((Long) size) : "");
        Object time = entry.get("time");
        // The time is read as milliseconds and shown to the minute; a missing or non-Long time
        // leaves the field empty.
        holder.time.setText(time instanceof Long ? ToolUtils.dateToString((Long) time, "yyyy-MM-dd HH:mm") : "");
        if (isEdit) {
            holder.choiceBox.setVisibility(View.VISIBLE);
            // Boolean.TRUE.equals treats a missing or non-Boolean isSelected as unselected without
            // any unboxing of null.
            holder.choiceBox.setSelected(Boolean.TRUE.equals(entry.get("isSelected")));
        } else {
            holder.choiceBox.setVisibility(View.GONE);
        }
        // The more-operations view is looked up without a cast and checked for null, so it is
        // hidden only when the layout has it.
        if (holder.more != null) {
            holder.more.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView name;
        TextView size;
        TextView time;
        ImageView choiceBox;
        View more;
    }
}
