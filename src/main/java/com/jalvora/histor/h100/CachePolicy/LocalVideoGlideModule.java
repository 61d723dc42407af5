/*
 * Registers a Glide loader that turns HSFileItem models into InputStream data through
 * LocalVideoThumbLoader's factory, on top of the OkHttp integration module; builder options are
 * left as they are.
 */
package com.jalvora.histor.h100.CachePolicy;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpGlideModule;
import com.jalvora.histor.bean.HSFileItem;

import java.io.InputStream;

public class LocalVideoGlideModule extends OkHttpGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(HSFileItem.class, InputStream.class, new LocalVideoThumbLoader.Factory());
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

    }
}
