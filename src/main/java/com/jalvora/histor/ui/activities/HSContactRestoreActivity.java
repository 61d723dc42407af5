/*
 * Lets the user restore phone contacts from a backup txt file kept on a W100 or H100 device, the
 * cloud, or a U disk. A tap on the device list picks the source, hides that list and opens a file
 * list. W100, H100 and U disk listings are loaded into the shared mData by HSFileManager and
 * redrawn in queryMatched, while cloud listings are fetched on a worker thread and posted to
 * handler, which builds row maps. Confirming a txt file downloads it into a temp folder, or reads
 * it in place for the U disk, and hands it to HSContactManager. currentDevice, currentPath,
 * rootPath and current_menuId hold the navigation state that isRoot and goBack use, and cloud
 * browsing needs the backup folder id that RootMenuInfo fetches when the activity is created.
 */
package com.jalvora.histor.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.HSFileItemSet;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSContactManager;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.ui.activities.w100.HSWDeviceSettingBaseActivity;
import com.jalvora.histor.ui.adapters.ezcloud.HSCloudFileAdapter;
import com.jalvora.histor.ui.adapters.h100.HSH100FileListAdapter;
import com.jalvora.histor.ui.adapters.udisk.HSUDiskFileListAdapter;
import com.jalvora.histor.ui.adapters.w100.HSWDeviceFileListAdapter;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.utils.HSApiUtil;
import com.jalvora.histor.utils.HSBackupUtil;
import com.jalvora.histor.utils.HSEZCloudUtil;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.umeng.analytics.MobclickAgent;
import com.videogo.openapi.EZOpenSDK;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HSContactRestoreActivity extends HSWDeviceSettingBaseActivity implements AdapterView.OnItemClickListener, HSFileManager.OnFileSetUpdated {

    /**
     * The value is 0, the same as an unset Message.what, so the failure message in SearchCloudMenu
     * still matches this check in handler.
     */
    private static final int SEARCH_CLOUD_MENU = 0;
    /**
     * -1 means no cloud folder is open: isRoot treats -1 as the cloud root, and goBack resets it
     * to -1 when it returns to the device list.
     */
    private long current_menuId = -1;
    /**
     * Read once, when the activity object is built, and sent by SearchCloudMenu; RootMenuInfo
     * instead reads the token again on each call.
     */
    private String accessToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
    private String url = "", param = "";
    private JSONArray data = null;
    private JSONObject jsonObject = null;
    int crypt = 1;
    private ListView mListView;
    private Context context;
    private ListView mRestoreFileListView;
    private HSWDeviceFileListAdapter mWDeviceFileListAdapter;
    private HSH100FileListAdapter mH100FileListAdapter;
    private HSUDiskFileListAdapter mHsuDiskFileListAdapter;
    private HSFileManager mFileManager;
    /**
     * Each entry is a string resource id (udisk, w100, ezcloud or h100) that serves both as the
     * row label and as the device key compared against currentDevice.
     */
    public static ArrayList<Integer> mDeiviceList;
    private int currentDevice;
    /**
     * Shared file set that mFileManager fills and that the W100, H100 and U disk adapters all
     * display, since each is built over this same object.
     */
    private HSFileItemSet mData;
    private String contactBackupPath;
    private String w100AccessToken;
    private String saveGateway;
    private String h100AccessToken;
    private String h100SaveGateway;
    /**
     * Rows for the cloud listing, rebuilt by handler after each successful search; each row is a
     * map with keys such as "id", "name", "menuFileType", "fileUrl" and "path".
     */
    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
    /**
     * The cloud row last opened or tapped; its "path" and "id" entries track the open cloud folder
     * for goBack.
     */
    Map<String, Object> current_map = new HashMap<String, Object>();
    private RelativeLayout mLoadLayout;
    private TextView mLoadTv;
    private AnimationDrawable animaition;
    private ImageView mLoadImg;
    private Boolean load = false;
    private HSContactManager contactManager;
    private HSCloudFileAdapter EZCloudAdapter;
    /**
     * rootPath is the level at which back leaves a local listing for the device list; currentPath
     * is the open folder, or for the cloud a chain of "/"-joined menu ids.
     */
    private String rootPath = "/";
    private String currentPath = "/";
    /**
     * Static, so one fetch by RootMenuInfo serves every instance. It stays -1 until the root-menu
     * request succeeds, and a cloud tap while it is -1 only shows a tip dialog.
     */
    private static long EZCloudBackUpId = -1;
    private String error_code;
    private String error_msg;
    /**
     * These scratch values are overwritten for each entry that handler parses; name is also
     * overwritten when a cloud row is tapped.
     */
    private long id;
    private String name;
    private long parentMenuId;
    private int menuFileType;
    private int fileType;
    private String fileUrl;
    private String coverPicUrl;
    private String extendsParams;
    private long createTime;
    private long updateTime;
    private int fileSize;
    private HSTypeResource mTypeResource;
    private String diskPath;
    private String identity;

    @Override
    protected int getContentView() {
        return R.layout.activity_contact_restore;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(HSApplication.mContext.getString(R.string.revert_contacts));
        context = this;
        mTypeResource = HSApplication.getInstance().getTypeResource();
        // Saved paths, tokens and the gateway are read up front. The W100 branch of onItemClick
        // takes its root from contactBackupPath or diskPath and allows browsing only when identity
        // is "0".
        contactBackupPath = (String) JalvoraSharedPreference.getParam(this, "contactBackupPath", "");
        diskPath = (String) JalvoraSharedPreference.getParam(this, "diskPath", "");
        w100AccessToken = (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = (String) SharedPreferencesUtil.getParam(this, "saveGateway", "");
        identity = (String) SharedPreferencesUtil.getParam(this, "identity", "");
        h100AccessToken = ToolUtils.getH100Token();
        // The H100 gateway comes from the device manager's HTTP entry, not from preferences like
        // the W100 one.
        h100SaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager
                .SaveGatewayType.HTTP);
        // initView must run before initData, which sets an adapter on mListView. RootMenuInfo then
        // starts fetching the cloud backup folder id in the background, so it can be ready before
        // the user picks the cloud.
        initView();
        initData();
        RootMenuInfo();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void setBackBtnClick() {
        // The title-bar back button shares goBack: at a root it finishes the activity, otherwise
        // it goes up one level.
        goBack();
    }


    private void initView() {
        mListView = (ListView) findViewById(R.id.device_list);
        mRestoreFileListView = (ListView) findViewById(R.id.restore_file_list);
        mLoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        mLoadTv = (TextView) findViewById(R.id.load_tv);
        mLoadImg = (ImageView) findViewById(R.id.load_img);
        // The loading, no-data and offline panel stays hidden until a cloud search shows it.
        mLoadLayout.setVisibility(View.GONE);


    }

    private void initData() {
        // The device list comes only from the launching intent; DeviceAdapter reads this static
        // list on every count and every bind.
        mDeiviceList = getIntent().getIntegerArrayListExtra("mDeiviceList");
        mListView.setAdapter(new DeviceAdapter());
        mListView.setOnItemClickListener(this);
        mData = new HSFileItemSet();

        // mFileManager writes query results into mData and reports back through queryMatched once
        // loadData has registered this activity as its listener.
        mFileManager = new HSFileManager(this, mData);
    }

    /**
     * The handler is created on the main thread while the activity is constructed, so
     * handleMessage runs there and can update views with replies posted by SearchCloudMenu's
     * worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == SEARCH_CLOUD_MENU) {
                if (msg.obj != null) {
                    try {
                        // A reply that is not valid JSON, or that lacks "code" or "msg", falls
                        // into the JSONException branch and shows the offline panel.
                        jsonObject = new JSONObject(msg.obj.toString());
                        error_code = jsonObject.getString("code");
                        error_msg = jsonObject.getString("msg");
                        if (error_code.equals("200")) {
                            // result is cleared only on a "200" code; any other code leaves the
                            // previous rows in the list.
                            result.clear();
                            data = jsonObject.getJSONArray("data");
                            if (data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    // Every field is read with a getter that throws when its key
                                    // is missing or cannot be converted, so one incomplete entry
                                    // sends the whole listing to the offline panel.
                                    id = data.getJSONObject(i).getLong("id");
                                    name = data.getJSONObject(i).getString("name");
                                    parentMenuId = data.getJSONObject(i).getLong("parentMenuId");
                                    menuFileType = data.getJSONObject(i).getInt("menuFileType");
                                    fileType = data.getJSONObject(i).getInt("fileType");
                                    fileUrl = data.getJSONObject(i).getString("fileUrl");
                                    coverPicUrl = data.getJSONObject(i).getString("coverPicUrl");
                                    extendsParams = data.getJSONObject(i).getString("extendsParams");
                                    createTime = data.getJSONObject(i).getLong("createTime");
                                    updateTime = data.getJSONObject(i).getLong("updateTime");
                                    fileSize = data.getJSONObject(i).getInt("fileSize");

                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("id", id);
                                    // An empty name is shown with a fixed placeholder label, but
                                    // the extension check below still uses the raw name.
                                    if(TextUtils.isEmpty(name)){
                                        map.put("name", "未知");
                                    }else{
                                        map.put("name", name);
                                    }
                                    map.put("parentMenuId", parentMenuId);
                                    map.put("menuFileType", menuFileType);
                                    map.put("fileType", fileType);
                                    map.put("coverPicUrl", coverPicUrl);
                                    map.put("extendsParams", extendsParams);
                                    map.put("createTime", createTime);
                                    map.put("updateTime", updateTime);
                                    map.put("fileUrl", fileUrl);

                                    //文件夹
                                    if (menuFileType == 1) {
                                        map.put("image", R.mipmap.folder);
                                        map.put("size", 0);
                                    } else if (menuFileType == 2) {
                                        // The extension is everything after the last ".",
                                        // lowercased: "Contacts.TXT" gives "txt". A name with no
                                        // "." makes lastIndexOf return -1, so the whole name is
                                        // used. Only an empty name or a trailing "." leaves the
                                        // extension empty, which selects the unknown-type icon.
                                        int type = fileType;
                                        String format = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
                                        if (TextUtils.isEmpty(format)) {
                                            map.put("image", R.mipmap.unk);
                                        } else {
                                            map.put("image", mTypeResource.getBitMap(format));
                                        }
                                        map.put("size", (long) fileSize);
                                    }
                                    // Every row starts unselected.
                                    map.put("choice_box", R.drawable.unchoose_file_selector);
                                    map.put("isSelected", false);
                                    map.put("time", updateTime);
                                    // Paths chain menu ids. From the backup root, where
                                    // currentPath is "", a child with id 7 gets "/7", and its
                                    // child with id 9 gets "/7/9". goBack later peels ids off this
                                    // string.
                                    map.put("path", currentPath + "/" + id);
                                    result.add(map);
                                }
                                // LoadFinish stops the animation that LoadStart attached.
                                // SearchCloudMenu always calls LoadStart before its request, so
                                // animaition is set by the time this runs.
                                LoadFinish();
                                // A fresh adapter is built over result after every successful
                                // search, and the row click listener is attached again with it.
                                EZCloudAdapter = new HSCloudFileAdapter(context, result, false);
                                mRestoreFileListView.setAdapter(EZCloudAdapter);
                                mRestoreFileListView.setOnItemClickListener(new FileItemClickListener());
                            } else {
                                LoadNoData();
                            }
                        } else {
                            // These two codes start the cloud re-login flow; any other non-200
                            // code shows the offline panel.
                            if (error_code.equals("10002") || error_code.equals("110018")) {
                                HSEZCloudUtil.doEZReLogin(context);
                            } else {
                                CloudOffline();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CloudOffline();
                    }
                } else {
                    // A null obj is what SearchCloudMenu sends when its request throws.
                    CloudOffline();
                }

            }
        }
    };

    /**
     * Lists the source devices from mDeiviceList. Each row is inflated anew without reusing
     * convertView, and the icon is chosen by comparing the entry with the four device string ids;
     * any other value keeps the layout's default icon.
     */
    class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDeiviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDeiviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.device_list_item, null);
            LinearLayout mExMessage = (LinearLayout) view.findViewById(R.id.extra_message);
            mExMessage.setVisibility(View.GONE);
            ImageView mDeviceIcon = (ImageView) view.findViewById(R.id.device_icon);
            TextView mDeviceName = (TextView) view.findViewById(R.id.device_name);

            // The entry itself is the string id of the label.
            mDeviceName.setText(getString(mDeiviceList.get(position)));
            if (mDeiviceList.get(position) == R.string.udisk) {
                mDeviceIcon.setImageResource(R.mipmap.usb_andro_def);
            } else if (mDeiviceList.get(position) == R.string.w100) {
                mDeviceIcon.setImageResource(R.mipmap.cp_w100);
            } else if (mDeiviceList.get(position) == R.string.ezcloud) {

                mDeviceIcon.setImageResource(R.mipmap.cp_cloud);
            } else if (mDeiviceList.get(position) == R.string.h100) {
                mDeviceIcon.setImageResource(R.mipmap.cp_h100);
            }
            return view;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The file list is shown before the branch is chosen; the dialogs below switch back to the
        // device list when the user confirms them.
        mListView.setVisibility(View.GONE);
        mRestoreFileListView.setVisibility(View.VISIBLE);
        currentDevice = mDeiviceList.get(position);
        if (currentDevice == R.string.w100) {
            // Only identity "0" may browse W100 backups; any other value gets a no-permission
            // dialog.
            if (identity.equals("0")) {
            if (contactBackupPath.length() > 0) {
                // A saved backup path sets the root to its parent: "/disk/Backup/Phone" gives root
                // "/disk/Backup" and opens the saved folder itself. Otherwise "Backup" under
                // diskPath is opened. If both are empty, currentPath keeps its previous value,
                // which is "/" at first.
                rootPath = contactBackupPath.substring(0, contactBackupPath.lastIndexOf("/"));
                currentPath = contactBackupPath;
            } else {
                if (diskPath.length() > 0) {
                    rootPath = diskPath;
                    currentPath = rootPath + "/" + "Backup";
                }
            }
            // The first level uses the W_DOCUMENT filter; folders opened later use W_ALL.
            loadData(new File(currentPath), HSFileManager.FileTypeFilter.W_DOCUMENT);
            mWDeviceFileListAdapter = new HSWDeviceFileListAdapter(context, mData, false);
            mRestoreFileListView.setAdapter(mWDeviceFileListAdapter);
            mRestoreFileListView.setOnItemClickListener(new FileItemClickListener());
        } else {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.no_permission));
                builder.setPositiveButton(getString(R.string.confirm),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mListView.setVisibility(View.VISIBLE);
                                mRestoreFileListView.setVisibility(View.GONE);
                                dialog.dismiss();

                            }
                        });
                builder.create().show();
            }
        } else if (currentDevice == R.string.h100) {
            rootPath = HSApplication.H100_MajorDisk_Path;
            if (!TextUtils.isEmpty(rootPath)) {
                currentPath = rootPath + "/" + "Backup";
            }
            // H100 browsing starts at "Backup" under the major disk path; an empty disk path
            // leaves currentPath unchanged.
            loadData(new File(currentPath), HSFileManager.FileTypeFilter.H_ALL);
            mH100FileListAdapter = new HSH100FileListAdapter(context, mData, false);
            mRestoreFileListView.setAdapter(mH100FileListAdapter);
            mRestoreFileListView.setOnItemClickListener(new FileItemClickListener());
        } else if (currentDevice == R.string.ezcloud) {
            // The cloud listing starts at the backup folder found by RootMenuInfo. currentPath ""
            // marks that level, and current_map is seeded so that goBack has a starting point.
            if (EZCloudBackUpId != -1) {
                currentPath = "";
                current_menuId = EZCloudBackUpId;
                current_map.put("id", EZCloudBackUpId);
                current_map.put("parentMenuId", -1);
                current_map.put("path", currentPath);
                SearchCloudMenu(current_menuId);
            } else {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.restore_folder_tip));
                builder.setPositiveButton(getString(R.string.confirm),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mListView.setVisibility(View.VISIBLE);
                                mRestoreFileListView.setVisibility(View.GONE);
                                dialog.dismiss();

                            }
                        });
                builder.create().show();
            }
        } else if (currentDevice == R.string.udisk) {
            String upath = JalvoraSharedPreference.getInstance().getUpath();
            if (upath.length() > 0) {
                // Opens the per-phone contacts folder, "[Contacts]" followed by the phone name,
                // under "Backup" on the U disk; an empty U disk path leaves currentPath unchanged.
                currentPath = upath + "/" + "Backup" + "/" + "[Contacts]" + HSBackupUtil.GetPhonename();
            }
            loadData(new File(currentPath), HSFileManager.FileTypeFilter.UD_DOCUMENT);
            mHsuDiskFileListAdapter = new HSUDiskFileListAdapter(context, mData, false);
            mRestoreFileListView.setAdapter(mHsuDiskFileListAdapter);
            mRestoreFileListView.setOnItemClickListener(new FileItemClickListener());
        }
    }

    /**
     * Handles a tap on a row of mData for W100, H100 and U disk. A file whose extension is "txt"
     * asks for confirmation before downloadFileToTemp restores it, and any other file shows a tip.
     * A folder reloads the listing with the all-types filter for W100 and H100.
     */
    private void getContactToPhone(final int position) {
        HSFileItemForOperation item = mData.getFileItems().get(position);
        final HSFileItem fileItem = item.getFileItem();
        boolean directory = fileItem.isDirectory();
        if (!directory) {
            final String extraName = fileItem.getExtraName();
            String filePath = fileItem.getFilePath();
            File file = new File(filePath);
            // currentPath follows the tapped file's folder, so back goes up from there.
            currentPath = file.getParentFile().getAbsolutePath();
            if ("txt".equals(extraName)) {
                CustomDialog.Builder builder2 = new CustomDialog.Builder(this);
                builder2.setTitle(getString(R.string.revert_contacts));
                builder2.setPositiveButton(getString(R.string.confirm),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                downloadFileToTemp(position);
                                dialog.dismiss();
                            }
                        });
                builder2.setNegativeButton(getString(R.string.cancel),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder2.create().show();
            } else {
                Toast.makeText(HSContactRestoreActivity.this, getString(R.string.restore_file_select_tip), Toast.LENGTH_LONG).show();
            }
        } else {
            // The trailing "/" matches the form goBack stores; java.io.File drops it when taking
            // the parent.
            String path = mData.getFileItems().get(position).getFileItem().getFilePath() + "/";
            currentPath = path;
            if (currentDevice == R.string.w100) {
                loadData(new File(path), HSFileManager.FileTypeFilter.W_ALL);
            } else if (currentDevice == R.string.h100) {
                loadData(new File(path), HSFileManager.FileTypeFilter.H_ALL);
            }
        }
    }

    /**
     * Fetches the chosen backup into CONTACT_TEMP_PATH and restores from it once the download
     * finishes; the restore step is given only the file name. The U disk branch skips the download
     * and restores straight from the file path.
     */
    private void downloadFileToTemp(int position) {
        if (currentDevice == R.string.w100) {
            // Without a saved gateway there is no URL to build, so the confirmed tap does nothing.
            if (saveGateway == null || saveGateway.length() <= 0) {
                return;
            }
            HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();
            final String fileName = fileItem.getFileName();
            String uri = null;
            try {
                // The path is URL-encoded so that its slashes and spaces travel as a single query
                // value.
                uri = URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            uri = saveGateway + "/rest/1.0/file?access_token=" + w100AccessToken + "&action=download&path=" + uri;
            HSOkHttp.getInstance().download(uri, HSApplication.CONTACT_TEMP_PATH,
                    fileName, new DownloadResponseHandler() {
                        @Override
                        public void onFinish(File file) {

                            // Only completion starts the restore; the progress and failure
                            // callbacks do nothing.
                            beginRestoreContact(fileName);
                        }

                        @Override
                        public void onProgress(long currentBytes, long totalBytes) {

                        }

                        @Override
                        public void onProgressWithSpeed(long currentBytes, long totalBytes, long speed) {

                        }

                        @Override
                        public void onFailure(String error_msg) {

                        }
                    });
        } else if (currentDevice == R.string.h100) {
            // Same flow as W100, but with the H100 gateway, token and HTTP client.
            if (h100SaveGateway == null || h100SaveGateway.length() <= 0) {
                return;
            }
            HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();
            final String fileName = fileItem.getFileName();
            String uri = null;
            try {
                uri = URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            uri = h100SaveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + uri;
            HSH100OKHttp.getInstance().download(uri, HSApplication.CONTACT_TEMP_PATH,
                    fileName, new DownloadResponseHandler() {
                        @Override
                        public void onFinish(File file) {

                            beginRestoreContact(fileName);
                        }

                        @Override
                        public void onProgress(long currentBytes, long totalBytes) {

                        }

                        @Override
                        public void onProgressWithSpeed(long currentBytes, long totalBytes, long speed) {

                        }

                        @Override
                        public void onFailure(String error_msg) {

                        }
                    });
        } else if (currentDevice == R.string.ezcloud) {
            // The row map is read from the list itself, so position must index the cloud rows
            // currently shown.
            Map<String, Object> map = (HashMap<String, Object>) mRestoreFileListView.getItemAtPosition(position);
            final String fileName = map.get("name").toString();
            String format = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
            String fileUrl = map.get("fileUrl").toString();
            // Type 1 is a folder and only shows a tip. Type 2 with a "txt" extension downloads
            // straight from the row's fileUrl, with no token added.
            int menu_filetype = Integer.valueOf(map.get("menuFileType").toString());
            if (menu_filetype == 1) {
                Toast.makeText(HSContactRestoreActivity.this, getString(R.string.restore_select_folder_tip), Toast.LENGTH_SHORT).show();
            } else if (menu_filetype == 2) {
                if (format.equals("txt")) {
                    HSOkHttp.getInstance().download(fileUrl, HSApplication.CONTACT_TEMP_PATH,
                            fileName, new DownloadResponseHandler() {
                                @Override
                                public void onFinish(File file) {
                                    beginRestoreContact(fileName);
                                }

                                @Override
                                public void onProgress(long currentBytes, long totalBytes) {

                                }

                                @Override
                                public void onProgressWithSpeed(long currentBytes, long totalBytes, long speed) {

                                }

                                @Override
                                public void onFailure(String error_msg) {

                                }
                            });
                }
            }
        } else if (currentDevice == R.string.udisk) {
            beginRestoreContactFromUDisk(mData.getFileItems().get(position).getFileItem().getFilePath());
        }
    }


    /**
     * Registers this activity as the listener before each query so that results reach
     * queryMatched; a null file skips the query.
     */
    protected void loadData(final File file, final HSFileManager.FileTypeFilter fileTypeFilter) {
        mFileManager.setmOnFileSetUpdated(this);
        if (file != null) {
            mFileManager.query(file.getAbsolutePath(), fileTypeFilter);
        }
    }

    /**
     * One HSContactManager is created on first use and reused for later restores.
     */
    private void beginRestoreContact(final String fileName) {
        if (contactManager == null) {
            contactManager = new HSContactManager(this);
        }
        contactManager.restoreContact(fileName);
    }

    private void beginRestoreContactFromUDisk(String path) {
        if (contactManager == null) {
            contactManager = new HSContactManager(this);
        }
        contactManager.restoreContactFromUDisk(path);
    }


    /**
     * All three adapters share mData, so each one built so far is redrawn; adapters not yet
     * created are null and are skipped.
     */
    @Override
    public void queryMatched() {
        if (mWDeviceFileListAdapter != null) {
            mWDeviceFileListAdapter.notifyDataSetChanged();
        }
        if (mH100FileListAdapter != null) {
            mH100FileListAdapter.notifyDataSetChanged();
        }
        if (mHsuDiskFileListAdapter != null) {
            mHsuDiskFileListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void queryFailed(boolean failed) {

    }

    /**
     * Runs on its own thread and writes only the static EZCloudBackUpId, after a "200" reply with
     * a non-empty data object. Any other reply, a parse failure or an exception leaves the
     * previous value. It touches no views, so it does not go through handler.
     */
    public static void RootMenuInfo() {

        new Thread(new Runnable() {
            public void run() {

                try {
                    String param = "accessToken=" + EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
                    // The Post reply is turned into text, and an empty reply is ignored.
                    String result = HSApiUtil.Post(HSApplication.Cloud + "rootmenu/info?", param).toString();
                    if (result.length() > 0) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            if (code.equals("200")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                if (data.length() > 0) {
                                    EZCloudBackUpId = data.getLong("id");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Shows the loading panel with a freshly attached frame animation. The image source is cleared
     * so that the animated background shows, and a running animation is stopped and restarted.
     */
    public void LoadStart() {
        load = true;
        mLoadLayout.setVisibility(View.VISIBLE);
        mLoadImg.setImageResource(0);
        mLoadImg.setBackgroundResource(R.drawable.animation_list);
        animaition = (AnimationDrawable) mLoadImg.getBackground();
        if (animaition.isRunning()) {
            animaition.stop();
        }
        animaition.start();
        mLoadTv.setText(getString(R.string.loading));
        mLoadTv.setClickable(false);
        mLoadTv.setTextColor(getResources().getColor(R.color.common_text_sel));
    }

    /**
     * Hides the panel and shows the list; it expects animaition to have been set by LoadStart.
     */
    public void LoadFinish() {
        load = false;
        mRestoreFileListView.setVisibility(View.VISIBLE);
        mLoadLayout.setVisibility(View.GONE);
        if (animaition.isRunning()) {
            animaition.stop();
        }
    }

    /**
     * Replaces the list with the panel and a static no-data icon; clearing the background removes
     * the loading animation.
     */
    public void LoadNoData() {
        load = false;
        mRestoreFileListView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        mLoadImg.setImageResource(R.mipmap.no_data);
        mLoadImg.setBackgroundResource(0);
        mLoadTv.setText(getString(R.string.no_data));
        mLoadTv.setClickable(false);
        mLoadTv.setTextColor(getResources().getColor(R.color.common_sub_text));
    }

    /**
     * Same panel as LoadNoData, with the offline icon and text. It is used for non-200 codes other
     * than the re-login ones, for bad JSON and for failed requests.
     */
    public void CloudOffline() {
        load = false;
        mRestoreFileListView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        mLoadImg.setImageResource(R.mipmap.offline);
        mLoadImg.setBackgroundResource(0);
        mLoadTv.setText(getString(R.string.ezcloud_offline));
        mLoadTv.setClickable(false);
        mLoadTv.setTextColor(getResources().getColor(R.color.common_sub_text));
    }

    /**
     * Lists the children of a cloud menu. The loading panel is shown on the calling thread, the
     * request runs on a new thread, and the raw reply is posted to handler, which builds the rows.
     */
    public void SearchCloudMenu(final long menuId) {

        LoadStart();

        new Thread(new Runnable() {

            @Override
            public void run() {

                Message msg = new Message();

                try {

                    String param = "accessToken=" + accessToken + "&menuId=" + menuId;

                    msg.obj = HSApiUtil.Post(HSApplication.Cloud + "menu/search?", param);

                    // what is set only on success. An unset what is 0, which equals
                    // SEARCH_CLOUD_MENU, so the failure message below still reaches the handler,
                    // with a null obj that leads to CloudOffline.
                    msg.what = SEARCH_CLOUD_MENU;

                    handler.sendMessage(msg);

                } catch (Exception e) {

                    handler.sendMessage(msg);

                    e.printStackTrace();

                }

            }

        }).start();

    }

    /**
     * Row tap handler for every file list. W100, H100 and U disk taps go to getContactToPhone,
     * while cloud taps are handled here from the tapped row map.
     */
    private class FileItemClickListener implements AdapterView.OnItemClickListener {
        public FileItemClickListener() {
        }

        @Override
        public void onItemClick(final AdapterView<?> adapterView, View view, final int position, long id) {
            if (currentDevice == R.string.w100) {
                getContactToPhone(position);
            } else if (currentDevice == R.string.h100) {
                getContactToPhone(position);
            } else if (currentDevice == R.string.ezcloud) {
                current_map = (HashMap<String, Object>) mRestoreFileListView.getItemAtPosition(position);

                // Opening a folder takes both its id and its chained path from the row, so the
                // path "/7/9" and menu id 9 stay in step for goBack.
                current_menuId = Long.valueOf(current_map.get("id").toString());
                name = current_map.get("name").toString();
                String format = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
                int menu_filetype = Integer.valueOf(current_map.get("menuFileType").toString());
                if (menu_filetype == 1) {
                    currentPath = current_map.get("path").toString();
                    SearchCloudMenu(current_menuId);
                } else if ("txt".equals(format)) {
                    CustomDialog.Builder builder2 = new CustomDialog.Builder(HSContactRestoreActivity.this);
                    builder2.setTitle(getString(R.string.revert_contacts));
                    builder2.setPositiveButton(getString(R.string.confirm),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    downloadFileToTemp(position);
                                    dialog.dismiss();
                                }
                            });
                    builder2.setNegativeButton(getString(R.string.cancel),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder2.create().show();
                } else {
                    Toast.makeText(HSContactRestoreActivity.this, getString(R.string.restore_file_select_tip), Toast.LENGTH_LONG).show();
                }
            } else if (currentDevice == R.string.udisk) {
                getContactToPhone(position);
            }
        }
    }

    /**
     * At a root, back finishes the activity before the default handling. Otherwise back only goes
     * up one level. Other keys keep their default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // The first check already returned for other keys, so only non-root back presses reach
        // this point, and super is skipped for them.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isRoot()) {
            goBack();
            return false;
        }

        this.finish();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The device list counts as a root for every device. In a W100 or H100 listing the root is
     * reached when currentPath equals rootPath, and in the cloud when current_menuId is -1. A U
     * disk listing is never a root, so back from it reaches goBack's U disk branch, which finishes
     * the activity.
     */
    boolean isRoot() {
        if (mListView.getVisibility() == View.VISIBLE) {
            return true;
        } else if (currentDevice == R.string.w100) {
            if (currentPath.equals(rootPath)) {
                return true;
            } else
                return false;
        } else if (currentDevice == R.string.h100) {
            if (currentPath.equals(rootPath)) {
                return true;
            } else
                return false;
        } else if (currentDevice == R.string.ezcloud) {
            if (current_menuId == -1) {
                return true;
            } else
                return false;
        } else
            return false;
    }

    /**
     * Steps up one level for the open device and returns to the device list when the parent is the
     * root; at a root it finishes the activity instead.
     */
    private void goBack() {
        if (isRoot()) {
            this.finish();
            return;
        }
        if (currentDevice == R.string.w100) {
            // With rootPath "/disk/Backup" and currentPath "/disk/Backup/Phone/", the parent
            // "/disk/Backup" equals the root, so the device list returns and currentPath becomes
            // rootPath. A deeper parent is reloaded with W_ALL and stored with a trailing "/".
            File parentFile = new File(currentPath).getParentFile();
            if (parentFile.getAbsolutePath().equals(rootPath)) {
                mListView.setVisibility(View.VISIBLE);
                mRestoreFileListView.setVisibility(View.GONE);
            } else {
                loadData(parentFile, HSFileManager.FileTypeFilter.W_ALL);
                // The shown rows are emptied at once; queryMatched redraws them when the query
                // reports back.
                mData.getFileItems().clear();
                if (mWDeviceFileListAdapter != null) {
                    mWDeviceFileListAdapter.notifyDataSetChanged();
                }
            }
            this.currentPath = parentFile.getAbsolutePath().equals(rootPath) ? rootPath : parentFile.getAbsolutePath() + "/";
        } else if (currentDevice == R.string.h100) {
            File parentFile = new File(currentPath).getParentFile();
            // getParentFile is null at the filesystem top, for example while currentPath is still
            // "/". The device list is then shown and currentPath is left as it is.
            if (parentFile == null) {
                mListView.setVisibility(View.VISIBLE);
                mRestoreFileListView.setVisibility(View.GONE);
                return;
            }
            if (parentFile.getAbsolutePath().equals(rootPath)) {
                mListView.setVisibility(View.VISIBLE);
                mRestoreFileListView.setVisibility(View.GONE);
            } else {
                loadData(parentFile, HSFileManager.FileTypeFilter.H_ALL);
                mData.getFileItems().clear();
                if (mH100FileListAdapter != null) {
                    mH100FileListAdapter.notifyDataSetChanged();
                }
            }
            this.currentPath = parentFile.getAbsolutePath().equals(rootPath) ? rootPath : parentFile.getAbsolutePath() + "/";
        } else if (currentDevice == R.string.ezcloud) {
            // At the backup root, found by its id or an empty path, back returns to the device
            // list and resets current_menuId to -1, so isRoot sees the cloud as closed.
            if (current_menuId == EZCloudBackUpId || TextUtils.isEmpty(currentPath)) {
                current_menuId = -1;
                mListView.setVisibility(View.VISIBLE);
                mRestoreFileListView.setVisibility(View.GONE);
                mLoadLayout.setVisibility(View.GONE);
            } else {
                // Peeling one id: "/7/9" becomes "/7" and menu 7 is searched. "/7" becomes "",
                // whose length is not over 1, so the backup root id is searched instead.
                currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
                current_map.put("path", currentPath);
                if (currentPath.length() > 1) {
                    current_menuId = Long.valueOf(currentPath.substring(currentPath.lastIndexOf("/") + 1, currentPath.length()));
                } else {
                    current_menuId = EZCloudBackUpId;
                }
                current_map.put("id", current_menuId);
                SearchCloudMenu(current_menuId);
            }
        } else if (currentDevice == R.string.udisk) {
            this.finish();
            return;
        }
    }
}
