/*
 * Downloads the emergency contact numbers of one event and replaces the stored copy.
 * loadInBackground fetches JSON from NetworkOperations.getEmergencyNumbers and checks
 * response.statuscode. It turns each entry of resultset.contactos_emergencia into an insert on
 * EventtoContract.PhoneNumber. It then applies a delete batch for the event, followed by the
 * insert batch, through the EventtoProvider authority. The outcome goes back as a Bundle under
 * OperationStatus.KEY_STATUS, with a message under "error_message" when the reply reports failure.
 */
package org.lormetro.polarishtc.data.loaders;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.AsyncTaskLoader;

import com.calvidex.cloudtools.network.NetworkTools;
import com.calvidex.cloudtools.network.NetworkTools.OperationStatus;

import java.io.IOException;
import java.util.ArrayList;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.NetworkOperations;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactPhonesLoader extends AsyncTaskLoader<Bundle> {

    /**
     * Kept as text because it is written directly into the delete selection.
     */
    private final String eventId;

    public ContactPhonesLoader(Context context, String eventId) {
        super(context);
        this.eventId = eventId;
    }

    @Override
    public Bundle loadInBackground() {
        Bundle bundle = new Bundle();
        if (NetworkTools.isOnline(getContext())) {
            try {

                String result = NetworkOperations.getEmergencyNumbers(eventId);

                JSONObject jsonBaseResponse = new JSONObject(result);
                jsonBaseResponse = jsonBaseResponse.getJSONObject("response");

                int statusCode = jsonBaseResponse.getInt("statuscode");
                // getString requires statusmessage even on success; if it is missing, the whole
                // load ends as SERVER_ERROR.
                String statusMessage = jsonBaseResponse.getString("statusmessage");

                // Unlike BaseLoader, where only 0 means success, here only a statuscode of 1 is
                // failure; any other value, including 0, goes on to store the data.
                if (statusCode != 1) {
                    long emergencyNumberId;
                    long emergencyNumberEventId;
                    String emergencyNumberName, emergencyNumberDescription, emergencyNumberPhone;
                    int emergencyNumberStatus;

                    final ArrayList<ContentProviderOperation> batchAdd = new ArrayList<>();
                    final ArrayList<ContentProviderOperation> batchDelete = new ArrayList<>();
                    ContentProviderOperation.Builder operationBuilder;

                    // The delete is only queued here. It runs after every entry has parsed, so a
                    // malformed entry throws before any stored row is removed.
                    deleteOldEmergencyData(eventId, batchDelete);

                    JSONObject resultSet = jsonBaseResponse.getJSONObject("resultset");
                    JSONArray emergencyNumbersArray = resultSet.getJSONArray("contactos_emergencia");

                    int emergencyNumbersLength = emergencyNumbersArray.length();
                    for (int i = 0; i < emergencyNumbersLength; i++) {

                        JSONObject emergencyNumberObject = emergencyNumbersArray.getJSONObject(i);

                        emergencyNumberId = emergencyNumberObject.getLong("contacto_emergencia_id");
                        emergencyNumberEventId = emergencyNumberObject.getLong("evento_id");
                        emergencyNumberName = emergencyNumberObject.getString("nombre");
                        emergencyNumberDescription = emergencyNumberObject.getString("descripcion");
                        emergencyNumberPhone = emergencyNumberObject.getString("telefono");
                        // estatus must be an integer, otherwise getInt throws a JSONException and
                        // the load aborts before anything is written.
                        emergencyNumberStatus = emergencyNumberObject.getInt("estatus");

                        operationBuilder =
                                ContentProviderOperation.newInsert(
                                        EventtoContract.PhoneNumber.CONTENT_URI);
                        operationBuilder.withValue(
                                "contacto_emergencia_id",
                                emergencyNumberId);
                        operationBuilder.withValue(
                                "evento_id",
                                emergencyNumberEventId);
                        // A value that reads as the text "null" is stored as an empty string;
                        // description and phone below are handled the same way.
                        if (emergencyNumberName.equals("null")) {
                            emergencyNumberName = "";
                        }
                        operationBuilder.withValue(
                                "nombre",
                                emergencyNumberName);
                        if (emergencyNumberDescription.equals("null")) {
                            emergencyNumberDescription = "";
                        }
                        operationBuilder.withValue(
                                "descripcion",
                                emergencyNumberDescription);
                        if (emergencyNumberPhone.equals("null")) {
                            emergencyNumberPhone = "";
                        }
                        operationBuilder.withValue(
                                "telefono",
                                emergencyNumberPhone);
                        operationBuilder.withValue(
                                "estatus",
                                emergencyNumberStatus);

                        batchAdd.add(operationBuilder.build());
                    }

                    ContentResolver mContentResolver = getContext().getContentResolver();
                    // The two batches are applied separately, so if the insert batch fails, the
                    // old rows are already gone and the event has no numbers until a later load
                    // succeeds.
                    mContentResolver.applyBatch("org.lormetro.polarishtc.data.EventtoProvider", batchDelete);
                    mContentResolver.applyBatch("org.lormetro.polarishtc.data.EventtoProvider", batchAdd);
                    // SUCCESS is set only after both batches apply; an empty contactos_emergencia
                    // array still clears the old numbers and reports SUCCESS.
                    bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.SUCCESS);
                } else {
                    // An empty server message is replaced by a localized generic error text.
                    if (statusMessage.length() <= 0) {
                        statusMessage = getContext().getString(R.string.error_server_try_later);
                    }
                    bundle.putString("error_message", statusMessage);
                    bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.FAIL);
                }

            } catch (IOException | JSONException e) {
                bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.SERVER_ERROR);
                e.printStackTrace();
            } catch (RemoteException | OperationApplicationException e) {
                bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.APP_ERROR);
                e.printStackTrace();
            } catch (IllegalArgumentException ex) {
                // IllegalArgumentException gets the bare status 5 instead of a named
                // OperationStatus constant.
                bundle.putInt(OperationStatus.KEY_STATUS, 5);
                ex.printStackTrace();
            }
        } else {
            bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.NETWORK_ERROR);
        }

        return bundle;
    }

    /**
     * Queues a delete of every PhoneNumber row whose evento_id equals the given id. The id is
     * written into the selection unquoted, and no selection arguments are passed.
     */
    private void deleteOldEmergencyData(String mEventId,
                                        ArrayList<ContentProviderOperation> batchDelete) {
        String EQUALS_EVENT_ID = " = " + mEventId;

        batchDelete.add(ContentProviderOperation
                .newDelete(EventtoContract.PhoneNumber.CONTENT_URI)
                .withSelection(
                        "evento_id"
                                + EQUALS_EVENT_ID, null)
                .build());
    }
}
