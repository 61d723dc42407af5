/*
 * Wraps an OkHttp request body so that, as it streams out, each chunk is counted and reported to
 * an IResponseHandler together with a bytes-per-second estimate. writeTo puts a counting
 * ForwardingSink around the sink OkHttp passes in, lets the wrapped body write through it, then
 * flushes. Each writeTo call builds a new counting sink, so totals and timestamps start from zero
 * per write. About once a second, and when the count reaches the content length, the byte delta is
 * also handed to HSTrafficManager, labelled wifi or mobile.
 */
package com.jalvora.histor.network.body;

import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.NetUtils;
import com.jalvora.histor.network.response.IResponseHandler;
import com.jalvora.histor.statistics.traffic.HSTrafficManager;
import com.socks.library.KLog;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * http上传进度封装
 */

public class ProgressRequestBody  extends RequestBody {

    /**
     * Gets onProgress and onProgressWithSpeed for every chunk written; when null, only the speed
     * and traffic accounting run.
     */
    private IResponseHandler mResponseHandler;

    private RequestBody mRequestBody;

    public ProgressRequestBody(RequestBody requestBody,
            IResponseHandler responseHandler) {
        mResponseHandler = responseHandler;
        mRequestBody = requestBody;
    }

    /**
     * Type and length are taken unchanged from the wrapped body, so the request headers match the
     * bytes it actually writes.
     */
    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mRequestBody.contentLength();
    }

    /**
     * 写入，回调进度接口
     * 
     * @param sink Sink
     * @throws IOException 异常
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // An IOException from the wrapped body or the sink is logged and rethrown to OkHttp;
        // other exceptions are only logged.
        try {
            // The wrapped body writes into this buffer, so the flush below is what pushes the last
            // buffered bytes through the counting sink and on to OkHttp's sink.
            BufferedSink bufferedSink = Okio.buffer(sink(sink));
            mRequestBody.writeTo(bufferedSink);
            bufferedSink.flush();
        } catch (
                Exception e) {
            KLog.i("writeTo",e.toString());
            if (e instanceof IOException) {
                throw (IOException) e;
            }
        }
    }



    /**
     * 包装实际请求体的sink，统计写入进度
     *
     * @param sink Sink
     * @return Sink
     */
    private Sink sink(Sink sink) {
        return new ForwardingSink(sink) {
            // 当前写入字节数
            long bytesWritten = 0L;
            // 总字节长度，避免多次调用contentLength()方法
            long contentLength = 0L;
            private long lastWriteBytes;
            private long lastRefreshUiTime = System.currentTimeMillis();//最后一次刷新的时间
             long networkSpeed = 0;
            private int timeSlide = 1000;//刷新间隔
            private int firstSlide = 50;//首次刷新间隔
            private boolean isfirst = true;
            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The length is read lazily on the first chunk; a body reporting 0 is re-queried
                // on every write, while -1 (unknown) is kept and never equals bytesWritten, so
                // only the one-second interval triggers refreshes.
                if (contentLength == 0) {
                    //获得contentLength的值，后续不再调用
                    KLog.e("zyqUP","见鬼了");
                    contentLength = contentLength();
                }
                long curTime = System.currentTimeMillis();
                bytesWritten += byteCount;
                // One early estimate about 50 ms in, without resetting the baseline: whole seconds
                // elapsed is 0, forced to 1, so 32768 bytes after 60 ms reports a speed of 32768.
                if((curTime - lastRefreshUiTime >= firstSlide)&&isfirst){
                    isfirst=false;
                    long refreshTime = (curTime - lastRefreshUiTime) / 1000;
                    if (refreshTime == 0) {
                        refreshTime++;
                    }
                    networkSpeed = (bytesWritten - lastWriteBytes) /refreshTime;
                    KLog.e("liuzf_netspeed","netSpeed : "+networkSpeed+"refreshTime"+firstSlide);
                }
                //每1000毫秒刷新一次数据
                if ((curTime - lastRefreshUiTime) >= timeSlide|| bytesWritten == contentLength) {

                    // Speed is the byte delta divided by whole seconds elapsed, at least 1: 500000
                    // bytes over 2500 ms gives refreshTime 2 and a speed of 250000.
                    long refreshTime = (curTime - lastRefreshUiTime) / timeSlide;
                    if (refreshTime == 0) {
                        refreshTime++;
                    }
                    long bytes = (bytesWritten - lastWriteBytes);

                    networkSpeed = bytes / refreshTime;
                    // Moving the timestamp and byte baseline here makes the next speed and traffic
                    // delta cover only bytes written after this refresh.
                    lastRefreshUiTime = System.currentTimeMillis();
                    lastWriteBytes = bytesWritten;
                    //流量统计
                    HSTrafficManager.getInstance().monitorUploadOrDownloadTraffic(HSApplication.CONNECT_MODE,NetUtils.isWifiNetwork(HSApplication.mContext)?"wifi":"mobile",bytes);

                }

                // Progress goes out on every chunk; only the speed value and traffic accounting
                // are rate-limited.
                if (mResponseHandler != null) {
                    mResponseHandler.onProgress(bytesWritten, contentLength);
                    mResponseHandler.onProgressWithSpeed(bytesWritten, contentLength, networkSpeed);
                }
            }
        };
    }
}
