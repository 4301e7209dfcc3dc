/*
 * Starts the app by saving the application context and the device language in static fields for
 * other code, then activates YandexMetrica with the key from Config. getAppContext returns null
 * until onCreate has run. deviceLanguage is refreshed when the configuration changes.
 */
package ru.yandex.news;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.yandex.metrica.YandexMetrica;

import java.util.Locale;

import ru.yandex.YApplication;

public class NewsWidgetApplication extends YApplication {

    public static final String YANDEX_NEWS_WIDGET = "yandex_news_widget";

    public static String deviceLanguage;
    private static Context context;

    public static Context getAppContext() {
        return NewsWidgetApplication.context;
    }

    public static String getAction() {
        return YANDEX_NEWS_WIDGET;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        deviceLanguage = Locale.getDefault().getLanguage();
        NewsWidgetApplication.context = getApplicationContext();
        YandexMetrica.activate(this, Config.YANDEX_METRIC);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps deviceLanguage in step with locale changes made while the process is running.
        deviceLanguage = newConfig.locale.getLanguage();
        Log.d("lang", deviceLanguage);
    }
}
