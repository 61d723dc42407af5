// Stand-in for Cling (org.fourthline.cling), not served here: the control point. It runs each action and
// subscription on its own threads, as Cling does; a search goes nowhere, since there is no network here.
package org.fourthline.cling.controlpoint;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ControlPointImpl implements ControlPoint {

    private final ExecutorService executor = Executors.newCachedThreadPool();

    @Override
    public void search() {
        Log.i("ControlPoint", "search: no network here, no remote device can answer");
    }

    @Override
    public Future execute(ActionCallback callback) {
        return executor.submit(callback);
    }

    @Override
    public void execute(SubscriptionCallback callback) {
        executor.execute(callback);
    }

    public void shutdown() {
        executor.shutdown();
    }
}
