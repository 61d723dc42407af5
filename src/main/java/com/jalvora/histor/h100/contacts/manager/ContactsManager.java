package com.jalvora.histor.h100.contacts.manager;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.contacts.bean.ContactAllParamBean;
import com.jalvora.histor.h100.contacts.bean.ContactBean;
import com.jalvora.histor.h100.contacts.bean.ContactRecentlyBean;
import com.jalvora.histor.h100.contacts.bean.EventProgressBean;
import com.jalvora.histor.h100.contacts.bean.SyncRecord;
import com.jalvora.histor.interfaces.Callback;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.network.response.ResponseHandler;
import com.jalvora.histor.push.PushMessageManager;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.PermissionUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import okio.Buffer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ContactsManager {

    /**
     * Single listener shared by every instance and by the static methods, because the field is
     * static; setContactDataRecieve replaces it. getNewSynchronizationInfo and getContactsRecord
     * check it for null before use, and the instance getContactsList calls contactNameRecived on
     * it.
     */
    private static contactDataRecieveInf contactDataRecieve;
    /**
     * The six diff lists below are static and are filled only by doContactSync, which empties them
     * through clearListData first, so they hold the results of the last sync run until the next
     * one starts. The phone-side lists are found by matching ContactID, the cloud-side lists by
     * matching PersonIdentifier.
     */
    public static List<ContactAllParamBean> contactMobileAddList = new ArrayList<>();                //移动端新增的联系人
    public static List<ContactAllParamBean> contactMobileDeleteList = new ArrayList<>();             //移动端删除的联系人
    public static List<ContactAllParamBean> contactMobileChangeList = new ArrayList<>();             //移动端更改的联系人
    public static List<ContactAllParamBean> contactCloudAddList = new ArrayList<>();                 //云端新增的联系人
    public static List<ContactAllParamBean> contactCloudDeleteList = new ArrayList<>();              //云端删除的联系人
    public static List<ContactAllParamBean> contactCloudChangeList = new ArrayList<>();              //云端更改的联系人
    public static List<ContactAllParamBean> contactFinalList = new ArrayList<>();                    //最终同步过后的联系人数据


    /**
     * 备份记录文件路径
     **/
    public static String getContactRecPath() {

        // The file name joins the device's user name from HSDeviceManager, the
        // HSDeviceInfo.CURRENT_SN value and the suffix "contact.txt" with no separators, so each
        // device has its own record file; for user name "u" and value "S1" the path ends in
        // "/histor/contact/uS1contact.txt". This one path is both the saved sync record that
        // doContactSync reads back and the file that every mode uploads.
        String deviceName = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN).getUserName();

        String sysContactPath = Environment.getExternalStorageDirectory().toString() + "/histor/contact/" + deviceName + HSDeviceInfo.CURRENT_SN + "contact.txt";
        return sysContactPath;
    }


    /**
     * 同步联系人到手机和云端
     **/
    public static int MODE_SYNC = 1;

    /**
     * 合并联系人到手机和云端
     **/
    public static int MODE_MERGE = 2;

    /**
     * 覆盖手机的联系人
     **/
    public static int MODE_COVER = 3;

    /**
     * Progress values are percentages carried by EventProgressBean; 100 is posted only from the
     * upload success handler, and 0 is posted with every "scan_fail" state.
     */
    public static int LocalProgress = 100;

    /**
     * Stage values in order of use: 5 when the request for the newest backup starts, 10 once the
     * download is on disk, 30 to 75 during the diff and the contacts provider writes, and 85 just
     * before the upload in doContactSync.
     */
    public static int LocalProgress0 = 5;
    public static int LocalProgress1 = 10;
    public static int LocalProgress2 = 30;
    public static int LocalProgress3 = 40;
    public static int LocalProgress4 = 50;
    public static int LocalProgress5 = 60;
    public static int LocalProgress6 = 75;
    public static int LocalProgress7 = 85;

    /**
     * 开始同步正在进行中的标识符
     **/
    public static boolean isSysIng = false;

    /**
     * Three-way sync meant to run on a worker thread: the saved record file is the common base,
     * compared by ContactID against the phone and by PersonIdentifier against the cloud JSON. The
     * changes found are applied to the phone and folded into the record list, which is then saved
     * and uploaded. cloudContent must be the JSON list of ContactAllParamBean read from the
     * downloaded backup.
     */
    private static void doContactSync(Context mContext, String cloudContent) {

        // Empties the shared diff lists so results from a previous run do not leak into this one.
        clearListData();
        EventProgressBean eventProgressBean = new EventProgressBean();
        eventProgressBean.setScanState("scan_local");
        /** 本地备份记录 Contact List**/
        String contactRecPath = FileUtil.readFileContent(new File(getContactRecPath()));
        /** 手机联系人 Contact List that stores all the contacts on the mobile phone**/
        List<ContactAllParamBean> contactsListMobile = getMobileContactToList(mContext);
        // An empty or missing record file makes Gson return null, which the next check turns into
        // an empty list; a first run therefore sees no deletes and treats every phone contact and
        // every cloud contact as added.
        List<ContactAllParamBean> contactRecList = new Gson().fromJson(contactRecPath, new TypeToken<List<ContactAllParamBean>>() {
        }.getType());
        if (contactRecList == null) {
            contactRecList = new ArrayList<>();
        }
        List<ContactAllParamBean> cloudContactList = new Gson().fromJson(cloudContent, new TypeToken<List<ContactAllParamBean>>() {
        }.getType());
        //1. 获取已被删除和已更改号码的联系人
        if (contactsListMobile.size() == 0) {
            contactMobileDeleteList.addAll(contactRecList);
        } else {
            for (int i = 0; i < contactRecList.size(); i++) {
                for (int j = 0; j < contactsListMobile.size(); j++) {
                    if (!contactsListMobile.get(j).getContactID().equals(contactRecList.get(i).getContactID())) {
                        if (j == contactsListMobile.size() - 1) {
                            contactMobileDeleteList.add(contactRecList.get(i));
                        }
                    } else {
                        // Dates are compared as longs, so both strings must be numeric;
                        // getMobileContactToList stores whole seconds, so a timestamp of 12345678
                        // ms is held as "12345".
                        if (Long.parseLong(contactsListMobile.get(j).getModificationDate()) > Long.parseLong(contactRecList.get(i).getModificationDate())) {
                            contactMobileChangeList.add(contactsListMobile.get(j));
                        }
                        break;
                    }
                }
            }
        }
        //2. 获取手机新增加的联系人
        if (contactRecList.size() == 0) {
            contactMobileAddList.addAll(contactsListMobile);
        } else {
            for (int i = 0; i < contactsListMobile.size(); i++) {
                for (int j = 0; j < contactRecList.size(); j++) {
                    if (!contactsListMobile.get(i).getContactID().equals(contactRecList.get(j).getContactID())) {
                        if (j == contactRecList.size() - 1) {
                            contactMobileAddList.add(contactsListMobile.get(i));
                        }
                    } else {
                        break;
                    }
                }
            }
        }

        eventProgressBean.setProgress(LocalProgress2);
        EventBus.getDefault().post(eventProgressBean);

        //3. 获取云端删除和更改号码的联系人，以及云端新增的联系人
        if (contactRecList.size() == 0) {
            contactCloudAddList.addAll(cloudContactList);
        } else {
            for (int i = 0; i < contactRecList.size(); i++) {
                for (int j = 0; j < cloudContactList.size(); j++) {
                    if (!cloudContactList.get(j).getPersonIdentifier().equals(contactRecList.get(i).getPersonIdentifier())) {
                        if (j == cloudContactList.size() - 1) {
                            contactCloudDeleteList.add(contactRecList.get(i));
                        }
                    } else {
                        if (Long.parseLong(cloudContactList.get(j).getModificationDate()) > Long.parseLong(contactRecList.get(i).getModificationDate())) {
                            //云端修改号码的数据
                            cloudContactList.get(j).setContactID(contactRecList.get(i).getContactID());
                            contactCloudChangeList.add(cloudContactList.get(j));
                        }
                        break;
                    }
                }
            }
        }
        // An empty cloud list leaves no cloud deletes. Otherwise each cloud entry whose
        // PersonIdentifier matches no record entry is a cloud add; when the record is empty this
        // loop adds nothing, because its inner loop never runs and step 3 has already added every
        // cloud entry.
        if (cloudContactList.size() == 0) {
            contactCloudDeleteList.clear();
        } else {
            for (int i = 0; i < cloudContactList.size(); i++) {
                if (contactRecList != null) {
                    for (int j = 0; j < contactRecList.size(); j++) {
                        if (!cloudContactList.get(i).getPersonIdentifier().equals(contactRecList.get(j).getPersonIdentifier())) {
                            if (j == contactRecList.size() - 1) {
                                contactCloudAddList.add(cloudContactList.get(i));
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        }
        eventProgressBean.setProgress(LocalProgress3);
        EventBus.getDefault().post(eventProgressBean);

        //将手机新增的联系人加入同步的通讯录中
        contactRecList.addAll(contactMobileAddList);


        //4. 将云端新增的联系人添加到兼容比较数据库中
        //4.1 将云端新增的数据添加到本地手机通讯录上
        for (int i = 0; i < contactCloudAddList.size(); i++) {
            final int count = i;
            insertNewContact(mContext, contactCloudAddList.get(i), new InsertCallback() {
                @Override
                public void onInsertSuccess(String contactID) {
                    if (count < contactCloudAddList.size()) {
                        contactCloudAddList.get(count).setContactID(contactID);
                    }
                }
            });
        }

        //4.2 将云端新增的联系人转移到同步的通讯录中
        contactRecList.addAll(contactCloudAddList);

        eventProgressBean.setProgress(LocalProgress4);
        EventBus.getDefault().post(eventProgressBean);


        //5. 删除通讯录删除的联系人
        //5.1 处理手机端删除的联系人
        if (contactMobileDeleteList != null && contactMobileDeleteList.size() > 0) {
            for (int i = 0; i < contactMobileDeleteList.size(); i++) {
                for (int j = 0; j < contactRecList.size(); j++) {
                    if (contactMobileDeleteList.get(i).getPersonIdentifier().equals(contactRecList.get(j).getPersonIdentifier())) {
                        contactRecList.remove(j);
                        deleteContact(mContext, Long.parseLong(contactMobileDeleteList.get(i).getContactID()));
                        break;
                    }
                }
            }
        }

        eventProgressBean.setProgress(LocalProgress3);
        EventBus.getDefault().post(eventProgressBean);

        //5.2 处理云端删除的联系人
        if (contactCloudDeleteList != null && contactCloudDeleteList.size() > 0) {
            for (int i = 0; i < contactCloudDeleteList.size(); i++) {
                for (int j = 0; j < contactRecList.size(); j++) {
                    if (contactCloudDeleteList.get(i).getPersonIdentifier().equals(contactRecList.get(j).getPersonIdentifier())) {
                        contactRecList.remove(j);
                        deleteContact(mContext, Long.parseLong(contactCloudDeleteList.get(i).getContactID()));
                        break;
                    }
                }
            }
        }

        eventProgressBean.setProgress(LocalProgress6);
        EventBus.getDefault().post(eventProgressBean);
        //6. 更改联系人到通讯录中
        //6.1 处理云端修改号码的联系人数据
        if (contactCloudChangeList != null && contactCloudChangeList.size() > 0) {
            // A cloud change is applied as delete then insert rather than an in-place update: the
            // old phone contact, found by the ContactID copied from the record in step 3, is
            // removed, the cloud version is inserted, and the callback stores the new phone
            // contact id on the bean.
            for (int i = 0; i < contactCloudChangeList.size(); i++) {
                deleteContact(mContext, Long.parseLong(contactCloudChangeList.get(i).getContactID()));
                final int count = i;
                insertNewContact(mContext, contactCloudChangeList.get(i), new InsertCallback() {
                    @Override
                    public void onInsertSuccess(String contactID) {
                        if (count < contactCloudChangeList.size()) {
                            contactCloudChangeList.get(count).setContactID(contactID);
                        }
                    }
                });
            }
        }
        //6.2 将修改过号码的联系人移到兼容比较数据库中
        if (contactCloudChangeList != null && contactCloudChangeList.size() > 0) {
            // Record entries of changed cloud contacts are replaced: for each changed bean the
            // first entry with the same PersonIdentifier is removed, and then all changed beans
            // are appended, leaving one entry per contact.
            for (int i = 0; i < contactCloudChangeList.size(); i++) {
                for (int j = 0; j < contactRecList.size(); j++) {
                    if (contactCloudChangeList.get(i).getPersonIdentifier().equals(contactRecList.get(j).getPersonIdentifier())) {
                        contactRecList.remove(j);
                        break;
                    }
                }
            }
            contactRecList.addAll(contactCloudChangeList);
        }
        //6.3 处理手机通讯录修改过的号码
        if (contactMobileChangeList != null && contactMobileChangeList.size() > 0) {
            // Phone-side changes replace record entries by ContactID, the key used when they were
            // detected, with the phone's current version appended in their place.
            for (int i = 0; i < contactMobileChangeList.size(); i++) {
                for (int j = 0; j < contactRecList.size(); j++) {
                    if (contactMobileChangeList.get(i).getContactID().equals(contactRecList.get(j).getContactID())) {
                        contactRecList.remove(j);
                        break;
                    }
                }
            }
            contactRecList.addAll(contactMobileChangeList);
        }

        // The record is written before the upload because the upload sends this file; count is
        // fixed here as the number of entries saved.
        saveJsonToFile(new Gson().toJson(contactRecList));
        eventProgressBean.setScanState("scan_uploading");
        eventProgressBean.setProgress(LocalProgress7);
        EventBus.getDefault().post(eventProgressBean);
        final int count = contactRecList.size();
        // The upload is started on the main thread through a Handler, while the diff itself ran on
        // the caller's worker thread; the cloud list id comes from the "contact_current_id"
        // preference, defaulting to an empty string.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String id = (String) SharedPreferencesUtil.getH100ContactParam(mContext, "contact_current_id", "");
                uploadContacts(mContext, String.valueOf(count), id, new File(getContactRecPath()));
            }
        });
    }

    /**
     * Called at the start of each sync run; mergeContact and cloudCoverMobile do not use these
     * lists.
     */
    private static void clearListData() {
        contactMobileAddList.clear();
        contactMobileDeleteList.clear();
        contactMobileChangeList.clear();
        contactCloudAddList.clear();
        contactCloudDeleteList.clear();
        contactCloudChangeList.clear();
    }

    /**
     * Decides whether a downloaded backup is usable: an empty file, a null read or an empty string
     * fails, and so does text that Gson cannot parse as a list of ContactAllParamBean, because the
     * exception is caught and false is returned. Only the outcome of the parse matters, and the
     * parsed list is discarded.
     */
    private static boolean judgeCloudContact(File class_file) {

        if (class_file.length() == 0) {
            return false;
        }

        String cloud = FileUtil.readFileContent(class_file);
        if (cloud == null) {
            return false;
        }
        if (cloud.length() == 0) {
            return false;
        }
        try {
            List<ContactAllParamBean> cloudContactList = new Gson().fromJson(cloud, new TypeToken<List<ContactAllParamBean>>() {
            }.getType());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * The id is appended to the aggregated Contacts URI, so it must be a Contacts._ID value such
     * as the ContactID stored by getMobileContactToList, whatever the parameter name. Deleting
     * through this URI removes the contact together with its raw contacts and data rows.
     */
    public static void deleteContact(Context context, long rawContactId) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        resolver.delete(ContentUris.withAppendedId(uri, rawContactId), null, null);
    }

    /**
     * Writes one phone contact from a bean: an empty RawContacts row is inserted first to get a
     * raw contact id, and then name, phone and email Data rows are attached to it. Address,
     * organization, birthday and note are not written. At the end the aggregated contact id is
     * looked up and passed to the callback, which may be null.
     */
    public static void insertNewContact(final Context mContext, ContactAllParamBean contactCloudData, InsertCallback callback) {
        ContentValues values = new ContentValues();
        Uri rawContactUri = mContext.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
        // A null URI is treated as missing contacts permission: the dialog is shown on the main
        // thread and the method returns without calling the callback, so callers keep whatever
        // ContactID the bean already had.
        if (rawContactUri == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PermissionUtil.showMissingPermissionDialog(mContext);
                }
            });
            return;
        }

        long rawContactId = ContentUris.parseId(rawContactUri);
        String name = "";

        //添加姓名
        if (!TextUtils.isEmpty(contactCloudData.getFamilyName()) && !TextUtils.isEmpty(contactCloudData.getGivenName())) {
            name = contactCloudData.getFamilyName() + contactCloudData.getGivenName();
        } else if (!TextUtils.isEmpty(contactCloudData.getGivenName())) {
            name = contactCloudData.getGivenName();
        } else {
            name = contactCloudData.getFamilyName();
        }

        if (!TextUtils.isEmpty(name)) {
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name);
            mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }
        //添加电话
        for (ContactAllParamBean.ContactCompareModelBean.PhoneNumberArrayBean phone : contactCloudData.getPhoneNumberArray()) {
            if (!TextUtils.isEmpty(phone.getPhoneNumber())) {
                values.clear();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.getPhoneNumber());
                if (phone.getPhoneType() != null) {
                    switch (phone.getPhoneType()) {
                        case "home":
                            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
                            break;
                        case "work":
                            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                            break;
                        case "home fax":
                            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
                            break;
                        case "mobile":
                            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                            break;
                        case "other":
                            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
                            break;
                        // An empty type stands for the app's own label, so the row is written as
                        // TYPE_CUSTOM labelled with the contact_phone string resource, which
                        // getMobileContactToList turns back into an empty type. Any other unknown
                        // type string is kept as the custom label.
                        case "":
                            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
                            values.put(ContactsContract.CommonDataKinds.Phone.LABEL, HSApplication.getContext().getString(R.string.contact_phone));
                            break;
                        default:
                            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
                            values.put(ContactsContract.CommonDataKinds.Phone.LABEL, phone.getPhoneType());
                            break;
                    }
                }
                mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            }
        }
        //添加Email
        for (ContactAllParamBean.EmailArrayBean email : contactCloudData.getEmailArray()) {
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Email.DATA1, email.getEmail());
            values.put(ContactsContract.CommonDataKinds.Email.TYPE, email.getEmailType());
            mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }
        // The provider joins the new raw contact into an aggregated contact, and its CONTACT_ID is
        // read from the first Data row of the raw contact. If no Data row was written, for example
        // for a bean with no name, phones or emails, the cursor is empty and the callback is not
        // called.
        Cursor contactIdCursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{
                        ContactsContract.Data.CONTACT_ID
                }
                , ContactsContract.Data.RAW_CONTACT_ID + "=?", new String[]{String.valueOf(rawContactId)}, null);
        if (contactIdCursor.moveToNext()) {
            KLog.i("cmgr", contactIdCursor.getString(0));
            if (callback != null) {
                callback.onInsertSuccess(contactIdCursor.getString(0));
            }
        }
        contactIdCursor.close();
    }

    /**
     * 同步联系人到手机
     **/
    public static void startContacSync(final Context mContext, final int mode, final String contactId) {

        // Marks a run as in progress before any network call; the failure branches below and the
        // upload handlers in uploadContacts set it back to false.
        isSysIng = true;
        //1.获取最新的云端通讯录
        final EventProgressBean eventProgressBean = new EventProgressBean();
        eventProgressBean.setScanState("scan_local");
        eventProgressBean.setProgress(LocalProgress0);
        EventBus.getDefault().post(eventProgressBean);
        // Asks the gateway for the newest backup of the given cloud list. A non-empty clPath means
        // a backup exists and is downloaded; otherwise the response code decides between a
        // phone-only backup and failure.
        ContactsManager.getNewSynchronizationInfo(contactId, new Callback<ContactRecentlyBean>() {
            @Override
            public void onSuccess(final ContactRecentlyBean contactRecentlyBean) {
                if (!TextUtils.isEmpty(contactRecentlyBean.getClPath())) {
                    KLog.i("cmgr", "最新的同步信息人数：" + contactRecentlyBean.getClBackupCount());
                    // The local file name is the last path segment of clPath, prefixed with the
                    // current time in milliseconds so repeated downloads do not share a name; for
                    // "/a/b/list.txt" at time 5000 the file is "5000list.txt" in /histor/contact/
                    // on external storage.
                    int nameIndex = contactRecentlyBean.getClPath().split("/").length - 1;
                    String contactName = contactRecentlyBean.getClPath().split("/")[nameIndex];
                    String token = ToolUtils.getH100Token();
                    String gateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                    String contactUrl = gateWay + "/rest/1.0/file?access_token=" + token + "&action=download&path=" + contactRecentlyBean.getClPath() + "&offset=0";
                    HSOkHttp.getInstance().download(contactUrl, Environment.getExternalStorageDirectory() + "/histor/contact/", System.currentTimeMillis() + contactName, new DownloadResponseHandler() {
                        @Override
                        public void onProgress(long currentBytes, long totalBytes) {

                        }

                        @Override
                        public void onProgressWithSpeed(long bytesRead, long totalBytes, long speed) {

                        }

                        @Override
                        public void onFinish(final File download_file) {
                            // The diff and all provider writes run on a new single-thread
                            // executor, off the thread that delivers the download callback;
                            // doContactSync, mergeContact and cloudCoverMobile each post their
                            // upload back to the main thread afterwards.
                            Executors.newSingleThreadExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    EventProgressBean eventProgressBean = new EventProgressBean();
                                    eventProgressBean.setScanState("scan_local");
                                    eventProgressBean.setProgress(LocalProgress1);
                                    EventBus.getDefault().post(eventProgressBean);
                                    //2.判断云端通讯录是否完好无损
                                    if (!judgeCloudContact(download_file)) {
                                        EventProgressBean localFailBean = new EventProgressBean();
                                        localFailBean.setScanState("scan_fail");
                                        localFailBean.setProgress(0);
                                        EventBus.getDefault().post(localFailBean);
                                        isSysIng = false;
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                deleteRecord(contactId, contactRecentlyBean.getIndex());
                                            }
                                        });
                                        return;

                                    }
                                    //3.处理远端通讯录，对比本地通讯录处理同步数据
                                    if (mode == MODE_SYNC) {
                                        doContactSync(mContext, FileUtil.readFileContent(download_file));
                                    } else if (mode == MODE_MERGE) {
                                        mergeContact(mContext, FileUtil.readFileContent(download_file), contactId);
                                    } else if (mode == MODE_COVER) {
                                        cloudCoverMobile(mContext, FileUtil.readFileContent(download_file));
                                    }
                                    download_file.delete();
                                }
                            });
                        }

                        @Override
                        public void onFailure(String error_msg) {
                            KLog.i("cmgr", error_msg);
                            EventProgressBean localFailBean = new EventProgressBean();
                            localFailBean.setScanState("scan_fail");
                            localFailBean.setProgress(0);
                            EventBus.getDefault().post(localFailBean);
                            isSysIng = false;
                        }
                    });
                } else {
                    //云端还没有备份时，直接把手机联系人备份上去
                    if (contactRecentlyBean.getCode() == -2049) {
                        Executors.newSingleThreadExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                mergeContact(mContext, null, contactId);
                            }
                        });
                        KLog.i("cmgr", "Contact list don't backup yet!");
                    } else {
                        EventProgressBean localFailBean = new EventProgressBean();
                        localFailBean.setScanState("scan_fail");
                        localFailBean.setProgress(0);
                        EventBus.getDefault().post(localFailBean);
                        isSysIng = false;
                    }
                }
            }

            @Override
            public void onFail() {
                EventProgressBean localFailBean = new EventProgressBean();
                localFailBean.setScanState("scan_fail");
                localFailBean.setProgress(0);
                EventBus.getDefault().post(localFailBean);
                isSysIng = false;
            }
        });


    }

    /**
     * Replaces the phone's address book with the cloud list: every aggregated contact on the phone
     * is deleted, each cloud bean is inserted without a callback, and the phone is read again so
     * the saved record and the upload reflect the ids the provider assigned. If the JSON parses to
     * null or an empty list, the phone ends up empty and an empty list is uploaded.
     */
    public static void cloudCoverMobile(final Context mContext, String cloudContent) {
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID},
                null, null, null);
        while (cursor != null && cursor.moveToNext()) {
            deleteContact(mContext, Long.parseLong(cursor.getString(0)));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        EventProgressBean eventProgressBean = new EventProgressBean();
        eventProgressBean.setScanState("scan_local");
        eventProgressBean.setProgress(LocalProgress3);
        EventBus.getDefault().post(eventProgressBean);
        List<ContactAllParamBean> cloudContactList = new Gson().fromJson(cloudContent, new TypeToken<List<ContactAllParamBean>>() {
        }.getType());
        if (cloudContactList != null && cloudContactList.size() > 0) {
            for (int i = 0; i < cloudContactList.size(); i++) {
                insertNewContact(mContext, cloudContactList.get(i), null);
            }
        }
        eventProgressBean.setProgress(LocalProgress6);
        EventBus.getDefault().post(eventProgressBean);
        //重新读取手机通讯录，保存后上传
        final Gson gson = new Gson();
        // Re-reading the phone instead of saving cloudContactList gives entries with the new phone
        // ContactIDs and current modification dates, which later sync runs compare against.
        final List<ContactAllParamBean> newAppContactList = getMobileContactToList(mContext);
        saveJsonToFile(gson.toJson(newAppContactList));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String id = (String) SharedPreferencesUtil.getH100ContactParam(mContext, "contact_current_id", "");
                uploadContacts(mContext, String.valueOf(newAppContactList.size()), id, new File(getContactRecPath()));
            }
        });
    }

    /**
     * 还原联系人到手机
     **/
    public static void revertContact(final Context mContext, final int mode, final String contactId, final SyncRecord syncRecord) {

        // Restores a chosen history entry instead of the latest backup: the download uses the
        // record's cl_path, the local file name is the bare last path segment without a time
        // prefix, and only MODE_MERGE and MODE_COVER are handled. The method does not set isSysIng
        // itself, though its failure paths clear it.
        final String contactPath = syncRecord.getCl_path();
        KLog.i("cmgr", "contactPath:" + contactPath);
        if (!TextUtils.isEmpty(contactPath)) {
            int nameIndex = contactPath.split("/").length - 1;
            String contactName = contactPath.split("/")[nameIndex];
            String token = ToolUtils.getH100Token();
            String gateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            // Without a gateway the method returns without posting any event, so listeners get
            // neither success nor failure.
            if (TextUtils.isEmpty(gateWay)) {
                return;
            }
            String contactUrl = gateWay + "/rest/1.0/file?access_token=" + token + "&action=download&path=" + contactPath + "&offset=0";
            HSOkHttp.getInstance().download(contactUrl, Environment.getExternalStorageDirectory() + "/histor/contact/", contactName, new DownloadResponseHandler() {
                @Override
                public void onProgress(long currentBytes, long totalBytes) {

                }

                @Override
                public void onProgressWithSpeed(long bytesRead, long totalBytes, long speed) {

                }

                @Override
                public void onFinish(final File download_file) {
                    Executors.newSingleThreadExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            EventProgressBean eventProgressBean = new EventProgressBean();
                            eventProgressBean.setScanState("scan_local");
                            eventProgressBean.setProgress(LocalProgress1);
                            EventBus.getDefault().post(eventProgressBean);
                            //2.判断云端通讯录是否完好无损
                            if (!judgeCloudContact(download_file)) {
                                EventProgressBean localFailBean = new EventProgressBean();
                                localFailBean.setScanState("scan_fail");
                                localFailBean.setProgress(0);
                                EventBus.getDefault().post(localFailBean);
                                isSysIng = false;
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        deleteRecord(contactId, syncRecord.getIndex());
                                    }
                                });

                                return;

                            }
                            //3.处理远端通讯录
                            if (mode == MODE_MERGE) {
                                // A merge on restore uploads to the list id stored in the
                                // "contact_current_id" preference rather than to the contactId
                                // parameter, which is used here only for deleteRecord on a broken
                                // backup.
                                String id = (String) SharedPreferencesUtil.getH100ContactParam(mContext, "contact_current_id", "");
                                mergeContact(mContext, FileUtil.readFileContent(download_file), id);
                            } else if (mode == MODE_COVER) {
                                cloudCoverMobile(mContext, FileUtil.readFileContent(download_file));
                            }
                            download_file.delete();
                        }
                    });

                }

                @Override
                public void onFailure(String error_msg) {
                    EventProgressBean localFailBean = new EventProgressBean();
                    localFailBean.setScanState("scan_fail");
                    localFailBean.setProgress(0);
                    EventBus.getDefault().post(localFailBean);
                    isSysIng = false;
                }
            });

        }
    }

    /**
     * 获取当前手机联系人总数
     **/
    public static int getMobileContactsNum(Context mContext) {
        // Counts aggregated contacts by querying only the _id column; a null cursor gives 0.
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{"_id"},
                null, null, null);
        int nums = 0;
        if (cursor != null) {
            nums = cursor.getCount();
        }
        if (cursor != null) {
            cursor.close();
        }
        return nums;
    }


    /**
     * 合并联系人到手机
     **/
    public static void mergeContact(final Context mContext, String cloudContactPath, final String contactId) {

        // Adds cloud contacts that the phone lacks and then saves and uploads the phone's full
        // list; nothing on the phone is deleted or changed. cloudContactPath holds the backup's
        // JSON text as passed by callers, and null means there is no cloud backup, so the phone
        // list is uploaded as it is.
        final List<ContactAllParamBean> mobileContactList = getMobileContactToList(mContext);
        if (cloudContactPath != null) {
            List<ContactAllParamBean> cloudContactList = new Gson().fromJson(cloudContactPath, new TypeToken<List<ContactAllParamBean>>() {
            }.getType());
            final List<ContactAllParamBean> tempList = new ArrayList<>();
            // With no phone contacts every cloud contact is queued for insertion.
            if (mobileContactList == null || mobileContactList.size() == 0) {
                tempList.addAll(cloudContactList);
            } else {
                // A cloud contact is skipped when a phone contact has the same given name, the
                // same number of phones and an equal type-to-number map, since the inner loop then
                // breaks. It is queued only when the scan reaches the last phone contact and that
                // contact has a non-null name that differs from the cloud one or a different phone
                // count. For phone [X with one mobile] and cloud [X with the same mobile, Y], X
                // breaks at j = 0, while Y reaches j = 0 as the last index with a different name
                // and is queued.
                for (int i = 0; i < cloudContactList.size(); i++) {
                    for (int j = 0; j < mobileContactList.size(); j++) {
                        //1.判断联系人名称相同
                        if (mobileContactList.get(j).getGivenName() != null) {
                            KLog.i("cmgr", "mobileName:" + mobileContactList.get(j).getGivenName() + "| cloudName:" + cloudContactList.get(i).getGivenName());
                            if (mobileContactList.get(j).getGivenName().equals(cloudContactList.get(i).getGivenName())
                                    && mobileContactList.get(j).getPhoneNumberArray().size() == cloudContactList.get(i).getPhoneNumberArray().size()) {
                                //2.判断联系人手机号和类型相同则不添加
                                Map<String, String> mobileMap = new HashMap<String, String>();
                                Map<String, String> cloudMap = new HashMap<String, String>();
                                for (int k = 0; k < mobileContactList.get(j).getPhoneNumberArray().size(); k++) {
                                    mobileMap.put(mobileContactList.get(j).getPhoneNumberArray().get(k).getPhoneType(), mobileContactList.get(j).getPhoneNumberArray().get(k).getPhoneNumber());
                                }
                                for (int k = 0; k < cloudContactList.get(i).getPhoneNumberArray().size(); k++) {
                                    cloudMap.put(cloudContactList.get(i).getPhoneNumberArray().get(k).getPhoneType(), cloudContactList.get(i).getPhoneNumberArray().get(k).getPhoneNumber());
                                }
                                if (mobileMap.equals(cloudMap)) {
                                    KLog.i("cmgr", "cloudNum.equals(mobileNum):" + mobileMap.equals(cloudMap));
                                    break;
                                }
                            } else if (j == mobileContactList.size() - 1) {
                                //可新增的项
                                KLog.i("cmgr", "tempList增加了：" + cloudContactList.get(i).getGivenName());
                                tempList.add(cloudContactList.get(i));
                            }
                        }
                    }
                }
            }

            EventProgressBean eventProgressBean = new EventProgressBean();
            eventProgressBean.setScanState("scan_local");
            eventProgressBean.setProgress(LocalProgress4);
            EventBus.getDefault().post(eventProgressBean);

            //合并联系人到通讯录
            for (int i = 0; i < tempList.size(); i++) {
                insertNewContact(mContext, tempList.get(i), null);
            }
            eventProgressBean.setProgress(LocalProgress6);
            EventBus.getDefault().post(eventProgressBean);
            //重新读取手机通讯录，保存后上传
            final Gson gson = new Gson();
            // The phone is read again after the inserts so the saved record and the upload count
            // cover both the existing and the newly added contacts.
            final List<ContactAllParamBean> newAppContactList = getMobileContactToList(mContext);
            saveJsonToFile(gson.toJson(newAppContactList));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    uploadContacts(mContext, String.valueOf(newAppContactList.size()), contactId, new File(getContactRecPath()));
                }
            });


        } else {
            //若用手机直接备份到云端
            final Gson gson = new Gson();
            // Phone-only backup: the current phone list is saved and uploaded unchanged; when
            // contacts permission is missing that list is empty and is still uploaded.
            saveJsonToFile(gson.toJson(mobileContactList));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    uploadContacts(mContext, String.valueOf(mobileContactList.size()), contactId, new File(getContactRecPath()));
                }
            });

        }
    }

    /**
     * get list<contactAllParamBean> from mobile contacts
     **/
    public static List<ContactAllParamBean> getMobileContactToList(Context mContext) {
        // Builds one bean per aggregated contact, reading id, last-update time and display name
        // from Contacts, then phone, email, address, organization, birthday and note rows from the
        // contact's data. The display name is stored as the given name on both the bean and its
        // compare model. On Android 6.0 and later, a missing read or write contacts permission
        // returns an empty list, as does a null cursor.
        List<ContactAllParamBean> contentsList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED
                    || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_DENIED) {
                return contentsList;
            }
        }

        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[]{
                        ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP,
                        ContactsContract.Contacts.DISPLAY_NAME}, null,
                null, null);
        if (cursor == null) {
            return contentsList;
        }
        while (cursor.moveToNext()) {
            List<ContactAllParamBean.AddressArrayBean> addressArray = new ArrayList<>();
            List<ContactAllParamBean.ContactCompareModelBean.PhoneNumberArrayBean> phoneNumberArray = new ArrayList<ContactAllParamBean.ContactCompareModelBean.PhoneNumberArrayBean>();
            List<ContactAllParamBean.EmailArrayBean> emailArray = new ArrayList<>();
            ContactAllParamBean.ContactCompareModelBean contactCompareModelBean = new ContactAllParamBean.ContactCompareModelBean();

            String contactId = cursor.getString(0);
            // CONTACT_LAST_UPDATED_TIMESTAMP is in milliseconds and is cut to whole seconds, so
            // 12345678 becomes "12345"; doContactSync compares these strings as longs against the
            // saved record.
            long upDateTime = (Long.parseLong(cursor.getString(1)));
            upDateTime = upDateTime / 1000;
            String modificationDate = String.valueOf(upDateTime);
            String lastName = cursor.getString(2);
            ContactAllParamBean eachContact = new ContactAllParamBean();
            eachContact.setContactID(contactId);
            eachContact.setModificationDate(modificationDate);
            eachContact.setGivenName(lastName);
            contactCompareModelBean.setGivenName(lastName);

            // Data rows are queried per contact through the aggregated contact's data directory,
            // which returns the rows of every raw contact joined into it.
            Cursor dataCursor = cr.query(Uri.parse("content://com.android.contacts/contacts/" + contactId
                            + "/data"),
                    new String[]{"data1", "mimetype", "data2", "data3" //第一个，是联系人的具体信息；第二个是联系人的类型（电话或者邮箱等）；第三个相当于联系人类型的下标
                    }, null, null, null);
            while (dataCursor != null && dataCursor.moveToNext()) {
                String data1 = dataCursor.getString(dataCursor.getColumnIndex("data1"));
                String data2 = dataCursor.getString(dataCursor.getColumnIndex("data2"));
                String data3 = dataCursor.getString(dataCursor.getColumnIndex("data3"));
                if (dataCursor.getString(dataCursor.getColumnIndex("mimetype")).equals("vnd.android.cursor.item/phone_v2")) {
                    //再次获取电话号码,循环获取所有电话号码
                    //对于电话要进行类型的转换
                    ContactAllParamBean.ContactCompareModelBean.PhoneNumberArrayBean phoneNumberArrayBean = new ContactAllParamBean.ContactCompareModelBean.PhoneNumberArrayBean();
                    phoneNumberArrayBean.setPhoneNumber(data1);
                    // A missing phone type is treated as "2", the Android TYPE_MOBILE value, so
                    // such numbers export as "mobile". The codes follow the Phone.TYPE constants:
                    // 1 home, 2 mobile, 3 work, 4 TYPE_FAX_WORK exported as "home fax", and 7
                    // other; any code not listed exports as "other".
                    data2 = data2 == null ? "2" : data2;
                    switch (data2) {
                        case "1":
                            phoneNumberArrayBean.setPhoneType("home");
                            break;
                        case "2":
                            phoneNumberArrayBean.setPhoneType("mobile");
                            break;
                        case "3":
                            phoneNumberArrayBean.setPhoneType("work");
                            break;
                        case "4":
                            phoneNumberArrayBean.setPhoneType("home fax");
                            break;
                        case "7":
                            phoneNumberArrayBean.setPhoneType("other");
                            break;
                        // Code 0 is TYPE_CUSTOM: a label equal to the app's contact_phone string
                        // becomes the empty type that insertNewContact turns back into that label,
                        // and any other label is kept as the type string.
                        case "0":
                            if (HSApplication.getContext().getString(R.string.contact_phone).equals(data3)) {
                                phoneNumberArrayBean.setPhoneType("");
                            } else {
                                phoneNumberArrayBean.setPhoneType(data3);
                            }
                            break;
                        default:
                            phoneNumberArrayBean.setPhoneType("other");
                            break;

                    }

                    phoneNumberArray.add(phoneNumberArrayBean);

                } else if (dataCursor.getString(dataCursor.getColumnIndex("mimetype")).equals("vnd.android.cursor.item/email_v2")) {
                    //如果是email类型，再次获取电子邮件
                    ContactAllParamBean.EmailArrayBean emailArrayBean = new ContactAllParamBean.EmailArrayBean();
                    emailArrayBean.setEmail(data1);
                    // Email and address types are kept as the raw data2 string, and only data1 is
                    // taken as the address.
                    emailArrayBean.setEmailType(data2);
                    emailArray.add(emailArrayBean);

                } else if (dataCursor.getString(dataCursor.getColumnIndex("mimetype")).equals("vnd.android.cursor.item/postal-address_v2")) {
                    //如果是地址类型，再次获取地址
                    ContactAllParamBean.AddressArrayBean addressArrayBean = new ContactAllParamBean.AddressArrayBean();
                    addressArrayBean.setStreet(data1);
                    addressArrayBean.setAddressType(data2);
                    addressArray.add(addressArrayBean);

                } else if (dataCursor.getString(dataCursor.getColumnIndex("mimetype")).equals("vnd.android.cursor.item/organization")) {
                    //如果是组织类型，再次获取组织
                    eachContact.setOrganization(data1);

                } else if (dataCursor.getString(dataCursor.getColumnIndex("mimetype")).equals("vnd.android.cursor.item/contact_event")) {
                    //获取生日
                    if (3 == Integer.parseInt(data2)) {
                        eachContact.setBirthday(data1);
                    }
                } else if (dataCursor.getString(dataCursor.getColumnIndex("mimetype")).equals("vnd.android.cursor.item/note")) {
                    //获取note
                    eachContact.setNote(data1);
                }
            }
            if (dataCursor != null) {
                dataCursor.close();
            }
            //没有生日时填入默认值
            if (eachContact.getBirthday() == null) {
                eachContact.setBirthday("-1");
            }
            eachContact.setEmailArray(emailArray);
            eachContact.setPhoneNumberArray(phoneNumberArray);
            eachContact.setAddressArray(addressArray);
            // The same phone list object is set on the bean and on its compare model, so a change
            // made through one is seen through the other.
            contactCompareModelBean.setPhoneNumberArray(phoneNumberArray);
            eachContact.setContactCompareModel(contactCompareModelBean);
            // PersonIdentifier is the contact id, "+" and the current time in milliseconds, for
            // example "42+5000"; it differs on every read, so identifiers match only between
            // copies taken from one saved record or cloud file, which is how doContactSync
            // compares them.
            eachContact.setPersonIdentifier(contactId + "+" + System.currentTimeMillis());

            contentsList.add(eachContact);
        }

        return contentsList;
    }


    /**
     * 把备份的联系人信息写入本地文件
     **/
    private static void saveJsonToFile(String jsonString) {
        try {
            File configFile = new File(getContactRecPath());
            if (!configFile.getParentFile().exists()) {
                configFile.getParentFile().mkdirs();
            }
            if (configFile.exists()) {
                KLog.i("cmgr", "fileExist");
                configFile.delete();
                configFile.createNewFile();

            } else {
                KLog.i("cmgr", "fileNotFound");
                configFile.createNewFile();

            }
            FileOutputStream outputStream = new FileOutputStream(configFile);
            outputStream.write(jsonString.getBytes());
            outputStream.close();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 创建云端联系人
     **/
    public static void createContacts(String contactName, final Callback<ContactBean> callback) {
        // Creates a new cloud contact list on the gateway with action cl_create, named contactName
        // and tagged with the phone name from ToolUtils, both URL-encoded as UTF-8 first. With no
        // gateway the method returns without calling the callback, and the JSON reply is mapped to
        // a ContactBean for onSuccess.
        String token = ToolUtils.getH100Token();
        String gateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(gateWay)) {
            return;
        }
        String phoneName = ToolUtils.getRegexPhoneName();
        String encodeName;
        try {
            phoneName = URLEncoder.encode(phoneName, "utf-8");
            encodeName = URLEncoder.encode(contactName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encodeName = "";
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("action", "cl_create");
        params.put("cl_name", encodeName);
        params.put("cl_phone_name", phoneName);

        HSH100OKHttp.getInstance().get(gateWay + "/rest/1.1/file", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i("cmgrContact", response.toString());
                Gson gson = new Gson();
                ContactBean contactBean = gson.fromJson(response.toString(), ContactBean.class);
                callback.onSuccess(contactBean);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                KLog.i("cmgrContact", message);
                callback.onFail();
            }
        });
    }

    /**
     * 删除云端联系人
     **/
    public static void deleteCloudContacts(String contactId) {
        // Asks the gateway to delete the cloud list with this id; the result is only logged, so
        // callers get no success or failure signal.
        String token = ToolUtils.getH100Token();
        String gateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(gateWay)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("action", "cl_delete");
        params.put("cl_id", contactId);
        HSH100OKHttp.getInstance().get(gateWay + "/rest/1.1/file", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i("cmgrContact", response.toString());
            }

            @Override
            public void onFailure(int statusCode, String message) {
                KLog.i("cmgrContact", message);
            }
        });
    }

    /**
     * 获取云端所有联系人列表
     **/
    public static void getContactsList(final Context mContext, final Callback<List<ContactBean>> callback) {
        // Streams the list of cloud contact lists over a long connection. Each received chunk is
        // decoded as ISO-8859-1, which maps every byte to one char, and is passed to one parser
        // instance kept for the whole response. Each time the parser returns a non-empty list the
        // callback receives it, so onSuccess can run several times for one request.
        final HSContactsParseJsonManeger fileJsonManeger = new HSContactsParseJsonManeger();
        String token = ToolUtils.getH100Token();
        final String gateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String contactListUrl = gateWay + "/rest/1.1/file?access_token=" + token + "&action=cl_get_list";
        // With no gateway the method returns and neither callback method runs.
        if (TextUtils.isEmpty(gateWay)) {
            return;
        }
        KLog.i("cmgrUrl", gateWay + "/rest/1.1/file?action=cl_get_list");
        HSLongConnectOKHttp.getInstance().load(contactListUrl, new ResponseHandler() {
            @Override
            public void onProgress(Buffer buffer) {

                if (buffer != null && buffer.size() > 0L) {
                    String tempStr = buffer.readString(Charset.forName("iso-8859-1"));
                    KLog.i("cmgr", tempStr);
                    //解析文件数据
                    List<ContactBean> tempList = fileJsonManeger.appendContactString(tempStr);
                    if (tempList != null && tempList.size() > 0) {
                        for (ContactBean bean : tempList) {
                            KLog.i("cmgrContacts", bean.getCl_create_time());
                        }
                        callback.onSuccess(tempList);
                    }

                }
            }

            @Override
            public void onFinish() {
                KLog.i("cmgr", "finish");
            }

            @Override
            public void onFailure(String error_msg) {
                callback.onFail();
                KLog.i("cmgr", error_msg);

            }
        });
    }

    /**
     * 获取最新的同步信息
     **/
    public static void getNewSynchronizationInfo(String contactId, final Callback<ContactRecentlyBean> callback) {

        // Fetches the newest backup info for a cloud list with action cl_get_latest_info; the
        // parsed reply goes to the callback and, when one is set, to the static listener. A reply
        // that does not parse is caught and printed, so it produces neither onSuccess nor onFail,
        // and with no gateway the method returns without calling back.
        String token = ToolUtils.getH100Token();
        String gateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(gateWay)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("action", "cl_get_latest_info");
        params.put("cl_id", contactId);
        HSH100OKHttp.getInstance().get(gateWay + "/rest/1.1/file", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i("cmgrContact", response.toString());
                ContactRecentlyBean contactRecentlyBean = null;
                try {
                    Gson gson = new Gson();
                    contactRecentlyBean = gson.fromJson(response.toString(), ContactRecentlyBean.class);
                    callback.onSuccess(contactRecentlyBean);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (contactRecentlyBean != null && contactDataRecieve != null) {
                    contactDataRecieve.recentlyDataRecived(contactRecentlyBean);
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                if (callback != null) {
                    callback.onFail();
                }
                KLog.i("cmgrContact", message.toString());
            }
        });
    }

    /**
     * 上传联系人备份文件
     **/
    public static void uploadContacts(final Context mContext, String count, String contactId, File uploadFile) {
        // Uploads the record file as the new backup of cloud list contactId with action
        // cl_backup_upload, sending count as the number of contacts. Success stores the time in
        // the "contact_recently_backup_time" preference, posts "scan_success" at 100, clears
        // isSysIng and sends the backup notification; failure posts "scan_fail" at 0 and clears
        // the flag.
        String token = ToolUtils.getH100Token();
        String gateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(gateWay)) {
            return;
        }
        String phoneName = ToolUtils.getRegexPhoneName();
        try {
            phoneName = URLEncoder.encode(phoneName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("action", "cl_backup_upload");
        params.put("count", count);
        KLog.i("cmgr", "上传的联系人数量:" + count);
        params.put("cl_phone_name", phoneName);
        params.put("cl_id", contactId);
        HSOkHttp.getInstance().upload(mContext, gateWay + "/rest/1.1/file", params, uploadFile, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("syncTag", "scan_success");
                SharedPreferencesUtil.setH100ContactParam(mContext, "contact_recently_backup_time", System.currentTimeMillis() + "");
                EventProgressBean eventProgressBean = new EventProgressBean();
                eventProgressBean.setScanState("scan_success");
                eventProgressBean.setProgress(LocalProgress);
                EventBus.getDefault().post(eventProgressBean);
                isSysIng = false;
                PushMessageManager.getInstance().sendContactBackUpNotification(mContext);
                KLog.i("cmgr", "contact upload succeed!");
            }

            @Override
            public void onFailure(int statusCode, String message) {
                EventProgressBean eventProgressBean = new EventProgressBean();
                eventProgressBean.setScanState("scan_fail");
                eventProgressBean.setProgress(0);
                EventBus.getDefault().post(eventProgressBean);
                isSysIng = false;
                KLog.i("cmgr", "contact upload failed!");
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {

            }

            @Override
            public void onProgressWithSpeed(long bytesRead, long totalBytes, long speed) {

            }
        });
    }

    /**
     * 删除联系人记录
     **/
    public static void deleteRecord(String contactId, String recordIndex) {
        // Removes one history entry, identified by its index, from cloud list contactId on the
        // gateway; the sync flows call it when a downloaded backup fails judgeCloudContact, and
        // the result is only logged.
        final String token = ToolUtils.getH100Token();
        final String gateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(gateWay)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("action", "cl_delete_info");
        params.put("index", recordIndex);
        params.put("cl_id", contactId);
        HSH100OKHttp.getInstance().get(gateWay + "/rest/1.1/file", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i("cmgrContact", response.toString());
            }

            @Override
            public void onFailure(int statusCode, String message) {
                KLog.i("cmgrContact", message);
            }
        });
    }

    private void updateContact(Context context, List<ContactAllParamBean> allParamBeans) {
        for (int i = 0; i < allParamBeans.size(); i++) {
            String strId = allParamBeans.get(i).getContactID();
            ContentValues values = new ContentValues();
            for (int j = 0; j < allParamBeans.get(i).getPhoneNumberArray().size(); j++) {
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, allParamBeans.get(i).getPhoneNumberArray().get(j).getPhoneNumber());
                switch (allParamBeans.get(i).getPhoneNumberArray().get(j).getPhoneType()) {
                    case "home":
                        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
                        break;
                    case "work":
                        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                        break;
                    case "home fax":
                        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
                        break;
                    case "mobile":
                        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                        break;
                    case "other":
                        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
                        break;
                    default:
                        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
                        values.put(ContactsContract.CommonDataKinds.Phone.LABEL, allParamBeans.get(i).getPhoneNumberArray().get(j).getPhoneType());
                        break;
                }
            }
            String where = ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?";
            String[] selectCon = {String.valueOf(strId), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
            context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, where, selectCon);
        }
    }


    /**
     * 云端重命名联系人
     **/
    public void renameCloudContacts(String contactId, String contactName) {
        // Renames a cloud list through action cl_rename; the result is only logged.
        String token = ToolUtils.getH100Token();
        String gateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(gateWay)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("action", "cl_rename");
        params.put("cl_id", contactId);
        params.put("new_name", contactName);
        HSH100OKHttp.getInstance().get(gateWay + "/rest/1.1/file", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i("cmgrContact", response.toString());
            }

            @Override
            public void onFailure(int statusCode, String message) {
                KLog.i("cmgrContact", message);
            }
        });
    }


    /**
     * 获取云端所有联系人列表**/
    public void getContactsList() {
        // Listener form of the list request: each parsed non-empty chunk is passed to
        // contactDataRecieve.contactNameRecived, while the outcomes without data are reported as
        // the EventBus strings "get_contact_no_contact_list" and "get_contact_contact_list_fail".
        // A listener has to be set through setContactDataRecieve before calling.
        final HSContactsParseJsonManeger fileJsonManeger = new HSContactsParseJsonManeger();
        String token = ToolUtils.getH100Token();
        final String gateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(gateWay)) {
            return;
        }
        String contactListUrl = gateWay + "/rest/1.1/file?access_token=" + token + "&action=cl_get_list";
        KLog.i("cmgrUrl", gateWay + "/rest/1.1/file?action=cl_get_list");
        HSLongConnectOKHttp.getInstance().load(contactListUrl, new ResponseHandler() {
            @Override
            public void onProgress(Buffer buffer) {

                if (buffer != null && buffer.size() > 0L) {
                    String tempStr = buffer.readString(Charset.forName("iso-8859-1"));
                    KLog.i("cmgr", tempStr);
                    //解析文件数据
                    List<ContactBean> tempList = fileJsonManeger.appendContactString(tempStr);
                    if (tempList != null && tempList.size() > 0) {
                        for (ContactBean bean : tempList) {
                            KLog.i("cmgrContacts", bean.getCl_create_time() + " + " + bean.getCl_backup_count());
                        }
                        contactDataRecieve.contactNameRecived(tempList);
                    } else {
                        // When the parser yields no list, the chunk's second-to-last character is
                        // compared with "0"; a match posts the no-list event, and any other chunk
                        // is ignored.
                        if (String.valueOf(tempStr.charAt(tempStr.length() - 2)).equals("0")) {
                            //返回一个空表，代表账户下已经没有联系人数据了
                            EventBus.getDefault().post("get_contact_no_contact_list");
                        }
                    }

                }
            }

            @Override
            public void onFinish() {
                KLog.i("cmgr", "finish");
            }

            @Override
            public void onFailure(String error_msg) {
                EventBus.getDefault().post("get_contact_contact_list_fail");
                KLog.i("cmgr", error_msg);
            }
        });
    }

    /**
     * 获取历史备份记录**/
    public void getContactsRecord(String contactId) {
        // Streams the backup history of cloud list contactId with action cl_get_backup_list,
        // decoding chunks as in getContactsList but parsing them with appendSyncString.
        String token = ToolUtils.getH100Token();
        String gateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(gateWay)) {
            return;
        }
        final HSContactsParseJsonManeger jsonManger = new HSContactsParseJsonManeger();
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("action", "cl_get_backup_list");
        String contactRecordUrl = gateWay + "/rest/1.1/file?access_token=" + token + "&action=cl_get_backup_list&cl_id=" + contactId;
        HSLongConnectOKHttp.getInstance().load(contactRecordUrl, new ResponseHandler() {
            @Override
            public void onProgress(Buffer buffer) {
                if (buffer != null && buffer.size() > 0L) {
                    String tempStr = buffer.readString(Charset.forName("iso-8859-1"));
                    KLog.i("cmgr", tempStr);
                    //解析文件数据
                    List<SyncRecord> tempList = jsonManger.appendSyncString(tempStr);
                    if (tempList != null && tempList.size() > 0) {
                        for (SyncRecord bean : tempList) {
                            KLog.i("cmgrContacts", bean.getCl_path());
                        }

                    }
                    // Non-empty records go to recordRecived only when a listener is set; otherwise
                    // the second-to-last character test decides whether "get_contact_no_history"
                    // is posted, and a failed request posts "get_contact_history_fail".
                    if (contactDataRecieve != null && tempList != null && tempList.size() > 0) {
                        contactDataRecieve.recordRecived(tempList);
                    } else {
                        if (String.valueOf(tempStr.charAt(tempStr.length() - 2)).equals("0")) {
                            //返回一个空表，代表该联系人账户已经没有历史备份数据了
                            EventBus.getDefault().post("get_contact_no_history");
                        }
                    }
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(String error_msg) {
                EventBus.getDefault().post("get_contact_history_fail");
            }
        });
    }

    /**
     * 当有回调需要监听时请调用此函数
     **/
    public void setContactDataRecieve(contactDataRecieveInf dataRecieve) {
        // Sets the static listener, so the latest call on any instance replaces the listener for
        // all instances and for getNewSynchronizationInfo.
        contactDataRecieve = dataRecieve;

    }

    /**
     * contactNameRecived is called from the instance getContactsList and recordRecived from
     * getContactsRecord, both possibly several times for one streamed reply; recentlyDataRecived
     * is called from getNewSynchronizationInfo once per parsed reply.
     */
    public interface contactDataRecieveInf {

        //所有联系人列表数据情况
        void contactNameRecived(List<ContactBean> allContactName);

        //定义所有备份记录
        void recordRecived(List<SyncRecord> syncRecords);

        //定义最近一次同步记录
        void recentlyDataRecived(ContactRecentlyBean recentlyBean);
    }

    /**
     * Called synchronously by insertNewContact with the new aggregated contact id as a string; it
     * is not called when the raw contact insert fails or when no Data row was written.
     */
    public interface InsertCallback {
        void onInsertSuccess(String contactID);
    }

}
