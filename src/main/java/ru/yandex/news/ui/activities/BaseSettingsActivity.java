/*
 * Sets up a shared settings screen: subclasses build the preferences in onCreateView and return
 * them through the abstract getters, and this class attaches listeners for the theme, release,
 * about and another-app items. onResume syncs the release list with the stored release type and
 * records its value, and the release listener records the user's pick. onPause compares the two
 * and resets the chosen rubric when the release changed. Most actions also report metrics events.
 */
package ru.yandex.news.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.yandex.metrica.YandexMetrica;

import ru.yandex.ClidApplication;
import ru.yandex.news.R;
import ru.yandex.news.network.ReleaseType;
import ru.yandex.news.utils.Util;

public abstract class BaseSettingsActivity extends PreferenceActivity {

    private static final String TAG = "BaseSettingsActivity";
    private String currentTheme;
    private String oldReleaseValue = "";
    private String newReleaseValue = "";
    private ListPreference releaseListPreferences;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // The event is reported only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            Log.d(TAG, "savedInstanceState == null");
            YandexMetrica.reportEvent("Кнопка настройки");
        }
        currentTheme = Util.getActivityTheme(this);
        super.onCreate(savedInstanceState);
        // This must build the preference hierarchy; every lookup below runs after it, and a lookup
        // that finds nothing returns null, so that listener is skipped.
        onCreateView();
        final ListPreference personificationListPreferences = getPersonificationPreference();
        if (personificationListPreferences != null) {
            // The summary starts as the stored theme value and becomes a localized label once the
            // theme changes.
            personificationListPreferences.setSummary(currentTheme);
            personificationListPreferences
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference,
                                                          Object newValue) {
                            YandexMetrica.reportEvent("Схема оформления");
                            Log.d(TAG, "theme " + newValue.toString());
                            // The label checks for dark while the event checks for light, so each
                            // value other than those two shows the light label.
                            personificationListPreferences
                                    .setSummary(newValue.equals("dark") ? getString(R.string.theme_dark)
                                    : getString(R.string.theme_light));
                            if (newValue.equals("light")) {
                                YandexMetrica.reportEvent("Светлая");
                            } else {
                                YandexMetrica.reportEvent("Темная");
                            }
                            return true;
                        }
                    });
        }
        releaseListPreferences = getReleasePreference();
        if (releaseListPreferences != null) {
            releaseListPreferences
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference,
                                                          Object newValue) {
                            // The pick is kept for onPause to compare with the value seen at
                            // resume; returning true lets the list save the new value.
                            newReleaseValue = newValue.toString();
                            releaseListPreferences.setSummary(Util
                                    .getReleaseLanguage(getCurrentContext(), newValue.toString()));
                            Log.d("new release", newValue.toString());
                            // Choosing UA lets the subclass add UA language choices; any other
                            // release removes them.
                            if(newValue.toString().equals("UA")){
                                addReleaseUALanguages();
                            } else {
                                removeUaReleasePreference();
                            }
                            YandexMetrica.reportEvent("Выпуск");
                            return true;
                        }
                    });
        }
        final Preference aboutPrefs = findPreference(getString(R.string.about_prefs_key));
        if (aboutPrefs != null) {
            aboutPrefs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    final Intent infoIntent = new Intent(BaseSettingsActivity.this,
                            AboutActivity.class);
                    BaseSettingsActivity.this.startActivity(infoIntent);
                    YandexMetrica.reportEvent("Информация о сборке");
                    return true;
                }
            });
        }
        final Preference anotherAppPrefs = findPreference(getString(R.string.another_app_prefs_key));
        if (anotherAppPrefs != null) {
            anotherAppPrefs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    final Intent browserIntent = new Intent(
                            Intent.ACTION_VIEW);
                    browserIntent.setData(Uri
                            .parse(getString(R.string.another_app_text)));
                    BaseSettingsActivity.this.startActivity(browserIntent);
                    YandexMetrica.reportEvent("Другие приложения Яндекса");
                    return true;
                }
            });
        }
    }

    /**
     * Removes the languages list from the language category and does nothing when either is
     * missing, so a second call has no further effect.
     */
    private void removeUaReleasePreference() {
        final PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.lang_category_key));
        if(category != null){
            final ListPreference prefs = (ListPreference) category.findPreference(getString(R.string.languages_key));
            if(prefs != null){
                category.removePreference(prefs);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ClidApplication.onActivityStart(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        YandexMetrica.onResumeActivity(this);
        Log.d(TAG, "onResume");
        final String releaseName = Util.getReleaseLanguage(this);
        Log.d(TAG, "release language on resume " + releaseName);
        if (releaseListPreferences != null) {
                // The value is read before setValue overwrites it with the stored release type,
                // giving onPause its starting value.
                oldReleaseValue = releaseListPreferences.getValue();
                releaseListPreferences
                        .setSummary(releaseName);
                releaseListPreferences.setValue(Util.getReleaseType(this));
                // Releases other than UA hide the language list on every resume.
                if(!Util.getReleaseType(this).equals(ReleaseType.UA.toString())){
                    removeUaReleasePreference();
                }
        }
    }

    @Override

    protected void onPause() {
        super.onPause();
        YandexMetrica.onPauseActivity(this);
        // The selected rubric is reset to index and the big widget position to 0 only when both
        // values are known and differ, for example RU then UA; an unchanged or missing pick leaves
        // them.
        if(!TextUtils.isEmpty(oldReleaseValue) && !TextUtils.isEmpty(newReleaseValue) && !oldReleaseValue.equals(newReleaseValue)){
            Util.saveSelectedRubricAlias(this, "index");
            Util.saveBigWidgetRubricPosition(this, 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added, and onOptionsItemSelected consumes every selection.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        }
        return true;
    }

    /**
     * Must set up the preference content, since onCreate calls it before any preference lookup.
     */
    public abstract void onCreateView();

    public abstract Context getCurrentContext();

    public abstract ListPreference getPersonificationPreference();

    public abstract ListPreference getReleasePreference();

    /**
     * Called when the release changes to UA to add the language list that
     * removeUaReleasePreference takes away.
     */
    public abstract void addReleaseUALanguages();
}
