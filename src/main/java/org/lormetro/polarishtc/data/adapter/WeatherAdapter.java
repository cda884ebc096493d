/*
 * Shows a list of daily forecasts in a RecyclerView, each row with the day name and the minimum
 * and maximum temperature. onBindViewHolder picks Celsius or Fahrenheit values from each Weather
 * according to the isMetric flag. The flag starts true and is changed through setMetric, which
 * makes every row rebind. The list reference passed to the constructor is stored as is, so rows
 * show whatever that list holds at bind time.
 */
package org.lormetro.polarishtc.data.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.util.Weather;

public class WeatherAdapter extends RecyclerView.Adapter<WeatherAdapter.ViewHolder> {

    /**
     * Chooses which temperature getters and which format string resource bind uses; true means
     * Celsius.
     */
    private boolean isMetric;
    private ArrayList<Weather> weatherArrayList;
    private final Context mContext;
    private final Typeface mArial;
    private final Typeface mArialBold;

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The views are looked up once per holder in the constructor, so binding only sets text
         * and fonts.
         */
        TextView tvMinTemperature;
        TextView tvMaxTemperature;
        TextView tvDayName;
        TextView tvMinTemperatureLabel;
        TextView tvMaxTemperatureLabel;

        public ViewHolder(View itemView) {
            super(itemView);
            tvMinTemperature = (TextView) itemView.findViewById(R.id.tv_min_temperature);
            tvMinTemperatureLabel = (TextView) itemView.findViewById(R.id.tv_min_temperature_label);
            tvMaxTemperature = (TextView) itemView.findViewById(R.id.tv_max_temperature);
            tvMaxTemperatureLabel = (TextView) itemView.findViewById(R.id.tv_max_temperature_label);
            tvDayName = (TextView) itemView.findViewById(R.id.tv_day_forecast);
        }
    }

    public WeatherAdapter(Context mContext, ArrayList<Weather> weatherArrayList) {
        isMetric = true;

        // A null list becomes an empty one, so getItemCount and getItem can call size() without a
        // null check.
        if (weatherArrayList == null) {
            weatherArrayList = new ArrayList<>();
        }

        this.mContext = mContext;

        mArial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
        mArialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");

        this.weatherArrayList = weatherArrayList;
    }

    public void setMetric(boolean isMetric){
        this.isMetric = isMetric;
        notifyDataSetChanged();
        notifyItemRangeChanged(0, weatherArrayList.size());
    }

    public Weather getItem(int position){
        // An out-of-range position such as -1 or size() returns null instead of throwing.
        return position >= 0 && position < weatherArrayList.size() ? weatherArrayList.get(position) : null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemLayoutView = inflater.inflate(R.layout.weather_item, parent, false);
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Weather weather = weatherArrayList.get(position);
        Resources resources = mContext.getResources();
        String minTemperature;
        String maxTemperature;

        if (isMetric) {
            String temperatureString = resources.getString(R.string.temperature_celsius_number);
            // One resource pattern formats both values, so the minimum and maximum always show the
            // same unit.
            minTemperature = String.format(temperatureString, weather.getMinCelsius());
            maxTemperature = String.format(temperatureString, weather.getMaxCelsius());
        } else {
            String temperatureString = resources.getString(R.string.temperature_farenheit_number);
            minTemperature = String.format(temperatureString, weather.getMinFarenheit());
            maxTemperature = String.format(temperatureString, weather.getMaxFarenheit());
        }

        holder.tvMinTemperature.setText(minTemperature);
        holder.tvMaxTemperature.setText(maxTemperature);
        holder.tvDayName.setText(weather.getDateString());

        // Fonts are applied again on every bind, including to the label views whose text is not
        // changed here.
        holder.tvMinTemperature.setTypeface(mArial);
        holder.tvMaxTemperature.setTypeface(mArial);
        holder.tvDayName.setTypeface(mArialBold);
        holder.tvMinTemperatureLabel.setTypeface(mArial);
        holder.tvMaxTemperatureLabel.setTypeface(mArial);
    }

    @Override
    public int getItemCount() {
        return weatherArrayList.size();
    }
}
