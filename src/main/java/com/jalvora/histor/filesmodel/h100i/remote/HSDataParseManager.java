/*
 * Reassembles a chunked text stream in which JSON frames are separated by the marker
 * "--myboundary", and turns each complete frame into a list of HSFileItem objects. appendString
 * adds each chunk to one shared StringBuilder and counts the markers now in it. It cuts out every
 * frame lying between or before them and keeps only the unfinished last part for the next call. A
 * frame counts as complete when judgeBoundaryEnd finds its expected opening and closing
 * characters; it is then parsed as a directory listing or as search results and passed to the
 * listener's onProgress through sortData. A small status object carrying "count" is recognized by
 * judgeIsEnd, which reports empty, failed or finished to the listener instead.
 */
package com.jalvora.histor.filesmodel.h100i.remote;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.h100.ImageBtoBean;
import com.jalvora.histor.filesmodel.HSFileManager;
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

public class HSDataParseManager {
    private int failCode;
    private int sucessCode;
    private int restartFailCode;
    private int startDayIndex, endDayIndex, mode;
    private int type;
    private HSFileManager.FileTypeFilter fileTypeFilter;
    private int count;
    /**
     * Reset at the start of every appendString call and set to true only when judgeIsEnd
     * recognizes a "count" status object in that chunk.
     */
    private boolean dataLoaded = false;
    private static final String boundary = "--myboundary";
    private static final String STR_BRACKETL = "{";
    private static final String STR_BRACKETR = "}";
    private static final String RIGHT_BRACKET = "]";
    /**
     * Unconsumed received text; each call trims it to what follows the last complete frame, so it
     * grows across calls until the open frame finishes.
     */
    private StringBuilder sb;
    private HSDataParseListener dataParseListener;
    private String albumId;
    /**
     * Last total taken from a listing frame's "n" key; keeps its previous value when a frame lacks
     * that key.
     */
    int totalNum = 0;

    /**
     * The listener may be null; every callback below checks for that before calling it.
     */
    public HSDataParseManager(HSDataParseListener listener) {
        dataParseListener = listener;
        sb = new StringBuilder();
    }

