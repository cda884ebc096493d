/*
 * Builds one date-sorted itinerary list for an event out of its flights, hotel stays and
 * transportation. Four cursor loaders run as a chain: when each one finishes, its rows become
 * ItineraryUtil items appended to the shared itineraryItems list, and the next loader is
 * restarted. Hotels are queried twice, once for check-ins and once for check-outs, so each hotel
 * row yields two items over a full run. mCurrentLoader names the step whose result is expected
 * next, and the three later steps ignore a delivery that arrives out of turn. After the last step
 * the list is sorted by date and handed to the adapter, or an empty text is shown.
 */
package org.lormetro.polarishtc.fragment.list;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.adapter.ItineraryAdapter;
import org.lormetro.polarishtc.util.FlightUtil;
import org.lormetro.polarishtc.util.HotelUtil;
import org.lormetro.polarishtc.util.ItineraryUtil;
import org.lormetro.polarishtc.util.TransportationUtil;

public class ItineraryListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Loader ids, which also give the order of the chain: flights, hotel check-ins,
     * transportation, then hotels again for check-outs.
     */
    private static final int LOADER_FLIGHTS = 0;
    private static final int LOADER_HOTELS = 1;
    private static final int LOADER_TRANSPORTATION = 2;
    private static final int LOADER_HOTELS_REVERSE = 3;
    /**
     * The add methods read columns by name, so the order here does not matter, but each name they
     * read must be present or getColumnIndexOrThrow throws.
     */
    private static final String[] COLS_FLIGHTS = new String[]{
            "_id",
            "flight_airline",
            "flight_code",
            "flight_date",
            "flight_date",
            "fk_event_id",
            "flight_from",
            "flight_from_time",
            "flight_number",
            "flight_to",
            "flight_to_time",
            "is_return"};
    /**
     * Used by both hotel steps; only the sort order of the two queries differs.
     */
    private static final String[] COLS_HOTELS = new String[]{
            "_id",
            "hotel_address",
            "check_in_date",
            "check_out_date",
            "confirmation_number",
            "fk_event_id",
            "hotel_name",
            "hotel_name",
            "observations",
            "hotel_phone"};
    private static final String[] COLS_TRANSPORTATION = new String[]{
            "_id",
            "fk_event_id",
            "transportation_date",
            "observations",
            "transportation_time",
            "transportation_from",
            "transportation_to",
    };
    private Context mContext;
    private ItineraryAdapter mItineraryAdapter;
    /**
     * Set just before each restart, so onLoadFinished can tell the awaited step from a stale or
     * repeated delivery.
     */
    private int mCurrentLoader;
    /**
     * Shared by all four steps and cleared whenever the flights step starts a run of the chain.
     */
    private ArrayList<ItineraryUtil> itineraryItems = new ArrayList<ItineraryUtil>();
    /**
     * Bound as the single "fk_event_id = ?" argument of every query.
     */
    private String eventId = "0";

    /**
     * Returns an instance of the itinerary list fragment.
     */
    public static ItineraryListFragment newInstance(Bundle arguments) {
        ItineraryListFragment f = new ItineraryListFragment();
        if (arguments != null) {
            f.setArguments(arguments);
        }
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // Reads "event_id" from the arguments. When newInstance got null, no arguments are set
        // and the id stays "0", which lists no itinerary.
        if (getArguments() != null) {
            eventId = getArguments().getString("event_id");
        }
    }

    /**
     * Restarts the whole chain from flights, over an empty list, because each step appends to it.
     */
    public void refreshItinerary() {
        itineraryItems.clear();
        mCurrentLoader = LOADER_FLIGHTS;
        getLoaderManager().restartLoader(LOADER_FLIGHTS, null, this).forceLoad();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts without data; the sorted item list is swapped in once the chain ends.
        mItineraryAdapter = new ItineraryAdapter(mContext, null);
        getListView().setCacheColorHint(0);
        getListView().setDivider(new ColorDrawable(ContextCompat.getColor(mContext, android.R.color.transparent)));
        getListView().setDividerHeight(1);
        getListView().setSelector(android.R.color.transparent);
        getListView().setBackgroundResource(R.color.white);
        // This replaces the height of 1 set a few lines above.
        getListView().setDividerHeight(mContext.getResources()
                .getDimensionPixelSize(R.dimen.divider_height));
        setListAdapter(mItineraryAdapter);
        // Keeps the progress view up until sortAndShowList shows the list at the end of the chain.
        setListShown(false);

        // Runs the first chain as soon as the list view is set up.
        refreshItinerary();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        CursorLoader loader = null;
        // All four queries share this one argument, so they all filter on the same event.
        String[] selectionArgs = new String[]{String.valueOf(eventId)};

        switch (loaderId) {
            case LOADER_FLIGHTS:
                loader = new CursorLoader(mContext, EventtoContract.Flight.CONTENT_URI, COLS_FLIGHTS, "fk_event_id = ?", selectionArgs,
                        "DATE(flight.flight_date) ASC" + ", "
                                + "datetime(flight_from_time) ASC");
                break;
            case LOADER_HOTELS:
                loader = new CursorLoader(mContext, EventtoContract.Hotel.CONTENT_URI, COLS_HOTELS, "fk_event_id = ?", selectionArgs,
                        "hotel.check_in_date ASC");
                break;
            case LOADER_TRANSPORTATION:
                loader = new CursorLoader(mContext, EventtoContract.Transportation.CONTENT_URI, COLS_TRANSPORTATION, "fk_event_id = ?", selectionArgs,
                        "transportation.transportation_date ASC" + ", "
                                + "transportation.transportation_time ASC");
                break;
            // The same hotel rows again, ordered by check-out; onLoadFinished passes false for
            // these to addHotelData.
            case LOADER_HOTELS_REVERSE:
                loader = new CursorLoader(mContext, EventtoContract.Hotel.CONTENT_URI, COLS_HOTELS, "fk_event_id = ?", selectionArgs,
                        "hotel.check_out_date ASC");
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_FLIGHTS:
                // Flights start the chain, also when their loader delivers again by itself after a
                // change, so the items of the previous run go first.
                itineraryItems.clear();
                addFlightData(cursor);
                mCurrentLoader = LOADER_HOTELS;
                getLoaderManager().restartLoader(LOADER_HOTELS, null, this).forceLoad();
                break;
            case LOADER_HOTELS:
                // Without this check, a hotel delivery that comes outside its turn would append
                // duplicate items and start the rest of the chain a second time.
                if (mCurrentLoader == LOADER_HOTELS) {
                    addHotelData(cursor, true);
                    mCurrentLoader = LOADER_TRANSPORTATION;
                    getLoaderManager().restartLoader(LOADER_TRANSPORTATION, null, this).forceLoad();
                }
                break;
            case LOADER_TRANSPORTATION:
                if (mCurrentLoader == LOADER_TRANSPORTATION) {
                    addTransportationData(cursor);
                    // The same hotels loader is not reused for check-outs; a separate id keeps the
                    // two hotel results apart.
                    mCurrentLoader = LOADER_HOTELS_REVERSE;
                    getLoaderManager().restartLoader(LOADER_HOTELS_REVERSE, null, this).forceLoad();
                }
                break;
            case LOADER_HOTELS_REVERSE:
                if (mCurrentLoader == LOADER_HOTELS_REVERSE) {
                    addHotelData(cursor, false);
                    // Only the last step shows the list, so the user never sees a partly built
                    // itinerary.
                    sortAndShowList();
                }
                break;
        }
    }

    private void sortAndShowList() {
        // Collections.sort is stable, so items with equal getDate keep the chain order. For
        // example, a flight and a hotel check-in that both return 100 stay flight first, because
        // flights were appended first.
        Collections.sort(itineraryItems, new DateComparator());

        // With no items the adapter is emptied, and the empty text and its color are set.
        if (itineraryItems != null && itineraryItems.size() > 0) {
            mItineraryAdapter.swapCursor(itineraryItems);
        } else {
            mItineraryAdapter.swapCursor(null);
            setEmptyText(getString(R.string.no_itinerary));
            TextView empty = (TextView) getListView().getEmptyView();
            empty.setTextColor(getResources().getColor(R.color.list_color_empty_itinerary));
        }

        // The change of view is animated only when the fragment is resumed; otherwise it is made
        // at once.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the adapter is emptied; itineraryItems keeps its items until the next flights step
        // clears them.
        mItineraryAdapter.swapCursor(null);
    }

    private void addFlightData(Cursor cursor) {
        // A null cursor or an empty one (moveToFirst returns false) appends nothing, and the chain
        // goes on as usual.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                int flightCodeIndex = cursor.getColumnIndexOrThrow("flight_code");
                int flightDateIndex = cursor.getColumnIndexOrThrow("flight_date");
                int flightAirlineIndex = cursor.getColumnIndexOrThrow("flight_airline");
                int flightNumberIndex = cursor.getColumnIndexOrThrow("flight_number");
                int flightFromIndex = cursor.getColumnIndexOrThrow("flight_from");
                int flightFromTimeIndex = cursor.getColumnIndexOrThrow("flight_from_time");
                int flightToIndex = cursor.getColumnIndexOrThrow("flight_to");
                int flightToTimeIndex = cursor.getColumnIndexOrThrow("flight_to_time");
                int flightTypeIndex = cursor.getColumnIndexOrThrow("is_return");
                String mCode = cursor.getString(flightCodeIndex);
                // flight_date is read as a long; this value is what DateComparator later sorts the
                // flight by.
                long mDate = cursor.getLong(flightDateIndex);
                String mAirline = cursor.getString(flightAirlineIndex);
                String mFlightNumber = cursor.getString(flightNumberIndex);
                String mFlightFrom = cursor.getString(flightFromIndex);
                String mFlightFromTime = cursor.getString(flightFromTimeIndex);
                String mFlightTo = cursor.getString(flightToIndex);
                String mFlightToTime = cursor.getString(flightToTimeIndex);
                // Only a stored 1 marks a return flight; 0 or any other value gives false.
                int returnInt = cursor.getInt(flightTypeIndex);

                FlightUtil flight = new FlightUtil(mCode, mDate, mAirline, mFlightNumber, mFlightFrom, mFlightFromTime, mFlightTo, mFlightToTime, returnInt == 1);
                itineraryItems.add(flight);
                cursor.moveToNext();
            }
        }
    }

    /**
     * mIsCheckIn is true from the check-in step and false from the check-out step, and is stored
     * in each HotelUtil built here.
     */
    private void addHotelData(Cursor cursor, boolean mIsCheckIn) {
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                int hotelNameIndex = cursor.getColumnIndexOrThrow("hotel_name");
                int hotelAddressIndex = cursor.getColumnIndexOrThrow("hotel_address");
                int hotelPhoneIndex = cursor.getColumnIndexOrThrow("hotel_phone");
                int hotelCheckInIndex = cursor.getColumnIndexOrThrow("check_in_date");
                int hotelCheckOutIndex = cursor.getColumnIndexOrThrow("check_out_date");
                int hotelConfirmationIndex = cursor.getColumnIndexOrThrow("confirmation_number");
                int hotelObservationsIndex = cursor.getColumnIndexOrThrow("observations");
                String mName = cursor.getString(hotelNameIndex);
                String mAddress = cursor.getString(hotelAddressIndex);
                String mPhone = cursor.getString(hotelPhoneIndex);
                // Both dates go into each item, whichever step built it.
                long mCheckInDate = cursor.getLong(hotelCheckInIndex);
                long mCheckOutDate = cursor.getLong(hotelCheckOutIndex);
                String mConfirmationNumber = cursor.getString(hotelConfirmationIndex);
                String mObservations = cursor.getString(hotelObservationsIndex);

                HotelUtil hotel = new HotelUtil(mName, mAddress, mPhone, mCheckInDate, mCheckOutDate, mConfirmationNumber, mObservations, mIsCheckIn);
                itineraryItems.add(hotel);
                cursor.moveToNext();
            }
        }
    }

    private void addTransportationData(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                int dateIndex = cursor.getColumnIndexOrThrow("transportation_date");
                int timeIndex = cursor.getColumnIndexOrThrow("transportation_time");
                int transportFromIndex = cursor.getColumnIndexOrThrow("transportation_from");
                int transportToIndex = cursor.getColumnIndexOrThrow("transportation_to");
                int observationsIndex = cursor.getColumnIndexOrThrow("observations");
                // The date is read as a long, while the time stays a string.
                long mDate = cursor.getLong(dateIndex);
                String mTime = cursor.getString(timeIndex);
                String mTransportFrom = cursor.getString(transportFromIndex);
                String mTransportTo = cursor.getString(transportToIndex);
                String mObservations = cursor.getString(observationsIndex);

                TransportationUtil transport = new TransportationUtil(mDate, mTime, mTransportFrom, mTransportTo, mObservations);
                itineraryItems.add(transport);
                cursor.moveToNext();
            }
        }
    }

    /**
     * Orders items by the long from getDate only, ascending; the kind of item plays no part.
     */
    private class DateComparator implements Comparator<ItineraryUtil> {

        @Override
        public int compare(ItineraryUtil lhs, ItineraryUtil rhs) {
            long date1 = lhs.getDate();
            long date2 = rhs.getDate();
            // Compares instead of subtracting, so a large gap is never cut down to an int. For
            // example, date1 = 5 and date2 = 3 give 1, equal dates give 0, and date1 = 3 with
            // date2 = 5 gives -1.
            return date1 > date2 ? 1 : date1 == date2 ? 0 : -1;
        }
    }
}
