/*
 * Regular-expression checks for download links, file names, whitespace and password strength; each
 * pattern is compiled once into a static field, and each method runs a single matcher or
 * String.matches over its input without shared mutable state.
 */
package com.jalvora.histor.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {
    /**
     * Anchored by ^ and $, so isChinese is true only when every character lies in this range; "中文"
     * passes and "中a" fails.
     */
    private static Pattern PATTERN_CHINESE = Pattern.compile("^[\\u4E00-\\u9FA5]+$");

    public static String rename = "/ * ? \" : \\  | < >";  //重命名上送服务端
    public static String RENAME = "[/:*?\"\\\\<>|]";  //重命名正则匹对
    //百度重命名特殊格式正则
    public static String RENAME_BAIDU_SPEACIAL = "[\"?|<>:* ]"; 
    private static Pattern PATTERN_FILE_NAME = Pattern.compile("[/:*?\"\\\\<>|]");
    private static Pattern PATTERN_DOWNLOAD_URLS = Pattern.compile("(?i)http(?-i)://|(?i)https(?-i)://|(?i)ftp(?-i)://|(?i)magnet(?-i):");
    private static Pattern PATTERN_ONE_DOWNLOAD_URL = Pattern.compile("((?i)http(?-i)://|(?i)https(?-i)://|(?i)ftp(?-i)://|(?i)magnet(?-i):)[^\n]*");
    private static Pattern PATTERN_BLACK = Pattern.compile("\\s*|\t|\r|\n");
    private static Pattern Patter_Letter = Pattern.compile("[a-zA-Z]");
    private static Pattern PATTER_NUMBER = Pattern.compile("[0-9]");
    /**
     * 是否是下载链接
     * @param str
     * @return
     */
    public static boolean isDownloadUrl(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        Matcher matcher = PATTERN_DOWNLOAD_URLS.matcher(str);
        return matcher.lookingAt();
    }

    @Deprecated
    public static ArrayList<String> getDownloadUrlList(String url) {
        Matcher matcher = PATTERN_ONE_DOWNLOAD_URL.matcher(url);
        ArrayList<String> urls = new ArrayList<>();
        while (matcher.find()) {
            urls.add(matcher.group());
        }
        return urls;
    }

    public static ArrayList<String> splitDownloadUrl(String url) {
        String[] urls = url.split("\n");
        ArrayList<String> arrayList = new ArrayList<>();
        for (String s : urls) {
            String result = replaceBlank(s);
            if (!TextUtils.isEmpty(result)) {
                arrayList.add(result);
            }
        }
        return arrayList;
    }

    public static boolean isAllDownloadUrl(List<String> downloads) {
        // An empty or null list counts as not all links; the loop stops at the first entry that
        // fails isDownloadUrl.
        if (downloads == null || downloads.size() == 0) {
            return false;
        }
        boolean result = true;
        for (String b : downloads) {
            if (!isDownloadUrl(b)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * 去掉空格換行
     *
     * @param str
     * @return
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            Matcher m = PATTERN_BLACK.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    public static boolean isChinese(String str) {
        if (str == null) {
            return false;
        }
        Matcher matcher = PATTERN_CHINESE.matcher(str);
        return matcher.find();
    }

    /**
     * str must be non-null; true if any ASCII letter appears anywhere, so "12a" is true. isNumber
     * works the same way for digits.
     */
    public static boolean isLetter(String str){
        Matcher mer = Patter_Letter.matcher(str);
        return mer.find();
    }

    public static boolean isNumber(String str){
        Matcher mer = PATTER_NUMBER.matcher(str);
        return mer.find();
    }

    /**
     * 判断字符串是否包含非法命名字符
     * @param str
     * @return
     */
    public static boolean isReName(String str){
        if (str == null) {
            return false;
        }
        // find reports any one of / : * ? " \ < > |; "a:b" is true.
        Matcher matcher = PATTERN_FILE_NAME.matcher(str);
        return matcher.find();
    }

    /**
     * 密碼强度
     */
    public static String passwordStrong(String pwd) {
        // pwd must be non-null, and the checks run in this order so the first match wins: "123"
        // and "" are weak, "abc!" has no digit and is medium, "a1b" is only word characters and is
        // medium, and "a1!" mixes word and non-word characters and is strong.
        if (pwd.matches("\\d*")) { // 数字类型
            return "弱";
        } else if (pwd.matches("[a-zA-Z]+")) { // 纯字母
            return "弱";
        } else if (pwd.matches("\\W+$")) {
            return "弱";
        } else if (pwd.matches("\\D*")) {
            return "中";
        } else if (pwd.matches("[\\d\\W]*")) {
            return "中";
        } else if (pwd.matches("\\w*")) {
            return "中";
        } else if (pwd.matches("[\\w\\W]*")) {
            return "强";
        }
        return pwd;
    }

}
