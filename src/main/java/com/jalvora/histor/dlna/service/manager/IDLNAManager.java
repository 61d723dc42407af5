/*
 * destroy frees resources; searchDevices starts discovery.
 */
package com.jalvora.histor.dlna.service.manager;

/**
 * 投屏管理：搜索设备和释放资源
 */
public interface IDLNAManager {

    void searchDevices();

    void destroy();
}
