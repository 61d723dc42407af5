/*
 * Wraps a category or list reply so that each chunk read from it reaches the callback's
 * dataProgress as text. The text is built one char per byte.
 */
package com.jalvora.histor.network.body;

import com.jalvora.histor.filesmodel.h100i.remote.HSResponseCallBack;
import com.jalvora.histor.network.response.ResponseHandler;

import java.nio.charset.Charset;

import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Streamed category/list reply: every chunk read from the body goes to the callback as text, one
 * char per byte (ISO-8859-1); the parser puts the frames together and re-reads them as UTF-8.
 */
public class HSCategoryResResponseBody extends ProgressResponseBody {

    /**
     * ISO-8859-1 maps every byte to exactly one char and back. A UTF-8 character split across two
     * chunks therefore survives until the parser re-encodes the joined text.
     */
    private static final Charset ISO_8859_1 = Charset.forName("iso-8859-1");

    public HSCategoryResResponseBody(ResponseBody responseBody, final HSResponseCallBack responseCallBack) {
        // With no callback the handler is null, and ProgressResponseBody then passes the bytes
        // through without copying them.
        super(responseBody, responseCallBack == null ? null : new ResponseHandler() {
            @Override
            public void onProgress(Buffer buffer) {
                // readString drains only the copied chunk, never the stream that the consumer
                // reads.
                responseCallBack.dataProgress(buffer.readString(ISO_8859_1));
            }
        });
    }
}
