package com.jalvora.histor.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSBackUpBean;
import com.jalvora.histor.bean.HSDiskList;
import com.jalvora.histor.bean.HSFileItemSet;
import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.socks.library.KLog;
import com.videogo.openapi.EZOpenSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Almost every member is static, so the state of a running chain lives in class fields rather than
 * in objects. The busy flags checked before each start are what keep a second run of the same
 * backup from starting while one is in progress.
 */
public class HSBackupUtil {
    /**
     * The cloud access token. RootMenuInfo reads it from EZOpenSDK on the caller's thread, and
     * every later cloud request of the chain sends it, including menu creation, deletes and
     * upload-slot requests. So RootMenuInfo has to run first.
     */
    private static String accessToken;
    /**
     * The context saved by PhotoBackUp. The U disk photo branch shows its two toasts with it, so
     * it must be set before that branch runs.
     */
    private static Context activityContext;
    /**
     * Menu ids of the cloud chain. The root id comes from ROOT_MENU_INFO. The Backup id comes from
     * GET_ROOT_INFO or AddBackUpMenu. The per-phone contact and album ids come from doBackUp or
     * AddMenu. Each step reads the id stored by the step before it.
     */
    private static long EZCloudRootId;
    private static long EZCloudBackUpId;
    private static long EZCloudContactBackUpId;
    private static long EZCloudPicBackUpId;
    /**
     * The H100 token from ToolUtils.getH100Token. It is set at the start of uploadContactToH100
     * and read by each later request of that chain.
     */
    private static String h100AccessToken;
    /**
     * The gateway base URL, shared by the H100 and W100 chains. Each chain entry point reassigns
     * it, and every request appends a /rest/1.0 path to it. An empty value makes the steps that
     * check it send nothing.
     */
    private static String saveGateway;

    /**
     * The W100 token, read from SharedPreferencesUtil by the W100 contact and photo entry points
     * and sent with every W100 request after that.
     */
    private static String w100AccessToken;
    /**
     * Menu entries (id and name) listed by SearchCloudMenu or SearchContact. Both clear and refill
     * it on their worker threads, so the list they return fills in only after they have returned.
     */
    private static List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
    /**
     * Form fields for each slot of the cloud photo batch, rebuilt in PIC_UPLOAD. Entry i here and
     * entry i of uploadFiles belong to the same photo, and the cloud doUpload walks both by index.
     */
    private static List<Map<String, String>> uploadParams = new ArrayList<Map<String, String>>();
    private static List<Map<String, File>> uploadFiles = new ArrayList<Map<String, File>>();
    /**
     * Holds "Albums" or "Contacts". It chooses the file list in SEARCH_MENU_INFO and doBackUp, and
     * decides whether endEzChain also clears the photo flag.
     */
    private static String DirName;      //Contacts Albums
    /**
     * Photos waiting for the cloud. PIC_UPLOAD pairs upload slot i with entry i, and
     * SearchCloudMenu replaces the list with only the photos not yet present in the album menu.
     */
    private static ArrayList<File> backupPicfiles = new ArrayList<>();
    /**
     * Contact files waiting for the cloud. CONTACT_UPLOAD reads them by slot index in the same
     * way.
     */
    private static ArrayList<File> backupContactfiles = new ArrayList<>();

    /**
     * The bean of the running cloud contact backup. CONTACT_UPLOAD reads its operation to raise
     * the busy flag and writes upload progress into it for the listener.
     */
    private static HSBackUpBean CbackUpBean;


