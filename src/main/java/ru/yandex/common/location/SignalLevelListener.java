package ru.yandex.common.location;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Listens for the GSM signal strength until it comes, then notifies whoever waits on it. Made on
 * a thread with a Looper, which the callbacks come on.
 */
public class SignalLevelListener extends PhoneStateListener {

    public static final int UNKNOWN = Integer.MIN_VALUE;
    private final TelephonyManager telephonyManager;
    private volatile int signalStrength = UNKNOWN;

    public SignalLevelListener(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The last strength in dBm, or UNKNOWN. */
    public int getSignalStrength() {
        return signalStrength;
    }

    public void listenUntilRetrieved() {
        telephonyManager.listen(this, LISTEN_SIGNAL_STRENGTHS);
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength strength) {
        int asu = strength.getGsmSignalStrength();
        signalStrength = asu == 99 ? UNKNOWN : -113 + 2 * asu;
        telephonyManager.listen(this, LISTEN_NONE);
        synchronized (this) {
            notifyAll();
        }
    }
}
