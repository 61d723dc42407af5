/*
 * Lists the operations on stored backup records. query takes the same three keys as
 * updateBackupState: serial, user and album type.
 */
package com.jalvora.histor.transferlist.backup.dao;

import com.jalvora.histor.transferlist.backup.h100andH90.BackupInfo;

import java.util.List;

/**
 * Album backup records (one per device serial, user and album type), implemented by HSHBackupDao.
 */
public interface HSHBackupDaoImpl {

    void add(BackupInfo item);

    void update(BackupInfo item);

    void updateBackupState(String serial, String user, int state, int albumType);

    void updateBackupData(BackupInfo item);

    void delete();

    void deleteAll();

    List queryAll();

    BackupInfo query(String sn, String user, int albumType);
}
