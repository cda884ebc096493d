/*
 * Shows one document name per cursor row in a list: newView inflates document_item, and bindView
 * fills its text from the nombre column of the current row.
 */
package org.lormetro.polarishtc.data.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.lormetro.polarishtc.R;

public class DocumentAdapter extends CursorAdapter {
    private LayoutInflater mLayoutInflater;

    public DocumentAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);

        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The text view is looked up on every bind, because no holder is cached in the view's tag.
        TextView mDocumentName = (TextView) view.findViewById(R.id.tv_document_name);
        int mDocumentNameIndex = cursor.getColumnIndexOrThrow("nombre");
        String documentName = cursor.getString(mDocumentNameIndex);

        mDocumentName.setText(documentName);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mLayoutInflater.inflate(R.layout.document_item, parent, false);
    }

}
