/*
 * Turns JSON text into in-memory structures. parseFrame reads per-date or per-name group counts
 * and expands them into one placeholder HSFileItemForOperation per file plus one HSFrameListBean
 * per group. parseList reads one page of file entries into HSFileItem objects. parseAlbumList
 * reads a timeline album list through Gson. Each method catches its parse errors and returns what
 * it had built, so callers must allow for empty, partial or null results.
 */
package com.jalvora.histor.filesmodel.h100i.local;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.bean.h100.ImageBtoBean;
import com.jalvora.histor.h100.babyAlbum.data.beans.AllBabyAlbumBean;
import com.jalvora.histor.h100.babyAlbum.data.beans.BabyAlbumBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HSParseUtil {
    /**
     * Returns a map with two keys: defaultList holds one placeholder per file, in order, and
     * frameList holds one bean per group with its count and its start offset into defaultList.
     * Example: groups with counts 3 and 2 give frames starting at 0 and 3, and placeholders at
     * positions 0 to 4. Both values stay null when the text is not JSON or lacks the chosen array.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, ArrayList> parseFrame(String content, int mode) {

        String arrName = null;
        ArrayList<HSFileItemForOperation> defaultList = null;//定义一个集合
        ArrayList<HSFrameListBean> frameList = null;

        Map<String, ArrayList> map = new HashMap<String, ArrayList>();

        // Time modes read list_time and name modes read list_name; any other mode leaves arrName
        // null.
        if (HSModeType.TimeMode.getModeType() == mode || HSModeType.TimeModeOrder.getModeType() == mode) {//按照时间模式
            arrName = "list_time";
        } else if (HSModeType.NameMode.getModeType() == mode || HSModeType.NameModeReverseOrder.getModeType() == mode) {//按照名称模式
            arrName = "list_name";
        }

        try {
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject.has(arrName)) {
                defaultList = new ArrayList<HSFileItemForOperation>();//定义一个集合，用来保存每个JSONObject
                JSONArray jsonArray = (JSONArray) jsonObject.get(arrName);
                frameList = new ArrayList<HSFrameListBean>();
                // position is the index across all groups, unlike j, which restarts at 0 in each
                // group.
                int position = 0;//记录文件的位置，下标
                // An empty array still yields two empty, non-null lists.
                if (jsonArray.length() > 0) {
                    // start is the running sum of the counts of the groups kept so far, and
                    // becomes each frame's startIndex.
                    int start = 0;//用来记录开始的下标
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject object = (JSONObject) jsonArray.get(i);
                        int count = (int) object.get("count");

                        HSFrameListBean frameListBean = new HSFrameListBean();
                        frameListBean.setCount(count);
                        frameListBean.setStartIndex(start);
                        if (HSModeType.TimeMode.getModeType() == mode || HSModeType.TimeModeOrder.getModeType() == mode) {//按照时间模式
                            String dateStr = object.get("date").toString();
                            // An entry with an empty date is dropped before start grows, so its
                            // count takes no slots and the next kept frame begins where the
                            // previous kept one ended.
                            if (TextUtils.isEmpty(dateStr)) {
                                continue;
                            }
                            int date = Integer.valueOf(dateStr);
                            frameListBean.setDate(date);
                            for (int j = 0; j < count; j++) {
                                HSFileItemForOperation itemForOperation = new HSFileItemForOperation();
                                itemForOperation.setDate(date);
                                // headerId is 1-based, while frameListIndex is the index of the
                                // frame in frameList; both skip the left-out entries.
                                itemForOperation.setHeaderId(frameList.size() + 1);
                                itemForOperation.setIndex(j);
                                itemForOperation.setSelected(false);
                                itemForOperation.setFrameListIndex(frameList.size());
                                itemForOperation.setCount(count);
                                itemForOperation.setPosition(position);
                                position++;
                                defaultList.add(itemForOperation);
                            }
                        } else if (HSModeType.NameMode.getModeType() == mode || HSModeType.NameModeReverseOrder.getModeType() == mode) {//按照名称模式
                            String name = object.get("name").toString();
                            frameListBean.setName(name);
                            for (int j = 0; j < count; j++) {
                                HSFileItemForOperation itemForOperation = new HSFileItemForOperation();
                                itemForOperation.setName(name);
                                itemForOperation.setIndex(j);
                                itemForOperation.setSelected(false);
                                // Name mode never skips an entry, so the JSON index i here equals
                                // frameList.size(); no header id is set in this mode.
                                itemForOperation.setFrameListIndex(i);
                                itemForOperation.setCount(count);
                                itemForOperation.setPosition(position);
                                position++;
                                defaultList.add(itemForOperation);
                            }
                        }

                        start += count;
                        frameList.add(frameListBean);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("defaultList", defaultList);
        map.put("frameList", frameList);
        return map;
    }


    /**
     * Parses the l array of one page into HSFileItem objects, keeping source order. Keys p, s, d
     * and q are read with get and must be present; every other key falls back to a default. A JSON
     * error stops the loop, and items parsed before it are still returned; text without l gives an
     * empty list.
     */
    public static ArrayList<HSFileItem> parseList(String content) {
        JSONObject jsonObject;
        ArrayList<HSFileItem> arrayListItemBean = new ArrayList<HSFileItem>();
        try {
            jsonObject = new JSONObject(content);
            if (jsonObject.has("l")) {
                JSONArray jsonArray = (JSONArray) jsonObject.get("l");
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject js = (JSONObject) jsonArray.get(j);
                    HSFileItem itemBean = new HSFileItem();
                    String p = (String) js.get("p");//文件路径
                    String filePath = "/drives/" + p;//拼接绝对路径
                    // Reading through toString accepts the value as either a JSON number or a
                    // string.
                    long s = Long.valueOf(js.get("s").toString());//文件最后修改的时间 ,long
                    int date = Integer.valueOf(js.get("d").toString());//文件日期
                    String t = null;
                    if (js.has("t")) {
                        t = js.get("t").toString();//文案名称的首字母
                    }
                    int isCollect = 0;
                    if (js.has("c")) {
                        isCollect = js.getInt("c");//是否是收藏的
                    }
                    boolean isHaveTh = true;//是否有缩略图
                    ImageBtoBean fileBelongTo = null;
                    // When b is present, the whole entry object, not only the b value, is handed
                    // to Gson.
                    if (js.has("b")) {
                        Type type = new TypeToken<ImageBtoBean>() {
                        }.getType();
                        ImageBtoBean item = new Gson().fromJson(js.toString(), type);
                        fileBelongTo = item;
                    }
                    long q = Long.valueOf(js.get("q").toString());//文件的大小
                    // lastIndexOf gives -1 when the character is absent, so a path without / keeps
                    // the whole path as the name, and a name without a dot becomes its own
                    // extension; for example, photos/a.jpg gives a.jpg and jpg.
                    String fileName = p.substring(p.lastIndexOf("/") + 1);
                    String extraName = fileName.substring(fileName.lastIndexOf(".") + 1);

                    // The thumbnail flag starts true, and only a th value other than 1 clears it,
                    // so a missing th counts as having a thumbnail.
                    if (js.has("th")) {
                        int th = js.getInt("th");
                        if (th != 1) {
                            isHaveTh = false;//没有缩略图
                        }
                    }
                    String picOrVid = "";

                    if (js.has("f")) {
                        picOrVid = js.getString("f");
                    }

                    // albumId stays null when absent, whereas f and o default to empty strings.
                    String albumId = null;
                    if (js.has("id")) {
                        albumId = js.getString("id");
                    }
                    int addTime = 0;
                    if (js.has("at")) {
                        addTime = js.getInt("at");
                    }
                    String picUploader = "";
                    if (js.has("o")) {
                        picUploader = js.getString("o");
                    }
                    // -1 marks an entry without len.
                    long length = -1;
                    if (js.has("len")) {
                        length = js.getLong("len");
                    }

                    itemBean.setVideoLength(length);
                    itemBean.setAlbumId(albumId);
                    itemBean.setPicUploader(picUploader);
                    itemBean.setAddTime(addTime);
                    itemBean.setPicOrVid(picOrVid);
                    itemBean.setDate(date);
                    itemBean.setNameAZ(t);
                    itemBean.setFilePath(filePath);
                    itemBean.setModifyDate(s * 1000);// s是秒，改成毫秒
                    itemBean.setFileName(fileName);
                    itemBean.setExtraName(extraName);
                    itemBean.setSelected(false);
                    itemBean.setDirectory(false);
                    itemBean.setFileSize(q);
                    itemBean.setIsCollect(isCollect);
                    itemBean.setBelongTo(fileBelongTo);
                    itemBean.setIsHaveTh(isHaveTh);
                    arrayListItemBean.add(itemBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayListItemBean;
    }

    /**
     * 解析全部时光轴数据
     *
     * @param content
     * @param type    时光轴类型，宝宝档案 0， 其他 1
     * @return
     */
    public static List<BabyAlbumBean> parseAlbumList(String content, int type) {
        // Returns null when Gson throws, or when it yields no object for the text, because the
        // getter call on null then lands in the catch; otherwise it returns the bean's album list.
        List<BabyAlbumBean> babyAlbumBeanList = null;
        try {
            Gson gson = new Gson();
            AllBabyAlbumBean allBabyAlbumBean = gson.fromJson(content, AllBabyAlbumBean.class);
            babyAlbumBeanList = allBabyAlbumBean.getBabyAlbumBeanList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return babyAlbumBeanList;
    }
}
