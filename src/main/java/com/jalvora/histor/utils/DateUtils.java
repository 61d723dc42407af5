/*
 * Converts between date text, epoch milliseconds and GMT/UTC offset labels with SimpleDateFormat
 * and TimeZone. Each method builds its own formatter, so no formatter is shared across calls.
 * Offsets are read at the current instant, so daylight saving changes them through the year.
 */
package com.jalvora.histor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtils {
    /**
     * 将yyyy:MM:dd HH:mm:ss格式的时间转为毫秒时间戳，解析失败返回0
     */

    public static long getTime(String time) {
        // The date part uses colons, so "2020:03:15 10:20:30" parses but "2020-03-15 10:20:30"
        // fails and 0 is returned. The text is read in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        Date date;
        long times = 0;
        try {
            date = format.parse(time);
            times = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return times;
    }

    /**
     * 获取时区相对GMT的偏移，格式为GMT+HH:mm
     */


    public static String getCurrentTimezoneOffset(String mTimeZone) {

        TimeZone tz = TimeZone.getTimeZone(mTimeZone);

        // An ID that TimeZone does not recognise falls back to GMT, giving "GMT+00:00".
        int timeZoneOffest = tz.getOffset(GregorianCalendar.getInstance(tz).getTimeInMillis());

        // Hours and the minute remainder are taken as absolute values so the sign is written only
        // once: -12600000 ms gives "GMT-03:30", and +19800000 ms gives "GMT+05:30".
        String strTimeZone =  String.format("%02d:%02d",Math.abs(timeZoneOffest /(60 * 60 * 1000)),Math.abs((timeZoneOffest/(60* 1000))%60));

        return "GMT" + (timeZoneOffest >= 0 ? "+" : "-") + strTimeZone;

    }


    // "%2B" 为URL编码后的"+"
    public static String getUTCTimeZone(String mTimeZone) {
        TimeZone tz = TimeZone.getTimeZone(mTimeZone);
        int timeZoneOffest = tz.getOffset(Calendar.getInstance(tz).getTimeInMillis());
        float intTimeZone = Math.abs(timeZoneOffest / (60 * 60 * 1000));
        float decTimeZone= Math.abs((timeZoneOffest/(60* 1000))%60);
        String strTimeZone="UTC"+ (timeZoneOffest >= 0 ? "%2B" : "-");
        // With no leftover minutes the hours print as an integer, so +8 h gives "UTC%2B8";
        // otherwise they print as a float, so +5:30 gives "UTC%2B5.5" and -3:30 gives "UTC-3.5".
        if(decTimeZone/60<=0){
            strTimeZone =strTimeZone+ ((int)(intTimeZone+decTimeZone/60));
        }else {
            strTimeZone =strTimeZone+ (intTimeZone+decTimeZone/60);
        }
        return strTimeZone;
    }

    public static String getStringDate(String sDate) {
        // "20200315" becomes "2020-03-15". Only a ParseException is caught, and it yields an empty
        // string.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date date;
        try {
            date = format.parse(sDate);
            SimpleDateFormat datefFormat = new SimpleDateFormat("yyyy-MM-dd");
            return datefFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

    }

    /*判断时间是否早于今天零点*/

    public static boolean isYesterday(long times) {
        Date oldDate = new Date(times);
        SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
        try {
            SimpleDateFormat slf = new SimpleDateFormat("yyyy-MM-dd");
            String format = slf.format(new Date());
            Date today = slf.parse(format);
            // Taken together, the branches return true exactly when times is before today's
            // midnight, whether it falls in the last 24 hours or earlier. Midnight itself and any
            // later time give false.
            if (times >= today.getTime() || times <= (today.getTime() - 24 * 60 * 60 * 1000))
                return today.getTime() - times > 0;
            else
                return true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }
}
