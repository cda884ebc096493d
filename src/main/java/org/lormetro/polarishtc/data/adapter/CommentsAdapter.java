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

/**
 * Binds each row of a comments cursor to a two-line item: a bold title made of name, last name and
 * date, and the description in regular Arial. Both typefaces are loaded once in the constructor
 * and applied in onCreateViewHolder, so binding only sets text.
 */
public class CommentsAdapter extends CursorRecyclerAdapter<CommentsAdapter.ViewHolder> {

    private final Typeface mArial;
    private final Typeface mArialBold;

    public CommentsAdapter(Context mContext, Cursor cursor) {
        super(cursor);
        mArial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
        mArialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");
    }

    @Override
    public void onBindViewHolderCursor(ViewHolder holder, Cursor cursor) {
        // The cursor is read at its current row and never moved, so the base adapter must position
        // it first. Column indexes are looked up by name on every bind and throw if a column is
        // missing.
        int commentNameIndex = cursor.getColumnIndexOrThrow("comment_name");
        int commentLastNameIndex = cursor.getColumnIndexOrThrow("comment_last_name");
        int commentDateIndex = cursor.getColumnIndexOrThrow("comment_date");
        int commentDescriptionIndex = cursor.getColumnIndexOrThrow("comment_description");

        String commentName = cursor.getString(commentNameIndex);
        String commentLastName = cursor.getString(commentLastNameIndex);
        String commentDate = cursor.getString(commentDateIndex);
        String commentDescription = cursor.getString(commentDescriptionIndex);

        // The parts are joined with single spaces, e.g. "first", "last" and "when" give "first
        // last when". A null column shows as the text null through string concatenation.
        holder.tvCommentTitle.setText(commentName + " " + commentLastName + " " + commentDate);
        holder.tvCommentContent.setText(commentDescription);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_comment,parent, false);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        viewHolder.tvCommentTitle.setTypeface(mArialBold);
        viewHolder.tvCommentContent.setTypeface(mArial);
        return viewHolder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvCommentTitle;
        TextView tvCommentContent;

        public ViewHolder(View itemView) {
            super(itemView);
            tvCommentTitle = (TextView) itemView.findViewById(R.id.tv_comment_title);
            tvCommentContent = (TextView) itemView.findViewById(R.id.tv_comment_content);
        }
    }
}
