/*
 * Shows a list of schedule dates on a plain ArrayAdapter, binding each RowItemSchedule's date text
 * into an item_schedule row and reusing rows through a view holder.
 */
package org.lormetro.polarishtc.data.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.util.RowItemSchedule;

public class ListScheduleAdapter extends ArrayAdapter<RowItemSchedule> {

    public ListScheduleAdapter(Context context, ArrayList<RowItemSchedule> items) {
        super(context, R.layout.item_schedule, items);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        ViewHolder mViewHolder;
        RowItemSchedule mRowItem = getItem(position);

        // A row is inflated only when the list offers no recycled view, and its holder is stored
        // as the view's tag so later reuse skips findViewById.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_schedule, parent, false);
            mViewHolder.mTvDateSchedule = (TextView) convertView.findViewById(R.id.tv_date_schedule);
            convertView.setTag(mViewHolder);
        } else
            mViewHolder = (ViewHolder) convertView.getTag();

        assert mRowItem != null;
        // This runs for new and recycled views alike, so a reused row always shows the date for
        // its new position.
        mViewHolder.mTvDateSchedule.setText(mRowItem.getDateSchedule());
        return convertView;
    }

    private class ViewHolder {
        TextView mTvDateSchedule;
    }
}
