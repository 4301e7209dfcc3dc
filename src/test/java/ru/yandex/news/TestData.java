package ru.yandex.news;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.yandex.mobile.news.db.Table.RequestState;
import com.yandex.mobile.news.service.StateManager;
import com.yandex.mobile.news.service.TaskResult;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

import ru.yandex.news.beans.Rubric;
import ru.yandex.news.beans.Story;
import ru.yandex.news.db.Table;
import ru.yandex.news.network.CustomerType;
import ru.yandex.news.service.WidgetUpdateService;
import ru.yandex.news.utils.ContentValuesHelper;

/**
 * What the tests put into the app's providers, and how they hand on what the system would: the
 * service intents the app starts, and the task results that a signed request would bring.
 */
final class TestData {

    /** The unique key of every task as written: request signing yields an empty URL. */
    static final String KEY = "";

    private TestData() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void rubrics(String... aliasAndTitle) {
        keyedRubrics(KEY, aliasAndTitle);
    }

    static void keyedRubrics(String key, String... aliasAndTitle) {
        for (int i = 0; i < aliasAndTitle.length; i += 2) {
            app().getContentResolver().insert(Table.Rubrics.CONTENT_URI, ContentValuesHelper
                    .getRubricContentValues(new Rubric(aliasAndTitle[i], aliasAndTitle[i + 1]), key));
        }
    }

    static void stories(String alias, int count, String pictureUrl) {
        for (int i = 1; i <= count; i++) {
            app().getContentResolver().insert(Table.Stories.CONTENT_URI, ContentValuesHelper.getStoriesContentValues(
                    new Story(i, "id" + i, alias + " story " + i, alias, pictureUrl, "http://news.test/" + i), KEY));
        }
    }

    /**
     * What the phone's radios see: the GSM cell it is registered in and a neighbour, and a Wi-Fi
     * scan with two access points, the locator stand-in knowing the cells and the first of them.
     */
    static void radio() {
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(Arrays.asList(
                cell(true, 10231, -60), cell(false, 10232, -90)));
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("home", "00:1a:2b:3c:4d:01", "", -50, 2412),
                ShadowScanResult.newInstance("cafe", "00:1a:2b:3c:4d:99", "", -40, 2437)));
    }

    private static CellInfo cell(boolean registered, int id, int dbm) {
        return CellInfoGsmBuilder.newBuilder().setRegistered(registered)
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("250").setMnc("01").setLac(7701).setCid(id).build())
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(dbm).build()).build();
    }

    /** Marks the task key as loaded just now, so a task serves its stored data. */
    static void requestDone() {
        requestState(KEY, StateManager.DONE, System.currentTimeMillis());
    }

    static void requestState(String key, int state, long time) {
        ContentValues values = new ContentValues();
        values.put(RequestState.COLUMN_KEY, key);
        values.put(RequestState.COLUMN_STATE, state);
        values.put(RequestState.COLUMN_CREATE_TIME, time);
        app().getContentResolver().insert(RequestState.CONTENT_URI, values);
    }

    /** A task result as it comes through a broadcast, its task info left behind. */
    static TaskResult result(int code, String key, TaskResult.TaskInfoType type) {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(code);
        parcel.writeString(key);
        parcel.writeInt(-1);
        parcel.writeByte((byte) 0);
        parcel.writeInt(type == null ? -1 : type.ordinal());
        parcel.setDataPosition(0);
        TaskResult result = TaskResult.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return result;
    }

    /** The next WidgetUpdateService intent that the app started, other services passed over. */
    static Intent nextDataRequest() {
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedService();
            assertNotNull("no data request", intent);
        } while (!WidgetUpdateService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** Sends the TASK_RESULT broadcast as WidgetUpdateService does. */
    static void broadcastResult(TaskResult result, CustomerType customer) {
        app().sendBroadcast(new Intent(WidgetUpdateService.TASK_RESULT)
                .putExtra(WidgetUpdateService.TASK_RESULT, result).putExtra("customer_type", customer));
        idle();
    }

    /** Lets background threads run, the clock moving on, until the check holds. */
    static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    static void forgetRequests() {
        while (shadowOf(app()).getNextStartedService() != null) {
            // passed over
        }
    }

    /**
     * Runs the service for the app's next data request and waits for its TASK_RESULT, and a moment
     * more for the broadcast, recorded first, to be queued to the receivers.
     */
    static void serveNextDataRequest() {
        int before = broadcasts(WidgetUpdateService.TASK_RESULT);
        Robolectric.buildService(WidgetUpdateService.class, nextDataRequest()).create().startCommand(0, 1);
        try {
            for (int i = 0; i < 250 && broadcasts(WidgetUpdateService.TASK_RESULT) == before; i++) {
                Thread.sleep(20);
            }
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    static int broadcasts(String action) {
        int count = 0;
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
