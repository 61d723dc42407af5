/*
 * Maps HSDeviceBean to the "device_table" table by handing row conversion to the bean's static
 * parse and build methods, while BaseDao supplies the queries. One instance exists, created on the
 * first getInstance call through the holder class and sharing HSDBHelper.lock.
 */
package com.jalvora.histor.login.deviceinfo;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalvora.histor.db.BaseDao;
import com.jalvora.histor.db.HSDBHelper;

public class HSDeviceDAO extends BaseDao<HSDeviceBean> {
    private HSDeviceDAO() {
        super(new HSDBHelper(), HSDBHelper.lock);
    }

    public static HSDeviceDAO getInstance() {
        return Holder.DAO;
    }

    @Override
    public HSDeviceBean parseCursorToBean(Cursor cursor) {
        return HSDeviceBean.parseCursorToBean(cursor);
    }

    @Override
    public ContentValues getContentValues(HSDeviceBean bean) {
        return HSDeviceBean.buildContentValues(bean);
    }

    @Override
    public String getTableName() {
        return "device_table";
    }

    @Override
    public void unInit() {

    }

    private static class Holder {
        private static final HSDeviceDAO DAO = new HSDeviceDAO();
    }
}
