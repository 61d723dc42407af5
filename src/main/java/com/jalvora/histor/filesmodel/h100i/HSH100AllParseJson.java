/*
 * Reassembles a streamed, boundary-delimited listing response into JSON objects and turns them
 * into file items for a UI handler. Callers feed raw text chunks to appendString in arrival order.
 * The chunks build up in sb, and the number of "--myboundary" markers in it decides how the buffer
 * is split into parts. Each complete part goes through judgeBoundaryEnd, which checks its bracket
 * shape, re-decodes it as UTF-8 and passes it to the directory-list or the search parser,
 * depending on the constructor used. Both parsers fill HSListBean objects; sortData converts these
 * into HSFileItemForOperation entries sent as message 3003, while judgeIsEnd reports a count
 * object as message 3004 or maps an error code to another signal.
 */
package com.jalvora.histor.filesmodel.h100i;

import android.os.Handler;
import android.os.Message;

import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.w100.HSListBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**H100  非递归查询json解析
 */
public class HSH100AllParseJson {
    /**
     * Carries unparsed text between appendString calls. Each call appends to it and deletes
     * whatever prefix it has used, so a part split across chunks is completed by later calls.
     */
    private StringBuilder sb;
    private static String RIGHT_QUOTAITION_MARKS = "\"";
    /**
     * Separator between parts in the stream. stringNumbers matches it as plain text and findIndex
     * matches it as a regex.
     */
    private static String boundary="--myboundary";
    private static String EXCLAMATION_POINT = "!";
    private static String LEFT_BRACKET = "[";
    private static String RIGHT_BRACKET = "]";
    private static String STR_BRACKETR = "}";
    private static String STR_BRACKETL = "{";
    /**
     * Beans from the latest directory-list part. parseContentData replaces it on every call and
     * recycleData releases it; search parsing uses a local list instead.
     */
    private List<HSListBean> listBeans ;
    String TAG = getClass().getSimpleName();
    /**
     * Parent directory that sortData uses to build a full path when a bean has no path of its own.
     * It stays null under the search constructor, where every bean is given a path.
     */
    private String path;

    /**
     * For directory listings: isSearch stays false, so complete parts go to parseContentData.
     */
    public HSH100AllParseJson(String path, HSFileManager.FileTypeFilter fileTypeFilter) {
        this.path = path;
        sb = new StringBuilder();
        this.fileTypeFilter = fileTypeFilter;
    }


    private HSFileManager.FileTypeFilter fileTypeFilter;
    private boolean flag = true;
    private boolean isSearch = false;
    //搜索
    public HSH100AllParseJson(boolean isSearch) {
        sb = new StringBuilder();
        // With true, complete parts are routed to parseContentSearchData; path is left unset.
        this.isSearch = isSearch;
    }

