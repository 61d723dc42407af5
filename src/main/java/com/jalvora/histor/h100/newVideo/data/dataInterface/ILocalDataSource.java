package com.jalvora.histor.h100.newVideo.data.dataInterface;

/**
 * Class Note:  本地数据接口
* */
public interface ILocalDataSource extends IVideoDataSource{

}
