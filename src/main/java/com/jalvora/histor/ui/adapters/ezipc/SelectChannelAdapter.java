/*
 * Binds each DVR channel to a row whose look follows the item's own isSelect flag. A selected
 * channel gets the selected background, checked icon and white text, and any other channel gets
 * the unselected set. Selection lives in the beans, so a change shows once the row is rebound.
 */
package com.jalvora.histor.ui.adapters.ezipc;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.ezipc.DVRInfoListBean;

import java.util.List;

/**
 * DVR通道选择列表的适配器
 */
public class SelectChannelAdapter extends BaseQuickAdapter<DVRInfoListBean.DvrChannelBean, BaseViewHolder> {
    public SelectChannelAdapter(int layoutResId, List<DVRInfoListBean.DvrChannelBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, DVRInfoListBean.DvrChannelBean item) {
        if (item.isSelect()){
            baseViewHolder.setBackgroundRes(R.id.ll,R.drawable.channel_sel_bg);
            baseViewHolder.setImageResource(R.id.iv,R.mipmap.channel_che);
            baseViewHolder.setTextColor(R.id.tv, Color.parseColor("#FFFFFFFF"));
        }else {
            baseViewHolder.setBackgroundRes(R.id.ll,R.drawable.channel_unsel_bg);
            baseViewHolder.setImageResource(R.id.iv,R.mipmap.channel_unche);
            baseViewHolder.setTextColor(R.id.tv, Color.parseColor("#FF6F7B93"));
        }
        // The label formats R.string.channel with the item's channel number as its argument.
        baseViewHolder.setText(R.id.tv, mContext.getString(R.string.channel, Integer.valueOf(item.getChannel_no())));
    }
}
