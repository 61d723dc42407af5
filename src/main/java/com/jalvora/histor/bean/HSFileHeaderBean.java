/*
 * Pairs a list of HSFileItem entries with a suspensionTag string, both set by the constructor and
 * replaceable by setters; isShowSuspension returns false whatever the tag holds.
 */
package com.jalvora.histor.bean;

import java.util.List;

/**
 * 包含头部字段的bean,头部字段为title包含的部分字段
 */
public class HSFileHeaderBean {

    private List<HSFileItem> list;
    private String suspensionTag;


    /**
     * Stores the list reference as given; a null list is accepted.
     */
    public  HSFileHeaderBean(List<HSFileItem> list,String suspensionTag){
        this.list=list;
        this.suspensionTag=suspensionTag;
    }



    public List<HSFileItem> getList() {
        return list;
    }

    public void setList(List<HSFileItem> list) {
        this.list = list;
    }


    public String getSuspensionTag() {
        return suspensionTag;
    }

    public void setSuspensionTag(String suspensionTag) {
        this.suspensionTag = suspensionTag;
    }

    public boolean isShowSuspension() {
        return false;
    }
}
