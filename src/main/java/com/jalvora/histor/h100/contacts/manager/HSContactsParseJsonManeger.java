/*
 * Rebuilds whole JSON parts from a stream of text chunks separated by "--myboundary" markers, and
 * turns each part's "list" array into ContactBean or SyncRecord objects. Each append call adds the
 * chunk to one shared buffer and counts the markers in it. The complete parts it finds go to
 * judgeBoundaryEnd, which re-decodes them and parses them through parseContentData. The buffer is
 * then cut down to the unfinished tail so the next chunk can complete it. Both append methods
 * share that buffer and set isContact, so parts parsed during a call land in the list of the
 * method that was called.
 */
package com.jalvora.histor.h100.contacts.manager;

import com.jalvora.histor.h100.contacts.bean.ContactBean;
import com.jalvora.histor.h100.contacts.bean.SyncRecord;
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

/**
 *    desc:   处理http 长连接，粘包，多余数据解决方案。
 */
public class HSContactsParseJsonManeger {

   /**
    * Parsed items collect here across calls, and nothing in this class clears them, so each return
    * holds everything parsed so far.
    */
   private List<ContactBean> contactsList = new ArrayList<ContactBean>();
   private List<SyncRecord> syncRecordsList = new ArrayList<SyncRecord>();
   private static String STR_BRACKETL = "{";//{
   private static String STR_BRACKETR = "}";// }
   private static String LEFT_BRACKET = "[";
   private static String RIGHT_BRACKET = "]";
   /**
    * Marker between parts; findIndex also compiles it as a regular expression, which matches it
    * literally because it holds no regex metacharacters.
    */
   private static String boundary = "--myboundary";
   /**
    * Set to false once judgeIsEnd sees an object with a "count" key.
    */
   private boolean flag = true;
   /**
    * Set by whichever append method ran last; parseContentData reads it to decide whether a "list"
    * holds contacts or sync records.
    */
   private boolean isContact;
   /**
    * Unconsumed stream text shared by both append methods; after a call it normally starts at the
    * '{' or at the marker of the part still being received.
    */
   private StringBuilder sb;
   /**
    * Value of the "count" key from the last object that carried one; parseContentData logs it.
    */
   private int count;
   public HSContactsParseJsonManeger(){
       contactsList = new ArrayList<ContactBean>();
       syncRecordsList = new ArrayList<SyncRecord>();
       sb = new StringBuilder();
   }


