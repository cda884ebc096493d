package org.lormetro.polarishtc.data.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * A BaseAdapter over a list that it changes in place. After every change it tells onDataChanged
 * the new count.
 */
public abstract class ActualArrayAdapter<T> extends BaseAdapter {

    private final List<T> items;

    public ActualArrayAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void add(T item) {
        items.add(item);
        notifyDataSetChanged();
        onDataChanged(items.size());
    }

    public void remove(int position) {
        items.remove(position);
        notifyDataSetChanged();
        onDataChanged(items.size());
    }

    /** Called with the new count after the list changed. */
    protected void onDataChanged(int size) {
    }
}
