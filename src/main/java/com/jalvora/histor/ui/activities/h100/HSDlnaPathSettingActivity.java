/*
 * Lets the user choose which disks and folders on an H100 device are shared over DLNA: it lists
 * the device's disks, browses one disk's folders, and posts the chosen flags back to the gateway.
 * loadDiskData fetches the disk list over REST and fills internal and external lists that back two
 * adapters. Picking a disk sets curDisk and curPath and hands off to loadListData, whose
 * HSFileManager query returns entries through dataReceived into the shared mData set. Whether
 * curPath is empty decides the screen mode throughout: it chooses what retry reloads, what back
 * does and what setDlnaPath sends. A successful save returns to the disk list through
 * loadDiskData, while loadStart, loadFinish, loadNoData and loadFail swap between the loading,
 * error and content layouts.
 */
package com.jalvora.histor.ui.activities.h100;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.DlnaPathBean;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.HSFileItemSet;
import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.constants.Constants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.adapters.h100.DlnaDiskAdapter;
import com.jalvora.histor.ui.adapters.h100.HSH100FileListAdapter;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.ui.core.common.DiskComparator;
import com.jalvora.histor.utils.DLNAUtil;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both HSFileManager callback interfaces, so the folder queries started in loadListData
 * report failure, counts and entries back to this activity.
 */
public class HSDlnaPathSettingActivity extends BaseActivity implements HSFileManager.OnFileSetUpdated, HSFileManager.OnDataReceive {
    private RelativeLayout mLoadLayout;
    private TextView mLoadTv;
    private ImageView mLoadImg;
    //加载失败
    private RelativeLayout errorLayout;
    private ImageView errorImg;
    private TextView errorMessage;
    private TextView errorReload;

    private LinearLayout llDisk;
    private ListView lvDisk,lvUDisk;
    //布局
    private LinearLayout llFolder;
    private ListView lvFolder;
    private HSH100FileListAdapter fileListAdapter;
    private View footerView;
    private TextView footerText;
    private HSFileManager mFileManager;
    /**
     * Shared item set: HSFileManager is built with it, the folder adapter reads it, and
     * setDlnaPath scans it for flagged folders, so it is cleared in place rather than replaced.
     */
    private HSFileItemSet mData = new HSFileItemSet();

    private DlnaDiskAdapter diskAdapter, udiskAdapter;
    /**
     * The disk most recently opened or toggled; showListData takes its title from it and
     * setDlnaPath its disk path.
     */
    private HSH100DiskList.DiskListBean curDisk;
    /**
     * Empty while the disk list is shown and set to a disk path while that disk is browsed;
     * loadFail's retry, goBack and setDlnaPath all branch on this.
     */
    private String curPath;

    private String saveGateway;
	private String h100AccessToken;
	private boolean load;
    //所有的磁盘数据
    protected List<HSH100DiskList.DiskListBean> mDiskList = new ArrayList<>();
    //内置磁盘数据
    protected ArrayList<HSH100DiskList.DiskListBean> mInternalDiskList = new ArrayList<>();
    //外置磁盘数据
    protected ArrayList<HSH100DiskList.DiskListBean> mExternalDiskList = new ArrayList<>();