    /**
     * Message codes for the handler, each naming the step whose server reply the message carries.
     * DELETE_MENU and DELETE_FILE are public; the others are private.
     */
    private static final int ROOT_MENU_INFO = 1;
    private static final int GET_ROOT_INFO = 2;
    private static final int SEARCH_MENU_INFO = 3;
    private static final int PIC_UPLOAD = 4;
    private static final int CONTACT_UPLOAD = 5;
    public static final int DELETE_MENU = 6;
    public static final int DELETE_FILE = 7;
    /**
     * Counters for the sequential cloud photo upload. cloudCount counts successes, failCount
     * counts failures and totalNum is the batch size. The sum cloudCount + failCount is both the
     * number of files done and the index of the next file.
     */
    private static int failCount;
    private static int totalNum;
    private static int cloudCount;
    /**
     * The last name produced by GetContactFileName; each call overwrites it.
     */
    private static String ContactFileName;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that initializes this class. Worker threads hand it server replies with sendMessage, which
     * keeps the parsing and the next request's start on that one looper.
     */
    private static Handler handler = new Handler() {
        // Each reply arrives as a String in msg.obj. Most cases parse it as JSON, compare the
        // string field "code" with "200", and then either start the next step or end the chain
        // through endEzChain, which releases the busy flags.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ROOT_MENU_INFO:
                    if (msg.obj != null){
                        try {
                            // A reply that is not valid JSON lands in the catch below, which only
                            // prints the error.
                            JSONObject obj = new JSONObject(msg.obj.toString());
                            String code = obj.getString("code");
                            String message = obj.getString("msg");
                            // code is compared as text. Any value other than "200", such as an
                            // error code, ends the chain.
                            if(code.equals("200")){
                                JSONObject data = obj.getJSONObject("data");
                                // An empty data object means no root menu was returned, which also
                                // ends the chain.
                                if(data.length()>0){
                                    long id = data.getLong("id");
                                    String name = data.getString("name");
                                    EZCloudRootId=id;
                                    // The root id is kept because AddBackUpMenu needs it as the
                                    // parent when Backup has to be created.
                                    getRootInfo(EZCloudRootId);
                                }else {
                                    // No root data: the chain stops and the flags are released.
                                    endEzChain();
                                }
                            }else {
                                endEzChain();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        endEzChain();
                    }

                    break;
                // Reply to getRootInfo: the children of the root menu. Backup is looked up among
                // them, or created when it is absent.
                case GET_ROOT_INFO:
                    if (msg.obj != null){
                        try {
                            JSONObject obj = new JSONObject(msg.obj.toString());
                            String code = obj.getString("code");

                            String message = obj.getString("msg");
                            if(code.equals("200")){
                                JSONArray data = obj.getJSONArray("data");
                                if(data.length()>0){
                                    // Scans the root's children for one named "Backup". For data =
                                    // [{id:5,name:"Docs"},{id:9,name:"Backup"}], i=1 matches, so 9
                                    // is stored and persisted and the loop ends. With no match,
                                    // the last index triggers AddBackUpMenu instead.
                                    for (int i = 0; i < data.length(); i++) {
                                        try {
                                            long id = data.getJSONObject(i).getLong("id");
                                            String name = data.getJSONObject(i).getString("name");
                                            if (name.equals("Backup")) {
                                                EZCloudBackUpId=id;
                                                // The Backup id is also written to preferences under
                                                // EZCloudBackUpId.
                                                JalvoraSharedPreference.setParam(HSApplication.mContext,"EZCloudBackUpId",EZCloudBackUpId);
                                                SearchMenuInfo(EZCloudBackUpId);
                                                // Leaves the loop at the first match, so a later
                                                // entry with the same name is ignored.
                                                break;
                                            }else if (i==data.length()-1 & !name.equals("Backup")) {
                                                AddBackUpMenu("Backup",EZCloudRootId);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // An entry that cannot be read ends the chain, but the
                                            // loop still goes on to the remaining entries.
                                            endEzChain();
                                        }
                                    }
                                }else {
                                    // The root has no children at all, so Backup is created
                                    // directly under it.
                                    AddBackUpMenu("Backup",EZCloudRootId);
                                }
                            }else {
                                endEzChain();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            endEzChain();
                        }
                    }else {
                        endEzChain();
                    }
                    break;
                // Reply to SearchMenuInfo: the children of the Backup menu, among which doBackUp
                // looks for the per-phone menu.
                case SEARCH_MENU_INFO:
                    if (msg.obj != null){
                        try {
                            JSONObject obj = new JSONObject(msg.obj.toString());
                            String code = obj.getString("code");
                            String message = obj.getString("msg");
                            if(code.equals("200")){
                                JSONArray data = obj.getJSONArray("data");
                                // DirName was set by uploadContactToEZCloud or
                                // uploadPhotoToEZCloud before the chain began. Any other value
                                // matches neither case and starts no next step.
                                switch (getDirName()) {
                                    case "Albums":
                                        // The Backup menu's children go to doBackUp together with
                                        // the pending photo list.
                                        doBackUp(data, getDirName(),getPicFiles());
                                        break;
                                    case "Contacts":
                                        // Contacts take the same route with the pending contact
                                        // list.
                                        doBackUp(data, getDirName(),getContactFiles());
                                        break;
                                }

                            }else {
                                endEzChain();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        endEzChain();
                    }
                    break;
                // Reply to UploadPicFiles. It holds one upload slot per pending photo, each with
                // the host to post to, its form fields and an extJson value.
                case PIC_UPLOAD:
                    if (msg.obj != null){
                        try {
                            JSONObject obj = new JSONObject(msg.obj.toString());
                            String code = obj.getString("code");
                            String message = obj.getString("msg");
                            // On a code other than "200" no slot is used and the photo flag is
                            // cleared in the else branch below.
                            if(code.equals("200")){
                                JSONArray jsonarray = obj.getJSONArray("data");
                                // Fresh lists for this batch. Entries are added in slot order, so
                                // index i of the params list, the files list and the photo list
                                // refer to the same photo.
                                uploadParams = new ArrayList<Map<String, String>>();
                                uploadFiles = new ArrayList<Map<String, File>>();
                                if (jsonarray.length() > 0) {
                                    // Declared outside the loop and reassigned for each slot.
                                    // postUrl ends up holding the last slot's host, and that is
                                    // the value UploadToEZCloud receives.
                                    String x_fileid =null,x_filename, token=null, key=null ,callback=null,OSSAccessKeyId=null,
                                            success_action_status=null,policy=null,Signature=null,postUrl=null;
                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        try {
                                            // extJson is passed back unchanged as the
                                            // x:extendparams form field.
                                            String xExt = jsonarray.getJSONObject(i).getString("extJson");
                                            postUrl = jsonarray.getJSONObject(i).getString("postUrl");
                                            JSONObject fields = jsonarray.getJSONObject(i).getJSONObject("fields");
                                            // The slot's fields differ by upload host. The first
                                            // host gives a file id, a token and a key. The second
                                            // gives a file id, a policy, a signature, an access
                                            // key id, a callback, a success status and a key. Each
                                            // is copied later under the same field name.
                                            if(postUrl.equals("http://up.qiniu.com")){
                                                x_fileid = fields.getString("x:fileid");
                                                token = fields.getString("token");
                                                key = fields.getString("key");
                                            }else if(postUrl.equals("https://upload-bucket.example")){
                                                x_fileid = fields.getString("x:fileid");
                                                callback = fields.getString("callback");
                                                OSSAccessKeyId = fields.getString("OSSAccessKeyId");
                                                success_action_status = fields.getString("success_action_status");
                                                policy = fields.getString("policy");
                                                Signature = fields.getString("Signature");
                                                key = fields.getString("key");
                                            }
                                            // The value is not kept, but a slot without headers
                                            // throws here, and the catch below skips that slot.
                                            jsonarray.getJSONObject(i).getString("headers");
                                            // Slot i is paired with pending photo i.
                                            // UploadPicFiles asked for as many slots as there are
                                            // pending photos, which keeps the indexes in step.
                                            File pictureFile = getPicFiles().get(i);
                                            x_filename = pictureFile.getName();
                                            // The extension is the part after the last dot,
                                            // lower-cased: "IMG_1.JPG" gives "jpg". For a name
                                            // without a dot, lastIndexOf returns -1 and the whole
                                            // lower-cased name is used.
                                            String extString = x_filename.substring(x_filename.lastIndexOf(".") + 1).toLowerCase();
                                            String fileTypeString = "";
                                            // The child type stays "0" for audio, documents and
                                            // unknown files. Only video and image extensions get a
                                            // specific code below.
                                            String fileChildType = 0 + "";
                                            // The type checks come from HSApplication's type
                                            // resource and are tried in order: video, image,
                                            // audio, document, then unknown.
                                            if (HSApplication.getInstance().getTypeResource().isVideoFile(extString)) {
                                                fileTypeString = "1";//视频
                                                // A two-step mapping: extension to an index, then
                                                // index to a child type code. "mov" gives 2, which
                                                // becomes 1004. A video extension outside the six
                                                // listed keeps -1 and falls to the default, which
                                                // gives 0.
                                                int videoMainType = -1;
                                                switch (extString) {
                                                    case "mp4":
                                                        videoMainType = 0;
                                                        break;
                                                    case "avi":
                                                        videoMainType = 1;
                                                        break;
                                                    case "mov":
                                                        videoMainType = 2;
                                                        break;
                                                    case "3gp":
                                                        videoMainType = 3;
                                                        break;
                                                    case "mkv":
                                                        videoMainType = 4;
                                                        break;
                                                    case "wmv":
                                                        videoMainType = 5;
                                                        break;
                                                }
                                                switch (videoMainType) {
                                                    case 0:
                                                        videoMainType = 1002;
                                                        break;
                                                    case 1:
                                                        videoMainType = 1003;
                                                        break;
                                                    case 2:
                                                        videoMainType = 1004;
                                                        break;
                                                    case 3:
                                                        videoMainType = 1005;
                                                        break;
                                                    case 4:
                                                        videoMainType = 1006;
                                                        break;
                                                    case 5:
                                                        videoMainType = 1007;
                                                        break;
                                                    default:
                                                        videoMainType = 0;
                                                        break;
                                                }
                                                // The video child code is sent as text, e.g. "1002"
                                                // for mp4.
                                                fileChildType = videoMainType + "";
                                            } else if (HSApplication.getInstance().getTypeResource().isImageFile(extString)) {
                                                fileTypeString = "2";//图片
                                                // The same two-step mapping for images: "png" gives
                                                // 3 and then 2005. An image extension outside the
                                                // five listed ends as 0.
                                                int imageMainType = -1;
                                                switch (extString) {
                                                    case "jpeg":
                                                        imageMainType = 0;
                                                        break;
                                                    case "jpg":
                                                        imageMainType = 1;
                                                        break;
                                                    case "gif":
                                                        imageMainType = 2;
                                                        break;
                                                    case "png":
                                                        imageMainType = 3;
                                                        break;
                                                    case "bmp":
                                                        imageMainType = 4;
                                                        break;
                                                }
                                                switch (imageMainType) {
                                                    case 0:
                                                        imageMainType = 2002;
                                                        break;
                                                    case 1:
                                                        imageMainType = 2003;
                                                        break;
                                                    case 2:
                                                        imageMainType = 2004;
                                                        break;
                                                    case 3:
                                                        imageMainType = 2005;
                                                        break;
                                                    case 4:
                                                        imageMainType = 2006;
                                                        break;
                                                    default:
                                                        imageMainType = 0;
                                                        break;
                                                }
                                                // The image child code is sent as text, e.g. "2003"
                                                // for jpg.
                                                fileChildType = imageMainType + "";
                                            } else if (HSApplication.getInstance().getTypeResource().isAudioFile(extString)) {
                                                // Audio and document files get only a main type;
                                                // their child type stays "0".
                                                fileTypeString = "3"; // 音频
                                            } else if (HSApplication.getInstance().getTypeResource().isDocFile(extString)) {
                                                fileTypeString = "8"; // 文档
                                            } else {
                                                fileTypeString = "0"; // 未知文件类型
                                            }
                                            // Form fields common to both hosts: the file name, the
                                            // two type codes, x:crypt fixed at "1", and the slot's
                                            // extendparams.
                                            Map<String, String> paramsItem = new HashMap<String, String>();
                                            paramsItem.put("x:filename", x_filename);
                                            paramsItem.put("x:filetype", fileTypeString);
                                            paramsItem.put("x:filechildtype", fileChildType);
                                            paramsItem.put("x:crypt", "1");
                                            paramsItem.put("x:extendparams", xExt);
                                            // Adds the host-specific fields read above. A postUrl
                                            // that matches neither host gets none of them.
                                            if(postUrl.equals("http://up.qiniu.com")){
                                                KLog.d("七牛云服务---", postUrl);
                                                paramsItem.put("x:fileid", x_fileid);
                                                paramsItem.put("token", token);
                                                paramsItem.put("key", key);
                                            }else if(postUrl.equals("https://upload-bucket.example")){
                                                KLog.d("阿里云服务---", postUrl);
                                                paramsItem.put("x:fileid", x_fileid);
                                                paramsItem.put("OSSAccessKeyId", OSSAccessKeyId);
                                                paramsItem.put("callback", callback);
                                                paramsItem.put("success_action_status", success_action_status);
                                                paramsItem.put("policy", policy);
                                                paramsItem.put("Signature", Signature);
                                                paramsItem.put("key", key);
                                            }
                                            // The params are added in slot order, right after the
                                            // same slot's fields were read.
                                            uploadParams.add(paramsItem);
                                            KLog.e("文件上传：","开始上传文件操作");
                                            // The multipart file part is named "file". Its map
                                            // goes into the same list position as the params map.
                                            Map<String, File> fs = new HashMap<String, File>();
                                            fs.put("file", pictureFile);
                                            uploadFiles.add(fs);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Starts the sequential upload at index 0. Every later photo
                                    // is sent from the previous upload's callback.
                                    UploadToEZCloud(postUrl,uploadParams,uploadFiles);
                                } else {
                                    // The server returned no slots, so the photo backup ends here.
                                    HSApplication.bBackupPhoto2Ez = false;
                                }
                            } else {
                                // A non-200 reply ends the photo backup as well.
                                HSApplication.bBackupPhoto2Ez = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Reply to UploadContactFiles: one slot per pending contact file. Unlike photos,
                // every slot's upload starts inside this loop without waiting for the previous
                // one.
                case CONTACT_UPLOAD:
                    if (msg.obj != null){
                        try {
                            JSONObject obj = new JSONObject(msg.obj.toString());
                            String code = obj.getString("code");
                            if(code.equals("200")){
                                JSONArray jsonarray = obj.getJSONArray("data");
                                String x_fileid =null, token=null, key=null ,callback=null,OSSAccessKeyId=null,
                                        success_action_status=null,policy=null,Signature=null,postUrl=null;
                                // The slot count decides how many uploads start. A zero count ends
                                // the contact backup in the else branch.
                                int iCount = jsonarray.length();
                                if (iCount > 0)
                                {
                                    for (int i = 0; i < iCount; i++)
                                    {
                                        try
                                        {
                                            // The extJson and the host fields are read as in
                                            // PIC_UPLOAD. A slot missing any of them is skipped by
                                            // the catch, which also clears the contact flag.
                                            String xExt = jsonarray.getJSONObject(i).getString("extJson");
                                            postUrl = jsonarray.getJSONObject(i).getString("postUrl");
                                            JSONObject fields = jsonarray.getJSONObject(i).getJSONObject("fields");
                                            if(postUrl.equals("http://up.qiniu.com")){
                                                x_fileid = fields.getString("x:fileid");
                                                token = fields.getString("token");
                                                key = fields.getString("key");
                                            }else if(postUrl.equals("https://upload-bucket.example")){
                                                x_fileid = fields.getString("x:fileid");
                                                callback = fields.getString("callback");
                                                OSSAccessKeyId = fields.getString("OSSAccessKeyId");
                                                success_action_status = fields.getString("success_action_status");
                                                policy = fields.getString("policy");
                                                Signature = fields.getString("Signature");
                                                key = fields.getString("key");
                                            }
                                            // Slot i pairs with contact file i, which
                                            // setContactFiles set just before the slot request.
                                            File pictureFile = getContactFiles().get(i);
                                            String x_filename = pictureFile.getName();
                                            String extString = x_filename.substring(x_filename.lastIndexOf(".") + 1).toLowerCase();
                                            String fileChildType = "";//文件类型
                                            // x:filetype gets "8" and x:filechildtype gets "0",
                                            // the same codes PIC_UPLOAD sends for a document.
                                            fileChildType = 8 + ""; // 文档
                                            String fileTypeString = 0 + "";
                                            Map<String, String> paramsItem = new HashMap<String, String>();
                                            paramsItem.put("x:filename", x_filename);
                                            paramsItem.put("x:filetype", fileChildType);
                                            paramsItem.put("x:filechildtype", fileTypeString);
                                            paramsItem.put("x:crypt", "1");
                                            paramsItem.put("x:extendparams", xExt);
                                            if(postUrl.equals("http://up.qiniu.com")){
                                                paramsItem.put("x:fileid", x_fileid);
                                                paramsItem.put("token", token);
                                                paramsItem.put("key", key);
                                            }else if(postUrl.equals("https://upload-bucket.example")){
                                                paramsItem.put("x:fileid", x_fileid);
                                                paramsItem.put("OSSAccessKeyId", OSSAccessKeyId);
                                                paramsItem.put("callback", callback);
                                                paramsItem.put("success_action_status", success_action_status);
                                                paramsItem.put("policy", policy);
                                                paramsItem.put("Signature", Signature);
                                                paramsItem.put("key", key);
                                            }
                                            Map<String, File> fs = new HashMap<String, File>();
                                            fs.put("file", pictureFile);
                                            // The busy flag is raised again for a contact-to-cloud
                                            // operation while this upload runs. Each callback
                                            // below clears it, so with several slots, the first
                                            // upload to finish clears it.
                                            if (HSBackupUtil.getCbackUpBean().getBackUpOperate() == HSBackUpBean.BackUpOperate.CONTACTS_TO_EZCLOUD){
                                                HSApplication.bBackupContact2Ez = true;
                                            }
                                            // Each upload carries its own callbacks. Their order
                                            // across slots follows the network, not the slot
                                            // index.
                                            HSOkHttp.getInstance().upload(null, postUrl, paramsItem, fs, new JsonResponseHandler() {

                                                @Override
                                                public void onProgress(long currentBytes, long totalBytes) {

                                                    super.onProgress(currentBytes, totalBytes);
                                                    // Percent of bytes sent: 512 of 2048 bytes gives
                                                    // round(25.0) = 25. The shared contact bean carries
                                                    // the value to the static listener.
                                                    int progress = Math.round((float) currentBytes / totalBytes * 100);
                                                    HSBackupUtil.getCbackUpBean().setProgress(progress);
                                                    HSBackupUtil.backUpListener.sendBackUpMsg(HSBackupUtil.getCbackUpBean());
                                                }

                                                @Override
                                                public void onSuccess(int statusCode, JSONObject response) {
                                                    HSApplication.bBackupContact2Ez = false;
                                                    // On success the current time is stored under
                                                    // ContactToEzTime, the moment of the last successful
                                                    // contact upload.
                                                    JalvoraSharedPreference.setParam(HSApplication.getInstance(), "ContactToEzTime", System.currentTimeMillis());
                                                    KLog.d("upload", "onSuccess: " + statusCode + "===" + response.toString());

                                                }

                                                @Override
                                                public void onFailure(int statusCode, String message) {
                                                    // A failed upload only clears the flag and logs.
                                                    // Nothing is retried.
                                                    HSApplication.bBackupContact2Ez = false;
                                                    KLog.e("upload", "onFailure: " + statusCode + "===" + message.toString());
                                                }
                                            });
                                        }
                                        catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                            HSApplication.bBackupContact2Ez = false;
                                        }
                                    }
                                } else {
                                    KLog.e("获取文件上传需要的相关信息: ", "返回数据为空！");
                                    // No slots in the reply: the contact flag is cleared and the
                                    // chain stops.
                                    HSApplication.bBackupContact2Ez = false;
                                }
                            }else {
                                KLog.e("获取文件上传需要的相关信息错误：",code);
                                // A non-200 reply is logged with its code and ends the contact
                                // backup.
                                HSApplication.bBackupContact2Ez = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            HSApplication.bBackupContact2Ez = false;
                        }
                    }



                    break;
                // Reply to DeleteMenu; the reply itself is not read. A new per-phone contacts menu
                // is created under the Backup menu, and today's contact file is uploaded into it
                // through AddMenu.
                case DELETE_MENU:
                    ArrayList<File> files = new ArrayList<>();
                    File file = new File(HSApplication.CONTACT_PATH, GetContactFileName());
                    files.add(file);
                    // The menu name is "[Contacts]" plus the device model, the same name doBackUp
                    // looks for.
                    AddMenu("[Contacts]"+GetPhonename(),EZCloudBackUpId,files);
                    break;
                // Reply to DeleteFile, sent after SearchContact found a cloud file with today's
                // name. On code "200", today's file is uploaded again into the contact menu in
                // place of the deleted copy.
                case DELETE_FILE:
                    if (msg.obj != null){
                        try {
                            JSONObject obj = new JSONObject(msg.obj.toString());
                            String code = obj.getString("code");
                            if(code.equals("200")){
                                files = new ArrayList<>();
                                File contactFile = new File(HSApplication.CONTACT_PATH, GetContactFileName());
                                files.add(contactFile);
                                // The one-file list becomes the pending contact list, because
                                // CONTACT_UPLOAD reads its files from getContactFiles by slot.
                                setContactFiles(files);
                                // The file goes into the stored contact menu, with one slot
                                // requested.
                                UploadContactFiles(EZCloudContactBackUpId,files.size(),files);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    private int totalFileNum = 0;
    private int totalFileSize = 0;
    private int currPosition = 0;
    private double bytesum = 0.0;
    private double fileSize = 0.0;
    private int file_rate = 0;

    /**
     * The bean of the running cloud contact backup, set by uploadContactToEZCloud before the chain
     * starts.
     */
    public static HSBackUpBean getCbackUpBean() {
        return CbackUpBean;
    }

    public static void setCbackUpBean(HSBackUpBean cbackUpBean) {
        CbackUpBean = cbackUpBean;
    }

    /**
     * The bean of the running cloud photo backup. QueryLocalPhotoClass sets it, and the cloud
     * doUpload reads its operation and writes its progress.
     */
    private static HSBackUpBean backUpBean;

    /**
     * The bean for the U disk photo copy below Lollipop, stored just before backUpPhotoToUDisk
     * runs so that progress reports use it.
     */
    private static HSBackUpBean uDiskBackUpBean;

    public static HSBackUpBean getBackUpBean() {
        return backUpBean;
    }

    public static void setBackUpBean(HSBackUpBean backUpBean) {
        HSBackupUtil.backUpBean = backUpBean;
    }

    public static String getDirName() {
        return DirName;
    }

    public static void setDirName(String dirName) {
        DirName = dirName;
    }

    public static ArrayList<File> getPicFiles() {
        return backupPicfiles;
    }

    public static void setPicFiles(ArrayList<File> files) {
        backupPicfiles = files;
    }

    public static ArrayList<File> getContactFiles() {
        return backupContactfiles;
    }

    public static void setContactFiles(ArrayList<File> files) {
        backupContactfiles = files;
    }

    /**
     * The device model from Build.MODEL. It names the per-phone folders and menus, such as
     * "[Contacts]" followed by the model.
     */
    public static String GetPhonename() {
        return Build.MODEL;//获取手机型号
    }
    /**
     * Returns the current date as yyyy-MM-dd plus ".txt" and stores it in ContactFileName. It is
     * recomputed on each call, so the writer, the uploaders and the U disk copy find the same file
     * only while the date stays the same. A second export on one day overwrites that day's file.
     */
    public static String GetContactFileName() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String time = simpleDateFormat.format(date);
        ContactFileName = time + ".txt";
        return ContactFileName;
    }

    /**
     * 获取联系人的信息，创建系统时间命名的文件并保存到SD卡
     */
    public static void ContactBackUp(final Context context,final FileConstants.DeviceName deviceName,final HSBackUpBean.BackUpOperate backUpOperate) {
        // The export runs on a new thread because it queries the contacts provider once per
        // contact for the organization, phones and emails. The same thread then writes the file
        // and starts the chosen target's upload.
        new Thread(new Runnable() {

            // Per-contact values held as fields of the Runnable and overwritten on each pass of
            // the loop.
            Cursor cursor;
            String contactId, name, contactOrganizationName;

            @Override

            public void run() {

                // Contacts collected here are wrapped as {"contacts": [...]} in the map object
                // below and saved as one JSON text.
                JSONArray array = new JSONArray();

                JSONObject map = new JSONObject();


                // Queries all contacts with every column. Each row gives an id for the per-contact
                // queries that follow.
                cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null,

                        null, null);

                // Without a cursor, nothing is written and no upload starts. The busy flags are
                // not touched.
                if (cursor == null) {

                    return;

                }

                // An empty result skips the export, so no file is written and no target is
                // contacted.
                if (cursor.moveToFirst()) {

                    do {

                        // The id is the key for the organization, phone and email queries of this
                        // contact.
                        contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                        try {
                            // A failure reading the name is swallowed, and the export goes on with
                            // the value name already holds.
                            name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        } catch (Exception e) {
                        }


                        // Reset for each contact, so a contact without an organization row gets
                        // null instead of the previous contact's company.
                        contactOrganizationName = null;
                        try {
                            // The company is read from the contact's organization row in the data
                            // table. A contact without one is exported with no organisation.
                            Cursor orgCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                    new String[]{ContactsContract.CommonDataKinds.Organization.COMPANY},
                                    ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                                    new String[]{contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE}, null);
                            // Only the first organization row is used. A contact with several has
                            // only that company exported.
                            if (orgCursor.moveToFirst()) {
                                contactOrganizationName = orgCursor.getString(0);
                            }
                            orgCursor.close();
                        } catch (Exception e) {
                        }


                        // Counters numbering this contact's phones and emails from 0.
                        // phoneIdentifier is stored as a string, emailIdentifier as a number.
                        int index = 0;

                        int emailIndex = 0;

                        JSONArray phoneInfos = new JSONArray();

                        try {

                            // Phone rows of this contact, selected by CONTACT_ID joined into the
                            // selection text.
                            Cursor phonecursor = context.getContentResolver().query(

                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,

                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null,


                                    null);

                            while (phonecursor.moveToNext()) {
                                JSONObject phoneMap = new JSONObject();

                                String phone = phonecursor.getString(
                                        phonecursor.getColumnIndex(
                                                ContactsContract.CommonDataKinds.Phone.NUMBER));

                                // TYPE is read as a string, so the saved value is the provider's
                                // numeric type code in text form.
                                String type = phonecursor.getString(phonecursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                                try {
                                    // A contact with two numbers gets the identifiers "0" and "1",
                                    // in the order the cursor returns the rows.
                                    phoneMap.put("phoneIdentifier", String.valueOf(index));
                                    phoneMap.put("phoneType", type);
                                    phoneMap.put("phoneValue", phone);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                phoneInfos.put(phoneMap);
                                index++;
                            }

                            // Any exception in this block is swallowed, leaving phoneInfos with
                            // the entries added before it.
                            phonecursor.close();
                        } catch (Exception e) {
                        }


                        //查询是否有邮箱地址

                        JSONArray emailInfos = new JSONArray();
                        try {

                            // Email rows of this contact, selected the same way as the phones.
                            Cursor emailcursor = context.getContentResolver().query(

                                    ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,

                                    ContactsContract.CommonDataKinds.Email.CONTACT_ID
                                            + "=" + contactId, null, null);

                            while (emailcursor.moveToNext()) {
                                JSONObject emailMap = new JSONObject();
                                String email = emailcursor.getString(emailcursor.getColumnIndex(
                                        ContactsContract.CommonDataKinds.Email.DATA));

                                String type = emailcursor
                                        .getString(emailcursor
                                                .getColumnIndex(ContactsContract
                                                        .CommonDataKinds.Email.TYPE));

                                try {
                                    // Emails are numbered like phones, but the identifier is
                                    // stored as a number.
                                    emailMap.put("emailIdentifier", emailIndex);
                                    emailMap.put("emailType", type);
                                    emailMap.put("emailValue", email);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                emailInfos.put(emailMap);
                                emailIndex++;
                            }

                            emailcursor.close();
                        } catch (Exception e) {
                        }
                        // Each contact becomes one object. The display name goes into
                        // contactLastName, and contactFirstName is always an empty string.
                        JSONObject contactobject = new JSONObject();
                        try {
                            contactobject.put("contactIdentifier", contactId);
                            contactobject.put("contactFirstName", "");
                            contactobject.put("contactLastName", name);
                            contactobject.put("contactOrganizationName", contactOrganizationName);
                            contactobject.put("phoneNumbers", phoneInfos);
                            contactobject.put("emailAddresses", emailInfos);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The contact is added even when its phone or email block failed, with
                        // whatever those arrays hold.
                        array.put(contactobject);
                    } while (cursor.moveToNext());


                    try {
                        // The full export is logged before it is saved.
                        map.put("contacts", array);
                        Log.e("getContactsData----", map.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //保存到本地的文件名为时间
                    if (saveDataToSDcard(GetContactFileName(), map)) {
                        // saveDataToSDcard returned true, which here means external storage was
                        // mounted. The bean below carries the caller's operation into the chosen
                        // upload chain.
                        HSBackUpBean backUpBean = new HSBackUpBean();
                        backUpBean.setBackUpOperate(backUpOperate);
                        // Looper.prepare gives this worker thread a looper so Handlers and Toasts
                        // created on it by the upload code have one. The replies come on the main
                        // looper, so this one is quit before Looper.loop: loop runs what is queued
                        // and returns, and cursor.close() below runs and the thread ends.
                        Looper.prepare();
                        // A target starts only when its busy flag is down, and the flag is raised
                        // here before the asynchronous chain begins. An export arriving while that
                        // chain runs therefore skips the target.
                        switch (deviceName) {
                            case W100:
                                // The W100 busy flag is raised before the chain starts and is
                                // cleared in uploadToW100's callbacks when the operation is
                                // CONTACTS_TO_W100, or when an earlier step of the chain fails.
                                if (!HSApplication.bBackupContact2W100){
                                    HSApplication.bBackupContact2W100 = true;
                                    uploadContactToW100(context, backUpBean);
                                }
                                break;
                            case H100:
                                // The H100 target also needs HSApplication.bH100ConnectedIsWifi.
                                // Otherwise the file stays local and nothing is sent.
                                if ((!HSApplication.bBackupContact2H100) && HSApplication.bH100ConnectedIsWifi) {
                                    HSApplication.bBackupContact2H100 = true;
                                    uploadContactToH100(context, backUpBean);
                                }

                                break;
                            case EZCLOUD:
                                // The cloud path sends a one-file list with today's contact file
                                // and, like the gateways, raises its flag before the chain.
                                if (!HSApplication.bBackupContact2Ez){
                                    ArrayList<File> files = new ArrayList<>();
                                    // Uses the same name as the file just written, provided the
                                    // date has not changed in between.
                                    File file = new File(HSApplication.CONTACT_PATH, GetContactFileName());
                                    HSApplication.bBackupContact2Ez = true;
                                    files.add(file);
                                    uploadContactToEZCloud(files,backUpBean);
                                }
                                break;
                            // The U disk copy runs synchronously on this thread, before the looper
                            // below is quit.
                            case UDISK:
                                saveDataToUDisk(context);
                                break;
                        }
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    } else {
                        // Storage is not mounted: the failure is logged and no target starts.
                        Log.e("保存map为txt文件到SD卡: ", "操作出错！");
                    }
                }
                // Reached both after an export and after an empty result, so the contacts cursor
                // is closed in either case.
                cursor.close();
            }

        }).start();


    }

    /**
     * Starts the H100 contact chain. It reads the gateway quota to find the major disk, then runs
     * judgeIsExistH100 for the Backup folder, the same overload for the per-phone folder, and
     * backupContactTowH100 for today's file. It ends in uploadToH100, with deleteH100File first
     * when the file already exists.
     */
    private static void uploadContactToH100(final Context context, final HSBackUpBean backUpBean) {
        // The token is stored in a field because every later step of the chain reads it from
        // there.
        h100AccessToken = ToolUtils.getH100Token();
        // The HTTP save gateway from HSDeviceManager. A null or empty value ends the chain and
        // clears the H100 flag.
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (saveGateway != null && saveGateway.length() > 0) {
            final String markTitleName = GetContactFileName();
            File contactFile = new File(HSApplication.CONTACT_PATH, markTitleName);
            final String uploadFileName = contactFile.getName();
            //判断保存路径是否存在
            Map<String, String> reqParams = new HashMap<>();
            reqParams.put("access_token", h100AccessToken);
            // get_space on /rest/1.0/quota returns the disk list, parsed into HSH100DiskList.
            reqParams.put("action", "get_space");
            HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/quota", reqParams, new GsonResponseHandler<HSH100DiskList>() {

                @Override
                public void onSuccess(int statusCode, HSH100DiskList result) {

                    List<HSH100DiskList.DiskListBean> disk_list = result.getDisk_list();
                    if (disk_list != null) {
                        String diskPath = null;
                        if (disk_list.size() > 0) {
                            // Picks the disk whose major_disk is 1. With several such disks, the
                            // last one in the list wins.
                            for (int i = 0; i < disk_list.size(); i++) {
                                HSH100DiskList.DiskListBean diskListBean = disk_list.get(i);
                                int major_disk = diskListBean.getMajor_disk();
                                if (1 == major_disk) {
                                    diskPath = diskListBean.getDisk_path();
                                }
                            }
                        }
                        String firstPath;
                        if (diskPath != null) {
                            // The per-phone folder name carries the model and the app's UUID. For
                            // disk path "/d", model "M" and id "u", subPath is
                            // "/d/Backup/[Contacts]M[u]" and firstPath is "/d/Backup".
                            String subPath = diskPath + "/Backup/[Contacts]" + GetPhonename() + "[" + ToolUtils.getMyUUID(context) + "]";
                            firstPath = diskPath + "/Backup";
                            // The Backup path is kept in the H100 preferences under
                            // contactBackupPath.
                            SharedPreferencesUtil.setH100Param(context, "contactBackupPath", firstPath);
                            judgeIsExistH100(firstPath, subPath, uploadFileName, backUpBean);
                        } else {
                            // No major disk: the flag is cleared and the user sees the
                            // h100_no_major_disk message.
                            HSApplication.bBackupContact2H100 = false;
                            ToastUtil.showShortToast(context.getString(R.string.h100_no_major_disk));
                        }
                    } else {
                        // A reply without a disk list also ends the chain.
                        HSApplication.bBackupContact2H100 = false;
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    HSApplication.bBackupContact2H100 = false;
                    KLog.d("jwfgetspace", "onSuccess:statusCode " + statusCode + "response" + response.toString());
                    // Status-code handling is left to HSH100Util.responseFailureProc after the
                    // flag is cleared.
                    HSH100Util.responseFailureProc(context, statusCode);
                }
            });
        } else {
            HSApplication.bBackupContact2H100 = false;
        }
    }

    /**
     * Makes sure firstPath exists on the gateway, creating it when get_info answers -2009 or
     * -2005, and then hands over to the three-argument overload for the per-phone folder. With an
     * empty gateway nothing is sent and the flag keeps its value.
     */
    private static void judgeIsExistH100(final String firstPath, final String targetPath, final String uploadFileName, final HSBackUpBean backUpBean) {
        if (saveGateway != null && saveGateway.length() > 0) {
            File file = new File(firstPath);
            Map<String, String> mRequestHeader = new HashMap<>();
            mRequestHeader.put("access_token", h100AccessToken);
            mRequestHeader.put("action", "get_info");
            String encodePath = null;
            try {
                // The path is URL-encoded for this get_info query. The mkdir request below sends
                // firstPath without encoding.
                encodePath = URLEncoder.encode(firstPath, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mRequestHeader.put("path", encodePath);
            HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/file", mRequestHeader, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // A reply with a code field is read as an error reply. A reply without one
                    // means the folder exists, and the chain goes on.
                    if (response.has("code")) {//错误代码
                        try {
                            int code = (int) response.get("code");
                            // Only these two codes lead to mkdir. Any other code clears the flag
                            // and stops the chain.
                            if (code == -2009 || code == -2005) {
                                //mkdir
                                Map<String, String> requestParams = new HashMap<>();
                                requestParams.put("access_token", h100AccessToken);
                                requestParams.put("action", "mkdir");
                                requestParams.put("path", firstPath);
                                HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/file", requestParams, new JsonResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, JSONObject response) {
                                        KLog.d("jwfmkdir", "onSuccess: " + statusCode + "===" + response.toString());
                                        // The folder now exists, so the per-phone folder is
                                        // checked next.
                                        judgeIsExistH100(targetPath, uploadFileName, backUpBean);
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String response) {
                                        // A failed mkdir ends the chain and releases the H100
                                        // flag.
                                        HSApplication.bBackupContact2H100 = false;
                                        KLog.d("jwfmkdir", "onFailure: " + statusCode + "===" + response.toString());
                                    }
                                });

                            } else {
                                HSApplication.bBackupContact2H100 = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {//正常操作
                        judgeIsExistH100(targetPath, uploadFileName, backUpBean);
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    HSApplication.bBackupContact2H100 = false;
                }
            });
        }
    }

    /**
     * The second folder step. It checks the per-phone folder the same way and, once the folder
     * exists or has been created, looks for today's file in it.
     */
    private static void judgeIsExistH100(final String targetPath, final String uploadFileName, final HSBackUpBean backUpBean) {
        if (saveGateway != null && saveGateway.length() > 0) {
            File file = new File(targetPath);
            Map<String, String> mRequestHeader = new HashMap<>();
            mRequestHeader.put("access_token", h100AccessToken);
            mRequestHeader.put("action", "get_info");
            String encodePath = null;
            try {
                encodePath = URLEncoder.encode(targetPath, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mRequestHeader.put("path", encodePath);
            HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/file", mRequestHeader, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (response.has("code")) {//错误代码
                        try {
                            int code = (int) response.get("code");
                            // The same two codes as in the Backup check lead to mkdir here; other
                            // codes clear the flag.
                            if (code == -2009 || code == -2005) {
                                //mkdir
                                Map<String, String> requestParams = new HashMap<>();
                                requestParams.put("access_token", h100AccessToken);
                                requestParams.put("action", "mkdir");
                                requestParams.put("path", targetPath);
                                HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/file", requestParams, new JsonResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, JSONObject response) {
                                        Log.d("jwfmkdir", "onSuccess: " + statusCode + "===" + response.toString());
                                        // The folder has just been created, and the file check
                                        // still runs. It finds no file and goes on to the upload.
                                        backupContactTowH100(targetPath, uploadFileName, backUpBean);
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String response) {
                                        HSApplication.bBackupContact2H100 = false;
                                        KLog.d("jwfmkdir", "onFailure: " + statusCode + "===" + response.toString());
                                    }
                                });

                            } else {
                                HSApplication.bBackupContact2H100 = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {//正常操作
                        backupContactTowH100(targetPath, uploadFileName, backUpBean);
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    HSApplication.bBackupContact2H100 = false;
                }
            });
        }
    }

    /**
     * Looks up today's file inside targetPath. -2009 or -2005 sends the file with uploadToH100. A
     * reply without a code means the file is already there, so it is deleted first and then
     * uploaded again. Other codes clear the flag.
     */
    private static void backupContactTowH100(final String targetPath, final String uploadFileName, final HSBackUpBean backUpBean) {
        Map<String, String> mRequestHeader = new HashMap<>();
        mRequestHeader.put("access_token", h100AccessToken);
        mRequestHeader.put("action", "get_info");

        String encodePath = null;
        try {
            encodePath = URLEncoder.encode(targetPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The folder part is URL-encoded, while the file name after the slash is appended as is.
        mRequestHeader.put("path", encodePath + "/" + uploadFileName);
        HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/file", mRequestHeader, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (response.has("code")) {//错误代码
                    try {
                        int code = (int) response.get("code");
                        if (code == -2009 || code == -2005) {//不存在，需要上传
                            uploadToH100(targetPath, backUpBean);
                        } else {
                            HSApplication.bBackupContact2H100 = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {//正常操作
                    // The file exists, so the older copy is removed before the new one goes up,
                    // and the remote folder keeps one file per day.
                    deleteH100File(targetPath, uploadFileName, backUpBean);
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                HSApplication.bBackupContact2H100 = false;
            }
        });
    }

    /**
     * Uploads today's contact file to targetPath on the gateway. This is the last step of the H100
     * chain, and its callbacks clear the flag for a CONTACTS_TO_H100 operation.
     */
    private static void uploadToH100(final String targetPath, final HSBackUpBean backUpBean) {
        if (saveGateway != null && saveGateway.length() > 0) {
            // The file is looked up again by today's name rather than passed in, so it must still
            // exist under CONTACT_PATH.
            File file = new File(HSApplication.CONTACT_PATH, GetContactFileName());
            final String uploadFileName = file.getName();
            Map<String, String> reqParams = new HashMap<>();
            reqParams.put("access_token", h100AccessToken);
            reqParams.put("action", "upload");
            reqParams.put("path", targetPath + "/" + uploadFileName);
            // mtime is sent in whole seconds: a file modified 90500 ms after the epoch sends "90".
            reqParams.put("mtime", file.lastModified() / 1000 + "");
            // The flag is set again so it is up while the upload runs, whichever step led here.
            if (backUpBean.getBackUpOperate() == HSBackUpBean.BackUpOperate.CONTACTS_TO_H100){
                HSApplication.bBackupContact2H100 = true;
            }
            HSH100OKHttp.getInstance().upload(null, saveGateway + "/rest/1.0/file", reqParams, file, new JsonResponseHandler() {
                @Override
                public void onProgress(long currentBytes, long totalBytes) {
                    super.onProgress(currentBytes, totalBytes);
                    int progress = Math.round((float) currentBytes / totalBytes * 100);
                    // Each progress callback stores the current time under ContactToH100Time, so
                    // the stored time keeps moving while bytes are sent.
                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "ContactToH100Time", System.currentTimeMillis());
                    KLog.d("jwfcontact", "onProgress: "+progress);
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.d("jwfUploadtow100", "onSuccess: statusCode" + statusCode + "response" + response.toString());
                    if (response.has("code")) {//错误代码
                        try {
                            int code = (int) response.get("code");
                            // Code 0 in the reply marks success, and the time is stored again.
                            // Other codes lead to nothing beyond clearing the flag below.
                            if (code == 0) { //upload success
                                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "ContactToH100Time", System.currentTimeMillis());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (backUpBean.getBackUpOperate() == HSBackUpBean.BackUpOperate.CONTACTS_TO_H100){
                        HSApplication.bBackupContact2H100 = false;
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    // A transport failure clears the flag for the same operation only.
                    if (backUpBean.getBackUpOperate() == HSBackUpBean.BackUpOperate.CONTACTS_TO_H100){
                        HSApplication.bBackupContact2H100 = false;
                    }
                    KLog.d("jwfUploadtow100", "onSuccess: statusCode" + statusCode+ "onFailure" + response.toString());
                }
            });
        }
    }

    /**
     * Copies today's contact file to "<U path>/Backup/[Contacts]<model>" on the U disk. From
     * Lollipop on, it writes through DocumentFile objects obtained from FileUtil; below that,
     * through plain File streams. Nothing happens when no U path is stored.
     */
    public static void saveDataToUDisk(Context context) {
        File contactsTxtFile = new File(HSApplication.CONTACT_PATH, GetContactFileName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String uPath = JalvoraSharedPreference.getInstance().getUpath();
            if (uPath != null) {
                // The per-phone folder on the U disk has the model but no UUID: "<U
                // path>/Backup/[Contacts]M" for model M.
                File folder = new File(uPath + "/Backup/[Contacts]" + GetPhonename());
                DocumentFile folderDocFile = FileUtil.getDocumentFileIfAllowedToWrite(folder, HSApplication.mContext);
                DocumentFile contactsDocFile = null;
                // The per-phone folder is not writable or does not exist. The Backup folder is
                // looked up, and created under the U disk root when missing, and then the
                // per-phone folder and the text file are created in it.
                if (folderDocFile == null) {
                    File rootParentFolder = folder.getParentFile(); // Backup
                    DocumentFile rootParentDocFile = FileUtil.getDocumentFileIfAllowedToWrite(rootParentFolder, HSApplication.mContext);
                    if (rootParentDocFile == null) {
                        rootParentDocFile = FileUtil.createDocDirectory(rootParentFolder.getParentFile(), "Backup");
                        contactsDocFile = rootParentDocFile.createDirectory("[Contacts]" + GetPhonename()).createFile("text/plain", contactsTxtFile.getName());
                    } else {
                        contactsDocFile = rootParentDocFile.createDirectory("[Contacts]" + GetPhonename()).createFile("text/plain", contactsTxtFile.getName());
                    }
                } else {
                    // When a file with today's name is already in the folder, it is deleted and
                    // created anew. The copy then replaces that day's earlier export instead of
                    // adding a second file.
                    DocumentFile existingDocFile = folderDocFile.findFile(contactsTxtFile.getName());
                    if (existingDocFile == null) {
                        contactsDocFile = folderDocFile.createFile("text/plain", contactsTxtFile.getName());
                    } else {
                        // Builds the same path as folder plus file name, to get a writable
                        // DocumentFile for the delete.
                        File backupFile = new File(JalvoraSharedPreference.getInstance().getUpath() + "/Backup/[Contacts]" + GetPhonename() + "/" + contactsTxtFile.getName());
                        DocumentFile contactBackDocFile = FileUtil.getDocumentFileIfAllowedToWrite(backupFile, HSApplication.mContext);
                        // 先删除
                        if (contactBackDocFile != null) {
                            contactBackDocFile.delete();
                        }
                        contactsDocFile = folderDocFile.createFile("text/plain", contactsTxtFile.getName());
                    }
                }
                // Writes the local file's bytes into the new document.
                copyUFile(contactsTxtFile, contactsDocFile);
            }
        } else {
            //如果不存即创建文件夹
            if (JalvoraSharedPreference.getInstance().getUpath() != null) {
                File dir = new File(JalvoraSharedPreference.getInstance().getUpath() + "/Backup/[Contacts]" + GetPhonename());
                // The pre-Lollipop path creates the folder tree with mkdirs and gives up when the
                // folder still does not exist.
                if (!dir.exists() && !dir.isDirectory()) {
                    dir.mkdirs();
                }
                if (!dir.exists()) {
                    return;
                }
                File toFile = new File(JalvoraSharedPreference.getInstance().getUpath() + "/Backup/[Contacts]" + GetPhonename() + "/" + GetContactFileName());
                if (contactsTxtFile.exists()) {
                    try {
                        // FileOutputStream truncates an existing file, so an earlier copy with the
                        // same date is overwritten.
                        if (!toFile.exists()) {
                            toFile.createNewFile();
                        }
                        InputStream inStream = new FileInputStream(contactsTxtFile); //读入原文件
                        FileOutputStream fs = new FileOutputStream(toFile);

                        // Copies in 10240-byte chunks until read returns -1. Any exception is only
                        // printed, and the target may be left partly written.
                        byte[] buffer = new byte[10240];
                        int length;
                        while ((length = inStream.read(buffer)) != -1) {
                            fs.write(buffer, 0, length);
                        }
                        fs.flush();
                        inStream.close();
                        fs.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Copies contactFile into the DocumentFile in 10240-byte chunks. A missing source file does
     * nothing; a copy that fails returns false. The photo U disk path uses this method too.
     */
    private static boolean copyUFile(File contactFile, DocumentFile documentFile) {
        ContentResolver resolver = HSApplication.mContext.getContentResolver();
        // When the source is missing, the copy is skipped and the method still returns true.
        if (contactFile.exists()) {
            try {
                InputStream inStream = new FileInputStream(contactFile); //读入原文件
                // A document without a URI gives false before any bytes are written.
                if (documentFile.getUri() == null) {
                    return false;
                }
                // The output stream comes from the ContentResolver, which writes through the
                // document's provider rather than a file path.
                OutputStream outputStream = resolver.openOutputStream(documentFile.getUri());

                byte[] buffer = new byte[10240];
                int length;
                while ((length = inStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();
                inStream.close();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * 将JSON结果保存为TXT格式文件
     * 参数：name-文件名
     *      map-需要保存的键值对
     */
    public static boolean saveDataToSDcard(String name, JSONObject map)
    {
        // Writes map as JSON text to CONTACT_PATH/name, creating the folder and the file first.
        // The result is true exactly when external storage is mounted; it is set before the write,
        // so it reflects only the storage state.
        boolean result = false;
        File smtFile = new File(HSApplication.CONTACT_PATH, name);

        // The folder and an empty file are created only when the file does not exist yet; an
        // existing file is reused and overwritten below.
        if (!smtFile.exists()) {
            smtFile.getParentFile().mkdirs();
            try {
                smtFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        String data =  map.toString();
        if ("mounted".equals(Environment.getExternalStorageState())) {
            result = true;
            try {
                FileOutputStream out = new FileOutputStream(smtFile);
                // String.getBytes uses the platform default charset, which is UTF-8 on Android,
                // and the stream replaces any previous content.
                out.write(data.getBytes());
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Starts the W100 contact chain. It follows the same sequence as the H100 one, over HSOkHttp:
     * quota, Backup folder, per-phone folder, file check, then upload, with a delete first for an
     * existing file. The W100 steps also hand error codes to HSW100Util.responseFailureProc.
     */
    private static void uploadContactToW100(final Context context, final com.jalvora.histor.bean.HSBackUpBean backUpBean) {

        w100AccessToken = (String) SharedPreferencesUtil.getParam(context, "w100AccessToken", "");
        // The token and gateway come from SharedPreferencesUtil with "" as the default, so a
        // missing gateway ends the chain at once and clears the flag.
        saveGateway = (String) SharedPreferencesUtil.getParam(context, "saveGateway", "");
        if (saveGateway != null && saveGateway.length() > 0) {
            final String markTitleName = GetContactFileName();
            File contactFile = new File(HSApplication.CONTACT_PATH, markTitleName);
            final String uploadFileName = contactFile.getName();
            //判断保存路径是否存在
            Map<String, String> reqParams = new HashMap<>();
            reqParams.put("access_token", w100AccessToken);
            reqParams.put("action", "get_space");
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/quota", reqParams, new GsonResponseHandler<HSDiskList>() {

                @Override
                public void onSuccess(int statusCode, HSDiskList result) {

                    List<HSDiskList.DiskListBean> disk_list = result.getDisk_list();
                    String diskPath = null;
                    if (disk_list != null) {
                        if (disk_list.size() > 0) {
                            for (int i = 0; i < disk_list.size(); i++) {
                                // A disk qualifies when its status is "mounted" and external_disk
                                // is 0. The last such disk in the list is used.
                                if (disk_list.get(i).getStatus().equals("mounted") && disk_list.get(i).getExternal_disk() == 0) {
                                    diskPath = disk_list.get(i).getDisk_path();
                                }
                            }
                        }
                    }
                    String firstPath;
                    if (diskPath != null) {
                        // The W100 per-phone folder has the model but no UUID:
                        // "/d/Backup/[Contacts]M" for disk "/d" and model "M".
                        String subPath = diskPath + "/Backup/[Contacts]" + GetPhonename();
                        firstPath = diskPath + "/Backup";
                        // Unlike the H100 chain, the Backup path goes to JalvoraSharedPreference
                        // under contactBackupPath.
                        JalvoraSharedPreference.setParam(context, "contactBackupPath", firstPath);
                        judgeIsExist(firstPath, subPath, uploadFileName, backUpBean);
                    } else {
                        // No qualifying disk ends the chain and clears the flag, without a message
                        // to the user.
                        HSApplication.bBackupContact2W100 = false;
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    HSApplication.bBackupContact2W100 = false;
                    Log.d("jwfgetspace", "onSuccess:statusCode " + statusCode + "response" + response.toString());
                    // The quota request failed: the status and body go to the W100 failure
                    // handler.
                    HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, response);
                }
            });
        } else {
            HSApplication.bBackupContact2W100 = false;
        }
    }

    /**
     * The W100 version of the Backup folder check. It runs mkdir on -2009 or -2005 and then checks
     * the per-phone folder through the three-argument overload. Other codes clear the flag and go
     * to HSW100Util.responseFailureProc.
     */
    private static void judgeIsExist(final String firstPath, final String targetPath, final String uploadFileName, final com.jalvora.histor.bean.HSBackUpBean backUpBean) {

        if (saveGateway != null && saveGateway.length() > 0) {
            File file = new File(firstPath);
            Map<String, String> mRequestHeader = new HashMap<>();
            mRequestHeader.put("access_token", w100AccessToken);
            mRequestHeader.put("action", "get_info");
            String encodePath = null;
            try {
                encodePath = URLEncoder.encode(firstPath, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mRequestHeader.put("path", encodePath);
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/file", mRequestHeader, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (response.has("code")) {//错误代码
                        try {
                            int code = (int) response.get("code");
                            // Only these two codes count as a missing folder.
                            if (code == -2009 || code == -2005) {
                                //mkdir
                                Map<String, String> requestParams = new HashMap<>();
                                requestParams.put("access_token", w100AccessToken);
                                requestParams.put("action", "mkdir");
                                requestParams.put("path", firstPath);
                                HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/file", requestParams, new JsonResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, JSONObject response) {
                                        Log.d("jwfmkdir", "onSuccess: " + statusCode + "===" + response.toString());
                                        // Backup exists now, so the per-phone folder is checked
                                        // next.
                                        judgeIsExist(targetPath, uploadFileName, backUpBean);
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String response) {
                                        HSApplication.bBackupContact2W100 = false;
                                        Log.d("jwfmkdir", "onFailure: " + statusCode + "===" + response.toString());
                                    }
                                });

                            } else {
                                HSApplication.bBackupContact2W100 = false;
                                HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {//正常操作
                        // No code in the reply means Backup exists, and the chain goes straight to
                        // the per-phone folder.
                        judgeIsExist(targetPath, uploadFileName, backUpBean);
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    HSApplication.bBackupContact2W100 = false;
                }
            });
        }
    }

    /**
     * Checks or creates the per-phone folder, then goes on to the file check in
     * backupContactTow100.
     */
    private static void judgeIsExist(final String targetPath, final String uploadFileName, final com.jalvora.histor.bean.HSBackUpBean backUpBean) {
        if (saveGateway != null && saveGateway.length() > 0) {
            File file = new File(targetPath);
            Map<String, String> mRequestHeader = new HashMap<>();
            mRequestHeader.put("access_token", w100AccessToken);
            mRequestHeader.put("action", "get_info");
            String encodePath = null;
            try {
                encodePath = URLEncoder.encode(targetPath, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mRequestHeader.put("path", encodePath);
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/file", mRequestHeader, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (response.has("code")) {//错误代码
                        try {
                            int code = (int) response.get("code");
                            if (code == -2009 || code == -2005) {
                                //mkdir
                                Map<String, String> requestParams = new HashMap<>();
                                requestParams.put("access_token", w100AccessToken);
                                requestParams.put("action", "mkdir");
                                requestParams.put("path", targetPath);
                                HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/file", requestParams, new JsonResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, JSONObject response) {
                                        Log.d("jwfmkdir", "onSuccess: " + statusCode + "===" + response.toString());
                                        // The folder has just been created, so the file check that
                                        // follows finds nothing and leads to the upload.
                                        backupContactTow100(targetPath, uploadFileName, backUpBean);
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String response) {
                                        HSApplication.bBackupContact2W100 = false;
                                        Log.d("jwfmkdir", "onFailure: " + statusCode + "===" + response.toString());
                                    }
                                });

                            } else {
                                HSApplication.bBackupContact2W100 = false;
                                HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {//正常操作
                        backupContactTow100(targetPath, uploadFileName, backUpBean);
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    HSApplication.bBackupContact2W100 = false;
                }
            });
        }
    }

    /**
     * The file check in the W100 folder. A missing file (-2009 or -2005) leads to uploadToW100, a
     * present one leads to deleteFile and then the upload, and other codes clear the flag.
     */
    private static void backupContactTow100(final String targetPath, final String uploadFileName, final com.jalvora.histor.bean.HSBackUpBean backUpBean) {
        Map<String, String> mRequestHeader = new HashMap<>();
        mRequestHeader.put("access_token", w100AccessToken);
        mRequestHeader.put("action", "get_info");
        String encodePath = null;
        try {
            encodePath = URLEncoder.encode(targetPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // As on the H100, the folder is URL-encoded and the file name is appended unencoded.
        mRequestHeader.put("path", encodePath + "/" + uploadFileName);
        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/file", mRequestHeader, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (response.has("code")) {//错误代码
                    try {
                        int code = (int) response.get("code");
                        if (code == -2009 || code == -2005) {//不存在，需要上传
                            uploadToW100(targetPath, backUpBean);
                        } else {
                            HSApplication.bBackupContact2W100 = false;
                            HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {//正常操作
                    // The file exists, so it is deleted on the W100 before today's copy is sent.
                    deleteFile(targetPath, uploadFileName, backUpBean);
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                HSApplication.bBackupContact2W100 = false;
            }
        });
    }

    /**
     * Creates targetPath and uploads today's contact file into it when the reply has no code or
     * code 0. Other codes go to the failure handler. This method does not change the busy flag.
     */
    private static void mkdirByW100(final String targetPath, final com.jalvora.histor.bean.HSBackUpBean backUpBean) {
        if (saveGateway != null && saveGateway.length() > 0) {
            //mkdir
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put("access_token", w100AccessToken);
            requestParams.put("action", "mkdir");
            requestParams.put("path", targetPath);
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/file", requestParams, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    Log.d("jwfmkdir", "onSuccess: " + statusCode + "===" + response.toString());
                    if (response.has("code")) {//错误代码
                        try {
                            int code = (int) response.get("code");
                            if (code == 0) {
                                uploadToW100(targetPath, backUpBean);
                            } else {
                                HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {//正常操作
                        uploadToW100(targetPath, backUpBean);
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    Log.d("jwfmkdir", "onFailure: " + statusCode + "===" + response.toString());
                }
            });
        }
    }
    /**
     * Deletes the existing file at targetPath/uploadFileName on the H100 and uploads today's file
     * afterwards. Code 0, or a reply without a code, counts as deleted; anything else clears the
     * flag.
     */
    private static void deleteH100File(String targetPath, String uploadFileName, final HSBackUpBean backUpBean) {
        if (saveGateway != null && saveGateway.length() > 0) {
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put("access_token", h100AccessToken);
            requestParams.put("action", "delete");
            // The delete path is sent unencoded, folder and name joined with a slash.
            requestParams.put("path", targetPath + "/" + uploadFileName);
            HSH100OKHttp.getInstance().get(null, saveGateway + "/rest/1.0/file", requestParams, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    Log.d("jwfbackup", "onSuccess: " + response.toString());
                    //再次上传
                    if (response.has("code")) {//错误代码
                        try {
                            int code = (int) response.get("code");
                            if (code == 0) {//正常操作
                                uploadToH100(targetPath, backUpBean);
                            } else {
                                HSApplication.bBackupContact2H100 = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        uploadToH100(targetPath, backUpBean);
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    HSApplication.bBackupContact2H100 = false;
                    Log.d("jwfdelete", "onFailure: " + "statusCode" + statusCode + "error_msg" + response.toString());
                }
            });
        }
    }

    /**
     * The W100 counterpart of deleteH100File. A non-zero code also goes to
     * HSW100Util.responseFailureProc.
     */
    private static void deleteFile(String targetPath, String uploadFileName, final HSBackUpBean backUpBean) {
        if (saveGateway != null && saveGateway.length() > 0) {
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put("access_token", w100AccessToken);
            requestParams.put("action", "delete");
            requestParams.put("path", targetPath + "/" + uploadFileName);
            HSOkHttp.getInstance().get(null, saveGateway + "/rest/1.0/file", requestParams, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    Log.d("jwfbackup", "onSuccess: " + response.toString());
                    //再次上传
                    if (response.has("code")) {//错误代码
                        try {
                            int code = (int) response.get("code");
                            if (code == 0) {//正常操作
                                uploadToW100(targetPath, backUpBean);
                            } else {
                                HSApplication.bBackupContact2W100 = false;
                                HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A reply without a code counts as a completed delete, and the upload
                        // follows.
                        uploadToW100(targetPath, backUpBean);
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    HSApplication.bBackupContact2W100 = false;
                    Log.d("jwfdelete", "onFailure: " + "statusCode" + statusCode + "error_msg" + response.toString());
                }
            });
        }
    }

    /**
     * The final W100 step. It uploads today's contact file as targetPath/name with its mtime in
     * seconds, and its callbacks clear the flag for a CONTACTS_TO_W100 operation.
     */
    private static void uploadToW100(String targetPath, final com.jalvora.histor.bean.HSBackUpBean backUpBean) {
        if (saveGateway != null && saveGateway.length() > 0) {
            File file = new File(HSApplication.CONTACT_PATH, GetContactFileName());
            final String uploadFileName = file.getName();
            Map<String, String> reqParams = new HashMap<>();
            reqParams.put("access_token", w100AccessToken);
            reqParams.put("action", "upload");
            reqParams.put("path", targetPath + "/" + uploadFileName);
            // mtime in seconds from lastModified, as in uploadToH100.
            reqParams.put("mtime", file.lastModified() / 1000 + "");
            // The flag is set again so it stays up while this upload runs, whichever step led
            // here.
            if (backUpBean.getBackUpOperate() == com.jalvora.histor.bean.HSBackUpBean.BackUpOperate.CONTACTS_TO_W100){
                HSApplication.bBackupContact2W100 = true;
            }
            HSOkHttp.getInstance().upload(null, saveGateway + "/rest/1.0/file", reqParams, file, new JsonResponseHandler() {
                @Override
                public void onProgress(long currentBytes, long totalBytes) {
                    super.onProgress(currentBytes, totalBytes);
                    // Percent of bytes sent, used only in the log. Each progress callback also
                    // stores the current time under ContactToW100Time.
                    int message = Math.round((float) currentBytes / totalBytes * 100);
                    JalvoraSharedPreference.setParam(HSApplication.getInstance(), "ContactToW100Time", System.currentTimeMillis());
                    Log.d("jwfcontact", "onProgress: "+message);
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    Log.d("jwfUploadtow100", "onSuccess: statusCode" + statusCode + "response" + response.toString());
                    if (response.has("code")) {//错误代码
                        try {
                            int code = (int) response.get("code");
                            // Code 0 stores the success time. Other codes are passed to the
                            // failure handler, and the flag is still cleared below.
                            if (code == 0) { //upload success
                                JalvoraSharedPreference.setParam(HSApplication.getInstance(), "ContactToW100Time", System.currentTimeMillis());
                            } else {
                                HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (backUpBean.getBackUpOperate() == com.jalvora.histor.bean.HSBackUpBean.BackUpOperate.CONTACTS_TO_W100){
                        HSApplication.bBackupContact2W100 = false;
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    if (backUpBean.getBackUpOperate() == com.jalvora.histor.bean.HSBackUpBean.BackUpOperate.CONTACTS_TO_W100){
                        HSApplication.bBackupContact2W100 = false;
                    }
                    Log.d("jwfUploadtow100", "onSuccess: statusCode" + statusCode+ "onFailure" + response.toString());
                }
            });
        }
    }

    /**
     * The state has to be set before RootMenuInfo, since the handler reads DirName, the contact
     * list and the bean when the replies arrive.
     */
    private static void uploadContactToEZCloud(ArrayList<File> files,HSBackUpBean backUpBean) {
        setDirName("Contacts");
        setContactFiles(files);
        setCbackUpBean(backUpBean);
        RootMenuInfo();
    }

    /**
     * Keeps the context for the U disk toasts, wraps the operation in a new bean, and lists the
     * local PHOTO folder with the BACKUP_FILE filter. QueryLocalPhotoClass.queryMatched then
     * starts the chosen target.
     */
    public static void PhotoBackUp(Context context,FileConstants.DeviceName deviceName,HSBackUpBean.BackUpOperate backUpOperate){
        activityContext = context;
        HSBackUpBean backUpBean = new HSBackUpBean();
        backUpBean.setBackUpOperate(backUpOperate);
        QueryLocalPhotoClass queryLocalPhotoClass = new QueryLocalPhotoClass(context, deviceName, backUpBean);
        queryLocalPhotoClass.loadData(new File(HSApplication.PHOTO), HSFileManager.FileTypeFilter.BACKUP_FILE);
    }

    /**
     * Copies each photo into "<U path>/Backup/[Album]<model>" with plain File streams; this is the
     * copy used below Lollipop. complteCount rises for every file tried, copied or not, and
     * progress goes to the static listener: 3 of 4 files gives round(75.0) = 75.
     */
    public static void backUpPhotoToUDisk(ArrayList<File> files){
        // The shared counters are reset here, so this copy must not run while a W100 photo upload
        // is using them.
        complteCount = 0;
        totalCount = files.size();
        for (int i = 0; i < files.size(); i++) {
            // With no stored U path the file is neither copied nor counted, and no progress is
            // sent for it.
            if (JalvoraSharedPreference.getInstance().getUpath() != null) {
                File folder = new File(JalvoraSharedPreference.getInstance().getUpath() + "/Backup/[Album]" + GetPhonename());
                if (!folder.exists() && !folder.isDirectory()) {
                    folder.mkdirs();//如果不存即创建文件夹
                }
                //如果存在即将文件进行复制
                File file = new File(JalvoraSharedPreference.getInstance().getUpath() + "/Backup/[Album]" + GetPhonename(), files.get(i).getName());
                // A source that no longer exists is skipped but still counted in the progress
                // below.
                if (files.get(i).exists()) {
                    try {
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        InputStream inStream = new FileInputStream(files.get(i)); //读入原文件
                        FileOutputStream fs = new FileOutputStream(file);

                        byte[] buffer = new byte[10240];
                        int length;
                        while ((length = inStream.read(buffer)) != -1) {
                            fs.write(buffer, 0, length);
                        }
                        fs.flush();
                        inStream.close();
                        fs.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                complteCount++;
                if (backUpListener != null && totalCount != 0) {
                    int progress = Math.round((float) complteCount / totalCount * 100);
                    // Uses the bean stored for the U disk copy and falls back to the cloud photo
                    // bean when none was stored.
                    HSBackUpBean uDiskBean = uDiskBackUpBean != null ? uDiskBackUpBean : backUpBean;
                    uDiskBean.setProgress(progress);
                    backUpListener.sendBackUpMsg(uDiskBean);
                }
            }
        }

    }

    /**
     * Starts the W100 photo chain. It reads the quota to choose the disk, runs judgedirIsExist for
     * Backup and for "[Album]<model>", and then calls backupTow100, which uploads either all
     * photos or only the names the folder lacks.
     */
    private static void uploadPhotoToW100(final Context context, final ArrayList<File> files,HSBackUpBean backUpBean) {
        w100AccessToken = (String) SharedPreferencesUtil.getParam(context, "w100AccessToken", "");
        saveGateway = (String) SharedPreferencesUtil.getParam(context, "saveGateway", "");
        if (saveGateway != null && saveGateway.length() > 0) {
            //判断保存路径是否存在
            Map<String, String> reqParams = new HashMap<>();
            reqParams.put("access_token", w100AccessToken);
            reqParams.put("action", "get_space");
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/quota", reqParams, new GsonResponseHandler<HSDiskList>() {

                @Override
                public void onSuccess(int statusCode, HSDiskList result) {

                    List<HSDiskList.DiskListBean> disk_list = result.getDisk_list();
                    String diskPath = null;
                    if (disk_list != null) {
                        if (disk_list.size() > 0) {
                            for (int i = 0; i < disk_list.size(); i++) {
                                // The same disk choice as for contacts: the last mounted disk
                                // whose external_disk is 0.
                                if (disk_list.get(i).getStatus().equals("mounted") && disk_list.get(i).getExternal_disk() == 0) {
                                    diskPath = disk_list.get(i).getDisk_path();
                                }
                            }
                        }
                    }
                    String firstPath;
                    // With no qualifying disk, nothing more is sent.
                    if (diskPath != null) {
                        // The album folder name is "[Album]" plus the model, the same name the U
                        // disk copy uses.
                        String markTitleName = "[Album]" + GetPhonename();
                        String subPath = diskPath + "/Backup/" + markTitleName;
                        firstPath = diskPath + "/Backup";
                        judgedirIsExist(firstPath, subPath,files,backUpBean);
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    Log.d("jwfgetspace", "onSuccess:statusCode " + statusCode + "response" + response.toString());
                    HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, response);
                }
            });
        }
    }

    /**
     * Checks Backup on the W100 and creates it on -2009 or -2005, then checks the album folder.
     * Failures here are logged or passed to the failure handler.
     */
    private static void judgedirIsExist(final String firstPath, final String targetPath, final ArrayList<File> files,HSBackUpBean backUpBean) {
        if (saveGateway != null && saveGateway.length() > 0) {
            Map<String, String> mRequestHeader = new HashMap<>();
            mRequestHeader.put("access_token", w100AccessToken);
            mRequestHeader.put("action", "get_info");
            String encodePath = null;
            try {
                encodePath = URLEncoder.encode(firstPath, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mRequestHeader.put("path", encodePath);
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/file", mRequestHeader, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (response.has("code")) {//错误代码
                        try {
                            int code = (int) response.get("code");
                            if (code == -2009 || code == -2005) {
                                //mkdir
                                Map<String, String> requestParams = new HashMap<>();
                                requestParams.put("access_token", w100AccessToken);
                                requestParams.put("action", "mkdir");
                                requestParams.put("path", firstPath);
                                HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/file", requestParams, new JsonResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, JSONObject response) {
                                        Log.d("jwfmkdir", "onSuccess: " + statusCode + "===" + response.toString());
                                        // Backup exists now, so the album folder is checked next.
                                        judgedirIsExist(targetPath, files,backUpBean);
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String response) {
                                        Log.d("jwfmkdir", "onFailure: " + statusCode + "===" + response.toString());
                                    }
                                });

                            } else {
                                HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {//正常操作
                        judgedirIsExist(targetPath, files,backUpBean);
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {

                }
            });
        }
    }

    /**
     * Checks or creates the album folder, then continues with backupTow100.
     */
    private static void judgedirIsExist(final String targetPath, final ArrayList<File> files,HSBackUpBean backUpBean) {
        if (saveGateway != null && saveGateway.length() > 0) {
            Map<String, String> mRequestHeader = new HashMap<>();
            mRequestHeader.put("access_token", w100AccessToken);
            mRequestHeader.put("action", "get_info");
            String encodePath = null;
            try {
                encodePath = URLEncoder.encode(targetPath, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mRequestHeader.put("path", encodePath);
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/file", mRequestHeader, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (response.has("code")) {//错误代码
                        try {
                            int code = (int) response.get("code");
                            if (code == -2009 || code == -2005) {
                                //mkdir
                                Map<String, String> requestParams = new HashMap<>();
                                requestParams.put("access_token", w100AccessToken);
                                requestParams.put("action", "mkdir");
                                requestParams.put("path", targetPath);
                                HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/file", requestParams, new JsonResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, JSONObject response) {
                                        Log.d("jwfmkdir", "onSuccess: " + statusCode + "===" + response.toString());
                                        // The album folder exists after mkdir, so backupTow100
                                        // runs its own check on it.
                                        backupTow100(targetPath,files,backUpBean);
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String response) {
                                        Log.d("jwfmkdir", "onFailure: " + statusCode + "===" + response.toString());
                                    }
                                });

                            } else {
                                HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {//正常操作
                        backupTow100(targetPath,files,backUpBean);
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {

                }
            });
        }
    }

    /**
     * Decides what to upload. When the album folder is missing, it is created and every photo is
     * sent. When it exists, BackUpClass lists it and only photos whose names are absent are sent.
     */
    private static void backupTow100(final String targetPath, final ArrayList<File> files,HSBackUpBean backUpBean) {
        Map<String, String> mRequestHeader = new HashMap<>();
        mRequestHeader.put("access_token", w100AccessToken);
        mRequestHeader.put("action", "get_info");
        String encodePath = null;
        try {
            encodePath = URLEncoder.encode(targetPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mRequestHeader.put("path", encodePath);
        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/file", mRequestHeader, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (response.has("code")) {//错误代码
                    try {
                        int code = (int) response.get("code");
                        if (code == -2009 || code == -2005) {//不存在，先创建目录
                            Map<String, String> requestParams = new HashMap<>();
                            requestParams.put("access_token", w100AccessToken);
                            requestParams.put("action", "mkdir");
                            requestParams.put("path", targetPath);
                            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/file", requestParams, new JsonResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {
                                    Log.d("jwfmkdir", "onSuccess: " + statusCode + "===" + response.toString());
                                    //备份至w100
                                    if (files.size()>0){
                                        // totalCount must equal the list size before uploadPhoto
                                        // runs, because uploadPhoto resets only the other two
                                        // counters.
                                        totalCount = files.size();
                                        uploadPhoto(targetPath, files,backUpBean);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String response) {
                                    Log.d("jwfmkdir", "onFailure: " + statusCode + "===" + response.toString());
                                }
                            });
                        } else {
                            HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {//正常操作
                    // The folder exists: BackUpClass lists it through HSFileManager with the W_ALL
                    // filter and uploads the difference from queryMatched.
                    new BackUpClass(targetPath,files,backUpBean).loadData(new File(targetPath), HSFileManager.FileTypeFilter.W_ALL);
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {

            }
        });
    }

    /**
     * The sequential W100 photo queue: request params and files at matching indexes, plus failure,
     * completion and total counters. failCountW100 + complteCount is the index of the next upload.
     */
    static List<Map<String, String>> uploadParamsW100 = new ArrayList<>();
    static ArrayList<File> uploadFilesW100 = new ArrayList<>();
    static int failCountW100 = 0;
    static int complteCount = 0;
    static int totalCount = 0;
    /**
     * Builds one upload request per photo into the queue, resets the failure and completion
     * counters, and sends the first photo. Both callers pass a non-empty list and set totalCount
     * first.
     */
    private static void uploadPhoto(String targetPath,ArrayList<File> files,HSBackUpBean backUpBean){
        if (saveGateway != null && saveGateway.length() > 0) {
            // The queue lists are cleared rather than replaced, so any earlier batch's entries are
            // gone before this batch is built.
            if (uploadParamsW100.size() > 0) {
                uploadParamsW100.clear();
            }
            if (uploadFilesW100.size() > 0) {
                uploadFilesW100.clear();
            }
            failCountW100 = 0;
            complteCount = 0;
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                Map<String, String> reqParams = new HashMap<>();
                reqParams.put("access_token", w100AccessToken);
                reqParams.put("action", "upload");
                ExifInterface exifInterface = null;
                try {
                    // ExifInterface is read for the capture time. Both its constructor's
                    // IOException and a StackOverflowError are caught, so an unreadable photo
                    // falls back to lastModified.
                    exifInterface = new ExifInterface(file.getPath());
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (StackOverflowError e) {
                    e.printStackTrace();
                }
                String imgtaken = null;
                if (exifInterface != null) {
                    imgtaken = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                }
                long ctime = 0;
                // The EXIF DateTime, when present, is converted by DateUtils.getTime. Otherwise
                // the file's lastModified is used.
                if (!ToolUtils.isEmpty(imgtaken)) {
                    ctime = DateUtils.getTime(imgtaken);
                } else {
                    ctime = file.lastModified();
                }
                // mtime 以秒为单位
                reqParams.put("mtime", ctime / 1000 + "");
                String encodePath = null;
                try {
                    // The full remote path, folder plus file name, is URL-encoded as one value.
                    encodePath = URLEncoder.encode(targetPath + "/" + file.getName(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                reqParams.put("path", encodePath);
                uploadParamsW100.add(reqParams);
                uploadFilesW100.add(file);
            }
            // Only the first upload starts here. doUpload's callbacks walk the rest of the queue.
            doUpload(uploadParamsW100.get(0), uploadFilesW100.get(0), backUpBean);
        }
    }

    /**
     * Uploads one queued photo and, from its callback, the next one at index failCountW100 +
     * complteCount. With totalCount 3: a success gives index 1, a failure then gives index 2, and
     * another success makes the sum 3, so the chain stops and the flag drops.
     */
    public static void doUpload(final Map<String, String> params, final File file, final com.jalvora.histor.bean.HSBackUpBean backUpBean) {
        // The photo flag is raised on every file for a PHOTO_TO_W100 operation and cleared when
        // the sum reaches totalCount.
        if(backUpBean.getBackUpOperate() == com.jalvora.histor.bean.HSBackUpBean.BackUpOperate.PHOTO_TO_W100) {
            HSApplication.bBackupPhoto2W100 = true;
        }
        HSOkHttp.getInstance().upload(null, saveGateway + "/rest/1.0/file", params, file, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (response.has("code")){//错误代码
                    try {
                        int code = (int) response.get("code");
                        // A reply code other than 0 counts as a failure. The next photo is
                        // started, the code goes to the failure handler, and no progress is
                        // posted.
                        if (code != 0) {
                            failCountW100++;
                            if(failCountW100+complteCount < totalCount){
                                doUpload(uploadParamsW100.get(failCountW100+complteCount), uploadFilesW100.get(failCountW100+complteCount),backUpBean);
                            }else if(backUpBean.getBackUpOperate() == com.jalvora.histor.bean.HSBackUpBean.BackUpOperate.PHOTO_TO_W100) {
                                HSApplication.bBackupPhoto2W100 = false;
                            }
                            HSW100Util.responseFailureProc(HSApplication.getInstance(),code);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A reply without a code, or with code 0, counts as a completed upload.
                complteCount++;
                if (backUpListener != null && totalCount != 0) {
                    // Progress counts failures as done: 1 failure and 2 successes of 4 give
                    // round(75.0) = 75. At 100 the time is stored under PhotoToW100Time.
                    int progress = Math.round((float) (failCountW100+complteCount) / totalCount * 100);
                    com.jalvora.histor.bean.HSBackUpBean hsBackUpBean = new com.jalvora.histor.bean.HSBackUpBean();
                    hsBackUpBean.setProgress(progress);
                    hsBackUpBean.setBackUpOperate(com.jalvora.histor.bean.HSBackUpBean.BackUpOperate.PHOTO_TO_W100);
                    if(progress == 100) {
                        SharedPreferencesUtil.setParam(HSApplication.getInstance(),"PhotoToW100Time",System.currentTimeMillis());
                    }
                    // The bean goes out through EventBus rather than the listener, but only while
                    // a listener is set.
                    EventBus.getDefault().post(hsBackUpBean);
                }
                if (failCountW100+complteCount < totalCount) {
                    doUpload(uploadParamsW100.get(failCountW100+complteCount), uploadFilesW100.get(failCountW100+complteCount),backUpBean);
                }else if(backUpBean.getBackUpOperate() == com.jalvora.histor.bean.HSBackUpBean.BackUpOperate.PHOTO_TO_W100) {
                    HSApplication.bBackupPhoto2W100 = false;
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // A transport failure is counted like a code failure and the queue moves on, but
                // the failure handler is not called.
                failCountW100++;
                if(failCountW100+complteCount < totalCount){
                    doUpload(uploadParamsW100.get(failCountW100+complteCount), uploadFilesW100.get(failCountW100+complteCount),backUpBean);
                }else if(backUpBean.getBackUpOperate() == com.jalvora.histor.bean.HSBackUpBean.BackUpOperate.PHOTO_TO_W100) {
                    HSApplication.bBackupPhoto2W100 = false;
                }
            }
        });
    }

    /**
     * A static listener shared by every backup path. It is set through an instance, so a caller
     * creates an HSBackupUtil to register it.
     */
    private static BackUpListener backUpListener;

    public void setOnBackUpListener(BackUpListener backUpListener) {
        HSBackupUtil.backUpListener = backUpListener;
    }

    /**
     * Sets the album state before the cloud chain starts. The caller sets the bean right after
     * this returns.
     */
    private static void uploadPhotoToEZCloud(ArrayList<File> files) {
        setDirName("Albums");
        setPicFiles(files);
        RootMenuInfo();
    }

    /**
     * A failing step of the EZ menu chain clears the contact flag, and the photo flag too while
     * the chain runs for "Albums".
     */
    private static void endEzChain() {
        HSApplication.bBackupContact2Ez = false;
        if ("Albums".equals(getDirName())) {
            HSApplication.bBackupPhoto2Ez = false;
        }
    }

    /**
     * Receives progress beans from the cloud contact uploads, the cloud photo uploads and the U
     * disk copies.
     */
    public interface BackUpListener{
        void sendBackUpMsg(HSBackUpBean hsBackUpBean);
    }

    /**
     * The first step of the cloud chain. The token is read on the calling thread; the request runs
     * on a new thread, and its reply reaches the handler as ROOT_MENU_INFO.
     */
    public static void RootMenuInfo() {
        accessToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                try {
                    // HSApiUtil.Post sends the parameter string to the cloud base URL plus the
                    // step's path.
                    String response = HSApiUtil.Post(HSApplication.Cloud + "rootmenu/info?", "accessToken=" + accessToken);
                    msg.obj = response;
                    msg.what = ROOT_MENU_INFO;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed request ends the chain instead of sending a message.
                    endEzChain();
                }
            }
        }).start();


    }

    /**
     * Lists the root menu's children. GET_ROOT_INFO looks for Backup among them.
     */
    public static void getRootInfo(long RootId) {
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                try {
                    String response = HSApiUtil.Post(HSApplication.Cloud + "menu/search?", "accessToken=" + accessToken + "&menuId=" + RootId);
                    msg.obj = response;
                    msg.what = GET_ROOT_INFO;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    endEzChain();
                }
            }
        }).start();
    }

    /**
     * Lists the Backup menu's children. SEARCH_MENU_INFO passes them to doBackUp.
     */
    public static void SearchMenuInfo(long menuId) {
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                try {
                    String response = HSApiUtil.Post(HSApplication.Cloud + "menu/search?", "accessToken=" + accessToken + "&menuId=" + menuId);
                    msg.obj = response;
                    msg.what = SEARCH_MENU_INFO;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    endEzChain();
                }
            }
        }).start();
    }

    /**
     * Looks among the Backup menu's children for the per-phone menu, "[Albums]M" or "[Contacts]M"
     * for model M. When found, its id is kept and its files are compared by SearchCloudMenu or
     * SearchContact. When it is not found by the last entry, or there are no children, AddMenu
     * creates it under the Backup menu.
     */
    public static void doBackUp(JSONArray backUpMenu,String dirName,ArrayList<File> files) {
        if (backUpMenu.length() > 0) {
            for (int i = 0; i < backUpMenu.length(); i++) {
                try {
                    long id = backUpMenu.getJSONObject(i).getLong("id");
                    String name = backUpMenu.getJSONObject(i).getString("name");
                    switch (dirName) {
                        case "Albums":
                            if (name.equals("["+dirName+"]"+GetPhonename())) {
                                EZCloudPicBackUpId=id;
                                SearchCloudMenu(EZCloudPicBackUpId,files);
                                // return ends the scan at the first match, so no menu is created.
                                return;
                            } else if(i==backUpMenu.length()-1 & !name.equals("["+dirName+"]"+GetPhonename())) {
                                AddMenu("["+dirName+"]"+GetPhonename(),EZCloudBackUpId,files);
                            }
                            break;
                        case "Contacts":
                            if (name.equals("[" + dirName + "]" + GetPhonename())) {
                                EZCloudContactBackUpId = id;
                                // The contacts menu id is also persisted under
                                // EZCloudContactBackUpId.
                                JalvoraSharedPreference.setParam(HSApplication.mContext, "EZCloudContactBackUpId", EZCloudContactBackUpId);
                                SearchContact(EZCloudContactBackUpId, files);
                                return;
                            } else if (i == backUpMenu.length() - 1 & !name.equals("[" + dirName + "]" + GetPhonename())) {
                                AddMenu("[" + dirName + "]" + GetPhonename(), EZCloudBackUpId, files);
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The Backup menu is empty, so the per-phone menu is created straight away.
            AddMenu("["+dirName+"]"+GetPhonename(),EZCloudBackUpId,files);
        }
    }

    /**
     * Creates a menu under parentMenuId on its own thread and continues the chain directly with
     * SearchMenuInfo, without going through the handler. The looper is quit before Looper.loop, so
     * this thread ends after the hand-off.
     */
    public static void AddBackUpMenu(final String menuName,final long parentMenuId) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Creates the Backup menu synchronously on this thread. On code "200" it
                    // stores the id in the field and in preferences before listing the new menu.
                    String	path	=	HSApplication.Cloud +"menu/add?";
                    String	params	=	"accessToken=" +accessToken +"&menuName=" +menuName +"&parentMenuId=" +parentMenuId;

                    try {
                        JSONObject obj = new JSONObject(HSApiUtil.Post(path, params));
                        String code = obj.getString("code");
                        String message = obj.getString("msg");
                        if(code.equals("200")){
                            JSONObject data = obj.getJSONObject("data");
                            if(data.length()>0){
                                long id = data.getLong("id");
                                EZCloudBackUpId=id;
                                // The new Backup id goes to preferences under the same key
                                // GET_ROOT_INFO uses.
                                JalvoraSharedPreference.setParam(HSApplication.mContext,"EZCloudBackUpId",EZCloudBackUpId);
                                Looper.prepare();
                                SearchMenuInfo(EZCloudBackUpId);
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                            }
                        }else {
                            // A non-200 reply ends the chain and releases the flags.
                            endEzChain();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Creates a per-phone menu under parentMenuId and uploads the given files into it right away,
     * without a name comparison.
     */
    public static void AddMenu(final String menuname,final long parentMenuId,ArrayList<File> files) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String	path	=	HSApplication.Cloud +"menu/add?";
                    String	params	=	"accessToken=" +accessToken +"&menuName=" +menuname +"&parentMenuId=" +parentMenuId;

                    try {
                        JSONObject obj = new JSONObject(HSApiUtil.Post(path, params));
                        String code = obj.getString("code");
                        String message = obj.getString("msg");
                        if(code.equals("200")){
                            JSONObject data = obj.getJSONObject("data");
                            if (data.length() > 0) {
                                // 目录名形如 "[Albums]..." 或 "[Contacts]..."，按首字母区分
                                char subChar = menuname.substring(1, 2).charAt(0);
                                // For "[Contacts]M", substring(1, 2) is "C". 'A' chooses the album
                                // branch, 'C' the contact branch, and any other letter does
                                // nothing more.
                                switch (subChar) {
                                    case 'A':
                                        EZCloudPicBackUpId = data.getLong("id");
                                        // Looper.prepare comes before the next request and
                                        // quitSafely before loop, as in AddBackUpMenu, so loop
                                        // returns and the thread ends.
                                        Looper.prepare();
                                        setPicFiles(files);
                                        // Asks for one upload slot per file. setPicFiles just
                                        // above lets PIC_UPLOAD pair the slots with this list.
                                        UploadPicFiles(EZCloudPicBackUpId, files.size(), files);
                                        Looper.myLooper().quitSafely();
                                        Looper.loop();
                                        break;
                                    case 'C':
                                        EZCloudContactBackUpId = data.getLong("id");
                                        // The new contacts menu id is persisted as when doBackUp
                                        // finds an existing one.
                                        JalvoraSharedPreference.setParam(HSApplication.mContext,"EZCloudContactBackUpId",EZCloudContactBackUpId);
                                        Looper.prepare();
                                        setContactFiles(files);
                                        UploadContactFiles(EZCloudContactBackUpId, files.size(), files);
                                        Looper.myLooper().quitSafely();
                                        Looper.loop();
                                        break;
                                }
                            } else {
                                Log.e("AddMenu", "创建用户目录信息，返回数据为空！");
                                // An empty data object leaves no menu id, so the chain ends.
                                endEzChain();
                            }
                        }else {
                            endEzChain();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        endEzChain();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    endEzChain();
                }
            }
        }).start();
    }

    /**
     * Deletes a menu and sends DELETE_MENU. If the request throws, the Message still goes out with
     * what equal to 0, which matches no case of the handler.
     */
    public static void DeleteMenu(final long id) {
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                try {
                    String response = HSApiUtil.Post(HSApplication.Cloud + "menu/delete?", "accessToken=" + accessToken + "&menuId=" + id);
                    msg.obj = response;
                    msg.what = DELETE_MENU;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Deletes a cloud file by id. The handler uploads today's contact file again once the reply
     * has code "200". A failed request sends a message with what 0, which the handler ignores.
     */
    public static void DeleteFile(final String id) {
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                try {
                    String response = HSApiUtil.Post(HSApplication.Cloud + "file/delete?", "accessToken=" + accessToken + "&fileIds=" + id);
                    msg.obj = response;
                    msg.what = DELETE_FILE;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Requests uploadcount upload slots under parentMenuId. The reply goes to PIC_UPLOAD, which
     * reads the pending photos from getPicFiles rather than from this method's list.
     */
    public static void UploadPicFiles(final long parentMenuId, final int uploadcount,ArrayList<File> files) {
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                try {
                    String response = HSApiUtil.Post(HSApplication.Cloud + "uploadurl/get?", "accessToken=" + accessToken + "&menuId=" + parentMenuId + "&urlCount=" + uploadcount);
                    msg.obj = response;
                    msg.what = PIC_UPLOAD;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed slot request ends the photo backup.
                    HSApplication.bBackupPhoto2Ez = false;
                }
            }
        }).start();
    }

    /**
     * The contact version of UploadPicFiles. Its reply goes to CONTACT_UPLOAD, which reads
     * getContactFiles.
     */
    public static void UploadContactFiles(final long parentMenuId, final int uploadcount,ArrayList<File> files) {
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                try {
                    String response = HSApiUtil.Post(HSApplication.Cloud + "uploadurl/get?", "accessToken=" + accessToken + "&menuId=" + parentMenuId + "&urlCount=" + uploadcount);
                    msg.obj = response;
                    msg.what = CONTACT_UPLOAD;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Lists the album menu and keeps only photos whose names are not yet in it. The returned list
     * is the shared result, filled by the worker thread after this method returns.
     */
    public static List<Map<String, Object>> SearchCloudMenu(final long menuId,ArrayList<File> files) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String response = HSApiUtil.Post(HSApplication.Cloud + "menu/search?", "accessToken=" + accessToken + "&menuId=" + menuId).toString();
                    if (response.length() > 0) {
                        // result is cleared before refilling, so it holds only this listing.
                        result.clear();
                        try {
                            JSONObject obj = new JSONObject(response);
                            String code = obj.getString("code");
                            String message = obj.getString("msg");
                            if (code.equals("200")) {
                                JSONArray data = obj.getJSONArray("data");
                                if (data.length() > 0) {
                                    for (int i = 0; i < data.length(); i++) {
                                        long id = data.getJSONObject(i).getLong("id");
                                        String name = data.getJSONObject(i).getString("name");
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        map.put("id", id);
                                        map.put("name", name);
                                        result.add(map);
                                    }
                                }

                                ArrayList<File> UpdateFiles = new ArrayList<>();
                                // For local files a.jpg and b.jpg with a.jpg already listed, a.jpg
                                // stops at its match, and b.jpg is added when its comparison with
                                // the last entry fails, giving [b.jpg].
                                for (int i = 0; i < files.size(); i++) {
                                    File file = files.get(i);
                                    if (result.size() > 0) {
                                        for (int j = 0; j < result.size(); j++) {
                                            if (file.getName().equals(result.get(j).get("name").toString())) {
                                                break;
                                            } else if (j == result.size()-1 & !file.getName().equals(result.get(j).get("name").toString())) {
                                                UpdateFiles.add(file);
                                            }

                                        }
                                    } else {
                                        // An empty menu means every photo is new.
                                        UpdateFiles.add(file);
                                    }
                                }
                                Looper.prepare();
                                // The filtered list becomes the pending list, so PIC_UPLOAD's slot
                                // indexes point at these files.
                                setPicFiles(UpdateFiles);
                                // When every file was already present there is nothing to upload,
                                // so the busy flag is cleared instead of requesting slots.
                                if (UpdateFiles.size() > 0) {
                                    // Slots are requested only for the new photos, under the
                                    // stored album menu id.
                                    UploadPicFiles(EZCloudPicBackUpId,UpdateFiles.size(),UpdateFiles);
                                } else {
                                    HSApplication.bBackupPhoto2Ez = false;
                                }
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                            } else {
                                // A non-200 listing ends the photo backup.
                                HSApplication.bBackupPhoto2Ez = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    HSApplication.bBackupPhoto2Ez = false;
                }
            }
        }).start();
        // Returns before the worker thread has filled the list.
        return result;
    }

    /**
     * Lists the contacts menu. A local file whose name is found there is deleted on the cloud
     * through DeleteFile, and DELETE_FILE then uploads it anew. Files not found are uploaded
     * directly.
     */
    public static List<Map<String, Object>> SearchContact(final long menuId,ArrayList<File> files) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String response = HSApiUtil.Post(HSApplication.Cloud + "menu/search?", "accessToken=" + accessToken + "&menuId=" + menuId).toString();
                    if (response.length() > 0) {
                        result.clear();
                        try {
                            JSONObject obj = new JSONObject(response);
                            String code = obj.getString("code");
                            String message = obj.getString("msg");
                            if (code.equals("200")) {
                                JSONArray data = obj.getJSONArray("data");
                                if (data.length() > 0) {
                                    for (int i = 0; i < data.length(); i++) {
                                        long id = data.getJSONObject(i).getLong("id");
                                        String name = data.getJSONObject(i).getString("name");
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        map.put("id", id);
                                        map.put("name", name);
                                        result.add(map);
                                    }
                                }

                                ArrayList<File> UpdateFiles = new ArrayList<>();
                                for (int i = 0; i < files.size(); i++) {
                                    File file = files.get(i);
                                    if (result.size() > 0) {
                                        for (int j = 0; j < result.size(); j++) {
                                            if (file.getName().equals(result.get(j).get("name").toString())) {
                                                // The looper is prepared for the delete request and
                                                // quit before loop, so loop returns and the scan
                                                // goes on.
                                                Looper.prepare();
                                                DeleteFile(result.get(j).get("id").toString());
                                                Looper.myLooper().quitSafely();
                                                Looper.loop();
                                                break;
                                            } else if (j == result.size()-1 & !file.getName().equals(result.get(j).get("name").toString())) {
                                                UpdateFiles.add(file);
                                            }
                                        }
                                    } else {
                                        UpdateFiles.add(file);
                                    }
                                }
                                // The looper may be prepared already, by a deletion above.
                                if (Looper.myLooper() == null) {
                                    // A thread with no looper yet gets one, for the direct upload
                                    // below.
                                    Looper.prepare();
                                }
                                if (UpdateFiles.size()>0){
                                    // The pending contact list becomes the new names only, so
                                    // CONTACT_UPLOAD's slots match them.
                                    setContactFiles(UpdateFiles);
                                    UploadContactFiles(EZCloudContactBackUpId,UpdateFiles.size(),UpdateFiles);
                                }else {
                                    // No new names: the flag is cleared here. For a matched name,
                                    // the upload started by DELETE_FILE raises it again in
                                    // CONTACT_UPLOAD.
                                    HSApplication.bBackupContact2Ez =false;
                                }
                                Looper.myLooper().quitSafely();
                                Looper.loop();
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
        return result;
    }

    /**
     * 照片批量上传
     */
    public static void UploadToEZCloud(final String postUrl,final List<Map<String, String>> params, final List<Map<String, File>> files) {
        // Starts the cloud photo batch. The counters are reset, the total is taken from the
        // pending photo list, and file 0 is sent using the shared params and files lists.
        cloudCount = 0;
        failCount = 0;
        totalNum = getPicFiles().size();
        doUpload(postUrl,uploadParams.get(0),uploadFiles.get(0));
    }

    /**
     * Sends one photo to postUrl and, from its callback, the one at index cloudCount + failCount,
     * until that sum reaches totalNum.
     */
    public static void doUpload(final String postUrl, final Map<String, String> params, final Map<String, File> files) {
        // The flag is raised on every file for a PHOTO_TO_EZCLOUD operation and cleared after the
        // last one.
        if (getBackUpBean().getBackUpOperate() == HSBackUpBean.BackUpOperate.PHOTO_TO_EZCLOUD){
            HSApplication.bBackupPhoto2Ez = true;
        }
        HSOkHttp.getInstance().upload(null, postUrl, params, files, new JsonResponseHandler() {
            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                super.onProgress(currentBytes, totalBytes);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                cloudCount++;
                int complteCount = cloudCount + failCount;
                if (backUpListener != null && totalNum != 0) {
                    // Progress is posted only on success but counts failures: with totalNum 4, a
                    // failure and then a success give round(50.0) = 50.
                    int progress = Math.round((float) complteCount / totalNum * 100);
                    getBackUpBean().setProgress(progress);
                    backUpListener.sendBackUpMsg(getBackUpBean());
                }
                // Below totalNum, the next photo goes to the same postUrl as the rest of the
                // batch.
                if (complteCount < totalNum){
                    doUpload(postUrl,uploadParams.get(complteCount),uploadFiles.get(complteCount));
                } else if(getBackUpBean().getBackUpOperate() == HSBackUpBean.BackUpOperate.PHOTO_TO_EZCLOUD) {
                    HSApplication.bBackupPhoto2Ez = false;
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // A failed file is counted and the next one starts, so one failure does not stop
                // the batch.
                failCount++;
                int complteCount = cloudCount + failCount;
                if (complteCount < totalNum) {
                    doUpload(postUrl, uploadParams.get(complteCount), uploadFiles.get(complteCount));
                } else if(getBackUpBean().getBackUpOperate() == HSBackUpBean.BackUpOperate.PHOTO_TO_EZCLOUD) {
                    HSApplication.bBackupPhoto2Ez = false;
                }
            }
        });
    }

    /**
     * Lists the remote album folder and uploads the photos whose names are absent from it.
     */
    private static class BackUpClass implements HSFileManager.OnFileSetUpdated{
        HSFileItemSet mData;
        HSFileManager mFileManager;
        String targetPath;
        ArrayList<File> files;
        /**
         * Collects the photos to send. The list is never cleared, so each instance serves one
         * query.
         */
        ArrayList<File> newFiles = new ArrayList<>();
        HSBackUpBean backUpBean;
        /**
         * 构造加载类
         */
        public BackUpClass(String targetPath, ArrayList<File> files, HSBackUpBean backUpBean) {
            this.targetPath = targetPath;
            this.files = files;
            this.backUpBean = backUpBean;
            mData = new HSFileItemSet();
            // Each instance owns its own HSFileManager and item set, which the query fills.
            mFileManager = new HSFileManager(HSApplication.getInstance(), mData);
        }

        /**
         * 开始文件夹加载类工作
         *
         */
        protected void loadData(File file, HSFileManager.FileTypeFilter typeFilter) {
            // Registers this object for the query's callbacks before the query starts.
            mFileManager.setmOnFileSetUpdated(this);
            if (file != null) {
                mFileManager.query(file.getAbsolutePath(), typeFilter);
            }
        }

        /**
         * A failed listing is only logged, so no upload starts from it.
         */
        @Override
        public void queryFailed(boolean isStopLoop) {
            Log.d("jwfbackup", "queryFailed: " +mData.getFileItems().size());
        }

        /**
         * For each local photo the remote items are scanned. A name match stops the scan, and a
         * miss on the last item adds the photo. With no remote items, every photo is new.
         */
        @Override
        public void queryMatched() {
            Log.d("jwfbackup", "queryMatched: "+mData.getFileItems().size()+"  files.size(): "+files.size());
            for (int j = 0; j < files.size(); j++) {
                if (mData.getFileItems().size()>0){
                    for (int i = 0; i < mData.getFileItems().size(); i++) {
                        String filePath = mData.getFileItems().get(i).getFileItem().getFilePath();
                        File temFile = new File(filePath);
                        if(files.get(j).getName().equals(temFile.getName())){
                            break;
                        }else if (i==mData.getFileItems().size()-1 && !files.get(j).getName().equals(temFile.getName())) {
                            newFiles.add(files.get(j));
                        }
                    }
                }else {
                    newFiles.add(files.get(j));
                }
            }
            // Nothing is new: the W100 photo flag is cleared for a PHOTO_TO_W100 operation and no
            // upload starts.
            if (newFiles.size()>0){
                // totalCount is set before uploadPhoto, which relies on it for its stop condition.
                totalCount = newFiles.size();
                uploadPhoto(targetPath, newFiles,backUpBean);
            } else if (backUpBean.getBackUpOperate() == HSBackUpBean.BackUpOperate.PHOTO_TO_W100) {
                HSApplication.bBackupPhoto2W100 = false;
            }
        }
    }

    /**
     * Lists local photos and, once the list is ready, starts the backup to the device named at
     * construction.
     */
    private static class QueryLocalPhotoClass implements HSFileManager.OnFileSetUpdated{
        HSFileItemSet mData;
        HSFileManager mFileManager;
        FileConstants.DeviceName deviceName;
        Context context;
        HSBackUpBean backUpBean;
        /**
         * Filled in queryMatched and handed to whichever target was chosen.
         */
        final ArrayList<File> files = new ArrayList<>();
        /**
         * 构造加载类
         *
         * @param context
         */
        public QueryLocalPhotoClass(Context context,FileConstants.DeviceName deviceName,HSBackUpBean backUpBean) {
            this.deviceName = deviceName;
            this.context = context;
            this.backUpBean = backUpBean;
            mData = new HSFileItemSet();
            mFileManager = new HSFileManager(HSApplication.getInstance(), mData);
        }

        /**
         * 开始文件夹加载类工作
         *
         */
        protected void loadData(File file, HSFileManager.FileTypeFilter typeFilter) {
            mFileManager.setmOnFileSetUpdated(this);
            if (file != null) {
                mFileManager.query(file.getAbsolutePath(), typeFilter);
            }
        }

        /**
         * A failed local listing is only logged, so no target starts.
         */
        @Override
        public void queryFailed(boolean isStopLoop) {
            Log.d("jwfqueryfail", "queryFailed: ");
        }

        @Override
        public void queryMatched() {

            // Each listed item becomes a File, in the order HSFileManager returned them.
            for (int i = 0; i < mData.getFileItems().size(); i++) {
                files.add(new File(mData.getFileItems().get(i).getFileItem().getFilePath()));
            }
            //开始备份
            switch (deviceName) {
                // W100 and the cloud start only when their photo flag is down, and they raise it
                // before their chain begins.
                case W100:
                    if (!HSApplication.bBackupPhoto2W100){
                        HSApplication.bBackupPhoto2W100 = true;
                        uploadPhotoToW100(context, files, backUpBean);
                    }
                    break;
                case EZCLOUD:
                    if (!HSApplication.bBackupPhoto2Ez) {
                        HSApplication.bBackupPhoto2Ez = true;
                        uploadPhotoToEZCloud(files);
                        // The bean is stored after the chain has started. The cloud doUpload reads
                        // it only after several replies have come back.
                        setBackUpBean(backUpBean);
                    }
                    break;
                case UDISK:
                    // The U disk copy runs on its own thread.
                    new Thread(new Runnable (){
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                String uPath = JalvoraSharedPreference.getInstance().getUpath();
                                if (uPath != null) {
                                    File folder = new File(uPath + "/Backup/[Album]" + GetPhonename());
                                    DocumentFile folderDocFile = FileUtil.getDocumentFileIfAllowedToWrite(folder, HSApplication.mContext);
                                    DocumentFile albumDocFolder = null;
                                    // The album folder is missing or not writable, so it is
                                    // created under Backup, with Backup itself created under the U
                                    // disk root when needed.
                                    if (folderDocFile == null) {
                                        File rootParentFolder = folder.getParentFile(); // Backup
                                        DocumentFile rootParentDocFile = FileUtil.getDocumentFileIfAllowedToWrite(rootParentFolder, HSApplication.mContext);
                                        if (rootParentDocFile == null) {
                                            rootParentDocFile = FileUtil.createDocDirectory(rootParentFolder.getParentFile(), "Backup");
                                            albumDocFolder = rootParentDocFile.createDirectory("[Album]" + GetPhonename());
                                        } else {
                                            albumDocFolder = rootParentDocFile.createDirectory("[Album]" + GetPhonename());
                                        }
                                    } else {
                                        albumDocFolder = folderDocFile;
                                    }
                                    // Only photos whose names are missing from the album folder
                                    // are copied.
                                    List<File> uFiles = new ArrayList<>();
                                    for (int i = 0; i < files.size(); i++) {
                                        DocumentFile documentFile = albumDocFolder.findFile(files.get(i).getName());
                                        if (documentFile == null) {
                                            uFiles.add(files.get(i));
                                        }
                                    }
                                    if (uFiles.size() == 0) {
                                        // Toast.makeText needs a looper on this thread;
                                        // Looper.loop then runs its queue so the toast is shown.
                                        Looper.prepare();
                                        Toast.makeText(activityContext, "U盘备份文件已是最新，无需备份", Toast.LENGTH_SHORT).show();
                                        Looper.loop();//放在Toast之后
                                        return;
                                    }
                                    // The shared counters are reset for this copy. Progress is the
                                    // share of successful copies.
                                    complteCount = 0;
                                    totalCount = uFiles.size();
                                    for (int i = 0; i < uFiles.size(); i++) {
                                        String veryFileName = uFiles.get(i).getName();
                                        // The MIME type comes from the file name. If createFile
                                        // fails, the method returns, leaving progress below 100
                                        // and showing no completion toast. A file whose copy
                                        // fails is not counted, with the same result.
                                        DocumentFile newFile = albumDocFolder.createFile(FileUtil.getMIMEType(veryFileName), veryFileName);
                                        if (newFile == null) {
                                            return;
                                        }
                                        // Only a successful copy raises the count.
                                        if (copyUFile(uFiles.get(i), newFile)) {
                                            complteCount++;
                                        }
                                        if (backUpListener != null && totalCount != 0) {
                                            // 2 of 5 files copied gives round(40.0) = 40.
                                            int progress = Math.round((float) complteCount / totalCount * 100);
                                            backUpBean.setProgress(progress);
                                            backUpListener.sendBackUpMsg(backUpBean);
                                        }
                                    }
                                    // The completion toast appears only when every file was
                                    // copied.
                                    if (totalCount > 0 && complteCount == totalCount) {
                                        Looper.prepare();
                                        Toast.makeText(activityContext, "U盘备份完成", Toast.LENGTH_SHORT).show();
                                        Looper.loop();//放在Toast之后
                                    }
                                }
                            } else {
                                // Below Lollipop the bean is stored for backUpPhotoToUDisk, which
                                // reports progress with it.
                                uDiskBackUpBean = backUpBean;
                                backUpPhotoToUDisk(files);
                            }
                        }
                    }).start();

                    break;
            }
        }
    }
}
