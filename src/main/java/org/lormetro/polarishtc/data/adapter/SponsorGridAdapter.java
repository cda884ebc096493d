/*
 * Binds sponsor rows from a cursor into grid cells, each showing an uppercased sponsor name and a
 * picture loaded with Picasso. The grid's owner calls setItemHeight once the cell size is known.
 * That call builds one shared LayoutParams and refreshes the grid, and newView and bindView apply
 * it to the images so the cells share one height. The column count is only stored and returned
 * here.
 */
package org.lormetro.polarishtc.data.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Locale;

import org.lormetro.polarishtc.R;

public class SponsorGridAdapter extends CursorAdapter {
    private LayoutInflater mInflater;
    /**
     * Height in pixels for each sponsor image; it stays 0 until setItemHeight is called.
     */
    private int mItemHeight;
    private int mNumColumns;
    /**
     * One LayoutParams instance shared by every cell image, rebuilt whenever the height changes.
     */
    private RelativeLayout.LayoutParams mImageViewLayoutParams;

    public SponsorGridAdapter(Context mContext, Cursor cursor, int flags) {
        super(mContext, cursor, flags);
        mInflater = LayoutInflater.from(mContext);
    }

    public int getNumColumns() {
        return mNumColumns;
    }

    public void setNumColumns(int mNumColumns) {
        this.mNumColumns = mNumColumns;
    }

    public void setItemHeight(int height) {
        // Returning on an unchanged height avoids rebuilding the params and rebinding every cell
        // on repeated calls.
        if (height == mItemHeight) {
            return;
        }
        mItemHeight = height;
        mImageViewLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
        notifyDataSetChanged();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView ivSponsorImage = (ImageView) view.findViewById(R.id.iv_sponsor_image);
        TextView tvSponsorName = (TextView) view.findViewById(R.id.tv_sponsor_name);

        // Only an image whose height differs from mItemHeight gets the params. For example, a cell
        // inflated before setItemHeight(200) is resized on its next bind after
        // notifyDataSetChanged.
        if (ivSponsorImage.getLayoutParams().height != mItemHeight) {
            if (mImageViewLayoutParams == null) {
                mImageViewLayoutParams =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
            }
            ivSponsorImage.setLayoutParams(mImageViewLayoutParams);
        }

        int sponsorNameIndex = cursor.getColumnIndexOrThrow("nombre");
        int sponsorImageURLIndex = cursor.getColumnIndexOrThrow("imagen");

        // The name is uppercased with the device's default locale.
        String sponsorName = cursor.getString(sponsorNameIndex).toUpperCase(Locale.getDefault());
        String sponsorImageURL = cursor.getString(sponsorImageURLIndex);

        if(!TextUtils.isEmpty(sponsorImageURL)){
            Picasso.with(context)
                    .load(sponsorImageURL)
                    .placeholder(R.drawable.default_sponsor)
                    .error(R.drawable.default_sponsor)
                    .into(ivSponsorImage);
        } else {
            // A recycled cell drops the previous sponsor's picture and its pending load.
            Picasso.with(context).cancelRequest(ivSponsorImage);
            ivSponsorImage.setImageResource(R.drawable.default_sponsor);
        }

        tvSponsorName.setText(sponsorName);

    }

    @Override
    public View newView(Context mContext, Cursor cursor, ViewGroup parent) {
        View convertView = mInflater.inflate(R.layout.sponsor_grid_element, parent, false);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_sponsor_image);
        // Before setItemHeight has run, the image keeps the params from its layout.
        if (mImageViewLayoutParams != null) {
            imageView.setLayoutParams(mImageViewLayoutParams);
        }
        return convertView;
    }

}