   /**
    * 返回联系人list，每次传入一段json数据，而且处理好粘包
    */
   public List<ContactBean> appendContactString(String newMessage) {
       // The flag is set before the empty check, so even a null or empty chunk switches parsing to
       // contacts, and that call returns null instead of the list.
       isContact = true;
       if (newMessage == null || newMessage.length() == 0)
           return null;
       sb.append(newMessage);
       // The marker count picks the branch: 0 means the buffer sits inside one part, 1 or 2 means
       // an earlier part may end at the first marker, and more than 2 means whole parts lie
       // between markers.
       int numberOfBoundarys = stringNumbers(sb.toString(),boundary);
       switch (numberOfBoundarys){
           case 0:
               // Clears the buffer once it holds a complete '{...}' part that was parsed. An
               // object carrying "count" is kept instead, and an unfinished part also stays so the
               // next chunk can finish it.
               if (!judgeIsEnd(sb.toString()) &&
                       judgeBoundaryEnd(sb.toString(),false) == true) {
                   sb.delete(0, sb.length());
               }
               break;
           case 1:
               // The buffer starts with a marker, so skip it and any header text up to the first
               // '{'; if no '{' has arrived yet, the whole buffer is kept for the next chunk.
               if (sb.toString().startsWith(boundary)) {
                   if (sb.toString().contains(STR_BRACKETL)) {
                       sb.delete(0, sb.indexOf(STR_BRACKETL));
                       if (!judgeIsEnd(sb.toString()) &&
                               judgeBoundaryEnd(sb.toString(),false) == true) {
                           sb.delete(0, sb.length());
                       }
                   }
               } else {
                   judgeBoundaryEnd(sb.toString().substring(0,sb.toString().indexOf(boundary)),false);
                   sb.delete(0, sb.indexOf(boundary));
                   if (sb.toString().startsWith(boundary) && sb.toString().contains(STR_BRACKETL)) {
                       sb.delete(0, sb.indexOf(STR_BRACKETL));
                       if (!judgeIsEnd(sb.toString()) && judgeBoundaryEnd(sb.toString(),false) == true) {
                           sb.delete(0, sb.length());
                       }
                   }
               }
               break;
           case 2:
               if (sb.toString().startsWith(boundary)) {
                   try {
                       // Body of the first part, from its '{' up to the second marker. If no '{'
                       // comes before that marker, the substring throws, the error is logged and
                       // the empty call returns false, so that part is dropped without parsing.
                       judgeBoundaryEnd(sb.toString().substring(sb.toString().indexOf(STR_BRACKETL), sb.toString().lastIndexOf(boundary)),false);
                   } catch (StringIndexOutOfBoundsException e) {
                       KLog.e("case 2", e.toString());
                       judgeBoundaryEnd("",false);
                   }
                   // Keep only the second marker onward; from here the tail is handled as in case
                   // 1.
                   sb.delete(0, sb.toString().lastIndexOf(boundary));
                   if (sb.toString().contains(STR_BRACKETL)) {
                       sb.delete(0, sb.indexOf(STR_BRACKETL));
                       if (!judgeIsEnd(sb.toString()) &&
                               judgeBoundaryEnd(sb.toString(),false) == true) {
                           sb.delete(0, sb.length());
                       }
                   }
               } else {
                   // Three pieces are handled here: the tail of an earlier part before the first
                   // marker, one whole part between the markers, and the start of the next part
                   // after the second marker.
                   judgeBoundaryEnd(sb.toString().substring(0, sb.toString().indexOf(boundary)),false);
                   sb.delete(0, sb.toString().indexOf(boundary));
                   try {
                       judgeBoundaryEnd(sb.substring(sb.indexOf(STR_BRACKETL), sb.lastIndexOf(boundary)),false);
                   } catch (StringIndexOutOfBoundsException e) {
                       KLog.e("case 2", e.toString());
                       judgeBoundaryEnd("",false);
                   }
                   sb.delete(0, sb.lastIndexOf(boundary));
                   if (sb.toString().contains(STR_BRACKETL)) {
                       sb.delete(0, sb.indexOf(STR_BRACKETL));
                       if (!judgeIsEnd(sb.toString()) &&
                               judgeBoundaryEnd(sb.toString(),false) == true) {
                           sb.delete(0, sb.length());
                       }
                   }
               }
               break;
           default:
               // For n markers, the pieces for i=1..n-1 are the text from marker i to marker i+1.
               // The buffer is not changed until i reaches n, so the indices from findIndex stay
               // valid. Example with 3 markers: the prefix is parsed, then the parts after markers
               // 1 and 2, and at i=3 the buffer is cut back to marker 3.
               if (numberOfBoundarys>2){
                   for (int i = 1; i <= numberOfBoundarys; i++) {
                       if (i < numberOfBoundarys) {
                           String str = sb.toString().substring(findIndex(sb.toString(),boundary,i),findIndex(sb.toString(),boundary,i+1));
                           if (i ==1){
                               // Prefix before the first marker; when the buffer starts with a
                               // marker, findIndex returns 0, the prefix is empty and
                               // judgeBoundaryEnd returns false.
                               judgeBoundaryEnd(sb.toString().substring(0,findIndex(sb.toString(),boundary,i)),true);
                           }
                           // With isSub true, judgeBoundaryEnd skips the marker and headers up to
                           // the first '{' before checking the braces.
                           judgeBoundaryEnd(str,true);
                       } else {
                           // Last marker: the tail gets the same handling as in the other cases.
                           sb.delete(0, sb.toString().lastIndexOf(boundary));
                           if (sb.toString().contains(STR_BRACKETL)) {
                               sb.delete(0, sb.indexOf(STR_BRACKETL));
                               if (!judgeIsEnd(sb.toString()) && judgeBoundaryEnd(sb.toString(),false) == true) {
                                   sb.delete(0, sb.length());
                               }
                           }
                       }
                   }
               }
               break;
       }

       return contactsList;//返回处理后的list
   }

