package com.uber.sdk.android.rides;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the Uber rides SDK's RequestButton (the SDK with it is not served): a plain button
 * that keeps the ride parameters it is given. Its word comes from the layout.
 */
public class RequestButton extends Button {

    private RideParameters rideParameters;

    public RequestButton(Context context) {
        super(context);
    }

    public RequestButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RequestButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRideParameters(RideParameters rideParameters) {
        this.rideParameters = rideParameters;
    }

    public RideParameters getRideParameters() {
        return rideParameters;
    }
}
