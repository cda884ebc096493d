/*
 * Fetches an event's likes from the server on a background thread, replaces that event's stored
 * likes in the content provider with the returned result set, and reports the outcome as a status
 * code in a Bundle. loadInBackground runs the steps in order: connectivity check, network fetch,
 * JSON parse, then deleteOldLikesData and putLikesData fill two separate operation lists. The
 * delete list is applied as one batch, then the insert list as a second. Each kind of failure maps
 * to its own value under OperationStatus.KEY_STATUS, and a server-side error also adds an
 * "error_message" string.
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
import java.util.Locale;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.NetworkOperations;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikesLoader extends AsyncTaskLoader<Bundle> {

    /**
     * Passed only to the network request, never written into stored rows.
     */
    private final long userId;
    /**
     * Scopes the delete and is stamped into every inserted row as fk_event_id.
     */
    private final long eventId;

    /**
     * The arguments come as eventId then userId, the reverse of the field order.
     */
    public LikesLoader(Context context, long eventId, long userId) {
        super(context);
        this.userId = userId;
        this.eventId = eventId;
    }

    @Override
    public Bundle loadInBackground() {
        Bundle bundle = new Bundle();

        // When offline, nothing is fetched or deleted, and only NETWORK_ERROR is returned.
        if (NetworkTools.isOnline(getContext())) {
            try {
                String result = NetworkOperations.getLikesData(eventId, userId);

                JSONObject jsonBaseResponse = new JSONObject(result);

                JSONObject jsonResponse = jsonBaseResponse.getJSONObject("response");
                // Read with get() so its type can be tested first: any resultset that is not an
                // array takes the error branch. A missing "response" or "resultset" key throws
                // JSONException, which is reported as SERVER_ERROR.
                Object resultSetObject = jsonResponse.get("resultset");

                if (resultSetObject instanceof JSONArray) {
                    JSONArray resultSet = jsonResponse.getJSONArray("resultset");

                    ArrayList<ContentProviderOperation> batchAdd = new ArrayList<>();
                    ArrayList<ContentProviderOperation> batchDelete = new ArrayList<>();

                    // Both lists are filled before the provider is touched, so a JSONException
                    // inside putLikesData leaves the stored likes unchanged.
                    deleteOldLikesData(eventId, batchDelete);
                    putLikesData(eventId, resultSet, batchAdd);

                    ContentResolver mContentResolver = getContext().getContentResolver();

                    // The deletes run as their own batch before the inserts. If the insert batch
                    // then throws, APP_ERROR is returned with the event's old likes already
                    // removed.
                    mContentResolver.applyBatch("org.lormetro.polarishtc.data.EventtoProvider", batchDelete);
                    mContentResolver.applyBatch("org.lormetro.polarishtc.data.EventtoProvider", batchAdd);

                    bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.SUCCESS);
                } else {
                    // The text is read from the top-level object, not from "response". optString
                    // yields "" when the key is absent, which triggers the fallback resource
                    // string.
                    String errorMessage = jsonBaseResponse.optString("id_voto");

                    if (errorMessage.length() <= 0) {
                        errorMessage = getContext().getString(R.string.error_server_try_later);
                    }

                    bundle.putString("error_message", errorMessage);
                    bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.FAIL);
                }
            } catch (IOException | JSONException e) {
                bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.SERVER_ERROR);
                e.printStackTrace();
            } catch (RemoteException | OperationApplicationException e) {
                bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.APP_ERROR);
                e.printStackTrace();
            } catch (IllegalArgumentException ex) {
                bundle.putInt(OperationStatus.KEY_STATUS, 5);
                ex.printStackTrace();
            }
        } else {
            bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.NETWORK_ERROR);
        }

        return bundle;
    }

    private void deleteOldLikesData(final long mEventId,
                                    final ArrayList<ContentProviderOperation> batchDelete) {

        // An eventId of 42 gives the selection "fk_event_id = 42". An eventId of -1 takes the
        // other branch, which has no event filter.
        if (mEventId != -1) {

            String equalsEventId = " = " + mEventId;

            batchDelete.add(ContentProviderOperation.newDelete(
                    EventtoContract.Likes.CONTENT_URI)
                    .withSelection("fk_event_id" + equalsEventId, null).build());

        } else {

            batchDelete.add(ContentProviderOperation.newDelete(
                    EventtoContract.Likes.CONTENT_URI)
                    .withSelection("", null).build());
        }
    }

    private void putLikesData(final long eventId,
                              final JSONArray resultSet,
                              final ArrayList<ContentProviderOperation> batchAdd) throws JSONException {

        // Each array element becomes one insert. An empty array leaves only the delete to run.
        int totalCommentsToLike = resultSet.length();
        JSONObject likeObject;

        for (int i = 0; i < totalCommentsToLike; i++) {

            likeObject = resultSet.getJSONObject(i);

            // The get* reads throw on a missing key, which aborts the whole load as SERVER_ERROR.
            // The opt* reads default to 0 for sesion_id and likes, and to "" for nombre.
            long likeId = likeObject.getLong("comentario_evento");
            long sessionId = likeObject.optInt("sesion_id");
            String likeComment = likeObject.getString("comentario");
            String dateRaw = likeObject.getString("creacion");
            int userVoted = likeObject.getInt("votoUsuario");
            int likeCount = likeObject.optInt("likes");

            String commentByUser = likeObject.optString("nombre");

            // The comparison ignores case under the default locale, so "NULL" and "Null" are also
            // cleared.
            if (commentByUser.toLowerCase(Locale.getDefault()).equals("null")) {
                commentByUser = "";
            }

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(
                    EventtoContract.Likes.CONTENT_URI);

            // The event key comes from the loader's eventId, not from the JSON element.
            operationBuilder.withValue("fk_event_id", eventId);
            operationBuilder.withValue("fk_session_id", sessionId);
            operationBuilder.withValue("like_id", likeId);
            operationBuilder.withValue("like_comment", likeComment);
            operationBuilder.withValue("like_date", dateRaw);
            operationBuilder.withValue("like_count", likeCount);
            operationBuilder.withValue("user_already_voted", userVoted);
            operationBuilder.withValue("like_by_user", commentByUser);

            batchAdd.add(operationBuilder.build());
        }
    }
}
