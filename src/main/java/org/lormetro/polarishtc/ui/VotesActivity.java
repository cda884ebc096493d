/*
 * Shows the likes and comments stored for one event session in a list, and lets the user add a
 * comment or like an existing one. Loading starts by reading the user id for the event. If that id
 * is nonzero and the device is online, a server reload runs through votesCallback; otherwise
 * stored likes are read at once. The activity itself handles the Cursor loaders for the user row
 * and the stored likes. votesCallback handles the Bundle loaders for network operations, each of
 * which reports an OperationStatus. A successful add triggers a reload, and a successful reload
 * triggers a fresh local read, so the adapter is only ever fed from the local likes query.
 */
package org.lormetro.polarishtc.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.calvidex.cloudtools.network.NetworkTools.OperationStatus;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.NetworkUtils;
import org.lormetro.polarishtc.data.Utils;
import org.lormetro.polarishtc.data.adapter.LikesAdapter;
import org.lormetro.polarishtc.data.loaders.AddLikeCommentLoader;
import org.lormetro.polarishtc.data.loaders.AddLikeLoader;
import org.lormetro.polarishtc.data.loaders.LikesLoader;
import org.lormetro.polarishtc.widget.recyclerview.DividerItemDecoration;

public class VotesActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, LikesAdapter.onLikeClickedListener {

    /**
     * Loader ids 0 and 1 are Cursor loaders with this activity as callback, and ids 2 to 4 are
     * Bundle loaders with votesCallback. Both sets share one LoaderManager, so the ids must stay
     * distinct.
     */
    private static final int LOADER_GET_USER = 0;
    private static final int LOADER_GET_LIKES = 1;
    private static final int LOADER_ADD_COMMENT = 2;
    private static final int LOADER_RELOAD_LIKES = 3;
    private static final int LOADER_ADD_LIKE = 4;

    /**
     * Fed only by the stored-likes cursor from LOADER_GET_LIKES.
     */
    private LikesAdapter likesAdapter;

    /**
     * Read from the intent extras. Bundle.getLong gives 0 for a missing key, and both ids stay 0
     * when there are no extras.
     */
    private long mEventId;
    private long mSessionId;

    /**
     * Stays zero until the user row for the event is read. While it is zero, the first load skips
     * the server reload and reads stored likes only.
     */
    private long mUserId;

    /**
     * Shown at the start of each load chain. It comes down only when stored likes finish loading,
     * when a network operation fails, or in onDestroy.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Set by refresh() and cleared only in stopLoadAnimation(), once a server call finishes. It
     * stops a second server reload from starting while one is running.
     */
    private boolean isAlreadyRefreshing;

    /**
     * Taken from the menu the first time it is built, so it is null until onCreateOptionsMenu
     * runs. The spinner methods skip their work while it is null.
     */
    private MenuItem refreshItem;

    /**
     * Columns read from the likes table. The sort order in onCreateLoader refers to like_count and
     * like_id.
     */
    private static final String[] COLS_LIKES = {
            "likes._id",
            "fk_event_id",
            "fk_session_id",
            "like_id",
            "like_comment",
            "like_by_user",
            "like_date",
            "like_count",
            "user_already_voted"
    };

    private static final String[] COLS_USER = {
            "user._id",
            "id_user"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_votes);

        Bundle extras = getIntent().getExtras();

        FloatingActionButton btnAddLikeComment = (FloatingActionButton) findViewById(R.id.fab_add_like_comment);
        btnAddLikeComment.setOnClickListener(this);

        // Not cancelable, so the user cannot dismiss it while a chain is still running.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(R.string.loading);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.please_wait));

