/*
 * Caches frame data, day-indexed list pages and a serialized album list for the current device in
 * three SQLite tables. Frames and list pages are keyed by device serial, type, mode and album id;
 * album lists are keyed by user name, serial and type. One lazily created instance holds static
 * readable and writable handles from the helper, plus a single-thread executor that runs the saves
 * and getList off the caller's thread. getList posts each stored page as a Message to mHandler,
 * which forwards it to the registered observer, and frame and album reads, deletes and updateList
 * run synchronously on the caller. A shared canceled flag, set by cancel and cleared by
 * getFrameMTime and getFrame, stops getList's row loop and skips saveList inserts.
 */
package com.jalvora.histor.filesmodel.h100i.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.db.HSLocalDBHelper;
import com.jalvora.histor.filesmodel.h100i.local.category.HSListBean;
import com.jalvora.histor.filesmodel.h100i.local.frame.HSFrameBean;
import com.jalvora.histor.h100.babyAlbum.data.beans.AllBabyAlbumBean;
import com.jalvora.histor.h100.babyAlbum.main.BabyAlbumBrowser;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.socks.library.KLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HSLocalDataSource implements ILocalDataSource {
    /**
     * Message code for a list query that matched no rows; handleMessage turns it into
     * onNoLocalData.
     */
    public static final int H100I_NO_LOCAL_DATA = 0x7fe;
    /**
     * Message code carrying one parsed list page in obj, its day indices in arg1 and arg2, and its
     * flags in the data Bundle.
     */
    public static final int H100I_QUERY_LOCAL_DATA = 0x8fe;

    /**
     * Single-thread executor, so saveFrame, saveList, saveAlbumList and getList tasks run one at a
     * time in the order they were submitted.
     */
    private ExecutorService executorService;
    /**
     * Set by cancel; checked before each row in getList and before the insert in saveList. Only
     * getFrameMTime and getFrame set it back to false.
     */
    private boolean canceled = false;

    private static HSLocalDataSource INSTANCE;

    /**
     * Static handles shared across the class, opened once in the constructor while mDBHelper is
     * still null.
     */
    private static SQLiteDatabase readDatabase;
    private static SQLiteDatabase writeDatabase;
    private static HSLocalDBHelper mDBHelper;
    /**
     * Holds at most one observer, because addContentObserver clears the list before each add.
     */
    private List<LocalDataObserver> mObservers = new ArrayList<>();

    //定义观察者接口
    public interface LocalDataObserver {
        void onLocalDataReceived(boolean isFirst, ArrayList<HSFileItem> fileList, int startDayIndex, int endDayIndex, boolean dataLoaded);
        void onNoLocalData();
    }

    //注册观察者（只保留最新的一个）
    public void addContentObserver(LocalDataObserver observer) {
        if (!mObservers.contains(observer)) {
            if (mObservers != null) {
                mObservers.clear();
                KLog.e("jwftest11","addContentObserver");
            }
            mObservers.add(observer);
        }
    }

    //取消注册观察者
    public void removeContentObserver(LocalDataObserver observer) {
        if (mObservers.contains(observer)) {
            mObservers.remove(observer);
        }
    }

    //移除宝宝相册浏览页的观察者
    public void removeTargetObserver() {
        if (mObservers != null && mObservers.size() > 0) {
            for (int i = 0; i < mObservers.size(); i++) {
                if (mObservers.get(i) instanceof BabyAlbumBrowser) {
                    mObservers.remove(i);
                    KLog.e("jwftest11","removeTargetObserver");
                }
            }
        }
    }

    //遍历观察者 执行回调 通知内容改变
    private void notifyContentObserver(boolean isFirst, ArrayList<HSFileItem> fileList, int startDayIndex, int endDayIndex, boolean dataLoaded) {
        for (LocalDataObserver observer : mObservers) {
            observer.onLocalDataReceived(isFirst, fileList, startDayIndex, endDayIndex, dataLoaded);
        }
    }
    //遍历观察者 执行回调 通知没有本地数据
    private void notifyNoDataObserver() {
        for (LocalDataObserver observer : mObservers) {
            observer.onNoLocalData();
        }
    }

    /**
     * Built with no explicit Looper, so it binds to the Looper of the thread that first creates
     * the singleton; getList posts to it from the executor thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case H100I_QUERY_LOCAL_DATA:
                    // Unpacks the fields under the same slots and Bundle keys that getList fills:
                    // list in obj, start and end day indices in arg1 and arg2.
                    ArrayList<HSFileItem> fileList = (ArrayList<HSFileItem>) msg.obj;
                    boolean dataLoaded = msg.getData().getBoolean("dataLoaded");
                    boolean isFirst = msg.getData().getBoolean("isFirst");//是否是第一条数据
                    int startDayIndex = msg.arg1;
                    int endDayIndex = msg.arg2;
                    notifyContentObserver(isFirst, fileList, startDayIndex, endDayIndex, dataLoaded);
                    break;
                case H100I_NO_LOCAL_DATA:
                    notifyNoDataObserver();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens the shared read and write handles only on first construction, when mDBHelper is still
     * null, and creates the task executor.
     */
    private HSLocalDataSource(@NonNull Context context) {
        if (null == mDBHelper) {
            mDBHelper = HSLocalDBHelper.getInstance();
            openReader();
            openWriter();
        }

        if (null == executorService) {
            executorService = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Double-checked lazy creation: the outer check skips locking once INSTANCE exists, and the
     * inner check stops two threads that both saw null from building two instances.
     */
    public static HSLocalDataSource getInstance(@NonNull Context context) {
        if (INSTANCE == null) {
            synchronized (HSLocalDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HSLocalDataSource(context);
                }
            }
        }
        return INSTANCE;
    }

    private synchronized static void openReader() {
        readDatabase = mDBHelper.getReadableDatabase();
    }

    private synchronized static void openWriter() {
        writeDatabase = mDBHelper.getWritableDatabase();
    }

    @Override
    public long getFrameMTime(int type, int mode, String albumId) {
        canceled = false;
        long dbMtime = -1;
        String[] columns = {"db_mtime"};
        String[] condition = {HSDeviceInfo.CURRENT_SN, type + "", mode + "", albumId};
        synchronized (this) {
            Cursor cursor = null;
            try {
                // endTransaction in finally always closes the read transaction, and the cursor is
                // closed there too, even when the query threw.
                readDatabase.beginTransaction();
                cursor = readDatabase.query("frame_table", columns, "sn=? and type=?and mode=?and album_id=?",
                        condition, null, null, null);
                // Only the first matching row is read; any further matching rows are ignored.
                if (!cursor.isClosed() && cursor.moveToNext()) {
                    dbMtime = cursor.getLong(0);
                }
                readDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("jwfgetFrame", "getFrame: " + e.toString());
            } finally {
                readDatabase.endTransaction();
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return dbMtime;
    }
    @Override
    public Map<String, ArrayList> getFrame(int type, int mode, String albumId) {
        canceled = false;
        Map<String, ArrayList> map = null;
        String[] columns = {"content"};
        // albumId + "" turns a null album id into the text "null", so the bind array never holds a
        // null and the query compares album_id against that text.
        String[] condition = {HSDeviceInfo.CURRENT_SN, type + "", mode + "", albumId + ""};
        synchronized (this) {
            Cursor cursor = null;
            try {
                readDatabase.beginTransaction();
                cursor = readDatabase.query("frame_table", columns, "sn=? and type=?and mode=?and album_id=?",
                        condition, null, null, null);
                if (!cursor.isClosed() && cursor.moveToNext()) {
                    String content = cursor.getString(0);
                    map = HSParseUtil.parseFrame(content, mode);
                }
                readDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("jwfgetFrame", "getFrame: " + e.toString());
            } finally {
                readDatabase.endTransaction();
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return map;
    }

    @Override
    public void saveFrame(final HSFrameBean frameBean) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                synchronized (this) {
                    try {
                        writeDatabase.beginTransaction();
                        ContentValues values = new ContentValues();
                        values.put("type", frameBean.getType());
                        values.put("mode", frameBean.getMode());
                        values.put("album_id", frameBean.getAlbumId());
                        values.put("db_mtime", frameBean.getDbMTime());
                        values.put("content", frameBean.getContent());
                        values.put("sn", HSDeviceInfo.CURRENT_SN);
                        writeDatabase.insert("frame_table", null, values);
                        writeDatabase.setTransactionSuccessful();
                    } catch (Exception e) {
                        KLog.e("jwfsaveFrame", "saveFrame: " + e.toString());
                    } finally {
                        writeDatabase.endTransaction();
                    }
                }
            }
        });
    }

    @Override
    public void deleteFrame(int type, int mode, String albumId) {
        synchronized (this) {
            try {
                writeDatabase.beginTransaction();
                String[] condition = {HSDeviceInfo.CURRENT_SN, type + "", mode + "", albumId};
                writeDatabase.delete("frame_table", "sn=? and type=?and mode=?and album_id=?", condition);
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("jwf", "delete: " + e.toString());
            } finally {
                writeDatabase.endTransaction();
            }
        }
    }

    @Override
    public void getList(int type, int mode, String albumId) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                String[] columns = {"start_day_index", "end_day_index", "data_loaded", "content"};
                String[] condition = {HSDeviceInfo.CURRENT_SN, type + "", mode + "", albumId};
                synchronized (this) {
                    Cursor cursor = null;
                    try {
                        readDatabase.beginTransaction();
                        cursor = readDatabase.query("list_table", columns, "sn=? and type=?and mode=?and album_id=?",
                                condition, null, null, null);
                        // An empty result posts only H100I_NO_LOCAL_DATA, and the loop below then
                        // runs zero times.
                        if (cursor.getCount() == 0) {
                            mHandler.sendEmptyMessage(H100I_NO_LOCAL_DATA);
                        }
                        // canceled is checked before each row, so cancel stops further messages,
                        // but messages already posted are still delivered.
                        while (!cursor.isClosed() && cursor.moveToNext() && !canceled) {
                            int startDayIndex = cursor.getInt(0);
                            int endDayIndex = cursor.getInt(1);
                            int dataLoadInt = cursor.getInt(2);
                            // data_loaded is stored as an integer and only 1 counts as loaded; 0
                            // or 2 both give false.
                            boolean dataLoaded = dataLoadInt == 1 ? true : false;
                            // True only for the cursor's first row, so the observer can tell the
                            // first page of a batch from the later ones.
                            boolean first = cursor.isFirst();
                            String content = cursor.getString(3);
                            ArrayList<HSFileItem> fileList = HSParseUtil.parseList(content);
                            // Message.obtain reuses a pooled Message; the keys "dataLoaded" and
                            // "isFirst" must match the ones handleMessage reads.
                            Message message = Message.obtain();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("dataLoaded", dataLoaded);
                            bundle.putBoolean("isFirst", first);//是否是第一组数据
                            message.what = H100I_QUERY_LOCAL_DATA;
                            message.obj = fileList;
                            message.arg1 = startDayIndex;
                            message.arg2 = endDayIndex;
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        }
                        readDatabase.setTransactionSuccessful();
                    } catch (Exception e) {
                        KLog.e("jwfgetFrame", "getFrame: " + e.toString());
                    } finally {
                        readDatabase.endTransaction();
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void saveList(final HSListBean listBean) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                synchronized (this) {
                    try {
                        writeDatabase.beginTransaction();
                        if (!canceled) {
                            ContentValues values = new ContentValues();
                            values.put("sn", HSDeviceInfo.CURRENT_SN);
                            values.put("type", listBean.getType());
                            values.put("mode", listBean.getMode());
                            values.put("album_id", listBean.getAlbumId());
                            values.put("start_day_index", listBean.getStartDayIndex());
                            values.put("end_day_index", listBean.getEndDayIndex());
                            values.put("data_loaded", listBean.getDataLoaded());
                            values.put("content", listBean.getContent());
                            writeDatabase.insert("list_table", null, values);
                            writeDatabase.setTransactionSuccessful();
                        }
                    } catch (Exception e) {
                        KLog.e("jwfsaveList", "saveList: " + e.toString());
                    } finally {
                        writeDatabase.endTransaction();
                    }
                }
            }
        });
    }

    @Override
    public void deleteList(int type, int mode, String albumId) {
        synchronized (this) {
            try {
                writeDatabase.beginTransaction();
                String[] condition = {HSDeviceInfo.CURRENT_SN, type + "", mode + "", albumId};
                writeDatabase.delete("list_table", "sn=? and type=?and mode=?and album_id=?", condition);
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("jwf", "delete: " + e.toString());
            } finally {
                writeDatabase.endTransaction();
            }
        }
    }

    @Override
    public void updateList(HSListBean bean) {
        String[] condition = {HSDeviceInfo.CURRENT_SN, bean.getType() + "", bean.getMode() + "", bean.getAlbumId(), bean.getStartDayIndex() + "", bean.getEndDayIndex() + ""};
        synchronized (this) {
            ContentValues values = new ContentValues();
            values.put("data_loaded", bean.getDataLoaded());
            try {
                writeDatabase.beginTransaction();
                writeDatabase.update("list_table",values, "sn=? and type=?and mode=?and album_id=?and start_day_index=?and end_day_index=?", condition);
                writeDatabase.setTransactionSuccessful();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                KLog.e("jwf", "updateById:ex " + e.toString());
            }catch (Exception e2){
                e2.printStackTrace();
            } finally {
                writeDatabase.endTransaction();
            }
        }
    }

    @Override
    public void delelteAll() {
        synchronized (this) {
            try {
                writeDatabase.beginTransaction();
                String table_name1 = "frame_table";
                writeDatabase.delete(table_name1, null, null);
                String table_name2 = "list_table";
                writeDatabase.delete(table_name2, null, null);
                String table_name3 = "album_list_table";
                writeDatabase.delete(table_name3, null, null);

                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.i("delete", e.toString());
            } finally {
                writeDatabase.endTransaction();
            }
        }
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public long getAlbumListMTime(int type) {
        HSDeviceBean deviceBean = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if (deviceBean == null) {
            return -1;
        }
        long dbMtime = -1;
        String[] condition = {HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN).getUserName(), HSDeviceInfo.CURRENT_SN, type + ""};
        String[] columns = {"db_mtime"};
        synchronized (this) {
            Cursor cursor = null;
            try {
                readDatabase.beginTransaction();
                cursor = readDatabase.query("album_list_table", columns, "user_name=?and sn=? and type=?",
                        condition, null, null, null);
                if (!cursor.isClosed() && cursor.moveToNext()) {
                    dbMtime = cursor.getLong(0);
                }
                readDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("jwfgetAlbumListMTime", "getFrame: " + e.toString());
            } finally {
                readDatabase.endTransaction();
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return dbMtime;
    }

    @Override
    public AllBabyAlbumBean getAlbumList(int type) {
        HSDeviceBean deviceBean = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if (deviceBean == null) {
            return null;
        }
        AllBabyAlbumBean allBean = null;
        String[] condition = {deviceBean.getUserName(), HSDeviceInfo.CURRENT_SN, type + ""};
        String[] columns = {"content"};
        synchronized (this) {
            Cursor cursor = null;
            try {
                readDatabase.beginTransaction();
                cursor = readDatabase.query("album_list_table", columns, "user_name=?and sn=?and type=?",
                        condition, null, null, null);
                if (!cursor.isClosed() && cursor.moveToNext()) {
                    byte[] buff = cursor.getBlob(0);
                    ByteArrayInputStream bis = new ByteArrayInputStream(buff);
                    ObjectInputStream ois = new ObjectInputStream(bis);
                    // readObject rebuilds whatever saveAlbumList wrote from getContent. If that
                    // object is not an AllBabyAlbumBean, the cast throws, the catch logs it and
                    // null is returned.
                    allBean = (AllBabyAlbumBean) ois.readObject();
                    ois.close();
                    bis.close();
                }
                readDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("jwfgetAlbumList", "getAlbumList: " + e.toString());
            } finally {
                readDatabase.endTransaction();
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return allBean;
    }

    @Override
    public void saveAlbumList(HSAlbumListBean albumListBean) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                synchronized (this) {
                    try {
                        writeDatabase.beginTransaction();
                        byte[] buff = null;
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        ObjectOutputStream oos = new ObjectOutputStream(bos);
                        oos.writeObject(albumListBean.getContent());
                        // flush pushes buffered object data into bos before toByteArray copies it,
                        // so the blob holds the complete serialized stream.
                        oos.flush();
                        buff = bos.toByteArray();
                        oos.close();
                        bos.close();
                        // The user name is looked up when the task runs; if no device matches the
                        // current serial, the failure is caught and logged and no row is inserted.
                        String userName = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN).getUserName();
                        ContentValues values = new ContentValues();
                        values.put("sn", HSDeviceInfo.CURRENT_SN);
                        values.put("type", albumListBean.getType());
                        values.put("db_mtime", albumListBean.getDbMTime());
                        values.put("user_name", userName);
                        values.put("content", buff);
                        writeDatabase.insert("album_list_table", null, values);
                        writeDatabase.setTransactionSuccessful();
                    } catch (Exception e) {
                        KLog.e("jwfsaveAlbumList", "saveAlbumList: " + e.toString());
                    } finally {
                        writeDatabase.endTransaction();
                    }
                }
            }
        });
    }

    @Override
    public void deleteAlbumList(int type) {
        synchronized (this) {
            try {
                writeDatabase.beginTransaction();
                String[] condition = {HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN).getUserName(), HSDeviceInfo.CURRENT_SN, type + ""};
                writeDatabase.delete("album_list_table", "user_name=? and sn=? and type=?", condition);
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("jwf", "deleteAlbumList: " + e.toString());
            } finally {
                writeDatabase.endTransaction();
            }
        }
    }
}
