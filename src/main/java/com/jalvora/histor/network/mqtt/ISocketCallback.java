/*
 * Callback for socket events: a socket closing, a request to close one message's socket along with
 * its buffer state, and raw input bytes arriving.
 */
package com.jalvora.histor.network.mqtt;

import com.jalvora.histor.network.mqtt.bean.HSSocketBufferBean;

import java.net.Socket;

public interface ISocketCallback {
    void socketClose(Socket socket);

    void closeSocket(String msgId, Socket socket, HSSocketBufferBean hsSocketBufferBean);

    void inputStreamArrived(Socket socket, byte data[]);
}
