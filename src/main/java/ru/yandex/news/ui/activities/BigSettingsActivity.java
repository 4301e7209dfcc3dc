/*
 * Builds a settings screen where the user picks a city, a release language and which rubrics to
 * show, and keeps the rubric table and the widgets in step with those choices. On resume it
 * registers for "TASK_RESULT" broadcasts and asks WidgetUpdateService to load the rubric list,
 * either for the selected region or for stored coordinates. When an OK result tagged for this
 * screen arrives, rubrics are read from the database and shown as check boxes under a "check all"
 * box, and each tick is written to the rubrics table at once. Changing the region or language
 * setting marks the settings as changed and reloads rubrics from the network. On pause that
 * changed flag is forwarded to both widgets in their update broadcasts.
 */
package ru.yandex.news.ui.activities;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obbetro.commonutils.ui.controls.DelayProgressDialog;
import com.yandex.metrica.YandexMetrica;
import com.yandex.mobile.news.service.TaskResult;

import java.util.List;

import ru.yandex.news.R;
import ru.yandex.news.beans.Region;
import ru.yandex.news.beans.Rubric;
import ru.yandex.news.db.DBHelper;
import ru.yandex.news.db.Table;
import ru.yandex.news.network.CustomerType;
import ru.yandex.news.network.DataType;
import ru.yandex.news.service.WidgetUpdateService;
import ru.yandex.news.utils.Util;

/**
 * Settings activity, contain certain regions and certain categories that are
 * available for settings and to load
 *
 */
