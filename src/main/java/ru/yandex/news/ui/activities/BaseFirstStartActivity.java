/*
 * Runs a widget's first start: it picks a region or coordinates, asks WidgetUpdateService to load
 * rubrics for them, and finishes once the service broadcasts a TASK_RESULT. onResume registers the
 * receiver and tries sources in a fixed order: a stored release and region, an older widget's
 * region, the network provider, GPS, and then a cell, Wi-Fi and IP locator request after a delay.
 * onPause undoes that setup. Answers come back through the receiver, onLocationChanged,
 * onLocationChange and done, which is empty here so subclasses can use it. The country comes from
 * the default locale's ISO3 code, with Moscow or Kiev coordinates as the fallback.
 */
package ru.yandex.news.ui.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.yandex.metrica.YandexMetrica;
import com.yandex.mobile.news.service.TaskResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

import ru.yandex.ClidApplication;
import ru.yandex.news.R;
import ru.yandex.news.beans.GSMCells;
import ru.yandex.news.beans.Region;
import ru.yandex.news.beans.WifiNetworks;
import ru.yandex.news.location.LbsLocationListener;
import ru.yandex.news.location.WifiAndCellCollector;
import ru.yandex.news.network.CustomerType;
import ru.yandex.news.network.DataType;
import ru.yandex.news.service.WidgetUpdateService;
import ru.yandex.news.utils.GeoTask;
import ru.yandex.news.utils.Util;

/**
 * The activity is at once the location listener, the GeoTask result target and the collector
 * listener, so all three kinds of callback write to the same fields and lead into the same release
 * methods.
 */
public abstract class BaseFirstStartActivity extends Activity implements LocationListener, GeoTask.IGeoResult, LbsLocationListener {

