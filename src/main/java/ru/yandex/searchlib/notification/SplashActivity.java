/*
 * Shows an opt-in screen for the notification bar and records the user's answer. onCreate reads
 * the button mode from manifest meta-data and shows either a one-button or a two-button layout. It
 * wires the yes, no and ok buttons: each stores a status code in NotificationPreferences, restarts
 * NotificationService, reports a stat and finishes. Yes and ok also call turnOffSplashScreen and
 * may create a home-screen shortcut, guarded by a marker file on external storage that
 * checkIsShortcutExists reads and registerShortcut writes. The back key records its own status,
 * and a repeated back press in two-button mode becomes the no code.
 */
package ru.yandex.searchlib.notification;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import ru.yandex.ClidApplication;
import ru.yandex.common.clid.ClidManager;
import ru.yandex.common.util.Log;
import ru.yandex.common.util.Reflect;
import ru.yandex.searchlib.R;
import ru.yandex.searchlib.StatCollector;

public class SplashActivity extends Activity {
    private static final String TAG = "[YSearch:SplashActivity]";

    private static final String KEY_SPLASH_BUTTONS = "ru.yandex.nbar.splash.buttons";
    /**
     * Starts at 2 and is overwritten by initSplashButtonsCount. Being static, the value read from
     * the manifest stays for later instances in the same process, and onKeyDown reads it as well.
     */
    private static int SPLASH_BUTTONS_COUNT = 2;

    /**
     * Path under the external storage root. Only the existence of this file decides whether a
     * shortcut is created; its content is written here but never read.
     */
    public static final String KEY_SHORTCUT_FILE = "yamobile/yshortcut";

