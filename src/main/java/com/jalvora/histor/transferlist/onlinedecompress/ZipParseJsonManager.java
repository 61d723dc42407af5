/*
 * Rebuilds JSON objects from a text stream that arrives in arbitrary chunks, with parts divided by
 * the marker "--myboundary", and turns each object's "list" array into DecompressBean.ZipBean
 * entries. appendZipString adds each chunk to the shared buffer sb, counts the markers in it with
 * stringNumbers and cuts out finished parts, using findIndex when there are three or more markers.
 * Each part goes to judgeBoundaryEnd, which checks the braces, re-decodes the text as UTF-8 and
 * calls parseContentData. judgeIsEnd first sets aside an object carrying "count", and any
 * unfinished tail stays in sb for the next call.
 */
package com.jalvora.histor.transferlist.onlinedecompress;

import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 遍历所有页面 数据合并处理类 */
public class ZipParseJsonManager {
    private static String LEFT_BRACKET = "[";
    private static String RIGHT_BRACKET = "]";

    /**
     * Holds only the entries of the last part parsed, since parseContentData clears it first;
     * appendZipString returns this same instance, so a caller's reference changes on later calls.
     */
    private List<DecompressBean.ZipBean> zipList = new ArrayList<>();

    private static String boundary = "--myboundary";
    private static String STR_BRACKETL="{";
    private static String STR_BRACKETR="}";
    /**
     * Carries unfinished text between calls so that a part split over two chunks is joined; it is
     * trimmed only after a part is parsed or cut at a marker.
     */
    private StringBuilder sb = new StringBuilder();
    private boolean flag = true;
    private int count;

    /** 数据合并处理 */
    public List<DecompressBean.ZipBean> appendZipString(String string) {
        // Null or empty input returns null and leaves the buffer alone; any other input returns
        // zipList, unchanged if no part finished in this chunk.
        if (string == null || string.length() == 0) return null;
        sb.append(string);
        // Markers are counted over the whole buffer, so text kept from the last call decides the
        // case. Example: kept "{"list":[...]" plus new "}--myboundary{..." counts 1 and takes the
        // second branch of case 1.
        int stringNumbers = stringNumbers(sb.toString(), boundary);
        switch (stringNumbers) {
            case 0:
                //包含大括号
                if(!judgeIsEnd(sb.toString())){
                    boolean b = judgeBoundaryEnd(sb.toString(), false);
                    if(b){
                        sb.delete(0,sb.length());
                    }
                }
                break;
            case 1://以startindex开始结尾
                // Header text before the first "{" is dropped; if no "{" has arrived yet,
                // everything is kept for the next call.
                if (sb.toString().startsWith(boundary)) {
                    if(sb.toString().contains(STR_BRACKETL)){
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        if(!judgeIsEnd(sb.toString())){
                            boolean b = judgeBoundaryEnd(sb.toString(), false);
                            if(b){
                                sb.delete(0,sb.length());
                            }
                        }
                    }

                } else {//以第二个boundary结尾
                    // Text before the marker ends the previous part; it is parsed if whole, and
                    // the buffer is cut to start at the marker either way.
                    judgeBoundaryEnd(sb.toString().substring(0, sb.toString().indexOf(boundary)), false);
                    sb.delete(0, sb.toString().indexOf(boundary));
                    //保留后段数据sb ,判断是否已经结束
                    if (sb.toString().startsWith(boundary)&&sb.toString().contains(STR_BRACKETL)) {
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        if(!judgeIsEnd(sb.toString())){
                            boolean b = judgeBoundaryEnd(sb.toString(), false);
                            if(b){
                                sb.delete(0,sb.length());
                            }
                        }
                    }

                }
                break;
            case 2: //以startindex开始  以lastindex结尾
                if (sb.toString().startsWith(boundary)) {
                    judgeBoundaryEnd(sb.toString().substring(sb.toString().indexOf(STR_BRACKETL), sb.toString().lastIndexOf(boundary)), false);
                    sb.delete(0, sb.toString().lastIndexOf(boundary));
                    if (sb.toString().contains(STR_BRACKETL)  ) {
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        if(!judgeIsEnd(sb.toString())){
                            boolean b = judgeBoundaryEnd(sb.toString(), false);
                            if(b){
                                sb.delete(0,sb.length());
                            }
                        }
                    }
                } else {
                    judgeBoundaryEnd(sb.toString().substring(0, sb.toString().indexOf(boundary)), false);
                    sb.delete(0, sb.toString().indexOf(boundary));

                    judgeBoundaryEnd(sb.substring(sb.indexOf(STR_BRACKETL), sb.lastIndexOf(boundary)), false);
                    sb.delete(0, sb.lastIndexOf(boundary));

                    if (sb.toString().contains(STR_BRACKETL)  ) {
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        if(!judgeIsEnd(sb.toString())){
                            boolean b = judgeBoundaryEnd(sb.toString(), false);
                            if(b){
                                sb.delete(0,sb.length());
                            }
                        }
                    }
                }
                break;
            default:
                // Pass i takes the text from marker i to marker i+1, and true lets
                // judgeBoundaryEnd skip header text before "{". Example with three markers: pass 1
                // also tries the prefix before marker 1, passes 1 and 2 parse two parts, and pass
                // 3 keeps only the text from marker 3 on.
                if (stringNumbers > 2) {
                    for (int i = 1; i <= stringNumbers; i++) {
                        if (i < stringNumbers) {
                            int startindex = findIndex(sb.toString(), boundary, i);
                            int lastindex = findIndex(sb.toString(), boundary, i + 1);
                            String string2 = sb.toString().substring(startindex, lastindex);
                            if (i == 1) { // 第一次从0开始截取
                                judgeBoundaryEnd(sb.toString().substring(0, startindex), true);
                            }
                            judgeBoundaryEnd(string2, true);
                        } else {
                            sb.delete(0, sb.toString().lastIndexOf(boundary));
                            if (sb.toString().contains(STR_BRACKETL) ) {
                                sb.delete(0, sb.indexOf(STR_BRACKETL));
                                if(!judgeIsEnd(sb.toString())){
                                    boolean b = judgeBoundaryEnd(sb.toString(), false);
                                    if(b){
                                        sb.delete(0,sb.length());
                                    }
                                }
                            }
                        }
                    }
                }

        }
        return zipList;
    }




