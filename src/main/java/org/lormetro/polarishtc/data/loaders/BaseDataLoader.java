/*
 * Base for loaders whose result is a Register value rather than a Bundle. It caches the last
 * delivered Register and delivers it again when loading restarts. It forces a new load only when
 * nothing is cached or the content has changed. Subclasses can report progress to a
 * SplashActivity's progress bar, which is held through a weak reference; the one-argument
 * constructor leaves no activity, so progress calls do nothing.
 */
package org.lormetro.polarishtc.data.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.ui.SplashActivity;

public abstract class BaseDataLoader extends AsyncTaskLoader<BaseDataLoader.Register> {
    final DateFormat dateFormatFlights =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    final DateFormat dateFormatTransport =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    final DateFormat dateFormatHotels =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private final WeakReference<SplashActivity> mActivity;
    /**
     * NONE means nothing has been loaded yet, and onStartLoading treats it the same as null.
     */
    private Register mData = Register.NONE;

    public BaseDataLoader(Context context) {
        super(context);
        mActivity = null;
    }

    public BaseDataLoader(Context context, SplashActivity activity) {
        super(context);
        mActivity = new WeakReference<>(activity);
    }

    @Override
    public void deliverResult(final Register data) {
        // After a reset the result is dropped, so it is neither cached nor delivered.
        if (!isReset()) {
            mData = data;
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null && mData != Register.NONE) {
            deliverResult(mData);
        }

        // A cached result is shown at once, but a fresh load still runs if takeContentChanged
        // reports a change.
        if (takeContentChanged() || mData == null || mData == Register.NONE) {
            forceLoad();
        }
    }

    void postProgress(final int progress) {
        if (mActivity != null && mActivity.get() != null) {
            // loadInBackground calls this from a worker thread, so the view update is posted to
            // the UI thread.
            mActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressBar bar = (ProgressBar)
                            mActivity.get().findViewById(R.id.progressBar);
                    bar.setProgress(progress);
                }
            });
        }
    }

    public enum Register {
        NONE, SUCCESS, FAIL, SERVER_ERROR, APP_ERROR, INTERNET_ERROR
    }
}