    /**
     * Total from the last count object that judgeIsEnd parsed.
     */
    private int count;
    /**
     * Chunks must arrive in stream order, since every branch assumes the start of the buffer
     * continues the text kept by the previous call. After each branch the buffer holds only the
     * unfinished tail, cut to begin at its first '{' once one has arrived.
     */
    public void appendString(Handler handler,String str){
        sb.append(str);
        /**
         * 按缓冲区中边界字符串的个数分别处理
         */
        int num = stringNumbers(sb.toString(),boundary);
        switch (num){
            // No boundary: the buffer continues a part already begun. An end or error object is
            // checked first. Otherwise the whole buffer is tried as a complete part and cleared
            // only if accepted; if not, it waits for more chunks.
            case 0://没有边界
                if(!judgeIsEnd(handler, sb.toString())){
                    if(judgeBoundaryEnd(handler, sb.toString(),false)){
                        sb.delete(0, sb.length());
                    }
                }
                break;
            case 1: //只有一个边界
                // Boundary at the start: the part header up to the first '{' is dropped. If no '{'
                // has arrived yet, nothing is removed and a later chunk decides.
                if(sb.toString().startsWith(boundary)){//左边框
                    if(sb.toString().contains(STR_BRACKETL)) {//里面有{  抹掉之前的
                        sb.delete(0, sb.indexOf(STR_BRACKETL));

                        if(!judgeIsEnd(handler, sb.toString())){
                            if(judgeBoundaryEnd(handler, sb.toString(),false)){
                                sb.delete(0, sb.length());
                            }
                        }
                    }
                }else if(sb.toString().contains(boundary)){ //右边框
                    // Boundary in the middle: the text before it ends the previous part and is
                    // parsed on its own, with the result ignored. The buffer is then cut to begin
                    // at the boundary and handled as in the branch above.
                    judgeBoundaryEnd(handler, sb.toString().substring(0, sb.toString().indexOf(boundary)),false);
                    sb.delete(0, sb.indexOf(boundary));
                    if(sb.toString().startsWith(boundary)){
                        if(sb.toString().contains(STR_BRACKETL)){
                            sb.delete(0, sb.indexOf(STR_BRACKETL));
                            if(!judgeIsEnd(handler, sb.toString())){
                                if(judgeBoundaryEnd(handler, sb.toString(),false)){
                                    sb.delete(0, sb.length());
                                }
                            }
                        }
                    }
                }
                break;
            case 2: //有两个边界
                // Two boundaries, the first at the start: the text from the first '{' to the
                // second boundary is one complete part. If the first '{' lies only after the
                // second boundary, as when the first header has no body, substring throws. The
                // error is logged and the empty string fails judgeBoundaryEnd's length check.
                if(sb.toString().startsWith(boundary)){
                    String substring = "";
                    try {
                        if(sb.toString().contains(STR_BRACKETL)) {
                            substring = sb.toString().substring(sb.toString().indexOf(STR_BRACKETL), sb.toString().lastIndexOf(boundary));
                        }
                    }catch (StringIndexOutOfBoundsException e){
                        KLog.e("case 2",e.toString());
                    }

                    judgeBoundaryEnd(handler, substring,false);
                    // Keep only the second part, from its boundary onward, and treat it like the
                    // one-boundary case.
                    sb.delete(0, sb.toString().lastIndexOf(boundary));
                    if(sb.toString().contains(STR_BRACKETL)) {
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        if(!judgeIsEnd(handler, sb.toString())){
                            if(judgeBoundaryEnd(handler, sb.toString(),false)){
                                sb.delete(0, sb.length());
                            }
                        }
                    }
                }
                else {
                    // With num equal to 2 this test always holds. The prefix before the first
                    // boundary finishes the previous part; then the text from the first '{' to the
                    // last boundary is parsed as the middle part.
                    if(sb.toString().contains(boundary)){
                        judgeBoundaryEnd(handler, sb.toString().substring(0, sb.toString().indexOf(boundary)),false);   //提取出上一张数据
                        sb.delete(0, sb.toString().indexOf(boundary));
                        String substring = "";
                        try {
                            if(sb.toString().contains(STR_BRACKETL)){
                                substring = sb.substring(sb.indexOf(STR_BRACKETL), sb.lastIndexOf(boundary));
                            }
                        }catch (StringIndexOutOfBoundsException e){
                            KLog.e("case 2 else",e.toString());
                        }

                        judgeBoundaryEnd(handler, substring,false);
                        sb.delete(0, sb.lastIndexOf(boundary));

                    }

                    // Whatever follows the last boundary starts a new part, which is either
                    // completed now or kept for later chunks.
                    if(sb.toString().contains(STR_BRACKETL)) {
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        if(!judgeIsEnd(handler, sb.toString())){
                            if(judgeBoundaryEnd(handler, sb.toString(),false)){
                                sb.delete(0, sb.length());
                            }
                        }
                    }

                }

                break;
            // Three or more boundaries: the text between two consecutive boundaries is complete
            // and is parsed with boo set, so its header is cut at the first '{'. With num 3, for
            // example, i = 1 and 2 parse the two enclosed parts, i = 1 also parses the leftover
            // before the first boundary, and i = 3 keeps the tail. Only that tail is checked by
            // judgeIsEnd.
            default: //>2 一次给了多个列表数据
                for(int i = 1;i<=num;i++){
                    if(i<num){//取第i个与第i+1个边界之间的数据
                        int start = findIndex(sb.toString(), boundary, i);
                        int end = findIndex(sb.toString(), boundary, i+1);
                        String substring = sb.toString().substring(start, end);
                        if(i == 1){   // 第一个 提取上一次余下数据
                            judgeBoundaryEnd(handler, sb.toString().substring(0, start), true);
                        }
                        judgeBoundaryEnd(handler, substring, true);
                    }else {
                        // Last iteration: drop everything before the final boundary, which the
                        // earlier iterations have already parsed.
                        sb.delete(0, sb.toString().lastIndexOf(boundary) );
                        if(sb.toString().contains(STR_BRACKETL)) {
                            sb.delete(0, sb.indexOf(STR_BRACKETL));

                            if(!judgeIsEnd(handler, sb.toString())){
                                if(judgeBoundaryEnd(handler, sb.toString(),false)){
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
     * Accepts a part only when it starts with '{', ends with '}' and has ']' two characters before
     * that final '}'. Any other shape returns false, so the caller keeps buffering. With boo true,
     * text before the first '{' is cut first; if there is no '{', the string is checked unchanged
     * and fails the start test.
     */
    private boolean judgeBoundaryEnd(Handler handler,String str,boolean boo){//boo为true时先从第一个{开始截取
        // Shorter strings cannot hold the three checked positions. This also rejects the empty
        // substring left by a failed extraction.
        if(str.length()<3){
            return false;
        }
        if(boo){//一开始一次性能给很多的时候
            int start = str.indexOf(STR_BRACKETL);
            if(start>=0){
             str = str.substring(start, str.length());
            }else {
                KLog.e("jwffailed",str);
            }
        }
        String start = String.valueOf(str.charAt(0));
        String end = String.valueOf(str.charAt(str.length() - 3));
        String end_end = String.valueOf(str.charAt(str.length() - 1));
        if(start.equals(STR_BRACKETL)&&end_end.equals(STR_BRACKETR)&&end.equals(RIGHT_BRACKET)){
            try {
                // Each char is turned back into one byte with ISO-8859-1 and the bytes are read as
                // UTF-8, rebuilding multi-byte characters that arrived as separate Latin-1 chars.
                String json=new String(str.toString().getBytes("iso-8859-1"),"utf-8");
                KLog.e(TAG,"judgeBoundaryEnd");
                if(isSearch){
                    parseContentSearchData(handler,json);
                }else {
                    parseContentData(handler,json);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // True means the part was consumed even if JSON parsing inside the parser failed, so
            // the caller clears the buffer anyway.
            return true;
        }else {
            return false;
        }
    }

    /**
     * Parses one directory-list object. ctime, mtime, size and isdir must be present on every
     * entry; if one is missing, the outer catch ends parsing and no message is sent for the part.
     * The other fields are read only when present or non-null.
     */
    private void parseContentData(Handler handler,String json) {
        KLog.e(TAG,"parseContentData result:" +json);
        listBeans = new ArrayList<HSListBean>();
        try {
            JSONObject parentjson = new JSONObject(json);
            if (parentjson.has("list")) {
                //数据列表
                JSONArray jsonchildArray = (JSONArray) parentjson.get("list");
                for (int j = 0; j < jsonchildArray.length(); j++) {
                    JSONObject jsonInChildArray = (JSONObject) jsonchildArray.get(j);
                    // Going through toString accepts numbers or numeric strings. A non-numeric
                    // value throws NumberFormatException, and a non-integer isdir throws
                    // ClassCastException; neither is caught in this class.
                    long ctime = Long.valueOf(jsonInChildArray.get("ctime").toString());
                    long mtime = Long.valueOf(jsonInChildArray.get("mtime").toString());
                    String name = null;
                    if(jsonInChildArray.has("name")){
                        name = (String) jsonInChildArray.get("name");
                    }
                    long size = Long.valueOf(jsonInChildArray.get("size").toString());
                    int isdir = (int) jsonInChildArray.get("isdir");
                    HSListBean listBean = null;
                    try {
                        listBean = new HSListBean();
                        listBean.setName(name);
                        listBean.setCtime(ctime);
                        listBean.setMtime(mtime);
                        listBean.setIsdir(isdir);
                        listBean.setSize(size);
                        if(jsonInChildArray.has("fs_ids")){
                            listBean.setId(Long.valueOf(jsonInChildArray.get("fs_ids").toString()));
                        }

                        if(!jsonInChildArray.isNull("double_backup_status")){
                            listBean.setDouble_backup_status((Integer)jsonInChildArray.get("double_backup_status"));
                        }
                        if(!jsonInChildArray.isNull("file_attr")){
                            listBean.setFile_attr((Integer) jsonInChildArray.get("file_attr"));
                        }

                        // Any value other than 1 counts as read-only.
                        if(!jsonInChildArray.isNull("writeable")){ //可写（1） ｜ 只读（0）
                                if((Integer)jsonInChildArray.get("writeable")==1){
                                    listBean.setWriteable(true);
                                }else{
                                    listBean.setWriteable(false);
                                }
                        }

                        String thumbs = null;
                        if (jsonInChildArray.has("thumbs")) {
                            thumbs = (String) jsonInChildArray.get("thumbs");
                        }
                        listBean.setThumbs(thumbs);
                        if(jsonInChildArray.has("isDLNA")){
                            listBean.setDLNA((int) jsonInChildArray.get("isDLNA"));
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A JSONException here leaves the whole method, so entries already
                        // collected from this part are not sent either.
                        return;
                    }

                    listBeans.add(listBean);

                }
                KLog.e(TAG,"parseContentData" );
                // An empty list sends no 3003 message.
                if((null!=listBeans )&& (listBeans.size()>0)){

                    sortData(handler,listBeans);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses one search result object from search_list. Each entry must have a full path, and the
     * name is its last segment, e.g. "/music/a.mp3" gives "a.mp3". ctime, id, thumbs and DLNA are
     * not read, and any exception drops the whole part.
     */
    private void parseContentSearchData(Handler handler,String json){
        try {
            JSONObject parentjson = new JSONObject(json);
            if(parentjson.has("search_list")){
                JSONArray searchlist = parentjson.getJSONArray("search_list");
                List<HSListBean> listBeen = new ArrayList<HSListBean>();
                // An empty result sends nothing to the handler.
                if(searchlist.length()>0){
                    for (int i = 0; i < searchlist.length(); i++) {
                        JSONObject obj = searchlist.getJSONObject(i);
                        HSListBean listBean=new HSListBean();
                        String path = obj.getString("path");
                        listBean.setPath(path);
                        File file = new File(path);
                        String name = file.getName();
                        if(!obj.isNull("double_backup_status")){
                            listBean.setDouble_backup_status(obj.getInt("double_backup_status"));
                        }
                        if(!obj.isNull("file_attr")){
                            listBean.setFile_attr((Integer) obj.get("file_attr"));
                        }

                        listBean.setName(name);
                        listBean.setSize(obj.getLong("size"));
                        listBean.setMtime(obj.getLong("mtime"));
                        listBean.setIsdir(obj.getInt("isdir"));
                        if(!obj.isNull("writeable")){
                            if((Integer) obj.get("writeable")==1)
                                listBean.setWriteable(true);
                            else
                                listBean.setWriteable(false);

                        }

                        listBeen.add(listBean);
                    }

                    sortData(handler,listBeen);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Converts beans into HSFileItemForOperation entries in the same order and sends them as
     * message 3003, with the list in obj. The message is sent even when every entry was skipped,
     * so the list may be empty.
     */
    private void sortData(Handler handler,List<HSListBean> listBeans) {
        ArrayList<HSFileItemForOperation> fileList = new ArrayList<>();
        String fileName;
        for (int j = 0; j < listBeans.size(); j++){
            fileName = listBeans.get(j).getName();
            // Example: with path "/media" and a bean named "a.mp4" with no path, filePath is
            // "/media/a.mp4".
            String filePath = ToolUtils.isEmpty(listBeans.get(j).getPath()) ? path + "/" + fileName : listBeans.get(j).getPath() ;
            long modityTimeSeconds = listBeans.get(j).getMtime();
            int isdir = listBeans.get(j).getIsdir();
            long filesize = listBeans.get(j).getSize();
            int double_backup_status = listBeans.get(j).getDouble_backup_status();
            int file_attr = listBeans.get(j).getFile_attr();
            // Entries whose file_attr is 15 are left out of the result.
            if(file_attr == 15){
                continue;
            }
            long id = listBeans.get(j).getId();
            String thumbs = listBeans.get(j).getThumbs();
            boolean isWriteable = listBeans.get(j).isWriteable();
            boolean isDirectory = isdir == 1;
            // The extension is the text after the last dot, e.g. "a.tar.gz" gives "gz". It is null
            // for directories and "" for a name without a dot or a null name.
            String extraName = isDirectory ? null : fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".") + 1) : "";
            setFileItem(thumbs,id,fileList, filePath, fileName, isDirectory, extraName, modityTimeSeconds, isWriteable,double_backup_status,file_attr, filesize);
            try {
                // Skipped entries leave the loop before setFileItem, so the last element of
                // fileList is always the item just added for this bean.
                int idLna = listBeans.get(j).getDLNA();
                fileList.get(fileList.size()-1).getFileItem().setDLNA(idLna);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        Message msg = Message.obtain();
        msg.what = 3003;
        msg.obj = fileList;
        KLog.e(TAG + "    sortData  " + fileList.size());
        handler.sendMessage(msg);
    }


    /**
     * Builds one HSFileItem, wraps it and appends it at the end of fileList, where sortData
     * expects to find it.
     */
    private void setFileItem(String coverPicUrl,long id,ArrayList<HSFileItemForOperation> fileList,String filePath,String fileName,boolean isDirectory,String extraName ,long modityTimeSeconds,boolean isWriteable,int double_backup_status,int file_attr,long filesize){
        HSFileItemForOperation fileItemForOperation = new HSFileItemForOperation();
        HSFileItem fileItem = new HSFileItem();
        fileItem.setFilePath(filePath);
        // mtime arrives in seconds and is stored in milliseconds, e.g. 1600000000 becomes
        // 1600000000000.
        fileItem.setModifyDate(modityTimeSeconds * 1000);
        fileItem.setFileName(fileName);
        if (!isDirectory) {
            fileItem.setExtraName(extraName);
        } else {
            // Directories get menu type 1 and no extension.
            fileItem.setMenuFileType(1);
        }
        fileItem.setSelected(false);
        fileItem.setDirectory(isDirectory);
        fileItem.setFileSize(filesize);
        fileItem.setWriteable(isWriteable);
        fileItem.setDouble_backup_status(double_backup_status);
        fileItem.setFile_attr(file_attr);
        // The raw name must be set first, because the converted name is derived from fileItem.
        fileItem.setFileName(StringUtil.covertSystemFileName(HSApplication.mContext, fileItem));
        fileItem.setId(id);
        // A null or empty thumbnail leaves the cover URL unset.
        if(!ToolUtils.isEmpty(coverPicUrl)){
            fileItem.setCoverPicUrl(coverPicUrl);
        }
        fileItemForOperation.setFileItem(fileItem);
        fileList.add(fileItemForOperation);
    }



    /**
     * 判断解析出来的字符串是否是最后一次检索的接口返回的，可以判断接口是否正确
     *
     * @param str
     */
    private boolean judgeIsEnd(Handler handler,String str) {
        // Only the text from the first '{' to the first '}' is parsed, so small flat objects such
        // as a count or code reply are recognised. In a list part, the first '}' closes an inner
        // entry, so parsing fails, is logged, and false is returned.
        if (str != null) {
            if (str.contains(STR_BRACKETL) && str.contains(STR_BRACKETR)) {// 判断{}的顺序位置
                if (str.indexOf(STR_BRACKETL) < str.indexOf(STR_BRACKETR)) {
                    String json;
                    if ((str.indexOf(STR_BRACKETR) + 1) <= str.length()) {
                        json = str.substring(str.indexOf(STR_BRACKETL),
                                str.indexOf(STR_BRACKETR) + 1);
                        JSONObject parentjson = null;
                        try {
                            parentjson = new JSONObject(
                                    json);
                            if (parentjson.has("count")) {//最后一次检索
                                flag = false;
                                // The count is sent as arg1 of message 3004. Returning true stops
                                // appendString from also trying the buffer as a list part.
                                count = (int) parentjson
                                        .get("count");
                                KLog.e(TAG + " judgeIsEnd  ", count);
                                Message msg = Message.obtain();
                                msg.what = 3004;
                                msg.arg1 = count;
                                handler.sendMessage(msg);
                                return true;
                            } else {//接口失败
                                KLog.e(TAG, "judgeIsEnd接口失败");

                                if (parentjson.has("code")) {
                                    int code = parentjson.optInt("code");
                                    // Code -1110 is reported like an end with count 0. -1118 and
                                    // unknown codes become the empty messages 1192977 and 444, and
                                    // -4126 is posted on the EventBus instead of the handler.
                                    if (code == -1110) {
                                        Message msg = Message.obtain();
                                        msg.what = 3004;
                                        msg.arg1 = 0;
                                        handler.sendMessage(msg);
                                    } else if (code == -1118) {
                                        handler.sendEmptyMessage(1192977);
                                    } else if (code == -4126) {
                                        EventBus.getDefault().post("FILE_NOT_EXIST1");
                                    } else {
                                        handler.sendEmptyMessage(444);
                                    }
                                    // A code reply returns false, so appendString goes on to check
                                    // the same buffer with judgeBoundaryEnd.
                                    return false;
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return false;
    }








    /**
     * 判读被分割的片段一次性给了几个
     *
     * @return
     */
    private int stringNumbers(String str, String key) {
        // Counts non-overlapping matches by cutting the string just after each one, e.g.
        // "--myboundary{..}--myboundary" gives 2. The loop ends through break once no match is
        // left.
        int count = 0;
        int length = str.length();
        while(length >= 0) {
            int index = str.indexOf(key);
            if(index >= 0) {
                ++count;
                length -= str.indexOf(key)+key.length();
                str = str.substring(str.indexOf(key)+key.length());
            } else break;
        }
        return count;
    }


    /**
     * 找到某个字符串开始位置
     *
     * @param str
     * @param regex
     * @param n
     * @return
     */
    public int findIndex(String str, String regex, int n) {
        // The key is compiled as a regex; "--myboundary" holds no metacharacters, so it matches
        // literally. n is 1-based.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        int count = 0;
        while (m.find()) {
            count++;
            if (n == count) {
                return m.start();
            }

        }
        // 0 is also returned when there are fewer than n matches, which cannot be told apart from
        // a match at the start.
        return 0;
    }

    /**
     * Releases the last directory-list beans; the next parseContentData call creates a new list.
     */
    public void recycleData(){
        if(listBeans != null) {
            listBeans.clear();
            listBeans = null;
        }
    }


}
