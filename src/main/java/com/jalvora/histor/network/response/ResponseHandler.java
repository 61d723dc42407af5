/*
 * Only onProgress is required; onFinish and onFailure default to doing nothing, so a subclass
 * overrides just the ends it needs.
 */
package com.jalvora.histor.network.response;

import okio.Buffer;

/**
 * Callback of a streamed reply (lists, search, events): each chunk read from the body is handed
 * over as it arrives (ProgressResponseBody), then onFinish or onFailure.
 */
public abstract class ResponseHandler {

    public abstract void onProgress(Buffer buffer);

    public void onFinish() {
    }

    public void onFailure(String error) {
    }
}
