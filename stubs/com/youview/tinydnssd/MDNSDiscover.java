// Stand-in for tinydnssd's MDNSDiscover (com.youview.tinydnssd), not served here: the result records
// DiscoverResolver reports for each service found.
package com.youview.tinydnssd;

import java.util.Map;

public class MDNSDiscover {

    public static class Result {
        public TXT txt;
        public A a;
    }

    /** The service's TXT record as key -> value. */
    public static class TXT {
        public Map<String, String> dict;
    }

    /** The service host's IPv4 address. */
    public static class A {
        public String ipaddr;
    }
}
