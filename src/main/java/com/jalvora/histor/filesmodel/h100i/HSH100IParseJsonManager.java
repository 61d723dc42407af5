/*
 * Reassembles a chunked text stream, whose frames are separated by "--myboundary", into JSON
 * documents and turns them into HSFileItem lists that are posted to an Android Handler. Callers
 * set type, mode, album and day range, then pass each received chunk to appendString. That method
 * keeps unfinished text in a shared StringBuilder across calls, splits the buffer by how many
 * boundaries it holds, and hands each candidate frame to one of two checks. judgeIsEnd handles an
 * end marker carrying "count"; judgeBoundaryEnd applies a shape check, re-decodes the charset and
 * then runs the list or search parser. Parsed lists and end markers reach the Handler through
 * sortData with the success code, a count of -1 posts the fail code, and non-search results are
 * also saved through HSLocalDataSource.
 */
package com.jalvora.histor.filesmodel.h100i;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.h100.ImageBtoBean;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.local.HSLocalDataSource;
import com.jalvora.histor.filesmodel.h100i.local.category.HSListBean;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds the partial-frame buffer for one stream, so chunks from different streams
 * must not be fed to the same instance.
 */
public class HSH100IParseJsonManager {

    private HSFileManager.FileTypeFilter fileTypeFilter;

    /**
     * Reset to false at the start of every appendString call and set true only when judgeIsEnd
     * finds a count marker, so segments parsed earlier in the same call than the marker still
     * report false.
     */
    private boolean dataLoaded = false;
    private boolean refreshing;
    private int type;
    private int mode;
    private long dbLatestMtime;
    /**
     * Overwritten by each list frame's "n" value; earlier values are not kept.
     */
    int totalNum = 0;
    /**
     * Holds text not yet consumed between calls; once a frame start is found, the boundary and
     * anything before the first '{' are removed, so a frame still in progress is stored without
     * its boundary and its later chunks arrive in the zero-boundary branch.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * Counted literally by stringNumbers but searched as a regex by findIndex, so the value must
     * stay free of regex metacharacters.
     */
    private static String boundary = "--myboundary";
    /**
     * The bracket strings drive both frame trimming, where text before '{' is discarded, and the
     * shape test in judgeBoundaryEnd.
     */
    private static String STR_BRACKETL = "{";
    private static String STR_BRACKETR = "}";
    private static String RIGHT_BRACKET = "]";
    /**
     * Last count read from an end marker: -1 leads to failCode, every other value to an empty
     * success message.
     */
    private int count;

    private int startDayIndex;
    private int endDayIndex;
    /**
     * Read at parse time and copied into arg1/arg2 of every message and into saved beans, so it
     * must be set before the chunks of the matching request arrive.
     */
    public void setDayIndex(int startDayIndex,int endDayIndex){
        this.startDayIndex =startDayIndex;
        this.endDayIndex = endDayIndex;
    }
    /**
     * Used as Message.what: sucessCode for parsed lists and end markers, failCode when an end
     * marker has count -1.
     */
    private int sucessCode,failCode,restartFailCode;
    private String albumId;
    /**
     * type and mode only tag saved beans; albumId also goes into each success message bundle. All
     * three are read when frames are parsed, not when set.
     */
    public void setParams(int type, int mode, String albumId) {
        this.type=type;
        this.mode=mode;
        this.albumId = albumId;
    }
    public HSH100IParseJsonManager(HSFileManager.FileTypeFilter fileTypeFilter, int sucessCode, int failCode, int restartFailCode) {
        this.fileTypeFilter = fileTypeFilter;
        this.sucessCode=sucessCode;
        this.failCode=failCode;
        this.restartFailCode = restartFailCode;
    }

