package org.lucasr.twowayview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for twowayview's ItemClickSupport (its RecyclerView-based release is not served): a tap
 * on a row of the RecyclerView reaches the listener with the row's adapter position and item id.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position, long id);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener listener;

    private final View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = recyclerView.getChildAdapterPosition(view);
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(recyclerView, view, position, recyclerView.getChildItemId(view));
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // The library detects taps with a touch listener on the RecyclerView; here each
                // attached row's own click listener is replaced.
                view.setOnClickListener(onClick);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        return new ItemClickSupport(view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
