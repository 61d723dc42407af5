package com.jalvora.histor.h100.contacts.bean;

import java.util.List;

/**
 * 一个联系人的全部信息：手机和设备上的通讯录记录都以这个结构的 JSON 列表保存，用于双向同步。
 * modificationDate 以秒计；contactCompareModel 只含用于比较的姓名和号码。
 */
public class ContactAllParamBean {
    private String contactID;
    private String modificationDate;
    private String personIdentifier;
    private String familyName;
    private String givenName;
    private List<ContactCompareModelBean.PhoneNumberArrayBean> phoneNumberArray;
    private List<EmailArrayBean> emailArray;
    private String organization;
    private String birthday;
    private String note;
    private List<AddressArrayBean> addressArray;
    private ContactCompareModelBean contactCompareModel;

    public String getContactID() {
        return contactID;
    }

    public void setContactID(String contactID) {
        this.contactID = contactID;
    }

    public String getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(String modificationDate) {
        this.modificationDate = modificationDate;
    }

    public String getPersonIdentifier() {
        return personIdentifier;
    }

    public void setPersonIdentifier(String personIdentifier) {
        this.personIdentifier = personIdentifier;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public List<ContactCompareModelBean.PhoneNumberArrayBean> getPhoneNumberArray() {
        return phoneNumberArray;
    }

    public void setPhoneNumberArray(List<ContactCompareModelBean.PhoneNumberArrayBean> phoneNumberArray) {
        this.phoneNumberArray = phoneNumberArray;
    }

    public List<EmailArrayBean> getEmailArray() {
        return emailArray;
    }

    public void setEmailArray(List<EmailArrayBean> emailArray) {
        this.emailArray = emailArray;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setAddressArray(List<AddressArrayBean> addressArray) {
        this.addressArray = addressArray;
    }

    public void setContactCompareModel(ContactCompareModelBean contactCompareModel) {
        this.contactCompareModel = contactCompareModel;
    }

    public static class AddressArrayBean {
        private String street;
        private String addressType;

        public void setStreet(String street) {
            this.street = street;
        }

        public void setAddressType(String addressType) {
            this.addressType = addressType;
        }
    }

    public static class ContactCompareModelBean {
        private String givenName;
        private List<PhoneNumberArrayBean> phoneNumberArray;

        public void setGivenName(String givenName) {
            this.givenName = givenName;
        }

        public void setPhoneNumberArray(List<PhoneNumberArrayBean> phoneNumberArray) {
            this.phoneNumberArray = phoneNumberArray;
        }

        public static class PhoneNumberArrayBean {
            private String phoneNumber;
            private String phoneType;

            public String getPhoneNumber() {
                return phoneNumber;
            }

            public void setPhoneNumber(String phoneNumber) {
                this.phoneNumber = phoneNumber;
            }

            public String getPhoneType() {
                return phoneType;
            }

            public void setPhoneType(String phoneType) {
                this.phoneType = phoneType;
            }
        }
    }

    public static class EmailArrayBean {
        private String email;
        private String emailType;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getEmailType() {
            return emailType;
        }

        public void setEmailType(String emailType) {
            this.emailType = emailType;
        }
    }
}
