/*
 * Configures Glide when it loads this module: applyOptions sets the bitmap format and sizes the
 * memory and disk caches, and registerComponents routes every GlideUrl load through an OkHttp
 * client that carries an HSMqttFilterInterceptor.
 */
package com.jalvora.histor.h100.CachePolicy;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpGlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.jalvora.histor.network.mqtt.HSMqttFilterInterceptor;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class GlideCache extends OkHttpGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        //native 格式,视频，图片一般选这种，options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        //设置内存缓存大小，最大内存的四分之一
        int memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 4;
        // The cast binds before the division, so with a 268435456-byte heap limit the cache gets
        // 67108864 bytes.
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
        //设置磁盘缓存大小 2G
        String cacheLocation = Environment.getExternalStorageDirectory()+"/.Histor/cache_pic";
        // 2048000000 bytes is about 1.9 GiB, still below the int maximum; cached files go in
        // .Histor/cache_pic under the external storage root.
        builder.setDiskCache(new DiskLruCacheFactory(cacheLocation , 2048000000));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Read and write timeouts are 10000 seconds, close to 2.8 hours, while connecting gives up
        // after 15 seconds.
        builder.readTimeout(10000, TimeUnit.SECONDS);
        builder.writeTimeout(10000, TimeUnit.SECONDS);
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        builder.addInterceptor(new HSMqttFilterInterceptor(false));
        glide.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(builder.build()));
    }
}
