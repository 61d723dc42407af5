/*
 * Holds the shooting details of one picture or movie. Everything except mtime is a string, so
 * callers must parse width, length, size, iso and the rest before doing arithmetic on them.
 */
package com.jalvora.histor.bean.h100;

/**
 * get_picture_information / get_movie_information 的回复：图片的拍摄信息
 */
public class HSImageInfoBean {
    private String date;
    private String manufacturer;
    private String mode;
    private String iso;
    private String exposure;
    private String aperture;
    private String address;
    private String width;
    private String length;
    private String size;
    private String relation;
    /**
     * mtime is the only numeric field, and as a long it holds large time values without overflow.
     */
    private long mtime;

    public String getDate() {
        return date;
    }

    /**
     * date is the only field with a setter, so a caller can replace the parsed value afterwards.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getMode() {
        return mode;
    }

    public String getIso() {
        return iso;
    }

    public String getExposure() {
        return exposure;
    }

    public String getAperture() {
        return aperture;
    }

    public String getAddress() {
        return address;
    }

    public String getWidth() {
        return width;
    }

    public String getLength() {
        return length;
    }

    public String getSize() {
        return size;
    }

    public String getRelation() {
        return relation;
    }

    public long getMtime() {
        return mtime;
    }
}
