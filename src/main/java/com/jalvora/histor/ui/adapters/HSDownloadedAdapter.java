package com.jalvora.histor.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.utils.ToolUtils;

import java.io.File;
import java.util.List;

/**
 * List adapter of downloaded files
 */
public class HSDownloadedAdapter extends HSFileAdapter {
    private boolean hasFooter;
    public static final int NORMAL = 0;
    public static final int FOOTER = 1;
    private String footerText; //text shown in the footer row

    public HSDownloadedAdapter(Context context, List<HSFileItemForOperation> mData, boolean isEdit) {
        super(context, mData, isEdit);
    }
    /**
     *  Get time string of the file
     */
    @Override
    public String getTime(HSFileItem item) {
        // The time shown here comes from the local file's last-modified stamp, not from
        // item.getModifyDate(). File.lastModified() returns 0 when the file does not exist.
        File file = new File(item.getFilePath());
        return ToolUtils.dataTransferForW100(file.lastModified(), "yyyy-MM-dd HH:mm");
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is footer
        if (hasFooter && position == getCount() - 1) {
            return FOOTER;
        }
        return NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * When hasFooter is set, one row is added after the data rows. getItemViewType relies on this,
     * so the footer always sits at index super.getCount().
     */
    @Override
    public int getCount() {
        if (hasFooter) {
            return super.getCount() + 1;
        }
        return super.getCount();
    }
    /**
     * Get file cells, including the footer row
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == FOOTER) {  //Last row is footer
            // The footer row is inflated fresh on every call and convertView is never reused for
            // it. When footerText is empty, the layout's own text stays.
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_footer_view, null);
            if (!TextUtils.isEmpty(footerText)) {
                TextView textView = convertView.findViewById(R.id.content);
                textView.setText(footerText);
            }
        } else { //The first n rows are file list
            convertView = super.getView(position, convertView, parent);
        }
        return convertView;
    }
    /**
     * Set the text of the bar at the end of the list
     */
    public void setFooterText(String footerText) {
        this.footerText = footerText;
        notifyDataSetChanged();
    }

    public boolean isHasFooter() {
        return hasFooter;
    }

    /**
     * This does not call notifyDataSetChanged, so the list shows the changed row count only after
     * the next notify, for example from setFooterText.
     */
    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

}
