package com.jalvora.histor.bean;

import java.io.Serializable;

/**
 * 自动备份任务列表中的一项；HSPhotoInfo 和 HSTaskManageBAndPBean 持有它，调用方不读取其中的字段。
 */
public class AutoBackupItemBean implements Serializable {
}
