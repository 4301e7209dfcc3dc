/*
 * Pairs a network's mac string with a signal strength and carries them through an Android Parcel.
 * writeToParcel writes the string and then the int. The private Parcel constructor, reached via
 * CREATOR, reads them back in that same order.
 */
package ru.yandex.news.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable ClassWifiNetworks описывает все требуемые Wifi Networks.
 */
public class WifiNetworks implements Parcelable {
	/** mac адрес */
	private String mac;
	/** signalStrength */
	private int signalStrength;
	
	public WifiNetworks(String mac, int signalStrength){
		this.mac = mac;
		this.signalStrength = signalStrength;
	}
	
	/**
	 * The read order must mirror writeToParcel. A null mac comes back as null through
	 * writeString/readString.
	 */
	private WifiNetworks(Parcel in) {
		mac = in.readString();
		signalStrength = in.readInt();
	}

	public String getMac() {
		return mac;
	}

	public int getSignalStrength() {
		return signalStrength;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
	dest.writeString(mac);
	dest.writeInt(signalStrength);
	}

    /**
     * Android uses this static field to rebuild instances and arrays.
     */
    public static final Parcelable.Creator<WifiNetworks> CREATOR = new Parcelable.Creator<WifiNetworks>() {
        public WifiNetworks createFromParcel(Parcel in) {
            return new WifiNetworks(in);
        }

        public WifiNetworks[] newArray(int size) {
            return new WifiNetworks[size];
        }
    };
}
