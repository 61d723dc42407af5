/*
 * Computes an age as years, months and days between two yyyyMMdd strings and turns it into
 * localized text. getAgeFromTimeString parses both days in UTC and counts whole calendar months
 * first, then the days left over. getAgeFromIntArray formats the array it returns.
 */
package com.jalvora.histor.utils;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A baby's age on the day a photo was taken, from the birthday and the photo day (yyyyMMdd).
 */
public class BabyAgeUtil {

    /**
     * {years, months, days} from birth to date, both yyyyMMdd; {-1, -1, -1} when the date is
     * before the birth or either is not a date.
     */
    public static int[] getAgeFromTimeString(String birth, String date) {
        Calendar b = parse(birth);
        Calendar d = parse(date);
        if (b == null || d == null || d.before(b)) {
            return new int[]{-1, -1, -1};
        }
        // the most whole months from the birthday that do not pass the date (Jan 31 + 1 month is
        // Feb 28/29), then the days left
        int months = (d.get(Calendar.YEAR) - b.get(Calendar.YEAR)) * 12 + d.get(Calendar.MONTH) - b.get(Calendar.MONTH);
        // Example: birth 20200131 and date 20200301 give months 2 at first. Jan 31 plus 2 months
        // is Mar 31, past the date, so months drops to 1, mark becomes Feb 29 and days is 1,
        // giving {0, 1, 1}.
        Calendar mark = plusMonths(b, months);
        if (mark.after(d)) {
            months--;
            mark = plusMonths(b, months);
        }
        // Both calendars sit at midnight UTC, so the difference is a whole number of days.
        int days = (int) ((d.getTimeInMillis() - mark.getTimeInMillis()) / (24L * 3600 * 1000));
        int years = months / 12;
        months = months % 12;
        return new int[]{years, months, days};
    }

    private static Calendar plusMonths(Calendar c, int months) {
        Calendar result = (Calendar) c.clone();
        result.add(Calendar.MONTH, months);
        return result;
    }

    private static Calendar parse(String s) {
        if (s == null || !s.matches("\\d{8}")) {
            return null;
        }
        // UTC: whole days, no daylight-saving hours
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        // Non-lenient parsing does not roll a day such as 20210230 into March; getTimeInMillis
        // forces the check and throws, which gives null.
        c.setLenient(false);
        try {
            c.set(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(4, 6)) - 1,
                    Integer.parseInt(s.substring(6, 8)));
            c.getTimeInMillis();
            return c;
        } catch (Exception e) {
            return null;
        }
    }

    /** The age as text ("1 years 2 months"), leaving out zero parts; "" for no age. */
    public static String getAgeFromIntArray(int[] age) {
        if (age == null || age.length < 3 || age[0] < 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        append(sb, age[0], R.string.baby_age_years);
        append(sb, age[1], R.string.baby_age_months);
        append(sb, age[2], R.string.baby_age_days);
        // All three parts at zero means the photo is from the day of birth, shown with the born
        // text.
        if (sb.length() == 0) {
            return HSApplication.getContext().getString(R.string.baby_age_born);
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, int value, int resId) {
        // Parts after the first are separated by one space, and the resource receives value as its
        // format argument.
        if (value > 0) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(HSApplication.getContext().getString(resId, value));
        }
    }
}
