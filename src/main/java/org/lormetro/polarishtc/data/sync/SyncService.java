/*
 * Keeps one SyncAdapter per process in a static field, created on the service's first onCreate,
 * and returns its binder on every bind.
 */
package org.lormetro.polarishtc.data.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the sync framework the binder of the app's one SyncAdapter.
 */
public class SyncService extends Service {

    private static final Object sSyncAdapterLock = new Object();
    private static SyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        // The lock stops simultaneous creations from building two adapters; the static field keeps
        // the adapter when the service is recreated.
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
