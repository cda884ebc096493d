package com.calvidex.cloudtools.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Librería encargada de ejecutar la ínterfaz WsRestful
 * de manera generalizada para sus implementaciones
 *
 */
public abstract class NetworkTools extends WSRestful {
    /**
     * These are the keys of the envelope JSON built by buildResponseString in both request
     * classes.
     */
    public static final String REQUEST_STATUS_CODE = "request_status_code";
    public static final String REQUEST_SERVER_RESPONSE = "server_response";

    /**
     * Computes the  connectivity status of the device
     *
     * @param mContext the context
     * @return Device connectivity status
     */
    public static boolean isOnline(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        //should check null because without an active network it will be null
        return (netInfo != null && netInfo.isConnected());
    }

    /**
     * These outcome codes are separate from the 0/1/2 values stored under REQUEST_STATUS_CODE.
     */
    public static class OperationStatus {
        public static final String KEY_STATUS = "operation_status";
        public static final int SUCCESS = 0;
        public static final int FAIL = 1;
        public static final int NETWORK_ERROR = 2;
        public static final int SERVER_ERROR = 3;
        public static final int APP_ERROR = 4;
        public static final int TOKEN_EXPIRED=5;
    }
}
