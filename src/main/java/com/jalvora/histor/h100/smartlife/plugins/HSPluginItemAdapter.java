/*
 * Shows plugins in a RecyclerView as two sections, each with its own header row: plugins not yet
 * installed (belongDoneList 0) and installed plugins. setPlugins splits the incoming list, orders
 * the available section and fills the flat mPlugins list that every bind reads.
 * refreshCurrentPlugin patches one row's status and download progress through a payload bind. The
 * installed header's buttons switch sort mode. Starting sort snapshots mPlugins so Cancel can
 * restore it. Drags start from a row's handle via OnStartDragListener. Finishing sends the
 * non-header beans, in display order, to HSPluginsRepository for processing and saving in the
 * local data source.
 */
package com.jalvora.histor.h100.smartlife.plugins;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Preconditions;
import com.jalvora.histor.R;
import com.jalvora.histor.h100.smartlife.HSPluginUtil;
import com.jalvora.histor.h100.smartlife.data.HSPluginBean;
import com.jalvora.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.jalvora.histor.h100.smartlife.data.source.local.HSPluginsLocalDataSource;
import com.jalvora.histor.h100.smartlife.data.source.remote.HSPluginsRemoteDataSource;
import com.jalvora.histor.ui.view.RoundProgressBar;
import com.jalvora.histor.utils.HSH100Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * Header rows are ordinary HSPluginBean objects. Only their type string ("available_header_type"
 * or "installed_header_type") tells them apart from plugin rows.
 */
public class HSPluginItemAdapter extends RecyclerView.Adapter {
    /**
     * View type constants returned by getItemViewType and switched on in onCreateViewHolder.
     */
    public static final int TYPE_AVAILABLE_HEADER = 1;
    public static final int TYPE_NORMAL = 2;
    public static final int TYPE_INSTALLED_HEADER = 3;
    /**
     * Only its presence matters: it makes the payload list non-empty, so the bind takes the
     * partial refreshView path instead of a full bindView.
     */
    private static final String PAYLOAD = "payloadTag";
    private IWidgetOnClick mIWidgetOnClick;
    /**
     * IDLE is normal mode; ING means the installed section is being reordered. Every row bind and
     * the installed header's labels read it.
     */
    private SortState mSortState = SortState.IDLE;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * The rows actually displayed, headers included; getItemCount, getItemViewType and every bind
     * index into it.
     */
    private List<HSPluginBean> mPlugins;
    /**
     * Built alongside mPlugins in setPlugins. When a drag order has been recorded, it also gets
     * the installed header and the reordered installed plugins, and a deep copy of it becomes
     * mTmpPlugins.
     */
    private List<HSPluginBean> mDefaultPlugins;
    /**
     * Copy of the installed tail of mPlugins, taken when sorting starts and again when it
     * finishes. It is the preferred order reference passed to sortOriginalPlugins.
     */
    private List<HSPluginBean> mSortInstalledPlugins;
    /**
     * Deep copy of the installed tail, taken each time a dragged row is released.
     */
    private List<HSPluginBean> mTmpSortInstalledPlugins;
    /**
     * Snapshot of mPlugins taken when sorting starts; Cancel copies it back.
     */
    private List<HSPluginBean> mTmpPlugins;
    private OnStartDragListener mStartDragListener;
    private List<HSPluginBean> mAvailablePlugins;
    /**
     * Working list of not-installed plugins; sortAvaiablePlugins removes entries from it as it
     * places them.
     */
    private List<HSPluginBean> mUnSortAviPlugins;
    private List<HSPluginBean> mInstalledPlugins;

