/*
 * Glide module that leaves the builder options unchanged and registers MqttModelLoader.Factory as
 * the loader for GlideUrl-to-InputStream loads, so Glide URL requests go through it.
 */
package com.jalvora.histor.ui.view.GlideForMqtt;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * MQTT 模式注册类
 */

public class MqttMoudle implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(GlideUrl.class, InputStream.class, new MqttModelLoader.Factory());
    }
}