    /**
     * Appends one chunk and handles it by the number of boundary markers now buffered; search
     * selects parseContentSearchData instead of parseContentData for frames completed here. With
     * no marker the buffer is a continuation. With one or two markers, the text before the first
     * marker is the tail of the previous frame. With more, each stretch between consecutive
     * markers is a complete frame. In every case the text after the last marker is trimmed to its
     * first '{' and kept as the start of the next frame.
     */
    public void appendString(String paramString, boolean search) {
        dataLoaded = false;
        sb.append(paramString);
        // Example: a buffer holding one frame's tail, one marker and the start of a new frame
        // gives 1, so case 1 runs.
        int position = stringNumbers(sb.toString(), boundary);

        switch (position) {
            case 0:
                // Status objects are checked first; when judgeIsEnd returns true the buffer is
                // left untouched.
                if (judgeIsEnd(sb.toString(), search)) {
                } else {
                    // The buffer is cleared only once it forms a whole frame; otherwise it keeps
                    // growing with later chunks.
                    if (judgeBoundaryEnd(sb.toString(), false, search)) {
                        sb.delete(0, sb.length());
                    }
                }
                break;
            case 1:
                // The marker line and any header text before the first '{' are dropped so the
                // buffer begins at the JSON body.
                if (sb.toString().startsWith(boundary)) {
                    // Without a '{' yet, the header is incomplete and the buffer is kept whole
                    // until more text arrives.
                    if (sb.toString().contains(STR_BRACKETL)) {
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        if (judgeIsEnd(sb.toString(), search)) {
                        } else {
                            if (judgeBoundaryEnd(sb.toString(), false, search)) {
                                sb.delete(0, sb.length());
                            }
                        }
                    }
                } else {
                    // The text before the marker completes the frame that started in earlier
                    // chunks; it begins at '{' because earlier calls trimmed the buffer that way.
                    String previousTail = sb.toString().substring(0, sb.toString().indexOf(boundary));
                    judgeBoundaryEnd(previousTail, false, search);
                    // Dropping the parsed tail makes the buffer start at the marker, so the checks
                    // below run as in the first branch.
                    sb.delete(0, sb.indexOf(boundary));
                    if (sb.toString().startsWith(boundary)) {
                        if (sb.toString().contains(STR_BRACKETL)) {
                            sb.delete(0, sb.indexOf(STR_BRACKETL));
                            if (judgeIsEnd(sb.toString(), search)) {
                            } else {
                                if (judgeBoundaryEnd(sb.toString(), false, search)) {
                                    sb.delete(0, sb.length());
                                }
                            }
                        }
                    }
                }
                break;
            case 2:
                if (sb.toString().startsWith(boundary)) {
                    try {
                        String wholeFrame = "";
                        try {
                            // With the buffer starting at the first marker, the text from the
                            // first '{' up to the second marker is one full frame. If there is no
                            // '{' the substring throws, wholeFrame stays empty and
                            // judgeBoundaryEnd rejects it by length.
                            wholeFrame = sb.toString().substring(sb.toString().indexOf(STR_BRACKETL), sb.toString().lastIndexOf(boundary));
                        } catch (StringIndexOutOfBoundsException e) {
                            KLog.e("case 2", e.toString());
                        }
                        judgeBoundaryEnd(wholeFrame, false, search);
                        // Keeps the last marker and what follows, which is the start of the next,
                        // still open frame.
                        sb.delete(0, sb.toString().lastIndexOf(boundary));

                        //最后一个边界
                        if (sb.toString().contains(STR_BRACKETL)) {
                            sb.delete(0, sb.indexOf(STR_BRACKETL));
                            if (judgeIsEnd(sb.toString(), search)) {
                            } else {
                                if (judgeBoundaryEnd(sb.toString(), false, search)) {
                                    sb.delete(0, sb.length());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Two markers, the buffer not starting at one: first the tail of the earlier
                    // frame, then the frame between the markers, then the open frame after the
                    // second marker.
                    String previousTail = "";
                    try {
                        previousTail = sb.toString().substring(0, sb.toString().indexOf(boundary));
                    } catch (StringIndexOutOfBoundsException e) {
                        KLog.e("case 2", e.toString());
                    }
                    judgeBoundaryEnd(previousTail, false, search);
                    sb.delete(0, sb.toString().indexOf(boundary));

                    //中间的
                    String wholeFrame = "";
                    try {
                        wholeFrame = sb.substring(sb.indexOf(STR_BRACKETL), sb.lastIndexOf(boundary));
                    } catch (StringIndexOutOfBoundsException e) {
                        KLog.e("case 2", e.toString());
                    }
                    judgeBoundaryEnd(wholeFrame, false, search);
                    sb.delete(0, sb.lastIndexOf(boundary));

                    //最后一个边界
                    if (sb.toString().contains(STR_BRACKETL)) {
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        if (judgeIsEnd(sb.toString(), search)) {
                        } else {
                            if (judgeBoundaryEnd(sb.toString(), false, search)) {
                                sb.delete(0, sb.length());
                            }
                        }
                    }
                }
                break;
            default:
                if (position > 2) {
                    // cc numbers the markers from 1. For each cc below position, the text from
                    // marker cc up to marker cc+1 is a complete frame; at cc == position the
                    // leftover after the last marker is handled as in case 1.
                    int cc = 0;
                    while (true) {
                        cc++;
                        if (cc <= position) {
                            if (cc < position) {
                                // Example: with three markers at offsets 0, 40 and 90, cc = 1
                                // takes text 0..40 and cc = 2 takes 40..90.
                                int startIndex = findIndex(sb.toString(), boundary, cc);
                                int endIndex = findIndex(sb.toString(), boundary, cc + 1);
                                String temp = sb.toString().substring(startIndex, endIndex);
                                if (cc == 1) {
                                    // Only on the first pass is the text before the first marker
                                    // checked, as the tail of the previous frame; haveEnd true
                                    // makes judgeBoundaryEnd skip the marker header up to '{'.
                                    judgeBoundaryEnd(sb.toString().substring(0, startIndex), true, search);
                                }
                                judgeBoundaryEnd(temp, true, search);
                            } else {
                                // All earlier frames were read from the unchanged buffer; only now
                                // is it cut back to the last marker.
                                sb.delete(0, sb.toString().lastIndexOf(boundary));
                                if (sb.toString().contains(STR_BRACKETL)) {
                                    sb.delete(0, sb.indexOf(STR_BRACKETL));
                                    if (judgeIsEnd(sb.toString(), search)) {
                                    } else {
                                        if (judgeBoundaryEnd(sb.toString(), false, search)) {
                                            sb.delete(0, sb.length());
                                        }
                                    }
                                }
                            }
                        } else {
                            break;
                        }
                    }
                }
                break;

        }
    }

    /**
     * 判断字符串是否结束
     */
    private boolean judgeBoundaryEnd(String jsonStr, boolean haveEnd, boolean isSearch) {
        // Decides whether jsonStr is one complete frame and, if so, parses it; returns true once
        // the shape matches, even when parsing then fails inside the parser. Text under five
        // characters cannot hold the five checked positions, so false is returned at once.
        if (jsonStr.length() < 5) {
            return false;
        }
        if (haveEnd) {
            // With haveEnd the text may start with the marker and headers, so everything before
            // the first '{' is cut off; without a '{' the text is checked as it stands.
            int index = jsonStr.indexOf(STR_BRACKETL);
            if (index >= 0) {
                jsonStr = jsonStr.substring(index, jsonStr.length());
            } else {
                KLog.e("jwffailed", jsonStr);
            }
        }
        String firstChar = String.valueOf(jsonStr.charAt(0));
        String thirdLastChar = String.valueOf(jsonStr.charAt(jsonStr.length() - 3));
        String fifthLastChar = String.valueOf(jsonStr.charAt(jsonStr.length() - 5));
        String lastChar = String.valueOf(jsonStr.charAt(jsonStr.length() - 1));
        // A frame must start with '{' and its last five characters must be '}', any, ']', any,
        // '}', as in "}\n]\n}", which closes the item array and then the root object.
        if (firstChar.equals(STR_BRACKETL) && lastChar.equals(STR_BRACKETR)
                && thirdLastChar.equals(RIGHT_BRACKET) && fifthLastChar.equals(STR_BRACKETR)) {
            try {
                // Each char is turned into one byte and the bytes are decoded as UTF-8, which
                // restores multibyte text when the chunks hold one char per received byte; chars
                // above U+00FF become '?' in this step.
                byte[] bytes = jsonStr.toString().getBytes("iso-8859-1");
                String temp = new String(bytes, "utf-8");
                if (isSearch) {
                    parseContentSearchData(temp);
                } else {
                    parseContentData(temp);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return true;
        } else {
            return false;
        }

    }

    /**
     * Builds one HSFileItem per entry of the "l" array and hands the whole list to the listener. A
     * JSONException anywhere, such as an entry without "p", "s", "d" or "q", drops the entire
     * frame, because delivery happens only after the loop.
     */
    private void parseContentData(String jsonStr) {
        try {
            JSONObject root = new JSONObject(jsonStr);
            if (root.has("n")) {
                totalNum = Integer.valueOf(root.get("n").toString());
            }

            if (root.has("l")) {
                JSONArray array = (JSONArray) root.get("l");
                ArrayList<HSFileItem> items = new ArrayList<>();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemJson = (JSONObject) array.get(i);
                    HSFileItem item = new HSFileItem();
                    // The stored path is "p" with "/drives/" in front, e.g. "a/b.jpg" becomes
                    // "/drives/a/b.jpg".
                    String path = (String) itemJson.get("p");
                    String pathTotal = "/drives/" + path;
                    // Treated as seconds: it is multiplied by 1000 below to get milliseconds.
                    long modifyTime = Long.valueOf(itemJson.get("s").toString());
                    String dateStr = itemJson.get("d").toString();
                    // Entries whose "d" is empty or not an integer are skipped rather than failing
                    // the frame.
                    if (ToolUtils.isEmpty(dateStr)) {
                        continue;
                    } else {
                        int date;
                        try {
                            date = Integer.valueOf(dateStr);
                        } catch (NumberFormatException e) {
                            KLog.e("HSDataParseManager", e.toString());
                            continue;
                        }
                        String nameAZ = null;
                        ImageBtoBean belongTo = null;
                        long size = Long.valueOf(itemJson.get("q").toString());

                        if (itemJson.has("t")) {
                            nameAZ = itemJson.get("t").toString();
                        }

                        int collect = 0;
                        if (itemJson.has("c")) {
                            collect = itemJson.getInt("c");
                        }

                        if (itemJson.has("b")) {
                            // When "b" is present, Gson maps the whole entry object, not only "b",
                            // onto ImageBtoBean fields by name.
                            Type type = new TypeToken<ImageBtoBean>() {
                            }.getType();
                            belongTo = new Gson().fromJson(itemJson.toString(), type);
                        }

                        // Example: path "photos/x/IMG_1.jpg" gives name "IMG_1.jpg" and extension
                        // "jpg"; a name without '.' yields the whole name as extension.
                        String name = path.substring(path.lastIndexOf("/") + 1);
                        String extraName = name.substring(name.lastIndexOf(".") + 1);

                        // Stays -1 when the entry has no "len".
                        long videoLength = -1;
                        // Defaults to having a thumbnail; only a "th" other than 1 turns it off.
                        boolean isHaveTh = true;
                        /*相册根据这个值判断是否有缩略图*/
                        if (itemJson.has("th")) {
                            isHaveTh = itemJson.getInt("th") == 1;
                        }

                        String picOrVid = "";
                        if (itemJson.has("f")) {
                            picOrVid = itemJson.getString("f");
                        }
                        int addTime = 0;
                        if (itemJson.has("at")) {
                            addTime = itemJson.getInt("at");
                        }
                        // This local shadows the albumId field, which is left unchanged here.
                        String albumId = null;
                        if (itemJson.has("id")) {
                            albumId = itemJson.getString("id");
                        }
                        String picUploader = "";
                        if (itemJson.has("o")) {
                            picUploader = itemJson.getString("o");
                        }
                        if (itemJson.has("len")) {
                            videoLength = itemJson.getLong("len");
                        }

                        item.setVideoLength(videoLength);
                        item.setPicUploader(picUploader);
                        item.setAlbumId(albumId);
                        item.setPicOrVid(picOrVid);
                        item.setAddTime(addTime);
                        item.setDate(date);
                        item.setNameAZ(nameAZ);

                        item.setFilePath(pathTotal);
                        item.setModifyDate(modifyTime * 1000L);

                        item.setFileName(name);
                        item.setExtraName(extraName);
                        item.setSelected(false);
                        item.setDirectory(false);
                        item.setFileSize(size);
                        item.setIsCollect(collect);
                        item.setBelongTo(belongTo);
                        item.setIsHaveTh(isHaveTh);
                        items.add(item);
                    }

                }
                KLog.e("jwftesttime1", "拼bean开始  " + items.size());
                sortData(items, jsonStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理搜索返回的数据
     */
    private void parseContentSearchData(String jsonStr) {

        // Reads the "search_list" array into HSFileItem objects tagged with R.string.h100 as file
        // type. An empty list or a missing key delivers nothing, and any exception drops the
        // frame.
        try {
            JSONObject object = new JSONObject(jsonStr);
            if (object.has("search_list")) {
                JSONArray list = object.getJSONArray("search_list");
                ArrayList<HSFileItem> items = new ArrayList<>();
                JSONObject indexObject = null;

                if (list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        indexObject = list.getJSONObject(i);
                        HSFileItem item = new HSFileItem();
                        String pathTotal = indexObject.getString("path");
                        String path = pathTotal;
                        item.setFilePath(path);
                        File file = new File(pathTotal);
                        String fileName = file.getName();
                        // isNull is true for both a missing key and a JSON null, so optional
                        // fields keep the item's defaults.
                        if (!indexObject.isNull("double_backup_status")) {
                            item.setDouble_backup_status(indexObject.getInt("double_backup_status"));
                        }
                        item.setFileName(fileName);
                        item.setFileType(R.string.h100);
                        item.setExtraName(FileUtil.getExtensionName(fileName));
                        item.setFileSize(indexObject.getLong("size"));
                        // "mtime" is multiplied by 1000, turning seconds into milliseconds.
                        item.setModifyDate(indexObject.getLong("mtime") * 1000);
                        // Only isdir 0 is a file; any other value marks a directory.
                        if (indexObject.getInt("isdir") == 0) {
                            item.setDirectory(false);
                        } else {
                            item.setDirectory(true);
                        }
                        if (!indexObject.isNull("writeable")) {
                            // Only 1 means writable; any other integer clears the flag.
                            int w = (int) indexObject.get("writeable");
                            if (w == 1) {
                                item.setWriteable(true);
                            } else {
                                item.setWriteable(false);
                            }
                        }

                        items.add(item);
                    }
                    sortData(items, jsonStr);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite the name, it only forwards the parsed list and the decoded frame text to the
     * listener's onProgress; being synchronized on this instance, deliveries never overlap.
     */
    private synchronized void sortData(ArrayList<HSFileItem> items, String jsonStr) {
        if (dataParseListener != null) {
            dataParseListener.onProgress(items, jsonStr);
        }
    }

    /**
     * @return 是否是结束
     */
    private boolean judgeIsEnd(String jsonStr, boolean isSearch) {
        // Treats the text from the first '{' to the first '}' as a flat status object; for a data
        // frame that cut text is usually invalid JSON, whose exception is caught, giving false. If
        // the object has "count", dataLoaded is set and the listener is told the outcome: 0 means
        // empty, -1 failed, and any other value finished, e.g. {"count":12} calls onFinish.
        if (jsonStr != null && jsonStr.contains(STR_BRACKETL) && jsonStr.contains(STR_BRACKETR)) {
            String firstObject = null;
            try {
                // If the first '}' comes before the first '{', the end index precedes the start,
                // the substring throws and false is returned.
                firstObject = jsonStr.substring(jsonStr.indexOf(STR_BRACKETL), jsonStr.indexOf(STR_BRACKETR) + 1);
            } catch (StringIndexOutOfBoundsException e) {
                KLog.e("judgeIsEnd", e.toString());
                return false;
            }
            try {

                JSONObject root = new JSONObject(firstObject);
                if (root.has("count")) {
                    dataLoaded = true;
                    count = (int) root.get("count");
                    KLog.e("jwfgetlistlongframe", "judgeIsEnd: " + count + "  dataLoaded: " + dataLoaded);

                    if (count == 0) {
                        if (dataParseListener != null) {
                            dataParseListener.onEmpty();
                        }
                    } else if (count == -1) {
                        if (dataParseListener != null) {
                            dataParseListener.onFailed();
                        }
                    } else {
                        if (dataParseListener != null) {
                            dataParseListener.onFinish();
                        }
                    }
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Counts non-overlapping occurrences by cutting the string after each match until none is
     * left; e.g. "--myboundary{}--myboundary" gives 2, and an empty string gives 0.
     */
    private int stringNumbers(String jsonStr, String boundary) {
        int length = jsonStr.length();
        int cc = 0;
        while (length >= 0) {
            int index = jsonStr.indexOf(boundary);
            if (index >= 0) {
                cc++;
                length = length - index - boundary.length();
                jsonStr = jsonStr.substring(jsonStr.indexOf(boundary) + boundary.length());
            } else {
                break;
            }
        }
        return cc;
    }

    /**
     * @param str      被查找的字符串
     * @param regex    目标字符串（正则）
     * @param position 第几个
     * @return 第 position 个匹配的起始位置，找不到时为 0
     */
    public int findIndex(String str, String regex, int position) {

        // The boundary is compiled as a regular expression; "--myboundary" has no special
        // characters, so it matches literally. Example: in "ab--myboundaryc--myboundary", position
        // 2 gives 15.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        int count = 0;
        int index = 0;
        while (m.find()) {
            count++;
            if (position == count) {
                index = m.start();
                break;
            }
        }
        return index;
    }
}
