/*
 * Wraps a reply body so that every read through source() also hands a copy of the newly read bytes
 * to the handler, on the thread doing the read. Content type and length come unchanged from the
 * wrapped body.
 */
package com.jalvora.histor.network.body;

import com.jalvora.histor.network.response.ResponseHandler;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * http响应体，长连接，服务器 -> 客户端
 * Hands every chunk read from a streamed reply (--myboundary lists, events) to the
 * ResponseHandler while whoever reads the body (the token interceptor) consumes it.
 */
public class ProgressResponseBody extends ResponseBody {

    private ResponseBody mResponseBody;
    private ResponseHandler mResponseHandler;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ResponseHandler responseHandler) {
        mResponseBody = responseBody;
        mResponseHandler = responseHandler;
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
        // Built once and cached, so every caller reads through the same buffer and each chunk is
        // reported only once.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(mResponseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // At end of stream read returns -1, and nothing is reported.
                if (bytesRead > 0 && mResponseHandler != null) {
                    // 把本次读到的数据复制一份交给回调
                    Buffer chunk = new Buffer();
                    // The new bytes sit at the end of sink: if sink held 10 bytes and 5 were read,
                    // sink.size() is 15 and bytes 10 to 14 are copied. Copying rather than reading
                    // leaves sink whole for the real reader.
                    sink.copyTo(chunk, sink.size() - bytesRead, bytesRead);
                    mResponseHandler.onProgress(chunk);
                }
                return bytesRead;
            }
        };
    }
}
