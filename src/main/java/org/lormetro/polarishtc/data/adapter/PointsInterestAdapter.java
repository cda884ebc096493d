/*
 * Lists points of interest from a cursor in a RecyclerView; each row shows the nombre column as
 * the name and the direccion column as the address. Regular and bold typefaces are loaded once in
 * the constructor and set when each holder is created, so onBindViewHolderCursor only copies the
 * two strings into the cached views.
 */
package org.lormetro.polarishtc.data.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.util.CursorRecyclerAdapter;

public class PointsInterestAdapter extends CursorRecyclerAdapter<PointsInterestAdapter.ViewHolder> {

    /**
     * Shared by every holder this adapter creates: bold for the name, regular for the address.
     */
    private final Typeface mArial, mArialBold;

    public PointsInterestAdapter(Context mContext, Cursor cursor) {
        super(cursor);

        mArial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
        mArialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");
    }

    @Override
    public void onBindViewHolderCursor(ViewHolder holder, Cursor cursor) {

        // Column names must match the query exactly; a missing column makes getColumnIndexOrThrow
        // throw IllegalArgumentException.
        int pointInterestNameIndex = cursor.getColumnIndexOrThrow("nombre");
        int pointInterestAddressIndex = cursor.getColumnIndexOrThrow("direccion");
        String pointInterestName = cursor.getString(pointInterestNameIndex);
        String pointInterestAddress = cursor.getString(pointInterestAddressIndex);

        holder.tvPointInterestName.setText(pointInterestName);
        holder.tvPointInterestAddress.setText(pointInterestAddress);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_point_interest, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        // Set once per holder; recycled holders keep these faces, so binding does not reset them.
        viewHolder.tvPointInterestName.setTypeface(mArialBold);
        viewHolder.tvPointInterestAddress.setTypeface(mArial);

        return viewHolder;
    }

    /**
     * Holds the two text views found in item_point_interest so each bind skips the lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvPointInterestName;
        TextView tvPointInterestAddress;

        public ViewHolder(View itemView) {
            super(itemView);
            tvPointInterestName = (TextView) itemView.findViewById(R.id.tv_point_interest_name);
            tvPointInterestAddress = (TextView) itemView.findViewById(R.id.tv_point_interest_address);
        }
    }
}
