/*
 * Rebuilds a text stream that arrives in chunks of any size, with frames separated by the marker
 * "--myboundary", and turns each complete JSON frame into progress figures and duplicate-file
 * groups. appendString adds each chunk to sb, counts the markers and passes every complete frame
 * to judgeBoundaryEnd. That method checks the frame's shape and then calls parseContentData, while
 * the unfinished rest stays in sb for the next call. parseContentData writes progress into static
 * fields of HSFileFinderManager and posts EventBus events for the view. judgeIsEnd recognises the
 * closing frame that carries "count" and marks the search as finished.
 */
package com.jalvora.histor.h100.filefinder.manager;

import com.jalvora.histor.h100.filefinder.bean.DuplicateMsg;
import com.jalvora.histor.h100.filefinder.bean.HSDuplicateFileBean;
import com.jalvora.histor.h100.filefinder.bean.HSDuplicateFileGroupBean;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps buffer state between calls, so one instance must be fed one stream's chunks in the order
 * they arrive.
 */
public class HSParseJsonManager {
    /**
     * Set from the closing frame's "count" value; appendString declares a local count of markers
     * that hides this field.
     */
    private int count;
    /**
     * Becomes true once judgeIsEnd has seen the closing frame.
     */
    private boolean dataLoaded = false;
    /**
     * Holds text not yet consumed; after each call it is empty, starts with a marker, starts at
     * the '{' of an unfinished frame, or still holds the closing frame.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * Also used as a regex by findIndex; it contains no metacharacters, so it matches literally.
     */
    private static String boundary = "--myboundary";
    private static String RIGHT_BRACKET = "]";
    private static String STR_BRACKETL = "{";
    private static String STR_BRACKETR = "}";

    /**
     * Posted as EventBus events, except REFRESH_WHOLE_VIEW, which travels as the text of a
     * DuplicateMsg.
     */
    public static final String REFRESH_VIEW = "refresh_view";
    public static final String REFRESH_WHOLE_VIEW = "refresh_whole_view";
    public static final String REFRESH_PROGRESS_VIEW = "refresh_progress_view";
    public static final String RECEIVE_DATA_SUCCESS = "receive_data_success";

    public HSParseJsonManager() {
    }

