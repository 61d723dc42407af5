/*
 * Builds and parses a binary MQTT message: an 8-byte sub-header of four 16-bit fields (major
 * version, minor version, type, JSON header length), then a JSON header, then raw argument bytes.
 * buildBean or buildZeroBean fills the header bean. buildPayload serializes that bean with Gson
 * and puts the sub-header in front of it. On receipt, parseSubHeader reads the four fields, and
 * parseHeader and cutRestPayload use them to find the JSON and the bytes after it. Message ids and
 * sources use a device id taken from HSApplication.mContext, so that context must be set first.
 */
package com.jalvora.histor.network.mqtt.util;

import com.google.gson.Gson;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.network.mqtt.bean.HSMqttHeaderBean;
import com.jalvora.histor.network.mqtt.bean.HSMqttSubHeaderBean;
import com.jalvora.histor.utils.ToolUtils;

import java.io.UnsupportedEncodingException;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

public class HSMqttUtil {
    public static final String ACCESS_TOKEN_SIGN = "access_token=";
    public static final String ACTION_SIGN = "action=";
    public static final String AND_SIGN = "&";
    public static final String EQUAL_SIGN = "=";
    public static final String HTTPS_PREFIX = "https://";
    public static final String HTTP_PREFIX = "http://";
    public static final String NO_HTTP_PREFIX = "//";
    public static final String QUESTION_MARK = "?";
    public static final String SINGLE_SLASH = "/";

    /**
     * Round trip of the little-endian helpers: 1 and 2 encode to {1,0} and {2,0}, merge to
     * {1,0,2,0}, and the two 2-byte slices decode back to 1 and 2. Printing a byte[] shows its
     * identity, not its contents.
     */
    public static void main(String args[]) {
        byte[] a = shortToByte((short) 1);
        byte[] b = shortToByte((short) 2);
        System.out.println(a);
        System.out.println(b);
        byte[] c = new byte[4];
        for (int i = 0; i < a.length; i++) {
            c[i] = a[i];
        }
        for (int i = 0; i < b.length; i++) {
            c[i + 2] = b[i];
        }
        System.out.println(c.length);
        byte[] d = byteMergerAll(a, b);
        System.out.println(d.length);

        short s1 = byteToShort(a);
        System.out.println(s1);
        byte[] data1 = subBytes(d, 0, 2);
        System.out.println(data1);
        short s2 = byteToShort(data1);
        System.out.println(s2);
        byte[] data2 = subBytes(d, 2, 2);
        System.out.println(data2);
        short s3 = byteToShort(data2);
        System.out.println(s3);
    }

    /**
     * Prints 8, 8 (one byte per ASCII digit), 4, then Integer.SIZE 32 and Short.SIZE 16 bits.
     */
    public static void testByte() {
        byte[] data = new byte[8];
        System.out.println(data.length);
        Byte c = new Byte("123");

        byte[] d = "12345678".getBytes();
        System.out.println(d.length);

        int[] e = {1, 2, 3, 400000000};
        System.out.println(e.length);
        System.out.println(Integer.SIZE);

        System.out.println(Short.SIZE);
    }

    /**
     * System.arraycopy throws when begin plus count runs past src, so callers check bounds first.
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }

    public static void testByte1() {
        byte[] b = new byte[0];
        try {
            // GB2312 stores each ASCII digit in one byte, so the four bytes fit c; if the charset
            // is missing, b stays empty and nothing prints.
            b = "1234".getBytes("GB2312");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        byte[] c = new byte[4];
        for (int i = 0; i < b.length; i++) {
            c[i] = b[i];
            System.out.println(b[i]);
        }
    }

    private static byte[] byteMergerAll(byte[]... values) {
        // Sums all lengths first so that a single array is allocated, then copies each input at a
        // running offset in argument order.
        int length_byte = 0;
        for (int i = 0; i < values.length; i++) {
            length_byte += values[i].length;
        }
        byte[] all_byte = new byte[length_byte];
        int countLength = 0;
        for (int i = 0; i < values.length; i++) {
            byte[] b = values[i];
            System.arraycopy(b, 0, all_byte, countLength, b.length);
            countLength += b.length;
        }
        return all_byte;
    }

    /**
     * b[0] is the low byte and b[1] the high byte; masking with 0xff stops sign extension, so
     * {0xFF, 0x00} gives 255 rather than -1.
     */
    public static short byteToShort(byte[] b) {
        return (short) (((b[1] & 0xff) << 8) | b[0] & 0xff);
    }

