/*
 * Shows a notification in an alert dialog and, once the fragment's activity exists, runs
 * UpdateNotificationLoader for the notification's id. newInstance stores the id, title,
 * description and send time in the arguments. onCreateDialog reads the title, description and time
 * to build the dialog. onCreateLoader reads the id. The loader's Boolean result is ignored, so the
 * dialog looks the same whatever the loader returns.
 */
package org.lormetro.polarishtc.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.loaders.UpdateNotificationLoader;

/**
 * Shows one notification, with how long ago it was sent, and marks it read.
 */
public class NotificationDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Boolean> {

    private static final String KEY_ID = "notification_id";
    private static final String KEY_TITLE = "notification_title";
    private static final String KEY_DESCRIPTION = "notification_description";
    private static final String KEY_DATE = "notification_date";

    /**
     * @param notificationId the notification's row _id
     * @param date           when it was sent, in milliseconds
     */
    public static NotificationDialogFragment newInstance(long notificationId, String title, String description, long date) {
        NotificationDialogFragment fragment = new NotificationDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(KEY_ID, notificationId);
        arguments.putString(KEY_TITLE, title);
        arguments.putString(KEY_DESCRIPTION, description);
        arguments.putLong(KEY_DATE, date);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        String description = arguments.getString(KEY_DESCRIPTION);
        // The time is shown in whole minutes or coarser units, so a date 150 000 ms before now
        // reads as 2 minutes ago.
        CharSequence sent = DateUtils.getRelativeTimeSpanString(arguments.getLong(KEY_DATE),
                System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
        // With an empty or null description the message is only the time; otherwise a blank line
        // separates the description from the time.
        return new AlertDialog.Builder(getActivity())
                .setTitle(arguments.getString(KEY_TITLE))
                .setMessage(TextUtils.isEmpty(description) ? sent : description + "\n\n" + sent)
                .setPositiveButton(R.string.close, null)
                .create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initLoader reuses a loader kept across recreation, but the forceLoad after it runs that
        // loader again each time the activity is created.
        super.onActivityCreated(savedInstanceState);
        // UpdateNotificationLoader does not start itself.
        getLoaderManager().initLoader(0, null, this).forceLoad();
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        return new UpdateNotificationLoader(getActivity(), getArguments().getLong(KEY_ID));
    }

    /**
     * Nothing in the dialog depends on the loader's outcome.
     */
    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
    }
}
