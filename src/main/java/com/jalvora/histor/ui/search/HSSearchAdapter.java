/*
 * Feeds a RecyclerView of search results from a caller-owned list of HSFileItem, mixing title rows
 * and file rows in one list. Each item's header id picks the row kind: 1 inflates a title row, and
 * any other value inflates a file row bound by SearchViewHodler. All binding goes through the
 * payload overload, which hands the item and its payloads to the holder's bindHolder.
 */
package com.jalvora.histor.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;

import java.util.List;

public class HSSearchAdapter extends RecyclerView.Adapter<MyViewHolder> {

    private Context mContext;
    private List<HSFileItem> files;
    private int title;
    private View.OnClickListener clickListener;

    /**
     * Only the list reference is kept, so the caller must notify the adapter after changing it;
     * positions index straight into it.
     */
    public HSSearchAdapter(Context mContext, List<HSFileItem> files) {
        this.mContext = mContext;
        this.files = files;
    }

    public void setOnItemClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MyViewHolder holder;
        if (viewType == 1) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_search_device_title, parent, false);
            holder = new TitleViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.file_list_item, parent, false);
            // The listener is attached only when a row is created, so it must be set before the
            // first layout; rows created earlier keep whatever listener was set then.
            view.setOnClickListener(clickListener);
            holder = new SearchViewHodler(view, mContext);
        }
        return holder;
    }

    /**
     * Left empty because binding happens in the payload overload below, which RecyclerView calls
     * and which does not delegate here.
     */
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

    }

    /**
     * 局部刷新
     */
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position, @NonNull List payloads) {
        holder.bindHolder(files.get(position), payloads);
    }

    @Override
    public int getItemViewType(int position) {
        // The header id doubles as the view type that onCreateViewHolder switches on.
        return files.get(position).getHeaderId();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class TitleViewHolder extends MyViewHolder {

        private TextView tvTitile;

        public TitleViewHolder(View view) {
            super(view);
            tvTitile = view.findViewById(R.id.tvTitile);
        }

        @Override
        public void bindHolder(HSFileItem files, List payloads) {
            tvTitile.setText(files.getType());
        }
    }

    public interface OnClickListener {
        void onItemClick(List<HSFileItem> hsFileItems, int position, int showType);
    }

}