        if (extras != null) {
            mEventId = extras.getLong("fk_event_id");
            mSessionId = extras.getLong("fk_session_id");
        }

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler_comments);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.emergency_divider));

        // Created without a cursor, so the list stays empty until the stored-likes load swaps one
        // in.
        likesAdapter = new LikesAdapter(this, null);
        likesAdapter.setLikesListener(this);
        mRecyclerView.setAdapter(likesAdapter);

        // Starts the chain: first the user row, then either a server reload or stored likes
        // directly.
        showProgressDialog();
        // initLoader reuses a loader with this id if the LoaderManager already holds one, and
        // forceLoad makes it query now.
        getSupportLoaderManager().initLoader(LOADER_GET_USER, null, this).forceLoad();
    }

    /**
     * Starts a server reload only when online and no reload is running. Offline it only shows a
     * toast, and a call made while a reload runs is ignored without any message.
     */
    private void refresh() {
        if (Utils.isOnline(this)) {
            if (!isAlreadyRefreshing) {

                isAlreadyRefreshing = true;

                showProgressDialog();

                ActionBar actionBar = getSupportActionBar();

                // The home button stays disabled until stopLoadAnimation() re-enables it when the
                // reload finishes.
                if (actionBar != null)
                    actionBar.setHomeButtonEnabled(false);

                loadRefreshAnimation();

                // restartLoader discards any earlier reload loader, so a new one is built with the
                // current event and user ids.
                getSupportLoaderManager().restartLoader(LOADER_RELOAD_LIKES, null, votesCallback).forceLoad();
            }

        } else
            Toast.makeText(this, R.string.error_no_internet, Toast.LENGTH_SHORT).show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);

        if (refreshItem == null)
            refreshItem = menu.findItem(R.id.refresh);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;

        if (item.getItemId() == R.id.refresh) {
            refresh();
            handled = true;
        } else
            handled = super.onOptionsItemSelected(item);

        return handled;
    }

    /**
     * Replaces the refresh item with an inflated image that spins without end. It does nothing
     * until the menu exists.
     */
    @SuppressLint("InflateParams")
    private void loadRefreshAnimation() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        ImageView iv = (ImageView) inflater.inflate(R.layout.refresh_action_view, null);
        if (refreshItem != null && iv != null) {
            Animation rotation = AnimationUtils.loadAnimation(this, R.anim.clockwise_refresh);
            rotation.setRepeatCount(Animation.INFINITE);
            iv.startAnimation(rotation);
            refreshItem.setActionView(iv);
        }
    }

    /**
     * Undoes what refresh() set up: it re-enables home, clears the flag even when no spinner was
     * attached, and removes the spinner. It returns false when there was no spinner to remove.
     */
    private boolean stopLoadAnimation() {
        boolean stopped = true;

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
            actionBar.setHomeButtonEnabled(true);

        isAlreadyRefreshing = false;

        if (refreshItem != null && refreshItem.getActionView() != null) {
            refreshItem.getActionView().clearAnimation();
            refreshItem.setActionView(null);
        } else
            stopped = false;

        return stopped;
    }

    private void showProgressDialog() {
        if (mProgressDialog != null && !mProgressDialog.isShowing())
            mProgressDialog.show();
    }

    /**
     * cancel runs in a message posted to the Handler of the calling thread's looper, so it happens
     * after the current callback returns rather than inside it.
     */
    private void dismissProgressDialog() {

        Handler handler = new Handler();

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                }
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The ids are concatenated into the selection, so event 7 and session 3 give "fk_event_id
        // = 7 AND fk_session_id = 3". The user query filters by event alone.
        final String WHERE = "fk_event_id = " + mEventId + " AND fk_session_id = " + mSessionId;

        final String WHERE_USER = "fk_event_id = " + mEventId;

        CursorLoader loader = null;

        switch (id) {
            case LOADER_GET_USER:
                loader = new CursorLoader(this, EventtoContract.User.CONTENT_URI, COLS_USER, WHERE_USER, null, null);
                break;
            case LOADER_GET_LIKES:
                // Most liked first, with equal counts ordered by ascending like_id.
                loader = new CursorLoader(this, EventtoContract.Likes.CONTENT_URI, COLS_LIKES, WHERE, null, "likes.like_count DESC, likes.like_id");
                break;
        }

        // Null for any other id, because the network ids are created by votesCallback instead.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        switch (loader.getId()) {
            case LOADER_GET_USER:
                // An empty or null cursor leaves mUserId unchanged.
                if (data != null && data.moveToFirst()) {
                    int userIdIndex = data.getColumnIndexOrThrow("id_user");
                    mUserId = data.getLong(userIdIndex);
                }

                // For example, id 42 while online leads to refresh(), while id 0 or being offline
                // reads only the stored likes.
                if(NetworkUtils.isOnline(this) && mUserId != 0L)
                    refresh();
                else
                    getSupportLoaderManager().initLoader(LOADER_GET_LIKES, null, this).forceLoad();
                break;
            case LOADER_GET_LIKES:
                // Ends the chain: the dialog comes down whether the cursor has rows or not.
                dismissProgressDialog();

                likesAdapter.swapCursor(data);
                // moveToFirst is false for an empty cursor, and that case shows the empty-text
                // view.
                if (data != null && data.moveToFirst()) {
                    findViewById(R.id.tv_empty).setVisibility(View.GONE);
                } else
                    findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor so the list no longer reads a cursor the loader is about to
        // close.
        likesAdapter.swapCursor(null);
    }

    @Override
    protected void onDestroy() {
        // Keeps the dialog from outliving the activity window.
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    protected void showShortToastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected void showShortToastMessage(int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles the Bundle-returning network loaders, each of whose results carries an
     * OperationStatus under KEY_STATUS.
     */
    private LoaderManager.LoaderCallbacks<Bundle> votesCallback = new LoaderManager.LoaderCallbacks<Bundle>() {
        @Override
        public Loader<Bundle> onCreateLoader(int id, Bundle args) {

            AsyncTaskLoader<Bundle> loader = null;

            switch (id) {
                case LOADER_ADD_COMMENT:
                    // Missing text becomes the empty string.
                    String comment = args.getString("like_comment", "");

                    loader = new AddLikeCommentLoader(VotesActivity.this,
                            mEventId, mSessionId, mUserId, comment);

                    break;
                case LOADER_RELOAD_LIKES:
                    // Ignores args, which is why refresh() passes null.
                    loader = new LikesLoader(VotesActivity.this, mEventId, mUserId);
                    break;
                case LOADER_ADD_LIKE:
                    // A missing id reads as 0.
                    long commentId = args.getLong("like_id");

                    loader = new AddLikeLoader(VotesActivity.this, mEventId, mSessionId, mUserId, commentId);
                    break;
            }

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Bundle> loader, Bundle data) {

            // Runs for every result, even a null bundle, so the refresh flag is cleared and
            // refresh() can run again.
            stopLoadAnimation();
            if (data != null) {

                // A missing status reads as -1. Like any value outside 0 to 3, it matches no case
                // below.
                int operationResult = data.getInt(OperationStatus.KEY_STATUS, -1);

                // A reload that fails still shows the rows stored on the device.
                if (operationResult != OperationStatus.SUCCESS && loader.getId() == LOADER_RELOAD_LIKES)
                    getSupportLoaderManager().initLoader(LOADER_GET_LIKES, null, VotesActivity.this).forceLoad();

                switch (operationResult) {
                    // success
                    case OperationStatus.SUCCESS:
                        onSuccess(loader.getId(), data);
                        break;
                    // server error
                    case OperationStatus.FAIL:

                        dismissProgressDialog();

                        String errorMessage = data.getString("error_message");

                        if (TextUtils.isEmpty(errorMessage))
                            errorMessage = getString(R.string.error_server_try_later);

                        showShortToastMessage(errorMessage);

                        break;
                    // no internet
                    case OperationStatus.NETWORK_ERROR:
                        dismissProgressDialog();
                        showShortToastMessage(R.string.error_no_internet);
                        break;
                    // bad server response
                    case OperationStatus.SERVER_ERROR:
                        dismissProgressDialog();
                        showShortToastMessage(R.string.error_server_response);
                        break;
                }
            }
        }

        // Chains the steps: a successful add restarts the server reload, and a successful reload
        // reads stored likes, which then dismisses the dialog. For a like the order is ADD_LIKE,
        // then RELOAD_LIKES, then GET_LIKES.
        private void onSuccess(int loaderId, Bundle result) {
            switch (loaderId) {

                case LOADER_RELOAD_LIKES:
                    getSupportLoaderManager().initLoader(LOADER_GET_LIKES, null, VotesActivity.this).forceLoad();
                    break;
                case LOADER_ADD_COMMENT:
                case LOADER_ADD_LIKE:
                    // Goes straight to the loader without going through refresh(), so neither the
                    // online check nor the refresh flag applies here.
                    getSupportLoaderManager().restartLoader(LOADER_RELOAD_LIKES, null, votesCallback).forceLoad();
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Bundle> loader) {}
    };

    @Override
    public void onClick(View v) {
        // Asks for comment text. The send button calls onInput, which passes the text under
        // like_comment, the key the comment loader reads.
        new MaterialDialog.Builder(this)
                .title(R.string.likes_header)
                .content(R.string.likes_content)
                .positiveText(R.string.send)
                .negativeText(R.string.cancel)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                .input(0, 0, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        Bundle bundle = new Bundle();
                        bundle.putString("like_comment", input.toString());
                        dialog.dismiss();

                        showProgressDialog();

                        // Restarting builds a fresh loader with this bundle, so a second comment
                        // gets its own loader rather than the previous loader's result.
                        getSupportLoaderManager().restartLoader(LOADER_ADD_COMMENT, bundle, votesCallback).forceLoad();
                    }
                }).show();
    }

    @Override
    public void onLikeClicked(long eventId, long sessionId, long commentId) {

        showProgressDialog();

        Bundle bundle = new Bundle();
        bundle.putLong("like_id", commentId);

        getSupportLoaderManager().restartLoader(LOADER_ADD_LIKE, bundle, votesCallback).forceLoad();

    }
}
