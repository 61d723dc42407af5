/*
 * Hands the body text to onSuccess as a String with the status code and ignores progress, so only
 * onSuccess and onFailure need implementing.
 */
package com.jalvora.histor.network.response;

/**
 * Receives the reply body as it came.
 */
public abstract class RawResponseHandler implements IResponseHandler {

    public abstract void onSuccess(int statusCode, String response);

    @Override
    public void onProgress(long currentBytes, long totalBytes) {
    }

    @Override
    public void onProgressWithSpeed(long currentBytes, long totalBytes, long networkSpeed) {
    }
}
