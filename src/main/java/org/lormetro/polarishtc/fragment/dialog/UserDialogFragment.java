/*
 * Edits the attendee's data for one event. onCreateView queries the user row for event_id, fills
 * the text fields and country spinner from it and remembers id_user. Tapping save gathers the
 * trimmed fields, the country name, the event id and id_user into a Bundle and restarts
 * SaveUserLoader with it. onLoadFinished turns the Register result into a toast and, on success,
 * dismisses the dialog. The activity from onAttach serves as the context for the query, the loader
 * and the toasts.
 */
package org.lormetro.polarishtc.fragment.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Arrays;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.loaders.BaseDataLoader.Register;
import org.lormetro.polarishtc.data.loaders.SaveUserLoader;

/**
 * The attendee's own data for the event in "event_id", filled from the event's user row. Saving
 * sends it to the server and stores it; the dialog closes once that worked.
 */
public class UserDialogFragment extends DialogFragment
        implements View.OnClickListener, LoaderManager.LoaderCallbacks<Register> {

    /**
     * The user row's columns; after id_user they are also SaveUserLoader's keys.
     */
    private static final String[] COLS = {"id_user", "user_name", "user_last_name", "user_company",
            "user_position", "user_email", "user_phone_prefix", "user_phone", "user_country"};
    /**
     * The text fields of the columns from user_name to user_phone.
     */
    private static final int[] FIELDS = {R.id.et_user_name, R.id.et_user_last_name, R.id.et_user_company,
            R.id.et_user_position, R.id.et_user_email, R.id.et_user_phone_prefix, R.id.et_user_phone};

    /**
     * The activity given to onAttach; it is set before onCreateView, which queries through it.
     */
    private Context mContext;
    /**
     * The id_user of the loaded row; it stays 0 when the event has no user row, and that value is
     * still sent on save.
     */
    private long mUserId;
    /**
     * The root view, kept so that onClick can read the fields again.
     */
    private View mView;

    public static UserDialogFragment newInstance(Bundle arguments) {
        UserDialogFragment f = new UserDialogFragment();
        f.setArguments(arguments);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.user_dialog_fragment, container, false);
        mView.findViewById(R.id.btn_save).setOnClickListener(this);

        // Only the first row that matches the event is used.
        Cursor user = mContext.getContentResolver().query(EventtoContract.User.CONTENT_URI, COLS,
                "fk_event_id = ?", new String[]{getArguments().getString("event_id")}, null);
        if (user != null) {
            if (user.moveToFirst()) {
                // Column 0 is id_user, so field i takes column i + 1: et_user_name takes
                // user_name, and column FIELDS.length + 1, which is 8, is user_country.
                mUserId = user.getLong(0);
                for (int i = 0; i < FIELDS.length; i++) {
                    ((EditText) mView.findViewById(FIELDS[i])).setText(user.getString(i + 1));
                }
                ((AppCompatSpinner) mView.findViewById(R.id.spinner_country))
                        .setSelection(countryPosition(user.getString(FIELDS.length + 1)));
            }
            user.close();
        }
        return mView;
    }

    /**
     * A downloaded row holds the country's position in R.array.countries, a saved one its name.
     */
    private int countryPosition(String country) {
        // A name found in the list gives its index. A digit string that is not a name, such as 3,
        // is taken as the position itself.
        int position = Arrays.asList(getResources().getStringArray(R.array.countries)).indexOf(country);
        // The empty check comes first because isDigitsOnly is true for an empty string and
        // parseInt would then throw.
        if (position < 0 && !TextUtils.isEmpty(country) && TextUtils.isDigitsOnly(country)) {
            position = Integer.parseInt(country);
        }
        // A null or unknown non-digit value leaves -1, which becomes the first entry, 0.
        return Math.max(position, 0);
    }

    @Override
    public void onClick(View v) {
        // Keys come from COLS starting at index 1, so field 0 is saved as user_name and id_user is
        // added separately below.
        Bundle data = new Bundle();
        for (int i = 0; i < FIELDS.length; i++) {
            data.putString(COLS[i + 1], ((EditText) mView.findViewById(FIELDS[i])).getText().toString().trim());
        }
        // The country is sent as its name, not its position, which is why countryPosition also
        // accepts names.
        data.putString("user_country",
                (String) ((AppCompatSpinner) mView.findViewById(R.id.spinner_country)).getSelectedItem());
        data.putString("fk_event_id", getArguments().getString("event_id"));
        data.putLong("id_user", mUserId);
        // The loader starts itself once; every tap sends the current values.
        getLoaderManager().restartLoader(0, data, this);
    }

    @Override
    public Loader<Register> onCreateLoader(int id, Bundle args) {
        return new SaveUserLoader(mContext, args);
    }

    @Override
    public void onLoadFinished(Loader<Register> loader, Register data) {
        switch (data) {
            case SUCCESS:
                Toast.makeText(mContext, R.string.user_saved, Toast.LENGTH_SHORT).show();
                // Posting defers the dismiss until after onLoadFinished returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
                break;
            case SERVER_ERROR:
                // SaveUserLoader's answer when offline.
                Toast.makeText(mContext, R.string.error_no_internet, Toast.LENGTH_LONG).show();
                break;
            // Any other Register value gets the generic server error.
            default:
                Toast.makeText(mContext, R.string.error_server_try_later, Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Register> loader) {
    }
}