    /**
     * Little-endian counterpart of byteToShort: each pass stores the low 8 bits and shifts right
     * by 8, so 258 gives {2, 1}. The arithmetic shift keeps the sign bits, so -1 gives {0xFF,
     * 0xFF}.
     */
    public static byte[] shortToByte(short s) {
        byte[] b = new byte[2];
        int temp = s;
        for (int i = 0; i < b.length; i++) {
            b[i] = new Integer(temp & 0xff).byteValue();// 将最低位保存在最低位
            temp = temp >> 8; // 向右移8位
        }
        return b;
    }

    //根据传进来的msgId构建协议中需要的json
    public static String buildJson(String msgId) {
        HSMqttHeaderBean headerBean = buildBean(msgId);
        return transBeanToJson(headerBean);
    }

    //拼装发送的整个mqtt协议消息
    public static byte[] buildPayload(HSMqttSubHeaderBean subHeader, HSMqttHeaderBean header, byte[] arguments) {
        String headerJson = HSMqttUtil.transBeanToJson(header);
        byte[] subHeaderContent = HSByteUtil.toHH(subHeader.getMajorVersion());
        byte[] minVersion = HSByteUtil.toHH(subHeader.getMinorVersion());
        byte[] type = HSByteUtil.toHH(subHeader.getType());
        // Counts bytes of the default-charset encoding, which is the same encoding appended next,
        // so a reader can slice the JSON exactly; the short cast caps it at 32767.
        byte[] headerJsonLength = HSByteUtil.toHH((short) headerJson.getBytes().length);
        // parseSubHeader reads the fields back from offsets 0, 2, 4 and 6, then the JSON follows,
        // and the arguments come last.
        byte[] allPayload = HSByteUtil.byteMerge(subHeaderContent, minVersion, type,
                headerJsonLength, headerJson.getBytes(), arguments);
        return allPayload;
    }

    //当前构建出一个msgId的Bean
    public static HSMqttHeaderBean buildBean(String msgId) {
        String androidId = ToolUtils.getUUID(HSApplication.mContext);
        HSMqttHeaderBean bean = new HSMqttHeaderBean();
        // Source is a fixed prefix joined by "@@@" to the device id; buildZeroBean differs only in
        // setting packId 0 instead of 1.
        bean.setSource("histor/p2p/GID_ANDROID_APP@@@" + androidId);
        bean.setMsgId(msgId);
        bean.setPackId(1);
        bean.setFin("y");
        return bean;
    }

    //0的packId
    public static HSMqttHeaderBean buildZeroBean(String msgId) {
        String androidId = ToolUtils.getUUID(HSApplication.mContext);
        HSMqttHeaderBean bean = new HSMqttHeaderBean();
        bean.setSource("histor/p2p/GID_ANDROID_APP@@@" + androidId);
        bean.setMsgId(msgId);
        bean.setPackId(0);
        bean.setFin("y");
        return bean;
    }

    /**
     * Null in gives null out; otherwise the Gson output is also printed to standard output.
     */
    public static String transBeanToJson(Object object) {
        String json = null;
        if (object != null) {
            Gson gson = new Gson();
            json = gson.toJson(object);
            System.out.print(json);
        }
        return json;
    }

