/*
 * Builds the contact backup dialogs and reports results through EventBus string events, not
 * callbacks. A restore choice posts "restore_history_begin" and passes the record to
 * ContactsManager. A delete confirmation calls the device's HTTP gateway and posts success or
 * failure. The list chooser passes each tap straight to the caller's listener. The dialog field is
 * static, so every instance writes to the same slot.
 */
package com.jalvora.histor.h100.contacts.manager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.h100.contacts.bean.SyncRecord;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.utils.DensityUtil;
import com.jalvora.histor.utils.ToolUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The dialogs of the contact backup screen: restore one backup to the phone (merged with or in
 * place of the phone's contacts), delete the backup history of a contact list, choose the
 * contact list. The dialog on screen is kept in {@link #dialog}.
 */
public class ContactOperateUtils {

    /**
     * Every show method replaces this, so only the most recently shown dialog can be reached
     * through it.
     */
    public static Dialog dialog;

    /** Asks how to restore the record; the restore runs through ContactsManager.revertContact. */
    public void showRestoreContackDialog(final Context context, final String contactId, final SyncRecord record) {
        String[] choices = {context.getString(R.string.contact_restore_merge), context.getString(R.string.contact_restore_cover)};
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.h100_restore_contact)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Item 0 is the merge choice and item 1 the cover choice, matching the
                        // order of choices; reordering that array without changing this mapping
                        // would swap the modes.
                        int mode = which == 0 ? ContactsManager.MODE_MERGE : ContactsManager.MODE_COVER;
                        // Posted before revertContact is called, so listeners hear that the
                        // restore has begun before ContactsManager does any work.
                        EventBus.getDefault().post("restore_history_begin");
                        ContactsManager.revertContact(context, mode, contactId, record);
                        d.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    /**
     * Asks before deleting backup record index of the contact list (-1: all its records); the
     * screen hears "delete_contact_history_success" or "delete_contact_history_fail".
     */
    public void showDeleteHistoryDialog(Context context, String title, final int index, final String contactId) {
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(R.string.contact_delete_history_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The dialog is dismissed right after this call; the outcome reaches the
                        // screen only as an EventBus string, not through this dialog.
                        deleteHistory(contactId, index);
                        d.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    private static void deleteHistory(String contactId, int index) {
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Without a saved HTTP gateway there is no device address to call, so the failure event is
        // posted at once and no request is sent.
        if (TextUtils.isEmpty(gateway)) {
            EventBus.getDefault().post("delete_contact_history_fail");
            return;
        }
        // Query parameters for the device's file endpoint: the H100 token, the action name
        // cl_delete_info, the record index as text (-1 becomes "-1") and the list id.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "cl_delete_info");
        params.put("index", String.valueOf(index));
        params.put("cl_id", contactId);
        HSH100OKHttp.getInstance().get(gateway + "/rest/1.1/file", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A reply counts as success only when its code field is 0; a missing code reads as
                // -1 and so counts as failure, as does a transport failure below.
                EventBus.getDefault().post(response.optInt("code", -1) == 0
                        ? "delete_contact_history_success" : "delete_contact_history_fail");
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                EventBus.getDefault().post("delete_contact_history_fail");
            }
        });
    }

    /** Lists the contact lists by name (the current one marked); a tap hands its TextView to onClick. */
    public void showChooseContackDialog1(Context context, String[] names, String current, View.OnClickListener onClick) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels for the current screen density, applied to all four sides of
        // every row.
        int padding = DensityUtil.dip2px(context, 16);
        for (String name : names) {
            TextView item = new TextView(context);
            item.setText(name);
            item.setPadding(padding, padding, padding, padding);
            // Matched with equals, so a null name is never current, and every row whose name
            // equals current is marked.
            item.setSelected(name != null && name.equals(current));
            item.setTextColor(name != null && name.equals(current) ? 0xFF1E88E5 : 0xFF333333);
            // One listener serves every row and receives the tapped TextView as its View, so it
            // can read the chosen name from that view's text.
            item.setOnClickListener(onClick);
            list.addView(item);
        }
        // Wrapped in a ScrollView so that a long list of names stays reachable inside the dialog.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        // The dialog has no buttons, and nothing here dismisses it when a row is tapped.
        dialog = new AlertDialog.Builder(context).setView(scroll).create();
        dialog.show();
    }
}
