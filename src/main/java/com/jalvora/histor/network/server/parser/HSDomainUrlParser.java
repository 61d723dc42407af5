/*
 * Rewrites a request url onto a domain url. Scheme, host and port come from the domain. The path
 * becomes the domain's path segments followed by the request's, while query and fragment stay from
 * the request. Joined paths are kept in an LRU cache keyed by both input paths, so repeated
 * requests skip rebuilding the segments. The cache is created in init, so init must run before
 * parseUrl.
 */
package com.jalvora.histor.network.server.parser;

import android.text.TextUtils;

import com.jalvora.histor.network.server.Cache.Cache;
import com.jalvora.histor.network.server.Cache.LruCache;
import com.jalvora.histor.network.server.HSRetrofitUrlManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * <p>描述：全局Domain切换逻辑的解析器<br>
 * 在BaseUrl的基础上，对url的重定向<br>
 */

public class HSDomainUrlParser implements UrlParser {

    private Cache<String, String> mCache;

    public HSDomainUrlParser() {}

    @Override
    public void init(HSRetrofitUrlManager manager) {
        mCache = new LruCache<>(100);
    }

    @Override
    public HttpUrl parseUrl(HttpUrl domainUrl, HttpUrl url) {
        if (null == domainUrl) return url;
        HttpUrl.Builder builder = url.newBuilder();
        String cacheKey = getKey(domainUrl, url);
        // Example: domain path /v2 and request path /users/list give the key /v2/users/list. On a
        // miss the segments are rebuilt into /v2/users/list; on a hit the stored path is set
        // directly.
        if (TextUtils.isEmpty(mCache.get(cacheKey))) {
            //remove old path
            for (int i = 0; i < url.pathSize(); i++) {
                // Index 0 is removed every time because each removal shifts the remaining segments
                // down; the count comes from the unchanged original url.
                builder.removePathSegment(0);
            }
            //prepend the domain path to the old path
            List<String> newPathSegments = new ArrayList<>();
            newPathSegments.addAll(domainUrl.encodedPathSegments());
            newPathSegments.addAll(url.encodedPathSegments());
            for (String PathSegment : newPathSegments) {
                builder.addEncodedPathSegment(PathSegment);
            }
        } else
            builder.encodedPath(mCache.get(cacheKey));
        HttpUrl build = builder
                .scheme(domainUrl.scheme())
                .host(domainUrl.host())
                .port(domainUrl.port())
                .build();
        // Only a miss stores the newly built path, so a cached entry is written once per key.
        if (TextUtils.isEmpty(mCache.get(cacheKey))) {
            mCache.put(cacheKey, build.encodedPath());
        }
        return build;
    }

    private String getKey(HttpUrl domainUrl, HttpUrl url) {
        return domainUrl.encodedPath()
                + url.encodedPath();
    }

}