    /**
     * 返回同步记录list，每次传入一段json数据，而且处理好粘包
     */
    public List<SyncRecord> appendSyncString(String newMessage) {
        // The buffering steps match appendContactString; only isContact=false differs, so parts
        // land in syncRecordsList. Because sb is shared, text left by a contact call is continued
        // here.
        isContact = false;
        if (newMessage == null || newMessage.length() == 0)
            return null;
        sb.append(newMessage);
        int numberOfBoundarys = stringNumbers(sb.toString(),boundary);
        switch (numberOfBoundarys){
            case 0:
                if (!judgeIsEnd(sb.toString()) &&
                        judgeBoundaryEnd(sb.toString(),false) == true) {
                    sb.delete(0, sb.length());
                }
                break;
            case 1:
                if (sb.toString().startsWith(boundary)) {
                    if (sb.toString().contains(STR_BRACKETL)) {
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        if (!judgeIsEnd(sb.toString()) &&
                                judgeBoundaryEnd(sb.toString(), false) == true) {
                            sb.delete(0, sb.length());
                        }
                    }
                } else {
                    judgeBoundaryEnd(sb.toString().substring(0,sb.toString().indexOf(boundary)),false);
                    sb.delete(0, sb.indexOf(boundary));
                    if (sb.toString().startsWith(boundary) && sb.toString().contains(STR_BRACKETL)) {
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        if (!judgeIsEnd(sb.toString()) && judgeBoundaryEnd(sb.toString(), false) == true) {
                            sb.delete(0, sb.length());
                        }
                    }
                }
                break;
            case 2:
                if (sb.toString().startsWith(boundary)) {
                    try {
                        judgeBoundaryEnd(sb.toString().substring(sb.toString().indexOf(STR_BRACKETL), sb.toString().lastIndexOf(boundary)),false);
                    } catch (StringIndexOutOfBoundsException e) {
                        KLog.e("case 2", e.toString());
                        judgeBoundaryEnd("",false);
                    }
                    sb.delete(0, sb.toString().lastIndexOf(boundary));
                    if (sb.toString().contains(STR_BRACKETL)) {
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        if (!judgeIsEnd(sb.toString()) &&
                                judgeBoundaryEnd(sb.toString(), false) == true) {
                            sb.delete(0, sb.length());
                        }
                    }
                } else {
                    judgeBoundaryEnd(sb.toString().substring(0, sb.toString().indexOf(boundary)),false);
                    sb.delete(0, sb.toString().indexOf(boundary));
                    try {
                        judgeBoundaryEnd(sb.substring(sb.indexOf(STR_BRACKETL), sb.lastIndexOf(boundary)),false);
                    } catch (StringIndexOutOfBoundsException e) {
                        KLog.e("case 2", e.toString());
                        judgeBoundaryEnd("",false);
                    }
                    sb.delete(0, sb.lastIndexOf(boundary));
                    if (sb.toString().contains(STR_BRACKETL)) {
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        if (!judgeIsEnd(sb.toString()) &&
                                judgeBoundaryEnd(sb.toString(), false) == true) {
                            sb.delete(0, sb.length());
                        }
                    }
                }
                break;
            default:
                if (numberOfBoundarys>2){
                    for (int i = 1; i <= numberOfBoundarys; i++) {
                        if (i < numberOfBoundarys) {
                            String str = sb.toString().substring(findIndex(sb.toString(),boundary,i),findIndex(sb.toString(),boundary,i+1));
                            if (i ==1){
                                judgeBoundaryEnd(sb.toString().substring(0,findIndex(sb.toString(),boundary,i)),true);
                            }
                            judgeBoundaryEnd(str,true);
                        } else {
                            sb.delete(0, sb.toString().lastIndexOf(boundary));
                            if (sb.toString().contains(STR_BRACKETL)) {
                                sb.delete(0, sb.indexOf(STR_BRACKETL));
                                if (!judgeIsEnd(sb.toString()) && judgeBoundaryEnd(sb.toString(), false) == true) {
                                    sb.delete(0, sb.length());
                                }
                            }
                        }
                    }
                }
                break;
        }

        return syncRecordsList;//返回处理后的list
    }

