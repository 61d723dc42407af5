/*
 * Reassembles a chunked multipart stream of plugin status JSON whose parts are separated by the
 * "--myboundary" marker. Each appendString call adds a chunk to the buffer, counts the markers,
 * parses each part already closed by a following marker, and trims the buffer to the still-open
 * last part. A complete '{'…'}' part becomes an in-progress message on the handler through
 * parseContentData, while a header object with count signals success and one with code signals
 * failure, both clearing HSPluginsRemoteDataSource.mPluginStatusLoading.
 */
package com.jalvora.histor.h100.smartlife.data.source.remote;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvora.histor.h100.smartlife.data.HSPluginStatusBean;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于拼接json数据，解决异常json问题的功能类
 */
public class HSParsePluginJsonManager {
    private static String STR_BRACKETL = "{";
    private static String STR_BRACKETR = "}";
    private static String boundary = "--myboundary";
    /**
     * Carries the unfinished tail of the stream between appendString calls, so one instance serves
     * one stream and must receive its chunks in order.
     */
    private StringBuilder sb = new StringBuilder();
    private Handler mResponseHandler;
    private int count;//分包的总数
    private int mStatusSuccess;
    private int mStatusFailed;
    private int mStatusIng;
    private boolean dataLoaded = false;

    public HSParsePluginJsonManager(  Handler handler, int statusIng, int statusFailed, int statusSuccess){
        this.mResponseHandler =handler;
        this.mStatusIng =statusIng;
        this.mStatusFailed =statusFailed;
        this.mStatusSuccess =statusSuccess;
    }


