/*
 * Orders album buckets so one named exactly "camera" comes first, then "Camera", then all others,
 * which compare as equal to each other. With a stable sort the other buckets keep their incoming
 * order. A null bucket name on either side throws.
 */
package com.jalvora.histor.backup.common;

import com.jalvora.histor.backup.bean.PhotoUpImageBucket;

import java.util.Comparator;

/**
 * 相册比较器
 */
public  class AlbumsComparator implements Comparator<PhotoUpImageBucket> {

    @Override



    public int compare(PhotoUpImageBucket photoUpImageBucket, PhotoUpImageBucket album2) {
        String name1 = photoUpImageBucket.getBucketName();
        String name2 = album2.getBucketName();
        if(name1.equals("camera")){
            if(name2.equals("camera")){
                return 0;
            }
            return -1;
        }else if(name1.equals("Camera")){
            if(name2.equals("camera")){
                return 1;
            }else if(name2.equals("Camera")){
                return 0;
            }else {
                return -1;
            }

        }
        return name2.equals("camera") || name2.equals("Camera") ? 1 : 0;
    }
}
