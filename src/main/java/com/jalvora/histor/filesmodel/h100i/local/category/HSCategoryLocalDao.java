/*
 * Reads and writes HSListBean rows in list_table through the BaseDao helpers; each row is one
 * cached page for a device serial, type, mode and album id. HSCategoryLocalData calls getFirstItem
 * and then getRestItem to replay the pages of one key in two steps.
 */
package com.jalvora.histor.filesmodel.h100i.local.category;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalvora.histor.db.BaseDao;
import com.jalvora.histor.db.HSLocalDBHelper;

import java.util.List;

public class HSCategoryLocalDao extends BaseDao<HSListBean> {
    @Override
    public HSListBean parseCursorToBean(Cursor c) {
        return HSListBean.parseCursorToBean(c);
    }

    @Override
    public ContentValues getContentValues(HSListBean bean) {
        return HSListBean.buildContentValues(bean);
    }

    @Override
    public String getTableName() {
        return "list_table";
    }

    @Override
    public void unInit() {

    }

    /**
     * Each instance gets its own HSLocalDBHelper but passes the same static lock as every other
     * instance, including the singleton.
     */
    public HSCategoryLocalDao() {
        super(new HSLocalDBHelper(), HSLocalDBHelper.lock);
    }

    private static class HSCategoryLocalDaoHolder {
        private static final HSCategoryLocalDao instance = new HSCategoryLocalDao();
    }

    public static HSCategoryLocalDao getInstance() {
        return HSCategoryLocalDaoHolder.instance;
    }

    //查询全部
    public List<HSListBean> getAll(int type, int childType, String dirName) {
        // Unlike the other queries, this one does not filter by sn, so it matches rows of every
        // device. Integer keys are passed as strings, as selection arguments require.
        return query(null, "type=?and mode=?and album_id=?",
                new String[]{type + "", childType + "", dirName}, null, null, null, null);
    }

    //查询第一条数据
    public HSListBean getFirstItem(String sn, int type, int childType, String dirName) {
        return queryFirst(null, "sn=?and type=?and mode=?and album_id=?",
                new String[]{sn, type + "", childType + "", dirName}, null, null, null, null);
    }

    //查询剩余的数据，排除第一条剩余的
    public List<HSListBean> getRestItem(String sn, int type, int childType, String dirName) {
        // Uses the same filter as getFirstItem; together the two calls cover every row for the
        // key.
        return queryRest(null, "sn=?and type=?and mode=?and album_id=?",
                new String[]{sn, type + "", childType + "", dirName}, null, null, null, null);
    }

    //保存
    public void saveList(HSListBean itemBean) {
        insert(itemBean);
    }

    //根据设备序列号，类型，模式，相册id去删除
    public void delete(String sn, int type, int childType, String dirName) {
        delete("sn=?and type=?and mode=?and album_id=?",
                new String[]{sn, type + "", childType + "", dirName});
    }

    //清除所有
    public boolean clear() {
        return deleteAll();
    }

    /**
     * Drops every row for that serial, regardless of type, mode or album.
     */
    public void deleteDevice(String deviceName) {
        delete("sn=?",
                new String[]{deviceName});
    }
}
