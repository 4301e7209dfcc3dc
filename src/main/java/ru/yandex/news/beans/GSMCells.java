/*
 * Holds one cell reading of five ints (country code, operator id, cell id, area code, signal
 * strength) and carries it through an Android Parcel. writeToParcel writes the five ints in a
 * fixed order, and the private Parcel constructor, reached through CREATOR, reads them back. The
 * two orders must stay in step.
 */
package ru.yandex.news.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable GSMCells описывает все необходимые соты.
 */
public class GSMCells implements Parcelable {
	/** country code */
	private int countryCode;
	/** operator id */
	private int operatorId;
	/** cell id */
	private int cellId;
	/** location area code */
	private int lac;
	/** signal strength */
	private int signalStrength;

	public GSMCells(int countryCode, int operatorId, int cId, int lac,
			int signalStrength) {
		this.countryCode = countryCode;
		this.operatorId = operatorId;
		this.cellId = cId;
		this.lac = lac;
		this.signalStrength = signalStrength;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. All five are ints, so a
	 * reorder on one side would swap values silently instead of failing.
	 */
	private GSMCells(Parcel in) {
		countryCode = in.readInt();
		operatorId = in.readInt();
		cellId = in.readInt();
		lac = in.readInt();
		signalStrength = in.readInt();
	}

	public int getCountryCode() {
		return countryCode;
	}

	public int getOperatorId() {
		return operatorId;
	}

	public int getCellId() {
		return cellId;
	}

	public int getLac() {
		return lac;
	}

	public int getSignalStrength() {
		return signalStrength;
	}

	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(countryCode);
		dest.writeInt(operatorId);
		dest.writeInt(cellId);
		dest.writeInt(lac);
		dest.writeInt(signalStrength);
	}

	/**
	 * Android looks up this static field by name to rebuild instances from a parcel. newArray
	 * returns a null-filled array of the requested size.
	 */
	public static final Parcelable.Creator<GSMCells> CREATOR = new Parcelable.Creator<GSMCells>() {
		public GSMCells createFromParcel(Parcel in) {
			return new GSMCells(in);
		}

		public GSMCells[] newArray(int size) {
			return new GSMCells[size];
		}
	};
}
