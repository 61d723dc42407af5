/*
 * Maps one list_table row to and from a bean. parseCursorToBean reads every column except _id, by
 * name, from the cursor's current row. buildContentValues writes the same eight columns back and
 * never sets _id. The caller positions and closes the cursor.
 */
package com.jalvora.histor.filesmodel.h100i.local.category;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One cached page of a category (H100i) list in list_table: the view it belongs to (sn, type, mode,
 * album_id), the range of days it covers and the page's JSON text.
 */
public class HSListBean {
    /**
     * Column names of list_table. parseCursorToBean and buildContentValues both use them, and the
     * DAO's selections use type, mode, album_id and sn.
     */
    public static final String ID = "_id";
    public static final String SN = "sn";
    public static final String TYPE = "type";
    public static final String MODE = "mode";
    public static final String ALBUM_ID = "album_id";
    public static final String DATA_LOADED = "data_loaded";
    public static final String START_DAY_INDEX = "start_day_index";
    public static final String END_DAY_INDEX = "end_day_index";
    public static final String CONTENT = "content";

    /**
     * sn has a setter but no getter; buildContentValues reads the field directly.
     */
    private String sn;
    private int type;
    private int mode;
    private String albumId;
    private int dataLoaded;
    private int startDayIndex;
    private int endDayIndex;
    private String content;

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public int getDataLoaded() {
        return dataLoaded;
    }

    public void setDataLoaded(int dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public int getStartDayIndex() {
        return startDayIndex;
    }

    public void setStartDayIndex(int startDayIndex) {
        this.startDayIndex = startDayIndex;
    }

    public int getEndDayIndex() {
        return endDayIndex;
    }

    public void setEndDayIndex(int endDayIndex) {
        this.endDayIndex = endDayIndex;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Reads only the row the cursor is on, so the caller must move it there first. Columns are
     * looked up by name, so their order in the query does not matter.
     */
    public static HSListBean parseCursorToBean(Cursor cursor) {
        HSListBean bean = new HSListBean();
        bean.setSn(cursor.getString(cursor.getColumnIndex(SN)));
        bean.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
        bean.setMode(cursor.getInt(cursor.getColumnIndex(MODE)));
        bean.setAlbumId(cursor.getString(cursor.getColumnIndex(ALBUM_ID)));
        bean.setDataLoaded(cursor.getInt(cursor.getColumnIndex(DATA_LOADED)));
        bean.setStartDayIndex(cursor.getInt(cursor.getColumnIndex(START_DAY_INDEX)));
        bean.setEndDayIndex(cursor.getInt(cursor.getColumnIndex(END_DAY_INDEX)));
        bean.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
        return bean;
    }

    /**
     * A null albumId or content is stored as SQL NULL.
     */
    public static ContentValues buildContentValues(HSListBean bean) {
        ContentValues values = new ContentValues();
        values.put(SN, bean.sn);
        values.put(TYPE, bean.getType());
        values.put(MODE, bean.getMode());
        values.put(ALBUM_ID, bean.getAlbumId());
        values.put(DATA_LOADED, bean.getDataLoaded());
        values.put(START_DAY_INDEX, bean.getStartDayIndex());
        values.put(END_DAY_INDEX, bean.getEndDayIndex());
        values.put(CONTENT, bean.getContent());
        return values;
    }
}
