/*
 * Turns a list of string maps into rows that each show a photo thumbnail, a caption and a remove
 * button, and reports size changes to one optional listener. getView reuses row views through a
 * ViewHolder kept in the view's tag, loads the photo from a local file path with Picasso, and
 * binds the remove button to the row's position. onDataChanged passes the size it receives to the
 * listener, if one is set.
 */
package org.lormetro.polarishtc.data.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import org.lormetro.polarishtc.R;

/**
 * Each row is a map that may hold "prefix_comment_string" and "prefix_new_file_path_string". A
 * missing key leaves the caption empty and shows no image.
 */
public class ChooserAdapter extends ActualArrayAdapter<HashMap<String, String>> {

    private final Context context;
    private final Typeface arial;

    private onPhotoTagsChangedListener listener;

    public ChooserAdapter(Context context, List<HashMap<String, String>> list) {
        super(list);
        this.context = context;
        // Loaded from assets once here and reused for every row.
        arial = Typeface.createFromAsset(context.getAssets(), "fonts/Arial.ttf");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // New rows are inflated only when no recycled view is supplied. Their child views are
        // cached in the tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_upload, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, String> internal = (HashMap<String, String>) getItem(position);

        String comment = internal.get("prefix_comment_string");
        String newFilePath = internal.get("prefix_new_file_path_string");

        holder.mInfoView.setTypeface(arial);

        if (!TextUtils.isEmpty(comment)) {
            holder.mInfoView.setText(comment);
        } else {
            holder.mInfoView.setText("");
        }

        if (!TextUtils.isEmpty(newFilePath)) {
            String filePath = "file://" + newFilePath;
            Picasso.with(context).load(filePath)
                    .fit()
                    .centerCrop()
                    .into(holder.mPhotoView);
        } else {
            // Like the caption, a recycled view drops the previous row's photo and its pending load.
            Picasso.with(context).cancelRequest(holder.mPhotoView);
            holder.mPhotoView.setImageDrawable(null);
        }

        // A new click listener is set on every bind, so the button removes the position this row
        // was last bound to.
        holder.mRemoveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove(position);
            }
        });

        return convertView;
    }

    /**
     * Only one listener is kept: each call replaces the previous one, and null turns notifications
     * off.
     */
    public void setOnPhotoTagsChangedListener(onPhotoTagsChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDataChanged(int size) {
        if (listener != null) {
            listener.onPhotoTagsChanged(size);
        }
    }

    public interface onPhotoTagsChangedListener {
        void onPhotoTagsChanged(int photoQuantity);
    }

    static class ViewHolder {
        final ImageView mPhotoView;
        final TextView mInfoView;
        final ImageButton mRemoveView;

        public ViewHolder(View container) {
            mPhotoView = (ImageView) container.findViewById(R.id.thumbnail);
            mInfoView = (TextView) container.findViewById(R.id.info_view);
            mRemoveView = (ImageButton) container.findViewById(R.id.btn_remove);
        }
    }
}
