/*
 * Holds a hotel stay as an immutable itinerary entry that keeps both the check-in and check-out
 * dates, plus name, contact, confirmation and notes.
 */
package org.lormetro.polarishtc.util;

public class HotelUtil extends ItineraryUtil {

    private final String mName;
    private final String mAddress;
    private final String mPhone;
    private final long mCheckInDate;
    private final long mCheckOutDate;
    private final String mConfirmationNumber;
    private final String mObservations;
    private final boolean mIsCheckIn;

    public HotelUtil(String name, String address, String phone, long checkInDate, long checkOutDate,
                     String confirmationNumber, String observations, boolean isCheckIn) {
        // The base date is the check-in date when isCheckIn is true and the check-out date
        // otherwise. One stay can therefore give two entries that carry the same two dates but
        // differ in getDate().
        super(isCheckIn ? checkInDate : checkOutDate);
        mName = name;
        mAddress = address;
        mPhone = phone;
        mCheckInDate = checkInDate;
        mCheckOutDate = checkOutDate;
        mConfirmationNumber = confirmationNumber;
        mObservations = observations;
        mIsCheckIn = isCheckIn;
    }

    /**
     * Tells which of the two dates the base date holds.
     */
    public boolean IsCheckIn() {
        return mIsCheckIn;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPhone() {
        return mPhone;
    }

    public long getCheckInDate() {
        return mCheckInDate;
    }

    public long getCheckOutDate() {
        return mCheckOutDate;
    }

    public String getConfirmationNumber() {
        return mConfirmationNumber;
    }

    public String getObservations() {
        return mObservations;
    }
}
