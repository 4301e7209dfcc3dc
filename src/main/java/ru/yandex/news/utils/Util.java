/*
 * Static helpers for a news widget app. Most methods read or write one entry in the app's default
 * SharedPreferences, and a separate "SHAREDPREFS_SUGGEST" file holds the chosen city. Setters
 * commit with apply(), which updates the in-memory copy at once and writes to disk in the
 * background, so getters in the same process see new values straight away. Some getters share one
 * preference key, so a value written through one setter is returned by several readers. Other
 * helpers build PendingIntents and click fill-ins for RemoteViews, fetch and cache story images,
 * sign API URLs with a per-day hash, and copy values from the keys "country", "language" and
 * "region" into the keys the rest of the class reads.
 */
package ru.yandex.news.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.yandex.metrica.YandexMetricaInternal;
import com.yandex.mobile.news.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

import ru.yandex.news.NewsWidgetApplication;
import ru.yandex.news.R;
import ru.yandex.news.beans.LocatorAnswer;
import ru.yandex.news.beans.Region;
import ru.yandex.news.cache.DiskLruImageCache;
import ru.yandex.news.network.ReleaseType;
import ru.yandex.news.widget.WidgetUIHelper;

/**
 * Holds only static members and no instance state, so all state lives in SharedPreferences, which
 * makes call order matter only through what has been saved before a getter runs.
 */
@SuppressWarnings("WeakerAccess")
public class Util {

    private static final String APP_KEY = "";
    public final static String RU_UK = "";
    public final static String DEV_BASE_URL_RU = "dev_base_url_ru";
    private final static String IS_RELEASE_CHANGES = "is_release_changes";
    /**
     * Milliseconds in one day (1000 * 60 * 60 * 24 = 86,400,000), used as the divisor that turns a
     * timestamp into a day number for URL signing.
     */
    private final static int TTL = 1000 * 60 * 60 * 24;
    /**
     * Sizes in dp; the getPicture* helpers multiply them by the screen density to get pixels.
     */
    public final static int IMAGE_VIEW_WIDTH = 48;
    public final static int IMAGE_VIEW_HEIGHT = 48;
    private final static String REGION_KEY = "region_key";
    private final static String DEFAULT_REGION_KEY = "";
    /**
     * Holds the same text as LANGUAGES_KEY, so both constants name one preference entry and
     * readers using either key see the same stored value.
     */
    public final static String UA_LANGUAGE_KEY = "languages_key";
    public final static String DEF_UA_LANGUAGE_VALUE = "";
    public final static String LOCATOR_LAT_KEY = "LOCATOR_LAT_KEY";
    public final static String LOCATOR_LNG_KEY = "LOCATOR_LNG_KEY";
    public final static String LANGUAGES_KEY = "languages_key";
    public final static String RUBRIC_POSITION = "rubric_position";
    public final static String RUBRIC_ALIAS_KEY = "rubric_alias_key";
    public final static String KEY_WIDGET_SETTINGS_FIRST_START = "widget_settings_first_start";
    public final static String KEY_BIG_WIDGET_PROVIDER_FIRST_STARTED = "big_widget_provider_first_started";
    public final static String KEY_SMALL_WIDGET_PROVIDER_FIRST_STARTED = "small_widget_provider_first_started";
    public final static String KEY_RUBRIC_FIRST_LOAD = "key_rubric_first_load";
    public final static String INDEX = "index";
    public final static String BIG_WIDGET_POSITION = "big_widget_position";
    public final static String PREVIOUS_DIRECTION = "previous_direction";
    public final static String BIG_WIDGET_RUBRIC_POSITION_EXTRA = "big_widget_rubric_position_extra";
    public static final String PREF_SAVE_SMALL_WIDGET_UPDATE_TIME = "pref_save_small_widget_update_time";
    public static final String RUBRIC_TASK_UNIQUE_KEY = "RUBRIC_TASK_UNIQUE_KEY";
    public final static int SMALL_WIDGET_IMAGE_DIM = 54;

