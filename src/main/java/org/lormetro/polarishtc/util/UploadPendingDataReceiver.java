/*
 * Starts UploadPendingDataService whenever a broadcast arrives while mobile data or Wi-Fi is
 * connected or connecting. It ignores the intent's contents and reads network state from
 * ConnectivityManager.
 */
package org.lormetro.polarishtc.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UploadPendingDataReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeMobileNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo activeWifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Either network is enough. A missing NetworkInfo counts as not connected, and
        // "connecting" also counts, so the service can start before the link is fully up.
        boolean isConnected = (activeMobileNetInfo != null && activeMobileNetInfo.isConnectedOrConnecting()) ||
                (activeWifiNetInfo != null && activeWifiNetInfo.isConnectedOrConnecting());

        // Nothing happens when neither network is up. Starting a service that is already running
        // delivers another start command to it instead of creating a second instance.
        if(isConnected) {
            Intent intentPendingData = new Intent(context, UploadPendingDataService.class);
            context.startService(intentPendingData);
        }

    }
}