    /**
     * 解析后台返回的数据，各帧之间以 --myboundary 分隔
     */
    public void appendString(String str) {
        // Everything below works on the whole buffer, so a frame split across calls is finished by
        // later chunks.
        sb.append(str);

        int count = stringNumbers(sb.toString(), boundary);

        switch (count) {
            case 0:
                // No marker: the buffer is a frame still being received. It is cleared only when
                // it is not the closing frame and it parses as a complete frame; otherwise it
                // waits for more text.
                if ((!judgeIsEnd(sb.toString())) && judgeBoundaryEnd(sb.toString(), false)) {
                    sb.delete(0, sb.length());
                }
                break;
            case 1:
                if (sb.toString().startsWith(boundary)) {
                    if (sb.toString().contains(STR_BRACKETL)) {
                        // Drops the marker and any header text before the frame's '{'. Because the
                        // marker is then gone, the next chunk of this frame comes in with a count
                        // of 0.
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        if ((!judgeIsEnd(sb.toString())) && judgeBoundaryEnd(sb.toString(), false)) {
                            sb.delete(0, sb.length());
                        }
                    }
                } else {
                    // Text before the marker is the tail of the frame kept by the previous call.
                    // It is parsed, and it is dropped whether or not it passed.
                    judgeBoundaryEnd(sb.toString().substring(0, sb.toString().indexOf(boundary)), false);
                    sb.delete(0, sb.indexOf(boundary));
                    if (sb.toString().startsWith(boundary)) {
                        if (sb.toString().contains(STR_BRACKETL)) {
                            sb.delete(0, sb.indexOf(STR_BRACKETL));
                            if ((!judgeIsEnd(sb.toString())) && judgeBoundaryEnd(sb.toString(), false)) {
                                sb.delete(0, sb.length());
                            }
                        }
                    }
                }
                break;
            case 2:
                if (sb.toString().startsWith(boundary)) {
                    // With two markers and a leading one, the text from the first '{' up to the
                    // second marker is one whole frame. Cutting to the last marker leaves only the
                    // next, unfinished frame.
                    judgeBoundaryEnd(sb.toString().contains(STR_BRACKETL) ? sb.toString().substring(sb.toString().indexOf(STR_BRACKETL), sb.toString().lastIndexOf(boundary)) : "", false);
                    sb.delete(0, sb.toString().lastIndexOf(boundary));
                    if (sb.toString().contains(STR_BRACKETL)) {
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        if ((!judgeIsEnd(sb.toString())) && judgeBoundaryEnd(sb.toString(), false)) {
                            sb.delete(0, sb.length());
                        }
                    }
                } else {
                    judgeBoundaryEnd(sb.toString().substring(0, sb.toString().indexOf(boundary)), false);
                    sb.delete(0, sb.indexOf(boundary));
                    // After the prefix is gone the buffer starts at the first marker, so this
                    // takes the complete frame between the two markers.
                    judgeBoundaryEnd(sb.substring(sb.indexOf(STR_BRACKETL), sb.lastIndexOf(boundary)), false);
                    sb.delete(0, sb.lastIndexOf(boundary));
                    if (sb.toString().contains(STR_BRACKETL)) {
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        if ((!judgeIsEnd(sb.toString())) && judgeBoundaryEnd(sb.toString(), false)) {
                            sb.delete(0, sb.length());
                        }
                    }
                }
                break;
            default:
                if (count > 2) {
                    // Frame i lies between the i-th and (i+1)-th marker. sb is not changed until
                    // the last pass, so every offset from findIndex stays valid. Each frame is
                    // parsed with forward=true to skip its header, and frames that fail the check
                    // are lost when the buffer is cut.
                    for (int i = 1; i <= count; i++) {
                        if (i < count) {
                            int indexStart = findIndex(sb.toString(), boundary, i);
                            int indexEnd = findIndex(sb.toString(), boundary, i + 1);
                            String jsonData = sb.toString().substring(indexStart, indexEnd);

                            if (i == 1) {
                                String preData = sb.toString().substring(0, indexStart);
                                judgeBoundaryEnd(preData, true);
                            }
                            judgeBoundaryEnd(jsonData, true);
                        } else {
                            // Last pass: keep only the text from the final marker on, which is
                            // handled as the start of a new frame.
                            sb.delete(0, sb.toString().lastIndexOf(boundary));
                            if (sb.toString().contains(STR_BRACKETL)) {
                                sb.delete(0, sb.indexOf(STR_BRACKETL));
                                if ((!judgeIsEnd(sb.toString())) && judgeBoundaryEnd(sb.toString(), false)) {
                                    sb.delete(0, sb.length());
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * 单帧数据解析传递
     *
     * @param str     解析的json
     * @param forward 为true时先截去第一个{之前的内容
     */
    private boolean judgeBoundaryEnd(String str, boolean forward) {
        // Anything shorter than 5 characters cannot hold the positions checked below.
        if (str.length() < 5) {
            return false;
        }

        String jsonMsg;
        String headerOne;
        String headerTwo;
        String headerInner;
        String tailOne;

        try {
            if (forward) {
                // Without '{' the text is used as it is and logged; it then fails the '{' check.
                int index = str.indexOf(STR_BRACKETL);
                if (index >= 0) {
                    jsonMsg = str.substring(index, str.length());
                } else {
                    KLog.e("jwffailed", str);
                    jsonMsg = str;
                }
            } else {
                jsonMsg = str;
            }
            // A frame is taken as complete when it starts with '{' and ends so that the characters
            // 5, 3 and 1 from the end are '}', ']' and '}'. For example "{...}\n]\n}" passes, but
            // a frame cut off after "}\n]" does not.
            headerOne = String.valueOf(jsonMsg.charAt(0));
            headerTwo = String.valueOf(jsonMsg.charAt(jsonMsg.length() - 3));
            headerInner = String.valueOf(jsonMsg.charAt(jsonMsg.length() - 5));
            tailOne = String.valueOf(jsonMsg.charAt(jsonMsg.length() - 1));
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (headerOne.equals(STR_BRACKETL) && tailOne.equals(STR_BRACKETR) &&
                headerTwo.equals(RIGHT_BRACKET) && headerInner.equals(STR_BRACKETR)) {
            try {
                // The chunks hold raw bytes as ISO-8859-1 characters. Turning them back into bytes
                // and decoding those as UTF-8 restores multi-byte text such as non-Latin file
                // names.
                parseContentData(new String(jsonMsg.toString().getBytes("iso-8859-1"), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // True means the frame was consumed, even if parseContentData hit a JSON error.
            return true;
        }
        return false;
    }

    /**
     * 将json单帧数据的内容填到实体类等待填新发送
     */
    private void parseContentData(String jsonData) {
        JSONObject jsonObject;
        int percentProgress = 0;
        int allDuplicateCount = 0;
        try {
            jsonObject = new JSONObject(jsonData);

            if (jsonObject.has("progress")) {
                JSONArray jsonArray = (JSONArray) jsonObject.get("progress");
                // When there are several entries, the last one's figures remain in percentProgress
                // and allDuplicateCount.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = (JSONObject) jsonArray.get(i);
                    int status = Integer.valueOf(jo.get("stat").toString());
                    int section = Integer.valueOf(jo.get("section").toString());
                    int countAll = Integer.valueOf(jo.get("count_all").toString());
                    int countDone = Integer.valueOf(jo.get("count_done").toString());
                    int countDuplicate = Integer.valueOf(jo.get("count_repeat").toString());
                    allDuplicateCount = countDuplicate;
                    long momentDie = Long.valueOf(jo.get("moment_die").toString());
                    // Float division, so 30 done of 120 gives 25. If count_all is 0 and count_done
                    // is 0 the result is NaN, which Math.round turns into 0.
                    percentProgress = Math.round(((float) countDone / (float) countAll) * 100);
                    HSFileFinderManager.saveMomentDie = momentDie;
                    HSFileFinderManager.currentSection = section;
                    // Scan progress is scaled by queryProportion and added to the receive share.
                    // With a proportion of 0.8, 25 becomes 20, and the sum is capped at 100.
                    HSFileFinderManager.queryPercent = (int) (percentProgress * HSFileFinderManager.queryProportion);
                    HSFileFinderManager.percent = HSFileFinderManager.queryPercent + HSFileFinderManager.receivePercent;
                    HSFileFinderManager.percent = HSFileFinderManager.percent > 100 ? 100 : HSFileFinderManager.percent;

                    KLog.e("jwfpercent0", "doneCount: " + countDone + " allCount: " + countAll + " percent:  " + HSFileFinderManager.percent);
                    EventBus.getDefault().post(REFRESH_PROGRESS_VIEW);

                    // stat 2 is stored as the finder state; judgeIsEnd later checks the same
                    // value.
                    if (status == 2) {
                        HSFileFinderManager.mFileFinderState = status;
                        EventBus.getDefault().post(REFRESH_VIEW);
                    }
                }
            }

            if (jsonObject.has("data")) {
                JSONArray dataObject = (JSONArray) jsonObject.get("data");

                ArrayList<HSDuplicateFileGroupBean> groupBeanList = new ArrayList<>();
                HSDuplicateFileGroupBean groupBean;
                ArrayList<HSDuplicateFileBean> fileBeanList;
                HSDuplicateFileBean fileBean;

                for (int i = 0; i < dataObject.length(); i++) {
                    JSONObject jsonObj = (JSONObject) dataObject.get(i);
                    if (jsonObj.has("data_group")) {
                        JSONArray array = (JSONArray) jsonObj.get("data_group");

                        for (int j = 0; j < array.length(); j++) {
                            JSONObject group = (JSONObject) array.get(j);

                            // group_id and hash must be present; a missing key throws
                            // JSONException, which skips the rest of this frame. Progress fields
                            // set above stay updated.
                            int groupId = Integer.valueOf(group.get("group_id").toString());
                            String hash = group.get("hash").toString();

                            groupBean = new HSDuplicateFileGroupBean();
                            groupBean.setGroupId(groupId);
                            groupBean.setHash(hash);

                            if (group.has("repeat_list")) {
                                JSONArray list = (JSONArray) group.get("repeat_list");
                                fileBeanList = new ArrayList<>();
                                // Starts as " " so the first file of each group shows its folder.
                                // Paths /a/x, /a/y, /b/z give true, false, true.
                                String preFileParentPath = " ";
                                for (int k = 0; k < list.length(); k++) {
                                    JSONObject jo = (JSONObject) list.get(k);
                                    String filePath = jo.get("path").toString();
                                    String fileParentPath = filePath.substring(0, filePath.lastIndexOf("/"));
                                    String fileName = jo.get("name").toString();
                                    long fileSize = Long.valueOf(jo.get("size").toString());
                                    long fileTime = Long.valueOf(jo.get("mtime").toString());
                                    int defaultChoose = Integer.valueOf(jo.get("choose").toString());

                                    // Text after the last '.', such as "gz" for "a.tar.gz"; a name
                                    // with no dot gives the whole name.
                                    String extraName = fileName.substring(fileName.lastIndexOf(".") + 1);

                                    fileBean = new HSDuplicateFileBean();

                                    fileBean.setGroupId(groupId);
                                    fileBean.setFileName(fileName);
                                    fileBean.setFilePath(filePath);
                                    fileBean.setFileParentPath(fileParentPath);
                                    fileBean.setFileSize(fileSize);
                                    fileBean.setFileTime(fileTime * 1000);
                                    // choose 0 marks the default pick; it is pre-selected only
                                    // when mFilterType is 1002.
                                    fileBean.setDefaultChoose(defaultChoose == 0);
                                    fileBean.setSelected((defaultChoose == 0) && (HSFileFinderManager.mFilterType == 1002));
                                    fileBean.setShowingPath(!preFileParentPath.equals(fileParentPath));
                                    fileBean.setExtraName(extraName);
                                    fileBeanList.add(fileBean);
                                    preFileParentPath = fileParentPath;
                                }

                                groupBean.setmDuplicateFileBeen(fileBeanList);
                            }
                            // Groups without repeat_list are still added, with no file list set.
                            groupBeanList.add(groupBean);
                        }
                    }
                }

                if (groupBeanList.size() > 0) {
                    DuplicateMsg msg = new DuplicateMsg();
                    msg.setMsg(REFRESH_WHOLE_VIEW);
                    // Read before updateData runs, so it reflects the earlier list size. With 10
                    // groups held and 5 new ones, startPos is 9 and count is 5.
                    msg.setStartPos(HSFileFinderManager.getInstance().getDuplicateFileGroupList().size() == 0 ? 0 : HSFileFinderManager.getInstance().getDuplicateFileGroupList().size() - 1);
                    msg.setCount(groupBeanList.size());
                    HSFileFinderManager.getInstance().updateData(groupBeanList);
                    // percentProgress is 0 unless this same frame carried a progress entry at 100,
                    // so the receive share is only recomputed by frames that carry both blocks.
                    if (percentProgress == 100) {
                        if (allDuplicateCount != 0) {
                            // Share of expected groups received so far: 40 of 80 gives 50, which
                            // is then scaled by dataReceiveProportion.
                            int perSend = Math.round(((float) HSFileFinderManager.mDuplicateFileGroupList.size() / (float) allDuplicateCount) * 100);
                            HSFileFinderManager.receivePercent = (int) (perSend * HSFileFinderManager.dataReceiveProportion);
                            HSFileFinderManager.percent = HSFileFinderManager.queryPercent + HSFileFinderManager.receivePercent;
                            HSFileFinderManager.percent = HSFileFinderManager.percent > 100 ? 100 : HSFileFinderManager.percent;

                            KLog.e("jwfpercent1", "queryPercent: " + HSFileFinderManager.queryPercent + " receivePercent: " + HSFileFinderManager.receivePercent
                                    + " percent:  " + HSFileFinderManager.percent);
                        }
                    }
                    EventBus.getDefault().post(msg);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Detects the closing frame by parsing the text from the first '{' to the first '}'. An
     * unfinished or nested object fails to parse and gives false.
     */
    private boolean judgeIsEnd(String str) {
        if (str != null && str.contains(STR_BRACKETL) && str.contains(STR_BRACKETR)) {
            str = str.substring(str.indexOf(STR_BRACKETL), (str.indexOf(STR_BRACKETR) + 1));
            try {
                JSONObject jsonObject = new JSONObject(str);
                if (jsonObject.has("count")) {
                    dataLoaded = true;
                    count = (int) jsonObject.get("count");

                    KLog.e("jwfgetlistlongframe", "judgeIsEnd: " + count + "  dataLoaded: " + dataLoaded);
                    HSFileFinderManager.isFileFinding = false;
                    // If the scan already reported stat 2, only the view is refreshed; otherwise
                    // the state becomes 3 and success is posted.
                    if (HSFileFinderManager.mFileFinderState == 2) {
                        EventBus.getDefault().post(REFRESH_VIEW);
                    } else {
                        HSFileFinderManager.mFileFinderState = 3;
                        EventBus.getDefault().post(RECEIVE_DATA_SUCCESS);
                    }

                    // Returning true makes appendString keep the buffer rather than clear it.
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * Counts non-overlapping matches by cutting the string after each one. For example,
     * "--myboundary{}--myboundary" gives 2.
     */
    private int stringNumbers(String string, String itemChar) {

        int num = 0;
        int startIndex = string.length();
        while (startIndex >= 0) {
            int beginIndex = string.indexOf(itemChar);
            if (beginIndex < 0) {
                break;
            } else {
                num++;
                startIndex -= (beginIndex + itemChar.length());
                string = string.substring(beginIndex + itemChar.length());
            }
        }
        return num;
    }

    /**
     * Returns the start offset of the count-th match, counting from 1, or 0 when there are fewer
     * matches. searchStr is compiled as a regex.
     */
    public int findIndex(String str, String searchStr, int count) {
        int index = 0;
        int tmp = 0;
        Pattern pattern = Pattern.compile(searchStr);
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            tmp++;
            if (count == tmp) {
                index = matcher.start();
                break;
            }
        }
        return index;
    }
}
