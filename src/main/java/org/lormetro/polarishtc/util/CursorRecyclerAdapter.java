/*
 * Shows each row of a cursor as one list item. The item count comes from the cursor, and binding
 * moves the single shared cursor to the row's position before passing it to the subclass's
 * onBindViewHolderCursor.
 */
package org.lormetro.polarishtc.util;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter over a cursor that a loader owns: swapping never closes the old one.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private Cursor mCursor;

    public CursorRecyclerAdapter(Cursor cursor) {
        mCursor = cursor;
    }

    public abstract void onBindViewHolderCursor(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        Cursor cursor = getItem(position);
        if (cursor != null) {
            onBindViewHolderCursor(holder, cursor);
        }
    }

    @Override
    public int getItemCount() {
        // A null cursor and a closed cursor both count as an empty list, so no binding happens for
        // either.
        return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
    }

    public Cursor getItem(int position) {
        if (getItemCount() == 0 || !mCursor.moveToPosition(position)) {
            return null;
        }
        // The returned cursor is the adapter's own, only moved, so a later getItem call moves it
        // again; read it before asking for another position.
        return mCursor;
    }

    public void swapCursor(Cursor cursor) {
        mCursor = cursor;
        notifyDataSetChanged();
    }
}
