/*
 * Shows liked comments from a database cursor in a RecyclerView, one row each with the comment,
 * date, author and like count. Typefaces are loaded once in the constructor and set when each
 * holder is created, so binding only fills in the text, the heart icon and the click handler. A
 * row the user has not voted on gets a click handler that passes its event, session and comment
 * ids to the listener set through setLikesListener. Voted rows get no handler. The listener is
 * looked up when a click happens, so it may be set before or after rows are bound.
 */
package org.lormetro.polarishtc.data.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.util.CursorRecyclerAdapter;

public class LikesAdapter extends CursorRecyclerAdapter<LikesAdapter.ViewHolder> {

    private final Typeface mArial;
    private final Typeface mArialBold;
    /**
     * Null until setLikesListener is called; clicks that arrive before then are ignored.
     */
    private onLikeClickedListener likeClickedListener;

    public LikesAdapter(Context mContext, Cursor cursor) {
        super(cursor);

        // Loaded once per adapter rather than once per row; every holder created later shares both
        // faces.
        mArial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
        mArialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");
    }

    @Override
    public void onBindViewHolderCursor(ViewHolder holder, Cursor cursor) {

        // Each lookup throws IllegalArgumentException if the query behind the cursor does not
        // return that column, so renaming a column in the query breaks binding.
        int likeEventIdIndex = cursor.getColumnIndexOrThrow("fk_event_id");
        int likeSessionIdIndex = cursor.getColumnIndexOrThrow("fk_session_id");
        int likeCommentIdIndex = cursor.getColumnIndexOrThrow("like_id");
        int likeCommentIndex = cursor.getColumnIndexOrThrow("like_comment");
        int likeDateIndex = cursor.getColumnIndexOrThrow("like_date");
        int likeCountIndex = cursor.getColumnIndexOrThrow("like_count");
        int likeUserVotedIndex = cursor.getColumnIndexOrThrow("user_already_voted");
        int likedByUserIndex = cursor.getColumnIndexOrThrow("like_by_user");

        String likeComment = cursor.getString(likeCommentIndex);
        String likeDate = cursor.getString(likeDateIndex);
        int likeCount = cursor.getInt(likeCountIndex);
        int likeUserVoted = cursor.getInt(likeUserVotedIndex);
        // These are final because the click handler below captures them, so each handler keeps the
        // ids of the row it was bound to.
        final long eventId = cursor.getLong(likeEventIdIndex);
        final long sessionId = cursor.getLong(likeSessionIdIndex);
        final long commentId = cursor.getLong(likeCommentIdIndex);
        String likedByUser = cursor.getString(likedByUserIndex);

        holder.tvLikeComment.setText(likeComment);
        holder.tvLikeDate.setText(likeDate);
        holder.tvLikeCount.setText(String.valueOf(likeCount));
        holder.tvLikeAuthor.setText(likedByUser);

        // A user_already_voted value of 0 shows the outlined heart, and any other value, such as
        // 1, shows the filled heart.
        int likeIcon = likeUserVoted == 0 ? R.drawable.ic_favorite_border : R.drawable.ic_favorite;
        holder.btnDoLike.setBackgroundResource(likeIcon);

        // Only rows whose flag is 0 get a handler, so tapping an already-liked row does nothing
        // here.
        if (likeUserVoted == 0) {
            holder.btnDoLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is checked on each click rather than at bind time, so a
                    // listener set after binding still receives clicks.
                    if (likeClickedListener != null) {
                        likeClickedListener.onLikeClicked(eventId, sessionId, commentId);
                    }
                }
            });
        } else {
            // Recycled holders may still carry the listener of a previous row
            holder.btnDoLike.setOnClickListener(null);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_like, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        // Fonts are set here and not in onBindViewHolderCursor because they do not change from row
        // to row, and recycled holders keep them.
        viewHolder.tvLikeAuthor.setTypeface(mArialBold);
        viewHolder.tvLikeComment.setTypeface(mArialBold);
        viewHolder.tvLikeDate.setTypeface(mArial);
        viewHolder.tvLikeCount.setTypeface(mArial);

        return viewHolder;
    }

    /**
     * Caches the child views of one item_like layout so that binding does no view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView tvLikeAuthor;
        AppCompatTextView tvLikeComment;
        AppCompatTextView tvLikeDate;
        AppCompatImageButton btnDoLike;
        AppCompatTextView tvLikeCount;

        public ViewHolder(View itemView) {
            super(itemView);
            tvLikeAuthor = (AppCompatTextView) itemView.findViewById(R.id.tv_like_author);
            tvLikeComment = (AppCompatTextView) itemView.findViewById(R.id.tv_like_comment);
            tvLikeDate = (AppCompatTextView) itemView.findViewById(R.id.tv_like_date);
            tvLikeCount = (AppCompatTextView) itemView.findViewById(R.id.tv_like_count);
            btnDoLike = (AppCompatImageButton) itemView.findViewById(R.id.btn_do_like);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops click callbacks.
     */
    public void setLikesListener(onLikeClickedListener likeClickedListener) {
        this.likeClickedListener = likeClickedListener;
    }

    /**
     * Receives the ids of the row whose like button was tapped.
     */
    public interface onLikeClickedListener {
        void onLikeClicked(long eventId, long sessionId, long commentId);
    }
}