    /**
     * 数据解析
     */
    private boolean judgeBoundaryEnd(String sb, boolean b) {
        // Returns true once the text, after optional trimming, starts with "{" and ends with "}",
        // and parses it; true lets callers clear the buffer even if the JSON itself then fails to
        // parse. Text under three characters is refused before any character is read.
        if(sb.length()<3)return false;
        String s = sb;
        if(b){
            int i = s.indexOf(STR_BRACKETL);
            if(i>=0){
                s=s.substring(i,s.length());
            }else {
                KLog.e("jwffailed",s);
            }

        }

        String stringl = String.valueOf(s.charAt(0));
        String stringr2 = String.valueOf(s.charAt(s.length() - 3));
        String stringr = String.valueOf(s.charAt(s.length() - 1));
        if (!stringl.equals(STR_BRACKETL) ||!stringr.equals(STR_BRACKETR)) return false;
        try {
            // Each char is taken to hold one raw byte: encoding as ISO-8859-1 returns those bytes
            // unchanged, and decoding them as UTF-8 rebuilds multi-byte characters.
            String utf8Str = new String(s.toString().getBytes("iso-8859-1"), "utf-8");
            KLog.e("judgeBoundaryEnd",utf8Str);
            parseContentData(utf8Str);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Reads only from the first "{" to the first "}", which suits a flat object like {"count":12};
     * a list object either fails to parse there, so the caught JSONException leads to false, or
     * has no "count" key.
     */
    private boolean judgeIsEnd(String s) {
        if(s==null)return false;
        if(s.contains(STR_BRACKETL)&&s.contains(STR_BRACKETR) ){
            String jsonStr = s.substring(s.indexOf(STR_BRACKETL), s.indexOf(STR_BRACKETR) + 1);
            JSONObject jsonObject=null;
            try {
                jsonObject = new JSONObject(jsonStr);
                if(jsonObject.has("count")){
                    flag = false;
                    count = (int) jsonObject.get("count");
                    KLog.e("jwfgetlistlongnet", "judgeIsEnd: " + count + "  flag: " + flag);
                    return true;
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 解析json数据
     */
    private void parseContentData(String jsonData) {
        // Each item needs path, tp, nc, tc, st, ec and uuid; a missing key or wrong type throws
        // JSONException, dropping the remaining items but keeping those already added.
        zipList.clear();
        if (ToolUtils.isEmpty(jsonData)) return;
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            if (jsonObject.has("list")) {
                JSONArray jsonArray = (JSONArray) jsonObject.get("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = (JSONObject) jsonArray.get(i);

                    String path = item.get("path").toString();
                    String tp = item.get("tp").toString();
                    long nc = item.getLong("nc");
                    long tc = item.getLong("tc");
                    int st = item.getInt("st");
                    int ec = item.getInt("ec");
                    String uuid = item.getString("uuid");


                    DecompressBean.ZipBean zipBean = new DecompressBean.ZipBean();
                    zipBean.setPath(path);
                    zipBean.setNc(nc);
                    zipBean.setTc(tc);
                    zipBean.setSt(st);
                    zipBean.setEc(ec);
                    zipBean.setTp(tp);
                    zipBean.setUuid(uuid);

                    zipList.add(zipBean);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 返回分割字符串的个数
     */
    private int stringNumbers(String str, String bound) {
        // Counts non-overlapping matches by slicing past each one. Example:
        // "x--myboundary{a}--myboundary{" gives 2; a marker split between chunks counts only once
        // its rest arrives.
        int len = str.length();
        int count = 0;
        int tmp = 0;

        while (len >= 0) {
            if (str.indexOf(bound) < 0) {
                return count;
            } else {
                count++;
                tmp = str.indexOf(bound) + bound.length();
                len = len - tmp;
                str = str.substring(str.indexOf(bound) + bound.length());
            }
        }

        return count;

    }


    /**
     * 根据分割的字符串 进行数据截取
     */
    public int findIndex(String str, String compile, int c) {
        // Returns the start of the c-th match, counting from 1, or 0 when there are fewer than c
        // matches.
        Pattern Pcompile = Pattern.compile(compile);
        Matcher matcher = Pcompile.matcher(str);
        int index = 0;
        int find = 0;
        while (matcher.find()) {
            find++;
            if (c == find) {
                index = matcher.start();
                break;
            }
        }
        return index;

    }
}