    /**
     * Callers pass each chunk in arrival order; text after the last boundary that does not yet
     * form a whole frame stays in sb. Example: chunk "--myboundary{..." counts one boundary, is
     * trimmed to '{', fails both checks and waits; the next chunk "...}" counts zero boundaries,
     * so the joined text is tested as a whole.
     */
    public void appendString(Handler handler, String temp, boolean isSearch) {
        dataLoaded = false;
        sb.append(temp);
        // Example: "...}--myboundary{...}--myboundary{" gives 2 and goes to case 2.
        int stringNumbers = stringNumbers(sb.toString(), boundary);

        // 按分隔符出现的次数分段处理，多于2段时逐段解析
        if (stringNumbers != 0) {
            switch (stringNumbers) {
                case 1:
                    // 这种情况，不是--就是{
                    if (sb.toString().startsWith(boundary)) { // --
                        if (sb.toString().contains(STR_BRACKETL)) { // {
                            sb.delete(0, sb.indexOf(STR_BRACKETL));
                            // The end-marker check runs first so a count frame never reaches the
                            // list parser; sb is cleared only when judgeBoundaryEnd accepts the
                            // text, otherwise it waits for more chunks.
                            if (!judgeIsEnd(handler, sb.toString(), isSearch)) {
                                if (judgeBoundaryEnd(handler, sb.toString(), false, isSearch)) {
                                    sb.delete(0, sb.length());
                                }
                            }
                        }
                    } else {
                        // 先解析分隔符之前的部分
                        judgeBoundaryEnd(handler, sb.toString().substring(0, sb.toString().indexOf(boundary)), false, isSearch);
                        sb.delete(0, sb.indexOf(boundary));

                        if (sb.toString().startsWith(boundary)) { // --
                            if (sb.toString().contains(STR_BRACKETL)) { // {
                                sb.delete(0, sb.indexOf(STR_BRACKETL));
                                if (!judgeIsEnd(handler, sb.toString(), isSearch)) {
                                    if (judgeBoundaryEnd(handler, sb.toString(), false, isSearch)) {
                                        sb.delete(0, sb.length());
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 2:
                    // --开头
                    if (sb.toString().startsWith(boundary)) { // --
                        try {
                            // With exactly two boundaries the first frame runs from the first '{'
                            // to the last boundary. If '{' is missing or lies past that boundary,
                            // substring throws and the catch leaves sb as it was.
                            String wholeFrame = sb.toString().substring(sb.toString().indexOf(STR_BRACKETL), sb.toString().lastIndexOf(boundary));
                            judgeBoundaryEnd(handler, wholeFrame, false, isSearch);
                            // Keeps the second boundary and what follows; the rest mirrors the
                            // single-boundary case.
                            sb.delete(0, sb.toString().lastIndexOf(boundary));
                            if (sb.toString().contains(STR_BRACKETL)) { // {
                                sb.delete(0, sb.indexOf(STR_BRACKETL));
                                if (!judgeIsEnd(handler, sb.toString(), isSearch)) {
                                    if (judgeBoundaryEnd(handler, sb.toString(), false, isSearch)) {
                                        sb.delete(0, sb.length());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // 不是以分隔符开头：先解析分隔符之前的部分，再解析两个分隔符之间的部分
                        judgeBoundaryEnd(handler, sb.toString().substring(0, sb.toString().indexOf(boundary)), false, isSearch);
                        sb.delete(0, sb.toString().indexOf(boundary));

                        judgeBoundaryEnd(handler, sb.substring(sb.indexOf(STR_BRACKETL), sb.lastIndexOf(boundary)), false, isSearch);
                        sb.delete(0, sb.lastIndexOf(boundary));

                        if (sb.toString().contains(STR_BRACKETL)) { // {
                            sb.delete(0, sb.indexOf(STR_BRACKETL));
                            if (!judgeIsEnd(handler, sb.toString(), isSearch)) {
                                if (judgeBoundaryEnd(handler, sb.toString(), false, isSearch)) {
                                    sb.delete(0, sb.length());
                                }
                            }
                        }
                    }

                    break;
                default:
                    // Each segment between consecutive boundaries is parsed with
                    // manySections=true, so its boundary and any header before '{' are trimmed in
                    // judgeBoundaryEnd; sb is not changed inside the loop, so indexes from
                    // findIndex stay valid until the last pass.
                    if (stringNumbers > 2) {
                        for (int i = 1; i <= stringNumbers; i++) {
                            if (i < stringNumbers) { // 前面的一段段的解析
                                // findIndex counts from 1: with three boundaries, passes 1 and 2
                                // parse the two segments that start at the first and second
                                // boundaries, and pass 3 trims to the third.
                                int index1 = findIndex(sb.toString(), boundary, i);
                                int index2 = findIndex(sb.toString(), boundary, i + 1);

                                String substring = sb.toString().substring(index1, index2);
                                if (i == 1) {
                                    // The tail before the first boundary is parsed only on the
                                    // first pass; when the buffer starts with a boundary this text
                                    // is empty and the length check rejects it.
                                    judgeBoundaryEnd(handler, sb.toString().substring(0, index1), true, isSearch);
                                }
                                judgeBoundaryEnd(handler, substring, true, isSearch);
                            } else { // 最后一段就要判断是否为空了
                                // Only the segment after the last boundary can be incomplete or an
                                // end marker, so it alone is trimmed, checked by judgeIsEnd and
                                // possibly kept.
                                int index3 = sb.toString().lastIndexOf(boundary);
                                sb.delete(0, index3);
                                if (sb.toString().contains(STR_BRACKETL)) { // {
                                    sb.delete(0, sb.indexOf(STR_BRACKETL));
                                    if (!judgeIsEnd(handler, sb.toString(), isSearch)) {
                                        if (judgeBoundaryEnd(handler, sb.toString(), false, isSearch)) {
                                            sb.delete(0, sb.length());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        } else { // 如果分段stringNumbers=0，即直接走成功
            // With no boundary the buffer is either a frame continuation whose boundary was
            // already trimmed or an unframed response, and it is tested as a whole.
            if (!judgeIsEnd(handler, sb.toString(), isSearch)) {
                if (judgeBoundaryEnd(handler, sb.toString(), false, isSearch)) {
                    sb.delete(0, sb.length());
                }
            }
        }
    }

    /**
     * 字符串是完整的json段则解析json
     */
    private boolean judgeBoundaryEnd(Handler handler, String json, boolean manySections, boolean isSearch) {
        // Guards the charAt lookups below, which reach back five characters; shorter text is
        // reported as incomplete.
        if (json.length() < 5) {
            return false;
        }
        // Segments from the many-boundary loop still begin with the boundary, so everything before
        // the first '{' is dropped; without a '{' the text is logged and tested unchanged, and it
        // then fails the first-character test.
        if (manySections) {
            int indexSStrL = json.indexOf(STR_BRACKETL);
            if (indexSStrL >= 0)
                json = json.substring(indexSStrL, json.length());
            else
                KLog.e("jwffailed", json);

        }
        String firstChar = String.valueOf(json.charAt(0));
        String thirdLastChar = String.valueOf(json.charAt(json.length() - 3));
        String fifthLastChar = String.valueOf(json.charAt(json.length() - 5));
        String lastChar = String.valueOf(json.charAt(json.length() - 1));

        // A frame counts as complete only if it starts with '{', ends with '}', and has ']' third
        // from the end and '}' fifth from the end, one character apart each, as in a tail "}x]y}";
        // a frame cut elsewhere returns false and its caller keeps buffering.
        if (firstChar.equals(STR_BRACKETL) && lastChar.equals(STR_BRACKETR) && thirdLastChar.equals(RIGHT_BRACKET) && fifthLastChar.equals(STR_BRACKETR)) {
            try {
                // Each char becomes one byte again through ISO-8859-1 and those bytes are decoded
                // as UTF-8, which recovers multibyte text when the stream's UTF-8 bytes were read
                // as Latin-1.
                String decodedJson = new String(json.toString().getBytes("iso-8859-1"), "utf-8");

                if (isSearch) {
                    parseContentSearchData(handler, decodedJson);
                } else {
                    parseContentData(handler, decodedJson);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Returns true once the shape matches, even if the parser then fails, so the caller
            // still clears the buffer.
            return true;
        } else {
            return false;
        }
    }

    /**
     * @Description 解析数据，拼成list
     * @Param //json jsonstring jsonstring 的list
     */
    private void parseContentData(Handler handler, String json) {
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("n")) {
                totalNum = Integer.valueOf(object.get("n").toString());
            }
            if (object.has("l")) {
                // Each entry needs "p", "s", "d" and "q"; a missing one throws JSONException,
                // caught below, and the whole frame is dropped with nothing posted or saved.
                JSONArray listObj = (JSONArray) object.get("l");
                ArrayList<HSFileItem> list = new ArrayList<>();
                for (int i = 0; i < listObj.length(); i++) {
                    JSONObject obj = (JSONObject) listObj.get(i);
                    HSFileItem item = new HSFileItem();
                    String path = (String) obj.get("p");
                    // List-frame paths get the "/drives/" prefix, while search results keep their
                    // path as given.
                    String filePath = "/drives/" + path;
                    long modifyTime = Long.valueOf(obj.get("s").toString());
                    String dateStr = obj.get("d").toString();
                    // Entries with an empty "d" are skipped, so the list can be shorter than the
                    // array.
                    if (!ToolUtils.isEmpty(dateStr)) {
                        int date = Integer.valueOf(dateStr);
                        String nameAz = null;
                        if (obj.has("t")) {
                            nameAz = obj.get("t").toString();
                        }
                        int collect = 0;
                        if (obj.has("c")) {
                            collect = obj.getInt("c");
                        }
                        ImageBtoBean belongTo = null;
                        if (obj.has("b")) {
                            Type type = new TypeToken<ImageBtoBean>() {
                            }.getType();
                            // Gson receives the whole entry object, not the "b" value, and fills
                            // ImageBtoBean from whichever of its fields match.
                            belongTo = new Gson().fromJson(obj.toString(), type);
                        }

                        long size = Long.valueOf(obj.get("q").toString());
                        // Example: "x/y/pic.jpg" gives "pic.jpg" and "jpg"; a name with no dot
                        // yields the whole name as its extension because lastIndexOf returns -1.
                        String fileName = path.substring(path.lastIndexOf("/") + 1);
                        String extName = fileName.substring(fileName.lastIndexOf(".") + 1);
                        long videoLen = -1;
                        boolean isHaveTh = true;
                        String picOrVid = "";
                        String picUploader = "";
                        int addTime = 0;
                        // Per-item album id; the field of the same name, set by setParams, is the
                        // one saved with the bean below.
                        String albumId = null;
                        if (obj.has("th")) {
                            // A thumbnail is assumed present unless "th" exists and is not 1.
                            isHaveTh = 1 == obj.getInt("th");
                        }
                        if (obj.has("f")) {
                            picOrVid = obj.getString("f");
                        }
                        if(obj.has("at")){
                            addTime = obj.getInt("at");
                        }
                        if(obj.has("id")){
                            albumId = obj.getString("id");
                        }
                        if(obj.has("o")){
                            picUploader = obj.getString("o");
                        }
                        if (obj.has("len")) {
                            videoLen = obj.getLong("len");
                        }
                        item.setVideoLength(videoLen);
                        item.setPicUploader(picUploader);
                        item.setAlbumId(albumId);
                        item.setPicOrVid(picOrVid);
                        item.setAddTime(addTime);
                        item.setDate(date);
                        item.setNameAZ(nameAz);
                        item.setFilePath(filePath);
                        // "s" is in seconds; 1700000000 becomes 1700000000000 ms.
                        item.setModifyDate(modifyTime * 1000L);
                        item.setFileName(fileName);
                        item.setExtraName(extName);
                        item.setSelected(false);
                        item.setDirectory(false);
                        item.setFileSize(size);
                        item.setIsCollect(collect);
                        item.setBelongTo(belongTo);
                        item.setIsHaveTh(isHaveTh);
                        list.add(item);
                    }
                }
                KLog.e("jwftesttime1", "拼bean开始  " + list.size());
                // The list is posted first, then the decoded frame text is saved with the current
                // type, mode, field albumId, day range and dataLoaded flag.
                sortData(handler, list);
                // 保存数据

                HSListBean hsListBean = new HSListBean();
                hsListBean.setType(type);
                hsListBean.setMode(mode);
                hsListBean.setAlbumId(albumId);
                hsListBean.setDataLoaded(dataLoaded ? 1 : 0);
                hsListBean.setStartDayIndex(startDayIndex);
                hsListBean.setEndDayIndex(endDayIndex);
                hsListBean.setContent(json);
                HSLocalDataSource.getInstance(null).saveList(hsListBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description 解析搜索数据，拼成list
     * @Param //json 搜索结果的jsonstring
     */
    private void parseContentSearchData(Handler handler, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("search_list")) {
                JSONArray listObj = jsonObject.getJSONArray("search_list");

                ArrayList<HSFileItem> list = new ArrayList<>();
                if (listObj.length() > 0) {
                    for (int i = 0; i < listObj.length(); i++) {
                        JSONObject obj = listObj.getJSONObject(i);
                        HSFileItem item = new HSFileItem();
                        String path = obj.getString("path");

                        String filePath = path;
                        item.setFilePath(filePath);
                        String fileName = new File(filePath).getName();

                        if (!obj.isNull("double_backup_status")) {
                            item.setDouble_backup_status(obj.getInt("double_backup_status"));
                        }
                        item.setFileName(fileName);
                        // The resource id serves as the type tag for search results.
                        item.setFileType(R.string.h100);
                        String extName = FileUtil.getExtensionName(fileName);
                        item.setExtraName(extName);
                        long size = obj.getLong("size");
                        item.setFileSize(size);
                        Long mtime = obj.getLong("mtime");
                        item.setModifyDate(mtime * 1000L);

                        // Any nonzero isdir marks a directory.
                        int isdir = obj.getInt("isdir");
                        if (0 == isdir) {
                            item.setDirectory(false);
                        } else {
                            item.setDirectory(true);
                        }

                        if (!obj.isNull("writeable")){
                            // The value is cast straight to int; a non-integer value throws
                            // ClassCastException, which the generic catch absorbs, dropping the
                            // whole result list.
                            int writeable = (int)obj.get("writeable");
                            if (1==writeable){
                                item.setWriteable(true);
                            }else {
                                item.setWriteable(false);
                            }
                        }


                        list.add(item);
                    }

                    sortData(handler, list);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Performs no sorting: it wraps the list, which may be null, in a pooled Message with
     * sucessCode, the day range in arg1/arg2 and a bundle of dataLoaded and albumId, then posts
     * it. synchronized serialises posts from callers sharing this instance.
     */
    private synchronized void sortData(Handler handler, ArrayList<HSFileItem> list) {
        // 解析完成
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putBoolean("dataLoaded", dataLoaded);
        bundle.putString("albumId", albumId);
        message.what = sucessCode;
        message.obj = list;
        message.arg1 = startDayIndex;
        message.arg2 = endDayIndex;
        message.setData(bundle);
        handler.sendMessage(message);

    }

    /**
     * Reads only from the first '{' to the first '}', that is, the first flat object; an end
     * marker is a flat object with a "count" key. A list frame's prefix is not valid JSON, so the
     * parse fails, the exception is caught and false is returned.
     */
    private boolean judgeIsEnd(Handler handler, String json, boolean isSearch) {

        boolean isSucess = false;
        if (null != json && json.contains(STR_BRACKETL) && json.contains(STR_BRACKETR)) {
            String endJson = json.substring(json.indexOf(STR_BRACKETL), json.indexOf(STR_BRACKETR) + 1);
            JSONObject obj;
            try {
                obj = new JSONObject(endJson);
                if (obj.has("count")) {
                    isSucess = true;
                    // 解析到相册是否完全读取完成的标志
                    dataLoaded = true;
                    count = (int) obj.get("count");

                    KLog.e("jwfgetlistlongframe", "judgeIsEnd: " + count + "  dataLoaded: " + dataLoaded);

                    // For list requests the end marker is saved with dataLoaded=1 before the
                    // Handler is told, storing the whole text passed in, not only the extracted
                    // object.
                    if (!isSearch) {
                        HSListBean hsListBean = new HSListBean();
                        hsListBean.setType(type);
                        hsListBean.setMode(mode);
                        hsListBean.setAlbumId(albumId);
                        hsListBean.setDataLoaded(dataLoaded ? 1 : 0);
                        hsListBean.setStartDayIndex(startDayIndex);
                        hsListBean.setEndDayIndex(endDayIndex);
                        hsListBean.setContent(json);
                        HSLocalDataSource.getInstance(null).saveList(hsListBean);
                    }

                    // count=0 列表结束，回调空数据  count=-1 回调失败
                    if (count == 0) {
                        sortData(handler, null);
                    } else if (count == -1) {
                        Message message = Message.obtain();
                        message.what = failCode;
                        message.arg1 = startDayIndex;
                        message.arg2 = endDayIndex;
                        handler.sendMessage(message);
                    } else {
                        sortData(handler, null);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isSucess;
    }

    /**
     * Counts non-overlapping occurrences by cutting the text after each match until indexOf fails;
     * "a--myboundary{}--myboundary" gives 2 and text without the boundary gives 0.
     */
    private int stringNumbers(String wholestr, String boundary) {
        int stringNumbers = 0;
        int lengthNumbers = 0;
        int alllength = wholestr.length();
        String rest = wholestr;
        while (alllength >= lengthNumbers) {
            if (rest.indexOf(boundary) < 0) {
                return stringNumbers;
            }
            stringNumbers += 1;
            lengthNumbers += rest.indexOf(boundary) + boundary.length();
            rest = rest.substring(rest.indexOf(boundary) + boundary.length());
        }
        return stringNumbers;
    }

    /**
     * 找到子字符串在母字符串中第n次出现的位置
     *
     * @param str     母字符串
     * @param regex    子字符串
     * @param n   第几次
     */
    public int findIndex(String str, String regex, int n) {
        int index = 0;
        int count = 0;
        // The pattern is compiled as a regex, and the current boundary has no special characters,
        // so it matches literally. n is 1-based. If there are fewer matches, 0 comes
        // back, the same value as a match at the start.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        while (m.find()) {
            count++;
            if (n == count) {
                index = m.start();
                break;
            }
        }
        return index;
    }

}