    /**
     * Starts the screen from the application context rather than an Activity, which is why
     * FLAG_ACTIVITY_NEW_TASK is added; startActivity from a non-Activity context requires it.
     */
    public static void actionStartActivity() {
        Intent intent = new Intent(ClidApplication.getAppContext(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ClidApplication.getAppContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.searchlib_z_z_splashscreen);
        // Must run before the branch below, because it sets the count that picks the button group.
        initSplashButtonsCount();

        StatCollector.getInstance(ClidApplication.getAppContext()).logAction("splash_show");

        // In one-button mode notifications are enabled as soon as the screen appears, before any
        // button is pressed.
        if (SPLASH_BUTTONS_COUNT == 1) {
            findViewById(R.id.splash_screen_btn_one).setVisibility(View.VISIBLE);
            findViewById(R.id.splash_screen_btn_two).setVisibility(View.GONE);
            NotificationPreferences.setIsNotificationEnabled(true);
            NotificationService.restartOnSettingChanged(getApplicationContext());
        } else {
            findViewById(R.id.splash_screen_btn_one).setVisibility(View.GONE);
            findViewById(R.id.splash_screen_btn_two).setVisibility(View.VISIBLE);
        }
        // The text choice depends on the host package and, for other packages, on whether the
        // shortcut marker already exists.
        initSplashScreenText();

        findViewById(R.id.splash_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the no handler, this one calls turnOffSplashScreen.
                NotificationPreferences.turnOffSplashScreen();
                NotificationPreferences.setIsNotificationEnabled(true);
                NotificationPreferences.setNotificationStatusCode(
                        NotificationPreferences.NOTIFICATION_STATUS_CODE_YES);
                NotificationService.restartOnSettingChanged(
                        ClidApplication.getAppContext(), ClidManager.getActiveBarApplication());
                StatCollector.getInstance(ClidApplication.getAppContext()).setSplashScreenStatus(
                        StatCollector.SPLASH_SCREEN_YES);

                StatCollector.getInstance(ClidApplication.getAppContext()).logAction("splash_yes");

                // Shortcut creation is tried only on a positive answer, and before finish(), while
                // this Activity is still the Context used for resources and sendBroadcast.
                maybeCreateShortcut();
                finish();
            }
        });
        findViewById(R.id.splash_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No leaves turnOffSplashScreen uncalled and never tries to create a shortcut.
                NotificationPreferences.setIsNotificationEnabled(false);
                NotificationPreferences.setNotificationStatusCode(
                        NotificationPreferences.NOTIFICATION_STATUS_CODE_NO);
                NotificationService.restartOnSettingChanged(
                        ClidApplication.getAppContext(), ClidManager.getActiveBarApplication());
                StatCollector.getInstance(ClidApplication.getAppContext()).setSplashScreenStatus(
                        StatCollector.SPLASH_SCREEN_NO);

                StatCollector.getInstance(ClidApplication.getAppContext()).logAction("splash_no");

                finish();
            }
        });
        findViewById(R.id.splash_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationPreferences.turnOffSplashScreen();
                NotificationPreferences.setIsNotificationEnabled(true);
                NotificationPreferences.setNotificationStatusCode(
                        NotificationPreferences.NOTIFICATION_STATUS_CODE_OK);
                NotificationService.restartOnSettingChanged(
                        ClidApplication.getAppContext(), ClidManager.getActiveBarApplication());
                StatCollector.getInstance(ClidApplication.getAppContext()).setSplashScreenStatus(
                        StatCollector.SPLASH_SCREEN_OK);

                StatCollector.getInstance(ClidApplication.getAppContext()).logAction("splash_ok");

                maybeCreateShortcut();
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish() so that it applies to the closing transition; both
        // animation ids are 0.
        Reflect.overridePendingTransition(this, 0, 0);
    }

    /**
     * Check if app has type of splash button via meta-data <meta-data android:name="ru.yandex.nbar.splash.buttons" android:value="1" /> in manifest file
     */
    private void initSplashButtonsCount() {
        try {
            // GET_META_DATA is needed, or metaData comes back null. A missing key keeps the
            // default 2, so only an explicit value of 1 selects the one-button branch in onCreate;
            // any other value takes the two-button branch.
            ApplicationInfo info = getPackageManager().
                    getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                SPLASH_BUTTONS_COUNT = info.metaData.getInt(KEY_SPLASH_BUTTONS, 2);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, the count keeps its previous value.
            e.printStackTrace();
        }
    }

    /**
     * If app is different with Search+, we should show different text for Applications
     */
    private void initSplashScreenText() {
        // The hard-coded package hides the generic text and the block of lines; any other package
        // shows them.
        if ("ru.yandex.searchplugin".equals(getPackageName())) {
            findViewById(R.id.splash_screen_text_searchplugin).setVisibility(View.VISIBLE);
            findViewById(R.id.splash_screen_text_not_searchplugin).setVisibility(View.GONE);
            findViewById(R.id.splash_screen_text_lines).setVisibility(View.GONE);
        } else {
            findViewById(R.id.splash_screen_text_searchplugin).setVisibility(View.GONE);
            findViewById(R.id.splash_screen_text_not_searchplugin).setVisibility(View.VISIBLE);
            findViewById(R.id.splash_screen_text_lines).setVisibility(View.VISIBLE);

            if (checkIsShortcutExists()) {
                findViewById(R.id.splash_screen_text_line2).setVisibility(View.GONE);
            } else {
                findViewById(R.id.splash_screen_text_line2).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here, and the event is still passed to super, so default
        // back handling is kept.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode ==
                KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "BACK PRESSED");
            if (SPLASH_BUTTONS_COUNT == 2) {
                // In two-button mode the first press stores the back code, and a press made while
                // that code is still stored replaces it with no; for example back, back stores
                // BACK and then NO.
                if (NotificationPreferences.getNotificationStatusCode() == NotificationPreferences.NOTIFICATION_STATUS_CODE_BACK) {
                    // back button pressed 2 times
                    NotificationPreferences.setNotificationStatusCode(
                            NotificationPreferences.NOTIFICATION_STATUS_CODE_NO);
                } else {
                    NotificationPreferences.setNotificationStatusCode(
                            NotificationPreferences.NOTIFICATION_STATUS_CODE_BACK);
                }
            } else {
                // not 2 but 1
                NotificationPreferences.setNotificationStatusCode(NotificationPreferences.NOTIFICATION_STATUS_CODE_OK);
            }
            // The stat records back whichever status code was stored above.
            StatCollector.getInstance(ClidApplication.getAppContext()).setSplashScreenStatus(
                    StatCollector.SPLASH_SCREEN_BACK);

            StatCollector.getInstance(ClidApplication.getAppContext()).logAction("splash_back");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Creates a shortcut only for packages other than the hard-coded one, and only when no marker
     * exists. It also needs registerShortcut to have written the marker, so a failed write means
     * no shortcut.
     */
    private void maybeCreateShortcut() {
        Log.d(TAG, "MAYBE CREATE SHORTCUT!");
        if (!"ru.yandex.searchplugin".equals(getPackageName())) {
            if (!checkIsShortcutExists()) {
                if (registerShortcut()) {
                    createShortcut();
                    Log.d(TAG, "SHORTCUT CREATED!");
                }
            }
        }
    }

    /**
     * Builds the launcher install-shortcut broadcast. The shortcut opens an ACTION_VIEW intent on
     * a URL formatted from a string resource with the local clid, looked up with the same package
     * and label key used in registerShortcut, and shows the library icon and name. The broadcast
     * names no receiver, so only a launcher listening for this action adds the shortcut.
     */
    private void createShortcut() {
        String shortcutUrl = getString(R.string.searchlib_shortcut_url,
                ClidManager.getInstance().getLocalClid("ru.yandex.searchplugin", "label"));
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource
                .fromContext(this, R.drawable.searchlib_icon);
        Intent launchIntent = new Intent(Intent.ACTION_VIEW);
        launchIntent.setData(Uri.parse(shortcutUrl));

        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.searchlib_shortcut));
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        sendBroadcast(intent);
    }

    /**
     * Reports false only when storage is mounted and the shortcut file is missing.
     */
    private boolean checkIsShortcutExists() {
        // When storage is not mounted the answer is true, so callers skip both the shortcut and
        // the extra text line.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory(), KEY_SHORTCUT_FILE);
            if (!file.exists()) {
                Log.d(TAG, "CHECK IS SHORTCUT EXISTS: FALSE");
                return false;
            }
        }
        Log.d(TAG, "CHECK IS SHORTCUT EXISTS: TRUE");
        return true;
    }

    /**
     * Returns false when the marker already exists or writing it fails. When storage is not
     * mounted it returns true without writing anything, although maybeCreateShortcut calls it only
     * after checkIsShortcutExists reported false, which needs mounted storage.
     */
    private boolean registerShortcut() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory(), KEY_SHORTCUT_FILE);
            if (file.exists()) {
                Log.d(TAG, "SHORTCUT REGISTERED: FALSE");
                return false;
            }
            try {
                // The file is opened in append mode but reached only when it does not exist yet.
                // It gets one line: version, current millis, package name and clid, separated by
                // spaces. A missing parent folder is made first.
                file.getParentFile().mkdirs();
                BufferedWriter buffWriter = new BufferedWriter(new FileWriter(file, true));
                buffWriter.write(String.valueOf(ClidApplication.getSearchlibVersionNumber()));
                buffWriter.write(" ");
                buffWriter.write(String.valueOf(System.currentTimeMillis()));
                buffWriter.write(" ");
                buffWriter.write(getPackageName());
                buffWriter.write(" ");
                buffWriter.write(ClidManager.getInstance().getClidItem("ru.yandex.searchplugin", "label").getClid());
                buffWriter.write("\n");
                buffWriter.close();
            } catch (IOException e) {
                // Any IOException counts as a failure, so no shortcut is created for this answer.
                Log.e(TAG, "Insufficient permissions while writing to shortcut file", e);
                Log.d(TAG, "SHORTCUT REGISTERED: FALSE");
                return false;
            }
        }
        Log.d(TAG, "SHORTCUT REGISTERED: TRUE");
        return true;
    }

}
