/*
 * Tests the big and small preference screens. The big screen is expected to request the rubric
 * list and, after an OK result, show one checkbox per rubric except index, beside check-all, city
 * and about entries. Pausing it tells both widgets to update. Theme and release changes adjust the
 * summary and the language entry. Pausing the small screen after a release change finishes it and
 * asks the widgets to reload.
 */
package ru.yandex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.yandex.mobile.news.service.TaskResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.yandex.news.db.DBHelper;
import ru.yandex.news.network.CustomerType;
import ru.yandex.news.network.DataType;
import ru.yandex.news.ui.activities.AboutActivity;
import ru.yandex.news.ui.activities.BigSettingsActivity;
import ru.yandex.news.ui.activities.ChooseCityActivity;
import ru.yandex.news.ui.activities.SmallSettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Both the seeded rubrics and the broadcast result use this key, so the result refers to those
     * rubrics.
     */
    private static final String RUBRIC_LIST_KEY = "https://news.test/api/v2/rubric_list?issue=ru";

    /**
     * Calls the preference's click listener directly, as a tap on it would.
     */
    private static void click(PreferenceActivity screen, String key) {
        Preference preference = screen.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    /**
     * Takes the next started activity off the queue, so consecutive calls see consecutive starts.
     */
    private static String nextActivity() {
        return shadowOf(TestData.app()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void bigSettingsShowTheRubricsCheckAllCityAndAbout() {
        TestData.keyedRubrics(RUBRIC_LIST_KEY, "index", "Главное", "sport", "Спорт", "politics", "Политика");
        ActivityController<BigSettingsActivity> controller = Robolectric.buildActivity(BigSettingsActivity.class).setup();
        BigSettingsActivity screen = controller.get();
        assertEquals(DataType.ALL_RUBRIC, TestData.nextDataRequest().getSerializableExtra("type_of_loaded_data"));
        // The result is addressed to BIG_SETTINGS so that the open settings screen acts on it.
        TestData.broadcastResult(TestData.result(TaskResult.TASK_RESULT_OK, RUBRIC_LIST_KEY, TaskResult.TaskInfoType.rubric), CustomerType.BIG_SETTINGS);

        CheckBoxPreference sport = (CheckBoxPreference) screen.findPreference("sport");
        CheckBoxPreference checkAll = (CheckBoxPreference) screen.findPreference(BigSettingsActivity.CHECK_ALL);
        assertTrue(sport.isChecked());
        assertTrue(checkAll.isChecked());
        // index gets no checkbox of its own.
        assertNull(screen.findPreference("index"));
        // Unchecking check-all is expected to uncheck sport and leave only one of the three seeded
        // rubrics checked in the database.
        checkAll.getOnPreferenceChangeListener().onPreferenceChange(checkAll, false);
        assertFalse(sport.isChecked());
        assertEquals(1, DBHelper.loadRubricList(screen, RUBRIC_LIST_KEY).size());

        click(screen, BigSettingsActivity.CITY_KEY);
        assertEquals(ChooseCityActivity.class.getName(), nextActivity());
        click(screen, screen.getString(R.string.about_prefs_key));
        assertEquals(AboutActivity.class.getName(), nextActivity());

        // Pausing is expected to send one update to each widget; the two actions differ in form,
        // one fully qualified and one short.
        controller.pause();
        assertEquals(1, TestData.broadcasts("ru.yandex.news.utils.Actions.BIG_WIDGET_UPDATE"));
        assertEquals(1, TestData.broadcasts("SMALL_WIDGET_UPDATE"));
    }

    @Test
    public void themeChangesItsSummaryAndTheUaReleaseAddsTheLanguageChoice() {
        BigSettingsActivity screen = Robolectric.buildActivity(BigSettingsActivity.class).setup().get();
        ListPreference theme = (ListPreference) screen.findPreference(screen.getString(R.string.theme_key));
        // Choosing "light" is expected to set the summary to the light-theme label.
        theme.getOnPreferenceChangeListener().onPreferenceChange(theme, "light");
        assertEquals(screen.getString(R.string.theme_light), theme.getSummary());
        ListPreference release = (ListPreference) screen.findPreference(screen.getString(R.string.region_key));
        // The UA release adds the language preference, and switching back to RU removes it.
        release.getOnPreferenceChangeListener().onPreferenceChange(release, "UA");
        assertNotNull(screen.findPreference(screen.getString(R.string.languages_key)));
        release.getOnPreferenceChangeListener().onPreferenceChange(release, "RU");
        assertNull(screen.findPreference(screen.getString(R.string.languages_key)));
    }

    @Test
    public void smallSettingsTellTheWidgetsToReloadAfterAReleaseChange() {
        ActivityController<SmallSettingsActivity> controller = Robolectric.buildActivity(SmallSettingsActivity.class).setup();
        SmallSettingsActivity screen = controller.get();
        // commit() writes synchronously, so the change is stored before pause reads it.
        PreferenceManager.getDefaultSharedPreferences(screen).edit()
                .putString(screen.getString(R.string.region_key), "UA").commit();
        controller.pause();
        assertTrue(screen.isFinishing());
        Intent update = null;
        // If several small-widget updates were sent, the last one is kept.
        for (Intent sent : shadowOf(TestData.app()).getBroadcastIntents()) {
            if ("SMALL_WIDGET_UPDATE".equals(sent.getAction())) {
                update = sent;
            }
        }
        // With a default of false, only an explicit true passes.
        assertTrue(update.getBooleanExtra("need_load_from_internet", false));
        assertEquals(1, TestData.broadcasts("UPDATE_WITH_RELOAD_RUBRIC_ACTION"));
    }
}
