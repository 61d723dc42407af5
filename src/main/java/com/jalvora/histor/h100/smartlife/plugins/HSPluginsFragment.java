/*
 * Shows the plugin list, filters it to the supported plugins for the user's region, and turns
 * install, update and remove taps into presenter calls. onResume starts the presenter, and its
 * results come back through showPlugins and showPluginsState; the first showPlugins after each
 * resume also asks the presenter to refresh. Removal goes through a confirmation dialog whose
 * checkbox sets mClearData, which the presenter call then receives. For plugin id 7 a background
 * query records the CDN state, which only changes the uninstall dialog's text. Drag requests from
 * the adapter are passed to the ItemTouchHelper.
 */
package com.jalvora.histor.h100.smartlife.plugins;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Preconditions;
import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.smartlife.data.HSPluginBean;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.presenter.HSPluginsContract;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.HSUninstallDialog;
import com.jalvora.histor.ui.view.RecyclerViewDivider;
import com.jalvora.histor.utils.BdPanUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.RegionUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.UmAppUtil;
import com.jalvora.histor.utils.UpdateUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用插件界面，实现插件安装、卸载和更新的UI
 */

public class HSPluginsFragment extends Fragment
        implements HSPluginsContract.View, OnStartDragListener {
    @BindView(R.id.rv_plugins_list)
    RecyclerView rvPluginsList;

    private HSPluginItemAdapter mPluginItemAdapter;
    private HSPluginsContract.Presenter mPresenter;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Replaced by each showPlugins call and handed to the adapter as the same list object, so the
     * filtering there edits exactly what the adapter shows.
     */
    private List<HSPluginBean> mPlugins = new ArrayList<>();

    /**
     * Starts false, is updated only by the id-7 CDN query, and only adds a note to that plugin's
     * uninstall dialog.
     */
    private boolean isCDNOpen;
    /**
     * Cleared on each resume so the next showPlugins asks for one refresh; set once that refresh
     * has been requested.
     */
    private boolean mDataRefresh;
    /**
     * The delete-data checkbox state: reset to false each time the uninstall dialog opens, and
     * passed to every setPluginState call, install and update included.
     */
    boolean mClearData = false;

    public static HSPluginsFragment newInstance() {
        return new HSPluginsFragment();
    }

    @Override
    public void setPresenter(HSPluginsContract.Presenter presenter) {
        // A null presenter fails here instead of later in onResume.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_plugins, container, false);
        ButterKnife.bind(this, root);

        initView();

        return root;
    }

    private void initView() {
        //Items
        rvPluginsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        //Items之间间隔的Decoration
        rvPluginsList.addItemDecoration(new RecyclerViewDivider(getActivity(),
                LinearLayoutManager.VERTICAL,
                4,
                getResources().getColor(R.color.gray_item_bg)));//获取加载颜色资源

        mPluginItemAdapter = new HSPluginItemAdapter(getActivity(), this);
        rvPluginsList.setAdapter(mPluginItemAdapter);

        // The callback reads this adapter's list and header position to decide which rows may
        // move.
        mItemTouchHelper = new ItemTouchHelper(new HSItemTouchHelperCallback(mPluginItemAdapter));
        mItemTouchHelper.attachToRecyclerView(rvPluginsList);

        //RecyclerView添加插件左右两侧的点击动作监听
        mPluginItemAdapter.addIWidgetOnClickListener(new IWidgetOnClick() {

            @Override
            public void onLeftWidgetClick(HSPluginBean pluginBean) {}

            @Override
            public void onRightWidgetClick(HSPluginBean pluginBean, String toAction) {
                // The action string comes from the adapter: install and update go straight to the
                // presenter, remove asks for confirmation first, and any other string is ignored.
                if (toAction.equals("install")) {
                    //友盟数据统计
                    UmAppUtil.onEventPlugAdd(UmAppUtil.getPlugValById(pluginBean.getId()));

                    if (pluginBean.getId() == 7) {
                        //统计百度网盘安装量
                        MobclickAgent.onEvent(HSApplication.mContext, "plugin_baidu_install");
                    }
                    pluginBean.setShowSuccessTip(true);
                    mPresenter.setPluginState(getActivity().getApplicationContext(), pluginBean, toAction, mClearData);
                } else if (toAction.equals("update")) {
                    UmAppUtil.onEventPlugUpdate(UmAppUtil.getPlugValById(pluginBean.getId()));
                    mPresenter.setPluginState(getActivity().getApplicationContext(), pluginBean, toAction, mClearData);
                } else if (toAction.equals("remove")) {
                    showPluginUninstallView(pluginBean, toAction);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.start();
        // Cleared after start so the next list that arrives triggers one refresh.
        mDataRefresh = false;
    }

    @Override
    public void showLoadingPluginsError() {
    }

    @Override
    public void showPlugins(List<HSPluginBean> plugins) {
        mPlugins = plugins;

        // 非中国大陆地区，删去爱奇艺、百度网盘和云迁移
        if (!RegionUtil.isChineseMainLand()) {
            for (HSPluginBean pluginBean : plugins) {
                if (1 == pluginBean.getId()) {
                    plugins.remove(pluginBean);
                    break;
                }
            }
            for (HSPluginBean pluginBean : plugins) {
                if (7 == pluginBean.getId()) {
                    plugins.remove(pluginBean);
                    break;
                }
            }

            for (HSPluginBean pluginBean : plugins) {
                if (5 == pluginBean.getId()) {
                    plugins.remove(pluginBean);
                    break;
                }
            }
        }

        // 只保留支持的插件
        if (plugins != null) {
            if (plugins.size() > 0) {
                Iterator<HSPluginBean> iterator = plugins.iterator();
                while (iterator.hasNext()) {
                    HSPluginBean pluginBean = iterator.next();
                    if (1 != pluginBean.getId()
                            && 2 != pluginBean.getId()
                            && 3 != pluginBean.getId()
                            && 4 != pluginBean.getId()
                            && 5 != pluginBean.getId()
                            && 7 != pluginBean.getId()) {
                        iterator.remove();
                    }
                }
            }
        }

        //百度网盘状态查询
        //1.若现版本小于V1.1.0则放行
        //2.若设备不支持CDN也放行
        if (plugins != null) {
            for (HSPluginBean pluginBean : plugins) {
                if (7 == pluginBean.getId()) {
                    try {
                        if (!HSH100Util.isSupportCDNDevice()
                                || HSH100Util.compareVersion(pluginBean.getCurrentVer(), "V1.1.0") < 0) {
                            //放行
                        } else if (BdPanUtil.getIsBdLogin(getActivity())) {//是否绑定百度帐号
                            BdPanUtil.queryCDNState(getActivity(), new JsonResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, JSONObject json) {
                                    try {
                                        // A reply whose code is not 0 leaves isCDNOpen unchanged;
                                        // onflag 1 means on, any other value off.
                                        int code = json.getInt("code");
                                        if (code == 0) {
                                            int onflag = json.getInt("onflag"); //开启=1
                                            if (onflag == 1) { //开启
                                                isCDNOpen = true;
                                            } else { //关闭
                                                isCDNOpen = false;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        //异常则默认放行
                                        e.printStackTrace();
                                        // An unreadable reply counts as open, as a failed request
                                        // does, so the uninstall dialog then shows the CDN note.
                                        isCDNOpen = true;
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String error) {
                                    KLog.e("onFailure statusCode:" + statusCode + " " + error);
                                    isCDNOpen = true;

                                }
                            });
                        }
                    } catch (Exception e) {
                        // An error from the version compare or the checks is logged and does not
                        // stop the list from being shown.
                        e.printStackTrace();
                    }
                }
            }
        }

        mPluginItemAdapter.setPlugins(mPlugins);

        // Only the first list after a resume requests a refresh, so the refreshed list arriving
        // here does not request another.
        if (!mDataRefresh) {
            mPresenter.refreshPlugins();
            mDataRefresh = true;
        }
        mPluginItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void showNoPlugins() {
    }

    @Override
    public void showPluginsState(HSPluginBean pluginBean) {
        // Updates that one plugin's data in the adapter, then redraws the whole list.
        mPluginItemAdapter.refreshCurrentPlugin(pluginBean);
        mPluginItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void showDeviceUpdateView() {
        // "Later" only closes the dialog; the positive button starts the device update with the
        // application context and then closes.
        new CustomDialog.Builder(getActivity())
                .setTitle(StringDeviceUitl.getStringByDevice(R.string.update_plugin_need_update_device,
                        -1))
                .setNegativeButton(getString(R.string.later_tip), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.background_update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UpdateUtil.startH100Update(getActivity().getApplicationContext(), null);
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void showPluginUninstallView(final HSPluginBean pluginBean, final String toAction) {
        // Reset for each dialog so a tick from an earlier removal does not carry over.
        mClearData = false;

        String title = null;
        String message = null;
        String checkBoxText = null;

        // Ids 1 and 2 add a delete-data checkbox, and id 7 adds the CDN note when isCDNOpen is
        // true; ids outside this switch leave title, message and checkbox text null.
        switch (pluginBean.getId()) {
            case 1:
                title = getString(R.string.uninstall_iqiyi_confirm);
                checkBoxText = StringDeviceUitl.getStringByDevice(R.string.delete_file_also,
                        -1);
                break;
            case 2:
                title = getString(R.string.uninstall_ipc_confirm);
                checkBoxText = getString(R.string.delete_ipc_file_also);
                break;
            case 3:
                title = getString(R.string.uninstall_bt_download_confirm);
                break;
            case 4:
                title = getString(R.string.uninstall_baby_album_confirm);
                break;
            case 5:
                title = getString(R.string.uninstall_cloud_move_confirm);
                break;
            case 7:
                title = getString(R.string.uninstall_baidu_confirm);
                if (isCDNOpen) {
                    message = getString(R.string.uninstall_cdn_tip);
                }
                break;
        }

        new HSUninstallDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // mClearData is read when confirm is pressed, so the checkbox state at
                        // that moment is what the presenter gets; the removal event is logged
                        // after the request.
                        mPresenter.setPluginState(getActivity().getApplicationContext(), pluginBean, toAction, mClearData);
                        UmAppUtil.onEventPlugRemove(UmAppUtil.getPlugValById(pluginBean.getId()));
                        dialog.dismiss();
                    }
                })
                .setCheckBox(checkBoxText, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mClearData = isChecked;
                    }
                })
                .setKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning false leaves every key, back included, to the dialog's default
                        // handling.
                        return false;
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter let go of this view once the fragment is destroyed.
        mPresenter.detachView();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // The adapter is given this fragment as its listener, and with long-press dragging off
        // this is the only way a drag begins.
        mItemTouchHelper.startDrag(viewHolder);
    }
}
