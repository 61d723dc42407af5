/*
 * Shows bound IP cameras in a RecyclerView, followed by one trailing add tile. generateData keeps
 * only beans with bind == 1 in bindData, copies them into totalData and then appends one shared
 * add bean. So totalData holds bindData.size() + 1 entries, and the add tile sits at index
 * bindData.size(). The isEdit flag switches every tile between browse mode, where tapping opens
 * the camera, and edit mode, where delete, rename and motion-detection controls appear. Some of
 * those controls also depend on status 0 and on the H100 version check. Every tap goes to the
 * single OnIPCItemListener.
 */
package com.jalvora.histor.ui.adapters.ezipc;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.ezipc.IPCInfoListBean;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.ui.adapters.ezipc.interfaces.OnIPCItemListener;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频摄像机绑定适配器
 */

public class IPCBindListAdapter extends RecyclerView.Adapter {
    /**
     * View types returned by getItemViewType: ADD for the trailing tile, ITEM for each bound
     * camera.
     */
    public static final int ADD = 1;
    private static final int ITEM = 2;
    public static final int SPAN_COUNT_GRID = 2;


    private Context mContext;
    private String saveGateway;
    private String h100AccessToken;

    private List<IPCInfoListBean.IPCListBean> bindData = new ArrayList<>();
    private List<IPCInfoListBean.IPCListBean> totalData = new ArrayList<>();
    private OnIPCItemListener onIPCItemListener;
    /**
     * Created once, on the first generateData, and reused by every later setData, so the add tile
     * keeps the same bean and the description text it read then.
     */
    private IPCInfoListBean.IPCListBean addBean;
    /**
     * setEdit changes this without notifying, so it shows only on the next bind; showEdit also
     * notifies.
     */
    private boolean isEdit;

    public void setOnIPCItemListener(OnIPCItemListener onIPCItemListener) {
        this.onIPCItemListener = onIPCItemListener;
    }

    /**
     * Rebuilds both lists in place. Because getTotalData and getBindData return these same list
     * objects, anyone holding them sees the new contents.
     */
    public void setData(List<IPCInfoListBean.IPCListBean> ipcBeans) {
        generateData(ipcBeans);
        notifyDataSetChanged();
    }

    boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public List<IPCInfoListBean.IPCListBean> getTotalData() {
        return totalData;
    }

    public List<IPCInfoListBean.IPCListBean> getBindData() {
        return bindData;
    }

    public IPCBindListAdapter(Context context, List<IPCInfoListBean.IPCListBean> ipcBeans) {
        mContext = context;
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        generateData(ipcBeans);
    }

    public void showEdit() {
        isEdit = true;
        notifyDataSetChanged();
    }

