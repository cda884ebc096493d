/*
 * Builds one list row per itinerary entry, choosing the label, place and details strings by the
 * entry's concrete type. The constructor and later refreshes both go through swapCursor, which
 * fills the adapter's own list. getView reuses or inflates a row and fills its four text views,
 * turning every date through day.
 */
package org.lormetro.polarishtc.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.Utils;
import org.lormetro.polarishtc.util.FlightUtil;
import org.lormetro.polarishtc.util.HotelUtil;
import org.lormetro.polarishtc.util.ItineraryUtil;
import org.lormetro.polarishtc.util.TransportationUtil;

/**
 * One row per itinerary entry: a flight, a hotel check-in or check-out, or a transfer. It keeps
 * its own copy of the list, because its owner clears and refills the list it hands over.
 */
public class ItineraryAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Owned by the adapter; changes the caller makes to its own list appear only after the next
     * swapCursor.
     */
    private final ArrayList<ItineraryUtil> mItems = new ArrayList<>();
    /**
     * Created once per adapter and shared by every row; it uses the device's default locale and
     * time zone.
     */
    private final SimpleDateFormat mDayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public ItineraryAdapter(Context context, ArrayList<ItineraryUtil> items) {
        mContext = context;
        swapCursor(items);
    }

    /**
     * Shows a copy of the items; null shows none.
     */
    public void swapCursor(ArrayList<ItineraryUtil> items) {
        // Clearing before adding means a refresh replaces the rows rather than appending to them,
        // and null leaves the list empty.
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItineraryUtil getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled in place; item_itinerary is inflated only when the list gives
        // no view to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_itinerary, parent, false);
        }
        ItineraryUtil item = mItems.get(position);
        String type;
        String place;
        String details;
        // Any entry that is neither a FlightUtil nor a HotelUtil reaches the TransportationUtil
        // cast, so an entry of another ItineraryUtil type throws ClassCastException there.
        if (item instanceof FlightUtil) {
            FlightUtil flight = (FlightUtil) item;
            type = mContext.getString(flight.isReturn() ? R.string.itinerary_flight_return : R.string.itinerary_flight_out);
            place = flight.getFlightRound();
            // The five values fill itinerary_flight_details in this order: airline, flight number,
            // departure time, arrival time, code.
            details = mContext.getString(R.string.itinerary_flight_details, flight.getAirline(),
                    flight.getFlightNumber(), flight.getFlightFromTime(), flight.getFlightToTime(), flight.getCode());
        } else if (item instanceof HotelUtil) {
            HotelUtil hotel = (HotelUtil) item;
            type = mContext.getString(hotel.IsCheckIn() ? R.string.itinerary_check_in : R.string.itinerary_check_out);
            place = hotel.getName();
            // Both hotel dates go through day, so they appear in the same form as the row's date
            // line.
            details = mContext.getString(R.string.itinerary_hotel_details, hotel.getAddress(), hotel.getPhone(),
                    day(hotel.getCheckInDate()), day(hotel.getCheckOutDate()), hotel.getConfirmationNumber(),
                    hotel.getObservations());
        } else {
            TransportationUtil transfer = (TransportationUtil) item;
            type = mContext.getString(R.string.itinerary_transfer);
            place = mContext.getString(R.string.itinerary_transfer_route, transfer.getTransportFrom(),
                    transfer.getTransportTo());
            details = mContext.getString(R.string.itinerary_transfer_details, transfer.getTime(),
                    transfer.getObservations());
        }
        ((TextView) convertView.findViewById(R.id.tv_itinerary_type)).setText(type);
        ((TextView) convertView.findViewById(R.id.tv_itinerary_date)).setText(day(item.getDate()));
        ((TextView) convertView.findViewById(R.id.tv_itinerary_place)).setText(place);
        // Without observations, the last line stays empty.
        ((TextView) convertView.findViewById(R.id.tv_itinerary_details)).setText(details.trim());
        return convertView;
    }

    /**
     * The argument is milliseconds since the epoch, as Date(long) takes. It becomes a yyyy-MM-dd
     * string in the default time zone, and that string is what Utils.getDateFormatted receives.
     */
    private String day(long date) {
        return Utils.getDateFormatted(mDayFormat.format(new Date(date)));
    }
}