    /**
     * 解析协议返回的错误码
     */
    public static int paserByteToCode(byte[] body) {
        // -1 is returned when the body is not a JSON object, has no "code" readable as an int, or
        // anything else throws.
        int code = -1;
        try {
            String json = new String(body);
            JSONObject object = new JSONObject(json);
            code = object.getInt("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    //通过byte数组转成构建出header的bean对象
    private static HSMqttHeaderBean transByteToBean(byte[] bs) {
        String json = new String(bs);
        HSMqttHeaderBean bean = new HSMqttHeaderBean();
        try {
            // Every key is optional and missing ones keep the bean's defaults; the four timing
            // values are expected as strings and parsed to long. A JSONException returns the bean
            // filled up to that point.
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("source")) {
                bean.setSource((String) jsonObject.get("source"));
            }
            if (jsonObject.has("msgId")) {
                bean.setMsgId((String) jsonObject.get("msgId"));
            }
            if (jsonObject.has("packId")) {
                bean.setPackId((int) jsonObject.get("packId"));
            }
            if (jsonObject.has("fin")) {
                bean.setFin((String) jsonObject.get("fin"));
            }
            if (jsonObject.has("lastId")) {
                bean.setLastId((int) jsonObject.get("lastId"));
            }
            if (jsonObject.has("mqRecv")) {
                bean.setMqRecv(Long.parseLong((String) jsonObject.get("mqRecv")));
            }
            if (jsonObject.has("sendWeb")) {
                bean.setSendWeb(Long.parseLong((String) jsonObject.get("sendWeb")));
            }
            if (jsonObject.has("recvWeb")) {
                bean.setRecvWeb(Long.parseLong((String) jsonObject.get("recvWeb")));
            }
            if (jsonObject.has("mqSend")) {
                bean.setMqSend(Long.parseLong((String) jsonObject.get("mqSend")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * @return 定制的ID msgId
     */
    public static synchronized String buildMsgID(int num) {
        String androidId = ToolUtils.getUUID(HSApplication.mContext);
        // Concatenates device id, millisecond time and num as text: id "abc", time 1000 and num 7
        // give "abc10007". Two calls in the same millisecond with the same num give the same id.
        String msgId = androidId + System.currentTimeMillis() + num;
        return msgId;
    }

    public static HSMqttSubHeaderBean parseSubHeader(byte[] payload) {
        HSMqttSubHeaderBean bean = new HSMqttSubHeaderBean();
        // Shorter than 8 bytes means the sub-header is incomplete, so a bean with default fields
        // is returned.
        if (payload.length < 8) {
            return bean;
        }

        byte[] majorBytes = subBytes(payload, 0, 2);
        byte[] minBytes = subBytes(payload, 2, 2);
        byte[] typeBytes = subBytes(payload, 4, 2);
        byte[] headerLengthBytes = subBytes(payload, 6, 2);

        bean.setMajorVersion(HSByteUtil.bytesToShort(majorBytes));
        bean.setMinorVersion(HSByteUtil.bytesToShort(minBytes));
        bean.setType(HSByteUtil.bytesToShort(typeBytes));
        bean.setHeaderLength(HSByteUtil.bytesToShort(headerLengthBytes));

        return bean;
    }

    /**
     * 获取mqtt协议中的json部分
     */
    public static HSMqttHeaderBean parseHeader(byte[] payload) {

        HSMqttSubHeaderBean subHeaderBean = parseSubHeader(payload);

        int headerLength = subHeaderBean.getHeaderLength();
        // Keeps subBytes inside the payload: for a 30-byte payload the JSON length must be 0 to
        // 22, otherwise an empty header bean comes back.
        if (headerLength < 0 || headerLength > payload.length - 8) {
            return new HSMqttHeaderBean();
        }

        byte[] headerJSONBytes = subBytes(payload, 8, headerLength);

        HSMqttHeaderBean headerBean = transByteToBean(headerJSONBytes);

        return headerBean;

    }

    /**
     * 获取mqtt协议的其他参数
     */
    public static byte[] cutRestPayload(byte[] payload) {

        HSMqttSubHeaderBean subHeaderBean = parseSubHeader(payload);
        int headerLength = subHeaderBean.getHeaderLength();
        // Arguments start after the 8-byte sub-header and the JSON: a 30-byte payload with
        // headerLength 12 gives 20 and returns the last 10 bytes.
        int length = headerLength + 8;
        if (headerLength < 0 || length > payload.length) {
            return new byte[0];
        }

        return subBytes(payload, length, payload.length - length);
    }

    //判断这个Socket是否还能够使用
    public static boolean isClientSocketClose(Socket s) {
        // sendUrgentData throws once the connection is unusable, and that is reported as true.
        try {
            s.sendUrgentData(0xFF);//发送1个字节的紧急数据，默认情况下，服务器端没有开启紧急数据处理，不影响正常通信
            return false;
        } catch (Exception se) {
            se.printStackTrace();
            return true;
        }
    }

}
