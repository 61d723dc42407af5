/*
 * Accessor contract for a disk's name, path, UUID, type, status, format, nickname and sizes, so
 * disk callbacks such as IDiskMoreOnClick and ShowDiskDataAbs accept any disk bean implementation.
 */
package com.jalvora.histor.interfaces;

public interface DiskBean {


    String getDisk_name();

    void setDisk_name(String disk_name);

    String getDisk_path();

    void setDisk_path(String disk_path);

    /**
     * Total and used space are longs, so sizes beyond the int range fit.
     */
    long getTotal_space();

    void setTotal_space(long total_space);

    String getDisk_uuid();

    void setDisk_uuid(String disk_uuid);


    String getDisk_type();

    void setDisk_type(String disk_type);

    String getStatus();

    void setStatus(String status);

    String getDisk_format();

    void setDisk_format(String disk_format);

    int getExternal_disk();

    void setExternal_disk(int external_disk);

    long getUsed();

    void setUsed(long used);

    int getMajor_disk();

    void setMajor_disk(int major_disk);

    String getDisk_nickname();

    void setDisk_nickname(String disk_nickname);
}
