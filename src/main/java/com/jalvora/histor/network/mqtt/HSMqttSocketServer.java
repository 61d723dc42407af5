/*
 * Bridges local TCP clients to an MQTT link in both directions. Four loopback listeners accept
 * connections, and each connection's bytes are wrapped in a sub-header and a header and then
 * published. The socket's local port decides the sub-header type. Arriving MQTT messages are
 * matched by msgId back to their socket, buffered by packId, and written out in order. Three
 * shared maps link msgId to socket, socket to buffer state, and socket to its last published
 * packId. doHandleClient fills them and the close paths empty them. A separate path publishes
 * type-5 service requests and routes their replies through mServiceTypes.
 */
package com.jalvora.histor.network.mqtt;

import com.jalvora.histor.bean.ServiceTypeBean;
import com.jalvora.histor.h100.ZenvivioConnect;
import com.jalvora.histor.network.efficiency.EfficiencyManager;
import com.jalvora.histor.network.efficiency.RequestEfficiencyBean;
import com.jalvora.histor.network.mqtt.bean.HSMqttHeaderBean;
import com.jalvora.histor.network.mqtt.bean.HSMqttSubHeaderBean;
import com.jalvora.histor.network.mqtt.bean.HSSocketBufferBean;
import com.jalvora.histor.network.mqtt.util.HSByteUtil;
import com.jalvora.histor.network.mqtt.util.HSMqttUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * A single shared instance acts as both the MQTT message callback and the socket-read callback, so
 * all listeners, readers and MQTT replies meet in the same maps.
 */
public class HSMqttSocketServer implements IMqttMessageCallback, ISocketCallback {

    private static final String TAG = "jwf" + HSMqttSocketServer.class.getSimpleName();
    // 起始端口
    private int mHttpPort = 2018;
    /**
     * Each listener has a current port and an inclusive start..end range. The current port is
     * advanced when binding fails, and the belong* checks reuse these ranges to classify a
     * connection by its local port.
     */
    private final int mHttpStartPort = 2018;
    private final int mHttpEndPort = 5000;
    private int mLongHttpPort = 5001;
    private final int mLongHttpStartPort = 5001;
    private final int mLongHttpEndPort = 9999;
    private int mHttpsPort = 10000;
    private final int mHttpsStartPort = 10000;
    private final int mHttpsEndPort = 20000;
    private int mSpeedHttpPort = 25000;
    private final int mSpeedHttpStartPort = 25000;
    private final int mSpeedHttpEndPort = 30000;

    /**
     * These flags are written by the listener threads once binding succeeds and read by the
     * getters on other threads, so they are volatile.
     */
    private volatile boolean isHttpSocketConnected = false;
    private volatile boolean isHttpLongSocketConnected = false;
    private volatile boolean isHttpsSocketConnected = false;
    private volatile boolean isSpeedHttpSocketConnected = false;
    /**
     * mSockets routes replies by msgId. mSocketsPackId holds the last published packId per socket.
     * mServiceTypes maps an Zenvivio msgId to its service type. mUnCloseSockets holds per-socket
     * buffer state.
     */
    private volatile ConcurrentHashMap<String, Socket> mSockets = new ConcurrentHashMap<>();
    /**
     * Written on every publish from a socket. messageArrived compares it with a cancel packet's
     * lastId before it closes that socket.
     */
    private volatile ConcurrentHashMap<Socket, Integer> mSocketsPackId = new ConcurrentHashMap<>();
    private volatile ConcurrentHashMap<String, Integer> mServiceTypes = new ConcurrentHashMap<>();
    private volatile ConcurrentHashMap<Socket, HSSocketBufferBean> mUnCloseSockets = new ConcurrentHashMap<>();

    /**
     * Private so that only the holder class below creates the instance.
     */
    private HSMqttSocketServer() {
    }

    /**
     * The JVM initializes the holder class only on the first getInstance call, which creates the
     * instance lazily and once, without explicit locking.
     */
    private static final class HSMqttSocketServerHolder {
        private static final HSMqttSocketServer mInstance = new HSMqttSocketServer();
    }

    public static HSMqttSocketServer getInstance() {
        return HSMqttSocketServerHolder.mInstance;
    }

    /**
     * Registers this object for arriving MQTT messages, then starts the four listeners
     * asynchronously, so the ports may not be bound yet when this method returns.
     */
    public void connect() {
        // 设置发布消息的监听
        HSMqttManager.getInstance().setCallback(this);
        runHttp();
        runLongHttp();
        runHttps();
        runSpeedHttp();
    }

    /**
     * Only the plain HTTP and HTTPS listeners count here; the long and speed listeners are not
     * considered.
     */
    public boolean serverSocketConnect() {
        return isHttpSocketConnected && isHttpsSocketConnected;
    }

