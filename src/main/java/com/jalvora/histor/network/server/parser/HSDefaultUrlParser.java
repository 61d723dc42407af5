/*
 * Default UrlParser: with no domain url it returns the request url unchanged, otherwise it
 * delegates to an HSDomainUrlParser that it creates in init, so init must run before parseUrl.
 */
package com.jalvora.histor.network.server.parser;

import com.jalvora.histor.network.server.HSRetrofitUrlManager;

import okhttp3.HttpUrl;

/**
 * <p>描述：全局Url的解析器<br>
 * 1.提供默认的全局Url，同时保证domain自由切换<br>
 */

public class HSDefaultUrlParser implements UrlParser {

    private UrlParser mDomainUrlParser;

    public HSDefaultUrlParser() {}

    @Override
    public void init(HSRetrofitUrlManager manager) {
        mDomainUrlParser = new HSDomainUrlParser();
        mDomainUrlParser.init(manager);
    }

    /**
     * 没有指定Domain时返回原始url，否则交给Domain解析器处理
     */
    @Override
    public HttpUrl parseUrl(HttpUrl url, HttpUrl originalUrl) {
        if (null == url) return originalUrl;
        return mDomainUrlParser.parseUrl(url, originalUrl);
    }

}
