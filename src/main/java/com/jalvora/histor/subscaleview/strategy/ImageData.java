/*
 * Carries one picture's request as plain fields, with type defaulting to OPEN. Strategy stays
 * HOLDER because nothing can set it. The two static sets are shared by every instance and thread.
 * setHasBig and setHasOriginal add the instance's own URL to them, and isHasBig and isHasOriginal
 * look that URL up.
 */
package com.jalvora.histor.subscaleview.strategy;

import android.content.Context;

import com.jalvora.histor.ui.view.GlideProgress.ProgressHandler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * What ImageDownloader needs to show one picture: its three sizes (small thumbnail, big preview,
 * original), which of them to open, where to report download progress and the result. Which big
 * and original pictures were already downloaded is remembered for the life of the app, keyed by
 * their URL, so a later visit can start from them.
 */
public class ImageData {

    public enum Type {
        /** open the picture: the best size that is already there, else the big one */
        OPEN,
        /** the user asked for the original */
        ORIGINAL
    }

    public enum Strategy {
        /** show the small picture while a larger one loads */
        HOLDER
    }

    /**
     * Wrapped with Collections.synchronizedSet so adds and lookups from different threads do not
     * corrupt the set. Nothing here removes entries, so they live as long as the class.
     */
    private static final Set<String> LOADED_BIG = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> LOADED_ORIGINAL = Collections.synchronizedSet(new HashSet<String>());

    private Context context;
    private ProgressHandler handler;
    private String smallUrl;
    private String bigUrl;
    private String originalUrl;
    private ImageCallback callback;
    private Type type = Type.OPEN;
    private Strategy strategy = Strategy.HOLDER;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public ProgressHandler getHandler() {
        return handler;
    }

    public void setHandler(ProgressHandler handler) {
        this.handler = handler;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }

    public String getBigUrl() {
        return bigUrl;
    }

    public void setBigUrl(String bigUrl) {
        this.bigUrl = bigUrl;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public ImageCallback getCallback() {
        return callback;
    }

    public void setCallback(ImageCallback callback) {
        this.callback = callback;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Strategy getStrategy() {
        return strategy;
    }

    /** A small picture exists whenever its URL is known (the list showed it). */
    public boolean isHasSmall() {
        // An empty string counts as no small picture, the same as null.
        return smallUrl != null && smallUrl.length() > 0;
    }

    public boolean isHasBig() {
        // Only a URL recorded by setHasBig counts. A null bigUrl is always false.
        return bigUrl != null && LOADED_BIG.contains(bigUrl);
    }

    public void setHasBig() {
        // With a null URL nothing is recorded, so this has no effect if called before setBigUrl.
        if (bigUrl != null) {
            LOADED_BIG.add(bigUrl);
        }
    }

    public boolean isHasOriginal() {
        return originalUrl != null && LOADED_ORIGINAL.contains(originalUrl);
    }

    public void setHasOriginal() {
        // Follows the same rule as setHasBig, for the original's URL.
        if (originalUrl != null) {
            LOADED_ORIGINAL.add(originalUrl);
        }
    }
}
