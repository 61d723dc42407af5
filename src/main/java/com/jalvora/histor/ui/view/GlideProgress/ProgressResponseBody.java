/*
 * Wraps a ResponseBody so reading it reports progress. source() builds, once, a buffered source
 * over a ForwardingSource that counts bytes on every read and calls the listener. Content type and
 * length come straight from the wrapped body.
 */
package com.jalvora.histor.ui.view.GlideProgress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Response body that tells the listener how many bytes have been read so far, out of the
 * content length (-1 if unknown), and when the end is reached.
 */
public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Cached so repeated source() calls share one stream and one running count instead of
        // starting a second count at 0.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            // Lives in the anonymous source, so the count lasts as long as the cached source.
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // End of stream reads -1, which adds nothing; e.g. reads of 8192, 8192 and then -1
                // report 8192, 16384 and 16384, the last with done true.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                if (progressListener != null) {
                    // Called on every read, including the last; contentLength is -1 when the
                    // response gives no length, so listeners must handle that.
                    progressListener.progress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                }
                return bytesRead;
            }
        };
    }
}
