/*
 * Contract for url rewriters: init receives the manager before parseUrl maps an original url onto
 * a base url.
 */
package com.jalvora.histor.network.server.parser;

import com.jalvora.histor.network.server.HSRetrofitUrlManager;

import okhttp3.HttpUrl;

/**
 * <p> 描述：对{@link okhttp3.HttpUrl} 进行解析的接口<br>
 * 通过此接口的实现类,可以对整个url的重定向<br>
 * 默认的实现,可直接看{@link HSDefaultUrlParser}
 */

public interface UrlParser {

    void init(HSRetrofitUrlManager manager);

    HttpUrl parseUrl(HttpUrl baseurl, HttpUrl old);
}
