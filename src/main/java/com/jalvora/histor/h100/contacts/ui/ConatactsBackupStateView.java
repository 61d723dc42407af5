/*
 * Builds its three children in code: the status text, a horizontal progress bar running 0 to 100,
 * and the sync button. It switches between two layouts. The scanning and uploading setters go
 * through showRunning, which shows the text with a percent and the bar, and hides the button and
 * the screen's phone views. The other setters go through showIdle, which hides the bar and brings
 * back the button with a label based on the known contact lists. Call setPhoneView and
 * setContactList before states arrive, or the phone views are not toggled and the label assumes no
 * backups.
 */
package com.jalvora.histor.h100.contacts.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.h100.contacts.bean.ContactBean;
import com.jalvora.histor.h100.contacts.manager.ContactsManager;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录备份状态: the contacts screen's state panel. It shows what the backup is doing (reading
 * the phone, uploading, done, failed, nothing backed up yet) with a progress bar while it runs,
 * and a button that starts a sync; buttonChecked tells the screen the sync came from here.
 */
public class ConatactsBackupStateView extends LinearLayout {
    /**
     * Set to true only by a tap that starts a sync from this view; nothing here sets it back to
     * false.
     */
    public boolean buttonChecked;

    private final TextView mStateText;
    private final ProgressBar mProgressBar;
    private final Button mSyncButton;
    private RelativeLayout mPhoneCountView;
    private ImageView mRightImage;
    private ContactsManager mContactsManager;
    /**
     * Starts empty, so the button offers a first backup until setContactList supplies lists; it is
     * also the extra handed to the chooser screen.
     */
    private ArrayList<ContactBean> mContactList = new ArrayList<>();

    public ConatactsBackupStateView(Context context) {
        this(context, null);
    }

    public ConatactsBackupStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // 16 dp in pixels; the int cast truncates toward zero.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        mStateText = new TextView(context);
        mStateText.setGravity(Gravity.CENTER);
        mStateText.setTextColor(0xFF444444);
        addView(mStateText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The horizontal style makes setProgress draw a filled bar, and the max of 100 makes
        // progress a percentage.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mSyncButton = new Button(context);
        mSyncButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read from the H100 contact preferences on every tap, so a list chosen on the
                // chooser screen takes effect on the next tap.
                String contactId = (String) SharedPreferencesUtil.getH100ContactParam(getContext(), "contact_current_id", "");
                // with no list chosen yet, the user creates or picks the device's contact list first
                if (TextUtils.isEmpty(contactId)) {
                    // Passed as a Serializable extra; the field being an ArrayList rather than a
                    // List is what lets putExtra accept it.
                    getContext().startActivity(new Intent(getContext(), HSContactsSyncChooseActivity.class)
                            .putExtra("contact_list", mContactList));
                    return;
                }
                // Set before startContacSync, so it is already true by the time that call reports
                // anything.
                buttonChecked = true;
                ContactsManager.startContacSync(getContext(), ContactsManager.MODE_SYNC, contactId);
            }
        });
        addView(mSyncButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The screen's contact-count block and title-bar icon, hidden while a sync runs. */
    public void setPhoneView(RelativeLayout phoneCountView, ImageView rightImage) {
        // Either may stay null; setPhoneViewVisible checks both before touching them.
        mPhoneCountView = phoneCountView;
        mRightImage = rightImage;
    }

    public void setContactsManager(ContactsManager contactsManager) {
        mContactsManager = contactsManager;
    }

    /** The contact lists backed up on the device; with none the button offers a first backup. */
    public void setContactList(List<ContactBean> list) {
        // Copied into a new list, so later changes to the caller's list do not change the button
        // label; null becomes an empty list.
        mContactList = list == null ? new ArrayList<ContactBean>() : new ArrayList<>(list);
    }

    /**
     * progress is a percent, matching the bar's max of 100; ProgressBar clamps values outside 0 to
     * 100, but the text prints them as given.
     */
    public void setScanLocalState(String state, int progress) {
        showRunning(getContext().getString(R.string.contact_reading_local), progress);
    }

    public void setUploadingState(String state, int progress) {
        showRunning(getContext().getString(R.string.contact_uploading), progress);
    }

    /** lastUploadTime: milliseconds as text, empty when unknown. */
    public void setBackupState(String state, String lastUploadTime) {
        String time = "";
        // Numeric text is read as epoch milliseconds and formatted with minutes; non-numeric,
        // empty or null text throws NumberFormatException and is shown as it is, with null shown
        // as empty.
        try {
            time = ToolUtils.dateToString(Long.parseLong(lastUploadTime), "yyyy-MM-dd HH:mm");
        } catch (NumberFormatException e) {
            time = lastUploadTime == null ? "" : lastUploadTime;
        }
        showIdle(getContext().getString(R.string.contact_last_backup, time));
    }

    public void setNoH100DataState(String state) {
        showIdle(getContext().getString(R.string.contact_no_device_backup));
    }

    public void setLocalNoDataState(String state, String phoneName, String localCount) {
        showIdle(getContext().getString(R.string.contact_local_count, phoneName, localCount));
    }

    public void setScanFailState(String state) {
        showIdle(getContext().getString(R.string.contact_sync_failed));
        setPhoneViewVisible(true);
    }

    private void showRunning(String text, int progress) {
        // Example: progress 42 gives the reading or uploading text followed by " 42%".
        mStateText.setText(text + " " + progress + "%");
        mProgressBar.setVisibility(VISIBLE);
        mProgressBar.setProgress(progress);
        // The button is hidden while scanning or uploading, so no further sync can be started from
        // here until an idle state is shown.
        mSyncButton.setVisibility(GONE);
        setPhoneViewVisible(false);
    }

    private void showIdle(String text) {
        mStateText.setText(text);
        mProgressBar.setVisibility(GONE);
        mSyncButton.setVisibility(VISIBLE);
        // Any known backed-up list gives the sync label; an empty list gives the backup-now label.
        mSyncButton.setText(mContactList.size() > 0 ? R.string.contact_sync : R.string.contact_backup_now);
        setPhoneViewVisible(true);
    }

    private void setPhoneViewVisible(boolean visible) {
        if (mPhoneCountView != null) {
            mPhoneCountView.setVisibility(visible ? VISIBLE : GONE);
        }
        if (mRightImage != null) {
            mRightImage.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
