/*
 * Holds a transfer as an immutable itinerary entry. The date goes to ItineraryUtil, while time,
 * origin, destination and notes are kept as the strings given.
 */
package org.lormetro.polarishtc.util;

public class TransportationUtil extends ItineraryUtil {

    private final String mTime;
    private final String mTransportFrom;
    private final String mTransportTo;
    private final String mObservations;

    /**
     * The time is held apart from the long date and is never combined with it here.
     */
    public TransportationUtil(long date, String time, String transportFrom, String transportTo, String observations) {
        super(date);
        mTime = time;
        mTransportFrom = transportFrom;
        mTransportTo = transportTo;
        mObservations = observations;
    }

    public String getTime() {
        return mTime;
    }

    public String getTransportFrom() {
        return mTransportFrom;
    }

    public String getTransportTo() {
        return mTransportTo;
    }

    public String getObservations() {
        return mObservations;
    }
}
