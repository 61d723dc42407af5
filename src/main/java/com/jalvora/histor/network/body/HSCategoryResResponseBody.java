package com.jalvora.histor.network.body;

import com.jalvora.histor.filesmodel.h100i.remote.HSResponseCallBack;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Streamed category/list reply: every chunk read from the body goes to the callback as text, one
 * char per byte (ISO-8859-1); the parser puts the frames together and re-reads them as UTF-8.
 */
public class HSCategoryResResponseBody extends ResponseBody {

    private static final Charset ISO_8859_1 = Charset.forName("iso-8859-1");
    private ResponseBody mResponseBody;
    private HSResponseCallBack mResponseCallBack;
    private BufferedSource bufferedSource;

    public HSCategoryResResponseBody(ResponseBody responseBody, HSResponseCallBack responseCallBack) {
        mResponseBody = responseBody;
        mResponseCallBack = responseCallBack;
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
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                if (bytesRead > 0 && mResponseCallBack != null) {
                    Buffer chunk = new Buffer();
                    sink.copyTo(chunk, sink.size() - bytesRead, bytesRead);
                    mResponseCallBack.dataProgress(chunk.readString(ISO_8859_1));
                }
                return bytesRead;
            }
        };
    }
}
