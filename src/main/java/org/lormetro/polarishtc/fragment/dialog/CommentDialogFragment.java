/*
 * Dialog that takes a comment for an event session, sends it through SendCommentLoader, then
 * replaces itself with a MessageDialogFragment reporting the outcome. newInstance stores the event
 * and session ids, and onCreateView reads them and wires the send button. onClick starts
 * LOADER_SEND_COMMENT, and onCreateLoader reads the typed text at that moment. onLoadFinished
 * posts the dismiss and the result dialog to a Handler instead of running them inline.
 */
package org.lormetro.polarishtc.fragment.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.loaders.BaseDataLoader.Register;
import org.lormetro.polarishtc.data.loaders.SendCommentLoader;

public class CommentDialogFragment extends DialogFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Register> {

    /**
     * Both are read from the arguments in onCreateView, so they hold valid values only once the
     * view exists; onCreateLoader relies on that.
     */
    private long eventId;
    private long mSessionId;

    /**
     * Bound in onCreateView; onClick checks its text and onCreateLoader sends it.
     */
    EditText etComment;

    private Context mContext;

    private static final String MESSAGE_DIALOG_FRAGMENT = "message_dialog_fragment";

    private static final int LOADER_SEND_COMMENT = 0;

    /**
     * The event id goes under "fk_event_id", the key onCreateView reads it back from.
     */
    public static CommentDialogFragment newInstance(long eventId, long sessionId) {
        CommentDialogFragment f = new CommentDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("session_id", sessionId);
        arguments.putLong("fk_event_id", eventId);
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
        View v = inflater.inflate(R.layout.comment_dialog_fragment, container, false);

        TextView tvHeader = (TextView) v.findViewById(R.id.tv_comment_header);
        etComment = (EditText) v.findViewById(R.id.et_comment);
        Button btnSendComment = (Button) v.findViewById(R.id.btn_send_comment);
        btnSendComment.setOnClickListener(this);

        Typeface arial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
        Typeface arialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");

        eventId = getArguments().getLong("fk_event_id");

        tvHeader.setTypeface(arialBold);
        btnSendComment.setTypeface(arialBold);
        etComment.setTypeface(arial);

        mSessionId = getArguments().getLong("session_id");

        return v;
    }

    @Override
    public Loader<Register> onCreateLoader(int id, Bundle bundle) {
        Loader<Register> loader = null;
        switch (id) {
            case LOADER_SEND_COMMENT:
                // The text is captured when the loader is built, so edits made after pressing send
                // do not reach the loader.
                String comment = etComment.getText().toString();
                loader = new SendCommentLoader(mContext, eventId, comment, mSessionId);
                break;
            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Register> loader, final Register result) {
        // Only LOADER_SEND_COMMENT is started by this class, so the default branch is not reached
        // from here.
        switch (loader.getId()) {
            case LOADER_SEND_COMMENT:
                // Dismissing and showing a new dialog commit fragment transactions, which the
                // framework refuses inside onLoadFinished; posting defers them to a later pass of
                // the main looper.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();

                        String title = "";
                        String content = "";

                        // Any result other than SUCCESS or INTERNET_ERROR leaves the title and
                        // content empty, but the message dialog still appears.
                        switch (result) {
                            case SUCCESS:
                                title = getResources().getString(R.string.success_question_sent_title_ok);
                                content = getResources().getString(R.string.question_correctly_sent);
                                break;
                            case INTERNET_ERROR:
                                title = getResources().getString(R.string.success_question_sent_title_fail);
                                content = getResources().getString(R.string.success_question_sent_content_fail);
                                break;
                            default:
                                break;
                        }

                        FragmentTransaction ftComment = getFragmentManager().beginTransaction();
                        MessageDialogFragment messageDialog = MessageDialogFragment.newInstance(title, content);
                        messageDialog.show(ftComment, MESSAGE_DIALOG_FRAGMENT);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Register> loader) {

    }

    @Override
    public void onClick(View v) {
        // Needs at least two characters; a one-character comment gets the same toast as empty
        // text.
        if (etComment.getText().toString().length() > 1) {
            // Disabling the button blocks a second send while the request runs; it is never
            // re-enabled, because the dialog is dismissed once the result arrives.
            v.setEnabled(false);
            // The loader starts itself; forcing it again would send the text twice.
            getLoaderManager().restartLoader(LOADER_SEND_COMMENT, null, this);
        } else {
            Toast.makeText(mContext, R.string.no_empty_comment, Toast.LENGTH_SHORT).show();
        }
    }
}
