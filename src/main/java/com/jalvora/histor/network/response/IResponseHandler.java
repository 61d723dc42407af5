/*
 * Defines the callbacks every reply handler shares: an error with its status code, and two forms
 * of transfer progress, the second adding a speed value.
 */
package com.jalvora.histor.network.response;

/**
 * Callback of the device clients (HSOkHttp, Http, HSH100OKHttp ...): failures, and upload
 * progress from ProgressRequestBody. Each handler kind adds its own onSuccess.
 */
public interface IResponseHandler {

    void onFailure(int statusCode, String errorMsg);

    void onProgress(long currentBytes, long totalBytes);

    void onProgressWithSpeed(long currentBytes, long totalBytes, long networkSpeed);
}
