/*
 * Turns the build's release string from Util into a ReleaseType, and turns that type into the API
 * base URL, issue code and interface language that requests need. getReleaseType is meant to be
 * called first, and its result is passed to the other lookups. A null ReleaseType falls back to
 * the RU values everywhere. getI18NLang works on the issue code from getIssue, so only "ru" and
 * "ua" give distinct languages.
 */
package ru.yandex.news;

import android.content.Context;

import ru.yandex.news.network.ReleaseType;
import ru.yandex.news.utils.Util;

public class Config {

    public static final String API_KEY = "YOUR_API_KEY";
    public static final String BASE_URL_RU = "https://news.yandex.ru/api/v2";
    public static final String BASE_URL_UA = "https://news.yandex.ua/api/v2";
    public static final String BASE_URL_BY = "https://news.yandex.by/api/v2";
    public static final String BASE_URL_KZ = "https://news.yandex.kz/api/v2";
    public static final String SUGGEST_BASE_REGION_URL = "https://tune.yandex.ru/api/search/2/search.xml";
    public static final String LAT = "lat";
    public static final String LNG = "lng";
    public static final String ISSUE_RU = "ru";
    public static final String ISSUE_UA = "ua";
    public static final String ISSUE_BY = "by";
    public static final String ISSUE_KZ = "kz";
    public static final String RU_I18N_LANG = "ru";
    public static final String UA_I18N_LANG = "uk/ru";
    public static final String REGION_URL_KEY = "region_key";
    public static final String DEFAULT_REGION_URL_KEY = "RU";
    public static final String REGION_PREFS_CHANGES_KEY = "region_prefs_change_key";
    public static final String SMALL_SETTINGS_CHANGES_KEY = "small_settings_changes";
    public static final String BIG_SETTINGS_CHANGES_KEY = "big_settings_changes";
    public static final int EXPIRATION_TIME = 900000; // 15 min
    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

    public static final int EXPIRATION_TIME_REGION_SUGGEST = 100;

    public static final String SHARED_PREFS_SUGGEST = "SHAREDPREFS_SUGGEST";
    public static final String SHARED_PREFS_SUGGEST_KEY_CITY = "CITY";
    public static final String SHARED_PREFS_SUGGEST_KEY_CITY_ID = "CITY_ID";
    public static final String SHARED_PREFS_SUGGEST_KEY_SELECTED = "SELECTED";
    public static final String YANDEX_METRIC =
            "YOUR_YANDEX_METRICA_API_KEY";

    public static ReleaseType getReleaseType(Context context) {

        ReleaseType releaseType;

        // A switch on a String calls hashCode, so a null string from Util.getReleaseType would
        // throw NullPointerException here rather than falling through to RU.
        switch (Util.getReleaseType(context)) {
            case "UA":
                releaseType = ReleaseType.UA;
                break;

            case "BY":
            // Both spellings, "BY" and "BLR", map to the same ReleaseType.BY.
            case "BLR":
                releaseType = ReleaseType.BY;
                break;

            case "KZ":
                releaseType = ReleaseType.KZ;
                break;

            // Any string not matched above, such as "RU", maps to RU.
            default:
                releaseType = ReleaseType.RU;
        }

        return releaseType;
    }

    public static String getBaseUrl(Context context, ReleaseType releaseType) {
        String baseURL;

        if (releaseType != null) {
            switch (releaseType) {
                case RU:
                    // RU takes its URL from Util with the context rather than from BASE_URL_RU, so
                    // RU can point elsewhere while the other issues use their fixed constants.
                    baseURL = Util.getDevBaseUrlRu(context);
                    break;

                case UA:
                    baseURL = BASE_URL_UA;
                    break;

                case BY:
                    baseURL = BASE_URL_BY;
                    break;

                case KZ:
                    baseURL = BASE_URL_KZ;
                    break;

                // Reached only for a ReleaseType value outside the four cases listed.
                default:
                    baseURL = BASE_URL_RU;
            }
        } else {
            // A null release type gets BASE_URL_RU directly and skips the Util lookup that RU
            // uses.
            baseURL = BASE_URL_RU;
        }

        return baseURL;
    }

    /**
     * Maps a release type to the two-letter issue code, with RU's "ru" for null or unlisted
     * values.
     */
    public static String getIssue(ReleaseType releaseType) {
        String issue;

        if (releaseType != null) {
            switch (releaseType) {
                case RU:
                    issue = ISSUE_RU;
                    break;

                case UA:
                    issue = ISSUE_UA;
                    break;

                case BY:
                    issue = ISSUE_BY;
                    break;

                case KZ:
                    issue = ISSUE_KZ;
                    break;

                default:
                    issue = ISSUE_RU;
            }
        } else {
            issue = ISSUE_RU;
        }

        return issue;
    }

    public static String getI18NLang(ReleaseType issue) {
        String i18nLang;

        // getIssue never returns null, so this switch cannot throw. For example, KZ gives "kz",
        // which goes to default and yields "ru".
        switch (Config.getIssue(issue)) {
            case ISSUE_RU:
                i18nLang = RU_I18N_LANG;
                break;

            case ISSUE_UA:
                // Only the UA issue gets the combined "uk/ru" language value.
                i18nLang = UA_I18N_LANG;
                break;

            default:
                i18nLang = RU_I18N_LANG;
        }

        return i18nLang;
    }

    /**
     * Returns one fixed URL whatever the release type.
     */
    public static String getRegionSuggestUrl() {
        return SUGGEST_BASE_REGION_URL;
    }

}