    /**
     * UA and RU are the values written to preferences; UKR is compared with Locale.getISO3Country,
     * so a uk_UA locale yields UKR and selects the UA release.
     */
    public static final String UA = "UA";
    public static final String RU = "RU";
    public static final String UKR = "UKR";
    private static final double KIEV_LAT = 50.461001;
    private static final double KIEV_LNG = 30.519332;
    private static final double MOSCOW_LAT = 55.753559;
    private static final double MOSCOW_LNG = 37.609218;
    /**
     * These are passed to requestLocationUpdates as minTime in milliseconds and minDistance in
     * metres, so updates have no time limit but come only after a 1000 m move.
     */
    public static final int LOCATION_REFRESH_TIME = 0;
    public static final int LOCATION_REFRESH_DISTANCE = 1000;
    /**
     * During this delay the collector started in onResume can fill the cell and Wi-Fi fields that
     * the delayed run reads.
     */
    public static final int LOCATOR_START_DELAY_MILLIS = 3500;
    public static final String RUBRIC_LIST = "rubric_list";
    /**
     * Only TASK_RESULT broadcasts tagged CustomerType.BIG_FIRST are handled, so results for other
     * customers are ignored. TASK_RESULT_OK with a rubric list ends the activity. TASK_RESULT_OK
     * from the geolocation key continues with the coordinates stored by the locator. Any other
     * code of a rubric list ends the activity too; any other code falls back to default
     * coordinates.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("TASK_RESULT")) {
                TaskResult result = intent.getParcelableExtra("TASK_RESULT");
                CustomerType customerType = (CustomerType) intent.getSerializableExtra("customer_type");
                if (CustomerType.BIG_FIRST.equals(customerType)) {
                    if (result.getTaskResult() == TaskResult.TASK_RESULT_OK) {
                        // A TASK_RESULT_OK that is neither a rubric list nor a locator answer
                        // does nothing.
                        if(result.toString().contains(RUBRIC_LIST)){
                            finishActivityAndStartWidget();
                        } else if ("http://api.lbs.yandex.net/geolocation".equals(result.getUniqueKey())) {
                            double lat = Util.getLocatorLat(context);
                            double lng = Util.getLocatorLng(context);
                            saveLocatorRelease(lat, lng);
                        }
                    } else if (TaskResult.TaskInfoType.rubric.equals(result.getTaskInfoType())) {
                        finishActivityAndStartWidget();
                    } else {
                        setDefaultCoordinatesAndRelease();
                    }
                }
            }
        }
    };
    private LocationManager locationManager = null;
    private GeoTask geoTask = null;
    /**
     * Started in onResume and stopped in onPause, the collector reports to onLocationChange, which
     * fills the three fields below for startYandexLocator.
     */
    private WifiAndCellCollector wifiAndCellCollector;
    private ArrayList<WifiNetworks> wifiNetworksList;
    private ArrayList<GSMCells> gsmCellsList;
    private GSMCells gsmCell;
    private NetworkInfo mWifi = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YandexMetrica.reportEvent("Маленький виджет");
        setContentView(R.layout.activity_first);
        setLocationManager((LocationManager) getSystemService(Context.LOCATION_SERVICE));
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        setWifi(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        wifiAndCellCollector = new WifiAndCellCollector(this, this);
        // Canceled is the default result; only finishActivityAndStartWidget with a valid widget id
        // replaces it with RESULT_OK, so leaving any other way reports cancel.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ClidApplication.onActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("TASK_RESULT");
        // The receiver is registered before any service is started below, so a TASK_RESULT sent in
        // reply is caught; onPause unregisters it, so each resume runs the whole chain again.
        registerReceiver(broadcastReceiver, intentFilter);
        YandexMetrica.onResumeActivity(this);
        wifiAndCellCollector.startCollect();
        // A new GeoTask is made on each resume because an AsyncTask can be executed only once, and
        // executeGeoTask runs it only while it is still PENDING.
        geoTask = new GeoTask(this, this);
        String oldRelease = Util.getBigOldRelease(this);
        // Sources are tried in this order: a stored first release type, then an older widget
        // release on a first settings start, then network location, then GPS, then the locator. A
        // stored region id is used only when it is marked selected; otherwise the held coordinates
        // are sent.
        if (!TextUtils.isEmpty(Util.getFirstReleaseType(this))) {
            Log.d("widget_release", "have old release");
            Region region = Util.getRegionPrefs(this);
            if (region != null && !TextUtils.isEmpty(region.getId()) && region.isSelected()) {
                runRubricService(region.getId());
            } else {
                runRubricServiceWithCoordinateParam();
            }
        } else if (!TextUtils.isEmpty(oldRelease) && Util.getWidgetSettingsFirstStart(this)) {
            Log.d("widget_release", "have old widget1 release");
            Region oldRegion = Util.getOldRegion(this);
            if (oldRegion != null && !TextUtils.isEmpty(oldRegion.getId())) {
                runRubricService(oldRegion.getId());
            }  else {
                runRubricServiceWithCoordinateParam();
            }
        } else if(getLocationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            final Location location = getLocationManager().getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if(location != null) {
                Log.d("widget_release", "wifi last known");
                defineReleaseByLocale(location);
            } else {
                Log.d("widget_release", "wifi request");
                getLocationManager().requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_REFRESH_TIME, LOCATION_REFRESH_DISTANCE, this);
            }
        } else if(getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            final Location location = getLocationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if(location != null) {
                Log.d("widget_release", "gps last known");
                defineReleaseByLocale(location);
            } else {
                Log.d("widget_release", "locator gps");
                startYandexLocator();
            }
        } else {
            Log.d("widget_release", "locator default");
            startYandexLocator();
        }
    }

    /**
     * The coordinates come from Util.getLat and Util.getLng rather than from a fresh fix.
     */
    private void runRubricServiceWithCoordinateParam() {
        double lat = Util.getLat(this);
        double lng = Util.getLng(this);
        runRubricService(lat, lng);
    }

    /**
     * The IP address is read now and the cell and Wi-Fi fields only after the delay. A UKR locale
     * skips the locator and takes the Kiev defaults at once. Otherwise, after 3500 ms, having no
     * IP, no current cell and no cells or networks falls back to the defaults; anything collected
     * goes to startLocatorTask.
     */
    private void startYandexLocator(){
        final String ipAddress = Util.getIpAddress();
        if (getCountryCode().equals(UKR)) {
            setDefaultCoordinatesAndRelease();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The check below reads only what onLocationChange has stored by this moment.
                    wifiAndCellCollector.locatorRequest();
                    if (ipAddress == null && gsmCell == null
                            && (gsmCellsList == null || gsmCellsList.isEmpty())
                            && (wifiNetworksList == null || wifiNetworksList.isEmpty())) {
                        setDefaultCoordinatesAndRelease();
                    } else {
                        startLocatorTask(ipAddress, gsmCellsList, gsmCell, wifiNetworksList);
                    }
                }
            }, LOCATOR_START_DELAY_MILLIS);
        }
    }

    /**
     * With a UKR locale the fix is saved and used at once with country UA. Any other locale hands
     * the fix to GeoTask, whose answer reaches done. For example, ru_RU gives RUS, so GeoTask
     * runs.
     */
    private void defineReleaseByLocale(Location location) {
        String isoCountryCode = getCountryCode();
        if (isCountryUA(isoCountryCode)) {
            if (isoCountryCode.equals(UKR)) {
                Util.setCountryCodeInPrefs(this, UA);
            }
            Util.saveCoordinates(this, location.getLatitude(), location.getLongitude());
            runRubricService(location.getLatitude(), location.getLongitude());
        }else {
            executeGeoTask(location);
        }
    }

    /**
     * Loads all rubrics for a point as customer BIG_FIRST; the receiver ends the activity when the
     * rubric result comes back. Without network it finishes at once and no load happens.
     */
    private void runRubricService(double lat, double lng) {
        if (Util.isNetworkAvailable(this)) {
            final Intent intent = new Intent(this, WidgetUpdateService.class);
            intent.putExtra("type_of_loaded_data", DataType.ALL_RUBRIC);
            intent.putExtra("customer_type", CustomerType.BIG_FIRST);
            intent.putExtra("lat_extra", lat);
            intent.putExtra("lng_extra_key", lng);
            intent.putExtra("refresh", true);
            Log.d("start_service", "runRubricService");
            startService(intent);
        } else {
            finishActivityAndStartWidget();
        }
    }

    /**
     * Works like the coordinate variant, but loads rubrics with a city for a region id instead of
     * a point.
     */
    private void runRubricService(String id) {
        if (Util.isNetworkAvailable(this)) {
            final Intent intent = new Intent(this, WidgetUpdateService.class);
            intent.putExtra("type_of_loaded_data", DataType.ALL_RUBRIC_WITH_CITY);
            intent.putExtra("customer_type", CustomerType.BIG_FIRST);
            intent.putExtra("region_key", id);
            intent.putExtra("refresh", true);
            Log.d("start_service", "runRubricService reg");
            startService(intent);
        } else {
            finishActivityAndStartWidget();
        }
    }

    /**
     * Any code that is not UKR, including the empty one from a failed lookup, stores RU and
     * Moscow; UKR stores UA and Kiev. Either way the rubric load starts, which makes this the
     * fallback for failed locator and task results.
     */
    protected void setDefaultCoordinatesAndRelease() {
        String isoCountryCode = getCountryCode();
        if (!isCountryUA(isoCountryCode)) {
            Util.setCountryCodeInPrefs(this, RU);
            Util.saveCoordinates(this, MOSCOW_LAT, MOSCOW_LNG);
            runRubricService(MOSCOW_LAT, MOSCOW_LNG);
        } else if (isoCountryCode.equals(UKR)) {
            Util.setCountryCodeInPrefs(this, UA);
            Util.saveCoordinates(this, KIEV_LAT, KIEV_LNG);
            runRubricService(KIEV_LAT, KIEV_LNG);
        }
    }

    protected boolean isCountryUA(String isoCountryCode) {
        return UKR.equals(isoCountryCode);
    }

    /**
     * Returns the default locale's three-letter country, such as RUS or UKR; when the locale has
     * none, the exception is logged and an empty string is returned.
     */
    protected String getCountryCode() {
        String isoCountryCode = "";
        try {
            isoCountryCode = Locale.getDefault().getISO3Country();
        } catch (MissingResourceException e) {
            e.printStackTrace();
        }
        return isoCountryCode;
    }

    @Override
    protected void onPause() {
        super.onPause();
        wifiAndCellCollector.stopCollect();
        YandexMetrica.onPauseActivity(this);
        getLocationManager().removeUpdates(this);
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * This does nothing here; a subclass overrides it to act on GeoTask results.
     */
    @Override
    public void done(Location location) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each network fix goes through defineReleaseByLocale, and updates stay subscribed until
        // onPause, so later fixes repeat it.
        defineReleaseByLocale(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * The widget is reported as configured only when the launch intent carries a valid widget id:
     * it broadcasts ALL_WIDGET_UPDATE for that id and returns RESULT_OK with it. Without an id the
     * activity still finishes, keeping the RESULT_CANCELED set in onCreate.
     */
    public void finishActivityAndStartWidget() {
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            final int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {

                final Intent widgetUpdate = new Intent("ALL_WIDGET_UPDATE");
                widgetUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                sendBroadcast(widgetUpdate);

                final Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                setResult(RESULT_OK, resultValue);
            }
        }
        finish();
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public void setLocationManager(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    public NetworkInfo getWifi() {
        return mWifi;
    }

    public void setWifi(NetworkInfo wifi) {
        this.mWifi = wifi;
    }

    /**
     * Запуск {@link GeoTask} с полученными координатами,
     * если он ещё не выполняется
     *
     * @param location Координаты, определенные с помощью геолокации
     */
    public void executeGeoTask(Location location) {
        // A location arriving while the task runs, or after it has run, is dropped.
        if (geoTask.getStatus() == AsyncTask.Status.PENDING) {
            geoTask.execute(location);
        }
    }

    @Override
    public void onLocationChange(List<GSMCells> newGsmCellsList, GSMCells cell, List<WifiNetworks> newWifiNetworksList) {
        Log.d("locator", "yes " + newGsmCellsList.size() + " " + newWifiNetworksList.size());
        gsmCellsList = (ArrayList<GSMCells>) newGsmCellsList;
        gsmCell = cell;
        wifiNetworksList = (ArrayList<WifiNetworks>) newWifiNetworksList;
    }

    /**
     * Sends all locator inputs in one LOCATOR request for customer BIG_FIRST. Without network it
     * uses the default coordinates instead of finishing.
     */
    private void startLocatorTask(String ipAddress, ArrayList<GSMCells> gsmCellsList, GSMCells gsmCell, ArrayList<WifiNetworks> wifiNetworksList) {
        if (Util.isNetworkAvailable(this)) {
            final Intent intentService = new Intent(this, WidgetUpdateService.class);
            intentService.putExtra("GSM_CELLS_ARRAY_KEY", gsmCellsList);
            intentService.putExtra("CURR_GSM_CELL_KEY", gsmCell);
            intentService.putExtra("WIFI_KEY", wifiNetworksList);
            intentService.putExtra("IP_KEY", ipAddress);
            intentService.putExtra("type_of_loaded_data", DataType.LOCATOR);
            intentService.putExtra("customer_type", CustomerType.BIG_FIRST);
            Log.d("start_service", "start locator");
            startService(intentService);
        } else {
            setDefaultCoordinatesAndRelease();
        }
    }

    /**
     * The receiver calls this with the coordinates the locator reply stored. It saves them, sets
     * RU for any locale but UKR and UA for UKR, then loads rubrics for that point.
     */
    public void saveLocatorRelease(double lat, double lng) {
        Util.saveCoordinates(this, lat, lng);
        final String isoCountryCode = getCountryCode();
        if (!isCountryUA(isoCountryCode)) {
            Util.setCountryCodeInPrefs(this, RU);
        } else if (isoCountryCode.equals(UKR)) {
            Util.setCountryCodeInPrefs(this, UA);
        }

        runRubricService(lat, lng);
    }
}