    public void appendString(String str) {
        sb.append(str);
        String string = sb.toString();
        int num = stringNumbers(string, boundary);
        switch (num) {

            // No marker: a header is left in place, a buffer already running from '{' to '}' is
            // parsed as one part and cleared, and anything else waits for more chunks. E.g.
            // {"id":2,"sta stays, and after tus":1} arrives the joined object is sent and the
            // buffer emptied.
            case 0:
                //判断是否报头信息
                if (judgeIsEnd(sb.toString())) {

                } else {//非结尾信息
                    if (judgeBoundaryEnd(sb.toString(), false)) {
                        sb.delete(0, sb.length());
                    }
                }
                break;

            case 1:
                //如果包含要分割的边界字符串
                int index = sb.toString().indexOf(boundary);
                // The buffer starts at a marker: the marker and anything else before the first '{'
                // are dropped so only the JSON body remains, then it is handled as in the
                // no-marker case; with no '{' yet the buffer is kept whole.
                if (sb.toString().startsWith(boundary)) {
                    //直接进行异常判定
                    if (sb.toString().contains(STR_BRACKETL)) {
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        if (judgeIsEnd(sb.toString())) {

                        } else {
                            if (judgeBoundaryEnd(sb.toString(), false)) {
                                sb.delete(0, sb.length());
                            }
                        }
                    }
                } else {
                    // A marker in the middle: the text before it ends the previous part, is parsed
                    // only if it is a single '{'…'}' object, and is cut off either way.
                    String beforeStr = sb.toString().substring(0, index);
                    //先进行判定，然后将起始与边界字符之间的字符截取出来
                    judgeBoundaryEnd(beforeStr, false);
                    sb.delete(0, sb.indexOf(boundary));
                    if (sb.toString().startsWith(boundary)) {
                        if (sb.toString().contains(STR_BRACKETL)) {
                            sb.delete(0, sb.indexOf(STR_BRACKETL));
                            if (judgeIsEnd(sb.toString())) {

                            } else {
                                if (judgeBoundaryEnd(sb.toString(), false)) {
                                    sb.delete(0, sb.length());
                                }

                            }
                        }
                    }
                }
                break;

            case 2:
                //证明该次成功获取到两个数据
                int indexl = sb.toString().indexOf(boundary);
                if (sb.toString().startsWith(boundary)) {
                    //直接对中间数据进行异常判定以及转化上传
                    int indexr = sb.toString().lastIndexOf(boundary);
                    String middleStr = sb.toString().substring(sb.toString().indexOf(STR_BRACKETL), indexr);
                    judgeBoundaryEnd(middleStr, false);
                    sb.delete(0, sb.toString().lastIndexOf(boundary));
                    if (sb.toString().contains(STR_BRACKETL)) {
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        if (judgeIsEnd(sb.toString())) {

                        } else {
                            if (judgeBoundaryEnd(sb.toString(), false)) {
                                sb.delete(0, sb.length());
                            }

                        }
                    }
                } else {
                    //只要有开始，中间以及后续的就直接进行异常判定和输出
                    String beforeStr = sb.toString().substring(0, indexl);
                    // The leading text ends the previous part and is parsed on its own; once it is
                    // cut off the buffer starts at a marker and the same middle and tail steps
                    // follow.
                    judgeBoundaryEnd(beforeStr, false);
                    sb.delete(0, sb.toString().indexOf(boundary));
                    int indexr1 = sb.toString().lastIndexOf(boundary);
                    String middleStr = sb.toString().substring(sb.indexOf(STR_BRACKETL), indexr1);
                    judgeBoundaryEnd(middleStr, false);
                    sb.delete(0, sb.toString().lastIndexOf(boundary));
                    if (sb.toString().contains(STR_BRACKETL)) {
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        if (judgeIsEnd(sb.toString())) {

                        } else {
                            if (judgeBoundaryEnd(sb.toString(), false)) {
                                sb.delete(0, sb.length());
                            }
                        }
                    }
                }
                break;

            default:
                // Parts between marker i and i+1, for i from 1 to num-1, are parsed with the head
                // flag set, so each drops its marker and headers before the first '{'. With num 3:
                // the text before marker 1, part 1 to 2 and part 2 to 3 are parsed, and the part
                // after marker 3 stays buffered.
                if (num > 2) {
                    for (int i = 1; i <= num; i++) {
                        if (i < num) {
                            int indexLast = findIndex(sb.toString(), boundary, i);
                            int indexNext = findIndex(sb.toString(), boundary, i + 1);
                            String middleStr = sb.toString().substring(indexLast, indexNext);
                            if (i == 1) {
                                //因为第一次的时候说明传过来的第一段包含起始的不完整头数据
                                String beforeStr = sb.toString().substring(0, indexLast);
                                judgeBoundaryEnd(beforeStr, true);
                            }
                            //因为不是应该最后一个数据那么就直接添加处理就可以了
                            judgeBoundaryEnd(middleStr, true);
                        } else {
                            //如果到了最后
                            //截取最后一个之后的字符
                            sb.delete(0, sb.toString().lastIndexOf(boundary));
                            // Only the part after the last marker is kept; until its '{' arrives
                            // the buffer still starts with the marker, so the next call counts it
                            // again as a part start.
                            if (sb.toString().contains(STR_BRACKETL)) {
                                //如果有这个字符的话说不定是数据，要么就不是，如果验证之后不是，那么就把前面所有的数据截取去掉，只保留末尾至true之前字符
                                sb.delete(0, sb.indexOf(STR_BRACKETL));
                                if (judgeIsEnd(sb.toString())) {

                                } else {
                                    if (judgeBoundaryEnd(sb.toString(), false)) {
                                        sb.delete(0, sb.length());
                                    }
                                }
                            }
                        }
                    }

                }
                break;
        }


    }