    /**
     * Guards one-time setup in dataReceived: the folder adapter, its click listener and the footer
     * view are created for the first result only, and later results just refresh them.
     */
    private boolean isFirstLoad = true;
    /**
     * Marks unsaved folder toggles so that goBack asks before leaving a disk; it is reset each
     * time a disk is opened.
     */
    private boolean hasEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dlna_path_setting);
        initBaseActivity();
        setCenterTitle(getString(R.string.set_dlna_path));

        ButterKnife.bind(this);
        initView();
        // initView must run first, because initData starts loadDiskData, which shows the loading
        // layout looked up there.
        initData();
    }

    private void initView() {
        mLoadLayout = (RelativeLayout)findViewById(R.id.load_layout);
        mLoadTv = (TextView)findViewById(R.id.load_tv);
        mLoadImg = (ImageView)findViewById(R.id.load_img);
        mLoadLayout.setVisibility(View.GONE);

        errorLayout = (RelativeLayout) findViewById(R.id.error_layout);
        errorImg = (ImageView) findViewById(R.id.error_img);
        errorMessage = (TextView) findViewById(R.id.error_message);
        errorReload = (TextView) findViewById(R.id.error_reload);
        errorLayout.setVisibility(View.GONE);

        lvDisk = (ListView) findViewById(R.id.lv_disk);
        lvUDisk = (ListView) findViewById(R.id.lv_udisk);
        lvFolder = (ListView) findViewById(R.id.lv_folder);
        llDisk = (LinearLayout) findViewById(R.id.ll_disk);
        llFolder = (LinearLayout) findViewById(R.id.ll_folder);
    }

    private void initData() {
        // The gateway and the token are read once here; if either is empty, loadDiskData and
        // setDlnaPath send nothing and leave the screen as it is.
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        h100AccessToken = ToolUtils.getH100Token();
        // Hands mData to the file manager, the same set that the folder adapter later displays.
        mFileManager = new HSFileManager(this, mData);
        loadDiskData();
    }

    public void loadDiskData() {
        // Clearing curPath puts the screen back in disk-list mode before the request, so a
        // failure's retry reloads the disk list rather than a folder.
        curPath = "";
        setCenterTitle(getString(R.string.set_dlna_path));
        // Passes zeros for the right button, unlike showListData, which passes the save string.
        setRightBtn(0, 0);
        if (!ToolUtils.isEmpty(saveGateway) && !ToolUtils.isEmpty(h100AccessToken)) {
            loadStart();
            Map param = new HashMap();
            param.put("access_token", h100AccessToken);
            param.put("action", "get_space");
            param.put("dlna", "1");
            HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/quota", param, new GsonResponseHandler<HSH100DiskList>() {
                @Override
                public void onSuccess(int statusCode, HSH100DiskList diskList) {
                    // The three lists are cleared and refilled in place because the adapters were
                    // built around mInternalDiskList and mExternalDiskList. mDiskList only ever
                    // receives the contents of those two, so its size being zero means both are
                    // empty too.
                    if(mDiskList.size() > 0) {
                        mDiskList.clear();
                        mInternalDiskList.clear();
                        mExternalDiskList.clear();
                    }
                    List<HSH100DiskList.DiskListBean> tempList = diskList.getDisk_list();
                    // An empty disk list and a list whose disks are all filtered out below both
                    // end in the no-data view.
                    if (tempList.size() > 0) {
                        for (int i = 0; i < tempList.size(); i++) {
                            KLog.e(tempList.get(i).toString());
                            String status = tempList.get(i).getStatus();
                            int external_disk = tempList.get(i).getExternal_disk();
                            // Only mounted or read-only disks whose type is not "share" are kept;
                            // external_disk 0 goes to the internal list and any other value to the
                            // external one. Example: a mounted internal disk A, a read-only disk B
                            // with external_disk 1 and a mounted "share" disk C give internal [A],
                            // external [B] and mDiskList [A, B].
                            if ((Constants.DISK_STATUS_MOUNTED.equals(status) || Constants.DISK_STATUS_ONLY_READ.equals(status)) &&
                                    !"share".equals(tempList.get(i).getDisk_type())) {
                                if (external_disk == 0) {
                                    mInternalDiskList.add(tempList.get(i));
                                } else {
                                    mExternalDiskList.add(tempList.get(i));
                                }
                            }
                        }
                        // Each group is sorted on its own, and internal disks are placed before
                        // external ones in mDiskList.
                        Collections.sort(mInternalDiskList, new DiskComparator());
                        Collections.sort(mExternalDiskList, new DiskComparator());
                        mDiskList.addAll(mInternalDiskList);
                        mDiskList.addAll(mExternalDiskList);
                        if (mDiskList.size() > 0) {
                            if (mInternalDiskList.size() > 0) {
                                lvDisk.setVisibility(View.VISIBLE);
                                // The adapter is created on the first load only; later loads
                                // notify it, since it already holds the refilled list.
                                if (diskAdapter == null) {
                                    diskAdapter = new DlnaDiskAdapter(HSDlnaPathSettingActivity.this, mInternalDiskList);
                                    lvDisk.setAdapter(diskAdapter);
                                } else {
                                    diskAdapter.notifyDataSetChanged();
                                }
                                // The listener is set again on every load; its callbacks look the
                                // disk up by position at click time, so they read the current list
                                // contents.
                                diskAdapter.setOnItemClickListener(new DlnaDiskAdapter.onItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        // onItemClick and onPreClick both open the disk's folders;
                                        // curPath must be set before showListData because
                                        // loadListData queries that path.
                                        curDisk = mInternalDiskList.get(position);
                                        curPath = curDisk.getDisk_path();
                                        showListData();
                                    }

                                    @Override
                                    public void onSelectClick(int position) {
                                        curDisk = mInternalDiskList.get(position);
                                        // The disk's flag is flipped locally before posting, so
                                        // the request carries the new value. curPath is still
                                        // empty here, so setDlnaPath sends no folders.
                                        if(curDisk.getDLNA() != 1)
                                            curDisk.setDLNA(1);
                                        else
                                            curDisk.setDLNA(0);
                                        diskAdapter.notifyDataSetChanged();
                                        setDlnaPath();
                                    }

                                    @Override
                                    public void onPreClick(int position) {
                                        curDisk = mInternalDiskList.get(position);
                                        curPath = curDisk.getDisk_path();
                                        showListData();
                                    }
                                });
                            } else {
                                lvDisk.setVisibility(View.GONE);
                            }
                            if (mExternalDiskList.size() > 0){
                                lvUDisk.setVisibility(View.VISIBLE);
                                if (udiskAdapter == null) {
                                    udiskAdapter = new DlnaDiskAdapter(HSDlnaPathSettingActivity.this, mExternalDiskList);
                                    lvUDisk.setAdapter(udiskAdapter);
                                } else {
                                    udiskAdapter.notifyDataSetChanged();
                                }
                                // External disks get the same three actions as internal ones,
                                // reading positions from mExternalDiskList instead.
                                udiskAdapter.setOnItemClickListener(new DlnaDiskAdapter.onItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        curDisk = mExternalDiskList.get(position);
                                        curPath = curDisk.getDisk_path();
                                        showListData();
                                    }

                                    @Override
                                    public void onSelectClick(int position) {
                                        curDisk = mExternalDiskList.get(position);
                                        if(curDisk.getDLNA() != 1)
                                            curDisk.setDLNA(1);
                                        else
                                            curDisk.setDLNA(0);
                                        udiskAdapter.notifyDataSetChanged();
                                        setDlnaPath();
                                    }

                                    @Override
                                    public void onPreClick(int position) {
                                        curDisk = mExternalDiskList.get(position);
                                        curPath = curDisk.getDisk_path();
                                        showListData();
                                    }
                                });
                            }else {
                                lvUDisk.setVisibility(View.GONE);
                            }
                            // loadFinish hides the loader, or switches to the no-data view if
                            // mDiskList is empty.
                            showDiskData();
                            loadFinish();
                        } else {
                            loadNoData();
                        }
                    } else {
                        loadNoData();
                    }
                }

				@Override
				public void onFailure(int statusCode, String error_msg) {
					KLog.e("onFailure", statusCode + "  error_msg   " + error_msg);
					// Failure shows the retry button; curPath is empty at this point, so retry
					// calls loadDiskData again.
					loadFail();
				}
			});
        }
    }

    private void showListData() {
        setCenterTitle(HSH100Util.getHDiskName(this,curDisk));
        // In folder mode the right button becomes Save and stays disabled until a folder is
        // toggled.
        setRightBtn(0,R.string.save);
        setRightEnabled(false);
        hasEdit = false;
        loadListData(curPath);
    }

    public void loadListData(String path) {
        loadStart();
        if (mData != null){
            // Old entries are cleared before querying, so a disk opened after another does not
            // show the previous disk's folders.
            mData.clearFileItems();
        }
        // Both callbacks are registered before each query is started.
        mFileManager.setmOnFileSetUpdated(this);
        mFileManager.setmOnDataReceive(this);
        mFileManager.query(path, HSFileManager.FileTypeFilter.DLNA_ALL);

    }

    @Override
    public void queryFailed(boolean bMajor) {
        loadFail();
    }

    @Override
    public void queryMatched() {

    }

    @Override
    public void dataReceived(ArrayList<HSFileItemForOperation> fileEntries) {
        if (isFirstLoad) {
            mData.clearFileItems();
            getDLNAData(fileEntries);
            fileListAdapter = new HSH100FileListAdapter(this, mData, true, true, true);
            lvFolder.setAdapter(fileListAdapter);
            lvFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A position equal to the item count is the footer view added below, which has
                    // no item, so clicks on it are ignored.
                    if (position == mData.getFileItems().size())
                        return;
                    HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();
                    // A folder whose flag is 1 becomes 0, and any other value becomes 1; the
                    // toggle enables Save and sets hasEdit so leaving asks first.
                    if (fileItem.isDLNA() == 1)
                        fileItem.setDLNA(0);
                    else
                        fileItem.setDLNA(1);
                    setRightEnabled(true);
                    hasEdit = true;
                    fileListAdapter.notifyDataSetChanged();
                }
            });
            footerView = LayoutInflater.from(this).inflate(
                    R.layout.item_footer_view, null);
            footerText = (TextView) footerView.findViewById(R.id.content);
            footerText.setTextSize(11);
            LinearLayout footerView1 = (LinearLayout) footerView.findViewById(R.id.llFooterView);
            footerView1.setBackgroundColor(getResources().getColor(R.color.C_f3f7ff));
            lvFolder.addFooterView(footerView);
            showFileCount();
            isFirstLoad = false;
        } else {
            // Later results are appended without clearing here; the clear in loadListData before
            // each query keeps earlier disks' folders out.
            getDLNAData(fileEntries);
            fileListAdapter.notifyDataSetChanged();
            showFileCount();
        }
        showFolderData();
        loadFinish();
        // If filtering left nothing, the no-data view replaces the folder view that was just
        // shown.
        if(mData.getFileItems().size() == 0) {
            loadNoData();
        }
    }

    /**
     * Appends matching entries to mData in the order received and never clears it; callers decide
     * when to clear.
     */
    private void getDLNAData(ArrayList<HSFileItemForOperation> fileEntries) {
        for (int i = 0; i < fileEntries.size(); i++) {
            //跳过属性为4、6、7、8的文件，只保留目录
            if (fileEntries.get(i).getFileItem().getFile_attr() != 7 &&
                    fileEntries.get(i).getFileItem().getFile_attr() != 6 &&
                    fileEntries.get(i).getFileItem().getFile_attr() != 4 &&
                    fileEntries.get(i).getFileItem().getFile_attr() != 8 &&
                    fileEntries.get(i).getFileItem().isDirectory()) {
                mData.addFile(fileEntries.get(i));
            }
        }
    }

    @Override
    public void dateReceiveCount(int count) {
        // A count of zero shows the no-data view at once, without waiting for entries.
        if(count == 0) {
            loadNoData();
        }
    }

    private void showFileCount() {
        // Counts each item as a folder or a file by isDirectory and passes both totals to the
        // footer.
        int fileNum = 0;
        int folderNum = 0;
        List<HSFileItemForOperation> fileOperationItems = mData.getFileItems();
        for (HSFileItemForOperation fileOperationItem : fileOperationItems) {
            if (fileOperationItem.getFileItem().isDirectory()) {
                folderNum ++;
            } else {
                fileNum ++;
            }
        }
        setFooterViewFileNum(folderNum, fileNum);
    }

    /***
     * 设置脚布局文件个数和文件夹个数
     *
     * @param folderNum
     * @param fileNum
     */
    protected void setFooterViewFileNum(int folderNum, int fileNum) {
        // A zero count gives an empty string for that part. Example: 3 folders and 0 files show
        // only the dir_num text for 3; if both are non-zero, the two texts are joined with the
        // key_dh string; if both are zero, the footer is blanked.
        String formatFolder = folderNum == 0 ? "" :
                getString(R.string.dir_num, folderNum);
		String formatFile = fileNum == 0 ? "" :
				getString(R.string.file_num, fileNum);
        if (TextUtils.isEmpty(formatFolder) && TextUtils.isEmpty(formatFile)) {
            footerText.setText("");
        } else if (!TextUtils.isEmpty(formatFolder) && !TextUtils.isEmpty(formatFile)) {
            footerText.setText(formatFolder + HSApplication.getContext().getString(R.string.key_dh) + formatFile);
        } else {
            footerText.setText(formatFolder + formatFile);
        }
    }

    public void loadStart() {
		load = true;
        // Only the error layout is hidden; llDisk and llFolder keep their state while the animated
        // loading image plays over them.
        errorLayout.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(R.mipmap.loading)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mLoadImg);
    }

    public void loadFinish() {
        load = false;
        // This check also runs after folder loads and save responses, so an empty disk list turns
        // any finish into the no-data view.
        if(mDiskList != null && mDiskList.size() == 0) {
            loadNoData();
            return;
        }
        // Clearing the image drops the GIF that loadStart loaded into it.
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    public void loadNoData() {
        // No-data hides both content layouts and the retry button, so no reload is offered from
        // this state.
        llDisk.setVisibility(View.GONE);
        llFolder.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorImg.setImageResource(R.mipmap.load_no_data);
        errorMessage.setText(getText(R.string.load_no_data));
        errorReload.setVisibility(View.GONE);
    }

    public void loadFail() {
		load = false;
        llDisk.setVisibility(View.GONE);
        llFolder.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorImg.setImageResource(R.mipmap.load_fail);
        errorMessage.setText(getText(R.string.load_data_fail));
        errorReload.setVisibility(View.VISIBLE);
        errorReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry repeats whichever load failed, chosen by curPath: the folder query for the
                // open disk, or the disk list.
                if(!TextUtils.isEmpty(curPath)) {
                    loadListData(curPath);
                }else {
                    loadDiskData();
                }
            }
        });
    }

    private void showDiskData() {
        llDisk.setVisibility(View.VISIBLE);
        llFolder.setVisibility(View.GONE);
    }

    private void showFolderData() {
        llDisk.setVisibility(View.GONE);
        llFolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTopBarClickLeft() {
        goBack();
    }

    private void goBack() {
        // Inside a disk, back returns to the disk list, and in disk-list mode it closes the
        // activity. With edits pending, confirm posts them (a successful save reloads the disk
        // list), while cancel drops the toggles by reloading the disk list.
        if(!TextUtils.isEmpty(curPath)) {
			if (hasEdit) {
				DialogUtil.AlertDialog(this, 0, getString(R.string.save_dlna_path_tip),
						R.string.confirm, R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setDlnaPath();
								dialog.dismiss();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								loadDiskData();
								dialog.dismiss();
							}
						});
			} else {
				loadDiskData();
			}
        }else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through goBack and consumed, so it does not close the activity
        // directly while a disk is open.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onTopBarClickRight() {
        // The right button is the Save button shown in folder mode.
        setDlnaPath();
    }

    /**
     * Posts the DLNA selection for curDisk. In a disk's folders only folders flagged 1 in mData are
     * sent, with all_shared set to 0; on the disk list no folder is sent and all_shared is the
     * disk's own flag.
     */
    private void setDlnaPath() {
        if (!ToolUtils.isEmpty(saveGateway) && !ToolUtils.isEmpty(h100AccessToken)) {
            loadStart();
            Map param = new HashMap();
            param.put("access_token",h100AccessToken);

            param.put("action", "set_path");
            List<HSFileItemForOperation> list = new ArrayList<>();
            // In disk-list mode curPath is empty, so no entry is added, whatever mData still
            // holds.
            for (int i = 0; i < mData.getFileItems().size(); i++) {
                if(!TextUtils.isEmpty(curPath) && mData.getFileItems().get(i).getFileItem().isDLNA() == 1) {
                    list.add(mData.getFileItems().get(i));
                }
            }
            DlnaPathBean pathBean = DLNAUtil.convertFileToDlnaPathBean(list);
            // The disk path always comes from curDisk, in both modes.
            pathBean.setDisk_path(curDisk.getDisk_path());
            pathBean.setAll_shared(TextUtils.isEmpty(curPath) ? curDisk.getDLNA() : 0);
            Type type = new TypeToken<DlnaPathBean>() {
            }.getType();
            // The bean is serialised with Gson and sent as the POST body, while the token and
            // action go as parameters.
            String beanString = new Gson().toJson(pathBean, type);
            HSH100OKHttp.getInstance().post(this, saveGateway + "/rest/1.0/dlna", param, beanString, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.e(response.toString());
                    // loadFinish runs before the response code is read, so the loader is hidden
                    // for every response.
                    loadFinish();
                    try {
                        int code = response.getInt("code");
                        // Code 0 shows a success toast and calls loadDiskData, which clears
                        // curPath and returns to the disk list; any other code is passed to
                        // DLNAUtil.handleErrorCode.
                        if(code == 0) {
                            ToastUtil.showShortToast(R.string.save_success);
                            loadDiskData();
                        } else {
                            DLNAUtil.handleErrorCode(code);
                        }
                    } catch (JSONException e) {
                        // A body without an integer code shows the save-failed toast, unless
                        // HSH100Util.isOffline reports the device offline.
                        if(!HSH100Util.isOffline(HSDlnaPathSettingActivity.this)) {
                            ToastUtil.showShortToast(R.string.save_fail);
                        }
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.e(statusCode + " " + error_msg);
                    loadFinish();
                    // A transport failure gets the same treatment: the loader is hidden, and the
                    // toast appears only when the device is not reported offline.
                    if(!HSH100Util.isOffline(HSDlnaPathSettingActivity.this)) {
                        ToastUtil.showShortToast(R.string.save_fail);
                    }
                }
            });
        }
    }
}
