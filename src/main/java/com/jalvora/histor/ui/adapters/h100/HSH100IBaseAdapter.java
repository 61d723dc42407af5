/*
 * Shows a vertical list of file items, each bound by H100IBaseViewHolder, with an optional footer
 * row after the last item. The hasFooter flag is the one switch for the footer: it adds one to
 * getItemCount and makes getItemViewType return FOOTER for that final position. onCreateViewHolder
 * reads the click and long-click listeners when a row is created, so their setters must run before
 * rows are built. refresh swaps in a new list and edit mode and then rebinds every row.
 */
package com.jalvora.histor.ui.adapters.h100;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.ui.viewholder.H100IBaseViewHolder;

import java.util.List;

public class HSH100IBaseAdapter extends RecyclerView.Adapter
	implements SectionIndexer{
	/**
	 * View type codes returned by getItemViewType and checked in onCreateViewHolder to pick which
	 * layout to inflate.
	 */
	public final static int NORMAL = 0;
	public final static int FOOTER = 1;
	private View VIEW_FOOTER;
	protected List<HSFileItemForOperation> itemLists;
	protected Context mContext;
	protected boolean isEdit;
	protected HSFileManager.FileTypeFilter fileTypeFilter;
	protected View.OnLongClickListener longClickListener;
	protected View.OnClickListener clickListener;
	private String footerText;
	/**
	 * Controls getItemCount and getItemViewType; setHasFooter does not notify the adapter, so a
	 * change shows only after a later notify call such as refresh.
	 */
	private boolean hasFooter;


	public HSH100IBaseAdapter(Context mContext,
		List<HSFileItemForOperation> itemLists,
		boolean isEdit,
		HSFileManager.FileTypeFilter fileTypeFilter) {
		this.itemLists = itemLists;
		this.mContext = mContext;
		this.isEdit = isEdit;
		this.fileTypeFilter = fileTypeFilter;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		if (type == FOOTER) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_footer_view, viewGroup, false);
			return new FooterViewHolder(view);
		} else {
			View view = LayoutInflater.from(mContext).inflate(R.layout.h110i_file_list_item, viewGroup, false);
			// Listeners are attached only here, so rows created before setClickListener or
			// setLongClickListener keep whatever listener was set when they were made.
			view.setOnLongClickListener(longClickListener);
			view.setOnClickListener(clickListener);
			return new H100IBaseViewHolder(mContext, view,fileTypeFilter);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof FooterViewHolder) {
			FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
			footerViewHolder.content.setText(footerText);
			// The footer layout stays in place but collapses to GONE when hasFooter is false.
			footerViewHolder.llFooterView.setVisibility(hasFooter?View.VISIBLE:View.GONE);
		}

		// Stops here only if hasFooter is set and this is the last row. The
		// footer row sits one past the last itemLists index.
		if (hasFooter && position == getItemCount() - 1) return;
		if (holder instanceof H100IBaseViewHolder){
			((H100IBaseViewHolder) holder).bindView(itemLists,position,isEdit);
		}

	}

	/**
	 * Keeps only the first view passed in, since later calls return at the null check; it gets
	 * full-width, wrap-content layout params, and the last row is rebound if the footer is on.
	 */
	public void addFooterView(View view) {
		if (VIEW_FOOTER != null) return;
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(param);
		VIEW_FOOTER = view;
		if (hasFooter) notifyItemChanged(getItemCount() - 1);
	}

	private boolean haveFooterView() {
		return VIEW_FOOTER != null;
	}

	private boolean isFooterView(int position) {
		return haveFooterView()&&position==getItemCount()-1;
	}

	public void setFooterText(String text){
		footerText = text;
		// Rebinds the last position; when hasFooter is false that position is the final file row,
		// not the footer.
		notifyItemChanged(getItemCount()-1);
	}

	@Override
	public Object[] getSections() {
		// Each item itself is returned as a section object.
		return itemLists.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Clamps positions past the end to the last item index, e.g. size 5 and position 7 give 4;
		// on an empty list the position is returned unchanged.
		if (position >= itemLists.size()) {
			if (itemLists.size() > 0)
				return itemLists.size() - 1;
		}
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		if (!hasFooter){
			return NORMAL;
		}
		if (position == getItemCount() - 1) return FOOTER;
		return NORMAL;
	}

	@Override
	public int getItemCount() {
		// Example: 10 items with the footer on gives 11 rows, the footer at position 10.
		return  hasFooter?itemLists.size()+1:itemLists.size();
	}

	class FooterViewHolder extends RecyclerView.ViewHolder {
		LinearLayout llFooterView;
		TextView content;

		public FooterViewHolder(View itemView) {
			super(itemView);
			llFooterView = (LinearLayout) itemView.findViewById(R.id.llFooterView);
			content = (TextView) itemView.findViewById(R.id.content);
		}
	}

	public boolean isHasFooter() {
		return hasFooter;
	}

	public void setHasFooter(boolean hasFooter) {
		this.hasFooter = hasFooter;
	}

	public void setLongClickListener(View.OnLongClickListener longClickListener){
		this.longClickListener = longClickListener;
	}
	
	public void setClickListener(View.OnClickListener clickListener){
		this.clickListener = clickListener;
	}

	public void refresh(List<HSFileItemForOperation> lists,boolean isEdit){
		this.itemLists =lists;
		this.isEdit =isEdit ;
		notifyDataSetChanged();
	}


}
