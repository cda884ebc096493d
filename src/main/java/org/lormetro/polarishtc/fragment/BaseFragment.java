/*
 * Gives framework fragments a long error snackbar and a non-cancelable progress dialog that is
 * built on first use and then reused. Show and dismiss may be called repeatedly.
 */
package org.lormetro.polarishtc.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.support.design.widget.Snackbar;

import org.lormetro.polarishtc.R;

/**
 * A framework fragment with an error snackbar and a blocking progress dialog.
 */
public class BaseFragment extends Fragment {

    private ProgressDialog mProgressDialog;

    protected void showSnackError(int stringRes) {
        // getView is null before the view exists or after it is destroyed; the message is then
        // dropped.
        if (getView() != null) {
            Snackbar.make(getView(), stringRes, Snackbar.LENGTH_LONG).show();
        }
    }

    protected void showProgressDialog() {
        if (mProgressDialog == null) {
            // Bound to the activity current at the first show.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setTitle(R.string.loading);
            // Not cancelable, so the back key does not close it while work runs.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.please_wait));
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        // Calling this before any show, or twice in a row, does nothing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
