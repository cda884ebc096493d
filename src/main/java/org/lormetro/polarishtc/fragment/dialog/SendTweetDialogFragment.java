/*
 * Offers an editable tweet in an alert dialog. newInstance stores the starting text, and
 * onCreateDialog puts it into a plain EditText. Send builds Twitter's web intent URL from the
 * edited text and opens it with ACTION_VIEW. Cancel only closes the dialog.
 */
package org.lormetro.polarishtc.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import org.lormetro.polarishtc.R;

/**
 * Writes a tweet, prefilled with the given text, when no Twitter client is installed: sending
 * opens Twitter's web page for a new tweet with the text.
 */
public class SendTweetDialogFragment extends DialogFragment {

    private static final String KEY_TEXT = "tweet_text";
    private static final String TWEET_URL = "https://twitter.com/intent/tweet?text=";

    public static SendTweetDialogFragment newInstance(String text) {
        SendTweetDialogFragment fragment = new SendTweetDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_TEXT, text);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText tweet = new EditText(getActivity());
        // An id lets Android save and restore the typed text when the dialog is recreated, for
        // example on rotation.
        tweet.setId(R.id.et_tweet);
        tweet.setText(getArguments().getString(KEY_TEXT));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.twitter)
                .setView(tweet)
                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uri.encode percent-encodes the text so that spaces, & and # stay inside
                        // the text parameter; for example a&b is sent as a%26b.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(TWEET_URL + Uri.encode(tweet.getText().toString()))));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
