/*
 * Wraps a downloaded OkHttp response body so that reading from it counts bytes and reports
 * progress and speed to a DownloadResponseHandler. source() builds the counting ForwardingSource
 * once and caches its buffered form, so every consumer reads through the same counters. Each read
 * adds its byte count, and about once a second, or when the total matches the declared length,
 * computes a speed and passes the byte delta to HSTrafficManager.
 */
package com.jalvora.histor.network.body;

import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.NetUtils;
import com.jalvora.histor.network.response.DownloadResponseHandler;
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
 * http响应体，下载，服务器 -> 客户端
 */
public class ResponseProgressBody extends ResponseBody {

    private ResponseBody mResponseBody;
    /**
     * Cached so repeated source() calls share one wrapper; wrapping the underlying source twice
     * would split the reads between two counters.
     */
    private BufferedSource bufferedSource;
    private DownloadResponseHandler mDownloadResponseHandler;

    public ResponseProgressBody(ResponseBody responseBody,DownloadResponseHandler downloadResponseHandler) {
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
            // Starts at zero, so the very first read always satisfies the one-second check below.
            private long lastRefreshUiTime;
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;


                // The end-of-body test compares with the declared length on each read; a length of
                // -1 (unknown) never matches, and once the total equals the length, every later
                // read, including the -1 exhaustion read, refreshes again.
                long curTime = System.currentTimeMillis();

                //每1000毫秒刷新一次数据
                if ((curTime - lastRefreshUiTime) >= 1000|| totalBytesRead == mResponseBody.contentLength()) {

                    // Example: 3000000 bytes read over 1500 ms gives refreshTime 1 and a speed of
                    // 3000000; below one second the divisor is forced to 1.
                    long refreshTime = (curTime - lastRefreshUiTime) / 1000;
                    if (refreshTime == 0) {
                        refreshTime++;
                    }

                    long bytes = totalBytesRead-lastWriteBytes;

                     networkSpeed = bytes / refreshTime;
                    lastRefreshUiTime = System.currentTimeMillis();
                    lastWriteBytes = totalBytesRead;
                    //流量统计
                    HSTrafficManager.getInstance().monitorUploadOrDownloadTraffic(HSApplication.CONNECT_MODE,NetUtils.isWifiNetwork(HSApplication.mContext)?"wifi":"mobile",bytes);

                }




                // Progress is reported after every read, even when no refresh happened, using the
                // speed from the most recent refresh.
                if (mDownloadResponseHandler != null) {
                    mDownloadResponseHandler.onProgress(totalBytesRead, mResponseBody.contentLength());
                    mDownloadResponseHandler.onProgressWithSpeed(totalBytesRead, mResponseBody.contentLength(), networkSpeed);
                }



                return bytesRead;
            }
        };
    }
}
