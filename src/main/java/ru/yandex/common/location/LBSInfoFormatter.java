package ru.yandex.common.location;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * The cell and Wi-Fi data as the "geolocation" value of a location-aware search:
 * "mcc:mnc:lac:cid:signal" for the cell, then ";mac:level" for each access point. Unknown parts
 * are left empty.
 */
public class LBSInfoFormatter {

    public static String format(String mcc, String mnc, Integer lac, Integer cid, int signal,
                                List<ScanResult> wifi) {
        StringBuilder sb = new StringBuilder();
        sb.append(mcc != null ? mcc : "").append(':').append(mnc != null ? mnc : "").append(':')
                .append(lac != null ? lac : "").append(':').append(cid != null ? cid : "").append(':')
                .append(signal != SignalLevelListener.UNKNOWN ? String.valueOf(signal) : "");
        if (wifi != null) {
            for (ScanResult ap : wifi) {
                sb.append(';').append(ap.BSSID).append(':').append(ap.level);
            }
        }
        return sb.toString();
    }
}
