/*
 * Maps an HSFileItem to a fetcher that produces its video thumbnail stream. Loaders built by one
 * Factory share a 500-entry ModelCache. Each lookup first resolves the model through that cache,
 * storing it on a miss, so on a hit the fetcher gets the instance stored earlier.
 */
package com.jalvora.histor.h100.CachePolicy;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.jalvora.histor.bean.HSFileItem;

import java.io.InputStream;

public class LocalVideoThumbLoader implements StreamModelLoader<HSFileItem> {

    /**
     * Null when the no-argument constructor is used, which skips the lookup and passes the model
     * through unchanged.
     */
    private ModelCache<HSFileItem, HSFileItem> modelCache = null;

    public LocalVideoThumbLoader() {

    }

    public LocalVideoThumbLoader(ModelCache<HSFileItem, HSFileItem> modelCache) {
        this.modelCache = modelCache;
    }

    /**
     * 视频缩略图加载器
     *
     * @param model  模型数据
     * @param width  宽
     * @param height 高
     */
    @Override
    public DataFetcher<InputStream> getResourceFetcher(HSFileItem model, int width, int height) {
        HSFileItem item = model;
        if (modelCache != null) {
            // Width and height are fixed at 0, so one cache entry serves every requested size for
            // the same model.
            HSFileItem cached = modelCache.get(model, 0, 0);
            if (cached == null) {
                modelCache.put(model, 0, 0, model);
            } else {
                item = cached;
            }
        }
        return new LocalVideoThumbFecther(item);
    }

    public static class Factory implements ModelLoaderFactory<HSFileItem, InputStream> {
        private final ModelCache<HSFileItem, HSFileItem> modelCache = new ModelCache<HSFileItem, HSFileItem>(500);

        @Override
        public ModelLoader<HSFileItem, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new LocalVideoThumbLoader(modelCache);
        }

        @Override
        public void teardown() {
        }
    }
}
