/*
 * Shows the Wi-Fi frequency bands passed in by the launching screen, marks the device's current
 * band, and sends a set_wifi_frequency request when a band is tapped. onCreate reads the access
 * token and gateway address from shared preferences and the current band and band list from the
 * intent, then builds the views. The inner adapter reads the activity's frequencyList,
 * currentFrequency and isItemClick directly. Once a request returns code 0, the adapter switches
 * from marking the current band to marking the tapped row. A dialog then appears, and confirming
 * it restarts MainActivity in a cleared task. Any other code shows a toast.
 */
package com.jalvora.histor.ui.activities.w100;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.w100.HSWifiFrequencyData;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSWifiFrequencyModeActivity extends HSWDeviceSettingBaseActivity implements AdapterView.OnItemClickListener {

    private ListView mWifiModeListView;
    private WifiModeListAdapter mWifiModeListAdapter;
    /**
     * Band string reported for the device, compared with each item in getView. The extra must be
     * present, because equals is called on this value.
     */
    private String currentFrequency;
    /**
     * Supplies both the row count and the row labels. The adapter indexes it by list position.
     */
    private List<HSWifiFrequencyData.FrequencyListBean> frequencyList;
    /**
     * False until a set request succeeds, then true for the rest of this activity's life. It
     * decides whether getView marks currentFrequency or the adapter's selectItem.
     */
    private boolean isItemClick = false;
    /**
     * Base address of the gateway; "/rest/1.0/config" is appended to it for each request.
     */
    private String saveGateway;
    private String w100AccessToken;
    private TextView mWifiFrequencyTip;


    @Override
    protected int getContentView() {
        return R.layout.activity_wifi_frequency_mode;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.wifi_Frequency));
        w100AccessToken = (String) SharedPreferencesUtil.getParam(HSWifiFrequencyModeActivity.this, "w100AccessToken", "");
        saveGateway = (String) SharedPreferencesUtil.getParam(HSWifiFrequencyModeActivity.this, "saveGateway", "");
        Intent intent = getIntent();
        currentFrequency = intent.getStringExtra("currentFrequency");
        // Unchecked cast of the serializable extra. It must be non-null, because size() is called
        // on it just below and getCount uses it.
        frequencyList = (List<HSWifiFrequencyData.FrequencyListBean>) intent.getSerializableExtra("frequencyList");
        initView();
        // The switch tip is shown only when there is more than one band to choose from. With a
        // single band the TextView keeps its layout text.
        if (frequencyList.size()>1){
            mWifiFrequencyTip.setText(getString(R.string.w100_wifi_Frequency_switch_tips));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void setBackBtnClick() {
        finish();
    }
    private void initView() {
        mWifiModeListView = (ListView) findViewById(R.id.wifi_mode_list);
        mWifiFrequencyTip = (TextView) findViewById(R.id.wifi_frequency_tip);
        // The adapter reads frequencyList as soon as it is attached, so initView must run after
        // the extras are read in onCreate.
        mWifiModeListAdapter = new WifiModeListAdapter();
        mWifiModeListView.setAdapter(mWifiModeListAdapter);
        mWifiModeListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Query parameters are the stored token, the action name and the tapped row's frequency
        // string. For example, tapping a "5G" row sends frequency=5G.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", w100AccessToken);
        params.put("action", "set_wifi_frequency");
        params.put("frequency", frequencyList.get(position).getFrequency());
        Log.d("jwfsetwifimode", "onItemClick: " + frequencyList.get(position).getFrequency());
        // The check mark moves only inside the success callback, so the list keeps showing the old
        // band until the gateway replies.
        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("jwfsetwifimode", "onSuccess:response " + response);
                // A response without a "code" key is ignored and nothing on screen changes.
                if (response.has("code"))
                    try {
                        int code = (int) response.get("code");
                        if (code == 0) {
                            // The selection is stored and isItemClick is set before
                            // notifyDataSetChanged, so the redraw marks only the tapped row.
                            mWifiModeListAdapter.setSelectItem(position);
                            isItemClick = true;
                            mWifiModeListAdapter.notifyDataSetChanged();
                            CustomDialog.Builder builder = new CustomDialog.Builder(HSWifiFrequencyModeActivity.this);
                            builder.setTitle(getString(R.string.w100_wifi_frequency_tip));
                            builder.setPositiveButton(getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // NEW_TASK together with CLEAR_TASK removes every
                                            // activity in the task, so MainActivity starts as the
                                            // only screen.
                                            Intent intent = new Intent(HSWifiFrequencyModeActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        }
                                    });
                            builder.create().show();
                        } else {
                            // Any non-zero code leaves the marking unchanged and only shows a
                            // toast.
                            Toast.makeText(HSWifiFrequencyModeActivity.this, getString(R.string.setting_mode_fail), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {

            }
        });

    }

    class WifiModeListAdapter extends BaseAdapter {

        /**
         * -1 means no row has been chosen yet. It is read only after isItemClick becomes true.
         */
        private int selectItem = -1;

        @Override
        public int getCount() {
            return frequencyList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the frequency string, not the bean.
            return frequencyList.get(i).getFrequency();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                // Inflates only when there is no recycled row. All three child views are set below
                // on every call, so a reused row never keeps a stale check mark or tip.
                view = LayoutInflater.from(HSWifiFrequencyModeActivity.this).inflate(R.layout.mode_list_item, null);
            }
            TextView mode = (TextView) view.findViewById(R.id.mode);
            TextView tvTip = (TextView) view.findViewById(R.id.tv_tip);
            ImageView choiceBox = (ImageView) view.findViewById(R.id.choice_box);
            // Before any selection, mark the device's current frequency; afterwards mark the clicked item
            if (!isItemClick) {
                // Example: with currentFrequency "2.4G" and the list ["2.4G","5G"], row 0 shows
                // the check mark and row 1 hides it.
                if (currentFrequency.equals(frequencyList.get(position).getFrequency())) {
                    choiceBox.setVisibility(View.VISIBLE);
                } else {
                    choiceBox.setVisibility(View.GONE);
                }
            }
            if (isItemClick) {
                if (selectItem == position) {
                    choiceBox.setVisibility(View.VISIBLE);
                } else {
                    choiceBox.setVisibility(View.GONE);
                }
            }

            mode.setText(frequencyList.get(position).getFrequency());
            // Only an exact "2.4G" label gets the 2.4G tip; any other label, such as "5G", gets
            // the 5G tip.
            if (frequencyList.get(position).getFrequency().equals("2.4G")){
                tvTip.setText(getString(R.string.w100_2_4G_tip));
            }else {
                tvTip.setText(getString(R.string.w100_5G_tip));
            }
            return view;
        }
    }

}