    /**
     * The three section lists stay null until setPlugins gets a non-empty list.
     * getInstallHeaderPos and onItemClear need them, so setPlugins must run first.
     */
    public HSPluginItemAdapter(Context context, OnStartDragListener startDragListener) {
        mContext = context;
        mStartDragListener = startDragListener;
        mPlugins = new ArrayList<>();
        mDefaultPlugins = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    public void setPlugins(List<HSPluginBean> list) {
        // A null or empty list leaves the current rows and all lists untouched.
        if (list == null || list.size() == 0) {
            return;
        }
        if (mPlugins != null) {
            mPlugins.clear();
        }

        if (mDefaultPlugins != null) {
            mDefaultPlugins.clear();
        }

        if (mAvailablePlugins != null) {
            mAvailablePlugins.clear();
        }

        if (mUnSortAviPlugins != null) {
            mUnSortAviPlugins.clear();
        }

        if (mInstalledPlugins != null) {
            mInstalledPlugins.clear();
        }

        mAvailablePlugins = new ArrayList<>();
        mUnSortAviPlugins = new ArrayList<>();
        mInstalledPlugins = new ArrayList<>();
        // belongDoneList 0 means available; any other value puts the plugin in the installed
        // section.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getBelongDoneList() == 0) {
                mUnSortAviPlugins.add(list.get(i));
            } else {
                mInstalledPlugins.add(list.get(i));
            }
        }

        // Each header is added only when its section has items. With no available plugins, the
        // installed header lands at position 0.
        if (mUnSortAviPlugins.size() > 0) {
            sortAvaiablePlugins();
            HSPluginBean headerBean = new HSPluginBean();
            headerBean.setType("available_header_type");
            mPlugins.add(headerBean);
            mDefaultPlugins.add(headerBean);
            mPlugins.addAll(mAvailablePlugins);
            mDefaultPlugins.addAll(mAvailablePlugins);
        }


