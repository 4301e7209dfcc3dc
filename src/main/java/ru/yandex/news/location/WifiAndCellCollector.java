package ru.yandex.news.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.CellIdentityGsm;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.news.beans.GSMCells;
import ru.yandex.news.beans.WifiNetworks;

/**
 * Collects the GSM cells and the Wi-Fi scan for the locator and hands them to the listener: each
 * time a scan completes while collecting, and at once on locatorRequest().
 */
public class WifiAndCellCollector {

    private final Context context;
    private final LbsLocationListener listener;
    private final WifiManager wifiManager;
    private final TelephonyManager telephonyManager;
    private boolean collecting = false;

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            locatorRequest();
        }
    };

    public WifiAndCellCollector(Context context, LbsLocationListener listener) {
        this.context = context;
        this.listener = listener;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void startCollect() {
        if (!collecting) {
            context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            collecting = true;
        }
        if (wifiManager != null) {
            wifiManager.startScan();
        }
    }

    public void stopCollect() {
        if (collecting) {
            context.unregisterReceiver(scanReceiver);
            collecting = false;
        }
    }

    /**
     * Reads the cells and the last scan and reports them before it returns. The lists are never
     * null, and the cell list holds every GSM cell seen, the registered one too; the current cell
     * is null when the phone is registered in no GSM cell.
     */
    public void locatorRequest() {
        ArrayList<GSMCells> cells = new ArrayList<>();
        GSMCells current = null;
        List<CellInfo> cellInfos = null;
        try {
            cellInfos = telephonyManager != null ? telephonyManager.getAllCellInfo() : null;
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (cellInfos != null) {
            for (CellInfo info : cellInfos) {
                if (info instanceof CellInfoGsm) {
                    CellIdentityGsm identity = ((CellInfoGsm) info).getCellIdentity();
                    GSMCells cell = new GSMCells(identity.getMcc(), identity.getMnc(), identity.getCid(),
                            identity.getLac(), ((CellInfoGsm) info).getCellSignalStrength().getDbm());
                    if (info.isRegistered() && current == null) {
                        current = cell;
                    }
                    cells.add(cell);
                }
            }
        }
        ArrayList<WifiNetworks> networks = new ArrayList<>();
        List<ScanResult> scanResults = wifiManager != null ? wifiManager.getScanResults() : null;
        if (scanResults != null) {
            for (ScanResult result : scanResults) {
                networks.add(new WifiNetworks(result.BSSID, result.level));
            }
        }
        listener.onLocationChange(cells, current, networks);
    }
}