    /**
     * Returns the bound port once binding succeeded, otherwise the range start. For example, if
     * 2018 was busy and 2019 bound, this gives 2019; before binding finishes it gives 2018.
     */
    public int getHttpSocketPort() {
        return isHttpSocketConnected ? mHttpPort : mHttpStartPort;
    }

    public int getLongHttpSocketPort() {
        return isHttpLongSocketConnected ? mLongHttpPort : mLongHttpStartPort;
    }

    public int getHttpsSocketPort() {
        return isHttpsSocketConnected ? mHttpsPort : mHttpsStartPort;
    }

    public int getSpeedHttpSocketPort() {
        return isSpeedHttpSocketConnected ? mSpeedHttpPort : mSpeedHttpStartPort;
    }

    /**
     * Clamps the current port into its range, so an increment past the end is pulled back; for
     * example, 5001 becomes 5000.
     */
    private void checkHttpPort() {
        if (mHttpPort < mHttpStartPort) {
            mHttpPort = mHttpStartPort;
        } else if (mHttpPort > mHttpEndPort) {
            mHttpPort = mHttpEndPort;
        }
    }

    private void checkLongHttpPort() {
        if (mLongHttpPort < mLongHttpStartPort) {
            mLongHttpPort = mLongHttpStartPort;
        } else if (mLongHttpPort > mLongHttpEndPort) {
            mLongHttpPort = mLongHttpEndPort;
        }
    }

    private void checkHttpsPort() {
        if (mHttpsPort < mHttpsStartPort) {
            mHttpsPort = mHttpsStartPort;
        } else if (mHttpsPort > mHttpsEndPort) {
            mHttpsPort = mHttpsEndPort;
        }
    }

