/*
 * Keeps rows of image_path, image_url and modify_time in the SQLite table cache_table, with
 * image_path used as the lookup key for queries, updates and deletes. getInstance builds the
 * single instance and, on its first run, an HSDBHelper that opens the static read and write
 * handles the data methods use. Each data method takes the instance lock, wraps its work in a
 * transaction on one of those handles, and prints and swallows exceptions raised inside it, so
 * callers get a partial list, null, 0 or no change instead of an error.
 */
package com.jalvora.histor.h100.CachePolicy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvora.histor.bean.h100.HSCachePolicyInfo;
import com.jalvora.histor.db.HSDBHelper;

import java.util.ArrayList;
import java.util.List;

/*
 *类说明：缓存策略
 */
public class HSCachePolicyDao {

    /**
     * Shared by all callers: the helper and both handles are static, so closeDatabase, openReader
     * and openWriter affect every user of the instance.
     */
    private static HSCachePolicyDao mInstance = null;
    private static HSDBHelper mDBHelper = null;
    private static SQLiteDatabase readDatabase;
    private static SQLiteDatabase writeDatabase;

    public static HSCachePolicyDao getInstance(){
        if (mInstance == null) {//懒汉式
            synchronized (HSCachePolicyDao.class){
                if (mInstance == null) {
                    mInstance = new HSCachePolicyDao();
                }
                // The handles are opened only while mDBHelper is null; closeDatabase does not
                // reset it, so after a close later getInstance calls will not reopen them and
                // openReader and openWriter must be called directly.
                if(mDBHelper==null){
                    mDBHelper=new HSDBHelper();
                    openReader();
                    openWriter();
                }
            }
        }
        return mInstance;
    }

    public static void openReader(){
        // Needs mDBHelper to exist, so getInstance must run first or this throws
        // NullPointerException.
        readDatabase=mDBHelper.getReadableDatabase();
    }
    public static void openWriter(){
        writeDatabase=mDBHelper.getWritableDatabase();
    }
    public static void closeDatabase(){
        // Each handle is closed only if it is set and open, then nulled; the write methods that
        // then use the nulled handle catch the NullPointerException and change nothing.
        if (readDatabase!=null&&readDatabase.isOpen()) {
            readDatabase.close();
            readDatabase=null;
        }
        if(writeDatabase!=null&&writeDatabase.isOpen()){
            writeDatabase.close();
            writeDatabase=null;
        }
    }

