/*
 * Shows plugin beans in a RecyclerView, with an optional header view before them and an optional
 * footer view after them. setPlugins replaces the list and works out two flags that only the
 * footer reads: whether any plugin can be upgraded, and whether the cached plugin with id 7 calls
 * for the CDN line. refreshCurrentPlugin copies progress fields onto one stored bean and notifies
 * with a payload, so binding redraws only the status views. A header shifts plugin indexes by one,
 * which getRealPosition and refreshCurrentPlugin both undo.
 */
package com.jalvora.histor.ui.adapters.h100;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jalvora.histor.R;
import com.jalvora.histor.h100.smartlife.HSPluginUtil;
import com.jalvora.histor.h100.smartlife.data.HSPluginBean;
import com.jalvora.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.jalvora.histor.h100.smartlife.data.source.local.HSPluginsLocalDataSource;
import com.jalvora.histor.h100.smartlife.data.source.remote.HSPluginsRemoteDataSource;
import com.jalvora.histor.ui.view.SectorProgressBar;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.RegionUtil;

import java.util.ArrayList;
import java.util.List;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class HSH100SmartLifeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Any non-empty payload selects the partial refresh in onBindViewHolder; the string itself is
     * never compared.
     */
    private static final String PAYLOAD = "payloadTag";
    private Context mContext;
    private View.OnClickListener clickListener;
    /**
     * Header and footer are single caller-supplied views, wrapped directly in onCreateViewHolder,
     * and whether each is non-null decides if the first and last positions are taken.
     */
    private View mFooterView;
    private View mHeaderView;
    private List<HSPluginBean> mPlugins = new ArrayList<>();
    /**
     * Set by setPlugins when any plugin reports upgradable 1; the footer then shows the badge dot.
     */
    private boolean upgradable = false;
    /**
     * Set by setPlugins from the cached plugin with id 7; when true the footer shows the CDN line
     * instead of the badge.
     */
    private boolean cdnUpgrade = false;

    public static final int HEADER = 1;  //说明是带有Header的
    public static final int ITEM = 2;
    public static final int FOOTER = 3;  //说明是带有Footer的

    public HSH100SmartLifeAdapter(Context context) {
        mContext = context;
    }

    public void setPlugins(List<HSPluginBean> plugins) {
        // Both flags start false on each call, so an empty list, a region or device check that
        // fails, a missing cache or a thrown version compare leaves them false.
        upgradable = false;
        cdnUpgrade = false;
        if (mPlugins != null && mPlugins.size() > 0) {
            mPlugins.clear();
        }
        // With no plugins the list stays empty, both flags stay false, and the full notify still
        // rebinds the header and footer.
        if (plugins.isEmpty()) {
            notifyDataSetChanged();
            return;
        }
        // Stops at the first plugin with upgradable 1; for example values [0, 1, 0] set the flag
        // at index 1.
        for (int i = 0; i < plugins.size(); i++) {
            if (plugins.get(i).getUpgradable() == 1) {
                upgradable = true;
                break;
            }
        }
        // The CDN flag is worked out only when both the region check and the device check pass,
        // and it reads the repository's cached plugins rather than the list passed in.
        if (RegionUtil.isChineseMainLand() && HSH100Util.isSupportCDNDevice()) {
            List<HSPluginBean> cachedPlugins = HSPluginsRepository.getInstance(HSPluginsRemoteDataSource.getInstance(mContext), HSPluginsLocalDataSource.getInstance()).getCachedPlugins();
            if (cachedPlugins != null) {
                for (HSPluginBean hsPluginBean : cachedPlugins) {
                    if (hsPluginBean.getId() == 7) {
                        // This local int shadows the boolean field of the same name, so the field
                        // set above is not changed in this block.
                        int upgradable = hsPluginBean.getUpgradable();
                        // Upgradable -1 sets the flag when the latest version is V1.1.0 or higher;
                        // 0, and any value other than -1, 0 or 1, clears it.
                        if (upgradable != -1) {
                            if (upgradable != 0) {
                                if (upgradable != 1) {
                                    cdnUpgrade = false;
                                } else {
                                    // With upgradable 1 the flag is true only when the current
                                    // version is below V1.1.0 and the latest is at or above it:
                                    // current V1.0.5 with latest V1.2.0 gives true, current V1.1.0
                                    // gives false.
                                    try {
                                        if (HSH100Util.compareVersion(hsPluginBean.getCurrentVer(), "V1.1.0") >= 0) {
                                            cdnUpgrade = false;
                                        } else {
                                            if (HSH100Util.compareVersion(hsPluginBean.getLatestVer(), "V1.1.0") >= 0) {
                                                cdnUpgrade = true;
                                            } else {
                                                cdnUpgrade = false;
                                            }
                                        }
                                    } catch (Exception e) {
                                        // If compareVersion throws, cdnUpgrade keeps the false it
                                        // got at the start of setPlugins.
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                cdnUpgrade = false;
                            }
                        } else {
                            try {
                                if (HSH100Util.compareVersion(hsPluginBean.getLatestVer(), "V1.1.0") >= 0) {
                                    cdnUpgrade = true;
                                } else {
                                    cdnUpgrade = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }
            }
        }

        // The new elements go into the adapter's own list only after the flags are known, and one
        // full notify then rebinds the header, the items and the footer.
        mPlugins.addAll(plugins);
        notifyDataSetChanged();
    }

    public void refreshCurrentPlugin(HSPluginBean plugin) {
        if (mPlugins.isEmpty()) {
            return;
        }
        // Only the first bean with a matching id is updated; with no match nothing is changed or
        // notified.
        for (int i = 0; i < mPlugins.size(); i ++) {
            if (mPlugins.get(i).getId() == plugin.getId()) {
                mPlugins.get(i).setStatus(plugin.getStatus());
                mPlugins.get(i).setShowSuccessTip(plugin.isShowSuccessTip());
                mPlugins.get(i).setNowdl(plugin.getNowdl());
                mPlugins.get(i).setTotaldl(plugin.getTotaldl());
                mPlugins.get(i).setUpgradable(plugin.getUpgradable());
                // Adapter positions are shifted by one when a header is present: a match at list
                // index 2 is notified at position 3.
                int index = (mHeaderView != null) ? i + 1 : i;
                // The payload makes onBindViewHolder call only refreshTargetView, keeping the icon
                // and name; the footer flags are not recomputed here.
                notifyItemChanged(index,PAYLOAD);
                break;
            }
        }
    }

    public List<HSPluginBean> getmPlugins() {
        return mPlugins;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //如果有头部和尾部的话
        if (viewType == HEADER) {
            // The header and footer types occur only when their views are non-null, because
            // getItemViewType checks them; the click listener is read at creation, so
            // setClickListener must come first.
            mHeaderView.setOnClickListener(clickListener);
            return new HeaderViewHolder(mHeaderView);
        }
        if (viewType == FOOTER) {
            mFooterView.setOnClickListener(clickListener);
            return new FooterViewHolder(mFooterView);
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_smart_life, parent, false);
        view.setOnClickListener(clickListener);
        return new ItemViewHolder(view);
    }

    /**
     * RecyclerView calls the payload overload below, which does all the binding, so this overload
     * is left empty.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List<Object> payloads) {
        // The holder's class picks the path; a plugin row binds fully when payloads are empty and
        // redraws only its status views when a payload from refreshCurrentPlugin is present.
        if (viewHolder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) viewHolder).bindView();
        } else if (viewHolder instanceof FooterViewHolder) {
            ((FooterViewHolder) viewHolder).bindView();
        } else {
            //这里加载数据的时候要注意，是从1开始，因为position 0已经被header占用了
            int pos = getRealPosition(viewHolder);
            //如果payloads是空的，则证明是第一次初始化
            if (payloads.isEmpty()) {
                ((ItemViewHolder) viewHolder).bindView(pos);
            } else {
                ((ItemViewHolder) viewHolder).refreshTargetView(mPlugins.get(pos));
            }
        }
    }

    public int getRealPosition(RecyclerView.ViewHolder holder) {
        // With a header, layout position 1 maps to plugin 0; without one the position is used as
        // is.
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public int getItemCount() {
        // Counts the plugins plus one for each extra view, so 3 plugins with a header and a footer
        // give 5.
        int begin = mPlugins != null ? mPlugins.size() : 0;
        if (mHeaderView != null) {
            begin++;
        }
        //如果有尾部，则添加尾部的数量
        if (mFooterView != null) {
            begin++;
        }
        return begin;
    }

    /**
     * 区分布局
     */
    @Override
    public int getItemViewType(int position) {
        //头部View
        if (mHeaderView != null && position == 0) {
            return HEADER;
        }
        //尾部View
        if (mFooterView != null && position + 1 == getItemCount()) {
            // With 3 plugins, a header and a footer, position 4 is the footer and positions 1 to 3
            // are items.
            return FOOTER;
        }
        return ITEM;
    }

    public void addHeaderView(View headerView) {
        // Any earlier header view is replaced, and position 0 is reported as inserted.
        mHeaderView = headerView;
        notifyItemInserted(0);
    }

    /**
     * 一个类似于header加载的方法。这里加上footer
     */
    public void addFooterView(View footerView) {
        if (mFooterView == null) {
            mFooterView = footerView;
            notifyItemInserted(getItemCount());
        }
    }

    public void removeFooterView() {
        if (mFooterView != null) {
            mFooterView = null;
            // The count is read after clearing, so it equals the old footer's position: 3 plugins
            // plus a header give 4, the footer's former index.
            notifyItemRemoved(getItemCount());
        }
    }


    //item的点击事件,使用的是它自带的OnClickListener
    public void setClickListener(View.OnClickListener mClickListener) {
        // Read only in onCreateViewHolder, so holders created before this call keep the earlier
        // listener.
        clickListener = mClickListener;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_content_view)
        View itemContentView;
        @BindView(R.id.img_plugin)
        ImageView imgPlugin;
        @BindView(R.id.tv_plugin_name)
        TextView tvPluginName;
        @BindView(R.id.tv_description)
        TextView tvDescription;
        @BindView(R.id.tv_uninstall_tag)
        TextView tvUninstallTag;
        @BindView(R.id.sectorProgressBar)
        SectorProgressBar progressBar;
        @BindView(R.id.img_tip)
        ImageView imgTip;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Views are looked up directly, so each id must exist in the item layout or its field
            // stays null.
            itemContentView = itemView.findViewById(R.id.item_content_view);
            imgPlugin = itemView.findViewById(R.id.img_plugin);
            tvPluginName = itemView.findViewById(R.id.tv_plugin_name);
            tvDescription = itemView.findViewById(R.id.tv_description);
            tvUninstallTag = itemView.findViewById(R.id.tv_uninstall_tag);
            progressBar = itemView.findViewById(R.id.sectorProgressBar);
            imgTip = itemView.findViewById(R.id.img_tip);
        }

        public void bindView(int pos) {
            HSPluginBean bean = mPlugins.get(pos);
            imgPlugin.setImageResource(HSPluginUtil.getPluginIconId(bean.getId()));
            tvPluginName.setText(HSPluginUtil.getPluginName(mContext.getApplicationContext(), bean.getId()));
            refreshTargetView(bean);
        }

        private void refreshTargetView(HSPluginBean bean) {
            // The text and color are reset first because holders are reused; statuses that set no
            // text of their own keep this brief description.
            tvDescription.setText(HSPluginUtil.getPluginBriefDes(mContext.getApplicationContext(), bean.getId()));
            tvDescription.setTextColor(ContextCompat.getColor(mContext, R.color.C919bb0));
            // Statuses 1, 3, 5 and 6 make the row unclickable with blue text, and 0, 4 and 14 make
            // it clickable; any other status keeps the clickability and visibility left from the
            // holder's previous use.
            switch (bean.getStatus()) {
                case 0:
                    itemContentView.setClickable(true);
                    progressBar.setVisibility(View.GONE);
                    imgTip.setVisibility(View.GONE);
                    break;
                case 4:
                    itemContentView.setClickable(true);
                    progressBar.setVisibility(View.GONE);
                    // The success text and tip image appear only while the bean's tip flag is set,
                    // and refreshCurrentPlugin copies that flag.
                    if (bean.isShowSuccessTip()) {
                        imgTip.setVisibility(View.VISIBLE);
                        tvDescription.setText(mContext.getString(R.string.installed_success));
                        tvDescription.setTextColor(ContextCompat.getColor(mContext, R.color.bule_51a3ff));
                    } else {
                        imgTip.setVisibility(View.GONE);
                        tvDescription.setTextColor(ContextCompat.getColor(mContext, R.color.C919bb0));
                    }
                    break;
                case 3:
                    itemContentView.setClickable(false);
                    progressBar.setVisibility(View.GONE);
                    imgTip.setVisibility(View.GONE);
                    tvDescription.setText(mContext.getString(R.string.plugin_installing));
                    tvDescription.setTextColor(ContextCompat.getColor(mContext, R.color.bule_51a3ff));
                    break;
                case 1:
                    itemContentView.setClickable(false);
                    progressBar.setVisibility(View.VISIBLE);
                    imgTip.setVisibility(View.GONE);
                    // Float division gives a rounded percentage: nowdl 512 and totaldl 2048 give
                    // 0.25 × 100 = 25, shown as the downloading text plus "25%".
                    int progress = Math.round(((float) bean.getNowdl() / bean.getTotaldl()) * 100);
                    progressBar.setProgress(progress);
                    tvDescription.setText(mContext.getString(R.string.plugin_downloading) + progress + "%");
                    tvDescription.setTextColor(ContextCompat.getColor(mContext, R.color.bule_51a3ff));
                    break;
                case 6:
                    itemContentView.setClickable(false);
                    progressBar.setVisibility(View.GONE);
                    imgTip.setVisibility(View.GONE);
                    tvDescription.setText(mContext.getString(R.string.plugin_wating));
                    tvDescription.setTextColor(ContextCompat.getColor(mContext, R.color.bule_51a3ff));
                    break;
                case 5:
                    itemContentView.setClickable(false);
                    progressBar.setVisibility(View.VISIBLE);
                    imgTip.setVisibility(View.GONE);
                    int value = Math.round(((float) bean.getNowdl() / bean.getTotaldl()) * 100);
                    progressBar.setProgress(value);
                    tvDescription.setText(mContext.getString(R.string.plugin_updating) + value + "%");
                    tvDescription.setTextColor(ContextCompat.getColor(mContext, R.color.bule_51a3ff));
                    break;
                case 14:
                    itemContentView.setClickable(true);
                    progressBar.setVisibility(View.GONE);
                    imgTip.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.img_right_jump)
        ImageView imgRightJump;
        private Badge badge;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            imgRightJump = itemView.findViewById(R.id.img_right_jump);
        }

        public void bindView() {
            tvTitle.setText(mContext.getString(R.string.smart_life));
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_more)
        TextView tvMove;
        @BindView(R.id.tv_cdn)
        TextView tvCDN;
        private Badge badge;

        public FooterViewHolder(View view) {
            super(view);
            tvMove = view.findViewById(R.id.tv_more);
            tvCDN = view.findViewById(R.id.tv_cdn);
            // Each holder builds its badge once and attaches it to the "more" text, at the top-end
            // corner with its shadow off.
            badge = new QBadgeView(mContext)
                    .bindTarget(tvMove)
                    .setBadgeGravity(Gravity.TOP | Gravity.END)
                    .setBadgePadding(7, true)
                    .setBadgeTextColor(R.color.Cfe5753)
                    .setGravityOffset(0f, 0f, true)
                    .setShowShadow(false);
        }

        public void bindView() {
            // cdnUpgrade takes priority: the CDN line is shown and the badge hidden. Otherwise the
            // badge shows a dot only when some plugin can be upgraded. In this badge library, 0
            // hides the badge and -1 draws a dot without a number.
            if (cdnUpgrade) {
                tvCDN.setVisibility(View.VISIBLE);
                badge.setBadgeNumber(0);
            } else {
                tvCDN.setVisibility(View.GONE);
                if (upgradable) {
                    badge.setBadgeNumber(-1);
                } else {
                    badge.setBadgeNumber(0);
                }
            }
        }
    }
}
