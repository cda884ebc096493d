package org.lormetro.polarishtc.data.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

import java.io.IOException;
import java.util.ArrayList;

import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.NetworkOperations;
import org.lormetro.polarishtc.data.Utils;
import org.lormetro.polarishtc.util.Weather;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the forecast from two live calls when online, or from JSON cached on the location row
 * when offline. Any failure returns null.
 */
public class WeatherLoader extends AsyncTaskLoader<ArrayList<Weather>> {

    private final double latitude;
    private final double longitude;
    private final long locationId;

    public WeatherLoader(Context context, double latitude, double longitude, long locationId) {
        super(context);
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationId = locationId;
    }

    @Override
    public ArrayList<Weather> loadInBackground() {

        //Do a network request if your network is available, and JSON string of weather forecast will be returned
        if(Utils.isOnline(getContext())){
            try {
                String currentJSON = NetworkOperations.getCurrentWeather(latitude, longitude);
                // Both calls must succeed; a failure in either returns null, never a partial list.
                String forecastJSON = NetworkOperations.getWeatherForecast(latitude, longitude);
                return parseWeatherJSON(currentJSON, forecastJSON);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        else { //Read from Database
            // Offline mode only reads the cached columns; nothing here writes them.
            try {
                final String[] COLS_LOCATION = {
                        "_id",
                        "location_id",
                        "location_weather_current",
                        "location_weather_forecast"
                   };
                Cursor cursor = getContext().getContentResolver().query(EventtoContract.Location.buildItemUri(locationId), COLS_LOCATION, null, null, null);
                if(cursor != null && cursor.moveToFirst()){
                    int weatherCurrentJSONIndex = cursor.getColumnIndexOrThrow("location_weather_current");
                    int weatherForecastJSONIndex = cursor.getColumnIndexOrThrow("location_weather_forecast");

                    String weatherCurrent = cursor.getString(weatherCurrentJSONIndex);
                    String weatherForecast = cursor.getString(weatherForecastJSONIndex);
                    cursor.close();
                    return parseWeatherJSON(weatherCurrent, weatherForecast);
                } else if (cursor != null) {
                    cursor.close();
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Combines the current-weather result with the daily entries of the forecast result into one
     * Weather per forecast entry.
     */
    private ArrayList<Weather> parseWeatherJSON(String currentWeatherJSON, String weatherForecastJSON) throws JSONException {
        /**
         * current weather call result
         */
        //First Create a JSONObject from the JSON String
        JSONObject currentWeatherResult = new JSONObject(currentWeatherJSON);

        //Get Current Weather Info
        final JSONObject currentWeatherObject = currentWeatherResult.getJSONObject("main");

        //Get Current temperature
        final int currentDayCelsius = (int) (currentWeatherObject.getDouble("temp") );


        /**
         * weather forecast call result
         */
        //First Create a JSONObject from the JSON String
        JSONObject weatherResult = new JSONObject(weatherForecastJSON);

        //Get City Name
        final JSONObject cityObject = weatherResult.getJSONObject("city");
        final String cityName = cityObject.getString("name");
        final String countryPrefix = cityObject.getString("country");
        // For example, name "Quito" and country "EC" give "Quito, EC". Every entry carries the
        // same label.
        final String city = cityName + ", " + countryPrefix;

        //Get to the list of weather info
        final JSONArray listForecast = weatherResult.getJSONArray("list");

        final ArrayList<Weather> forecast = new ArrayList<Weather>();
        // An empty "list" array yields an empty list, not null.
        for ( int i = 0; i < listForecast.length(); i++ ){

            //Parse the info for this day
            final JSONObject forecastItem = listForecast.getJSONObject(i);

            //get the day
            final long date = forecastItem.getLong("dt");

            //parseTemps for the day
            final JSONObject temperatureObject = forecastItem.getJSONObject("temp");
            // The first entry's day temperature is replaced by the current temperature, while its
            // min and max stay from the forecast. The int cast truncates toward zero, so 21.7
            // becomes 21 and -3.6 becomes -3.
            final int day = i == 0 ? currentDayCelsius: (int) (temperatureObject.getDouble("day") );
            final int min = (int) (temperatureObject.getDouble("min"));
            final int max = (int) (temperatureObject.getDouble("max"));

            //Send what we have as an array item to create a Weather array
            final Weather weather = new Weather(city, date, day, min, max);

            //Add it to the arraylist
            forecast.add(weather);
        }
        return forecast;
    }
}
