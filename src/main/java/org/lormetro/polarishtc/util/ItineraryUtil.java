/*
 * Base itinerary entry that holds the one date every subclass passes in.
 */
package org.lormetro.polarishtc.util;

public class ItineraryUtil {

    private final long mDate;

    ItineraryUtil(long date) {
        mDate = date;
    }

    public long getDate() {
        return mDate;
    }
}
