/*
 * Feeds a RecyclerView with recent device log entries. Each row shows an icon and an action text
 * picked by the entry's log code, plus a date label. The list starts empty. addAllLatestNewsBean
 * replaces its contents, and addLatestNewsBean puts new entries at the front; both redraw through
 * notifyDataSetChanged. Binding goes through initializeViews, which calls getIconResourceId and
 * getMessagebyCode, then getDateTimeString. That method uses getRealTime and getDateString to turn
 * a timestamp string in seconds into a formatted date or the localized today and yesterday words.
 * The constructor's context is kept for strings, resources and stored preferences.
 */
package com.jalvora.histor.ui.adapters.h100;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.RecentNewsListBean;
import com.jalvora.histor.h100.event.LatestNewsMessage;
import com.jalvora.histor.interfaces.ExternalDeviceInsertedListener;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.socks.library.KLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class LatestNewsRecyclerViewAdapter extends RecyclerView.Adapter<LatestNewsRecyclerViewAdapter.LatestNewsViewHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Rows in display order. addLatestNewsBean swaps in a new list, so a list obtained earlier
     * from getNewsList may no longer be the one shown.
     */
    private List<RecentNewsListBean.RecentNewsBean> newsList;
    /**
     * Localized labels read once in the constructor. getDateString returns one of them in place of
     * a date for an entry from today or yesterday.
     */
    private final String today;
    private final String yesterday;
    private ExternalDeviceInsertedListener externalDeviceConnectedListener;

    public ExternalDeviceInsertedListener getExternalDeviceConnectedListener() {
        return externalDeviceConnectedListener;
    }

    public void setExternalDeviceConnectedListener(ExternalDeviceInsertedListener externalDeviceConnectedListener) {
        this.externalDeviceConnectedListener = externalDeviceConnectedListener;
    }

    /**
     * The context must resolve both label strings right away. The list begins empty, so
     * getItemCount is zero until rows are added.
     */
    public LatestNewsRecyclerViewAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        previousAlbumNews = -1;
        newsList = new ArrayList<RecentNewsListBean.RecentNewsBean>();
        today = context.getString(R.string.latestnews_today);
        yesterday = context.getString(R.string.latestnews_yesterday);
    }

    @Override
    public LatestNewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches the row itself.
        View view = layoutInflater.inflate(R.layout.recent_news_item, parent, false);
        LatestNewsViewHolder holder = new LatestNewsViewHolder(view);
        return holder;
    }

    /**
     * Fills one row: the user text is hidden, the icon and action text come from the log code, and
     * the date text comes from the log time string.
     */
    private void initializeViews(RecentNewsListBean.RecentNewsBean item, final LatestNewsViewHolder holder) {
        holder.newsImage.setImageResource(getIconResourceId(item));
        holder.newsAction.setText(getMessagebyCode(item));
        holder.newsUser.setVisibility(View.GONE);
        String realTime = getRealTime(item.getLogTime());
        String[] split = realTime.split(" ");
        // The log time is Unix seconds in string form; a value that does not parse leaves this
        // text empty.
        holder.newsDateAndTime.setText(getDateTimeString(item.getLogTime()));
        TimeZone timeZone = TimeZone.getDefault();
        //h100设备默认时区
        String h100dftTimezone = (String) SharedPreferencesUtil.getH100Param(context, "h100TimeZone", "");
    }

    /**
     * 今年内的日志显示日期与时刻，否则只显示日期
     *
     * @param item 时间戳 str
     * @return
     */
    private String getDateTimeString(String item) {
        // An empty result from getRealTime means the time string did not parse, so the row gets no
        // date at all.
        String realTime = getRealTime(item);
        if (realTime.equals("")) {
            return "";
        }
        // realTime is "MM.dd HH:mm" for the current year and "yyyy.MM.dd HH:mm" otherwise. So
        // split[1] is the clock time and split[0] is the full date in the older case.
        String[] split = realTime.split(" ");
        String dateString = getDateString(item);
        Long tim = Long.valueOf(item);
        tim = tim * 1000L;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        Date dat = new Date(tim);
        String formatted = sdf.format(dat);
        // Same year test as in getRealTime. For this year, the label from getDateString (today,
        // yesterday or MM.dd) is joined to the time with two spaces, such as the today label, two
        // spaces, then 09:30. Older entries show only yyyy.MM.dd.
        if (formatted.substring(0, 4).equals(Calendar.getInstance().get(Calendar.YEAR) + "")) {
            return dateString + "  " + split[1];
        } else {
            return split[0];
        }
    }

    /**
     * Returns the today or yesterday label when the log time falls on the current or previous
     * local day, and otherwise the date part of getRealTime. Returns an empty string for a time
     * that does not parse.
     */
    public String getDateString(String item) {
        String dateStr = getRealTime(item);
        if (dateStr.equals("")) {
            return "";
        }
        String date = dateStr.split(" ")[0];
        long timestamp = Long.valueOf(item);
        // When the version check reports the device as older than the given version string, the
        // stored device time zone is applied to the timestamp before the day comparison.
        if (!HSH100Util.isH100NewVersion(context, "V1.1.0_Build_170913")) {//旧版本需要根据时区计算日期
            String h100dftTimezone = (String) SharedPreferencesUtil.getH100Param(context, "h100TimeZone", "");
            KLog.i("zyqtz", h100dftTimezone);
            // Strips a three-letter UTC or GMT prefix and then a trailing ":00". For example,
            // "GMT+08:00" becomes "+08", which Integer.valueOf reads as 8.
            if (h100dftTimezone.contains("UTC") || h100dftTimezone.contains("GMT")) {
                h100dftTimezone = h100dftTimezone.substring(3, h100dftTimezone.length());
            }
            if (h100dftTimezone.contains(":00")) {//GMT+08:00
                h100dftTimezone = h100dftTimezone.substring(0, h100dftTimezone.length() - 3);
            }
            try {
                int defaultOffset = Integer.valueOf(h100dftTimezone);
                // The hour offset is subtracted in seconds: an offset of 8 moves the timestamp
                // back 28800 seconds.
                timestamp = timestamp - defaultOffset * 60 * 60;
            } catch (Exception e) {//如果没有获取到 h100默认时区
                return date;
            }
        }

        Calendar curr = Calendar.getInstance();
        int second = curr.get(Calendar.SECOND);
        int minute = curr.get(Calendar.MINUTE);
        int hour = curr.get(Calendar.HOUR_OF_DAY);
        // secondsToday is the number of seconds since local midnight. For example, 10:00:00 gives 36000.
        long secondsToday = (hour * 60 * 60 + minute * 60 + second);
        // Both terms are in seconds, since the log time is in seconds.
        long lapse = System.currentTimeMillis() / 1000 - timestamp;//时间间隔 当前时刻- 日志时刻
        String dateString = "";
        // With secondsToday = 36000, a lapse below 36000 is today, and a lapse from 36000 up to 122400 (86400
        // + secondsToday) is yesterday. A negative lapse, from a log time in the future, or anything older
        // shows the date.
        if (lapse >= 0 && lapse < (24 * 60 * 60 + secondsToday)) {//当前日志是今天或昨天产生的
            if (lapse < secondsToday) {//当前日志是今天产生的
                dateString = today;
            } else {
                dateString = yesterday;
            }
        } else {
            dateString = date;
        }
        return dateString;
    }

    private int previousAlbumNews;

    /**
     * Maps the log code to a row icon. Any code not listed, 2143 among them, keeps the disk icon
     * set as the default.
     */
    private int getIconResourceId(RecentNewsListBean.RecentNewsBean newsBean) {
        int code = newsBean.getLogCode();
        int iconResId = R.mipmap.latest_news_disk;
        switch (code) {
            case 2100:
            case 2101:
            case 2102:
            case 2103:
            case 2104:
            case 2105:
            case 2106:
            case 2107:
            case 2108:
            case 2109:
                iconResId = R.mipmap.latest_news_disk;
                break;

            case 2120:
            case 2121:
            case 2122:
            case 2123:
            case 2160:
                iconResId = R.mipmap.latest_news_disk;
                break;
            case 2130:
            case 2140:
            case 2141:
            case 2142:
                iconResId = R.mipmap.latest_news_backup;
                break;

            case 2220:
                iconResId = R.mipmap.latest_news_download;
                break;
            case 2180:
                iconResId = R.mipmap.latest_news_pic_optimize;
                break;
            case 2181:
                iconResId = R.mipmap.latest_news_file_scan;
                break;
        }
        return iconResId;
    }

    /**
     * 将时间戳转指定格式的时间
     *
     * @param time 时间戳 str
     * @return
     */
    String getRealTime(String time) {
        // Parses the string as Unix seconds and formats it in the default zone as yyyy.MM.dd
        // HH:mm. When the year is the current one, it drops the leading "yyyy.", leaving "MM.dd
        // HH:mm". Any failure, including a null or non-numeric string, returns an empty string,
        // which callers treat as no date.
        try {
            Long date = Long.valueOf(time);
            date = date * 1000L;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            Date dat = new Date(date);
            String formatted = sdf.format(dat);
            if (formatted.substring(0, 4).equals(Calendar.getInstance().get(Calendar.YEAR) + "")) {
                return formatted.substring(5, formatted.length());
            }
            return formatted;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds the action text from a localized template for each log code. Some templates get the
     * entry's attribute name or client as their argument, some an empty string, and some nothing.
     * Any code not listed shows the raw log message carried by the entry.
     */
    private String getMessagebyCode(RecentNewsListBean.RecentNewsBean newsBean) {
        String mstr;
        switch (newsBean.getLogCode()) {
            case 2100:
                mstr = String.format(context.getString(R.string.latestnews_code_2100), newsBean.getAttrName());
                break;
            case 2101:
                mstr = String.format(context.getString(R.string.latestnews_code_2101), "");
                break;
            case 2102:
                mstr = String.format(context.getString(R.string.latestnews_code_2102), "");
                break;
            case 2103:
                mstr = String.format(context.getString(R.string.latestnews_code_2103), "");
                break;
            case 2104:
                mstr = String.format(context.getString(R.string.latestnews_code_2104), newsBean.getAttrName());
                break;
            case 2105:
                mstr = String.format(context.getString(R.string.latestnews_code_2105), "");
                break;
            case 2106:
                mstr = String.format(context.getString(R.string.latestnews_code_2106), "");
                break;
            case 2107:
                mstr = String.format(context.getString(R.string.latestnews_code_2107), "");
                break;
            case 2108:
                mstr = String.format(context.getString(R.string.latestnews_code_2108));
                break;
            case 2109:
                mstr = String.format(context.getString(R.string.latestnews_code_2109));
                break;
            case 2120:
                mstr = String.format(context.getString(R.string.latestnews_code_2120));
                break;
            case 2121:
                mstr = String.format(context.getString(R.string.latestnews_code_2121));
                break;
            case 2122:
                mstr = String.format(context.getString(R.string.latestnews_code_2122));
                break;
            case 2123:
                mstr = String.format(context.getString(R.string.latestnews_code_2123));
                break;
            case 2160:
                mstr = String.format(context.getString(R.string.latestnews_code_2160));
                break;

            case 2130:
                mstr = String.format(context.getString(R.string.latestnews_code_2130), newsBean.getLogClient());
                break;
            case 2140:
                mstr = String.format(context.getString(R.string.latestnews_code_2140), newsBean.getLogClient());
                break;
            case 2141:
                mstr = String.format(context.getString(R.string.latestnews_code_2141));
                break;
            case 2142:
                mstr = String.format(context.getString(R.string.latestnews_code_2142));
                break;
            case 2143:
                mstr = String.format(context.getString(R.string.latestnews_code_2143));
                break;
            case 2220:
                mstr = String.format(context.getString(R.string.latestnews_code_2220), newsBean.getAttrName());
                break;
            case 2180:
                mstr = String.format(context.getString(R.string.latestnews_code_2180));
                break;
            case 2181:
                mstr = String.format(context.getString(R.string.latestnews_code_2181));
                break;
            default:
                mstr = newsBean.getLogMsg();
                break;
        }
        return mstr;
    }

    @Override
    public void onBindViewHolder(final LatestNewsViewHolder holder, final int position) {
        initializeViews(newsList.get(position), holder);
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    /**
     * Returns the live list, not a copy. Changes made through it show only after the adapter is
     * notified.
     */
    public List<RecentNewsListBean.RecentNewsBean> getNewsList() {
        return newsList;
    }

    /**
     * Looks up the four row views once per inflated row, so later binds do not search the view
     * tree again.
     */
    public static class LatestNewsViewHolder extends RecyclerView.ViewHolder {

        ImageView newsImage;
        TextView newsUser;
        TextView newsAction;
        TextView newsDateAndTime;

        public LatestNewsViewHolder(View itemView) {
            super(itemView);
            newsImage = (ImageView) itemView.findViewById(R.id.news_image);
            newsUser = (TextView) itemView.findViewById(R.id.news_user);
            newsAction = (TextView) itemView.findViewById(R.id.news_action);
            newsDateAndTime = (TextView) itemView.findViewById(R.id.news_date_and_time);
        }
    }

    /**
     * 添加新的消息
     */
    public void addLatestNewsBean(LatestNewsMessage message) {
        // Code 2180 entries return early and never reach the list.
        boolean flag = message.getCode() == 2140;
        boolean isAnalysing = message.getCode() == 2180;

        if (isAnalysing) {
            return;
        }
        // For code 2140, the new entry takes the place of the current first row. Index 0 is
        // skipped and the rest are kept, so the size stays the same: rows A,B,C become N,B,C. On
        // an empty list the result holds only N.
        if (flag) {
            List<RecentNewsListBean.RecentNewsBean> mList = new ArrayList<RecentNewsListBean.RecentNewsBean>();
            mList.add(new RecentNewsListBean.RecentNewsBean(message));
            //去掉一条
            for (int i = 1; i < newsList.size(); i++) {
                mList.add(newsList.get(i));
            }
            // A fresh list is assigned rather than edited in place, so references taken from
            // getNewsList go stale.
            newsList = mList;
        } else {
            // Any other code is put first, and the list is capped at 10 rows. With 10 rows already
            // present, the last one falls off.
            List<RecentNewsListBean.RecentNewsBean> mList = new ArrayList<RecentNewsListBean.RecentNewsBean>();
            mList.add(new RecentNewsListBean.RecentNewsBean(message));
            for (RecentNewsListBean.RecentNewsBean bean : newsList) {
                if (mList.size() < 10) {
                    mList.add(bean);
                }
            }
            newsList = mList;
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents in place. A null argument keeps the current rows and skips the redraw.
     */
    public void addAllLatestNewsBean(List<RecentNewsListBean.RecentNewsBean> beans) {
        if (beans != null) {
            newsList.clear();
            newsList.addAll(beans);
            notifyDataSetChanged();
        }
    }
}
