/*
 * Renders a weather record as an optional forecast line followed by "max / min" temperatures, or
 * the R.string.Keine_Wetterinformationen_verfuegbar text when the record is null. The composite
 * formatter is fetched once from FormatterFactory with the measurement and temperature unit
 * systems.
 */
package de.mirorix.format;

import android.content.Context;

import com.zendelix.eggental.R;
import com.zendelix.format2.CompositeFormatter;

import de.mirorix.objects.Weather;

public class WeatherFormatter {

    private Context context;
    private CompositeFormatter compositeFormatter;

    WeatherFormatter(Context context) {
        this.context = context;
        compositeFormatter = FormatterFactory.getInstance(context).compositeFormatter();
    }

    public static WeatherFormatter create(Context context) {
        return new WeatherFormatter(context);
    }

    /**
     * Example: forecast "Sunny" with max and min formatted as A and B gives "Sunny\nA / B";
     * without a forecast the text starts with the temperatures.
     */
    public String format(Weather weatherInfo) {
        String text;

        if (weatherInfo != null) {
            StringBuilder stringBuilder = new StringBuilder();
            if (weatherInfo.hasForecast()) {
                stringBuilder.append(weatherInfo.getForecast()).append("\n");
            }
            // Temperatures go through formatScalar on the composite formatter, which carries the
            // temperature unit system.
            stringBuilder.append(compositeFormatter.formatScalar(weatherInfo.getMaxTemperature()));
            stringBuilder.append(" / ");
            stringBuilder.append(compositeFormatter.formatScalar(weatherInfo.getMinTemperature()));
            text = stringBuilder.toString();
        } else {
            text = context.getString(R.string.Keine_Wetterinformationen_verfuegbar);
        }
        return text;
    }
}
