/*
 * Gathers cell and Wi-Fi data for a location lookup. update reads the operator codes, GSM area and
 * cell ids, network country and Wi-Fi scan results from system services, then waits for the signal
 * level listener. retrieve runs update and formats the values with LBSInfoFormatter. The getters
 * return null until update has filled them in. A failed part, a non-GSM cell or disabled Wi-Fi
 * leaves the earlier values in place.
 */
package ru.yandex.common.location;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.util.List;

import ru.yandex.common.util.Log;

public class LocationInfoRetriever {
    public static final String TAG = "[YSearch:LocationInfoRetriever]";
    private String mcc, mnc;
    private String country;
    private Integer cid, lac;
    private TelephonyManager telephonyManager;
    private List<ScanResult> wifiAPs;
    private WifiManager wifiManager;
    /**
     * Upper bound, in milliseconds, that update waits for the signal level.
     */
    private final int MAX_SIGNAL_LEVEL_WAIT_TIME = 5000;
    private SignalLevelListener signalLevelListener;
    private Context context;

    public LocationInfoRetriever(final Context context) {
        this.context = context;
        signalLevelListener = new SignalLevelListener(context);
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public Integer getLac() {
        return lac;
    }

    public Integer getCid() {
        return cid;
    }

    public int getSignalStrength() {
        return signalLevelListener.getSignalStrength();
    }

    public List<ScanResult> getWifiAPs() {
        return wifiAPs;
    }

    public String getCountry() {
        return country;
    }

    public void update() {
        Log.d(TAG, "LocationInfo retrieving started");
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // CELL Part
        try {
            String mccAndMnc = telephonyManager.getNetworkOperator();
            // The operator string is the three-digit MCC followed by the MNC, so "25001" splits
            // into "250" and "01". A string of three or fewer characters clears both.
            if (mccAndMnc != null && mccAndMnc.length() > 3) {
                mcc = mccAndMnc.substring(0, 3);
                mnc = mccAndMnc.substring(3);
            } else {
                mcc = mnc = null;
            }

            CellLocation cellLocation = telephonyManager.getCellLocation();
            // Only GSM locations carry these ids; other cell types leave lac and cid as they were.
            if (cellLocation != null && cellLocation instanceof GsmCellLocation) {
                GsmCellLocation gsmLocation = (GsmCellLocation) cellLocation;
                lac = gsmLocation.getLac();
                cid = gsmLocation.getCid();
            }

            country = telephonyManager.getNetworkCountryIso();
        } catch (Exception e) {
            Log.e(TAG, "Exception in LocationInfoRetriever in CELL Part", e);
        }

        // WIFI Part
        try {
            // With Wi-Fi off, the previous scan list is kept, and it stays null if no scan has
            // been taken yet.
            if (wifiManager.isWifiEnabled()) {
                wifiAPs = wifiManager.getScanResults();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in LocationInfoRetriever in WIFI Part", e);
        }

        // signal level part
        try {
            // wait needs the listener's monitor held. It releases the lock while waiting and
            // returns when the listener object is notified or after five seconds.
            synchronized (signalLevelListener) {
                signalLevelListener.listenUntilRetrieved();
                signalLevelListener.wait(MAX_SIGNAL_LEVEL_WAIT_TIME);
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "Exception in LocationInfoRetriever", e);
        }
        Log.d(TAG, "LocationInfo retrieving completed");
    }

    public String retrieve() {
        // Blocks the caller for as long as update waits, which is up to about five seconds for the
        // signal part.
        update();
        return LBSInfoFormatter.format(getMcc(), getMnc(), getLac(), getCid(), signalLevelListener.getSignalStrength(), getWifiAPs());
    }
}
