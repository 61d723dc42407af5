/*
 * Shows which folders on the two mounted disks are protected and lets the user switch protection
 * per folder. initData reads the disk list passed as JSON in the intent and keeps the mounted A
 * and B disks in that order. loadRootData then queries both disks through two HSFileManager
 * listeners, which fill the shared data list with header and folder rows. Clicking a header
 * expands or collapses that disk's folders. Clicking a folder's switch flips it at once and sends
 * the request to the presenter; showOpreateOpen, showOpreateClose and loadError then confirm or
 * undo that change at currentIndex.
 */
package com.jalvora.histor.ui.activities.h100;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.base.baseui.BaseActivity;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.ProtectSettingBean;
import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.ui.activities.HSTaskManagerActivity;
import com.jalvora.histor.ui.adapters.ProtectSettingAdapter;
import com.jalvora.histor.ui.mvp.ProtectSettingContract;
import com.jalvora.histor.ui.mvp.ProtectSettingModel;
import com.jalvora.histor.ui.mvp.ProtectSettingPresenter;
import com.jalvora.histor.ui.mvp.ResponseBean;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.RecyclerViewDivider;
import com.jalvora.histor.ui.view.SuperSwipeRefreshLayout;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * function: 安全中心界面
 */
public class ProtectSettingActivity extends BaseActivity<ProtectSettingPresenter, ProtectSettingModel> implements ProtectSettingContract.View {

