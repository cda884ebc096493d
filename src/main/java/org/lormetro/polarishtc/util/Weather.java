package org.lormetro.polarishtc.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Model for the weather object
 */
public class Weather implements Parcelable {

    private final String cityName;

    //Raw date in seconds since the epoch
    private final long dateNumeric;
    /**
     * This is computed once in the constructor and carried through the parcel, so it keeps the
     * locale in effect when it was first built.
     */
    private final String dateString;

    //Properties in Celsius
    private final int dayCelsius;
    private final int minCelsius;
    private final int maxCelsius;

    //Properties in Farenheit
    private final int dayFarenheit;
    private final int minFarenheit;
    private final int maxFarenheit;

    /**
     * Gets the day temperature in farenheit
     * @return Day Fahrenheit temperature
     */
    public int getDayFarenheit() {
        return dayFarenheit;
    }

    /**
     * Get the max Fahrenheit temperature for the day
     * @return Max Fahrenheit temperature
     */
    public int getMaxFarenheit() {
        return maxFarenheit;
    }

    /**
     * Get the min Fahrenheit temperatuer for the day
     * @return Min Fahrenheit temperature
     */
    public int getMinFarenheit() {
        return minFarenheit;
    }

    /**
     * Get the day temperature for the day in Celsius
     * @return Day temperature in Celsius
     */
    public int getDayCelsius() {
        return dayCelsius;
    }

    /**
     * Get the max temperature for the day in Celsius
     * @return Max temperature in Celsius
     */
    public int getMaxCelsius() {
        return maxCelsius;
    }

    /**
     * Get the min temperature for the day in Celsius
     * @return Min temperature in Celsius
     */
    public int getMinCelsius() {
        return minCelsius;
    }

    /**
     * Get the date in a human readable format
     * @return Day of the week
     */
    public String getDateString() {
        return dateString;
    }

    public String getCityName() {
        return cityName;
    }

    public Weather(String cityName, long date, int dayCelsius, int minCelsius, int maxCelsius) {
        this.cityName = cityName;
        this.dateNumeric = date;
        this.dateString = getStringDate(date);
        this.dayCelsius = dayCelsius;
        this.minCelsius = minCelsius;
        this.maxCelsius = maxCelsius;

        // Fahrenheit is derived from the whole-degree Celsius values and cut to an int, e.g. 21
        // gives 69.8, stored as 69.
        this.dayFarenheit = getFarenheit(dayCelsius);
        this.minFarenheit = getFarenheit(minCelsius);
        this.maxFarenheit = getFarenheit(maxCelsius);

    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. Any change to one side
     * must be made to the other.
     */
    private Weather(Parcel in) {
        cityName = in.readString();
        dateNumeric = in.readLong();
        dateString = in.readString();
        dayCelsius = in.readInt();
        minCelsius = in.readInt();
        maxCelsius = in.readInt();
        dayFarenheit = in.readInt();
        minFarenheit = in.readInt();
        maxFarenheit = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(cityName);
        out.writeLong(dateNumeric);
        out.writeString(dateString);
        out.writeInt(dayCelsius);
        out.writeInt(minCelsius);
        out.writeInt(maxCelsius);
        out.writeInt(dayFarenheit);
        out.writeInt(minFarenheit);
        out.writeInt(maxFarenheit);
    }

    public static final Parcelable.Creator<Weather> CREATOR = new Parcelable.Creator<Weather>() {
        @Override
        public Weather createFromParcel(Parcel in) {
            return new Weather(in);
        }

        @Override
        public Weather[] newArray(int size) {
            return new Weather[size];
        }
    };

    private String getStringDate(long date){
        // Seconds are multiplied into milliseconds as a long, e.g. 1000000000 becomes
        // 1000000000000.
        long milis = date*1000;
        Date mStringDataDate =new Date(milis);
        // "EEEE" gives the full day-of-week name in the device locale and default time zone, e.g.
        // "Monday".
        SimpleDateFormat mDisplayDate = new SimpleDateFormat("EEEE", Locale.getDefault());
        return mDisplayDate.format(mStringDataDate);
    }

    private int getFarenheit(double degree){
        // The cast truncates toward zero, e.g. -18 gives -0.4, stored as 0.
        return (int) (degree * 1.8 + 32);
    }
}
