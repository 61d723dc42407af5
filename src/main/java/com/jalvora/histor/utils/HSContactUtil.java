/*
 * Inserts each restored contact into the device contacts provider as its own applyBatch: one raw
 * contact row, then data rows for the name, each phone and each e-mail. The data rows find their
 * raw contact through a back reference to operation 0 of the batch, so that insert must stay
 * first. A failing batch throws out of the loop. Contacts written before it stay inserted, and
 * later ones are never tried.
 */
package com.jalvora.histor.utils;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.jalvora.histor.bean.HSContactData;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes restored contacts (name, phone numbers, e-mails) into the phone's address book, one
 * batch per contact.
 */
public class HSContactUtil {

    /**
     * A null list does nothing; a contact with no usable fields still gets a bare raw contact row.
     */
    public static void insertContacts(Context context, List<HSContactData.Contact> contacts)
            throws RemoteException, OperationApplicationException {
        if (contacts == null) {
            return;
        }
        for (HSContactData.Contact contact : contacts) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            // Null account type and name make a device-local raw contact; this insert is operation
            // 0, which every back reference below points to.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());
            // First and last name are joined by a space, with missing parts as empty text, then
            // trimmed: "Ann" + null gives "Ann", and null + null gives "" so no name row is added.
            String name = ((contact.getContactFirstName() == null ? "" : contact.getContactFirstName()) + " "
                    + (contact.getContactLastName() == null ? "" : contact.getContactLastName())).trim();
            if (!TextUtils.isEmpty(name)) {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                        .build());
            }
            if (contact.getPhoneNumbers() != null) {
                for (HSContactData.Phone phone : contact.getPhoneNumbers()) {
                    // Blank numbers are skipped so no empty phone rows are written.
                    if (TextUtils.isEmpty(phone.getPhoneValue())) {
                        continue;
                    }
                    // The recorded type is used when it parses as an integer, otherwise mobile;
                    // e.g. "2" stays 2, while "work" becomes TYPE_MOBILE.
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.getPhoneValue())
                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type(phone.getPhoneType(), ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE))
                            .build());
                }
            }
            if (contact.getEmailAddresses() != null) {
                for (HSContactData.Email email : contact.getEmailAddresses()) {
                    if (TextUtils.isEmpty(email.getEmailValue())) {
                        continue;
                    }
                    // E-mails follow the same rules, with home as the fallback type.
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Email.DATA, email.getEmailValue())
                            .withValue(ContactsContract.CommonDataKinds.Email.TYPE, type(email.getEmailType(), ContactsContract.CommonDataKinds.Email.TYPE_HOME))
                            .build());
                }
            }
            // One provider transaction per contact, so each contact is written whole or not at
            // all.
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        }
    }

    /** The type the backup recorded, else the given one. */
    private static int type(String recorded, int otherwise) {
        // Integer.parseInt throws NumberFormatException for null as well as non-numeric text, so
        // both fall back: "3" gives 3, null or "home" gives otherwise.
        try {
            return Integer.parseInt(recorded);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
