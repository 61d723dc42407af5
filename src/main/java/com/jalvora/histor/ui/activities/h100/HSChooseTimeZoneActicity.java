/*
 * Lets the user pick a time zone from R.xml.timezones, filtered by the search box. getData
 * re-parses the whole XML on every text change, keeping each timezone element whose first
 * attribute contains the typed text. For each kept element it stores the id, city name, offset and
 * UTC strings in list, which the inner adapter reads directly. Tapping a row returns id, cityName
 * and utcTimeZone as a RESULT_OK result and closes the screen.
 */
package com.jalvora.histor.ui.activities.h100;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.utils.DateUtils;
import com.jalvora.histor.utils.ToolUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HSChooseTimeZoneActicity extends Activity implements AdapterView.OnItemClickListener, TextWatcher {
    private final String TAG = getClass().getSimpleName();
    private ListView listview;
    private EditText editText;
    /**
     * Each map uses the keys "id", "cityName", "timeZone" and "utcTimeZone". The adapter and
     * onItemClick read the same keys, so renaming a key means changing getData and its readers
     * together.
     */
    private List<HashMap<String, String>> list = new ArrayList<>();

    private ChooseTimeAdapter chooseTimeAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_time_zone);

        // Pads the title bar down by the status bar height.
        findViewById(R.id.llTitle).setPadding(0, ToolUtils.getStatusBarHeight(this), 0, 0);

        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.choose_time_zone));


        editText = (EditText) findViewById(R.id.editText);
        editText.addTextChangedListener(this);

        listview = (ListView) findViewById(R.id.listview);
        // getData runs before the adapter exists and while the search box is empty. indexOf("") is
        // 0 for every string, so the first list holds every timezone entry.
        initData();
        getData();
        chooseTimeAdapter = new ChooseTimeAdapter();
        listview.setAdapter(chooseTimeAdapter);

        listview.setOnItemClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initData() {
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    public void getData() {
        try {
            // list is rebuilt from scratch on each call, and the adapter reads it directly without
            // keeping a copy.
            list.clear();
            XmlResourceParser xp = getResources().getXml(R.xml.timezones);
            // Steps through parser events with next() until END_DOCUMENT. Any exception is caught
            // and printed, leaving whatever entries were added before it.
            while (xp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xp.getEventType() == XmlResourceParser.START_TAG) {
                    if (xp.getName().equals("timezone")) {
                        // The filter is a case-sensitive substring test on attribute index 0, not
                        // on a named attribute. For example, typing "a" drops an entry whose first
                        // attribute contains only "A".
                        if (xp.getAttributeValue(0).indexOf(editText.getText().toString()) != -1) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", xp.getAttributeValue(null, "id"));
                            map.put("cityName", xp.getAttributeValue(null, "name"));
                            // The offset and UTC strings are computed from the id by DateUtils for
                            // each entry, on every filter pass.
                            map.put("timeZone", DateUtils.getCurrentTimezoneOffset(xp.getAttributeValue(null, "id")));
                            map.put("utcTimeZone", DateUtils.getUTCTimeZone(xp.getAttributeValue(null, "id")));
                            list.add(map);
                        }
                    }
                }
                xp.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Re-filters on every keystroke and then refreshes the list.
        getData();
        chooseTimeAdapter.notifyDataSetChanged();
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Records the tapped row in the adapter, which triggers a refresh; the activity then
        // finishes at once.
        chooseTimeAdapter.setSelectItem(i);
        Intent intent = new Intent();
        // Index i is valid for list because the adapter's getCount and getItem read the same list.
        // The timeZone string is only logged and is not returned to the caller.
        intent.putExtra("id", list.get(i).get("id").toString());
        intent.putExtra("cityName", list.get(i).get("cityName").toString());
        intent.putExtra("utcTimeZone", list.get(i).get("utcTimeZone").toString());
        Log.e(TAG, "onItemClick: " + list.get(i).get("timeZone").toString());
        setResult(RESULT_OK, intent);
        finish();
    }


    private class ChooseTimeAdapter extends BaseAdapter {
        /**
         * -1 means no row has been chosen yet.
         */
        private int position = -1;

        public void setSelectItem(int selectItem) {
            this.position = selectItem;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the position as the id, so ids shift whenever the filter changes the list.
            return i;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {
            ViewHolder holder;

            // A recycled row reuses the holder stored in its tag. Only newly inflated rows run the
            // findViewById lookups.
            if (view == null) {
                view = LayoutInflater.from(HSChooseTimeZoneActicity.this).inflate(R.layout.item_choose_time_zone, null);
                holder = new ViewHolder();
                holder.tvCountry = (TextView) view.findViewById(R.id.tvCountry);
                holder.tvTimeZone = (TextView) view.findViewById(R.id.tvTimeZone);
                holder.imgStatus = (TextView) view.findViewById(R.id.imgStatus);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Each row shows only the city name and the offset string.
            holder.tvCountry.setText(list.get(index).get("cityName").toString());
            holder.tvTimeZone.setText(list.get(index).get("timeZone").toString());
            return view;
        }

        class ViewHolder {
            private TextView tvCountry;
            private TextView tvTimeZone;
            private TextView imgStatus;

        }
    }
}