    /**
     * Each type goes to the matching PendingIntent factory with request code 0 and
     * FLAG_UPDATE_CURRENT, so calls with the same action and target class reuse one PendingIntent.
     * Any other enum value returns null, so callers must handle null if new types are added.
     */
    public static PendingIntent getPendingIntent(final Context context, final String action,
            final PendingIntentType pendingIntentType, final Class cls) {

        final Intent intent = new Intent(context, cls);
        intent.setAction(action);

        final PendingIntent pendingIntent;
        switch (pendingIntentType) {
            case BROADCAST:
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case ACTIVITY:
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case SERVICE:
                pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            default:
                pendingIntent = null;
                break;
        }

        return pendingIntent;
    }

    /**
     * Intent matching ignores extras, so calls that differ only in extraValue share one
     * PendingIntent, and FLAG_UPDATE_CURRENT makes the latest call's extra replace the earlier one
     * for every holder of that PendingIntent.
     */
    public static PendingIntent getPendingIntent(final Context context, final String action,
            final String extraKey, final String extraValue,
            final PendingIntentType pendingIntentType, final Class cls) {

        final Intent intent = new Intent(context, cls);
        intent.putExtra(extraKey, extraValue);
        intent.setAction(action);

        final PendingIntent pendingIntent;
        switch (pendingIntentType) {
            case BROADCAST:
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case ACTIVITY:
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case SERVICE:
                pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            default:
                pendingIntent = null;
                break;
        }

        return pendingIntent;
    }


    /**
     * Only a stored "light" picks the light theme resource; a missing entry defaults to "dark",
     * and any other value also yields the dark theme.
     */
    public static String getActivityTheme(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("theme_key", "dark")
                .equals("light")
                ? context.getResources().getString(R.string.theme_light)
                : context.getResources().getString(R.string.theme_dark);
    }

    public static int getPictureWidth(final Context context) {
        // The cast truncates toward zero: at density 1.5 the 48 dp width gives 72 px, and at 1.33
        // it gives 63 px, not 64.
        return (int) (IMAGE_VIEW_WIDTH * context.getResources().getDisplayMetrics().density);
    }

    public static int getPictureHeight(final Context context) {
        return (int) (IMAGE_VIEW_HEIGHT * context.getResources().getDisplayMetrics().density);
    }

