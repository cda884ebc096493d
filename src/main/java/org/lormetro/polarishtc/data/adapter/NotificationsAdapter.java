/*
 * Shows notification messages from a cursor as a list, one text row each with an icon that marks
 * whether the notification has been read. The inflater and typeface are created once in the
 * constructor. newView inflates the row layout, and bindView fills it for each cursor row.
 */
package org.lormetro.polarishtc.data.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.lormetro.polarishtc.R;

public class NotificationsAdapter extends CursorAdapter {

    private LayoutInflater mLayoutInflater;
    private Typeface arial;

    public NotificationsAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);

        mLayoutInflater = LayoutInflater.from(context);

        arial = Typeface.createFromAsset(context.getAssets(), "fonts/Arial.ttf");
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        TextView tvNotification = (TextView) view.findViewById(R.id.tv_notification);

        int notificationTitleIndex = cursor.getColumnIndexOrThrow("notification_message");
        int notificationReadIndex = cursor.getColumnIndexOrThrow("notification_read");

        // A notification_read value of 0 picks the "on" alert icon, and any other value picks the
        // "off" icon.
        int notificationIcon = cursor.getInt(notificationReadIndex) == 0 ? R.drawable.icono_alerta_on : R.drawable.icono_alerta_off;
        String notificationTitle = cursor.getString(notificationTitleIndex);

        // The typeface is set on every bind because newView does not apply it.
        tvNotification.setTypeface(arial);
        tvNotification.setText(notificationTitle);
        // The zeros leave the top, right and bottom drawables empty, so the icon appears only on
        // the left of the text.
        tvNotification.setCompoundDrawablesWithIntrinsicBounds(notificationIcon, 0, 0, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mLayoutInflater.inflate(R.layout.notification_item, parent, false);
    }
}
