/*
 * Stores HSPluginBean rows in plugins_table through the BaseDao helpers, converting with the
 * bean's own cursor and ContentValues mapping. Single plugins are addressed by the pair of
 * plugin_id and sn, and a whole device's set by sn alone.
 */
package com.jalvora.histor.h100.smartlife.data.source.local;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalvora.histor.db.BaseDao;
import com.jalvora.histor.db.HSDBHelper;
import com.jalvora.histor.h100.smartlife.data.HSPluginBean;

import java.util.List;

public class HSPluginsLocalDataDao extends BaseDao<HSPluginBean> {

    private static HSPluginsLocalDataDao instance;

    public HSPluginsLocalDataDao() {
         super(new HSDBHelper(), HSDBHelper.lock);
    }

    /**
     * Creates the shared DAO on the first call and returns that same object afterwards;
     * HSPluginsLocalDataSource reaches the table through this method.
     */
    public static HSPluginsLocalDataDao getInstance() {
        if (instance == null) {
            instance = new HSPluginsLocalDataDao();
        }

        return instance;
    }

    private static class HSPluginsLocalDataDaoHolder {

        private static final HSPluginsLocalDataDao instance = new HSPluginsLocalDataDao();

    }

    @Override
    public void unInit() {

    }

    @Override
    public String getTableName() {
        return "plugins_table";
    }

    @Override
    public HSPluginBean parseCursorToBean(Cursor cursor) {
        return HSPluginBean.parseCursorToBean(cursor);
    }

    @Override
    public ContentValues getContentValues(HSPluginBean bean) {
        return HSPluginBean.buildContentValues(bean);
    }

    /**
     * 先删除原来的插件,再保存
     *
     * @param bean
     */
    public void save(HSPluginBean bean) {
        // Delete then insert acts as an upsert keyed on id plus sn: saving id 5 for sn "A" twice
        // leaves one row, while a row with id 5 for sn "B" is untouched.
        deletePlugin(bean.getId(), bean.getSn());
        insert(bean);
    }

    /**
     * 查询拥有某sn的所有插件
     *
     * @param sn
     * @return
     */
    public List<HSPluginBean> query(String sn) {
        return query(null, HSPluginBean.SN + "=?", new String[]{sn}, null, null, null, null);
    }

    /**
     * 删除id,sn同时满足的某插件
     *
     * @param id
     * @param sn
     */
    public void deletePlugin(int id, String sn) {
        delete(HSPluginBean.PLUGIN_ID + "=?and " + HSPluginBean.SN + "=?",
                new String[]{id + "", sn});
    }

    /**
     * 删除拥有某sn的所有插件
     *
     * @param sn
     */
    public void deleteAllPlugins(String sn) {
        delete(HSPluginBean.SN + "=?",
                new String[]{sn});
    }

    /**
     * Changes only the status column of the row matching id and sn; other columns keep their
     * values, and with no matching row no row changes.
     */
    public void updatePlugin(int id, int status, String sn) {
        String whereClause = HSPluginBean.PLUGIN_ID + "=?and " + HSPluginBean.SN + "=?";
        String[] args = new String[]{id + "", sn};
        ContentValues values = new ContentValues();
        values.put(HSPluginBean.STATUS, status);
        update(values, whereClause, args);
    }


}