    /**
     * 插入数据
     */
    public  void  insert(String imagePath,String imageUrl,String modifyTime){
        synchronized (this) {
            try {
                // There is no existence check on image_path, so calling this twice with one path
                // leaves two rows; the row id that insert returns is ignored.
                writeDatabase.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("image_path",imagePath);
                values.put("image_url", imageUrl);
                values.put("modify_time", modifyTime);
                writeDatabase.insert("cache_table", null, values);
                // Reached only when every step above succeeded; endTransaction then commits,
                // otherwise it rolls the insert back.
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // inTransaction guards against ending a transaction that was never begun, as when
                // beginTransaction itself threw.
                if (writeDatabase!=null&&writeDatabase.inTransaction())
                    writeDatabase.endTransaction();
            }
        }

    }
    /**
     *插入所有
     */
    public  void  insertAll(List<HSCachePolicyInfo> cachePolicyInfos){
        synchronized (this) {
            try {
                // One transaction covers the whole list, so an exception on any item rolls back
                // the rows already inserted; an empty list commits nothing.
                writeDatabase.beginTransaction();
                for (int i = 0; i < cachePolicyInfos.size(); i++) {
                    HSCachePolicyInfo info = cachePolicyInfos.get(i);
                    ContentValues values = new ContentValues();
                    values.put("image_path", info.getImagePath());
                    values.put("image_url", info.getImageUrl());
                    values.put("modify_time", info.getModifyTime());
                    writeDatabase.insert("cache_table", null, values);
                }
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (writeDatabase!=null&&writeDatabase.inTransaction())
                    writeDatabase.endTransaction();
            }
        }
    }
    /**
     * 查询所有数据
     */
    public  List<HSCachePolicyInfo>  queryAllDatas() {

        List<HSCachePolicyInfo> finishTasks = new ArrayList<>();
        synchronized (this) {
            Cursor cursor=null;
            try {
                readDatabase.beginTransaction();
                // With no column list the cursor returns every column in table order, which the
                // reads below depend on: 0 id, 1 image_path, 2 image_url, 3 modify_time.
                cursor = readDatabase.query("cache_table",null, null ,  null, null, null, null );

                while (!cursor.isClosed()&&cursor.moveToNext()) {
                    HSCachePolicyInfo info = new HSCachePolicyInfo();
                    info.setId(cursor.getInt(0));
                    info.setImagePath(cursor.getString(1));
                    info.setImageUrl(cursor.getString(2));
                    info.setModifyTime(cursor.getString(3));
                    finishTasks.add(info);
                }
                readDatabase.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                readDatabase.endTransaction();
                if(cursor != null && !cursor.isClosed())
                    cursor.close();
            }
        }
        return finishTasks;

    }
    /**
     * 查询所有已完成的任务
     */
    public  List<HSCachePolicyInfo>  queryAllDoneTasks() {

        // Runs the same unfiltered query as queryAllDatas, so it returns every row of cache_table.
        List<HSCachePolicyInfo> finishTasks = new ArrayList<>();
        synchronized (this) {
            Cursor cursor=null;
            try {
                readDatabase.beginTransaction();
                cursor = readDatabase.query("cache_table",null,
                        null,  null , null, null, null );

                while (!cursor.isClosed()&&cursor.moveToNext()) {
                    HSCachePolicyInfo info = new HSCachePolicyInfo();
                    info.setId(cursor.getInt(0));
                    info.setImagePath(cursor.getString(1));
                    info.setImageUrl(cursor.getString(2));
                    info.setModifyTime(cursor.getString(3));
                    finishTasks.add(info);
                }
                readDatabase.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                readDatabase.endTransaction();
                if(cursor != null && !cursor.isClosed())
                    cursor.close();
            }
        }
        return finishTasks;
    }
    /**
     * 根据路径查询数据
     */
    public  HSCachePolicyInfo  queryByPath(String path) {
        String[] imagePath = {path};

        HSCachePolicyInfo info=null;
        synchronized (this) {
            Cursor cursor=null;
            try {
                readDatabase.beginTransaction();
                cursor = readDatabase.query("cache_table",null,
                        "image_path=?",  imagePath , null, null, null );

                // Each matching row overwrites info, so with duplicate paths the last row the
                // cursor yields is returned, and with no match the result stays null.
                while (!cursor.isClosed()&&cursor.moveToNext()){
                    info=new HSCachePolicyInfo();
                    info.setId(cursor.getInt(0));
                    info.setImagePath(cursor.getString(1));
                    info.setImageUrl(cursor.getString(2));
                    info.setModifyTime(cursor.getString(3));
                }
                readDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (readDatabase!=null&&readDatabase.inTransaction())
                    readDatabase.endTransaction();
                if(cursor != null && !cursor.isClosed())
                    cursor.close();
            }
        }
        return info;
    }
    /**
     * 根据路径更新数据
     */
    public int  updateData(String imagePath,String imageUrl, String modify){
        String[] imagePathArgs = {imagePath};
        synchronized (this) {
            ContentValues values = new ContentValues();
            // image_path is written with the same value it was matched on, so only image_url and
            // modify_time actually change on every row sharing that path.
            values.put("image_path",imagePath);
            values.put("image_url",imageUrl);
            values.put("modify_time", modify);

            int updateRow = 0;
            try {
                writeDatabase.beginTransaction();
                updateRow = writeDatabase.update("cache_table", values, "image_path=?",imagePathArgs);
                writeDatabase.setTransactionSuccessful();
                // The count is taken before finally runs endTransaction, which commits because
                // setTransactionSuccessful was already called; for example two rows sharing the
                // path return 2, and no match returns 0.
                return updateRow;
            } catch (Exception e) {

                e.printStackTrace();
                Log.e("jwf","updateById:ex " + e.toString());
                // Failures return 0 too, so the caller cannot tell an error from a path that
                // matched no row.
                return 0;
            } finally {
                if (writeDatabase!=null&&writeDatabase.inTransaction())
                    writeDatabase.endTransaction();
            }
        }
    }
    /**
     * 删除数据
     */
    public  void  delete(String imagePath){
        synchronized (this) {
            try {
                writeDatabase.beginTransaction();
                // Removes every row with this path; a path with no rows is not an error.
                writeDatabase.delete("cache_table","image_path=?", new String[] { imagePath });
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (writeDatabase!=null&&writeDatabase.inTransaction())
                    writeDatabase.endTransaction();
            }
        }
    }
    /**
     * 删除所有选中的数据
     */
    public  void  deleteList(List<HSCachePolicyInfo> cachePolicyInfos){
        synchronized (this) {
            try {
                // All deletes share one transaction, so an exception part way through restores the
                // rows already removed.
                writeDatabase.beginTransaction();
                for (int i = 0; i < cachePolicyInfos.size(); i++) {
                    writeDatabase.delete("cache_table","image_path=?", new String[] { cachePolicyInfos.get(i).getImagePath() });

                }
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (writeDatabase!=null&&writeDatabase.inTransaction())
                    writeDatabase.endTransaction();
            }
        }
    }

    /**
     * 删除所有数据
     */
    public void deleteAll(){
        synchronized (this) {
            try {
                writeDatabase.beginTransaction();
                // A null where clause makes SQLite delete every row of the table.
                writeDatabase.delete("cache_table", null, null);
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (writeDatabase!=null&&writeDatabase.inTransaction())
                    writeDatabase.endTransaction();
            }
        }
    }

}
