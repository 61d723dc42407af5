/*
 * Runs on its own thread for one bridged socket. It forwards every block the HTTP client writes,
 * tagged with that socket, to the callback until the client closes its side or reading fails, and
 * then asks the callback to close the socket.
 */
package com.jalvora.histor.network.mqtt;

import com.jalvora.histor.network.mqtt.bean.HSSocketBufferBean;
import com.socks.library.KLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;

/**
 * Reads what an HTTP client still writes on a bridged socket (rest of the headers, the body) and
 * hands it on to be published; when the client closes its side the socket is closed.
 */
public class HSReadRunnable implements Runnable {

    private static final String TAG = "jwfHSReadRunnable";
    private String msgId;
    private Socket socket;
    private ISocketCallback callback;
    private HSSocketBufferBean socketBufferBean;

    public HSReadRunnable(String msgId, Socket socket, HSMqttSocketServer callback, HSSocketBufferBean socketBufferBean) {
        this.msgId = msgId;
        this.socket = socket;
        this.callback = callback;
        this.socketBufferBean = socketBufferBean;
    }

    @Override
    public void run() {
        // One 8 KB buffer is reused for every read, which is why each block is copied before it is
        // handed on.
        byte[] buffer = new byte[8192];
        try {
            InputStream in = socket.getInputStream();
            int len;
            while ((len = in.read(buffer)) != -1) {
                if (len > 0) {
                    // Only the bytes actually read are passed on: a read of 100 bytes yields a new
                    // 100-byte array, independent of later reads into buffer.
                    callback.inputStreamArrived(socket, Arrays.copyOf(buffer, len));
                }
            }
        } catch (IOException e) {
            KLog.e(TAG, msgId + " read end: " + e.toString());
        }
        // Reached after both a normal end of stream and an IOException, so the socket is always
        // handed to socketClose exactly once.
        callback.socketClose(socket);
    }
}
