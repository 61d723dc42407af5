/*
 * Each run makes one short read of the socket and reports the result to the callback. Fresh bytes
 * go to inputStreamArrived, while end of stream or a read error goes to socketClose. A wait that
 * yields nothing is ignored. Only the socket and the callback persist between runs, so how often
 * it reads is up to whoever schedules it.
 */
package com.jalvora.histor.network.mqtt;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Polled every few ms for a bridged HTTPS socket: hands on what the client wrote since the last
 * run, and closes the socket once the client has closed its side.
 */
public class HSReadSocketRunnable implements Runnable {

    private Socket socket;
    private ISocketCallback callback;

    public HSReadSocketRunnable(Socket socket, HSMqttSocketServer callback) {
        this.socket = socket;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (socket.isClosed()) {
            return;
        }
        try {
            InputStream in = socket.getInputStream();
            int available = in.available();
            // With nothing buffered, available() is 0, so the array still gets one byte and read
            // can wait for data or detect end of stream; with 5 bytes buffered the array holds 5.
            byte[] buffer = new byte[Math.max(available, 1)];
            // The 1 ms timeout turns the blocking read into a poll; its SocketTimeoutException is
            // caught before IOException because it is a subclass of it.
            socket.setSoTimeout(1);
            int len = in.read(buffer);
            // -1 means the client closed its side; the socket is handed to socketClose rather than
            // closed here.
            if (len == -1) {
                callback.socketClose(socket);
            } else if (len > 0) {
                callback.inputStreamArrived(socket, Arrays.copyOf(buffer, len));
            }
        } catch (SocketTimeoutException e) {
            // nothing written since the last run
        } catch (IOException e) {
            callback.socketClose(socket);
        }
    }
}
