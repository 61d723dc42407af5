/*
 * Captures the type argument T at construction so getType() can be handed to Gson, and leaves both
 * progress hooks empty.
 */
package com.jalvora.histor.network.response;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Receives a reply turned by Gson into T, the type argument of the (anonymous) subclass.
 */
public abstract class GsonResponseHandler<T> implements IResponseHandler {

    private final Type mType;

    public GsonResponseHandler() {
        // getClass() is the concrete class, so its direct superclass must carry T: new
        // GsonResponseHandler<User>(){} yields User, while a raw anonymous subclass, or an
        // anonymous subclass of a named subclass, throws.
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new RuntimeException("Missing type parameter.");
        }
        mType = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public final Type getType() {
        return mType;
    }

    public abstract void onSuccess(int statusCode, T response);

    @Override
    public void onProgress(long currentBytes, long totalBytes) {
    }

    @Override
    public void onProgressWithSpeed(long currentBytes, long totalBytes, long networkSpeed) {
    }
}
