/*
 * Template for loaders that call one server endpoint and report the outcome as a Bundle. A
 * subclass supplies getEndpointResult, which returns the raw JSON text, and getErrorKey.
 * loadInBackground checks connectivity and reads response.resultset.statusCode. On success it lets
 * processInfo store data; otherwise it maps each failure to an OperationStatus code under
 * KEY_STATUS. A failed reply also carries its message under "error_message".
 */
package org.lormetro.polarishtc.data.loaders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.content.AsyncTaskLoader;

import com.calvidex.cloudtools.network.NetworkTools;
import com.calvidex.cloudtools.network.NetworkTools.OperationStatus;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseLoader extends AsyncTaskLoader<Bundle> {
    /**
     * The Context is kept for the connectivity check on the worker thread and is open to
     * subclasses; the StaticFieldLeak lint warning is suppressed for it.
     */
    @SuppressLint("StaticFieldLeak")
    protected final Context context;

    /**
     * Default error key; both like loaders return it from getErrorKey.
     */
    public static final String STATUS_MESSAGE = "id_voto";

    public BaseLoader(Context context) {
        super(context);
        this.context = context;
    }

    protected abstract String getErrorKey();

    protected abstract String getEndpointResult() throws IOException, GeneralSecurityException;

    @Override
    public Bundle loadInBackground() {
        Bundle bundle = new Bundle();
        if (NetworkTools.isOnline(context)) {
            try {
                String result = getEndpointResult();

                JSONObject jsonBaseResponse = new JSONObject(result);
                JSONObject jsonResponse = jsonBaseResponse.getJSONObject("response");
                JSONObject jsonResultSet = jsonResponse.getJSONObject("resultset");

                // If response, resultset or statusCode is missing, a JSONException is thrown and
                // the load is reported as SERVER_ERROR.
                int statusCode = jsonResultSet.getInt("statusCode");

                if (statusCode == 0) {
                    // processInfo runs before SUCCESS is written, so if it throws, a catch block
                    // sets an error status instead.
                    processInfo(jsonResponse);
                    bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.SUCCESS);
                } else {
                    // optString gives an empty string when the key is absent, so the lookup falls
                    // back to resultset; the stored message can still be empty.
                    String errorMessage = jsonBaseResponse.optString(getErrorKey());
                    if (errorMessage.length() <= 0) {
                        errorMessage = jsonResultSet.optString(getErrorKey());
                    }
                    bundle.putString("error_message", errorMessage);
                    bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.FAIL);
                }

            } catch (IOException | JSONException e) {
                bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.SERVER_ERROR);
                e.printStackTrace();
            } catch (GeneralSecurityException | RemoteException | OperationApplicationException e) {
                bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.APP_ERROR);
                e.printStackTrace();
            } catch (IllegalArgumentException ex) {
                // Runtime exceptions other than IllegalArgumentException are not caught here and
                // propagate out of loadInBackground.
                bundle.putInt(OperationStatus.KEY_STATUS, 5);
                ex.printStackTrace();
            }
        } else {
            // No request is made while offline.
            bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.NETWORK_ERROR);
        }

        return bundle;
    }

    /**
     * Process req result JSON object and save data, if is necessary, do it performing batch
     * operations using {@link android.content.ContentProviderOperation}.
     *
     * @param jsonResponse Root JSON object containing data to be saved in storage or SharedPrefs.
     * @throws RemoteException
     * @throws OperationApplicationException
     * @throws JSONException
     */
    protected void processInfo(@NonNull JSONObject jsonResponse) throws RemoteException,
            OperationApplicationException, JSONException {
        //by default, do nothing. In cases where result processing is necessary, override.
    }
}
