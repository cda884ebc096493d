/*
 * Shows a checklist of visit options from a cursor and tracks which option ids the user has
 * ticked. The checked state lives in checkedIds, keyed by check_id rather than stored in the
 * views, so rows keep their state when views are reused. Tapping a row toggles its check and adds
 * or removes its id. getCheckedItems joins the ids into a comma-separated string, and
 * setEnableChecks can make taps do nothing.
 */
package org.lormetro.polarishtc.data.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.widget.CheckableImageView;

public class MarketVisitOptionsAdapter extends CursorAdapter {

    private final Typeface arial;
    /**
     * Ids are kept in the order they were first checked and never repeated; getCheckedItems
     * reports them in that order.
     */
    private final ArrayList<Long> checkedIds = new ArrayList<>();
    /**
     * When false, taps leave both the checkmark and checkedIds unchanged, but ids that are already
     * checked are still reported.
     */
    private boolean enableChecks = true;

    public MarketVisitOptionsAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);

        arial = Typeface.createFromAsset(context.getAssets(), "fonts/Arial.ttf");
    }

    @Override
    public void bindView(final View view, Context context, Cursor cursor) {
        final CheckableImageView check = (CheckableImageView) view.findViewById(R.id.check);
        final TextView itemText = (TextView) view.findViewById(android.R.id.text1);
        int visitCheckIdIndex = cursor.getColumnIndexOrThrow("check_id");
        int visitCheckNameIndex = cursor.getColumnIndexOrThrow("check_name");
        String visitCheckName = cursor.getString(visitCheckNameIndex);
        final long visitCheckId = cursor.getLong(visitCheckIdIndex);

        itemText.setTypeface(arial);
        itemText.setText(visitCheckName);
        // A reused or rebuilt view shows whether its current row's id is checked.
        check.setChecked(checkedIds.contains(visitCheckId));

        // A new listener is set on every bind so that the captured id matches the row the view now
        // shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enableChecks) {
                    // The view is toggled first, and its new state decides whether the id is added
                    // or removed, which keeps the view and the list in step.
                    check.toggle();

                    if (check.isChecked()) {
                        addToArrayList(visitCheckId);
                    } else {
                        removeFromArrayList(visitCheckId);
                    }
                }
            }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.market_visit_options_item, parent, false);
    }

    private void addToArrayList(long id) {
        // The contains check keeps the list free of duplicates if the same id is added twice.
        if (!checkedIds.contains(id)) {
            checkedIds.add(id);
        }
    }

    private void removeFromArrayList(long id) {
        if (checkedIds.contains(id)) {
            checkedIds.remove(id);
        }
    }

    /**
     * Example: checking id 7 and then id 3 gives "7,3"; with nothing checked the result is an
     * empty string.
     */
    public String getCheckedItems() {
        StringBuilder sb = new StringBuilder();
        int checkedIdSize = checkedIds.size();

        for (int i = 0; i < checkedIdSize; i++) {
            sb.append(checkedIds.get(i));

            // Adds a comma only between items, so the result has no trailing separator.
            if ((i + 1) < checkedIdSize) {
                sb.append(",");
            }
        }

        return sb.toString();
    }

    public void setEnableChecks(boolean enableChecks) {
        this.enableChecks = enableChecks;
    }
}
