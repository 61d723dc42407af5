/*
 * Fields of a binary sub-header held as shorts (version pair, request type and header length),
 * plus constants for the values they take. The version and type constants are int, so assigning
 * one to a short field needs a cast. The REPLY_ constants are already shorts.
 */
package com.jalvora.histor.network.mqtt.bean;

public class HSMqttSubHeaderBean {
    private short majorVersion;//主版本
    private short minorVersion;//次版本
    private short type;//请求类型
    private short headerLength;//头部长度

    public static final int MAJOR_VERSION = 1;//主版本
    public static final int MINOR_VERSION = 0;//次版本

    /**
     * Type codes meant for the type field; CLOSE uses 255, apart from the 1 to 5 sequence.
     */
    public static final int HTTP = 1;
    public static final int HTTPS = 2;
    public static final int LONG_HTTP = 3;
    public static final int SPEED_HTTP = 4;
    public static final int SERVICE = 5;
    public static final int CLOSE = 255;

    /**
     * REPLY_256 and above do not fit in one unsigned byte, so these codes need the full short
     * width.
     */
    public static final short REPLY_255 = 255;
    public static final short REPLY_256 = 256;
    public static final short REPLY_257 = 257;
    public static final short REPLY_258 = 258;


    public short getMajorVersion() {
        return majorVersion;
    }

    public void setMajorVersion(short majorVersion) {
        this.majorVersion = majorVersion;
    }

    public short getMinorVersion() {
        return minorVersion;
    }

    public void setMinorVersion(short minorVersion) {
        this.minorVersion = minorVersion;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public short getHeaderLength() {
        return headerLength;
    }

    public void setHeaderLength(short headerLength) {
        this.headerLength = headerLength;
    }
}
