/*
 * Uploads each photo of a visit, with its comment, to a report that already exists, or queues the
 * photo in the pending image table while offline. The result is always null.
 */
package org.lormetro.polarishtc.data.loaders;

import android.content.AsyncTaskLoader;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.NetworkOperations;
import org.lormetro.polarishtc.data.Utils;

public class UploadVisitPhotoLoader extends AsyncTaskLoader<Bundle> {

    /**
     * Each map holds one photo's file path and comment under the two keys read in the loop.
     */
    private List<HashMap<String,String>> list;
    private String encuestaId;
    private long visitId;
    private Context mContext;

    public UploadVisitPhotoLoader(Context context, List<HashMap<String,String>> list, String encuestaId, long visitId) {
        super(context);
        this.mContext = context;
        this.list = list;
        this.encuestaId = encuestaId;
        this.visitId = visitId;
    }

    @Override
    public Bundle loadInBackground() {

        for(int i = 0; i < list.size(); i++ ){
            HashMap<String,String> item = list.get(i);
            String comment = item.get("prefix_comment_string");
            String path = item.get("prefix_new_file_path_string");
            // Connectivity is checked again for each photo, so one batch can be split: photos
            // handled before a dropped connection are sent and the rest are queued. A failed
            // upload is only logged and is not queued.
            if(Utils.isOnline(mContext)){
                try {
                    //Attach Image
                    NetworkOperations.sendPendingImage(path, comment, encuestaId);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else{
                ContentValues values = new ContentValues();
                values.put("client_image_comment", comment);
                values.put("client_visit_image_file_uri", path);
                // Queued rows are tied to the visit id, not the report id.
                values.put("fk_client_visit_id", visitId);
                mContext.getContentResolver().insert(EventtoContract.PendingVisitImage.CONTENT_URI, values);
            }
        }
        return null;
    }
}
