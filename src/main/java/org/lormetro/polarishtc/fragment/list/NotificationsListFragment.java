package org.lormetro.polarishtc.fragment.list;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.adapter.NotificationsAdapter;
import org.lormetro.polarishtc.fragment.dialog.NotificationDialogFragment;

/**
 * Uses its own layout with separate list and progress containers, so the list/progress switching
 * of ListFragment is replaced below.
 */
public class NotificationsListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String NOTIFICATION_DETAIL_DIALOG_FRAGMENT = "notificatiol_detail_dialog_fragment";
    private static final String[] COLS_NOTIFICATION = new String[]{
            "_id",
            "notification_id",
            "notification_message",
            "notification_description",
            "notification_time_ago",
            "notification_read"
    };
    private static final int LOADER_NOTIFICATIONS = 0;
    private Context mContext;
    private NotificationsAdapter mNotificationsAdapter;
    private View mListContainer;
    private View mProgressContainer;
    /**
     * Starts true in onCreateView so the first setListShown(false) in onActivityCreated is not
     * skipped by the equality check.
     */
    boolean mListShown;
    private TextView tvEmpty;

    /**
     * Returns an instance of the notifications list fragment.
     */
    public static NotificationsListFragment newInstance(String mEventId) {
        NotificationsListFragment mNotificationsListFragment = new NotificationsListFragment();
        Bundle arguments = new Bundle();
        arguments.putString("fk_event_id", mEventId);
        mNotificationsListFragment.setArguments(arguments);
        return mNotificationsListFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Id ListFragment uses for its internal empty view
        int INTERNAL_EMPTY_ID = 16711681;
        View root = inflater.inflate(R.layout.fragment_list_notifications, container, false);
        // Starts without a cursor; onLoadFinished supplies one.
        mNotificationsAdapter = new NotificationsAdapter(mContext, null, 0);
        ListView mList = (ListView) root.findViewById(android.R.id.list);
        mList.setAdapter(mNotificationsAdapter);

        mListContainer = root.findViewById(R.id.listContainer);
        mProgressContainer = root.findViewById(R.id.progressContainer);
        mListShown = true;
        tvEmpty = (TextView) root.findViewById(R.id.internalEmpty);
        // Giving the custom empty TextView this id lets ListFragment's own lookup treat it as the
        // list's empty view.
        tvEmpty.setId(INTERNAL_EMPTY_ID);
        Typeface arial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
        tvEmpty.setTypeface(arial);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setCacheColorHint(0);
        ColorDrawable mColorDrawable = new ColorDrawable(getResources().getColor(R.color.notifications_divider));
        getListView().setDivider(mColorDrawable);
        getListView().setBackgroundColor(getResources().getColor(R.color.speaker_list_background));
        getListView().setDividerHeight(mContext.getResources()
                .getDimensionPixelSize(R.dimen.divider_height_notifications));
        // Shows the progress container until the first load finishes.
        setListShown(false);

        Bundle bundle = getArguments();

        // Only loads when arguments exist; newInstance always sets them.
        if (bundle != null) {
            // initLoader reuses an existing loader with this id, such as after a configuration
            // change. forceLoad makes it query again anyway.
            getLoaderManager().initLoader(LOADER_NOTIFICATIONS, bundle, this).forceLoad();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // CursorAdapter.getItem returns the adapter's cursor moved to this position, so the reads
        // below are for the tapped row.
        Cursor cursor = (Cursor) mNotificationsAdapter.getItem(position);
        int notificationIdIndex = cursor.getColumnIndexOrThrow("_id");
        int notificationIndex = cursor.getColumnIndexOrThrow("notification_message");
        int notificationDescriptionIndex = cursor.getColumnIndexOrThrow("notification_description");
        int notificationDateIndex = cursor.getColumnIndexOrThrow("notification_time_ago");
        long notificationId = cursor.getLong(notificationIdIndex);
        String notificationTitle = cursor.getString(notificationIndex);
        String notificationDescription = cursor.getString(notificationDescriptionIndex);
        // notification_time_ago is read as a long and passed to the dialog as its date.
        long notificationDate = cursor.getLong(notificationDateIndex);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        NotificationDialogFragment.newInstance(notificationId, notificationTitle, notificationDescription,
                notificationDate).show(ft, NOTIFICATION_DETAIL_DIALOG_FRAGMENT);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        // Arguments must carry "fk_event_id", the key newInstance writes.
        String eventId = bundle.getString("fk_event_id");
        String where = "fk_event_id = ?";
        String[] whereArgs = new String[]{String.valueOf(eventId)};

        return new CursorLoader(mContext, EventtoContract.Notification.CONTENT_URI, COLS_NOTIFICATION, where, whereArgs,
                "notification.notification_time_ago DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The cursor must not be null. An empty result is swapped in too, and sets the empty text
        // and its top drawable.
        if (cursor.moveToFirst()) {
            mNotificationsAdapter.swapCursor(cursor);
        } else {
            mNotificationsAdapter.swapCursor(cursor);
            tvEmpty.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sin_alertas, 0, 0);
            setEmptyText(R.string.error_no_notifications);
        }

        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }

    /**
     * Overload taking a string resource, separate from ListFragment's CharSequence version. It
     * does nothing before onCreateView has set tvEmpty.
     */
    public void setEmptyText(int resource) {
        if (tvEmpty != null) {
            tvEmpty.setText(resource);
            getListView().setEmptyView(tvEmpty);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mNotificationsAdapter.swapCursor(null);
    }

    /**
     * Control whether the list is being displayed.  You can make it not
     * displayed if you are waiting for the initial data to show in it.  During
     * this time an indeterminate progress indicator will be shown instead.
     *
     * @param shown   If true, the list view is shown; if false, the progress
     *                indicator.  The initial value is true.
     * @param animate If true, an animation will be used to transition to the
     *                new state.
     */
    public void setListShown(boolean shown, boolean animate) {
        // Repeated calls with the same state return early, so no animation restarts.
        if (mListShown == shown) {
            return;
        }
        mListShown = shown;
        if (shown) {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_out));
                mListContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_in));
            }
            mProgressContainer.setVisibility(View.GONE);
            mListContainer.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_in));
                mListContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_out));
            }
            mProgressContainer.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the list container's space in the layout while the
            // progress shows.
            mListContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Control whether the list is being displayed.  You can make it not
     * displayed if you are waiting for the initial data to show in it.  During
     * this time an indeterminate progress indicator will be shown instead.
     *
     * @param shown If true, the list view is shown; if false, the progress
     *              indicator.  The initial value is true.
     */
    @Override
    public void setListShown(boolean shown) {
        // Animated by default.
        setListShown(shown, true);
    }

    /**
     * Like {@link #setListShown(boolean)}, but no animation is used when
     * transitioning from the previous state.
     */
    @Override
    public void setListShownNoAnimation(boolean shown) {
        setListShown(shown, false);
    }

}
