/*
 * Read-only model of a contacts backup file: a list of contacts, each with lists of phone numbers
 * and email addresses held as type/value strings. There are no setters or constructors, so values
 * come only from whatever fills the private fields directly, and any list is null when not filled.
 */
package com.jalvora.histor.bean;

import java.util.List;

/**
 * 通讯录备份文件的内容：全部联系人，键名与 HSBackupUtil.ContactBackUp 写入的一致
 */
public class HSContactData {
    private List<Contact> contacts;

    public List<Contact> getContacts() {
        return contacts;
    }

    /** One contact of the file; the backup puts the whole display name in contactLastName. */
    public static class Contact {
        private String contactFirstName;
        private String contactLastName;
        private List<Phone> phoneNumbers;
        private List<Email> emailAddresses;

        public String getContactFirstName() {
            return contactFirstName;
        }

        public String getContactLastName() {
            return contactLastName;
        }

        public List<Phone> getPhoneNumbers() {
            return phoneNumbers;
        }

        public List<Email> getEmailAddresses() {
            return emailAddresses;
        }
    }

    /** phoneType: the ContactsContract phone type the backup read, as text. */
    public static class Phone {
        private String phoneType;
        private String phoneValue;

        public String getPhoneType() {
            return phoneType;
        }

        public String getPhoneValue() {
            return phoneValue;
        }
    }

    /**
     * Type/value pair for one email address; both values are strings and stay null when missing.
     */
    public static class Email {
        private String emailType;
        private String emailValue;

        public String getEmailType() {
            return emailType;
        }

        public String getEmailValue() {
            return emailValue;
        }
    }
}
