/*
 * Keeps a map from domain key to base URL, plus an OkHttp interceptor that rewrites each outgoing
 * request through processRequest. Clients opt in through with(builder), and keys are registered
 * with putDomain. Keys are looked up on every request, so a change takes effect on the next call.
 */
package com.jalvora.histor.network.server;

import com.jalvora.histor.network.server.parser.HSDefaultUrlParser;
import com.jalvora.histor.network.server.parser.UrlParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Switches the vendor server at run time: a request whose header DOMAIN_NAME names a domain put
 * with putDomain is sent to that domain's URL (HSDefaultUrlParser keeps the request's path).
 */
public class HSRetrofitUrlManager {

    public static final String DOMAIN_NAME = "Domain-Name";
    public static final String DOMAIN_NAME_HEADER = DOMAIN_NAME + ": ";
    private static HSRetrofitUrlManager instance;
    /**
     * Guarded by the synchronized putDomain/fetchDomain, since the interceptor reads it on
     * OkHttp's request threads.
     */
    private final Map<String, HttpUrl> mDomainNameHub = new HashMap<>();
    private final UrlParser mUrlParser;
    private final Interceptor mInterceptor;

    public static synchronized HSRetrofitUrlManager getInstance() {
        if (instance == null) {
            instance = new HSRetrofitUrlManager();
        }
        return instance;
    }

    private HSRetrofitUrlManager() {
        mUrlParser = new HSDefaultUrlParser();
        mUrlParser.init(this);
        mInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(processRequest(chain.request()));
            }
        };
    }

    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addInterceptor(mInterceptor);
    }

    public Request processRequest(Request request) {
        String domainName = request.header(DOMAIN_NAME);
        if (domainName == null) {
            return request;
        }
        // The header is always stripped before the request leaves. When the key has no URL
        // registered, or putDomain got an unparsable URL that HttpUrl.parse turned into null, the
        // original URL is kept.
        Request.Builder newBuilder = request.newBuilder().removeHeader(DOMAIN_NAME);
        HttpUrl domainUrl = fetchDomain(domainName);
        if (domainUrl != null) {
            newBuilder.url(mUrlParser.parseUrl(domainUrl, request.url()));
        }
        return newBuilder.build();
    }

    public synchronized void putDomain(String domainName, String domainUrl) {
        mDomainNameHub.put(domainName, HttpUrl.parse(domainUrl));
    }

    public synchronized HttpUrl fetchDomain(String domainName) {
        return mDomainNameHub.get(domainName);
    }
}
