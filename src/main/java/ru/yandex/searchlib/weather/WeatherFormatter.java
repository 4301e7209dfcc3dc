/*
 * Builds temperature text from string resources of the application context. formatNumber chooses a
 * zero, positive or negative format by sign, and format optionally appends a degree sign and a
 * Celsius letter.
 */
package ru.yandex.searchlib.weather;

import android.content.Context;

import ru.yandex.ClidApplication;
import ru.yandex.searchlib.R;

public class WeatherFormatter {
    public static String format(final int temperature,
            final boolean useDegreesSign, final boolean useDegreesLetter) {
        final Context context = ClidApplication.getAppContext();
        final String number = formatNumber(temperature);
        final StringBuilder sb = new StringBuilder(number);
        if (useDegreesSign) {
            sb.append(context.getString(R.string.searchlib_weather_formatter_degree_sign));
        }
        if (useDegreesLetter) {
            sb.append(context.getString(R.string.searchlib_weather_formatter_celsius_sign));
        }
        return sb.toString();
    }

    public static String format(final int temperature) {
        // The short form adds the degree sign but not the Celsius letter.
        return format(temperature, true, false);
    }

    private static String formatNumber(final int temperature) {
        final Context context = ClidApplication.getAppContext();
        // Each format receives the absolute value, so any sign must come from the format string
        // itself: -5 uses the negative format with the number 5.
        if (temperature == 0) {
            return context.getString(R.string.searchlib_weather_formatter_zero_format,
                    Math.abs(temperature));
        } else if (temperature > 0) {
            return context.getString(R.string.searchlib_weather_formatter_positive_format,
                    Math.abs(temperature));
        } else {
            return context.getString(R.string.searchlib_weather_formatter_negative_format,
                    Math.abs(temperature));
        }
    }
}