    public static int getSmallWidgetImageDim(final Context context) {
        // Same conversion for the small widget image: 54 dp at density 2.0 becomes 108 px.
        return (int) (SMALL_WIDGET_IMAGE_DIM * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Returns the same string as the two-argument overload called with getReleaseType(context).
     * The comparisons run in order and the first match picks the country string, and a type that
     * matches none falls back to country_ru.
     */
    public static String getReleaseLanguage(final Context context) {
        final String releaseType = getReleaseType(context);
        final Resources resources = context.getResources();

        return releaseType.equals("")
                ? resources.getString(R.string.country_ru)
                : releaseType.equals("")
                ? resources.getString(R.string.country_ua)
                : releaseType.equals("")
                ? resources.getString(R.string.country_by)
                : releaseType.equals("")
                ? resources.getString(R.string.country_kz)
                : releaseType.equals("")
                ? resources.getString(R.string.country_tr)
                : resources.getString(R.string.country_ru);

    }

    /**
     * Maps an explicit release type to a country string resource by ordered comparisons; unmatched
     * types, including unknown codes, get country_ru.
     */
    public static String getReleaseLanguage(final Context context, final String type) {
        final Resources resources = context.getResources();
        return type.equals("")
                ? resources.getString(R.string.country_ru)
                : type.equals("")
                ? resources.getString(R.string.country_ua)
                : type.equals("")
                ? resources.getString(R.string.country_by)
                : type.equals("")
                ? resources.getString(R.string.country_kz)
                : type.equals("")
                ? resources.getString(R.string.country_tr)
                : resources.getString(R.string.country_ru);
    }

    /**
     * Reads the same entry as getStoriesDoclang and maps it the way getLanguageSummary does. A
     * value matching neither comparison gets the combined language_ru_uk label.
     */
    public static String getStoriesLanguageSummary(final Context context) {
        final String doclang = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(LANGUAGES_KEY, RU_UK);

        return doclang.equals("")
                ? context.getString(R.string.language_uk)
                : doclang.equals("")
                ? context.getString(R.string.language_ru)
                : context.getString(R.string.language_ru_uk);

    }

    public static String getStoriesDoclang(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(LANGUAGES_KEY, RU_UK);
    }

    /**
     * The first matching comparison wins, and anything else yields language_ru_uk.
     */
    public static String getLanguageSummary(final Context context, final String lang) {
        return lang.equals("")
                ? context.getString(R.string.language_uk)
                : lang.equals("")
                ? context.getString(R.string.language_ru)
                : context.getString(R.string.language_ru_uk);
    }

    public static void saveRubricPosition(final Context context, final int position) {
        putIntInSharedPrefs(context, RUBRIC_POSITION, position);
    }

    /**
     * getFirstReleaseType and getCountryCode read this same REGION_KEY entry, and
     * setCountryCodeInPrefs and saveOldRelease write it.
     */
    public static String getReleaseType(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(REGION_KEY, DEFAULT_REGION_KEY);
    }

    public static String getFirstReleaseType(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(REGION_KEY, DEFAULT_REGION_KEY);
    }

    public static String getUAReleaseLanguage(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(UA_LANGUAGE_KEY, DEF_UA_LANGUAGE_VALUE);
    }

    /**
     * Reads LANGUAGES_KEY, the same entry getUAReleaseLanguage reads through UA_LANGUAGE_KEY, but
     * falls back to RU_UK instead of DEF_UA_LANGUAGE_VALUE when nothing is stored.
     */
    public static String getFirstUAReleaseLanguage(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(LANGUAGES_KEY, RU_UK);
    }

    public static void saveUAReleaseLanguage(final Context context, final String lang) {
        putStringInSharedPrefs(context, UA_LANGUAGE_KEY, lang);
    }

    /**
     * Does blocking network I/O on the calling thread, so it must run off the main thread, where
     * Android throws NetworkOnMainThreadException. The cache key is derived from the URL; on a
     * cache hit the bitmap is shown without a download, and otherwise the image is fetched, cached
     * and shown, with the placeholder drawable used whenever nothing can be decoded.
     */
    public static void bitmapLoad(final Context context, final DiskLruImageCache imageLoader, final RemoteViews remoteViews, final String imageURL) {

        // URLs that are null or empty all share the key "default_key", so whatever bitmap is
        // cached under it is shown for them.
        String key = "default_key";
        if (!TextUtils.isEmpty(imageURL)) {
            String cleanedUrl = imageURL.replaceAll("", "");
            // Keys are capped at 62 characters: a 100-character cleaned URL uses only its first
            // 62, so two URLs sharing those 62 characters map to the same cache entry.
            key = cleanedUrl.substring(0, Math.min(62, cleanedUrl.length()));
        }
        int defaultImageResId = WidgetUIHelper.storyImagePlaceholder(context);

        Bitmap bitmap;
        // A cache hit skips the network entirely, so a changed image at the same URL is not picked
        // up while the entry stays in the disk cache.
        if (imageLoader.containsKey(key)) {
            bitmap = imageLoader.getBitmap(key);
            remoteViews.setImageViewBitmap(R.id.story_image, bitmap);
        } else {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(imageURL);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();

                // decodeStream returns null for data it cannot decode, which is why the null check
                // below shows the placeholder and keeps the bad result out of the cache.
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
                if (bitmap != null) {
                    imageLoader.putBitmap(key, bitmap);
                    remoteViews.setImageViewBitmap(R.id.story_image, bitmap);
                } else {
                    remoteViews.setImageViewResource(R.id.story_image, defaultImageResId);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("image load error", imageURL);
                remoteViews.setImageViewResource(R.id.story_image, defaultImageResId);
            } finally {
                // connection is still null if building the URL failed, so it is disconnected only
                // when it was opened.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * The redirect URL is built and logged even for an empty url, but the fill-in intent is set
     * only when url is non-empty, so such rows keep whatever click behavior they had. A fill-in
     * intent only takes effect when the containing collection view has a pending intent template.
     */
    public static void onClickFill(Context context, String url, @IdRes int viewId,
            RemoteViews remoteViews) {
        String storyUrl = Util.getStoryUrl(context, url);
        Log.d("clclredir", storyUrl);
        if (!TextUtils.isEmpty(url)) {
            Intent fillInIntent = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.parse(storyUrl);
            fillInIntent.setData(data);
            remoteViews.setOnClickFillInIntent(viewId, fillInIntent);
        }
    }

    public static String getStoryUrl(Context context, String url) {
        return "http://yandex.ru/clck/redir/dtype=stred/pid=14/cid=72811/timestamp=" + System.nanoTime() + "/action=" + NewsWidgetApplication.getAction() + "/appid=2.10/uid=" + YandexMetricaInternal.getDeviceId(context) + "/uuid=" + YandexMetricaInternal.getUuId(context) + "/*" + url;
    }

    public static void setCountryCodeInPrefs(Context context, String countryCode) {
        putStringInSharedPrefs(context, REGION_KEY, countryCode);
    }

    /**
     * The four put*InSharedPrefs helpers share this pattern: one edit, one value, then apply(),
     * which returns before the disk write finishes and does not report failure.
     */
    public static void putStringInSharedPrefs(final Context context, final String key, final String value) {
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putLongInSharedPrefs(final Context context, final String key, final long value) {
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putBooleanInSharedPrefs(final Context context, final String key, final boolean value) {
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putIntInSharedPrefs(final Context context, final String key, final int value) {
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void saveSelectedRubricAlias(final Context context, final String alias) {
        putStringInSharedPrefs(context, RUBRIC_ALIAS_KEY, alias);
    }

    public static String getSelectedRubricAlias(final Context context) {
        // Falls back to INDEX ("index") when no rubric alias has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(RUBRIC_ALIAS_KEY, INDEX);
    }

    /**
     * Both coordinates are narrowed to float on save, so reading them back through getLocatorLat
     * and getLocatorLng gives float precision, roughly seven significant digits, not the original
     * doubles.
     */
    public static void saveLocatorAnswerInPrefs(final Context context, final LocatorAnswer locatorAnswer) {
        putDoubleInSharedPrefs(context, LOCATOR_LAT_KEY, locatorAnswer.getLatitude());
        putDoubleInSharedPrefs(context, LOCATOR_LNG_KEY, locatorAnswer.getLongitude());
    }

    public static double getLocatorLat(final Context context) {
        // -1 means nothing has been saved; the float is widened to double on return.
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(LOCATOR_LAT_KEY, -1);
    }

    public static double getLocatorLng(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(LOCATOR_LNG_KEY, -1);
    }

    /**
     * Narrows to float because SharedPreferences has no double type, so precision lost here cannot
     * be recovered by the getters.
     */
    private static void putDoubleInSharedPrefs(final Context context, final String key, final double value) {
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putFloat(key, (float) value);
        editor.apply();
    }

    /**
     * Walks every interface and address, skips loopback addresses and overwrites ip each time, so
     * the result is the last non-loopback address found, which may be IPv4 or IPv6. It returns an
     * empty string when there is none or when listing interfaces throws SocketException.
     */
    public static String getIpAddress() {
        String ip = "";
        try {
            Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (enumNetworkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = enumNetworkInterfaces.nextElement();
                Enumeration<InetAddress> enumInetAddress = networkInterface.getInetAddresses();
                while (enumInetAddress.hasMoreElements()) {
                    InetAddress inetAddress = enumInetAddress.nextElement();

                    if (inetAddress.isLoopbackAddress()) {
                        continue;
                    }

                    ip = inetAddress.getHostAddress();
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip;
    }

    public static String getCountryCode(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(REGION_KEY, "");
    }

    /**
     * Writes to the separate "SHAREDPREFS_SUGGEST" file, not the default preferences, and
     * getRegionPrefs and saveRegionName use the same file.
     */
    public static void saveRegionPreferences(Context context, final String regionId, final String cityName, final boolean isSelect) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("SHAREDPREFS_SUGGEST", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("CITY", cityName);
        editor.putString("CITY_ID", regionId);
        editor.putBoolean("SELECTED", isSelect);
        editor.apply();
    }

    public static Region getRegionPrefs(Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("SHAREDPREFS_SUGGEST", Context.MODE_PRIVATE);
        String suggestCity = sharedPreferences.getString("CITY", null);
        String suggestCityId = sharedPreferences.getString("CITY_ID", null);
        boolean isSelect = sharedPreferences.getBoolean("SELECTED", false);
        // A Region is built only when a city id is stored, so a city name saved alone through
        // saveRegionName still yields null until saveRegionPreferences has stored an id.
        return !TextUtils.isEmpty(suggestCityId) ? new Region(suggestCity, suggestCityId, isSelect) : null;
    }

    public static void saveRegionPreferenceChanges(Context context, boolean flag) {
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedPrefs.edit();
        String REGION_PREFERENCES_CHANGE_KEY = "region_prefs_change_key";
        editor.putBoolean(REGION_PREFERENCES_CHANGE_KEY, flag);
        editor.apply();
    }

    public static void saveCoordinates(Context context, double locationLatitude, double locationLongitude) {
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putFloat("lat", (float) locationLatitude);
        editor.putFloat("lng", (float) locationLongitude);
        editor.apply();
    }

    /**
     * getLat and getLng return -1 until saveCoordinates runs; these "lat"/"lng" entries are
     * separate from the locator keys used by getLocatorLat and getLocatorLng.
     */
    public static float getLat(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat("lat", -1);
    }

    public static float getLng(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat("lng", -1);
    }

    public static boolean isBigSettingsChanges(Context context) {
        // The key is declared locally here and again in saveBigSettingsChangesStatus, so both
        // literals must stay identical for the flag to round-trip.
        final String BIG_SETTINGS_CHANGES_KEY = "big_settings_changes";
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(BIG_SETTINGS_CHANGES_KEY, false);
    }

    public static void saveBigSettingsChangesStatus(Context context, boolean isChanges) {
        final String BIG_SETTINGS_CHANGES_KEY = "big_settings_changes";
        putBooleanInSharedPrefs(context, BIG_SETTINGS_CHANGES_KEY, isChanges);
    }

    /**
     * True only when an active network exists and reports connected; no active network yields
     * false rather than an exception.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();

        return ni != null && ni.isConnected();
    }

    public static void saveSmallSettingsChangesStatus(Context context, boolean isChanges) {
        // Must match the literal in isSmallSettingsChanges, which reads this flag with false as
        // its default.
        final String SMALL_SETTINGS_CHANGES_KEY = "small_settings_changes";
        putBooleanInSharedPrefs(context, SMALL_SETTINGS_CHANGES_KEY, isChanges);
    }

    public static boolean isSmallSettingsChanges(Context context) {
        final String SMALL_SETTINGS_CHANGES_KEY = "small_settings_changes";
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SMALL_SETTINGS_CHANGES_KEY, false);
    }

    public static void saveIsReleaseChange(Context context, boolean flag) {
        putBooleanInSharedPrefs(context, IS_RELEASE_CHANGES, flag);
    }

    public static boolean isReleaseChanges(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_RELEASE_CHANGES, false);
    }

    public static void saveBigWidgetRubricPosition(final Context context, final int rubricPosition) {
        putIntInSharedPrefs(context, BIG_WIDGET_RUBRIC_POSITION_EXTRA, rubricPosition);

    }

    public static int getBigWidgetRubricPosition(final Context context) {
        // Returns 0 until saveBigWidgetRubricPosition has stored a position.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(Util.BIG_WIDGET_RUBRIC_POSITION_EXTRA, 0);
    }

    /**
     * Reads the "country" entry and turns it into a ReleaseType name through ordered comparisons,
     * with unmatched values giving RU. An empty or missing entry returns an empty string, which
     * callers can test to skip conversion.
     */
    public static String getBigOldRelease(Context context) {
        String RELEASE_REGION = "country";
        String releaseTypeOld = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(RELEASE_REGION, DEF_UA_LANGUAGE_VALUE);
        if (!TextUtils.isEmpty(releaseTypeOld)) {
            return releaseTypeOld.equals("")
                    ? ReleaseType.UA.toString()
                    : releaseTypeOld.equals("")
                    ? ReleaseType.BY.toString()
                    : releaseTypeOld.equals("")
                    ? ReleaseType.KZ.toString()
                    : ReleaseType.RU.toString();
        } else {
            return "";
        }
    }

    /**
     * Same mapping as getBigOldRelease, but it reads the "country_small" entry instead.
     */
    public static String getSmallOldRelease(Context context) {
        String RELEASE_REGION = "country_small";
        String releaseTypeOld = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(RELEASE_REGION, DEF_UA_LANGUAGE_VALUE);

        if (!TextUtils.isEmpty(releaseTypeOld)) {
            return releaseTypeOld.equals("")
                    ? ReleaseType.UA.toString()
                    : releaseTypeOld.equals("")
                    ? ReleaseType.BY.toString()
                    : releaseTypeOld.equals("")
                    ? ReleaseType.KZ.toString()
                    : ReleaseType.RU.toString();
        } else {
            return "";
        }
    }

    /**
     * Reads "region" with getInt, so it expects an int there. Only positive ids produce a Region,
     * marked selected, with the id turned into a string; 0 or the -1 default give null.
     */
    public static Region getOldRegion(Context context) {
        Region region = null;
        String REGION_NAME = "region_name";
        String REGION = "region";
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int regionId = sharedPreferences.getInt(REGION, -1);
        String regionName = sharedPreferences.getString(REGION_NAME, "");
        if (regionId > 0) {
            region = new Region(regionName, String.valueOf(regionId), true);
        }
        return region;
    }

    /**
     * Any non-empty "region_auto" value becomes the region id, with an empty name and the selected
     * flag set.
     */
    public static Region getAutoOldRegion(Context context) {
        Region region = null;
        String REGION_AUTO = "region_auto";
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String regionNameAutoId = sharedPreferences.getString(REGION_AUTO, "");
        if (!TextUtils.isEmpty(regionNameAutoId)) {
            region = new Region("", regionNameAutoId, true);
        }
        return region;
    }

    /**
     * The first-start flags read as true until their save method runs once, which writes false;
     * nothing in this class sets them back to true.
     */
    public static void saveBigWidgetProviderFirstStart(final Context context) {
        putBooleanInSharedPrefs(context, KEY_BIG_WIDGET_PROVIDER_FIRST_STARTED, false);

    }

    public static boolean getBigWidgetProviderFirstStart(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_BIG_WIDGET_PROVIDER_FIRST_STARTED, true);
    }

    public static void saveSmallWidgetProviderFirstStart(final Context context) {
        putBooleanInSharedPrefs(context, KEY_SMALL_WIDGET_PROVIDER_FIRST_STARTED, false);

    }

    public static boolean getSmallWidgetProviderFirstStart(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SMALL_WIDGET_PROVIDER_FIRST_STARTED, true);
    }

    public static void saveWidgetSettingsFirstStart(final Context context) {
        putBooleanInSharedPrefs(context, KEY_WIDGET_SETTINGS_FIRST_START, false);

    }

    public static boolean getWidgetSettingsFirstStart(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_WIDGET_SETTINGS_FIRST_START, true);
    }

    /**
     * Empty input writes nothing. Every branch writes releaseTypeOld unchanged to REGION_KEY, so
     * any non-empty value ends up stored as given.
     */
    public static void saveOldRelease(Context context, String releaseTypeOld) {
        if (!TextUtils.isEmpty(releaseTypeOld)) {
            if (releaseTypeOld.equals("")) {
                putStringInSharedPrefs(context, REGION_KEY, releaseTypeOld);
            } else if (releaseTypeOld.equals("")) {
                putStringInSharedPrefs(context, REGION_KEY, releaseTypeOld);
            } else if (releaseTypeOld.equals("")) {
                putStringInSharedPrefs(context, REGION_KEY, releaseTypeOld);
            } else {
                putStringInSharedPrefs(context, REGION_KEY, releaseTypeOld);
            }
        }
    }

    /**
     * Runs only when the UA language entry is empty. It then reads the "language" entry and, for
     * the values the comparisons match, writes DEF_UA_LANGUAGE_VALUE under UA_LANGUAGE_KEY; an
     * unmatched value writes nothing.
     */
    public static void oldBigWidgetUkraineRelease(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String ukraineLanguageNew = sharedPreferences.getString(Util.UA_LANGUAGE_KEY, DEF_UA_LANGUAGE_VALUE);
        Log.d("old_widget", ukraineLanguageNew);
        if (TextUtils.isEmpty(ukraineLanguageNew)) {
            Log.d("old_widget", "into");
            String ukraineLanguageOld = sharedPreferences.getString("language", "");
            Log.d("old_widget", "lang= " + ukraineLanguageOld);
            if (ukraineLanguageOld.equals("")) {
                putStringInSharedPrefs(context, Util.UA_LANGUAGE_KEY, Util.DEF_UA_LANGUAGE_VALUE);
            } else if (ukraineLanguageOld.equals("")) {
                putStringInSharedPrefs(context, Util.UA_LANGUAGE_KEY, Util.DEF_UA_LANGUAGE_VALUE);
            } else if (ukraineLanguageOld.equals("")) {
                putStringInSharedPrefs(context, Util.UA_LANGUAGE_KEY, Util.DEF_UA_LANGUAGE_VALUE);
            }
        }

    }

    /**
     * Same steps as oldBigWidgetUkraineRelease, but reads the "language_small" entry.
     */
    public static void oldSmallWidgetUkraineRelease(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String ukraineLanguageNew = sharedPreferences.getString(Util.UA_LANGUAGE_KEY, DEF_UA_LANGUAGE_VALUE);
        Log.d("old_widget", ukraineLanguageNew);
        if (TextUtils.isEmpty(ukraineLanguageNew)) {
            Log.d("old_widget", "into");
            String ukraineLanguageOld = sharedPreferences.getString("language_small", "");
            Log.d("old_widget", "lang= " + ukraineLanguageOld);
            if (ukraineLanguageOld.equals("")) {
                putStringInSharedPrefs(context, Util.UA_LANGUAGE_KEY, Util.DEF_UA_LANGUAGE_VALUE);
            } else if (ukraineLanguageOld.equals("")) {
                putStringInSharedPrefs(context, Util.UA_LANGUAGE_KEY, Util.DEF_UA_LANGUAGE_VALUE);
            } else if (ukraineLanguageOld.equals("")) {
                putStringInSharedPrefs(context, Util.UA_LANGUAGE_KEY, Util.DEF_UA_LANGUAGE_VALUE);
            }
        }

    }

    /**
     * Sets the city name and marks it selected but leaves CITY_ID untouched, so getRegionPrefs
     * returns the new name only if an id was saved before.
     */
    public static void saveRegionName(Context context, final String regionName) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("SHAREDPREFS_SUGGEST", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("CITY", regionName);
        editor.putBoolean("SELECTED", true);
        editor.apply();
    }

    public static void saveRubricFirstLoad(Context context) {
        putBooleanInSharedPrefs(context, KEY_RUBRIC_FIRST_LOAD, false);
    }

    /**
     * True until saveRubricFirstLoad stores false.
     */
    public static boolean getRubricFirstLoad(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_RUBRIC_FIRST_LOAD, true);
    }


    /**
     * Signs a URL by hashing its path and query together with the app key and the current day
     * number, then appends the hex digest as a sign parameter. Because the day number changes
     * every 86,400,000 ms, with the server time delta added, the same URL gets a new signature
     * each day. It returns an empty string if the digest algorithm is unavailable.
     */
    public static String generateSignedUrl(Context context, String urlString) {


        try {

            // Removes the scheme and host so only the path and query are hashed; a URL ending in
            // "/a/b?c=1" after its host is hashed as "/a/b?c=1".
            String target = urlString.replaceAll("^https?://[^/]+", "");

            // Day number, corrected by the server time delta
            long utime = checkTimeAtExpired(context, System.currentTimeMillis()) / TTL;
            String keyString = String.format("", target, APP_KEY, utime);
            MessageDigest messageDigest;

            messageDigest = MessageDigest.getInstance("");
            messageDigest.update(keyString.getBytes());
            byte digestBytes[] = messageDigest.digest();
            StringBuffer stringBuffer = new StringBuffer();
            for (byte bytes : digestBytes) {
                // Adding 0x100 forces three hex digits and substring(1) keeps the last two, so
                // each byte becomes exactly two lowercase digits: byte 0x0a gives 266, "10a", then
                // "0a".
                stringBuffer.append(Integer.toString((bytes & 0xff) + 0x100, 16).substring(1));
            }

            // Uses "&" when the URL already has a query and "?" otherwise, so the sign parameter
            // is always appended as a valid query parameter.
            String signedUrl = String.format("%s%ssign=%s", urlString,
                    (urlString.contains("?") ? "&" : "?"),
                    stringBuffer.toString()
            );
            Log.d("sign url", signedUrl);
            return signedUrl;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * A stored delta of -1L means none is known, and the local time is used unchanged. Otherwise
     * the delta is added, for example 1,000 ms local time plus a 500 ms delta gives 1,500.
     */
    private static long checkTimeAtExpired(Context context, long timeMilis) {
        if (SharedPreferencesUtils.getTimeDeltaApi(context) != -1L) {
            long time = timeMilis;
            time = time + SharedPreferencesUtils.getTimeDeltaApi(context);
            return time;
        } else return timeMilis;
    }

    public static void saveRuDevBaseUrl(final Context context, final String baseUrl) {
        putStringInSharedPrefs(context, DEV_BASE_URL_RU, baseUrl);
    }

    /**
     * When no development base URL has been saved, the built-in API base URL is returned.
     */
    public static String getDevBaseUrlRu(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(DEV_BASE_URL_RU, "https://news.yandex.ru/api/v2");
    }

    public static String getI18NLang(final Context context) {
        // The preference key comes from a string resource, so it depends on the resource value and
        // not on LANGUAGES_KEY.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.languages_key), RU_UK);
    }

    public static void saveRubricKey(final Context context, final String key) {
        putStringInSharedPrefs(context, RUBRIC_TASK_UNIQUE_KEY, key);
    }

    public static String getRubricKey(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(RUBRIC_TASK_UNIQUE_KEY, "");
    }

    public static void saveSmallWidgetUpdateTime(final Context context, final long time) {
        putLongInSharedPrefs(context, PREF_SAVE_SMALL_WIDGET_UPDATE_TIME, time);
    }

    /**
     * 0 means no update time has been saved yet.
     */
    public static long getSmallWidgetUpdateTime(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(PREF_SAVE_SMALL_WIDGET_UPDATE_TIME, 0L);
    }
}
