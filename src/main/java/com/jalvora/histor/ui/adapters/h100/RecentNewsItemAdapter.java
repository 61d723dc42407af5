/*
 * Backs a list view with log entries through BaseAdapter. Each row shows the entry's message, user
 * and raw time text, with the icon hidden. setObjects copies the given rows into the adapter's own
 * list and triggers a redraw. getView reuses a recycled row and its ViewHolder, kept in the view's
 * tag.
 */
package com.jalvora.histor.ui.adapters.h100;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.RecentNewsListBean;

import java.util.ArrayList;
import java.util.List;

public class RecentNewsItemAdapter extends BaseAdapter {


    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Owned by the adapter. setObjects copies into it rather than keeping the caller's list.
     */
    private List<RecentNewsListBean.RecentNewsBean> objects = new ArrayList<>();

    public RecentNewsItemAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Shows the given log rows in place of the current ones.
     */
    public void setObjects(List<RecentNewsListBean.RecentNewsBean> objects) {
        this.objects.clear();
        this.objects.addAll(objects);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public RecentNewsListBean.RecentNewsBean getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not follow an entry when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered. Its holder is stored as the
        // tag, so later calls for a reused view read it back below.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.recent_news_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        holder = (ViewHolder) view.getTag();
        initializeViews(getItem(i), holder);
        return view;
    }

    private void initializeViews(RecentNewsListBean.RecentNewsBean item, ViewHolder holder) {
        holder.newsImage.setVisibility(View.GONE);
        holder.newsAction.setText(item.getLogMsg());
        holder.newsUser.setText(item.getLogUser());
        // The time string is shown as received, without the formatting
        // LatestNewsRecyclerViewAdapter applies.
        holder.newsTime.setText(item.getLogTime());
    }

    static class ViewHolder {
        @BindView(R.id.news_image)
        ImageView newsImage;
        @BindView(R.id.news_user)
        TextView newsUser;
        @BindView(R.id.news_action)
        TextView newsAction;
        @BindView(R.id.news_date_and_time)
        TextView newsTime;

        /**
         * ButterKnife fills the annotated fields from the row view.
         */
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
