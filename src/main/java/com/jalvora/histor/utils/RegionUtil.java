/*
 * Reads the default Locale on each call to tell whether the device is set to Chinese in CN, or to
 * English.
 */
package com.jalvora.histor.utils;

import java.util.Locale;

/**
 * 描述：地区相关的工具类
 */

public class RegionUtil {

    private RegionUtil() {
    }

    /**
     * 是否是中文主站：语言为中文且地区为CN。
     */
    public static boolean isChineseMainLand() {
        // zh with a country other than CN gives false.
        return Locale.getDefault().getLanguage().equals(Locale.CHINESE.toString()) && Locale.getDefault().getCountry().equals("CN");
    }

    /**
     * 判断是否为英文环境。
     */
    public static boolean isEnglishEnvironment() {
        return Locale.getDefault().getLanguage().equals(Locale.ENGLISH.toString());
    }

}