    /**
     * Binds the plain HTTP listener. Every accepted client is handed off with isHttps false, so it
     * is read by a dedicated thread and published with type 1.
     */
    private void runHttp() {
        mStartExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ServerSocket serverSocket;
                try {
                    checkHttpPort();
                    // Binds to loopback only, so only local processes can connect. A backlog of 0
                    // makes ServerSocket use its default queue length.
                    serverSocket = new ServerSocket(mHttpPort, 0, InetAddress.getLoopbackAddress());
                    // A timeout of 0 makes accept block indefinitely instead of throwing
                    // SocketTimeoutException.
                    serverSocket.setSoTimeout(0);
                    isHttpSocketConnected = true;
                    KLog.e("jwfhandleClient", "runHttp  ");
                } catch (IOException e) {
                    KLog.e(TAG, "runHttp: ", e);
                    // 端口被占用时尝试下一个端口
                    mHttpPort++;
                    // Retries by submitting a fresh task with the incremented port. For example,
                    // if 2018 is busy the next task tries 2019. The return ends this task and
                    // frees its executor thread.
                    runHttp();
                    return; // 绑定失败就会终结
                }
                Socket client;
                try {
                    while (true) {
                        // Each client is dispatched to mExecutor so this loop returns to accept at
                        // once. Any IOException ends the loop and stops this listener.
                        client = serverSocket.accept();
                        KLog.e("jwfhandleClient run ", client==null?"空的aaaa":client.toString());
                        handleClient(client, false);
                    }
                } catch (IOException e) {
                    KLog.e(TAG, "run: ");
                }
            }
        });
    }

    /**
     * Works the same way as runHttp, using the 5001..9999 range. Its connections fall into the
     * long range and are published with type 3.
     */
    private void runLongHttp() {
        mStartExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ServerSocket serverSocket;
                try {
                    checkLongHttpPort();
                    serverSocket = new ServerSocket(mLongHttpPort, 0, InetAddress.getLoopbackAddress());
                    serverSocket.setSoTimeout(0);
                    isHttpLongSocketConnected = true;
                    KLog.e("jwfhandleClient", "runLongHttp  ");
                } catch (IOException e) {
                    KLog.e(TAG, "runLongHttp: ", e);
                    // 端口被占用时尝试下一个端口
                    mLongHttpPort++;
                    runLongHttp();
                    return; // 绑定失败就会终结
                }
                Socket client;
                try {
                    while (true) {
                        client = serverSocket.accept();
                        KLog.e("jwfhandleClient runLongHttp ", client==null?"空的aaaa":client.toString());
                        handleClient(client, false);
                    }
                } catch (IOException e) {
                    KLog.e(TAG, "run runLongHttp: ");
                }
            }
        });
    }

    /**
     * Works the same way as runHttp, using the 10000..20000 range. Its clients are handed off with
     * isHttps true, so they are read by a 10 ms polling task, and their port matches no other
     * range, so they get type 2.
     */
    private void runHttps() {
        mStartExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ServerSocket serverSocket;
                try {
                    checkHttpsPort();
                    serverSocket = new ServerSocket(mHttpsPort, 0, InetAddress.getLoopbackAddress());
                    serverSocket.setSoTimeout(0);
                    isHttpsSocketConnected = true;
                    KLog.e("jwfhandleClient", "runHttps  ");
                } catch (IOException e) {
                    KLog.e(TAG, "runHttps: ", e);
                    // 端口被占用时尝试下一个端口
                    mHttpsPort++;
                    runHttps();
                    return; // 绑定失败就会终结
                }
                Socket client;
                try {
                    while (true) {
                        client = serverSocket.accept();
                        // There is no null log here, unlike the other listeners; the client goes
                        // straight to handleClient.
                        handleClient(client, true);
                    }
                } catch (IOException e) {
                    KLog.e(TAG, "runHttps: " + e.toString());
                }
            }
        });
    }

    /**
     * Binds from 25000. Connections in the speed range are published with type 4, which also
     * stamps timing data on the current efficiency bean.
     */
    private void runSpeedHttp() {
        mStartExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ServerSocket serverSocket;
                try {
                    checkLongHttpPort();
                    serverSocket = new ServerSocket(mSpeedHttpPort, 0, InetAddress.getLoopbackAddress());
                    serverSocket.setSoTimeout(0);
                    isSpeedHttpSocketConnected = true;
                    KLog.e("jwfhandleClient", "runSpeedHttp  ");
                } catch (IOException e) {
                    KLog.e(TAG, "runSpeedHttp: ", e);
                    // 端口被占用时尝试下一个端口
                    mSpeedHttpPort++;
                    runSpeedHttp();
                    return; // 绑定失败就会终结
                }
                Socket client;
                try {
                    while (true) {
                        client = serverSocket.accept();
                        KLog.e("jwfhandleClient runSpeedHttp ", client==null?"空的aaaa":client.toString());
                        handleClient(client, false);
                    }
                } catch (IOException e) {
                    KLog.e(TAG, "run runSpeedHttp: ");
                }
            }
        });
    }

    /**
     * Moves the blocking first read and the publish off the accept thread.
     */
    private void handleClient(final Socket socket, final boolean isHttps) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                doHandleClient(socket, isHttps);
            }
        });
    }

    /**
     * Reads the initial bytes and registers the socket under a new msgId. It publishes those bytes
     * if there are any, then starts the continuous reader that feeds later chunks into
     * inputStreamArrived.
     */
    private void doHandleClient(final Socket socket, final boolean isHttps) {
        KLog.e(TAG, "服务器收到数据: ");
        HSSocketBufferBean socketBufferBean = new HSSocketBufferBean();
        String msgId = null;
        try {
            // HTTP and HTTPS bytes are both read raw, so a binary body is published as sent.
            byte[] body = HSByteUtil.readStreamToByteArray(socket.getInputStream());
            // The msgId is derived from the client's remote port, not from the listener's local
            // port.
            msgId = HSMqttUtil.buildMsgID(socket.getPort());
            KLog.e("jwfintercept", "doHandleClient: "+msgId+"  socket: "+socket);
            socketBufferBean.setMsgId(msgId);
            // Registration happens before publishing so that a reply arriving quickly can already
            // find its socket and buffer state.
            mUnCloseSockets.put(socket, socketBufferBean);
            mSockets.put(msgId, socket);
            // The header chosen here is stored in the buffer bean. handlePublishData increments
            // its packId for every later chunk from this socket.
            if(body.length>0){
                socketBufferBean.setMqttHeaderBean(HSMqttUtil.buildBean(msgId));// 构建mqtt的包头
                publishData(socket, body, socketBufferBean);
            }else { // 只有请求头数据
                socketBufferBean.setMqttHeaderBean(HSMqttUtil.buildZeroBean(msgId));// 构建mqtt的包头
            }
            KLog.e(TAG, "读取字节长度: "  + " body: " + body.length);
        } catch (IOException e) {
            e.printStackTrace();
            KLog.e(TAG, "socket异常 可能已关闭: " + e.toString());
        }

        // 非https,即http下 必须进行socket读请求头...操作
        if(!isHttps){
            // Plain HTTP sockets get their own thread running HSReadRunnable, which is given the
            // msgId and buffer bean directly. HTTPS sockets use the shared scheduled pool instead.
            Thread readThread = new Thread(new HSReadRunnable(msgId,socket,this,socketBufferBean));
            readThread.start();
        }else {// https
            readInputFromSocket(socket);
        }
    }

    /**
     * Publishes a later chunk from an already registered socket. The packId is incremented and the
     * chunk published under the header's lock, so concurrent chunks from one socket get distinct,
     * increasing packIds in publish order. If the socket is no longer registered, for example
     * after a close, the chunk is dropped and only logged.
     */
    private void handlePublishData(final Socket socket, byte[] body) {
        HSSocketBufferBean socketBufferBean = mUnCloseSockets.get(socket);
        if (socketBufferBean != null) {
            KLog.e(TAG, "存在msgID: " + " socketBufferBean: " + socketBufferBean);
            String msgId = socketBufferBean.getMsgId();
            HSMqttHeaderBean mqttHeaderBean = socketBufferBean.getMqttHeaderBean();
            synchronized (mqttHeaderBean) {
                mqttHeaderBean.setPackId(mqttHeaderBean.getPackId() + 1);
                KLog.e(TAG, "存在msgID: " + msgId + " socket: " + socket + " packId: " + mqttHeaderBean.getPackId() + " socketBufferBean: " + socketBufferBean);
                publishData(socket, body, socketBufferBean);
            }
        } else {
            KLog.e(TAG, "存在msgID:  socketBufferBean 为空");
        }
    }

    /**
     * Wraps the body with a version 1.0 sub-header whose type comes from the local port, then
     * publishes it. For example, 2019 gives 1, 5001 gives 3 and 25000 gives 4, while 10000 matches
     * none of the checked ranges and gives 2.
     */
    private void publishData(final Socket socket, final byte[] body, HSSocketBufferBean socketBufferBean) {
        HSMqttSubHeaderBean mqttSubHeaderBean = new HSMqttSubHeaderBean();
        mqttSubHeaderBean.setMajorVersion((short) 1);
        mqttSubHeaderBean.setMinorVersion((short) 0);
        int localPort = socket.getLocalPort();
        int type;
        if (belongHttp(localPort)) {
            type = 1;
        } else if (belongLongHttp(localPort)) {
            type = 3;
        } else if (belongSpeedHttp(localPort)) {
            type = 4;
        } else {
            type = 2;
        }
        mqttSubHeaderBean.setType((short) type);

        HSMqttHeaderBean mqttHeaderBean = socketBufferBean.getMqttHeaderBean();
        byte[] payload = HSMqttUtil.buildPayload(mqttSubHeaderBean, mqttHeaderBean, body);
        KLog.e(TAG, "发送字节长度: " + " payload: " + payload.length);
        // Records the packId just used, which is the value a later cancel packet's lastId must
        // equal for messageArrived to close this socket.
        mSocketsPackId.put(socket, mqttHeaderBean.getPackId());
        // For speed requests, the publish time is stamped so it can be paired with the receive
        // times set in messageArrived.
        if(type == 4){ // 测速请求
            RequestEfficiencyBean currentSpeedBean = EfficiencyManager.getInstance().getCurrentSpeedBean();
            if(currentSpeedBean!=null){
                currentSpeedBean.setPublishTime(ToolUtils.formatTime(System.currentTimeMillis()));
            }
        }
        HSMqttManager.getInstance().publish(payload);
        KLog.e(TAG, "服务器收到数据aaaa: "  + body.length);
    }

    /**
     * OrbWeb服务请求
     * @param serviceType OrbWeb中服务
     */
    public void publishData(final int serviceType) {
        // Publishes a type-5 request whose body is the service type as JSON. The reply comes back
        // through messageArrived, which finds the service type again by msgId.
        HSMqttSubHeaderBean mqttSubHeaderBean = new HSMqttSubHeaderBean();
        mqttSubHeaderBean.setMajorVersion((short) 1);
        mqttSubHeaderBean.setMinorVersion((short) 0);
        mqttSubHeaderBean.setType((short) 5);// orbweb类型

        // Zenvivio requests build their msgId from the fixed value 10100 rather than from a socket
        // port.
        String msgID = HSMqttUtil.buildMsgID(10100);
        HSMqttHeaderBean headerBean = HSMqttUtil.buildBean(msgID);
        // This entry is the only link from the reply's msgId back to the requested service type.
        mServiceTypes.put(msgID,serviceType);
        ServiceTypeBean serviceTypeBean = new ServiceTypeBean();
        serviceTypeBean.setServiceType(serviceType);
        byte[] body = HSMqttUtil.transBeanToJson(serviceTypeBean).getBytes();
        byte[] payload = HSMqttUtil.buildPayload(mqttSubHeaderBean, headerBean,body);
        KLog.e("deviceZenvivio", "发送字节长度: " + " payload: " + payload.length);
        HSMqttManager.getInstance().publish(payload);
        KLog.e("deviceZenvivio", "服务器收到数据aaaa: " + body.length);
    }

    /**
     * Schedules HSReadSocketRunnable every 10 ms with no initial delay. It expects the socket to
     * be in mUnCloseSockets already. The future is stored in the buffer bean so that socketClose,
     * closeCurrentSocket and clearSockets can cancel the polling.
     */
    private void readInputFromSocket(Socket socket) {
        KLog.e(TAG, "readInputFromSocket " + socket);
        HSReadSocketRunnable socketRunnable = new HSReadSocketRunnable(socket,this);
        ScheduledFuture<?> scheduledFuture = mScheduledExecutor.scheduleAtFixedRate(socketRunnable, 0, 10, TimeUnit.MILLISECONDS);
        KLog.e(TAG, "readInputFromSocket: scheduledFuture: " + scheduledFuture);
        HSSocketBufferBean socketBufferBean = mUnCloseSockets.get(socket);
        KLog.e(TAG, "readInputFromSocket: socketBufferBean: " + socketBufferBean);
        socketBufferBean.setScheduledFuture(scheduledFuture);
    }

    /**
     * Publishes a type 255 cancel for every known msgId, each on its own single-thread executor,
     * then clears the socket maps. The sockets themselves are neither closed nor have their read
     * tasks stopped here; clearSockets does that.
     */
    public void cancelAll() {
        if (mSockets != null) {
            KLog.e("jwfcancelAll");
            for (final Map.Entry<String, Socket> socketEntry : mSockets.entrySet()) {
                // Each entry is captured by the task, and the key is read from it later, possibly
                // after the maps below are cleared.
                final ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        String key = socketEntry.getKey();
                        cancelMessage(key);
                    }
                });
            }
            mSockets.clear();
            mUnCloseSockets.clear();
            mSocketsPackId.clear();
        }
    }

    /**
     * Type 255 is the cancel type. The same value marks cancel packets arriving in messageArrived.
     */
    public void cancelMessage(String msgId) {
        replyMessage(msgId, (short) 255);
        KLog.e("jwfcancelMessage", msgId);
    }

    /**
     * Type 256 is published after messageArrived closes a socket in response to a matching cancel
     * packet.
     */
    public void replyCloseMessage(String msgId) {
        replyMessage(msgId, (short) 256);
    }

    /**
     * Sends a control message made only of a fresh header for the msgId and a version 1.0
     * sub-header carrying the given type, with no body.
     */
    public void replyMessage(String msgId, short type) {
        HSMqttHeaderBean mqttHeaderBean = HSMqttUtil.buildBean(msgId);
        HSMqttSubHeaderBean mqttSubHeaderBean = new HSMqttSubHeaderBean();
        mqttSubHeaderBean.setMajorVersion((short) 1);
        mqttSubHeaderBean.setMinorVersion((short) 0);
        mqttSubHeaderBean.setType(type);
        byte[] payload = HSMqttUtil.buildPayload(mqttSubHeaderBean, mqttHeaderBean, null);
        HSMqttManager.getInstance().publish(payload);
    }

    /**
     * Closes every registered socket and cancels its polling task, then clears all three socket
     * maps. Unlike cancelAll, it publishes nothing, and it leaves mServiceTypes untouched.
     */
    public void clearSockets() {
        if (mUnCloseSockets != null) {
            for (Map.Entry<Socket, HSSocketBufferBean> entry : mUnCloseSockets.entrySet()) {
                Socket key = entry.getKey();
                HSSocketBufferBean value = entry.getValue();
                if (key != null) {
                    try {
                        key.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (value != null) {
                    ScheduledFuture scheduledFuture = value.getScheduledFuture();
                    if (scheduledFuture != null) {
                        scheduledFuture.cancel(true);
                    }
                }
            }
            mUnCloseSockets.clear();
        }
        if (mSockets != null) {
            mSockets.clear();
        }
        if (mSocketsPackId != null) {
            mSocketsPackId.clear();
        }
    }

    /**
     * socket有数据写入
     * @param socket
     * @param body
     */
    @Override
    public void inputStreamArrived(final Socket socket, final byte[] body) {
        // Called by the read runnables for each new chunk. Publishing is moved onto mExecutor so
        // the reader is not held up by packId locking or the MQTT publish.
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                handlePublishData(socket, body);
            }
        });
    }

    /**
     * socket关闭
     * @param socket
     */
    @Override
    public void socketClose(Socket socket) {
        // Locks on the socket, as closeCurrentSocket does, so the two close paths never run at
        // once. A socket already closed by closeCurrentSocket returns here without publishing a
        // cancel. Otherwise it stops polling, publishes type 255, closes the socket and
        // unregisters it. An unregistered socket is left untouched.
        try {
            synchronized (socket) {
                if(socket.isClosed()){ // 已关闭
                    return;
                }
                HSSocketBufferBean socketBufferBean = mUnCloseSockets.get(socket);
                KLog.e("jwfsocketClose", "关闭此socket: " + socket + " 当前线程: " + Thread.currentThread()+" socketBufferBean: "+socketBufferBean);
                if (socketBufferBean != null) {
                    if (socketBufferBean.getScheduledFuture() != null) {
                        socketBufferBean.getScheduledFuture().cancel(true);
                    }
                    String msgId = socketBufferBean.getMsgId();
                    cancelMessage(msgId);
                    socket.close();
                    mSockets.remove(msgId);
                    mUnCloseSockets.remove(socket);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void closeSocket(String msgId,Socket socket,HSSocketBufferBean socketBufferBean) {
        closeCurrentSocket(msgId,socket,socketBufferBean);
    }

    /**
     * 收到mqtt消息
     * @param message
     */
    @Override
    public void messageArrived(MqttMessage message) {
        // The payload holds a sub-header, a header and a body. The body is cut out first, and both
        // headers are parsed from the full payload.
        byte[] payload = message.getPayload();
        byte[] restPayload = HSMqttUtil.cutRestPayload(payload);

        HSMqttSubHeaderBean mqttSubHeaderBean = HSMqttUtil.parseSubHeader(payload);
        short type = mqttSubHeaderBean.getType();
        KLog.e("jwfmessageArrived ", "mqttSubHeaderBean type: " +type+" payload的长度"+ payload.length+" restPayload的长度 "+restPayload.length);
        HSMqttHeaderBean mqttHeaderBean = HSMqttUtil.parseHeader(payload);
        String msgId = mqttHeaderBean.getMsgId();

        // Service replies bypass all socket handling. The body becomes a code that is forwarded
        // together with the service type stored under this msgId when the request was published.
        if(type == 5){// orbweb类型
            KLog.e("deviceZenvivio", "收到数据: "+new String(restPayload));
            int ret = HSMqttUtil.paserByteToCode(restPayload);
            int zenvivioServerType = mServiceTypes.get(msgId);
            ZenvivioConnect.getInstance().mqtt2Zenvivio(zenvivioServerType,ret);
            return;
        }

        // A null result means the socket was already closed or cleared, and the message is only
        // logged.
        Socket socket = mSockets.get(msgId);
        int packId = mqttHeaderBean.getPackId();
        KLog.e("jwftestmessageArrived ","msgId: "+msgId+" message: "+message.toString().length()+" restPayload "+restPayload.length );
        KLog.e("jwfmessageArrived ", "mqttHeaderBean msgId: " + msgId + "  packId: " + packId + " lastId: " + mqttHeaderBean.getLastId()+" fin: "+mqttHeaderBean.getFin());
        if (socket != null) {
            HSSocketBufferBean socketBufferBean = mUnCloseSockets.get(socket);
            // 版本校验
            if (1 != mqttSubHeaderBean.getMajorVersion() || mqttSubHeaderBean.getMinorVersion() != 0) { // 只支持1.0
                // The socket is closed before type 257 is reported back, so no further data is
                // written for this msgId.
                closeCurrentSocket(msgId,socket,socketBufferBean);
                replyMessage(msgId, (short) 257); // 版本不兼容
                return;
            }
            // A packId below 1, such as 0, skips ordering and buffering. The body is written
            // straight to the socket and the socket stays open.
            if (packId < 1) {
                try {
                    socket.getOutputStream().write(restPayload);
                    KLog.e("jwfmessageArrived", "http常规请求字段异常 写入socket成功");
                } catch (IOException e) {
                    e.printStackTrace();
                    KLog.e("jwfmessageArrived", "http常规请求字段异常  写入socket异常");
                }
                KLog.e("messageArrived", "服务器返回字段错误");
                return;
            }
            if (socketBufferBean == null) {
                return;
            }
            // For speed replies, the MQTT and web timestamps carried in the header are copied onto
            // the current efficiency bean together with the body size.
            if(type == 4){
                RequestEfficiencyBean currentSpeedBean = EfficiencyManager.getInstance().getCurrentSpeedBean();
                if(currentSpeedBean!=null){
                    currentSpeedBean.setRecvTime(ToolUtils.formatTime(System.currentTimeMillis()));
                    currentSpeedBean.setMqRecvTime(ToolUtils.formatTime(mqttHeaderBean.getMqRecv()));
                    currentSpeedBean.setSendWebTime(ToolUtils.formatTime(mqttHeaderBean.getSendWeb()));
                    currentSpeedBean.setRecvWebTime(ToolUtils.formatTime(mqttHeaderBean.getRecvWeb()));
                    currentSpeedBean.setMqSendTime(ToolUtils.formatTime(mqttHeaderBean.getMqSend()));
                    currentSpeedBean.setMsgSize(restPayload.length);
                }
            }
            // The message is stored by packId first. Only the consecutive, not yet written run
            // starting at packId 1 is returned, so out-of-order messages wait until the gap is
            // filled.
            buildBufferData(restPayload, socket, type, mqttHeaderBean);
            ArrayList<HSSocketBufferBean.BufferBean> bufferBeans = handleBuffer(socketBufferBean);
            if (bufferBeans.size() > 0) {
                OutputStream outputStream = null;
                try {
                    if(socket.isClosed()) {
                        return;
                    }
                    outputStream = socket.getOutputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    KLog.e("jwfmessageArrived", "getOutputStream " + e.toString());
                }
                // Entries are written in ascending packId order, and each one is flushed before
                // the next.
                for (int i = 0; i < bufferBeans.size(); i++) {
                    byte[] bufferedPayload = bufferBeans.get(i).getRestPayload();
                    if (bufferedPayload != null && bufferedPayload.length > 0) {
                        try {
                            if (socket.isConnected()) {
                                outputStream.write(bufferedPayload);
                                outputStream.flush();
                                KLog.e("jwfmessageArrived", "写入socket成功 " + i + " restPayload1: " + bufferedPayload.length + " socket: " + socket);
                            } else {
                                KLog.e("jwfmessageArrived", "写入socket时未连接到服务器 " + i + " restPayload1: " + bufferedPayload.length + " socket: " + socket);
                            }
                        } catch (Exception e) {
                            KLog.e("jwfmessageArrived", "写入socket异常 " + i + " restPayload1: " + bufferedPayload.length + " e: " + e.toString() + " socket: " + socket);
                        }
                    }
                    // 取消包: 仅当最后发布的packId与lastId一致时才关闭socket
                    if (255 == bufferBeans.get(i).getType()) {
                        // The socket is closed, and 256 replied, only when the cancel's lastId
                        // equals the packId last published from this socket. For example, if 3 was
                        // published and lastId is 3, it closes; if lastId is 2, the socket stays
                        // open. Either way the loop stops at this entry.
                        if (socketBufferBean != null) {
                            int lastId = mSocketsPackId.get(socket);
                            if(lastId!=0){
                                if (lastId == bufferBeans.get(i).getLastId()) {
                                    closeCurrentSocket(msgId,socket,socketBufferBean);
                                    replyCloseMessage(msgId);
                                }
                            }
                        } else {
                            KLog.e("jwfmessageArrived", "关闭socket read任务 socketBufferBean: " + socketBufferBean);
                        }
                        return;
                    }
                    // 是否为最后一帧
                    if ("y".equals(bufferBeans.get(i).getFin())) {
                        closeCurrentSocket(msgId,socket,socketBufferBean);
                        KLog.w("jwfmessageArrived", "socket关闭成功: msdId：" + msgId + bufferBeans.get(i).getType() + " lastId: " + bufferBeans.get(i).getLastId() + " socketBufferBean: " + socketBufferBean);
                        return;
                    }
                }
            }
        } else {
            KLog.e("messageArrived", "msgID对应的socket在列表中未找到: " + msgId);
        }
    }

    /**
     * Holds the socket lock shared with socketClose, closes the socket even if that throws, then
     * unregisters it and cancels its polling task. The buffer bean must be non-null because its
     * future is read.
     */
    private void closeCurrentSocket(String msgId,Socket socket,HSSocketBufferBean socketBufferBean) {
        synchronized (socket) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
                KLog.e("jwfmessageArrived", "关闭socket异常");
            }
            KLog.e("jwfmessageArrived", "socket关闭成功: " + socket + " socketBufferBean: " + socketBufferBean);
            mSockets.remove(msgId);
            mUnCloseSockets.remove(socket);
            ScheduledFuture scheduledFuture = socketBufferBean.getScheduledFuture();
            if (scheduledFuture != null) {
                KLog.e("jwfmessageArrived", "关闭socket CLOSE read任务 成功: " + scheduledFuture.cancel(true));
            } else {
                KLog.e("jwfmessageArrived", "关闭socket read任务 失败: " + scheduledFuture);
            }
        }
    }

    /**
     * Wraps one arriving message as an unconsumed buffer entry keyed by packId. If the socket has
     * no buffer state, new state is created holding just this entry. Otherwise the entry is stored
     * only when its packId is above writePackId. For example, with writePackId 3, packet 3 is
     * dropped as a repeat and packet 5 is stored.
     */
    private void buildBufferData(byte[] restPayload, Socket socket, int type, HSMqttHeaderBean mqttHeaderBean) {
        HSSocketBufferBean.BufferBean bufferBean = new HSSocketBufferBean.BufferBean();
        bufferBean.setConsumed(false);
        bufferBean.setType(type);
        bufferBean.setLastId(mqttHeaderBean.getLastId());
        bufferBean.setRestPayload(restPayload);
        bufferBean.setFin(mqttHeaderBean.getFin());

        // 取出socket对应的map
        HSSocketBufferBean socketBufferBean = mUnCloseSockets.get(socket);
        if (socketBufferBean == null) {
            TreeMap<Integer, HSSocketBufferBean.BufferBean> bufferMap = new TreeMap<>();
            bufferMap.put(mqttHeaderBean.getPackId(), bufferBean);
            HSSocketBufferBean newSocketBufferBean = new HSSocketBufferBean();
            newSocketBufferBean.setMsgId(mqttHeaderBean.getMsgId());
            newSocketBufferBean.setBufferMap(bufferMap);
            mUnCloseSockets.put(socket, newSocketBufferBean);
        } else { // socket对应的缓存已存在
            KLog.e("jwfbuildBufferData", "开始: " + socket);
            // 只缓存尚未写入的packId
            if (mqttHeaderBean.getPackId() > socketBufferBean.getWritePackId()) {
                // Locks the buffer bean so concurrent arrivals for one socket do not race on
                // creating or filling its TreeMap.
                synchronized (socketBufferBean) {
                    TreeMap<Integer, HSSocketBufferBean.BufferBean> bufferMap = socketBufferBean.getBufferMap();
                    if(bufferMap==null){
                        bufferMap = new TreeMap<>();
                        socketBufferBean.setBufferMap(bufferMap);
                    }
                    bufferMap.put(mqttHeaderBean.getPackId(), bufferBean);
                }
                KLog.e("jwfbuildBufferData", "结束: " + socket);
            } else { // packid应该递增
                KLog.e("jwfbuildBufferData", "packid 返回重复: " + mqttHeaderBean.getPackId() + " WritePackId: " + socketBufferBean.getWritePackId());
            }
        }
    }

    /**
     * 处理缓存的数据
     * @param socketBufferBean
     * @return
     */
    private ArrayList<HSSocketBufferBean.BufferBean> handleBuffer(HSSocketBufferBean socketBufferBean) {
        // 从packId 1开始返回连续且未消费的数据
        ArrayList<HSSocketBufferBean.BufferBean> beanList = new ArrayList<>();
        // Walks the TreeMap from key 1 while the keys stay consecutive, returning entries not yet
        // consumed and advancing writePackId. Consumed entries remain in the map, so each call
        // re-walks from 1. For example, with keys {1,2,4} and 1 already consumed, it returns [2]
        // and stops at 4 because 3 is missing. Once 3 arrives, it returns [3,4].
        TreeMap<Integer, HSSocketBufferBean.BufferBean> bufferMap = socketBufferBean.getBufferMap();
        if (bufferMap == null) {
            return beanList;
        }
        Integer firstKey = bufferMap.firstKey();
        // 只有当packId = 1存在才会读取
        if (1 == firstKey) {
            Iterator<Map.Entry<Integer, HSSocketBufferBean.BufferBean>> iterator = bufferMap.entrySet().iterator();
            int start = firstKey;
            HSSocketBufferBean.BufferBean bufferBean = bufferMap.firstEntry().getValue();
            if (!bufferBean.isConsumed()) {
                socketBufferBean.setWritePackId(firstKey);
                beanList.add(bufferBean);
                bufferBean.setConsumed(true);
            }
            while (iterator.hasNext()) {
                Map.Entry<Integer, HSSocketBufferBean.BufferBean> next = iterator.next();
                Integer key = next.getKey();
                // Key 1 was already handled before the loop.
                if (1 == key) {
                    continue;
                }
                HSSocketBufferBean.BufferBean buffer = next.getValue();
                start++;
                // The counter follows the expected next packId. The first gap ends the walk, so
                // nothing beyond it is returned yet.
                if (key == start) {
                    if (!buffer.isConsumed()) {
                        beanList.add(buffer);
                        socketBufferBean.setWritePackId(key);
                        buffer.setConsumed(true);
                    }
                } else {
                    return beanList;
                }
             }
        }
        return beanList;
    }

    /**
     * 过滤端口属于http端口还是https端口
     * @param localPort
     * @return
     */
    private boolean belongHttp(int localPort) {
        // The range is inclusive, so both 2018 and 5000 count as plain HTTP.
        if (localPort >= mHttpStartPort && localPort <= mHttpEndPort) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Covers the inclusive range 5001..9999 and maps those connections to type 3.
     */
    private boolean belongLongHttp(int localPort) {
        if (localPort >= mLongHttpStartPort && localPort <= mLongHttpEndPort) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Covers the inclusive range 25000..30000 and maps those connections to type 4.
     */
    private boolean belongSpeedHttp(int localPort) {
        if (localPort >= mSpeedHttpStartPort && localPort <= mSpeedHttpEndPort) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Four threads, one for each blocking accept loop. A bind retry is a new submission, and it
     * gets a thread once the failing task has returned.
     */
    ExecutorService mStartExecutor = Executors.newFixedThreadPool(4);
    /**
     * Runs the per-client first read and the publishing of later chunks.
     */
    HSMqttSocketExecutor mExecutor = new HSMqttSocketExecutor();
    /**
     * Runs the 10 ms HTTPS polling tasks. The tasks run on up to ten threads, however many sockets
     * are open.
     */
    ScheduledExecutorService mScheduledExecutor = Executors.newScheduledThreadPool(10);
}
