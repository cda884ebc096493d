/*
 * Binds a cursor of emergency numbers into RecyclerView rows that show a name, a description and a
 * phone, read as text from the nombre, descripcion and telefono columns. The name gets the bold
 * typeface and the other two get regular Arial. Both typefaces are loaded once in the constructor
 * and set when a holder is created, so bind only updates text.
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

public class EmergencyNumberAdapter extends CursorRecyclerAdapter<EmergencyNumberAdapter.ViewHolder> {

    private final Typeface mArial;
    private final Typeface mArialBold;

    public EmergencyNumberAdapter(Context mContext, Cursor cursor) {
        super(cursor);
        mArial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
        mArialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");
    }

    @Override
    public void onBindViewHolderCursor(ViewHolder holder, Cursor cursor) {
        // Column positions are resolved by name on each bind, and a missing column throws
        // IllegalArgumentException. The cursor is read at its current row and never moved here.
        int emergencyNumberNameIndex = cursor.getColumnIndexOrThrow("nombre");
        int emergencyNumberDescriptionIndex = cursor.getColumnIndexOrThrow("descripcion");
        int emergencyNumberPhoneIndex = cursor.getColumnIndexOrThrow("telefono");

        String emergencyNumberName = cursor.getString(emergencyNumberNameIndex);
        String emergencyNumberDescription = cursor.getString(emergencyNumberDescriptionIndex);
        String emergencyNumberPhone = cursor.getString(emergencyNumberPhoneIndex);

        holder.tvEmergencyNumberName.setText(emergencyNumberName);
        holder.tvEmergencyNumberDescription.setText(emergencyNumberDescription);
        holder.tvEmergencyNumberPhone.setText(emergencyNumberPhone);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_emergency,parent, false);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        viewHolder.tvEmergencyNumberName.setTypeface(mArialBold);
        viewHolder.tvEmergencyNumberDescription.setTypeface(mArial);
        viewHolder.tvEmergencyNumberPhone.setTypeface(mArial);
        return viewHolder;
    }

    /**
     * The three views are looked up once per inflated item and reused across binds.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvEmergencyNumberName;
        TextView tvEmergencyNumberDescription;
        TextView tvEmergencyNumberPhone;

        public ViewHolder(View itemView) {
            super(itemView);
            tvEmergencyNumberName = (TextView) itemView.findViewById(R.id.tv_emergency_number_title);
            tvEmergencyNumberDescription = (TextView) itemView.findViewById(R.id.tv_emergency_number_description);
            tvEmergencyNumberPhone = (TextView) itemView.findViewById(R.id.tv_emergency_number_phone);
        }
    }
}
