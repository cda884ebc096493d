/*
 * Marks one notification as read by setting notification_read to 1 on its item URI during a
 * background load.
 */
package org.lormetro.polarishtc.data.loaders;

import android.content.AsyncTaskLoader;
import android.content.ContentValues;
import android.content.Context;

import org.lormetro.polarishtc.data.EventtoContract;

/**
 * This loader save notification update data
 *
 */
public class UpdateNotificationLoader extends AsyncTaskLoader<Boolean> {

    private final long notificationId;

    public UpdateNotificationLoader(Context context, long notificationId) {
        super(context);

        this.notificationId = notificationId;
    }

    @Override
    public Boolean loadInBackground() {
        ContentValues values = new ContentValues();
        values.put("notification_read", 1);
        getContext().getContentResolver().update(EventtoContract.Notification.buildItemUri(notificationId),
                values, null, null);
        // The result carries no value. The update count is not returned, so callers receive null
        // whatever the update did.
        return null;
    }

}
