/*
 * Holds one record of network traffic counters, together with a date and a device serial, as plain
 * fields with getters and setters. Alongside the fields it defines string key constants, one per
 * field plus an _id key with no field of its own, so code elsewhere can name the same values. The
 * class does no arithmetic: totals and start/end readings are stored exactly as set. Every counter
 * reads 0 until it is set.
 */
package com.jalvora.histor.statistics.traffic;

public class HSTrafficInfo {
    /**
     * Key with no matching field; the record itself carries no identifier.
     */
    public static final String ID = "_id";

    /**
     * Overall totals, kept apart from the per-source WiFi and mobile split further down.
     */
    public static final String WIFI_TRAFFIC = "wifi_traffic";
    public static final String MOBILE_TRAFFIC = "mobile_traffic";

    /**
     * Start and end readings for each network type. Nothing in this class derives wifiTraffic or
     * mobileTraffic from them, so setting a pair leaves the totals unchanged.
     */
    public static final String WIFI_START_TRAFFIC = "wifi_start_traffic";
    public static final String WIFI_END_TRAFFIC = "wifi_end_traffic";
    public static final String MOBILE_START_TRAFFIC = "mobile_start_traffic";
    public static final String MOBILE_END_TRAFFIC = "mobile_end_traffic";

    /**
     * Per-source counters, each split into mobile and WiFi; local network traffic below has a
     * single counter with no such split.
     */
    public static final String BASEONE_MOBILE_TRAFFIC = "baseone_mobile_traffic";
    public static final String BASEONE_WIFI_TRAFFIC = "baseone_wifi_traffic";

    public static final String TUTK_MOBILE_TRAFFIC = "tutk_mobile_traffic";
    public static final String TUTK_WIFI_TRAFFIC = "tutk_wifi_traffic";

    public static final String ZENVIVIO_MOBILE_TRAFFIC = "zenvivio_mobile_traffic";
    public static final String ZENVIVIO_WIFI_TRAFFIC = "zenvivio_wifi_traffic";

    public static final String LOCAL_NETWORK_TRAFFIC = "local_network_traffic";

    /**
     * Keys for the two non-numeric fields, matching date and deviceSn.
     */
    public static final String DATE = "date";
    public static final String DEVICE_SN = "device_sn";

    /**
     * Primitive long fields, so each counter is 0 on a new instance and has no separate unset
     * state; only date and deviceSn can be null.
     */
    private long wifiTraffic;
    private long mobileTraffic;
    private long tutkMobileTraffic;
    private long tutkWifiTraffic;
    private long baseoneMobileTraffic;
    private long baseoneWifiTraffic;
    private long zenvivioMobileTraffic;
    private long zenvivioWifiTraffic;
    private long localNetworkTraffic;
    private long mobileStartTraffic;
    private long mobileEndTraffic;
    private long wifiStartTraffic;
    private long wifiEndTraffic;
    private String date;
    private String deviceSn;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public long getWifiTraffic() {
        return wifiTraffic;
    }

    public void setWifiTraffic(long wifiTraffic) {
        this.wifiTraffic = wifiTraffic;
    }

    public long getMobileTraffic() {
        return mobileTraffic;
    }

    public void setMobileTraffic(long mobileTraffic) {
        this.mobileTraffic = mobileTraffic;
    }

    public long getWifiStartTraffic() {
        return wifiStartTraffic;
    }

    public void setWifiStartTraffic(long wifiStartTraffic) {
        this.wifiStartTraffic = wifiStartTraffic;
    }

    public long getWifiEndTraffic() {
        return wifiEndTraffic;
    }

    public void setWifiEndTraffic(long wifiEndTraffic) {
        this.wifiEndTraffic = wifiEndTraffic;
    }

    public long getMobileStartTraffic() {
        return mobileStartTraffic;
    }

    public void setMobileStartTraffic(long mobileStartTraffic) {
        this.mobileStartTraffic = mobileStartTraffic;
    }

    public long getMobileEndTraffic() {
        return mobileEndTraffic;
    }

    public void setMobileEndTraffic(long mobileEndTraffic) {
        this.mobileEndTraffic = mobileEndTraffic;
    }

    public long getBaseoneMobileTraffic() {
        return baseoneMobileTraffic;
    }

    public void setBaseoneMobileTraffic(long baseoneMobileTraffic) {
        this.baseoneMobileTraffic = baseoneMobileTraffic;
    }

    public long getBaseoneWifiTraffic() {
        return baseoneWifiTraffic;
    }

    public void setBaseoneWifiTraffic(long baseoneWifiTraffic) {
        this.baseoneWifiTraffic = baseoneWifiTraffic;
    }

    public long getTutkMobileTraffic() {
        return tutkMobileTraffic;
    }

    public void setTutkMobileTraffic(long tutkMobileTraffic) {
        this.tutkMobileTraffic = tutkMobileTraffic;
    }

    public long getTutkWifiTraffic() {
        return tutkWifiTraffic;
    }

    public void setTutkWifiTraffic(long tutkWifiTraffic) {
        this.tutkWifiTraffic = tutkWifiTraffic;
    }

    public long getZenvivioMobileTraffic() {
        return zenvivioMobileTraffic;
    }

    public void setZenvivioMobileTraffic(long zenvivioMobileTraffic) {
        this.zenvivioMobileTraffic = zenvivioMobileTraffic;
    }

    public long getZenvivioWifiTraffic() {
        return zenvivioWifiTraffic;
    }

    public void setZenvivioWifiTraffic(long zenvivioWifiTraffic) {
        this.zenvivioWifiTraffic = zenvivioWifiTraffic;
    }

    public long getLocalNetworkTraffic() {
        return localNetworkTraffic;
    }

    public void setLocalNetworkTraffic(long localNetworkTraffic) {
        this.localNetworkTraffic = localNetworkTraffic;
    }

    /**
     * Builds one line per record. The string ends with a newline, so several records concatenated
     * print one per line. Fields appear in a fixed order that differs from the declaration order,
     * and a null date or serial prints as "null".
     */
    @Override
    public String toString() {
        return "date:" + date + ", deviceSn:" + deviceSn + ", wifiTraffic:" + wifiTraffic + ", mobileTraffic:"
                + mobileTraffic + ", wifiStartTraffic:" + wifiStartTraffic + ", wifiEndTraffic:" + wifiEndTraffic
                + ", mobileStartTraffic:" + mobileStartTraffic + ", mobileEndTraffic:" + mobileEndTraffic
                + ", baseoneMobileTraffic:" + baseoneMobileTraffic + ", baseoneWifiTraffic:" + baseoneWifiTraffic
                + ", tutkMobileTraffic :" + tutkMobileTraffic + ", tutkWifiTraffic:" + tutkWifiTraffic
                + ", zenvivioMobileTraffic :" + zenvivioMobileTraffic + ", zenvivioWifiTraffic:" + zenvivioWifiTraffic
                + ", localNetworkTraffic:" + localNetworkTraffic + "\n";
    }
}
