/*
 * Parses XML resources made of category and action elements into static lookup maps, then answers
 * whether a request key should use MQTT or BaseOne. Each key is the category name joined directly
 * to the action name, so category "file" with action "upload" gives "fileupload". parseMqttXml
 * fills one map of actions with value 1 and another of actions with value 0; parseBaseOneXml fills
 * a map of actions with value 0. The maps start null, so the matching parse method must run before
 * useMqtt or useBaseOne, or those throw NullPointerException.
 */
package com.jalvora.histor.network.mqtt.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.jalvora.histor.R;
import com.jalvora.histor.network.mqtt.bean.HSCgiConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析CGI MQTT配置文件，获取不使用CGI MQTT的列表
 */
public class HSCgiManager {
    private static final String TAG = "jwfParseXml";
    private static final String CATEGORY = "category";
    private static final String ACTION = "action";
    //记录不使用MQTT的列表
    private static HashMap<String, Integer> mFilterMqttCgiMaps;
    //记录不使用BaseOne的列表
    private static HashMap<String, Integer> mFilterBaseOneCgiMaps;
    //记录使用MQTT的列表
    private static HashMap<String, Integer> mMqttCgiMaps;

    /**
     * Working state shared by both parse methods. Each parse resets the list when its document
     * starts.
     */
    private ArrayList<HSCgiConfig> mCgiList;
    /**
     * Holds the config from the most recent category start tag. Each action inside that category
     * overwrites its action and value before the action's end tag stores them.
     */
    private HSCgiConfig mCgiConfig;

    public HSCgiManager() {
    }

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization guarantees a single instance without explicit locking.
     */
    private static class HSCgiManagerHolder {
        private final static HSCgiManager mInstance = new HSCgiManager();
    }

    /**
     * 懒加载单例模式
     */
    public static HSCgiManager getInstance() {
        return HSCgiManagerHolder.mInstance;
    }

    /*
     * 初始化解析MQTT的xml文件
     */
    public void parseMqttXml(Context context) {
        Resources res = context.getApplicationContext().getResources();
        XmlResourceParser xmlParser = res.getXml(R.xml.mqtt_cgi_config);
        try {
            String tagName;
            int eventType = xmlParser.getEventType();
            // START_DOCUMENT replaces the maps and the list, so calling this again rebuilds them
            // rather than merging.
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                if (eventType == XmlResourceParser.START_DOCUMENT) {
                    mFilterMqttCgiMaps = new HashMap<>(20);
                    mMqttCgiMaps = new HashMap<>(200);
                    mCgiList = new ArrayList<>();
                }
                if (eventType == XmlResourceParser.START_TAG) {
                    tagName = xmlParser.getName();
                    if (CATEGORY.equals(tagName)) {
                        mCgiConfig = new HSCgiConfig();
                        // Attributes are read by position: a category's first attribute is taken
                        // as its name.
                        mCgiConfig.setCategory(xmlParser.getAttributeValue(0));
                    }
                    if (ACTION.equals(tagName)) {
                        // An action's first attribute is its name and its second is its value. A
                        // non-numeric value throws NumberFormatException, and the catch below then
                        // ends parsing, keeping the entries stored so far. An action that comes
                        // before any category finds mCgiConfig null and ends parsing the same way.
                        mCgiConfig.setAction(xmlParser.getAttributeValue(0));
                        mCgiConfig.setValue(Integer.parseInt(xmlParser.getAttributeValue(1)));
                    }
                }
                if (eventType == XmlResourceParser.END_TAG) {
                    tagName = xmlParser.getName();

                    if (ACTION.equals(tagName)) {
                        mCgiList.add(mCgiConfig);
                        // Values other than 0 and 1 go into the list but into neither map. A
                        // repeated key overwrites its earlier entry.
                        if (mCgiConfig.getValue() == 0) {
                            mFilterMqttCgiMaps.put(mCgiConfig.getCategory() + mCgiConfig.getAction(), mCgiConfig.getValue());
                        }else if (mCgiConfig.getValue() == 1){
                            mMqttCgiMaps.put(mCgiConfig.getCategory() + mCgiConfig.getAction(), mCgiConfig.getValue());
                        }
                    }
                }


                eventType = xmlParser.next();
            }
            Log.e(TAG, "不使用MQTT CGI map: " + mFilterMqttCgiMaps.toString());
            xmlParser.close();
        } catch (XmlPullParserException xe) {
            xe.printStackTrace();
            Log.e(TAG, "XmlPullParserException: " + xe.toString());
        } catch (IOException ioe) {
            ioe.printStackTrace();
            Log.e(TAG, "IOException: " + ioe.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception: " + e.toString());
        }
    }

    /*
     * 初始化解析BASEONE的xml文件
     */
    public void parseBaseOneXml(Context context) {
        Resources res = context.getApplicationContext().getResources();
        XmlResourceParser xmlParser = res.getXml(R.xml.baseone_cgi_config);
        try {
            String tagName;
            int eventType = xmlParser.getEventType();
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                // Resets only the BaseOne map and the shared list; the maps filled by parseMqttXml
                // are left untouched.
                if (eventType == XmlResourceParser.START_DOCUMENT) {
                    mFilterBaseOneCgiMaps = new HashMap<>(20);
                    mCgiList = new ArrayList<>();
                }
                if (eventType == XmlResourceParser.START_TAG) {
                    tagName = xmlParser.getName();
                    if (CATEGORY.equals(tagName)) {
                        mCgiConfig = new HSCgiConfig();
                        mCgiConfig.setCategory(xmlParser.getAttributeValue(0));
                    }
                    if (ACTION.equals(tagName)) {
                        mCgiConfig.setAction(xmlParser.getAttributeValue(0));
                        mCgiConfig.setValue(Integer.parseInt(xmlParser.getAttributeValue(1)));
                    }
                }
                if (eventType == XmlResourceParser.END_TAG) {
                    tagName = xmlParser.getName();

                    if (ACTION.equals(tagName)) {
                        mCgiList.add(mCgiConfig);
                        // Only value 0 is recorded. Any other value leaves the key absent, which
                        // useBaseOne treats as allowed.
                        if (mCgiConfig.getValue() == 0) {
                            mFilterBaseOneCgiMaps.put(mCgiConfig.getCategory() + mCgiConfig.getAction(), mCgiConfig.getValue());
                        }
                    }
                }


                eventType = xmlParser.next();
            }
            Log.e(TAG, "不使用BaseOne CGI map: " + mFilterBaseOneCgiMaps.toString());
            xmlParser.close();
        } catch (XmlPullParserException xe) {
            xe.printStackTrace();
            Log.e(TAG, "XmlPullParserException: " + xe.toString());
        } catch (IOException ioe) {
            ioe.printStackTrace();
            Log.e(TAG, "IOException: " + ioe.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception: " + e.toString());
        }
    }

    /**
     * Returns true when the key is absent or maps to a non-zero value, and false for a null key or
     * a key mapped to 0. For example, "eventget_event" stored with 0 gives false.
     */
    public boolean useBaseOne(final String cgi) {
        if (cgi == null){
            return false;
        }
        Integer value = mFilterBaseOneCgiMaps.get(cgi);
        return value == null || value!=0;
    }

    /**
     * Returns true only for a key stored with value 1. Keys stored with 0 and missing keys give
     * false, and so does null, since HashMap returns null for a null lookup.
     */
    public boolean useMqtt(final String cgi) {
        Integer value = mMqttCgiMaps.get(cgi);
        return value!=null && value == 1;
    }


}
