/*
 * Sends a file as the raw body of a hand-written HTTP/1.1 POST over a plain socket to port 8080 of
 * host. Returns true once the whole body is written and output is shut down, even if reading the
 * reply then throws.
 */
package com.jalvora.histor.transferlist.transferPart;

import com.socks.library.KLog;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

public class UploadBySocket {

    //使用Socket上传文件
    public static boolean uploadFile(String host, String url, File f) {
        boolean sent = false;
        Socket socket = new Socket();
        DataOutputStream dOut = null;
        FileInputStream fis = null;
        DataInputStream dIn = null;
        BufferedWriter writer = null;
        try {
            KLog.i("host", host);
            KLog.i("url", url);
            // Connection attempt times out after 1000 ms.
            socket.connect(new InetSocketAddress(host, 8080), 1000);
            fis = new FileInputStream(f);
            dOut = new DataOutputStream(socket.getOutputStream());
            // writer and dOut wrap the same socket stream; the headers are flushed before any body
            // bytes so the two writers do not interleave.
            writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "utf-8"));
            //写post请求头
            writer.write("POST " + url + " HTTP/1.1\r\n");
            writer.write("Host: " + host + ":8080" + "\r\n");
            writer.write("Content-Type: application/octet-stream" + "\r\n");
            writer.write("Contection: keep-alive" + "\r\n");
            writer.write("Accept: */*" + "\r\n");
            // Content-Length is the file length at this moment, and the blank line after
            // Accept-Encoding ends the header block.
            writer.write("Content-Length: " + f.length() + "\r\n");
            writer.write("Accept-Encoding: gzip, deflate" + "\r\n\r\n");
            writer.flush();
            //写文件流数据
            byte[] bytes = new byte[1024 * 20 * 10];
            int len;
            int all = 0;
            while ((len = fis.read(bytes, 0, bytes.length)) != -1) {
                dOut.write(bytes, 0, len);
                // Counts whole 204800-byte buffers rather than len, so a 300000-byte file logs
                // 204800 then 409600.
                all += 1024 * 20 * 10;
                KLog.i("devtagSocket", all);
            }
            KLog.i("devtagSocket", "socket执行完成");
            dOut.flush();
            // Ends the request body while keeping the socket open to read the reply.
            socket.shutdownOutput();
            sent = true;
            // The reply is read as an int followed by a modified-UTF string, used only for the
            // log.
            dIn = new DataInputStream(socket.getInputStream());
            //解析返回数据
            KLog.i("devtagSocket", "返回结果：" + dIn.readInt() + "," + dIn.readUTF());
        } catch (Exception e) {
            // A failed connection or send leaves sent false, which the caller gets back.
            KLog.i("devtagSocket", "exception：" + e.toString());
        } finally {
            try {
                if (dOut != null) {
                    dOut.close();
                }
                if (dIn != null) {
                    dIn.close();
                }
                if (fis != null) {
                    fis.close();
                }
                socket.close();
            } catch (Exception e) {
                KLog.i("devtagSocket", "exception：" + e.toString());
            }
        }
        return sent;
    }


}
