package com.jalvora.histor.bean;

import com.jalvora.histor.h100.contacts.bean.ContactAllParamBean;

import java.util.List;

/**
 * 通讯录备份文件的内容：全部联系人
 */
public class HSContactData {
    private List<ContactAllParamBean> contacts;

    public List<ContactAllParamBean> getContacts() {
        return contacts;
    }
}
