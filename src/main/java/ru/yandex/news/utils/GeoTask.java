/*
 * Background task that records a location's coordinates and resolves its country code, then hands
 * the same Location back on the UI thread. doInBackground uses only the first argument and saves
 * its lat/lng through Util. It then asks the platform Geocoder, set to English, for one address
 * and stores that address's country code in preferences. onPostExecute passes the unchanged
 * location to the IGeoResult given to the constructor.
 */
package ru.yandex.news.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeoTask extends AsyncTask<Location, Void, Location> {

    private Context context;
    private double lat = 0;
    private double lng = 0;
    private IGeoResult iGeoResult;

    public interface IGeoResult {
        void done(Location location);
    }

    public GeoTask(Context context, IGeoResult iGeoResult) {
        this.context = context;
        this.iGeoResult = iGeoResult;
    }

    @Override
    protected Location doInBackground(Location... params) {
        Geocoder geocoder = new Geocoder(this.context, Locale.ENGLISH);
        Location location = params[0];
        // The coordinates are saved before geocoding, so they are kept even when the lookup fails.
        lat = location.getLatitude();
        lng = location.getLongitude();
        Util.saveCoordinates(context, lat, lng);

        // RU is stored when there is no geocoder, when the lookup throws, when it returns null or
        // an empty list, or when the first address has an empty country code.
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null) {
                    if (!addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        String countryCode = address.getCountryCode();
                        Log.d("country_code", String.valueOf(countryCode));
                        if (!TextUtils.isEmpty(countryCode)) {
                            Util.setCountryCodeInPrefs(context, countryCode);
                        } else {
                            Util.setCountryCodeInPrefs(context, "RU");
                        }
                    } else
                        Util.setCountryCodeInPrefs(context, "RU");
                } else {
                    Util.setCountryCodeInPrefs(context, "RU");
                }
            } catch (IOException e) {
                e.printStackTrace();
                Util.setCountryCodeInPrefs(context, "RU");
            }
        } else {
            Util.setCountryCodeInPrefs(context, "RU");
        }

        return location;
    }

    @Override
    protected void onPostExecute(Location locationResult) {
        super.onPostExecute(locationResult);
        // The callback receives the input location itself, not a geocoded result.
        iGeoResult.done(locationResult);
    }
}