   /*对截取的json串进行最后处理*/
   private boolean judgeBoundaryEnd(String jsonStr,boolean isSub) {
       // The line break before the next boundary is not part of the JSON.
       jsonStr = jsonStr.trim();
       // After trimming, fewer than three characters cannot form a part, and the charAt(length -
       // 3) below needs at least three, so empty or whitespace-only input returns false here.
       if (jsonStr.length() < 3){
           return false;
       }else if (isSub){
           // For pieces cut between markers, drop the marker line and headers before the JSON.
           // With no '{' the text is logged and kept, and the start check below then fails because
           // the text has no '{'.
           int flag = jsonStr.indexOf(STR_BRACKETL);
           if (flag >= 0) {
               jsonStr = jsonStr.substring(flag, jsonStr.length());
           }else {
               KLog.e("jwffailed",jsonStr);
           }
       }

       String strStart = String.valueOf(jsonStr.charAt(0));
       String strSecond = String.valueOf(jsonStr.charAt(jsonStr.length() - 3));
       String strLast = String.valueOf(jsonStr.charAt(jsonStr.length() - 1));

       // A part counts as complete only if it starts with '{' and its last char is '}'.
       if (strStart.equals(STR_BRACKETL) && strLast.equals(STR_BRACKETR)) {
            try {
                // Each char becomes one byte through ISO-8859-1 and the bytes are decoded as
                // UTF-8, so text whose UTF-8 bytes were read one byte per char comes back as
                // proper characters.
                String utfStr = new String(jsonStr.toString().getBytes("iso-8859-1"), "utf-8");
                KLog.e("judgeBoundaryEnd", utfStr);
                parseContentData(utfStr);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // True follows from the brace check alone; parse errors stay inside parseContentData,
            // so callers clear the buffer either way.
            return true;

       }else {
           return false;
       }
   }

   /*判断是否结束*/
   private boolean judgeIsEnd(String string) {
       // Finds the object that carries "count" by parsing the text from the first '{' to the first
       // '}'. That works for a flat object such as {"count":5}. A list part like {"list":[{...}]}
       // is cut at its first inner '}', fails to parse and returns false, which lets callers go on
       // to judgeBoundaryEnd.
       if (string != null &&
               string.contains(STR_BRACKETL) &&
               string.contains(STR_BRACKETR)) {
           String str = string.substring(string.indexOf(STR_BRACKETL), string.indexOf(STR_BRACKETR) + 1);

           JSONObject jsonObject = null;
           try {
               jsonObject = new JSONObject(str);

               if (jsonObject.has("count")) {
                   flag = false;
                   count = (int) jsonObject.get("count");

                   KLog.e("jwfgetlistlongnet", "judgeIsEnd: " + count + "  flag: " + flag);
                   if (count != 0){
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
     * Adds one bean per element of the "list" array, to contactsList or syncRecordsList depending
     * on isContact; content without "list" adds nothing. Each item must hold all five keys read
     * below: a missing key throws JSONException, which ends the loop and keeps the items already
     * added.
     */
    private void parseContentData(String content) {
        if (!ToolUtils.isEmpty(content)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(content);
                if (jsonObject.has("list")) {

                    JSONArray list = (JSONArray) jsonObject.get("list");
                    KLog.e("jwfgetlistlongnet", "getData: " + count + "  list.length(): " + list.length());

                    if (isContact) {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject item = (JSONObject) list.get(i);
                            // toString stores every field as text, so numbers become their digits
                            // and JSON null becomes "null".
                            String cl_id = item.get("cl_id").toString();
                            String cl_name = item.get("cl_name").toString();
                            String cl_phone_name = item.get("cl_phone_name").toString();
                            String cl_create_time = item.get("cl_create_time").toString();
                            String cl_backup_count = item.get("cl_backup_count").toString();

                            ContactBean contact = new ContactBean();
                            contact.setCl_id(cl_id);
                            contact.setCl_name(cl_name);
                            contact.setCl_phone_name(cl_phone_name);
                            contact.setCl_create_time(cl_create_time);
                            contact.setCl_backup_count(cl_backup_count);

                            contactsList.add(contact);
                        }
                    }else {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject item = (JSONObject) list.get(i);
                            String index = item.get("index").toString();
                            String cl_phone_name = item.get("cl_phone_name").toString();
                            String cl_path = item.get("cl_path").toString();
                            String cl_backup_time = item.get("cl_backup_time").toString();
                            String cl_backup_count = item.get("cl_backup_count").toString();

                            SyncRecord syncRecord = new SyncRecord();
                            syncRecord.setIndex(index);
                            syncRecord.setCl_phone_name(cl_phone_name);
                            syncRecord.setCl_path(cl_path);
                            syncRecord.setCl_backup_time(cl_backup_time);
                            syncRecord.setCl_backup_count(cl_backup_count);

                            syncRecordsList.add(syncRecord);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //统计字符串中子串出现的次数
   private int stringNumbers(String str,String s) {
       // Counts non-overlapping occurrences by cutting the string after each match. Example:
       // "--myboundary{}--myboundary" gives 2, because the first cut leaves "{}--myboundary", the
       // second leaves "", and the next search fails.
       int count = 0;
       int length = str.length();
       while (length >= 0) {
           if (str.indexOf(s) < 0) {
               break;
           } else {
               count++;
               length -= str.indexOf(s) + s.length();
               str = str.substring(str.indexOf(s) + s.length());
           }
       }
       return count;
   }

   //截取第几次出现字符的角标        args:源字符串，匹配的字符串，第n个
    public int findIndex(String str, String cha, int num) {
        // Returns the start of the num-th match of cha, read as a regular expression and counted
        // from 1, or 0 when there are fewer matches. A result of 0 therefore looks the same as a
        // match at index 0. Example: in "ab--myboundary{}--myboundary", num 2 gives 16.
        Matcher slashMatcher = Pattern.compile(cha).matcher(str);
        int mIdx = 0;
        int loc = 0;
        while (slashMatcher.find()) {
            mIdx++;
            if (num == mIdx) {
                loc = slashMatcher.start();
                break;
            }
        }
        return loc;
    }
}