    /**
     * The adapter issues no notify here, so tiles keep their edit look until something rebinds
     * them, such as a setData call from the onRefreshIPCItem handler.
     */
    public void showEditDone() {
        isEdit = false;
        if (onIPCItemListener != null) {
            onIPCItemListener.onRefreshIPCItem();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == ADD) {
            view = LayoutInflater.from(mContext).inflate(R.layout.ipc_add, parent, false);
            return new AddViewHolder(view);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.ipc_item, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The add holder receives its bean directly; the item holder looks its bean up in
        // totalData by position.
        if (holder instanceof AddViewHolder) {
            AddViewHolder addViewHolder = (AddViewHolder) holder;
            addViewHolder.bindView(totalData.get(position));
        } else {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.bindView(position);
        }

    }

    @Override
    public int getItemCount() {
        return totalData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with three bound cameras, totalData has four entries. Position 3 equals
        // bindData.size() and gets ADD; positions 0 to 2 get ITEM.
        return position == bindData.size() ? ADD : ITEM;
    }

    /**
     * ipcBeans must not be null, since the for-each loop dereferences it. An empty input, or one
     * with no bind == 1 beans, leaves only the add bean, so the count is 1.
     */
    private void generateData(List<IPCInfoListBean.IPCListBean> ipcBeans) {
        totalData.clear();
        bindData.clear();

        for (IPCInfoListBean.IPCListBean bean : ipcBeans) {
            if (bean.getBind() == 1) {
                bindData.add(bean);
            }
        }

        if (addBean == null) {
            addBean = new IPCInfoListBean.IPCListBean();
            addBean.setType("ADD");
            addBean.setDev_desc(mContext.getString(R.string.new_add));
        }

        if (bindData.size() != 0) {
            totalData.addAll(bindData);
        }

        totalData.add(addBean);

    }

    private class AddViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout ll;
        private TextView tv;
        private ImageView iv;

        AddViewHolder(View itemView) {
            super(itemView);
            ll = itemView.findViewById(R.id.ll_add_ipc);
            tv = itemView.findViewById(R.id.tv_add_ipc);
            iv = itemView.findViewById(R.id.iv_add_ipc);

        }

        public void bindView(final IPCInfoListBean.IPCListBean ipcListBean) {
            tv.setText(ipcListBean.getDev_desc());
            // Clicks reach the listener only while ll is enabled; edit mode disables it below and
            // greys the label.
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onIPCItemListener != null) {
                        onIPCItemListener.onAddIPCItemClicked();
                    }
                }
            });

            if (isEdit) {
                ll.setEnabled(false);
                tv.setTextColor(HSApplication.getInstance().getResources().getColor(R.color.Cffdbdddf));
            } else {
                ll.setEnabled(true);
                tv.setTextColor(HSApplication.getInstance().getResources().getColor(R.color.C919bb0));
            }
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * COUNT is taken from this array, so imageViews always matches the number of ids.
         */
        private int[] viewId = new int[]{R.id.img1, R.id.img2, R.id.img3, R.id.img4};
        private final int COUNT = viewId.length;


        private LinearLayout root1;
        private ImageView imageView;
        private ImageView imgDelete;
        private ImageView[] imageViews = new ImageView[COUNT];
        private LinearLayout grid;
        private TextView ipcName;
        private TextView ipcPro;
        private RelativeLayout rlSwitch;
        private TextView tvState;
        private View cover;
        private TextView tvSwitch;
        private ImageView ivSwitch;

        ItemViewHolder(View view) {
            super(view);
            ipcName = view.findViewById(R.id.ipc_name);
            ipcPro = view.findViewById(R.id.ipc_protocol);
            cover = view.findViewById(R.id.cover);
            imgDelete = view.findViewById(R.id.delete);
            tvState = view.findViewById(R.id.state);
            grid = view.findViewById(R.id.grid);
            rlSwitch = view.findViewById(R.id.rl_switch);
            tvSwitch = view.findViewById(R.id.tv_switch);
            ivSwitch = view.findViewById(R.id.iv_switch);

            for (int i = 0; i < COUNT; i++) {
                imageViews[i] = view.findViewById(viewId[i]);
            }

            root1 = view.findViewById(R.id.root1);
            imageView = view.findViewById(R.id.img);

        }

        public LinearLayout getGrid() {
            return grid;
        }


        public void bindView(int position) {
            final IPCInfoListBean.IPCListBean bean = totalData.get(position);

            // Attached on every bind, but the delete icon is visible only in edit mode, through
            // setEnabled.
            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onIPCItemListener != null) {
                        onIPCItemListener.onIPCItemDeleteClicked(bean);
                    }
                }
            });


            String channel_name = bean.getChannel_name();
            if (!TextUtils.isEmpty(channel_name)) {
                ipcName.setText(channel_name);
            } else {
                // With no channel name, a label is derived from dev_desc by keeping the text
                // between the first and last '-'. For "X-Cam-01" that gives "Cam" and then
                // "Cam(sn)".
                String name = bean.getDev_desc();
                KLog.e("name:" + name + " sn：" + bean.getSn());

                // substring throws when dev_desc has fewer than two '-': for "X-Y" it is
                // substring(2,1), and with none it is substring(0,-1). The catch leaves name as
                // the whole dev_desc. A null dev_desc throws too, leaves name null and falls to
                // the generic ipc string.
                try {
                    name = name.substring(name.indexOf("-") + 1, name.lastIndexOf("-"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (null != name) {
                    ipcName.setText(name + "(" + bean.getSn() + ")");
                } else {
                    ipcName.setText(R.string.ipc);
                }

                // Saves the shown text back as the channel name, so later binds take the first
                // branch and skip the derivation.
                bean.setChannel_name(ipcName.getText().toString());
            }

            // 1 maps to ONVIF and 2 to RTSP; 0 and any unlisted value show the hik string.
            int protocol = bean.getProtocol();
            switch (protocol) {
                case 0:
                    ipcPro.setText(mContext.getString(R.string.hik_protocol));
                    break;
                case 1:
                    ipcPro.setText(mContext.getString(R.string.onvif_protocol));
                    break;
                case 2:
                    ipcPro.setText(mContext.getString(R.string.rtsp_protocol));
                    break;
                default:
                    ipcPro.setText(mContext.getString(R.string.hik_protocol));
                    break;
            }

            root1.setVisibility(View.VISIBLE);

            // Status 0 hides the state label and shows the normal icon. Statuses 1 to 4 show a
            // label with the offline or fail icon.
            int status = bean.getStatus();
            switch (status) {
                case 0:
                    tvState.setVisibility(View.GONE);
                    imageView.setImageResource(R.mipmap.ipc_nor);
                    break;
                case 1:
                    tvState.setVisibility(View.VISIBLE);
                    tvState.setText(R.string.off_line);
                    imageView.setImageResource(R.mipmap.ipc_offline);
                    break;
                case 2:
                    tvState.setVisibility(View.VISIBLE);
                    tvState.setText(R.string.to_be_verified);
                    imageView.setImageResource(R.mipmap.ipc_fail);
                    break;
                case 3:
                    tvState.setVisibility(View.VISIBLE);
                    tvState.setText(R.string.ipc_connecting);
                    imageView.setImageResource(R.mipmap.ipc_offline);
                    break;
                case 4:
                    tvState.setVisibility(View.VISIBLE);
                    tvState.setText(R.string.ipc_lock);
                    imageView.setImageResource(R.mipmap.ipc_offline);
                    break;
                default:
                    break;
            }

            // 0 shows the switch as on and 1 as off. 2 replaces the text with "no dynamic
            // monitoring" and hides the switch.
            int detect_opts = bean.getDetect_opts();
            switch (detect_opts) {
                case 0:
                    tvSwitch.setText(R.string.ipc_dynamic_monitoring);
                    ivSwitch.setImageResource(R.mipmap.switch_on);
                    ivSwitch.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    tvSwitch.setText(R.string.ipc_dynamic_monitoring);
                    ivSwitch.setImageResource(R.mipmap.switch_off);
                    ivSwitch.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    tvSwitch.setText(R.string.no_dynamic_monitoring);
                    ivSwitch.setImageResource(0);
                    ivSwitch.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }


            // setEnabled sets visibility first. The grid listener is then replaced with an empty
            // one, so tapping a tile while editing does not open the camera.
            if (isEdit) {
                setEnabled();
                grid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                ipcName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onIPCItemListener != null) {
                            onIPCItemListener.onIPCItemNameClicked(bean);
                        }
                    }
                });


                ivSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onIPCItemListener != null) {
                            onIPCItemListener.onIPCItemDetectiveClicked(bean);
                        }
                    }
                });

                // Rename and motion-switch taps need status 0 and a version passing
                // isH100NewVersion. On an older version, setEnabled has already disabled the name
                // and hidden the switch row. Any other status disables all three controls.
                if (bean.getStatus() == 0) {
                    if (HSH100Util.isH100NewVersion(mContext, FileConstants.VERSION_H100_Second_IPC)) {
                        ipcName.setEnabled(true);
                        rlSwitch.setEnabled(true);
                        ivSwitch.setEnabled(true);
                    }
                } else {
                    ipcName.setEnabled(false);
                    rlSwitch.setEnabled(false);
                    ivSwitch.setEnabled(false);
                }

            } else {
                // Browse mode: the delete icon and cover are hidden, and tapping the grid opens
                // the camera.
                setDisabled();
                imgDelete.setVisibility(View.GONE);
                grid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onIPCItemListener != null) {
                            onIPCItemListener.onIPCItemClicked(bean);
                        }
                    }
                });
            }
        }


        /**
         * Browse look: the protocol is shown, the cover, delete icon and switch row are hidden,
         * and the name is not clickable.
         */
        private void setDisabled() {
            ipcName.setEnabled(false);
            ipcPro.setVisibility(View.VISIBLE);
            cover.setVisibility(View.GONE);
            imgDelete.setVisibility(View.GONE);
            rlSwitch.setVisibility(View.GONE);
        }

        /**
         * Edit look: the cover and delete icon are always shown and the protocol is hidden. Name
         * editing and the switch row appear only when the device passes the
         * VERSION_H100_Second_IPC check.
         */
        private void setEnabled() {
            if (HSH100Util.isH100NewVersion(mContext, FileConstants.VERSION_H100_Second_IPC)) {
                ipcName.setEnabled(true);
                rlSwitch.setVisibility(View.VISIBLE);
            } else {
                ipcName.setEnabled(false);
                rlSwitch.setVisibility(View.GONE);
            }
            cover.setVisibility(View.VISIBLE);
            imgDelete.setVisibility(View.VISIBLE);
            ipcPro.setVisibility(View.GONE);

        }
    }
}
