/*
 * Plain dialog showing a title and a message in the app's Arial fonts, closed by its accept
 * button; CommentDialogFragment uses it to report whether a comment was sent. newInstance stores
 * the two strings as arguments, and onCreateView reads them back under the same keys.
 */
package org.lormetro.polarishtc.fragment.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.lormetro.polarishtc.R;

public class MessageDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String KEY_DIALOG_TITLE = "dialog_title";
    private static final String KEY_DIALOG_CONTENT = "dialog_content";

    /**
     * Set in onAttach; onCreateView needs it to load the fonts from assets.
     */
    private Context mContext;


    public static MessageDialogFragment newInstance(String title,
                                                    String content) {
        MessageDialogFragment f = new MessageDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_DIALOG_TITLE, title);
        arguments.putString(KEY_DIALOG_CONTENT, content);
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
        // Drops the framework title bar, since the layout shows the title in its own text view.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.message_dialog_fragment, container, false);

        TextView tvTitle = (TextView) v.findViewById(R.id.tv_message_title);
        TextView tvContent = (TextView) v.findViewById(R.id.tv_message_content);
        Button btnAccept = (Button) v.findViewById(R.id.btn_accept);
        btnAccept.setOnClickListener(this);

        // Fonts are read from assets each time the view is created, and createFromAsset throws if
        // either file is absent.
        Typeface arial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
        Typeface arialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");

        // Expects the bundle written by newInstance; a null title or content shows as empty text.
        Bundle arguments = getArguments();

        String title = arguments.getString(KEY_DIALOG_TITLE);
        String content = arguments.getString(KEY_DIALOG_CONTENT);

        tvTitle.setText(title);
        tvContent.setText(content);

        tvTitle.setTypeface(arialBold);
        btnAccept.setTypeface(arialBold);
        tvContent.setTypeface(arial);

        return v;

    }

    @Override
    public void onClick(View v) {
        // The accept button is the only exit wired here; dismissing removes the dialog without
        // passing any result back.
        dismiss();
    }
}
