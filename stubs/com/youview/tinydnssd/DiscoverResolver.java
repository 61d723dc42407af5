// Stand-in for tinydnssd's DiscoverResolver (com.youview.tinydnssd), not served here.
// Browses the local network for serviceType through Android's NsdManager, resolves each service it
// finds and reports all services found so far, on the main thread, once no change came for
// visibilityDebounceMillis. Where NsdManager is missing or finds nothing, nothing is reported.
package com.youview.tinydnssd;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.Inet4Address;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only services whose resolved host is an IPv4 address are kept, keyed by service name, so a later
 * service of the same name replaces the earlier one; a TXT entry with no value becomes an empty
 * string. Each change cancels and reposts the one delayed report, so the listener gets a copy of
 * the map only after debounceMillis pass with no further change. stop cancels a pending report and
 * clears the map, and a resolve that completes after stop is dropped because discoveryListener is
 * then null.
 */
public class DiscoverResolver {

    private static final String TAG = "DiscoverResolver";

    private final Context context;
    private final String serviceType;
    private final Listener listener;
    private final int debounceMillis;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, MDNSDiscover.Result> services = new LinkedHashMap<String, MDNSDiscover.Result>();
    private NsdManager nsdManager;
    private NsdManager.DiscoveryListener discoveryListener;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            Map<String, MDNSDiscover.Result> copy;
            synchronized (services) {
                copy = new HashMap<String, MDNSDiscover.Result>(services);
            }
            listener.onServicesChanged(copy);
        }
    };

    public DiscoverResolver(Context ctx, String serviceType, Listener listener, int visibilityDebounceMillis) {
        this.context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        this.serviceType = serviceType;
        this.listener = listener;
        this.debounceMillis = visibilityDebounceMillis;
    }

    public void start() {
        if (discoveryListener != null) {
            return;
        }
        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        if (nsdManager == null) {
            Log.w(TAG, "no NsdManager: nothing to discover");
            return;
        }
        discoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String type, int errorCode) {
                Log.w(TAG, "discovery of " + type + " failed: " + errorCode);
            }

            @Override
            public void onStopDiscoveryFailed(String type, int errorCode) {
                Log.w(TAG, "stopping discovery of " + type + " failed: " + errorCode);
            }

            @Override
            public void onDiscoveryStarted(String type) {
            }

            @Override
            public void onDiscoveryStopped(String type) {
            }

            @Override
            public void onServiceFound(NsdServiceInfo info) {
                resolve(info);
            }

            @Override
            public void onServiceLost(NsdServiceInfo info) {
                synchronized (services) {
                    services.remove(info.getServiceName());
                }
                changed();
            }
        };
        nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
    }

    public void stop() {
        mainHandler.removeCallbacks(report);
        if (nsdManager != null && discoveryListener != null) {
            nsdManager.stopServiceDiscovery(discoveryListener);
        }
        discoveryListener = null;
        synchronized (services) {
            services.clear();
        }
    }

    private void resolve(NsdServiceInfo info) {
        nsdManager.resolveService(info, new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Log.w(TAG, "resolving " + serviceInfo.getServiceName() + " failed: " + errorCode);
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                if (discoveryListener == null || !(serviceInfo.getHost() instanceof Inet4Address)) {
                    return;
                }
                MDNSDiscover.Result result = new MDNSDiscover.Result();
                result.a = new MDNSDiscover.A();
                result.a.ipaddr = serviceInfo.getHost().getHostAddress();
                result.txt = new MDNSDiscover.TXT();
                result.txt.dict = new HashMap<String, String>();
                for (Map.Entry<String, byte[]> entry : serviceInfo.getAttributes().entrySet()) {
                    byte[] value = entry.getValue();
                    result.txt.dict.put(entry.getKey(), value == null ? "" : new String(value, StandardCharsets.UTF_8));
                }
                synchronized (services) {
                    services.put(serviceInfo.getServiceName(), result);
                }
                changed();
            }
        });
    }

    private void changed() {
        mainHandler.removeCallbacks(report);
        mainHandler.postDelayed(report, debounceMillis);
    }

    public interface Listener {
        void onServicesChanged(Map<String, MDNSDiscover.Result> services);
    }
}
