/*
 * Fetches the points of interest for one event from the server and replaces that event's stored
 * categories and points with them. The result is a Bundle that reports the outcome under
 * OperationStatus.KEY_STATUS. loadInBackground checks connectivity and parses the response
 * envelope. On a non-error status it collects delete operations from deleteOldPointsData and
 * insert operations from putPointsInterestCategoryData and putPointsInterestData, then applies
 * them together. The helpers only append to the lists they are handed, so nothing reaches the
 * provider until applyBatch runs, and every failure is turned into a status code instead of being
 * thrown.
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

/**
 * This loader loads and saves all points of interest data from server
 */
public class PointsInterestLoader extends AsyncTaskLoader<Bundle> {

    /**
     * Event whose data is fetched. It is concatenated into the delete selection and stored as
     * evento_id on every category row, while point rows take their evento_id from the JSON
     * instead.
     */
    private final String eventId;

    public PointsInterestLoader(Context context, String eventId) {
        super(context);

        this.eventId = eventId;
    }

    @Override
    public Bundle loadInBackground() {
        // Every path returns this same Bundle. Callers read KEY_STATUS and, only after a
        // server-reported failure, error_message.
        Bundle bundle = new Bundle();

        // When offline, no request is made and the stored rows are left untouched.
        if (NetworkTools.isOnline(getContext())) {
            try {
                String result = NetworkOperations.getPointsInterest(eventId);
                JSONObject jsonResponse = new JSONObject(result);
                // The payload is wrapped in a response object holding statuscode, statusmessage
                // and, on success, resultset. A missing key throws JSONException and ends as
                // SERVER_ERROR.
                jsonResponse = jsonResponse.getJSONObject("response");
                int statusCode = jsonResponse.getInt("statuscode");
                String statusMessage = jsonResponse.getString("statusmessage");

                // A statuscode of 1 is the server's error signal. Any other value is treated as
                // success and the resultset is read.
                if (statusCode == 1) {
                    // An empty server message is replaced with a localized fallback, so
                    // error_message is never stored empty.
                    if (statusMessage.length() <= 0) {
                        statusMessage = getContext().getString(R.string.error_server_try_later);
                    }

                    bundle.putString("error_message", statusMessage);
                    bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.FAIL);
                } else {
                    // Deletes and inserts are kept in separate lists so that every old row is
                    // removed before any new row is inserted.
                    ArrayList<ContentProviderOperation> batchOperation = new ArrayList<ContentProviderOperation>();
                    ArrayList<ContentProviderOperation> batchOperationDelete = new ArrayList<ContentProviderOperation>();

                    // deleteOldPointsData removes both tables' rows for this event, so categories
                    // and points are fully replaced rather than merged.
                    deleteOldPointsData(eventId, batchOperationDelete);
                    // If resultset, tipo_poi or poi is missing or malformed, JSONException is
                    // thrown here or in the helpers before applyBatch is reached, so the stored
                    // rows stay as they were.
                    JSONObject resultSet = jsonResponse.getJSONObject("resultset");
                    // Categories are queued before points, so within the insert part of the batch
                    // all category rows come first.
                    putPointsInterestCategoryData(eventId, resultSet, batchOperation);
                    putPointsInterestData(resultSet, batchOperation);
                    ContentResolver mContentResolver = getContext().getContentResolver();
                    // The deletes go ahead of the inserts in one batch, which the provider applies
                    // as one transaction. If an insert then fails (status 4), the old rows stay.
                    batchOperationDelete.addAll(batchOperation);
                    mContentResolver.applyBatch("org.lormetro.polarishtc.data.EventtoProvider", batchOperationDelete);
                    bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.SUCCESS);
                }
            } catch (IOException | JSONException e) {
                // Network and parsing failures share SERVER_ERROR. The stack trace is printed and
                // no error_message is set.
                bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.SERVER_ERROR);
                e.printStackTrace();
            } catch (RemoteException | OperationApplicationException e) {
                // Failures raised while the provider applies the batch are reported as APP_ERROR.
                bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.APP_ERROR);
                e.printStackTrace();
            } catch (IllegalArgumentException ex) {
                // IllegalArgumentException is reported under the literal status 5 rather than a
                // named OperationStatus constant, so callers must check that number to tell it
                // apart.
                bundle.putInt(OperationStatus.KEY_STATUS, 5);
                ex.printStackTrace();
            }
        } else {
            // No error_message accompanies the network status.
            bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.NETWORK_ERROR);
        }

        return bundle;
    }

    /**
     * Delete all old data from points interest category and point interest tables
     */
    private void deleteOldPointsData(String mEventId, ArrayList<ContentProviderOperation> batchOperationDelete) {
        // Builds the shared " = <id>" suffix. The event id is appended as raw text with no
        // selection arguments; for example, id 42 yields the selection evento_id = 42.
        final String EQUALS_EVENT_ID = " = " + mEventId;

        // Category rows for the event are queued first, then point rows, both with the same
        // evento_id filter.
        batchOperationDelete.add(ContentProviderOperation.
                        newDelete(EventtoContract.PointInterestCategory.CONTENT_URI).
                        withSelection("evento_id" + EQUALS_EVENT_ID, null).
                        build()
        );

        batchOperationDelete.add(ContentProviderOperation.
                        newDelete(EventtoContract.PointInterest.CONTENT_URI).
                        withSelection("evento_id" + EQUALS_EVENT_ID, null).
                        build()
        );
    }

    /**
     * Parse and insert into databases points interest category data
     */
    private void putPointsInterestCategoryData(String eventId, JSONObject resultSet,
                                               ArrayList<ContentProviderOperation> batchOperation) throws JSONException {
        // tipo_poi holds the categories. An empty array queues no category rows at all, not even
        // the synthetic "All" row, because that row is only added inside the loop.
        JSONArray pointsInterestCategoryArray = resultSet.getJSONArray("tipo_poi");
        int pointsInterestCategoryArrayLenght = pointsInterestCategoryArray.length();

        for (int i = 0; i < pointsInterestCategoryArrayLenght; i++) {
            JSONObject pointInterestCategoryObject = pointsInterestCategoryArray.getJSONObject(i);
            long pointInterestCategoryId = pointInterestCategoryObject.getLong("lugar_interes_tipo_id");
            String pointInterestCategoryName = pointInterestCategoryObject.getString("nombre");
            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(
                    EventtoContract.PointInterestCategory.CONTENT_URI);

            // Set "All" category default
            if (i == 0) {
                // On the first pass only, a synthetic category with lugar_interes_tipo_id 0 and
                // the localized all-tracks label is queued ahead of the server's first category.
                // It is therefore inserted exactly once per refresh, and only when at least one
                // real category exists.
                ContentProviderOperation.Builder operationBuilderInternal = ContentProviderOperation.newInsert(
                        EventtoContract.PointInterestCategory.CONTENT_URI);
                operationBuilderInternal.withValue("evento_id", eventId);
                operationBuilderInternal.withValue(
                        "lugar_interes_tipo_id", 0);
                operationBuilderInternal.withValue("nombre",
                        getContext().getResources().getString(R.string.tracks_all));
                batchOperation.add(operationBuilderInternal.build());
            }

            operationBuilder.withValue("evento_id", eventId);
            operationBuilder.withValue("lugar_interes_tipo_id", pointInterestCategoryId);
            // org.json's getString returns the text "null" for a JSON null value, so that text is
            // stored as an empty string. A name literally spelled "null" is blanked as well.
            pointInterestCategoryName = (pointInterestCategoryName.equals("null")) ? "" : pointInterestCategoryName;
            operationBuilder.withValue("nombre", pointInterestCategoryName);
            batchOperation.add(operationBuilder.build());
        }
    }

    /**
     * Parse and insert into database, points interest data
     */
    private void putPointsInterestData(JSONObject resultSet,
                                       ArrayList<ContentProviderOperation> batchOperation) throws JSONException {
        // poi holds the points. An empty array inserts none, leaving the event with only
        // categories after the deletes.
        JSONArray pointsInterestArray = resultSet.getJSONArray("poi");
        int pointsInterestArrayLenght = pointsInterestArray.length();

        for (int i = 0; i < pointsInterestArrayLenght; i++) {
            JSONObject pointInterestObject = pointsInterestArray.getJSONObject(i);
            long pointInterestId = pointInterestObject.getLong("lugar_interes_id");
            long pointInterestTypeId = pointInterestObject.getLong("lugar_interes_tipo_id");
            // Each point's evento_id is taken from the JSON rather than from the loader's eventId.
            // The delete filter on the next refresh matches only rows whose stored value equals
            // that eventId.
            long pointInterestEventId = pointInterestObject.getLong("evento_id");
            String pointInterestName = pointInterestObject.getString("nombre");
            String pointInterestAddress = pointInterestObject.getString("direccion");
            // Coordinates and estatus are required numbers. A missing or non-numeric value throws
            // JSONException and aborts the whole refresh before anything is deleted.
            double pointInterestLatitude = pointInterestObject.getDouble("latitud");
            double pointInterestLongitude = pointInterestObject.getDouble("longitud");
            int pointInterestStatus = pointInterestObject.getInt("estatus");
            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(
                    EventtoContract.PointInterest.CONTENT_URI);

            operationBuilder.withValue("lugar_interes_id", pointInterestId);
            operationBuilder.withValue("lugar_interes_tipo_id", pointInterestTypeId);
            operationBuilder.withValue("evento_id", pointInterestEventId);
            // The same "null"-text blanking is applied to name and address only; the numeric
            // fields are stored exactly as parsed.
            pointInterestName = (pointInterestName.equals("null")) ? "" : pointInterestName;
            operationBuilder.withValue("nombre", pointInterestName);
            pointInterestAddress = (pointInterestAddress.equals("null")) ? "" : pointInterestAddress;
            operationBuilder.withValue("direccion", pointInterestAddress);
            operationBuilder.withValue("latitud", pointInterestLatitude);
            operationBuilder.withValue("longitud", pointInterestLongitude);
            operationBuilder.withValue("estatus", pointInterestStatus);
            batchOperation.add(operationBuilder.build());
        }
    }
}
