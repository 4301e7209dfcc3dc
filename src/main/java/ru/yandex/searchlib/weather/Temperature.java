/*
 * Wraps an integer temperature in which NULL_TEMP (-273) marks a missing value. It turns the value
 * into signed text and into a colour looked up by resource name.
 */
package ru.yandex.searchlib.weather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;

import ru.yandex.common.util.Log;

public class Temperature {
    public static final String TAG = "[YSearch:Temperature]";
    public static final int NULL_TEMP = -273;
    private int temperature;

    public Temperature(Integer temperature) {
        // A null input becomes -273, so it cannot be told apart from a real reading of -273.
        this.temperature = temperature != null ? temperature : NULL_TEMP;
    }

    public int getTemperature() {
        return temperature;
    }


    public String getFormattedTemp() {
        String temp;
        // For example, 5 gives "+5" and 0 gives "0" with no sign.
        if (temperature > 0) {
            temp = "+" + temperature;
        } else if (temperature < 0) {
            // The ASCII hyphen is replaced by the typographic minus from the &minus; entity.
            temp = String.valueOf(temperature).replace("-", Html.fromHtml("&minus;"));
        } else {
            temp = String.valueOf(temperature);
        }
        return temp;
    }

    public int getColor(Context context) {
        int temp = temperature;
        // Odd values step down to the even one below: 3 becomes 2, and -3 becomes -4 since -3 % 2
        // is -1. The resource name is then "temp2" or "temp_4", with the minus changed to an
        // underscore.
        if (temp % 2 != 0) {
            temp--;
        }
        final Resources res = context.getResources();
        int clr = Color.WHITE;
        try {
            // A name with no colour resource gives id 0, which makes getColor throw; the catch
            // logs it and white is returned.
            clr = res.getColor(res.getIdentifier(
                    "temp"
                            + String.valueOf(temp).replace('-', '_'), "color",
                    context.getPackageName()));
        } catch (Exception ex) {
            Log.e(TAG, "Color not found for temp " + temp, ex);
            ex.printStackTrace();
        }
        return clr;
    }

    public int getColorResourceId(Context context) {
        int temp = temperature;
        if (temp % 2 != 0) {
            temp--;
        }
        // Returns 0 when no colour resource has that name.
        return context.getResources().getIdentifier(
                "temp" + String.valueOf(temp).replace('-', '_'), "color", context.getPackageName());
    }
}
