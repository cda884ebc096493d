/*
 * Dialog that shows a title, a body text and, when given a web address, an image that Picasso
 * fetches into its image view. All three values arrive as arguments set by newInstance and are
 * read back in onCreateView under the same keys.
 */
package org.lormetro.polarishtc.fragment.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.lormetro.polarishtc.R;

public class DevelopmentDialogFragment extends DialogFragment {

    /**
     * Keys shared by newInstance, which writes them, and onCreateView, which reads them back.
     */
    private static final String KEY_DIALOG_TITLE = "dialog_title";
    private static final String KEY_DIALOG_CONTENT = "dialog_content";
    private static final String KEY_DIALOG_IMAGE_URL = "dialog_image_url";

    public static DevelopmentDialogFragment newInstance(String title,
                                                        String content,
                                                        String imageUrl) {
        DevelopmentDialogFragment f = new DevelopmentDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_DIALOG_TITLE, title);
        args.putString(KEY_DIALOG_CONTENT, content);
        args.putString(KEY_DIALOG_IMAGE_URL, imageUrl);
        f.setArguments(args);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the framework title bar; the layout carries its own title view.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView =  inflater.inflate(R.layout.development_dialog_fragment,
                container,
                false);

        TextView mTitle = (TextView)rootView.findViewById(R.id.dialog_title);
        TextView mContent = (TextView)rootView.findViewById(R.id.dialog_content);
        ImageView mPhotoView = (ImageView) rootView.findViewById(R.id.photoview);

        Bundle arguments = getArguments();
        // A fragment built without newInstance has no arguments and fails here with an explicit
        // message.
        if (arguments == null) {
            throw new IllegalArgumentException("arguments cannot be null");
        }
        // A missing title or content leaves that text view empty.
        mTitle.setText(arguments.getString(KEY_DIALOG_TITLE));
        mContent.setText(arguments.getString(KEY_DIALOG_CONTENT));
        String imageUrl = arguments.getString(KEY_DIALOG_IMAGE_URL);

        // Only http and https addresses are loaded; a null address or any other scheme leaves the
        // image view as the layout defines it.
        if (imageUrl != null && (imageUrl.startsWith("http://") || imageUrl.startsWith("https://"))) {
            // Picasso fetches the image in the background and sets it on the view when it arrives.
            Picasso.with(mPhotoView.getContext()).load(imageUrl).into(mPhotoView);
        }

        return rootView;
    }
}