    //进行结尾判定处理
    private boolean judgeBoundaryEnd(String str, boolean isContainsHead) {
        // Fewer than five characters is never treated as a part, which also keeps charAt(0) off an
        // empty string.
        if (str.length() < 5) {
            return false;
        }

        String realStr;
        if (isContainsHead) {
            int index = str.indexOf(STR_BRACKETL);
            if (index >= 0) {
                realStr = str.substring(index, str.length());
            } else {
                KLog.e("jwffailed", str);
                realStr = str;
            }
        } else {
            realStr = str;
        }
        String l = String.valueOf(realStr.charAt(0));
        String r = String.valueOf(realStr.charAt(realStr.length() - 1));
        // A part is complete only if its first character is '{' and its last is '}', so trailing
        // line breaks make it fail: {"id":1} followed by CRLF returns false.
        if (l.equals(STR_BRACKETL) && r.equals(STR_BRACKETR)) {
            try {
                // Turns each char back into one byte and decodes those bytes as UTF-8, which
                // restores multibyte text when the chunks were built by reading bytes as
                // ISO-8859-1. True is returned even if the JSON then fails to parse, so callers
                // still clear the buffer.
                String s = new String(realStr.toString().getBytes("iso-8859-1"), "utf-8");
                parseContentData(s);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 解析数据
     *
     * @param s
     */
    private void parseContentData(String s) {
        try {
            JSONObject jsonObject = null;
            jsonObject = new JSONObject(s);

            // Absent keys fall back to nowdl 0, totaldl 0, status -1, id -1, code 0 and opt null.
            long nowdl = 0;
            if (jsonObject.has("nowdl")) {
                nowdl = Long.valueOf(jsonObject.get("nowdl").toString());
            }

            long totaldl = 0L;
            if (jsonObject.has("totaldl")) {
                totaldl = Long.valueOf(jsonObject.get("totaldl").toString());
            }

            int status = -1;
            if (jsonObject.has("status")) {
                status = Integer.valueOf(jsonObject.get("status").toString());
            }

            int id = -1;
            if (jsonObject.has("id")) {
                id = Integer.valueOf(jsonObject.get("id").toString());
            }

            int code = 0;
            if (jsonObject.has("code")) {
                code = Integer.valueOf(jsonObject.get("code").toString());
            }

            String opt = null;
            if (jsonObject.has("opt")) {
                opt = jsonObject.get("opt").toString();
            }

            // Only objects with a status of 0 or more are forwarded; header objects holding only
            // count or code produce no message here. Example:
            // {"id":3,"status":1,"nowdl":512,"totaldl":2048} yields a message with code 0 and opt
            // null.
            if (status >= 0) {
                HSPluginStatusBean pluginStatusBean = new HSPluginStatusBean();
                pluginStatusBean.setId(id);
                pluginStatusBean.setOpt(opt);
                pluginStatusBean.setStatus(status);
                pluginStatusBean.setNowdl(nowdl);
                pluginStatusBean.setTotaldl(totaldl);
                pluginStatusBean.setCode(code);

                Bundle bundle = new Bundle();
                bundle.putSerializable("pluginStatusBean", pluginStatusBean);
                Message msg = mResponseHandler.obtainMessage();
                msg.setData(bundle);
                msg.what = mStatusIng;
                mResponseHandler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //判定是否含有结束字符串
    private boolean judgeIsEnd(String str) {
        if (str != null) {
            if (str.contains(STR_BRACKETL) && str.contains(STR_BRACKETR)) {
                //表明起始信息应该是完整的
                String s = str.substring(str.indexOf(STR_BRACKETL), str.indexOf(STR_BRACKETR) + 1);

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A count header ends the listing: it sends success, clears the remote loading
                    // flag and returns true, which the callers answer by leaving the buffer
                    // untouched.
                    if (jsonObject.has("count")) {
                        //说明是报头信息
                        dataLoaded = true;
                        count = (int) jsonObject.get("count");
                        KLog.e("jwfgetlistlongframe", "judgeIsEnd: " + count + "  dataLoaded: " + dataLoaded);
                        mResponseHandler.sendEmptyMessage(mStatusSuccess);
                        HSPluginsRemoteDataSource.mPluginStatusLoading = false;
                        return true;

                    }
                    //含有code时表示失败
                    if (jsonObject.has("code")) {
                        mResponseHandler.sendEmptyMessage(mStatusFailed);
                        HSPluginsRemoteDataSource.mPluginStatusLoading = false;

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
        return false;
    }

    //获取字符串中多少个目标字符
    private int stringNumbers(String str, String bound) {
        // Counts non-overlapping markers left to right by cutting the string after each hit; e.g.
        // "x--myboundary{}--myboundary" gives 2. The loop ends through the indexOf check, not the
        // length bookkeeping.
        int i = 0;
        int length = str.length();
        while (length >= 0) {
            int index = str.indexOf(bound);
            if (index < 0) {
                return i;
            } else {
                i++;
                length = length - (str.indexOf(bound) + bound.length());
                str = str.substring(str.indexOf(bound) + bound.length());
            }
        }
        return i;
    }

    //查找指定下标的字符串的位置
    public int findIndex(String str, String regstr, int Index) {
        //查询当前字符串中的匹配
        Pattern p = Pattern.compile(regstr);
        // Index counts from 1 and the result is the start of that match, or 0 when there are fewer
        // matches, the same value as a match at position 0.
        Matcher m = p.matcher(str);
        int i = 0;
        int findIndex = 0;
        while (m.find()) {
            i++;
            if (Index == i) {
                findIndex = m.start();
                break;
            }
        }
        return findIndex;

    }

}
