/*
 * Lists market visit group names from a cursor in a RecyclerView, one text row for each cursor
 * row, read from the group_name column. The bold typeface is loaded once in the constructor and
 * set when each holder is created, so binding only sets the name.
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

public class MarketVisitGroupAdapter extends CursorRecyclerAdapter<MarketVisitGroupAdapter.ViewHolder> {

    private final Typeface mArialBold;

    public MarketVisitGroupAdapter(Context mContext, Cursor cursor) {
        super(cursor);

        mArialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");
    }

    @Override
    public void onBindViewHolderCursor(ViewHolder holder, Cursor cursor) {
        // Throws IllegalArgumentException when the cursor has no group_name column, so the query
        // feeding this adapter must select that column.
        int visitGroupNameIndex = cursor.getColumnIndexOrThrow("group_name");

        String visitGroupName = cursor.getString(visitGroupNameIndex);

        holder.tvMarketGroupName.setText(visitGroupName);
    }

    @Override
    public MarketVisitGroupAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.market_visit_group_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);

        // Set when the holder is created, so recycled holders keep the bold face without setting
        // it again on each bind.
        viewHolder.tvMarketGroupName.setTypeface(mArialBold);

        return viewHolder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMarketGroupName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvMarketGroupName = (TextView) itemView.findViewById(R.id.tv_market_visit_group_name);
        }
    }
}
