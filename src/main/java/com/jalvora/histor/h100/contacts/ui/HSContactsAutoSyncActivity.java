/*
 * Shows a single-choice list built from PERIOD_DAYS, checks the row matching the stored period,
 * and writes each tapped choice to the H100 contact preferences. The period is stored as decimal
 * text, so the stored value and the row are matched through String.valueOf. Choosing off clears
 * only the period and leaves the last-time stamp as it was.
 */
package com.jalvora.histor.h100.contacts.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Automatic contact sync (contact backup's "more" menu): off, or every 1, 7 or 30 days. The choice
 * is the day count that the launch reads ("contact_autobackup_period", empty when off); turning it
 * on starts the count from now ("contact_autobackup_lasttime").
 */
public class HSContactsAutoSyncActivity extends BaseActivity {

    static final String KEY_PERIOD = "contact_autobackup_period";
    static final String KEY_LAST_TIME = "contact_autobackup_lasttime";
    /**
     * Row order of the list; 0 stands for off and is stored as empty text rather than "0".
     */
    private static final int[] PERIOD_DAYS = {0, 1, 7, 30};

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_base);
        initBaseActivity();
        setCenterTitle(R.string.auto_sync);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ((android.view.ViewGroup) findViewById(R.id.container)).addView(listView);
        List<String> labels = new ArrayList<>();
        for (int days : PERIOD_DAYS) {
            // Example: 7 gives the every-days string with 7 filled in.
            labels.add(days == 0 ? getString(R.string.auto_sync_off) : getString(R.string.auto_sync_every_days, days));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, labels));
        // An empty or unknown stored value maps to row 0, so the list shows off.
        listView.setItemChecked(indexOf((String) SharedPreferencesUtil.getH100ContactParam(this, KEY_PERIOD, "")), true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes PERIOD_DAYS directly; this works because the labels were built
                // from that array in the same order.
                setPeriod(PERIOD_DAYS[position]);
            }
        });
    }

    private static int indexOf(String period) {
        if (!TextUtils.isEmpty(period)) {
            for (int i = 0; i < PERIOD_DAYS.length; i++) {
                // Compared as text: a stored "7" matches row 2, while "07" matches nothing and
                // falls back to off.
                if (String.valueOf(PERIOD_DAYS[i]).equals(period)) {
                    return i;
                }
            }
        }
        return 0;
    }

    private void setPeriod(int days) {
        if (days == 0) {
            SharedPreferencesUtil.setH100ContactParam(this, KEY_PERIOD, "");
            return;
        }
        SharedPreferencesUtil.setH100ContactParam(this, KEY_PERIOD, String.valueOf(days));
        // Written on every choice other than off, including choosing the same period again, so the
        // count restarts at each such tap.
        SharedPreferencesUtil.setH100ContactParam(this, KEY_LAST_TIME, String.valueOf(System.currentTimeMillis()));
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
