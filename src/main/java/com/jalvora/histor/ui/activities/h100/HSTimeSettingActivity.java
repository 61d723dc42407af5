/*
 * Reads the device's system time and time zone from the saved gateway and lets the user change
 * them. getTime requests get_system_time, stores the time in milliseconds and the zone and city id
 * in fields and preferences, then shows the date and time in that zone. Picking a zone on another
 * screen (request 1) or confirming the date/time dialog updates those fields and calls setTime.
 * setTime sends them as set_system_time and, on success, reads them back through getTime. The
 * fields time, timeZone and id are shared by all these steps, so a dialog or a zone change starts
 * from whatever getTime last stored.
 */
package com.jalvora.histor.ui.activities.h100;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.utils.DateUtils;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class HSTimeSettingActivity extends BaseActivity {

    private final String TAG = getClass().getSimpleName();
    /**
     * Device time in milliseconds since the epoch; it is received and sent in seconds, so it is
     * multiplied or divided by 1000 at the network boundary.
     */
    private long time;
    /**
     * Zone text sent as time_zone; after a successful getTime it holds
     * DateUtils.getUTCTimeZone(id), and after a zone pick it holds the picker's utcTimeZone extra.
     */
    private String timeZone;
    /**
     * Java time-zone ID taken from time_city; it drives TimeZone lookups, the date formatting and
     * the value sent back as time_city.
     */
    private String id;
    private String token;
    private String saveGateway;
    private String cityName;

    private RelativeLayout rlChooseTimeZone;
    private RelativeLayout rlSettingDate;
    private RelativeLayout rlSetttingTime;
    private TextView tvTimeZone, tvDate, tvTime;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private TextView tvCancel, tvConfirm;

    private int year;
    /**
     * Calendar month, zero-based: January is 0. That is why the confirm handler adds 1 before
     * parsing.
     */
    private int month;
    private int day;
    private int hour;
    private int minute;
    private Dialog dialog;
    private boolean h100IsNewVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_setting);
        initBaseActivity();
        setCenterTitle(getString(R.string.time_setting));
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        token = ToolUtils.getH100Token();
        rlChooseTimeZone = (RelativeLayout) findView(R.id.rlChooseTimeZone);
        rlSettingDate = (RelativeLayout) findView(R.id.rlSettingDate);
        rlSetttingTime = (RelativeLayout) findView(R.id.rlSetttingTime);
        tvTimeZone = (TextView) findView(R.id.tvTimeZone);
        tvDate = (TextView) findView(R.id.tvDate);
        tvTime = (TextView) findView(R.id.tvTime);

        rlChooseTimeZone.setOnClickListener(clickListener);
        rlSettingDate.setOnClickListener(clickListener);
        rlSetttingTime.setOnClickListener(clickListener);
        // The result selects a branch when getTime fills the date and time labels.
        h100IsNewVersion = HSH100Util.isH100NewVersion(HSTimeSettingActivity.this, "V1.1.0_Build_170913");
        // Runs once on creation; the labels stay as laid out until the response arrives.
        getTime();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rlChooseTimeZone:
                    Intent intent = new Intent(HSTimeSettingActivity.this, HSChooseTimeZoneActicity.class);
                    startActivityForResult(intent, 1);
                    break;
                case R.id.rlSettingDate:
                // Both rows open the same dialog, which holds a date picker and a time picker.
                case R.id.rlSetttingTime:
                    showDateDialog();
                    break;
                case R.id.tvCancel:
                    dialog.dismiss();
                    break;
                case R.id.tvConfirm:
                    dialog.dismiss();
                    // The pattern matches timeText built below with colons and a space. Parsing in
                    // the device's zone turns the wall-clock time the user picked into the
                    // matching instant, not into an instant in the phone's zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm");
                    TimeZone tz = TimeZone.getTimeZone(id);
                    sdf.setTimeZone(tz);
                    // Example: picker month 4, day 7, hour 9, minute 5 gives the text "<year>:5:7
                    // 9:5". Single digits still parse, because the colons separate the numeric
                    // fields.
                    String timeText = year + ":" + (month + 1) + ":" + day + " " + hour + ":" + minute;
                    try {
                        // If parsing fails, time keeps its previous value, and setTime below still
                        // sends that value.
                        time = sdf.parse(timeText).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    setTime();
                    break;
                default:
                    break;
            }
        }
    };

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

    private void getTime() {
        // Without a saved gateway, nothing is requested and the fields stay unset; showDateDialog
        // then falls back to the phone's zone.
        if (ToolUtils.isEmpty(saveGateway)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("access_token", token);
        map.put("action", "get_system_time");

        HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/config", map, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, String msgError) {
                HSH100Util.responseFailureProc(HSTimeSettingActivity.this, statusCode);
            }

            @Override
            public void onSuccess(int code, JSONObject response) {
                try {
                    if (response.getInt("code") == 0) {//成功
                        // The device reports seconds; multiplying by 1000 gives Java milliseconds.
                        time = response.getLong("time") * 1000;
                        KLog.e(TAG + "   getTime : " + time);
                        timeZone = response.getString("time_zone");
                        id = response.getString("time_city");
                        // The raw zone and city id are stored before the fallbacks below, so
                        // preferences hold exactly what the device returned.
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100TimeZone", timeZone);
                        SharedPreferencesUtil.setH100Param(HSTimeSettingActivity.this, "h100TimeZoneID", id);
                        TimeZone tz = null;
                        if (ToolUtils.isEmpty(timeZone)) {
                            tz = TimeZone.getDefault();
                            if (tz == null) {
                                return;
                            }
                            timeZone = tz.getDisplayName(false, TimeZone.SHORT);
                        }

                        // An empty city id falls back to the default zone's ID, reusing tz when
                        // the zone branch above already fetched it.
                        if (ToolUtils.isEmpty(id)) {
                            id = (tz != null ? tz : TimeZone.getDefault()).getID();
                        }
                        // timeZone is recomputed from id, so the time_zone value that setTime
                        // later sends is derived from the city id.
                        timeZone = DateUtils.getUTCTimeZone(id);
                        // The label uses the raw time_city value; an id not listed in the
                        // timezones resource yields null from getCityName.
                        cityName = getCityName(response.getString("time_city"));
                        tvTimeZone.setText(cityName);
                        if (h100IsNewVersion) {
                            Log.e(TAG, "onSuccess: " + ToolUtils.dateToTimeZoneString(time, "yyyy.MM.dd HH:mm", id));
                            tvDate.setText(ToolUtils.dateToTimeZoneString(time, "yyyy.MM.dd", id));
                            tvTime.setText(ToolUtils.dateToTimeZoneString(time, "HH:mm", id));
                        } else {
                            tvDate.setText(ToolUtils.dateToTimeZoneString(time, "yyyy.MM.dd", id));
                            tvTime.setText(ToolUtils.dateToTimeZoneString(time, "HH:mm", id));
                        }
                    } else {
                        // A non-zero code leaves the labels and the time field as they were, apart
                        // from nothing stored.
                        ToastUtil.showShortToast(R.string.fail_to_get);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Walks R.xml.timezones as an XML pull stream and returns the name attribute of the first
     * timezone element whose id attribute equals the argument. It returns null when no element
     * matches or when parsing throws; a timezone element without an id attribute also throws and
     * ends in null.
     */
    private String getCityName(String id) {
        XmlResourceParser xmlpull = null;
        try {
            xmlpull = getResources().getXml(R.xml.timezones);
            while (xmlpull.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xmlpull.getEventType() == XmlPullParser.START_TAG
                        && xmlpull.getName().equals("timezone")
                        && xmlpull.getAttributeValue(null, "id").equals(id)) {
                    return xmlpull.getAttributeValue(null, "name").toString();
                }
                // Advances to the next parser event; the loop stops at END_DOCUMENT when nothing
                // matched.
                xmlpull.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void setTime() {
        // The gateway is read again here rather than taken from saveGateway, so this uses the
        // address stored at the time of the call.
        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(saveGateWay)) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("access_token", token);
        map.put("action", "set_system_time");
        // Converts milliseconds to whole seconds as a string by integer division, for example 1500
        // gives "1".
        map.put("time", time / 1000 + "");
        map.put("time_zone", timeZone);
        map.put("time_city", id);
        HSH100OKHttp.getInstance().get(saveGateWay + "/rest/1.0/config", map, new JsonResponseHandler() {
            @Override
            public void onFailure(int statusCode, String msgError) {
                HSH100Util.responseFailureProc(HSTimeSettingActivity.this, statusCode);
            }

            @Override
            public void onSuccess(int code, JSONObject response) {
                KLog.e(TAG, "onSuccess: " + response.toString());
                try {
                    // A response without a code field shows no toast at all.
                    if (response.has("code")) {
                        if (response.getInt("code") == 0) {
                            // On success the values are fetched again, so the labels show what the
                            // device now reports rather than what was sent.
                            getTime();
                            ToastUtil.showShortToast(R.string.create_gesture_confirm_correct);
                        } else {
                            ToastUtil.showShortToast(R.string.setting_fail);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showDateDialog() {
        // If no zone is known yet, because getTime has not finished or failed, the phone's default
        // zone fills id and timeZone, and a later setTime sends those.
        if (ToolUtils.isEmpty(id)) {
            TimeZone tz = TimeZone.getDefault();
            timeZone = tz.getDisplayName(false, TimeZone.SHORT);
            id = tz.getID();
        }
        // This local variable shadows the timeZone field; it is the TimeZone object used only to
        // split time into fields.
        TimeZone timeZone = TimeZone.getTimeZone(id);
        Date date = new Date(time);
        // A calendar in the device's zone makes the pickers start at the device's wall-clock time,
        // not the phone's.
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTime(date);

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        KLog.e(TAG, year + "-" + month + "-" + day + "   " + hour + ":" + minute);
        View view = getLayoutInflater().inflate(R.layout.dialog_time, null);
        datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        timePicker = (TimePicker) view.findViewById(R.id.timePicker);
        tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);
        tvCancel.setOnClickListener(clickListener);
        tvConfirm.setOnClickListener(clickListener);
        timePicker.setIs24HourView(true);
        // setHour and setMinute exist from API 23; older versions use setCurrentHour and
        // setCurrentMinute.
        if (Build.VERSION.SDK_INT >= 23) {
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        } else {
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);
        }
        // The listeners copy every picker change into the fields that the confirm handler reads;
        // without them, confirming would send the starting values.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                HSTimeSettingActivity.this.year = year;
                HSTimeSettingActivity.this.month = month;
                HSTimeSettingActivity.this.day = day;
            }
        });
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                HSTimeSettingActivity.this.hour = hour;
                HSTimeSettingActivity.this.minute = minute;
            }
        });
        // A new dialog is built on each open; the field always refers to the latest one, which
        // cancel and confirm dismiss.
        dialog = new Dialog(this, R.style.dialog_time_style);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        int height = getWindowManager().getDefaultDisplay().getHeight();
        lp.y = height;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(lp);
        // Touches outside do not close it, so only Cancel or Confirm end the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the zone picker started in the click handler. Its id, cityName
        // and utcTimeZone extras replace the fields, and setTime sends them at once together with
        // the current time value.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            id = data.getExtras().get("id").toString();
            cityName = data.getExtras().get("cityName").toString();
            timeZone = data.getExtras().get("utcTimeZone").toString();
            tvTimeZone.setText(cityName);
            setTime();
        }
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }
}
