/*
 * Rebuilds JSON objects from a chunked text stream whose parts are divided by "--myboundary",
 * gathering the directory entries of every page of a listing into HSListBean objects. appendString
 * adds each chunk to the shared buffer sb and splits it using the marker count from stringNumbers
 * and positions from findIndex. judgeBoundaryEnd accepts a part only by its opening and closing
 * characters and passes it, re-decoded as UTF-8, to parseContentData, which appends to listBeans.
 * judgeIsEnd catches the object holding the expected total in count, and appendString returns the
 * list only once that total is reached.
 */
package com.jalvora.histor.transferlist.transferPart;

import com.jalvora.histor.bean.w100.HSListBean;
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
public class HSDirParseJsonManager {
    private static String LEFT_BRACKET = "[";
    private static String RIGHT_BRACKET = "]";
    /**
     * Grows across every call: parseContentData appends and nothing here clears it, so entries
     * from a second listing on the same instance would join the first.
     */
    private List<HSListBean> listBeans = new ArrayList<>();

    private static String boundary = "--myboundary";
    private static String STR_BRACKETL="{";
    private static String STR_BRACKETR="}";
    private StringBuilder sb = new StringBuilder();
    /**
     * flag turns false, and count is set, the first time judgeIsEnd sees an object with a "count"
     * key; nothing sets flag back.
     */
    private boolean flag = true;
    private int count;

    /** 数据合并处理 */
    public List<HSListBean> appendString(String string) {
        // Null or empty input returns null at once; otherwise the chunk is buffered and null is
        // returned until the total is complete.
        if (string == null || string.length() == 0) return null;
        sb.append(string);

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
                // Header text up to the first "{" is dropped; with no "{" yet, the buffer waits
                // for more data.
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
                    // The text before the marker finishes the page begun in an earlier chunk; the
                    // buffer is then cut to start at the marker whether or not it parsed.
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
                    // The page runs from its first "{" to the second marker; everything before
                    // that marker is then dropped, so only the newest part stays.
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
                // Each pass i parses the text between marker i and marker i+1, trimming header
                // text with true; the first pass also tries the text before marker 1, and the last
                // pass keeps only the text from the final marker on. Example: four markers give
                // three middle parts.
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

        // flag becomes false once the "count" object arrived. The list is returned only when the
        // entries equal count, so count 0 yields an empty list. With count
        // 120 and pages of 50, 50 and 20, it returns once all 120 entries and the count object are
        // in.
        if(!flag){
            KLog.e("jwfgetlistlongnet", "return1: " + listBeans.size() +"  count: "+count);
            if(count==listBeans.size()){
                KLog.e("jwfgetlistlongnet", "return: " +listBeans.size()+ "  flag: " + flag);
                return listBeans;
            }
        }



        return null;
    }




    /**
     * 数据解析
     */
    private boolean judgeBoundaryEnd(String sb,boolean b ) {
        // Accepts a part only if it starts with "{", its last character is "}" and the third from
        // last is "]", as in text ending "] }"; it then parses and returns true so the caller may
        // clear the buffer. Text shorter than three characters is refused first.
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
        if (!stringl.equals(STR_BRACKETL) ||!stringr.equals(STR_BRACKETR)||!stringr2.equals(RIGHT_BRACKET)) return false;
        try {
            // Encoding as ISO-8859-1 gives back one byte per char, and decoding those bytes as
            // UTF-8 rebuilds multi-byte characters in names.
            String str = new String(s.toString().getBytes("iso-8859-1"), "utf-8");
            parseContentData(str);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Reads only from the first "{" to the first "}", enough for a flat object like {"count":120};
     * a page either fails to parse there, returning false through the caught exception, or has no
     * count key.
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

        // Unlike the zip parser this never clears listBeans, so pages add up. A JSONException
        // stops at the failing item, keeping the items already added from that page.
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            if (jsonObject.has("list")) {
                JSONArray jsonArray = (JSONArray) jsonObject.get("list");
                KLog.e("jwfgetlistlongnet", "getData: " + count+"  list.length(): "+jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = (JSONObject) jsonArray.get(i);
                    // ctime, mtime and size are read as text and converted with Long.valueOf, so a
                    // number or a numeric string both work; a missing key throws JSONException.
                    String ctime = item.get("ctime").toString();
                    String mtime = item.get("mtime").toString();
                    String name=null;
                    // name is optional and stays null when absent.
                    if(item.has("name")){
                        name = (String) item.get("name");
                    }
                    String size = item.get("size").toString();
                    int isdir = (int) item.get("isdir");

                    HSListBean listBean=new HSListBean();
                    listBean.setName(name);
                    listBean.setCtime(Long.valueOf(ctime));
                    listBean.setMtime(Long.valueOf(mtime));
                    listBean.setIsdir(isdir);
                    listBean.setSize(Long.valueOf(size));
                    // double_backup_status is set only when present and not JSON null, leaving the
                    // bean's default otherwise.
                    if(!item.isNull("double_backup_status")) {
                        listBean.setDouble_backup_status((int) item.get("double_backup_status"));
                    }
                    listBeans.add(listBean);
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
        // Counts non-overlapping matches by slicing past each one; "a--myboundary{}--myboundary"
        // gives 2.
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
        // Returns the start of the c-th match counting from 1, or 0 if there are fewer than c, so
        // 0 is also what an absent marker yields.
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
