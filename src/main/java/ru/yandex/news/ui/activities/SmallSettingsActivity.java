/*
 * Preferences screen built from the small settings XML on top of BaseSettingsActivity. While
 * resumed it listens to shared preferences and sets a stored change flag when the region or
 * language key changes. For the UA release type it first normalizes the stored language and adds a
 * language list if the screen has none. On pause it reads the flag, sends it as
 * need_load_from_internet in "SMALL_WIDGET_UPDATE" and "UPDATE_WITH_RELOAD_RUBRIC_ACTION", and
 * finishes.
 */
package ru.yandex.news.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.util.Log;

import com.yandex.metrica.YandexMetrica;

import ru.yandex.news.R;
import ru.yandex.news.utils.Util;

public class SmallSettingsActivity extends BaseSettingsActivity
      implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * UK and RU are the accepted UA-release language codes checked in onResume; UA is matched
     * against Util.getReleaseType.
     */
    public static final String UK = "uk";
    public static final String RU = "ru";
    public static final String UA = "UA";
    /**
     * Read from storage in onResume and again in onPause; only the onPause value is broadcast.
     */
    private boolean smallSettingsChangesStatus;

    @Override
    public void onCreateView()
    {
        addPreferencesFromResource(R.xml.activity_settings_small);
    }

    @Override
    public Context getCurrentContext()
    {
        return this;
    }

    @Override
    public ListPreference getPersonificationPreference()
    {
        return (ListPreference) findPreference(getString(R.string.theme_key));
    }

    @Override
    public ListPreference getReleasePreference()
    {
        return (ListPreference) findPreference(getString(R.string.region_key));
    }

    @Override
    public void addReleaseUALanguages()
    {
        PreferenceCategory prefCatLang = (PreferenceCategory) findPreference(getString(R.string.lang_category_key));
        ListPreference langSetting = (ListPreference) findPreference(getString(R.string
              .languages_key));

        // The list is built only when the screen has none yet, so repeated resumes don't add
        // duplicates; if the category is missing it is built but never attached.
        if (langSetting == null)
        {
            langSetting = new ListPreference(SmallSettingsActivity.this);
            langSetting.setKey(SmallSettingsActivity.this.getString(R.string.languages_key));
            langSetting.setEntries(R.array.languages_name);
            langSetting.setEntryValues(R.array.languages_values);

            langSetting.setTitle(SmallSettingsActivity.this.getString(R.string.languages_category));
            langSetting.setDialogTitle(SmallSettingsActivity.this.getString(R.string
                  .languages_category));
            // A default value is given only when no first UA language is stored.
            if (TextUtils.isEmpty(Util.getFirstUAReleaseLanguage(this)))
            {
                langSetting.setDefaultValue(SmallSettingsActivity.this.getString(R.string
                      .languages_category));
            }

            String summary = Util.getStoriesLanguageSummary(SmallSettingsActivity.this);
            langSetting.setSummary(summary);
            langSetting.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    // The summary follows the newly chosen value; returning true lets the value be
                    // saved.
                    preference.setSummary(Util.getLanguageSummary(SmallSettingsActivity.this, (String) newValue));
                    return true;
                }
            });

            if (prefCatLang != null)
            {
                prefCatLang.addPreference(langSetting);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        YandexMetrica.onResumeActivity(this);

        // Registered only while resumed, so preference changes made while paused don't set the
        // change flag.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener
              (this);

        smallSettingsChangesStatus = Util.isSmallSettingsChanges(this);
        if (Util.getReleaseType(this).equals(SmallSettingsActivity.UA))
        {
            String startUAReleaseLanguage = Util.getUAReleaseLanguage(this);
            // Any stored value other than exactly "uk" or "ru" is replaced with "ruuk" before the
            // list is shown.
            if (!startUAReleaseLanguage.equals(SmallSettingsActivity.UK)
                    && !startUAReleaseLanguage.equals(SmallSettingsActivity.RU))
            {
                Util.saveUAReleaseLanguage(this, "ruuk");//заглушка
            }
            addReleaseUALanguages();
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();
        YandexMetrica.onPauseActivity(this);
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener
              (this);

        smallSettingsChangesStatus = Util.isSmallSettingsChanges(this);

        Log.d("small sett pause", "" + smallSettingsChangesStatus);

        // Both broadcasts carry the same flag under need_load_from_internet.
        Intent updateWithReloadIntent = new Intent("SMALL_WIDGET_UPDATE");
        updateWithReloadIntent.putExtra("need_load_from_internet", smallSettingsChangesStatus);
        sendBroadcast(updateWithReloadIntent);

        Intent intent = new Intent("UPDATE_WITH_RELOAD_RUBRIC_ACTION");
        intent.putExtra("need_load_from_internet", smallSettingsChangesStatus);
        sendBroadcast(intent);

        // Finishing on every pause means leaving the screen in any way closes it.
        finish();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only region and language changes set the flag; theme changes do not.
        if (key.equals(getString(R.string.region_key)) ||
                key.equals(getString(R.string.languages_key)))
        {
            Log.d("prefs", key);
            Util.saveSmallSettingsChangesStatus(this, true);
        }
    }
}
