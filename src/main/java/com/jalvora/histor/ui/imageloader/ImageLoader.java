/*
 * A lazily created singleton, guarded by double-checked locking on the volatile instance field.
 */
package com.jalvora.histor.ui.imageloader;

import android.content.Context;

/**
 * 图片加载管理器: one per app, shared by the picture viewers; it holds the application context,
 * never an activity.
 */
public class ImageLoader {
    private static volatile ImageLoader instance;
    private final Context context;

    private ImageLoader(Context context) {
        // Keeps the application context, so passing an activity does not hold on to that activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call uses the context argument; later calls return the existing instance and
     * ignore it.
     */
    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(context);
                }
            }
        }
        return instance;
    }
}
