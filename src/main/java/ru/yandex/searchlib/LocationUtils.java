/*
 * Builds search URLs with the search plugin's clid for the activity's clid_type and the stored
 * uuid. Constructing it starts a background location lookup at most once per
 * Config.GPS_TIME_ACCURACY. The lookup result is shared by every instance through the static
 * volatile fields. getSearchUrl wraps the URL in Config.SEARCH_URL_LBS only when the last lookup
 * produced data.
 */
package ru.yandex.searchlib;

import ru.yandex.ClidApplication;
import ru.yandex.common.clid.ClidManager;
import ru.yandex.common.location.LocationInfoRetriever;
import ru.yandex.common.startup.UuidProvider;

/**
 * Builds the web search URL for a query. Cell and Wi-Fi data are collected in the background;
 * once some are known, the search goes through the location service with them.
 */
public class LocationUtils {

    private static volatile String geolocation;
    private static volatile long geolocationTime;

    private final String clidType;

    public LocationUtils(BaseSearchActivity activity) {
        String type = activity.getIntent() != null ? activity.getIntent().getStringExtra("clid_type") : null;
        clidType = type != null ? type : ClidManager.CLID_BAR;
        // The time is set before the thread starts, so screens opened while a lookup is running do
        // not start another.
        if (System.currentTimeMillis() - geolocationTime > Config.GPS_TIME_ACCURACY) {
            geolocationTime = System.currentTimeMillis();
            final LocationInfoRetriever retriever = new LocationInfoRetriever(activity.getApplicationContext());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String info = retriever.retrieve();
                    // A result that starts with four colons and has no semicolon is treated as
                    // empty and clears the stored value.
                    geolocation = info.startsWith("::::") && !info.contains(";") ? null : info;
                }
            }).start();
        }
    }

    public String getSearchUrl(BaseSearchActivity activity, String query, String voiceQuery,
                               boolean fromHistory, boolean fromInput) {
        String clid = ClidManager.getInstance().getLocalClid(ClidApplication.PACKAGE_SEARCHPLUGIN, clidType);
        String uuid = UuidProvider.getInstance().getUuid();
        // fromHistory takes precedence: it adds APP_HISTORY_PARAM even when fromInput is true, and
        // with neither flag set the URL gets APP_SUGGEST_PARAM. A missing uuid is sent as an empty
        // string.
        String url = Utils.getSearchUrl(activity, query, clid, uuid != null ? uuid : "", false, voiceQuery)
                + (fromHistory ? Config.APP_HISTORY_PARAM : fromInput ? Config.APP_INPUT_PARAM : Config.APP_SUGGEST_PARAM);
        // Read once into a local, so the null check and the format use the same value while the
        // thread may replace it.
        String location = geolocation;
        return location == null ? url
                : String.format(Config.SEARCH_URL_LBS, Utils.encode(location), Utils.encode(url));
    }
}
