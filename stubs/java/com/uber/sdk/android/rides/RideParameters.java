package com.uber.sdk.android.rides;

/**
 * Stand-in for the Uber rides SDK's RideParameters (the SDK with RequestButton is not served):
 * the ride's drop-off point. The app sets no drop-off name or address.
 */
public class RideParameters {

    private final Float dropoffLatitude;
    private final Float dropoffLongitude;

    private RideParameters(Builder builder) {
        dropoffLatitude = builder.dropoffLatitude;
        dropoffLongitude = builder.dropoffLongitude;
    }

    public Float getDropoffLatitude() {
        return dropoffLatitude;
    }

    public Float getDropoffLongitude() {
        return dropoffLongitude;
    }

    public static class Builder {

        private Float dropoffLatitude;
        private Float dropoffLongitude;

        public Builder setDropoffLocation(float latitude, float longitude, String nickname, String address) {
            dropoffLatitude = latitude;
            dropoffLongitude = longitude;
            return this;
        }

        public RideParameters build() {
            return new RideParameters(this);
        }
    }
}
