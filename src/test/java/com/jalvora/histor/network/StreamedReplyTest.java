/*
 * Checks that HSLongConnectOKHttp hands a chunked, throttled reply to its callbacks piece by piece
 * and unchanged. LIST holds two --myboundary frames with a non-ASCII file name. streamed serves it
 * in 16-byte chunks limited to 32 bytes per 5 ms, so it arrives over many reads. Both tests
 * rebuild the text by reading the pieces as ISO-8859-1 (one char per byte), turning those chars
 * back into bytes and decoding them as UTF-8. The result equals LIST only if no byte was lost,
 * reordered or decoded early.
 */
package com.jalvora.histor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvora.histor.filesmodel.h100i.remote.HSResponseCallBack;
import com.jalvora.histor.network.response.ResponseHandler;

import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Streamed --myboundary replies (folder lists, search, categories): the chunks reach the parsers
 * as they are read, whole and in order, before onFinish.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StreamedReplyTest {

    /**
     * ISO-8859-1 maps each byte 0-255 to the char of the same value and back, so a UTF-8 character
     * split across two pieces survives being read as two chars.
     */
    private static final Charset ISO = Charset.forName("iso-8859-1");
    private static final String LIST = "--myboundary\r\n{\n\"list\": [\n{\n\"name\": \"\u00e9t\u00e9.jpg\",\n\"size\": 12345,\n\"isdir\": 0\n}\n]\n}"
            + "--myboundary\r\n{\n\"count\": 1\n}";
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private MockResponse streamed() {
        return new MockResponse().setChunkedBody(new Buffer().writeUtf8(LIST), 16).throttleBody(32, 5, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void listChunksReachTheHandlerInOrderThenFinish() throws Exception {
        server.enqueue(streamed());
        final StringBuilder received = new StringBuilder();
        final int[] chunks = new int[1];
        final AtomicReference<String> end = new AtomicReference<>();

        // load returns at once; the handler gets onProgress for each buffer, then onFinish or
        // onFailure, and end records which of the two came.
        HSLongConnectOKHttp.getInstance().load(null, server.url("/rest/1.0/file?action=get_list&path=%2F").toString(), new ResponseHandler() {
            @Override
            public void onProgress(Buffer buffer) {
                chunks[0]++;
                received.append(buffer.readString(ISO));
            }

            @Override
            public void onFinish() {
                end.set("finish");
            }

            @Override
            public void onFailure(String error) {
                end.set(error);
            }
        });

        assertEquals("finish", DeviceClientTest.await(end));
        // More than one onProgress shows the reply was passed on as it was read, not in one piece
        // at the end.
        assertTrue(chunks[0] > 1);
        assertEquals(LIST, new String(received.toString().getBytes(ISO), "UTF-8"));
    }

    @Test
    public void categoryChunksReachTheCallbackAsOneCharPerByte() throws Exception {
        server.enqueue(streamed());
        final StringBuilder received = new StringBuilder();

        // No wait follows syncLoad, so this test needs every dataProgress call to happen before
        // syncLoad returns.
        HSLongConnectOKHttp.getInstance().syncLoad(null, server.url("/rest/1.1/file?action=get_class_list").toString(), new HSResponseCallBack() {
            @Override
            public void dataProgress(String jsonData) {
                received.append(jsonData);
            }
        });

        assertEquals(LIST, new String(received.toString().getBytes(ISO), "UTF-8"));
    }
}