public class BigSettingsActivity extends BaseSettingsActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Request code passed to startActivityForResult when the city entry opens ChooseCityActivity.
     */
    public static final int REQUEST_CODE = 12343432;

    /**
     * Rubrics last read from the database by addRubric. It is null until the first successful
     * load, and each rubric check box uses its rubric's alias as its preference key.
     */
    private List<Rubric> rubricList;

    /**
     * Marker searched for in the text form of a TaskResult to tell rubric list results apart from
     * other task results.
     */
    public static final String RUBRIC_LIST = "rubric_list";
    public static final String CITY_KEY = "city_key";
    public static final String RUBRICS = "rubrics";
    public static final String CHECK_ALL = "check_all";
    /**
     * Values written to the checked column of the rubrics table by updateDataBase.
     */
    public static final int CHECKED = 1;
    public static final int NOT_CHECKED = 0;
    /**
     * Language codes. RU + UK, that is "ruuk", is saved in onResume when the stored UA release
     * language is neither code on its own.
     */
    public static final String RU = "ru";
    public static final String UA = "UA";
    public static final String UK = "uk";

    /**
     * Shown while the service loads rubrics. Cancelling it finishes the activity, as set up in
     * updateRubricList.
     */
    private DelayProgressDialog progressDialog;
    private Preference cityPreference;

    /**
     * Whether the settings changed, read from Util in onCreateView and again in onPause. onResume
     * passes it as the refresh flag, and onPause sends it to the widgets.
     */
    private boolean bigSettingsChangesStatus;

    @Override
    public void onCreateView() {
        // The preferences must be inflated before findPreference can return the city entry below.
        addPreferencesFromResource(R.xml.activity_settings);
        progressDialog = new DelayProgressDialog(this,
                getString(R.string.pd_data_load_msg));
        cityPreference = findPreference(CITY_KEY);
        cityPreference
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(BigSettingsActivity.this,
                                ChooseCityActivity.class);
                        // When this screen comes back, onResume runs again and rereads the region
                        // from Util, so the summary shows whatever is stored there.
                        startActivityForResult(intent, REQUEST_CODE);
                        return true;
                    }
                });
        bigSettingsChangesStatus = Util.isBigSettingsChanges(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        YandexMetrica.onResumeActivity(this);
        Util.saveIsReleaseChange(this, false);
        // The listener and receiver are registered here and removed in onPause, so they only act
        // while the screen is in front. A TASK_RESULT sent while paused is not seen.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        registerReceiver(broadcastReceiver, new IntentFilter("TASK_RESULT"));
        // Requests the rubric list each time the screen comes to the front, refreshing from the
        // network only if the saved changes flag was set.
        updateRubricList(bigSettingsChangesStatus);
        if (cityPreference != null) {
            // Choosing a city needs the network, so the entry is disabled while offline.
            cityPreference.setEnabled(Util.isNetworkAvailable(this));
            Region region = Util.getRegionPrefs(this);
            // A region counts only if it has a non-empty id and is marked selected. Otherwise the
            // summary shows the automatic choice, and the same text goes to the metrics event.
            if (region != null && !TextUtils.isEmpty(region.getId())
                    && region.isSelected()) {
                cityPreference.setSummary(region.getTitle());
                YandexMetrica.reportEvent("Город " + region.getTitle());
            } else {
                cityPreference.setSummary(getString(R.string.auto));
                YandexMetrica.reportEvent("Город " + getString(R.string.auto));
            }
        }
        if (Util.getReleaseType(this).equals(UA)) {
            String release = Util.getUAReleaseLanguage(this);
            // Example: a stored value of "" or "en" is neither "uk" nor "ru", so "ruuk" is saved
            // before the language list is added.
            if (!release.equals(UK) && !release.equals(RU)) {
                Util.saveUAReleaseLanguage(this, RU + UK);
            }
            addReleaseUALanguages();
        }
    }

    /**
     * Null-safe setter used by addCheckBox when a first-start rubric names the user's region.
     */
    private void setCityPrefsSummary(String summary) {
        if (cityPreference != null) {
            cityPreference.setSummary(summary);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        YandexMetrica.onPauseActivity(this);
        // update widget if settings changes
        bigSettingsChangesStatus = Util.isBigSettingsChanges(this);
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        unregisterReceiver(broadcastReceiver);
        // Dismiss the dialog so it does not stay up after the screen is paused.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismissProgressDelayed();
        }
        // Both widgets get the same need_load_from_internet value, taken from the changes flag.
        Intent bigWidgetUpdate = new Intent("ru.yandex.news.utils.Actions.BIG_WIDGET_UPDATE");
        bigWidgetUpdate.putExtra("need_load_from_internet",
                bigSettingsChangesStatus);
        sendBroadcast(bigWidgetUpdate);
        Intent smallWidgetUpdate = new Intent("SMALL_WIDGET_UPDATE");
        smallWidgetUpdate.putExtra("need_load_from_internet",
                bigSettingsChangesStatus);
        sendBroadcast(smallWidgetUpdate);
        // addCheckBox reads getWidgetSettingsFirstStart before copying a rubric title into the
        // region name, so the first-start state is saved here while it is still set.
        if (Util.getWidgetSettingsFirstStart(this)) {
            Util.saveWidgetSettingsFirstStart(this);
        }
        Log.d("big_setting_ls", "onPause");
    }
    @Override
    public Context getCurrentContext() {
        return this;
    }

    @Override
    public ListPreference getPersonificationPreference() {
        // Looked up by the key held in a string resource. The cast assumes the entry is a
        // ListPreference, and the result is null if the screen has no such entry.
        return (ListPreference) findPreference(getResources().getString(
                R.string.theme_key));
    }

    @Override
    public ListPreference getReleasePreference() {
        return (ListPreference) findPreference(getResources().getString(
                R.string.region_key));
    }

    @Override
    public void addReleaseUALanguages() {
        Log.d("big settings", "add ua release");
        PreferenceCategory category = (PreferenceCategory) findPreference(
                getString(R.string.lang_category_key));
        if (category != null) {
            ListPreference languageListPreference = (ListPreference) category
                    .findPreference(
                            getString(R.string.languages_key));
            if (languageListPreference == null) {
                languageListPreference = new ListPreference(this);
                languageListPreference.setKey(getString(R.string.languages_key));
                languageListPreference.setEntries(R.array.languages_name);
                languageListPreference.setEntryValues(R.array.languages_values);
                languageListPreference
                        .setTitle(getString(R.string.languages_category));
                // A dialog title is set only when no UA language is stored yet.
                if (TextUtils.isEmpty(Util.getUAReleaseLanguage(this))) {
                    languageListPreference.setDialogTitle(
                            getString(R.string.languages_category));
                }
                // Likewise, a default value is set only when no first UA language is stored.
                if (TextUtils.isEmpty(Util.getFirstUAReleaseLanguage(this))) {
                    languageListPreference.setDefaultValue(
                            getString(R.string.languages_category));
                }
                String languageSummary = Util
                        .getStoriesLanguageSummary(this);
                languageListPreference.setSummary(languageSummary);
                // Final copy so that the anonymous listener can update the summary.
                final ListPreference finalLanguageListPreference = languageListPreference;
                languageListPreference
                        .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(
                                    Preference preference, Object newValue) {
                                // The summary is built from the new value before it is stored.
                                // Returning true lets the value persist, which then fires
                                // onSharedPreferenceChanged with the languages key.
                                finalLanguageListPreference.setSummary(
                                        Util.getLanguageSummary(
                                        BigSettingsActivity.this,
                                        (String) newValue));
                                return true;
                            }
                        });
            }
            category.addPreference(languageListPreference);
        }

    }

    /**
     * Method update sql db
     * @param rubricAlias alias of rubrick
     * @param checkStatus  //1 if rubric is checked, 0 if not
     */
    private void updateDataBase(String rubricAlias, int checkStatus) {
        // Sets the checked column of every row in the rubrics table whose alias equals
        // rubricAlias. If no row matches, nothing changes. Example: ("sport", CHECKED) writes 1 to
        // the sport row.
        ContentResolver contentResolver = getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put("checked", checkStatus);
        String selection = "alias = ?";
        contentResolver.update(Table.Rubrics.CONTENT_URI, contentValues,
                selection, new String[] { rubricAlias });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        Log.d("preferschange", key);
        // Only region and language changes act here. They save the changed flag and force a
        // network reload of the rubrics. Rubric boxes are not persistent, so ticking them never
        // reaches this method.
        if (key.equals(getString(R.string.region_key)) || key.equals(
                getString(R.string.languages_key))) {
            Util.saveBigSettingsChangesStatus(this, true);
            updateRubricList(true);
        }
    }

    /**
     * True unless some rubric that has a check box on screen is unticked. Rubrics without a box,
     * such as the skipped index rubric, are ignored, and a null or empty list gives true.
     */
    private boolean isAllRubricChecked() {
        if (rubricList != null) {
            int N = rubricList.size();
            for (int i = 0; i < N; i++) {
                String alias = rubricList.get(i).getAlias();
                if (findPreference(alias) != null) {
                    if (!((CheckBoxPreference) findPreference(alias))
                            .isChecked()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("big_setting_ls", "onConfigurationChanged");
    }

    private void addCheckBox(final Rubric rubric, PreferenceCategory category) {
        final CheckBoxPreference checkBoxPreference = new CheckBoxPreference(
                this);
		// The rubric with alias "index" gets no check box at all.
		if (!"index".equals(rubric.getAlias())) {
        checkBoxPreference.setKey(rubric.getAlias());
			// On first start, the rubric marked as the user's region (getUserRegion() == 1)
			// supplies both the saved region name and the city summary.
			if (Util.getWidgetSettingsFirstStart(this) && rubric
					.getUserRegion() == 1) {
				Util.saveRegionName(this, rubric.getTitle());
				setCityPrefsSummary(rubric.getTitle());
			}
        checkBoxPreference.setChecked(rubric.isChecked());
        checkBoxPreference.setTitle(rubric.getTitle());
        // Not persistent: the ticked state lives in the rubrics table through updateDataBase, not
        // in shared preferences.
        checkBoxPreference.setPersistent(false);
        checkBoxPreference.setLayoutResource(R.layout.check_box_layout);
        checkBoxPreference
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // A click listener runs after the box has toggled, so isChecked already
                        // holds the new state.
                        YandexMetrica.reportEvent(
                                rubric.getTitle() + " "
                                        + checkBoxPreference.isChecked());
                        if (checkBoxPreference.isChecked()) {
                            updateDataBase(rubric.getAlias(),
                                    CHECKED);
                            // Ticking the last unticked box also ticks check all, while unticking
                            // any box always clears it.
                            if (isAllRubricChecked()) {
                                CheckBoxPreference checkAll = (CheckBoxPreference) findPreference(
                                        CHECK_ALL);
                                checkAll.setChecked(true);
                            }
                        } else {
                            updateDataBase(rubric.getAlias(),
                                    NOT_CHECKED);
                            CheckBoxPreference checkAll = (CheckBoxPreference) findPreference(
                                    CHECK_ALL);
                            checkAll.setChecked(false);
                        }
                        return true;
                    }
                });
        category.addPreference(checkBoxPreference);

        // Applies an edit that changes no values.
        category.getSharedPreferences().edit().apply();
        }
    }

    /**
     * Sets every rubric check box on screen to isChecked and writes the same state for each rubric
     * to the database. Rubrics without a box are left alone. rubricList must be non-null here,
     * which holds once the receiver has called addRubric.
     */
    private void checkRubric(boolean isChecked) {
        int size = rubricList.size();
        for (int i = 0; i < size; i++) {
            Rubric rubric = rubricList.get(i);
            Preference preference = findPreference(rubric.getAlias());
            if (preference instanceof CheckBoxPreference) {
                CheckBoxPreference cb = (CheckBoxPreference) preference;
                cb.setChecked(isChecked);
                updateDataBase(rubric.getAlias(),
                        isChecked ? CHECKED
                                : NOT_CHECKED);
            }
        }
    }

    /**
     * if db is not empty insert data from it. if db is empty start WidgetUpdate service
     */
    private void addRubric() {
        // The category is cleared first so that a reload does not duplicate boxes. It then holds
        // only a fresh check all box.
        removeRubricList();
        String key = Util.getRubricKey(this);
        // The key is the unique key that the receiver saved from the last TASK_RESULT.
        rubricList = DBHelper.loadAllRubricList(this, key);
        if (!rubricList.isEmpty()) {
            PreferenceCategory category = (PreferenceCategory) findPreference(
                    getString(R.string.rubric_key));
            for (int i = 0; i < rubricList.size(); i++) {
                addCheckBox(rubricList.get(i), category);
            }
        } else {
            // An empty result asks the service again without forcing a network refresh.
            updateRubricList(false);
        }
    }

    private void updateRubricList(boolean needLoadFromInternet) {
        // Cancelling the dialog closes the whole screen.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        // The dialog is shown only when online, but the service is started either way.
        if (Util.isNetworkAvailable(this))
            progressDialog.showProgressDelayed();
        Region region = Util.getRegionPrefs(this);
        Intent intent = new Intent(this, WidgetUpdateService.class);
        intent.putExtra("customer_type", CustomerType.BIG_SETTINGS);
        // A selected region with an id loads rubrics together with that city. Otherwise all
        // rubrics are requested for the stored coordinates.
        if (region != null && !TextUtils.isEmpty(region.getId())
                && region.isSelected()) {
            intent.putExtra("refresh", needLoadFromInternet);
            intent.putExtra("region_key", region.getId());
            intent.putExtra("type_of_loaded_data",
                    DataType.ALL_RUBRIC_WITH_CITY);
            Log.d("start_service", "sett update rubric else");
            startService(intent);
        } else {
            intent.putExtra("type_of_loaded_data", DataType.ALL_RUBRIC);
            intent.putExtra("refresh", needLoadFromInternet);
            // if rubrics Region is null then load from the current point
            double lat = Util.getLat(this);
            double lng = Util.getLng(this);
            intent.putExtra("lat_extra", lat);
            intent.putExtra("lng_extra_key", lng);
            Log.d("start_service", "sett update rubric reg null");
            startService(intent);
        }

    }

    private void removeRubricList() {
        PreferenceCategory category = (PreferenceCategory) findPreference(
                getString(R.string.rubric_key));
        // removeAll drops every rubric box and the old check all box.
        category.removeAll();
        CheckBoxPreference firstTypeBox = new CheckBoxPreference(this);
        firstTypeBox.setKey(CHECK_ALL);
        firstTypeBox.setTitle(getString(R.string.check_all));
        // This state is only provisional, because the rubric boxes are gone. The receiver sets
        // check all again after addRubric has rebuilt them.
        firstTypeBox.setChecked(isAllRubricChecked());
        firstTypeBox.setLayoutResource(R.layout.check_box_layout);
        category.addPreference(firstTypeBox);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every TASK_RESULT broadcast has its unique key saved as the rubric key, whichever
            // screen started the task.
            if (intent.getAction().equals("TASK_RESULT")) {
				TaskResult result = intent.getParcelableExtra("TASK_RESULT");
                Util.saveRubricKey(context, result.getUniqueKey());
                CustomerType customerType = (CustomerType) intent
                        .getSerializableExtra("customer_type");
                // Only rubric list results started for this settings screen are handled. Other
                // results stop here.
                if (result.toString().contains(RUBRIC_LIST) && CustomerType.BIG_SETTINGS
                        .equals(customerType)) {
                        if (result
                                .getTaskResult() == TaskResult.TASK_RESULT_OK) {
                            // On success the boxes are rebuilt from the database. The new check
                            // all box then gets its state and a listener that applies its new
                            // value to every rubric.
                            progressDialog.dismissProgressDelayed();
                            addRubric();
                            CheckBoxPreference checkBoxPreference = ((CheckBoxPreference) findPreference(
                                    CHECK_ALL));
                            checkBoxPreference.setChecked(isAllRubricChecked());
                            checkBoxPreference
                                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                                        @Override
                                        public boolean onPreferenceChange(
                                                Preference preference,
                                                Object newValue) {
                                            YandexMetrica.reportEvent("Выбор всех рубрик");
                                            checkRubric((Boolean) newValue);
                                            return true;
                                        }
                                    });
                        } else if (result.getTaskResult() == TaskResult.TASK_RESULT_ERROR_NETWORK) {
                            // A network failure closes the dialog and shows the no-internet
                            // message.
                            progressDialog.dismiss();
                            Toast.makeText(BigSettingsActivity.this,
                                    getString(R.string.no_internet_err_msg),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Any other failure closes the dialog and shows the no-data message.
                            progressDialog.dismiss();
                            Toast.makeText(BigSettingsActivity.this,
                                    getString(R.string.no_data_err_msg),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        };
    }
