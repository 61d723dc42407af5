/*
 * Fragment without members of its own. It only hosts BTCallback, a subclass of IQiYiCallback that
 * passes the Handler and response handler straight to the parent constructor.
 */
package com.jalvora.histor.ui.fragments;

import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.jalvora.histor.network.response.IResponseHandler;

/**
 * Offline (BT) download page. The app uses it for its OkHttp callback, BTCallback, which hands the
 * aria2/BT replies to the screen's response handler on the caller's thread.
 */
public class HSOfflineDownloadFragment extends Fragment {

    /**
     * Delivers an OkHttp reply to an IResponseHandler through the given Handler: JSON, Gson or raw
     * text by the handler's kind, failures with code 0 for transport errors. The BT replies are
     * read exactly like the iQiyi plug-in's, so it is that callback.
     */
    public static class BTCallback extends HSTaskManageriQiyDownloadFragment.IQiYiCallback {
        /**
         * Adds no behaviour, so changes to IQiYiCallback apply to the BT replies as well.
         */
        public BTCallback(Handler handler, IResponseHandler responseHandler) {
            super(handler, responseHandler);
        }
    }
}
