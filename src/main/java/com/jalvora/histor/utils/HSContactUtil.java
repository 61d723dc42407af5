package com.jalvora.histor.utils;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.jalvora.histor.h100.contacts.bean.ContactAllParamBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes restored contacts (name, phone numbers, e-mails) into the phone's address book, one
 * batch per contact.
 */
public class HSContactUtil {

    public static void insertContacts(Context context, List<ContactAllParamBean> contacts)
            throws RemoteException, OperationApplicationException {
        if (contacts == null) {
            return;
        }
        for (ContactAllParamBean contact : contacts) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());
            String name = (contact.getFamilyName() == null ? "" : contact.getFamilyName())
                    + (contact.getGivenName() == null ? "" : contact.getGivenName());
            if (!TextUtils.isEmpty(name)) {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                        .build());
            }
            if (contact.getPhoneNumberArray() != null) {
                for (ContactAllParamBean.ContactCompareModelBean.PhoneNumberArrayBean phone : contact.getPhoneNumberArray()) {
                    if (TextUtils.isEmpty(phone.getPhoneNumber())) {
                        continue;
                    }
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.getPhoneNumber())
                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                            .build());
                }
            }
            if (contact.getEmailArray() != null) {
                for (ContactAllParamBean.EmailArrayBean email : contact.getEmailArray()) {
                    if (TextUtils.isEmpty(email.getEmail())) {
                        continue;
                    }
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Email.DATA, email.getEmail())
                            .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME)
                            .build());
                }
            }
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        }
    }
}
