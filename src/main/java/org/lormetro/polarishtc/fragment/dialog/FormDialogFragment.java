/*
 * Non-cancelable form dialog that collects origin, age and gender choices from three spinners,
 * plus free text for one origin choice, and sends them with SendFormInfoLoader. The spinner
 * listeners store the selected positions in fields. onClick checks the origin text and starts
 * loader 0, onCreateLoader packages the current field values, and onLoadFinished closes the dialog
 * whatever the result.
 */
package org.lormetro.polarishtc.fragment.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.loaders.BaseDataLoader.Register;
import org.lormetro.polarishtc.data.loaders.SendFormInfoLoader;

public class FormDialogFragment extends DialogFragment
        implements View.OnClickListener, LoaderManager.LoaderCallbacks<Register> {

    /**
     * Spinner positions are sent as they are, counting from zero; each field stays 0 until its
     * listener reports a selection.
     */
    private int originId;
    private int ageId;
    private int genderId;

    private AppCompatEditText etOrigin;

    /**
     * Visible only while origin position 1 is selected; onClick uses this visibility to decide
     * whether origin text is required.
     */
    private View wrapperOrigin;

    private Context mContext;

    public static FormDialogFragment newInstance() {
        return new FormDialogFragment();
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
        // Neither the back key nor a tap outside closes the dialog, so the only shown way out is a
        // finished send.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.form_dialog_fragment, container, false);

        AppCompatSpinner spinnerOrigin = (AppCompatSpinner) v.findViewById(R.id.spinner_origin);
        wrapperOrigin = v.findViewById(R.id.wrapper_origin);
        spinnerOrigin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 is the only origin choice that asks for text; any other choice clears
                // the field, so old text is not sent with it.
                originId = position;
                if (position == 1) {
                    wrapperOrigin.setVisibility(View.VISIBLE);
                } else {
                    etOrigin.setText("");
                    wrapperOrigin.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        AppCompatSpinner spinnerAge = (AppCompatSpinner) v.findViewById(R.id.spinner_age);

        AppCompatSpinner spinnerGender = (AppCompatSpinner) v.findViewById(R.id.spinner_gender);

        spinnerGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                genderId = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerAge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ageId = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        AppCompatButton btnSend = (AppCompatButton) v.findViewById(R.id.btn_accept);

        etOrigin = (AppCompatEditText) v.findViewById(R.id.et_origin);

        btnSend.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {

        // While origin position 1 is selected, blank or whitespace-only text stops the send and
        // shows a toast.
        if (wrapperOrigin.getVisibility() == View.VISIBLE) {
            String origin = etOrigin.getText().toString().trim();
            if (TextUtils.isEmpty(origin)) {
                Toast.makeText(mContext, R.string.please_input_origin, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // restartLoader replaces any earlier loader 0, so each tap builds a new loader from the
        // current values, and forceLoad starts it.
        getLoaderManager().restartLoader(0, null , this).forceLoad();
    }

    @Override
    public Loader<Register> onCreateLoader(int id, Bundle args) {
        // Empty unless origin position 1 is selected, because every other choice clears the field.
        String originDescription = etOrigin.getText().toString().trim();
        return new SendFormInfoLoader(mContext,
                ageId,
                genderId,
                originId,
                originDescription);
    }

    @Override
    public void onLoadFinished(Loader<Register> loader, Register data) {
        // dismiss commits a fragment transaction, which is refused inside onLoadFinished, so it is
        // posted to the main looper; the Register result is not inspected.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Register> loader) {
    }
}
