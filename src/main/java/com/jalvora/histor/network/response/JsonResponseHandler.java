/*
 * Delivers a parsed JSONObject to onSuccess and carries two tags owned by the caller: the
 * constructor object and a disk type set separately. The progress hooks do nothing.
 */
package com.jalvora.histor.network.response;

import org.json.JSONObject;

/**
 * Receives a reply parsed as a JSON object. The optional object given to the constructor (a disk
 * name, the caller's own key ...) comes back through getName()/getObject() inside the callback.
 */
public abstract class JsonResponseHandler implements IResponseHandler {

    private Object object;
    /**
     * Set only through setDiskType, so it stays null unless the caller sets it.
     */
    private String diskType;

    public JsonResponseHandler() {
    }

    public JsonResponseHandler(Object object) {
        this.object = object;
    }

    public abstract void onSuccess(int statusCode, JSONObject response);

    @Override
    public void onProgress(long currentBytes, long totalBytes) {
    }

    @Override
    public void onProgressWithSpeed(long currentBytes, long totalBytes, long networkSpeed) {
    }

    public Object getObject() {
        return object;
    }

    /**
     * Null when no object was given, otherwise its toString; a String tag comes back unchanged.
     */
    public String getName() {
        return object == null ? null : object.toString();
    }

    public String getDiskType() {
        return diskType;
    }

    public void setDiskType(String diskType) {
        this.diskType = diskType;
    }
}