        if (mInstalledPlugins.size() > 0) {
            HSPluginBean headerBean = new HSPluginBean();
            headerBean.setType("installed_header_type");
            // Taken only after a drag has been released (mTmpSortInstalledPlugins set) and a sort
            // snapshot exists.
            if (mTmpSortInstalledPlugins != null && mTmpSortInstalledPlugins.size() > 0) {
                if (mTmpPlugins != null && mTmpPlugins.size() > 0) {
                    try {
                        List<HSPluginBean> installedCopy = HSPluginUtil.deepCopy(mInstalledPlugins);
                        mDefaultPlugins.add(headerBean);
                        /* 已安装插件*/
                        List<HSPluginBean> sortResult = HSPluginUtil.sortOriginalPlugins(mSortInstalledPlugins == null ? mTmpSortInstalledPlugins : mSortInstalledPlugins, installedCopy);
                        mDefaultPlugins.addAll(mDefaultPlugins.size(), sortResult);
                        // Replaces the sort snapshot, so a later Cancel restores this rebuilt list
                        // rather than the older one.
                        mTmpPlugins = HSPluginUtil.deepCopy(mDefaultPlugins);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    HSPluginUtil.deepCopy(mInstalledPlugins);
                    // mPlugins gets the installed plugins in the incoming order in both branches.
                    mPlugins.add(headerBean);
                    mPlugins.addAll(mPlugins.size(), mInstalledPlugins);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                mPlugins.add(headerBean);
                mPlugins.addAll(mPlugins.size(), mInstalledPlugins);
            }

        }

        notifyDataSetChanged();
    }

    /**
     * Moves the first bean with id 4, then 7, 3, 2 and 1 to the front of mAvailablePlugins, then
     * appends the rest in their original order. Example: ids [1, 5, 7, 4] become [4, 7, 1, 5].
     */
    private void sortAvaiablePlugins() {
        if (mUnSortAviPlugins.size() > 0) {
            for (int i = 0; i < mUnSortAviPlugins.size(); i++) {
                // The break is needed: remove shifts later entries left, so going on with the same
                // index would skip one. Only the first bean with a given id is moved per pass.
                if (mUnSortAviPlugins.get(i).getId() == 4) {
                    mAvailablePlugins.add(mUnSortAviPlugins.get(i));
                    mUnSortAviPlugins.remove(i);
                    break;
                }
            }
        }

        if (mUnSortAviPlugins.size() > 0) {
            for (int i = 0; i < mUnSortAviPlugins.size(); i++) {
                if (mUnSortAviPlugins.get(i).getId() == 7) {
                    mAvailablePlugins.add(mUnSortAviPlugins.get(i));
                    mUnSortAviPlugins.remove(i);
                    break;
                }
            }
        }



        if (mUnSortAviPlugins.size() > 0) {
            for (int i = 0; i < mUnSortAviPlugins.size(); i++) {
                if (mUnSortAviPlugins.get(i).getId() == 3) {
                    mAvailablePlugins.add(mUnSortAviPlugins.get(i));
                    mUnSortAviPlugins.remove(i);
                    break;
                }
            }
        }

        if (mUnSortAviPlugins.size() > 0) {
            for (int i = 0; i < mUnSortAviPlugins.size(); i++) {
                if (mUnSortAviPlugins.get(i).getId() == 2) {
                    mAvailablePlugins.add(mUnSortAviPlugins.get(i));
                    mUnSortAviPlugins.remove(i);
                    break;
                }
            }
        }


        if (mUnSortAviPlugins.size() > 0) {
            for (int i = 0; i < mUnSortAviPlugins.size(); i++) {
                if (mUnSortAviPlugins.get(i).getId() == 1) {
                    mAvailablePlugins.add(mUnSortAviPlugins.get(i));
                    mUnSortAviPlugins.remove(i);
                    break;
                }
            }
        }


        // Moves a second bean with id 1 if one is still left; with unique ids it finds nothing.
        if (mUnSortAviPlugins.size() > 0) {
            for (int i = 0; i < mUnSortAviPlugins.size(); i++) {
                if (mUnSortAviPlugins.get(i).getId() == 1) {
                    mAvailablePlugins.add(mUnSortAviPlugins.get(i));
                    mUnSortAviPlugins.remove(i);
                    break;
                }
            }
        }

        // Whatever no pass picked keeps its relative order at the end.
        if (mUnSortAviPlugins.size() > 0) {
            mAvailablePlugins.addAll(mUnSortAviPlugins);
        }
    }

    /**
     * Updates the first row whose id matches, copying status, success-tip flag, downloaded and
     * total bytes and the upgradable flag into the displayed bean. No match means no change.
     */
    public void refreshCurrentPlugin(HSPluginBean refreshPlugin) {
        if (mPlugins.isEmpty()) {
            return;
        }
        for (int i = 0; i < mPlugins.size(); i++) {
            if (mPlugins.get(i).getId() == refreshPlugin.getId()) {
                mPlugins.get(i).setStatus(refreshPlugin.getStatus());
                mPlugins.get(i).setShowSuccessTip(refreshPlugin.isShowSuccessTip());
                mPlugins.get(i).setNowdl(refreshPlugin.getNowdl());
                mPlugins.get(i).setTotaldl(refreshPlugin.getTotaldl());
                mPlugins.get(i).setUpgradable(refreshPlugin.getUpgradable());
                // The payload makes onBindViewHolder call only refreshView, so icon, name,
                // description and the drag listener are not rebound.
                notifyItemChanged(i, PAYLOAD);
                break;
            }
        }
    }

    /**
     * Header types get their own layouts; every other type, TYPE_NORMAL included, inflates a
     * plugin row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_AVAILABLE_HEADER) {
            View view = inflater.inflate(R.layout.plugins_header, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == TYPE_INSTALLED_HEADER) {
            View view = inflater.inflate(R.layout.installed_plugins_header, parent, false);
            return new InstalledHeaderViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_plugin, parent, false);
            return new ItemViewHolder(view);
        }
    }

    /**
     * Left empty because RecyclerView calls the payload overload below, which does all the
     * binding.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * Header holders always rebind their title. Plugin rows get a full bind when there is no
     * payload and only a status refresh when refreshCurrentPlugin supplied one.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.bindView(position);
        } else if (holder instanceof InstalledHeaderViewHolder) {
            InstalledHeaderViewHolder installedHeaderViewHolder = (InstalledHeaderViewHolder) holder;
            installedHeaderViewHolder.bindView(position);
        } else if (payloads.isEmpty()) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.bindView(position);
        } else {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.refreshView(mPlugins.get(position));
        }
    }

    /**
     * Maps the row's bean type string to a view type; any type other than the two header strings,
     * null included, is a plugin row.
     */
    @Override
    public int getItemViewType(int position) {
        Preconditions.checkNotNull(mPlugins);
        HSPluginBean plugin = mPlugins.get(position);
        String type = plugin.getType();
        if ("available_header_type".equals(type)) {
            return TYPE_AVAILABLE_HEADER;
        } else if ("installed_header_type".equals(type)) {
            return TYPE_INSTALLED_HEADER;
        } else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public int getItemCount() {
        return mPlugins != null ? mPlugins.size() : 0;
    }

    /**
     * Returns the live mPlugins list, not a copy, so a caller's reordering of it shows directly in
     * the adapter.
     */
    public List<?> getTotalData() {
        return mPlugins;
    }

    /**
     * Position of the installed header. It is -1 with no installed plugins and 0 with no available
     * section. Otherwise it sits after the available header and items: three available plugins
     * give header 0, items 1–3, installed header 4.
     */
    public int getInstallHeaderPos() {
        if (mInstalledPlugins.size() == 0) {
            return -1;
        }
        if (mAvailablePlugins.size() == 0) {
            return 0;
        }
        return mAvailablePlugins.size() + 1;
    }

    public void addIWidgetOnClickListener(IWidgetOnClick iWidgetOnClick) {
        mIWidgetOnClick = iWidgetOnClick;
    }

    /**
     * IDLE is normal display; ING is sort mode, with drag handles on installed rows.
     */
    enum SortState {
        IDLE,
        ING
    }

    /**
     * One plugin row. The operate button's action depends on the bean status; in sort mode the row
     * shows only a drag handle.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        /**
         * Action name handed to IWidgetOnClick; refreshTargetView sets it to "install", "update"
         * or "remove".
         */
        String toAction = null;
        @BindView(R.id.rootView)
        View rootView;
        @BindView(R.id.img_plugin)
        ImageView imgPlugin;
        @BindView(R.id.img_drag)
        ImageView tvDrag;
        @BindView(R.id.tv_plugin_name)
        TextView tvPluginName;
        @BindView(R.id.tv_description)
        TextView tvDescription;
        @BindView(R.id.btn_operate)
        TextView btnOperate;
        @BindView(R.id.tv_cdn)
        TextView tvCDN;
        @BindView(R.id.tv_status)
        TextView tvStatus;
        @BindView(R.id.tv_pro_status)
        TextView tvProStatus;
        @BindView(R.id.circle_progressbar)
        RoundProgressBar progressbar;
        @BindView(R.id.progress_view)
        View progressView;
        @BindView(R.id.status_view)
        View statusView;
        /**
         * QBadgeView dot on the plugin name: badge number -1 shows a dot without a number, 0 hides
         * it.
         */
        private Badge badge;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            badge = new QBadgeView(mContext)
                    .bindTarget(tvPluginName)
                    .setBadgeGravity(Gravity.END | Gravity.TOP)
                    .setBadgePadding(8, true)
                    .setGravityOffset(0, 0, true)
                    .setBadgeTextColor(R.color.Cfe5753)
                    .setShowShadow(false);
        }

        /**
         * Sets the parts that depend only on the plugin id (icon, name, description), then the
         * status-dependent parts through refreshView.
         */
        public void bindView(int position) {
            HSPluginBean plugin = mPlugins.get(position);
            imgPlugin.setImageResource(HSPluginUtil.getPluginIconId(plugin.getId()));
            toAction = "install";
            tvPluginName.setText(HSPluginUtil.getPluginName(mContext.getApplicationContext(), plugin.getId()));
            tvDescription.setText(HSPluginUtil.getPluginDetailDes(mContext.getApplicationContext(), plugin.getId()));
            refreshView(plugin);
            // Touching the handle starts the drag at once through the listener supplied to the
            // adapter.
            tvDrag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mStartDragListener.onStartDrag(ItemViewHolder.this);
                    }
                    // Returning false leaves the touch event unconsumed.
                    return false;
                }
            });
        }


        /**
         * Available plugins, and every plugin when not sorting, show their normal button or
         * status. Installed plugins in sort mode show only the drag handle.
         */
        private void refreshView(HSPluginBean plugin) {
            if (mSortState == SortState.IDLE || plugin.getBelongDoneList() == 0) {
                refreshTargetView(plugin);
                tvDrag.setVisibility(View.GONE);
            } else {
                tvDrag.setVisibility(View.VISIBLE);
                btnOperate.setVisibility(View.GONE);
                statusView.setVisibility(View.GONE);
            }
        }

        /**
         * Colours and the blue button background are reset on every call because holders are
         * recycled. A row last shown as FAILED would otherwise keep its red button.
         */
        private void refreshTargetView(HSPluginBean plugin) {
            tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.a1_blue_color));
            tvProStatus.setTextColor(ContextCompat.getColor(mContext, R.color.a1_blue_color));
            tvDescription.setTextColor(ContextCompat.getColor(mContext, R.color.C919bb0));
            btnOperate.setBackgroundResource(R.drawable.operate_blue_button_selector);
            btnOperate.setTextColor(ContextCompat.getColor(mContext, R.color.bule_51a3ff));
            switch (plugin.getStatus()) {
                case HSPluginsRepository.AVAILABLE:
                    btnOperate.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    btnOperate.setText(mContext.getString(R.string.add));
                    toAction = "install";
                    break;
                case HSPluginsRepository.INSTALLED:
                    btnOperate.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                    // Upgradable 1 turns the button into Update; otherwise it uninstalls.
                    if (plugin.getUpgradable() == 1) {
                        btnOperate.setText(mContext.getString(R.string.plugin_update));
                        toAction = "update";
                    } else {
                        btnOperate.setText(mContext.getString(R.string.uninstall));
                        toAction = "remove";
                    }
                    break;
                case HSPluginsRepository.FAILED:
                    btnOperate.setBackgroundResource(R.drawable.operate_red_button_selector);
                    btnOperate.setTextColor(ContextCompat.getColor(mContext, R.color.warning_text));
                    btnOperate.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                    btnOperate.setText(mContext.getString(R.string.retry));
                    // Retry repeats the action that fits the plugin: install if not installed,
                    // update if upgradable, otherwise remove.
                    if (plugin.getBelongDoneList() == 0) {
                        toAction = "install";
                    } else if (plugin.getUpgradable() == 1) {
                        toAction = "update";
                    } else {
                        toAction = "remove";
                    }
                    break;
                case HSPluginsRepository.DOWNLOADING:
                    btnOperate.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    tvStatus.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    tvProStatus.setText(mContext.getString(R.string.plugin_downloading));
                    // Percentage of bytes downloaded, rounded: 30 of 120 gives 25. A total of 0
                    // makes the float division infinite or NaN, which Math.round turns into
                    // Integer.MAX_VALUE or 0.
                    int progress = Math.round(plugin.getNowdl() * 1.0f / plugin.getTotaldl() * 100);
                    progressbar.setProgress(progress);
                    break;
                case HSPluginsRepository.INSTALLING:
                    btnOperate.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    tvStatus.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    tvStatus.setText(mContext.getString(R.string.plugin_installing));
                    break;
                case HSPluginsRepository.UPDATING:
                    btnOperate.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    tvStatus.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    tvStatus.setText(mContext.getString(R.string.plugin_updating));
                    break;
                case HSPluginsRepository.WAITING:
                    btnOperate.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    tvStatus.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    tvStatus.setText(mContext.getString(R.string.plugin_wating));
                    break;
                case HSPluginsRepository.REMOVING:
                    btnOperate.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    tvStatus.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    tvStatus.setText(mContext.getString(R.string.uninstalling));
                    break;
            }

            // Only plugin 7 on a device where isSupportCDNDevice is true gets the CDN tag, based
            // on its versions against "V1.1.0". If an update is pending, the tag shows only when
            // the current version is below it and the latest is at least it, and then the dot is
            // hidden; otherwise the dot shows.
            if (HSH100Util.isSupportCDNDevice() && plugin.getId() == 7) {
                if (plugin.getUpgradable() == 1) {
                    try {
                        if (HSH100Util.compareVersion(plugin.getCurrentVer(), "V1.1.0") >= 0) {
                            tvCDN.setVisibility(View.GONE);
                            badge.setBadgeNumber(-1);
                        } else {
                            if (HSH100Util.compareVersion(plugin.getLatestVer(), "V1.1.0") >= 0) {
                                tvCDN.setVisibility(View.VISIBLE);
                                badge.setBadgeNumber(0);
                            } else {
                                tvCDN.setVisibility(View.GONE);
                                badge.setBadgeNumber(-1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        // Upgradable -1 shows the tag when the latest version is at least
                        // "V1.1.0". The dot stays hidden in every branch here.
                        if (plugin.getUpgradable() == -1){
                            if (HSH100Util.compareVersion(plugin.getLatestVer(), "V1.1.0") >= 0) {
                                tvCDN.setVisibility(View.VISIBLE);
                                badge.setBadgeNumber(0);
                            } else {
                                tvCDN.setVisibility(View.GONE);
                                badge.setBadgeNumber(0);
                            }
                        } else {
                            tvCDN.setVisibility(View.GONE);
                            badge.setBadgeNumber(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Any other plugin never shows the CDN tag, and gets the dot only when an update
                // is pending.
                tvCDN.setVisibility(View.GONE);
                if (plugin.getUpgradable() == 1) {
                    badge.setBadgeNumber(-1);
                } else {
                    badge.setBadgeNumber(0);
                }
            }

            // toAction is read when the click happens, so it uses the value set by the most recent
            // refresh of this holder.
            btnOperate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIWidgetOnClick != null) {
                        mIWidgetOnClick.onRightWidgetClick(plugin, toAction);
                    }
                }
            });
        }

        /**
         * Dims the row while it is being dragged.
         */
        @Override
        public void onItemSelected() {
            rootView.setAlpha(0.5f);
        }

        /**
         * Records the installed section as it stands after the drag for the next setPlugins, then
         * restores full opacity.
         */
        @Override
        public void onItemClear() {
            // The installed rows are the last mInstalledPlugins.size() entries. With 8 rows and 3
            // installed, this is subList(5, 8).
            List<HSPluginBean> plugins = mPlugins.subList(mPlugins.size() - mInstalledPlugins.size(), mPlugins.size());
            try {
                mTmpSortInstalledPlugins = HSPluginUtil.deepCopy(new ArrayList<HSPluginBean>(plugins));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            rootView.setAlpha(1.0f);
        }
    }

    /**
     * Title row for the available section; it has no buttons.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView tvTitle;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The title comes from the bean's type; the type must be non-null or equals throws.
         */
        public void bindView(int position) {
            HSPluginBean plugin = mPlugins.get(position);
            String type = plugin.getType();
            String title = type.equals("available_header_type") ?
                    mContext.getString(R.string.uninstalled_plugin) : mContext.getString(R.string.installed_plugin);
            tvTitle.setText(title);
        }
    }

    /**
     * Installed-section title row holding the Sort/Finish and Cancel buttons that drive
     * mSortState.
     */
    public class InstalledHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_cancel)
        TextView tvCancel;
        @BindView(R.id.tv_sort)
        TextView tvSort;

        public InstalledHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            tvCancel.setOnClickListener(this);
            tvSort.setOnClickListener(this);
            // Sets the labels for the current sort state when the header is created; afterwards
            // only onClick updates them.
            refreshState();
        }

        public void bindView(int position) {
            HSPluginBean plugin = mPlugins.get(position);
            String type = plugin.getType();
            String title = type.equals("available_header_type") ?
                    mContext.getString(R.string.uninstalled_plugin) : mContext.getString(R.string.installed_plugin);
            tvTitle.setText(title);
        }

        /**
         * IDLE shows "sort" and hides Cancel; sort mode shows "finish" plus Cancel.
         */
        private void refreshState() {
            if (mSortState == SortState.IDLE) {
                tvCancel.setVisibility(View.GONE);
                tvSort.setText(R.string.sort);
            } else {
                tvCancel.setVisibility(View.VISIBLE);
                tvSort.setText(R.string.finish);
            }
        }

        /**
         * Cancel leaves sort mode and puts back the snapshot. Sort either enters sort mode or
         * finishes and saves the new order.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    mSortState = SortState.IDLE;
                    refreshState();
                    notifyDataSetChanged();
                    // mTmpPlugins must already exist, which Sort or setPlugins' drag branch
                    // ensures; otherwise this throws NullPointerException.
                    if (!mTmpPlugins.isEmpty()) {
                        try {
                            // Copies the snapshot instead of adopting it, so the same snapshot can
                            // be restored again after a later drag.
                            mPlugins = HSPluginUtil.deepCopy(mTmpPlugins);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        notifyDataSetChanged();
                    }
                    break;
                case R.id.tv_sort:
                    // Entering sort mode records how the list looked beforehand.
                    if (mSortState == SortState.IDLE) {
                        mSortState = SortState.ING;
                        if (mTmpPlugins == null) {
                            mTmpPlugins = new ArrayList<>();
                        } else {
                            mTmpPlugins.clear();
                        }
                        try {
                            // Deep copy, so dragging the beans in mPlugins cannot change the
                            // snapshot.
                            mTmpPlugins = HSPluginUtil.deepCopy(mPlugins);
                            // A new ArrayList holding the installed tail; it shares the bean
                            // objects with mPlugins.
                            mSortInstalledPlugins = new ArrayList<>(mPlugins.subList(mPlugins.size() - mInstalledPlugins.size(), mPlugins.size()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Finishing records the installed order and hands every non-header bean,
                        // in its displayed order, to the repository.
                        mSortState = SortState.IDLE;
                        List<HSPluginBean> plugins = new ArrayList<>();
                        mSortInstalledPlugins = new ArrayList<>(mPlugins.subList(mPlugins.size() - mInstalledPlugins.size(), mPlugins.size()));

                        if (mPlugins.size() > 0) {
                            for (HSPluginBean plugin : mPlugins) {
                                // Header rows are only display markers, so they are left out of
                                // what is processed and saved.
                                if (!"available_header_type".equals(plugin.getType()) && !"installed_header_type".equals(plugin.getType())) {
                                    plugins.add(plugin);
                                }
                            }
                            // The repository is processed with the new order first, then saved in
                            // the local data source.
                            HSPluginsRepository.getInstance(HSPluginsRemoteDataSource.getInstance(mContext),
                                    HSPluginsLocalDataSource.getInstance()).processLoadedPlugins(plugins);
                            HSPluginsRepository.getInstance(HSPluginsRemoteDataSource.getInstance(mContext),
                                    HSPluginsLocalDataSource.getInstance()).savePluginsInLocalDataSource(plugins);
                        }
                    }
                    // Both branches refresh the header labels and rebind every row, so drag
                    // handles and operate buttons match the new state.
                    refreshState();
                    notifyDataSetChanged();
                    break;
            }
        }
    }
}
