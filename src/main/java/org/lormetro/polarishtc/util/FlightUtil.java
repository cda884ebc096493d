/*
 * Holds one flight leg as an immutable itinerary entry. The date goes to ItineraryUtil, the
 * remaining values are stored strings read back through getters, and mIsReturn marks the leg as a
 * return.
 */
package org.lormetro.polarishtc.util;

public class FlightUtil extends ItineraryUtil {

    private final String mCode;
    private final String mAirline;
    private final String mFlightNumber;
    private final String mFlightFrom;
    private final String mFlightFromTime;
    private final String mFlightTo;
    private final String mFlightToTime;
    private final boolean mIsReturn;

    /**
     * The date is handed to the base class, so getDate() gives it back. Departure and arrival
     * times stay as the caller's strings and are never parsed.
     */
    public FlightUtil(String code, long date, String airline, String flightNumber, String flightFrom, String flightFromTime,
                      String flightTo, String flightToTime, boolean isReturn) {
        super(date);
        mCode = code;
        mAirline = airline;
        mFlightNumber = flightNumber;
        mFlightFrom = flightFrom;
        mFlightFromTime = flightFromTime;
        mFlightTo = flightTo;
        mFlightToTime = flightToTime;
        mIsReturn = isReturn;
    }

    public String getCode() {
        return mCode;
    }

    public String getAirline() {
        return mAirline;
    }

    public String getFlightNumber() {
        return mFlightNumber;
    }

    public String getFlightFrom() {
        return mFlightFrom;
    }

    /**
     * Joins origin and destination with a spaced dash, so "LIS" and "MAD" give "LIS - MAD". A null
     * side prints as "null".
     */
    public String getFlightRound() {
        return mFlightFrom+ " - " + mFlightTo;
    }

    public String getFlightFromTime() {
        return mFlightFromTime;
    }

    public String getFlightTo() {
        return mFlightTo;
    }

    public String getFlightToTime() {
        return mFlightToTime;
    }

    public boolean isReturn() {
        return mIsReturn;
    }
}
