/*
 * Wraps a response body for synchronous downloads so reads through it report cumulative bytes and
 * speed to a SyncDownloadProgressCallback. The counting ForwardingSource is created on the first
 * source() call and cached, and each read updates its running total. Roughly every second, or once
 * the total equals the declared length, it divides the new bytes by whole elapsed seconds and
 * records that delta with HSTrafficManager as wifi or mobile traffic.
 */
package com.jalvora.histor.network.body;

import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.NetUtils;
import com.jalvora.histor.network.response.SyncDownloadProgressCallback;
import com.jalvora.histor.statistics.traffic.HSTrafficManager;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * http响应体
 */
public class SyncDownloadResponseProgressBody extends ResponseBody {

    private ResponseBody mResponseBody;
    /**
     * Holding the one buffered wrapper means all reads go through the same running total and
     * timestamps.
     */
    private BufferedSource bufferedSource;
    private SyncDownloadProgressCallback mDownloadResponseHandler;

    public SyncDownloadResponseProgressBody(ResponseBody responseBody,SyncDownloadProgressCallback downloadResponseHandler) {
        mResponseBody = responseBody;
        mDownloadResponseHandler = downloadResponseHandler;
    }

    @Override
    public MediaType contentType() {
        return mResponseBody.contentType();
    }

    @Override
    public long contentLength() {
        return mResponseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(mResponseBody.source()));
        }

        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;
            long networkSpeed = 0;
            private long lastWriteBytes;
            // Zero at first, so the first read always counts as a due refresh.
            private long lastRefreshUiTime;
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;


                // If the body length is unknown (-1), the equality never holds and refreshes rely
                // on the one-second interval alone.
                long curTime = System.currentTimeMillis();

                //每1000毫秒刷新一次数据
                if ((curTime - lastRefreshUiTime) >= 1000|| totalBytesRead == mResponseBody.contentLength()) {

                    // Whole seconds since the last refresh, at least 1: 4200 ms with 800000 new
                    // bytes gives refreshTime 4 and a speed of 200000.
                    long refreshTime = (curTime - lastRefreshUiTime) / 1000;
                    if (refreshTime == 0) {
                        refreshTime++;
                    }

                    long bytes = totalBytesRead-lastWriteBytes;

                    networkSpeed = bytes / refreshTime;
                    lastRefreshUiTime = System.currentTimeMillis();
                    // The baseline moves to the current total so the traffic delta passed below
                    // counts each byte once.
                    lastWriteBytes = totalBytesRead;
                    //流量统计
                    HSTrafficManager.getInstance().monitorUploadOrDownloadTraffic(HSApplication.CONNECT_MODE,NetUtils.isWifiNetwork(HSApplication.mContext)?"wifi":"mobile",bytes);

                }




                // Called after each read whether or not a refresh ran, so callers see the total
                // advance between speed updates.
                if (mDownloadResponseHandler != null) {
                    mDownloadResponseHandler.onProgress(totalBytesRead, mResponseBody.contentLength());
                    mDownloadResponseHandler.onProgressWithSpeed(totalBytesRead, mResponseBody.contentLength(), networkSpeed);
                }



                return bytesRead;
            }
        };
    }
}