    @BindView(R.id.rv_protect_list)
    RecyclerView recyclerView;
    @BindView(R.id.ll_no_data)
    LinearLayout llNodata;
    @BindView(R.id.ll_data)
    LinearLayout llData;
    /**
     * Tip banner. initView shows it until the stored preference says it was closed, and the close
     * icon wired in initData sets that preference.
     */
    @BindView(R.id.rl_data)
    RelativeLayout rlData;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.tv_tag)
    TextView tvTag;

    private ProtectSettingAdapter adapter;
    /**
     * Flattened rows the adapter shows. Each disk header (itemTag 0) is followed, while expanded,
     * by that disk's folder rows (itemTag 1). The same bean objects also sit in dataA or dataB.
     */
    private List<ProtectSettingBean> data;
    /**
     * Folder rows of the first disk (belongDisk 1), kept here so that collapsing can remove them
     * from data and expanding can put the same objects back.
     */
    private List<ProtectSettingBean> dataA;
    /**
     * Folder rows of the second disk (belongDisk 2), used the same way as dataA.
     */
    private List<ProtectSettingBean> dataB;

    private Dialog dialog;
    private HSH100DiskList hsh100DiskList;
    private List<HSH100DiskList.DiskListBean> diskList;
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private AnimationDrawable animaition;
    private boolean isRefreshing = false;
    private TextView textView;
    private ImageView imageView;
    /**
     * Number of folders counted as protected (status 1 or 5) on each disk. Each value is copied
     * into its disk header's opened count.
     */
    private int countA = 0;
    private int countB = 0;
    /**
     * How many of the two disk queries have reported their count. The list is complete once this
     * reaches 2.
     */
    private int loadFinishCount = 0;
    /**
     * Position in data of the row whose switch was last touched. The open, close and error
     * callbacks update or revert this row.
     */
    private int currentIndex;
    /**
     * Intent extra key carrying the disk list as a JSON string.
     */
    public static final String DISK_INFOR = "disk_infor";

    @Override
    public void initPresenter() {
        mPresenter.setVM(this, mModel);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_protect_setting;
    }

    @Override
    public void initView() {
        setCenterTitle(R.string.protect_center_title);
        setRightBtn(R.drawable.trans_task_selector, 0);

        //判断是否显示提示
        if (!(boolean) SharedPreferencesUtil.getH100Param(mContext, SharedPreferencesUtil.genarteQueKey("key_protect_tip"), false)) {
            // The banner appears only while the stored flag is still false, so once closed it
            // stays hidden on later visits.
            rlData.setVisibility(View.VISIBLE);
        }
        // The pull-to-refresh listener set up here calls loadRootData. That call relies on the
        // lists and the disk list prepared in initData.
        initSwipeRefreshLayout();
    }

    @Override
    public void initData()
    {
        String sdata = getIntent().getStringExtra(DISK_INFOR);
        Gson gson = new Gson();
        // Gson builds the disk list from the JSON string passed by the caller under DISK_INFOR.
        hsh100DiskList = gson.fromJson(sdata, HSH100DiskList.class);

        //移除非A/B盘及未挂载的盘
        for (int i = 0; i < hsh100DiskList.getDisk_list().size(); i++) {
            HSH100DiskList.DiskListBean diskListBean = hsh100DiskList.getDisk_list().get(i);
            if (diskListBean.getDisk_type().equals("disk_a") || diskListBean.getDisk_type().equals("disk_b")) {
                if (diskListBean.getStatus().equals("mounted")) {
                    continue;
                }
            }
            // Removing an entry shifts later entries down by one, so i steps back to re-check the
            // slot. Example: with [disk_a mounted, other, disk_b mounted], removing index 1 moves
            // disk_b to index 1, and i-- makes the loop look at it next.
            hsh100DiskList.getDisk_list().remove(i);
            i--;
        }

        data = new ArrayList<>();
        dataA = new ArrayList<>();
        dataB = new ArrayList<>();

        diskList=new ArrayList<>();
        // Both disks are needed. With fewer than two left, only the empty view is shown and no
        // query runs.
        if (hsh100DiskList.getDisk_list().size() < 2) {
            loadNoData();
            return;
        }
        // Puts disk A at index 0 and disk B at index 1, whatever order they came in. Example: for
        // [disk_b, disk_a] the first test fails and picks index 1 (disk_a), and the second test
        // fails and picks index 0 (disk_b).
        if(hsh100DiskList.getDisk_list().get(0).getDisk_type().equals("disk_a"))
        {
            diskList.add(0,hsh100DiskList.getDisk_list().get(0));
        }else {
            diskList.add(0,hsh100DiskList.getDisk_list().get(1));
        }

        if(hsh100DiskList.getDisk_list().get(1).getDisk_type().equals("disk_b"))
        {
            diskList.add(1,hsh100DiskList.getDisk_list().get(1));
        }else {
            diskList.add(1,hsh100DiskList.getDisk_list().get(0));
        }

        hsh100DiskList.getDisk_list().clear();
        hsh100DiskList.setDisk_list(diskList);
        if (hsh100DiskList != null && hsh100DiskList.getDisk_list().size() > 0) {
            tvTag.setText(getString(R.string.protect_open_once_tip));
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rlData.setVisibility(View.GONE);
                    SharedPreferencesUtil.setH100Param(mContext, SharedPreferencesUtil.genarteQueKey("key_protect_tip"), true);
                }
            });
            // The adapter wraps the same data list that loadRootData fills. Rows added by the
            // query callbacks therefore appear once those callbacks call notifyDataSetChanged.
            loadRootData(hsh100DiskList);
            adapter = new ProtectSettingAdapter(data);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    ProtectSettingBean itme = data.get(position);
                    // Only header rows react to item clicks. Folder rows change through the child
                    // click on their switch.
                    if (itme.getItemTag() == 0) {
                        if (itme.getBelongDisk() == 1) {
                            if (itme.isSpand()) {
                                itme.setSpand(false);
                                // Collapsing removes disk A's beans from data; they are the same
                                // instances held in dataA.
                                data.removeAll(dataA);
                            } else {
                                itme.setSpand(true);
                                // Disk A's header is at index 0, so its folders go back directly
                                // below it, starting at index 1.
                                data.addAll(1, dataA);

                            }
                        }
                        if (itme.getBelongDisk() == 2) {
                            if (itme.isSpand()) {
                                itme.setSpand(false);
                                data.removeAll(dataB);
                            } else {
                                itme.setSpand(true);
                                // Disk B's block is the last one, so its folders are appended at
                                // the end of the list.
                                data.addAll(dataB);
                            }
                        }

                        adapter.notifyDataSetChanged();
                    }
                }
            });

            adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(final BaseQuickAdapter adapter, View view, final int position) {
                    // Kept so that the presenter's later response, or an error, can find this row
                    // again.
                    currentIndex = position;
                    final ProtectSettingBean bean = data.get(position);
                    // The switch flips before the request is sent. A failed, cancelled or rejected
                    // request flips it back.
                    bean.setItmePortectStatus(!bean.getItmePortectStatus());
                    adapter.notifyItemChanged(position);
                    // The switch now reads off, meaning the user is turning protection off, which
                    // asks for confirmation first. Turning it on goes straight to the presenter.
                    if (!bean.getItmePortectStatus()) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                        if (mContext == null) return;
                        builder.setCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog without choosing restores the switch to
                                // on, the same as pressing cancel.
                                bean.setItmePortectStatus(!bean.getItmePortectStatus());
                                adapter.notifyItemChanged(position);
                                dialog.dismiss();
                            }
                        });
                        builder.setTitle("");
                        String message = String.format(mContext.getString(R.string.close_one_protect_tip), bean.getItemName());
                        builder.setMessage(message);
                        // 设置positive Button
                        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The switch stays off until showOpreateClose either keeps it or
                                // reverts it.
                                mPresenter.closeProtectData(bean.getFilePath());
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                bean.setItmePortectStatus(!bean.getItmePortectStatus());
                                adapter.notifyItemChanged(position);
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        mPresenter.openProtectData(bean.getFilePath());
                    }
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // Add line segmentation
            recyclerView.addItemDecoration(new RecyclerViewDivider(
                    this, 0, 4, getResources().getColor(R.color.gray_item_bg)));
            recyclerView.setAdapter(adapter);
        }
        else
        {
            loadNoData();
        }
    }

    @Override
    public void loadStart() {
        // The loading dialog stays open until loadFinish or loadError dismisses it.
        dialog = DialogUtil.showLoadingDialog(mContext);
        //如果点击返回键则listener会接收到
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    //关闭Dialog
                    dialog.dismiss();
                    finish();
                }
                return true;
            }
        });
    }


    @Override
    public void loadFinish() {

        if (dialog != null) {
            dialog.dismiss();
        }
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // Two rows means only the two disk headers were added and neither disk has a folder to
        // show, so the empty view appears.
        if (data.size() == 2) {
            loadNoData();
        }
        isRefreshing = false;
    }

    @Override
    public void loadError() {
        ToastUtil.showShortToast(getString(R.string.network_bd_timeout));
        // Undoes the switch flipped in onItemChildClick. The size check guards against data having
        // shrunk after a collapse or reload.
        if (data.size() > currentIndex) {
            data.get(currentIndex).setItmePortectStatus(!data.get(currentIndex).getItmePortectStatus());
            adapter.notifyItemChanged(currentIndex);
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void loadNoData() {
        // The bound views are checked first because loadNoData can be called from initData and
        // from the query callbacks.
        if (llNodata != null && llData != null) {
            llNodata.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
        }
    }

    @Override
    public void showProtectData(List<ProtectSettingBean> data) {
    }

    private void genrateBelongData(List<ProtectSettingBean> data) {
        for (ProtectSettingBean bean : data) {
            if (bean.getItemTag() != 0) {
                if (bean.getBelongDisk() == 1) {
                    dataA.add(bean);
                } else {
                    dataB.add(bean);
                }
            } else {
                if (bean.getBelongDisk() == 1) {
                    this.data.add(0, bean);
                } else {
                    this.data.add(1, bean);
                }
            }
        }
        this.data.addAll(1, dataA);
        this.data.addAll(dataB);

    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickRight() {
        // Opens the task manager, passing "backup" under the key show_task_fragent.
        Intent intent = new Intent(this, HSTaskManagerActivity.class);
        intent.putExtra("show_task_fragent", "backup");
        startActivity(intent);
    }

    @Override
    public void showOpreateClose(ResponseBean data) {
        // A non-zero code means the server refused. The user sees a toast and the switch flipped
        // earlier is turned back on.
        if (data.getCode() != 0) {
            ToastUtil.showShortToast(getString(R.string.protect_close_fail));
            this.data.get(currentIndex).setItmePortectStatus(!this.data.get(currentIndex).getItmePortectStatus());
            try {
                adapter.notifyItemChanged(currentIndex);
            }catch (Exception e)
            {
                e.printStackTrace();
            }

        } else {
            // On success, the owning disk header's opened count drops by one. Disk A's header
            // always sits at index 0.
            if (this.data.get(currentIndex).getBelongDisk() == 1) {
                this.data.get(0).setOpenedCount(this.data.get(0).getOpenedCount() - 1);
                this.data.get(currentIndex).setDouble_backup_status(0);
                adapter.notifyItemChanged(0);
            } else {
                // Disk B's header position depends on whether disk A is expanded. For example,
                // with 3 folders expanded the list is [A, a1, a2, a3, B, ...], so B is at
                // dataA.size() + 1 = 4; with disk A collapsed it is at 1.
                if(this.data.get(0).isSpand())
                {
                    this.data.get(dataA.size() + 1).setOpenedCount(this.data.get(dataA.size() + 1).getOpenedCount() - 1);
                    this.data.get(currentIndex).setDouble_backup_status(0);
                    adapter.notifyItemChanged(dataA.size() + 1);
                }else {
                    this.data.get(1).setOpenedCount(this.data.get(1).getOpenedCount() - 1);
                    this.data.get(currentIndex).setDouble_backup_status(0);
                    adapter.notifyItemChanged(1);
                }
            }
            adapter.notifyItemChanged(currentIndex);
        }
    }

    @Override
    public void showOpreateOpen(ResponseBean data) {
        // Mirror of showOpreateClose: a failure reverts the switch to off.
        if (data.getCode() != 0) {
            ToastUtil.showShortToast(getString(R.string.protect_open_fail));
            this.data.get(currentIndex).setItmePortectStatus(!this.data.get(currentIndex).getItmePortectStatus());
            try {
                adapter.notifyItemChanged(currentIndex);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        } else {
            // Same header lookup as showOpreateClose, but the opened count rises by one and the
            // row's status becomes 1.
            if (this.data.get(currentIndex).getBelongDisk() == 1) {
                this.data.get(0).setOpenedCount(this.data.get(0).getOpenedCount() + 1);
                this.data.get(currentIndex).setDouble_backup_status(1);
                adapter.notifyItemChanged(0);
            } else {
                if(this.data.get(0).isSpand())
                {
                    this.data.get(dataA.size() + 1).setOpenedCount(this.data.get(dataA.size() + 1).getOpenedCount() + 1);
                    this.data.get(currentIndex).setDouble_backup_status(1);
                    adapter.notifyItemChanged(dataA.size() + 1);
                }else {
                    this.data.get(1).setOpenedCount(this.data.get(1).getOpenedCount() + 1);
                    this.data.get(currentIndex).setDouble_backup_status(1);
                    adapter.notifyItemChanged(1);
                }
            }

            adapter.notifyItemChanged(currentIndex);
        }

    }


    private void initSwipeRefreshLayout() {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout = null;
        swipeRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.swipe_refresh_list);
        swipeRefreshLayout.setEnabled(true);

        // createHeaderView fills textView and imageView. The refresh listener below uses both, so
        // the header must be built first.
        swipeRefreshLayout.setHeaderView(createHeaderView());

        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh rebuilds every row from scratch. Headers are created with spand true,
                // so both disks come back expanded.
                isRefreshing = true;
                loadRootData(hsh100DiskList);
                textView.setText(mContext.getString(R.string.refreshing));
                imageView.setImageBitmap(null);
                imageView.setBackgroundResource(R.drawable.animation_refreshing_list);
                // The drawable set just above is cast to AnimationDrawable and set to loop. It is
                // stopped and started again so each refresh plays from the first frame.
                animaition = (AnimationDrawable) imageView.getBackground();
                animaition.setOneShot(false);
                if (animaition.isRunning()) {
                    animaition.stop();
                }
                animaition.start();
            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onPullEnable(boolean enable) {
                // When enable is true, the header shows the release-to-refresh text and the up
                // arrow; otherwise it shows pull-to-refresh and the down arrow.
                textView.setText(mContext.getString(enable ? R.string.release_to_refresh : R.string.pull_to_refresh));
                imageView.setImageBitmap(null);
                imageView.setBackgroundResource(R.drawable.translucent);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(enable ? R.mipmap.refresh_up : R.mipmap.refresh_down);
            }
        });
    }

    private View createHeaderView() {
        // Inflated without a parent because the view is handed straight to setHeaderView.
        View headerView = LayoutInflater.from(swipeRefreshLayout.getContext())
                .inflate(R.layout.layout_swipe_refresh_header, null);
        textView = (TextView) headerView.findViewById(R.id.tv_pull_refresh);
        textView.setText(mContext.getString(R.string.pull_to_refresh));
        imageView = (ImageView) headerView.findViewById(R.id.iv_refresh);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.refresh_down);
        return headerView;
    }

    private void loadRootData(final HSH100DiskList hsh100DiskList) {
        // Each load starts from empty lists and zero counts, so a refresh does not duplicate rows
        // or totals.
        dataA.clear();
        dataB.clear();
        data.clear();
        countA = 0;
        countB = 0;
        loadStart();
        final HSFileManager fileManager1 = new HSFileManager(mContext, null);
        fileManager1.setOnProtectDataReceive(new HSFileManager.OnProtectDataReceive() {
            @Override
            public void protectDataReceived(ArrayList<HSFileItemForOperation> datas) {
                // An empty batch adds no rows, but the disk header is still built later in
                // protectDataReceiveCount.
                if (datas.size() <= 0) {
                    return;
                }
                for (HSFileItemForOperation item : datas) {
                    // Keeps only directories, and skips those with file attribute 6 or 7.
                    if (item.getFileItem().getFile_attr() == 7
                            || item.getFileItem().getFile_attr() == 6
                            ||!item.getFileItem().isDirectory()) {
                        continue;
                    }
                    // Status 0 becomes a row with the switch off. Status 1 or 5 becomes a row with
                    // the switch on and is counted in countA. Any other status adds no row.
                    if (item.getFileItem().getDouble_backup_status() == 0) {
                        ProtectSettingBean bean = new ProtectSettingBean();
                        bean.setItmePortectStatus(false);
                        bean.setItemName(item.getFileItem().getFileName());
                        bean.setItemTag(1);
                        bean.setBelongDisk(1);
                        bean.setFile_attr(item.getFileItem().getFile_attr());
                        bean.setDouble_backup_status(item.getFileItem().getDouble_backup_status());
                        bean.setFilePath(item.getFileItem().getFilePath());
                        bean.setItemTime(item.getFileItem().getModifyDate());
                        dataA.add(bean);
                    } else if (1 == item.getFileItem().getDouble_backup_status()
                            ||
                            5 == item.getFileItem().getDouble_backup_status()) {
                        ProtectSettingBean bean = new ProtectSettingBean();
                        bean.setItmePortectStatus(true);
                        bean.setBelongDisk(1);
                        bean.setItemName(item.getFileItem().getFileName());
                        bean.setFilePath(item.getFileItem().getFilePath());
                        bean.setFile_attr(item.getFileItem().getFile_attr());
                        bean.setDouble_backup_status(item.getFileItem().getDouble_backup_status());
                        bean.setItemTag(1);
                        bean.setItemTime(item.getFileItem().getModifyDate());
                        countA++;
                        dataA.add(bean);
                    }

                }

            }

            @Override
            public void protectDataReceiveCount(int count) {
                // The header is built after the folder rows. allCount is the number of folders
                // kept and openedCount the protected ones; for example, 5 folders with 2 at status
                // 1 give allCount 5 and openedCount 2.
                ProtectSettingBean bean = new ProtectSettingBean();
                bean.setItemTag(0);
                bean.setBelongDisk(1);
                bean.setSpand(true);
                bean.setAllCount(dataA.size());
                bean.setOpenedCount(countA);
                // The header and its folders are appended to the end of data, so the final order
                // follows the order the callbacks arrive in. The open and close handlers expect
                // disk A's block to come first.
                data.add(data.size(), bean);
                data.addAll(dataA);
                loadFinishCount++;
                // The second finished count completes the load. It hides the dialog, resets the
                // counter for the next refresh, redraws the list and enables the task button.
                if (loadFinishCount == 2) {
                    loadFinish();
                    loadFinishCount = 0;
                    adapter.notifyDataSetChanged();
                    setRightEnabled(true);
                }

                KLog.e("data_protect", countA);

            }

            @Override
            public void protectDataRecevieFail() {
                // A failure on either disk shows the empty view, even if the other disk loaded.
                loadFinish();
                loadNoData();
                KLog.e("data_protect", "load_fail");
            }
        });
        fileManager1.query(hsh100DiskList.getDisk_list().get(0).getDisk_path(), HSFileManager.FileTypeFilter.H_PROTECT_SETTING);

        countB = 0;
        final HSFileManager fileManager2 = new HSFileManager(mContext, null);
        // Same handling as for the first disk, except that rows are tagged belongDisk 2 and
        // collected in dataB and countB.
        fileManager2.setOnProtectDataReceive(new HSFileManager.OnProtectDataReceive() {
            @Override
            public void protectDataReceived(ArrayList<HSFileItemForOperation> datas) {
                if (datas.size() <= 0) {
                    return;
                }
                for (HSFileItemForOperation item : datas) {
                    if (item.getFileItem().getFile_attr() == 7
                            || item.getFileItem().getFile_attr() == 6
                            ||!item.getFileItem().isDirectory()) {
                        continue;
                    }
                    if (item.getFileItem().getDouble_backup_status() == 0) {
                        ProtectSettingBean bean = new ProtectSettingBean();
                        bean.setItmePortectStatus(false);
                        bean.setItemName(item.getFileItem().getFileName());
                        bean.setItemTag(1);
                        bean.setFilePath(item.getFileItem().getFilePath());
                        bean.setItemTime(item.getFileItem().getModifyDate());
                        bean.setFile_attr(item.getFileItem().getFile_attr());
                        bean.setDouble_backup_status(item.getFileItem().getDouble_backup_status());
                        bean.setBelongDisk(2);
                        dataB.add(bean);
                    } else if (1 == item.getFileItem().getDouble_backup_status()
                            ||
                            5 == item.getFileItem().getDouble_backup_status()) {
                        ProtectSettingBean bean = new ProtectSettingBean();
                        bean.setItmePortectStatus(true);
                        bean.setItemName(item.getFileItem().getFileName());
                        bean.setFilePath(item.getFileItem().getFilePath());
                        bean.setFile_attr(item.getFileItem().getFile_attr());
                        bean.setDouble_backup_status(item.getFileItem().getDouble_backup_status());
                        bean.setBelongDisk(2);
                        bean.setItemTag(1);
                        bean.setItemTime(item.getFileItem().getModifyDate());
                        dataB.add(bean);
                        countB++;
                    }
                }

            }

            @Override
            public void protectDataReceiveCount(int count) {
                // Header for disk B, built the same way as disk A's header.
                ProtectSettingBean bean = new ProtectSettingBean();
                bean.setItemTag(0);
                bean.setBelongDisk(2);
                bean.setSpand(true);
                bean.setAllCount(dataB.size());
                bean.setOpenedCount(countB);
                data.add(data.size(), bean);
                data.addAll(dataB);
                loadFinishCount++;
                if (loadFinishCount == 2) {
                    loadFinish();
                    loadFinishCount = 0;
                    adapter.notifyDataSetChanged();
                    setRightEnabled(true);
                }
                KLog.e("data_protect", countB);
            }

            @Override
            public void protectDataRecevieFail() {
                loadNoData();
                loadFinish();
                KLog.e("data_protect", "load_fail");

            }
        });

        Handler handler = new Handler();
        // The query is posted on this thread's handler 400 ms after the first one. This gives disk
        // A's callbacks a head start, so its block tends to reach data first.
        handler.postDelayed(new Runnable() { // 延时查询第二块盘
            public void run() {
                fileManager2.query(hsh100DiskList.getDisk_list().get(1).getDisk_path(), HSFileManager.FileTypeFilter.H_PROTECT_SETTING);

            }
        }, 400);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the loading dialog is open, a key press only closes the dialog and the event is
        // reported as not handled.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
