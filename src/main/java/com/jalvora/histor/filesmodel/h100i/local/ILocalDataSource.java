/*
 * Declares the local cache that the file views read and write. Frame data and paged list data are
 * keyed by type, mode and album id, and whole timeline album lists are keyed by album type; each
 * kind has a last-modified time getter. getList returns nothing, so any data it loads does not
 * come back from the call itself.
 */
package com.jalvora.histor.filesmodel.h100i.local;

import com.jalvora.histor.filesmodel.h100i.local.category.HSListBean;
import com.jalvora.histor.filesmodel.h100i.local.frame.HSFrameBean;
import com.jalvora.histor.h100.babyAlbum.data.beans.AllBabyAlbumBean;

import java.util.ArrayList;
import java.util.Map;

public interface ILocalDataSource {
    //保存家庭相册目录树
    public void saveFrame(HSFrameBean bean);

    public void updateList(HSListBean bean);

    //保存某一页的数据
    public void saveList(HSListBean bean);

    //获取帧数据
    public Map<String, ArrayList> getFrame(int type, int mode, String albumId);


    //删除某一个目录下面某个目录数据
    public void deleteList(int type, int mode, String albumId);

    //获取MTime
    public long getFrameMTime(int type, int mode, String albumId);

    /**
     * Takes the same type, mode and album id triple that keys getFrame, deleteList and
     * getFrameMTime.
     */
    public void deleteFrame(int type, int mode, String albumId);

    //获取数据
    public void getList(int type, int childType, String subDirName);

    public void delelteAll();

    public void cancel();

    /**
     * 保存全部时光轴数据
     *
     * @param albumListBean
     */
    public void saveAlbumList(HSAlbumListBean albumListBean);

    /**
     * 获取全部时光轴数据
     *
     * @param type 时光轴类型，宝宝档案 0， 其他 1
     */
    public AllBabyAlbumBean getAlbumList(int type);

    /**
     * 删除全部时光轴数据
     *
     * @param type 时光轴类型，宝宝档案 0， 其他 1
     */
    public void deleteAlbumList(int type);

    /**
     * 获取设备、用户、时光轴、全部数据最后修改时间
     *
     * @param type 时光轴类型，宝宝档案 0， 其他 1
     * @return
     */
    public long getAlbumListMTime(int type);
}
