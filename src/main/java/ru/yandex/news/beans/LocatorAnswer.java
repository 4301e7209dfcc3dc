/*
 * Holds one latitude and longitude pair, set once in the constructor and only read afterwards.
 */
package ru.yandex.news.beans;

/**
 * Координаты, которые вернул локатор.
 */
public class LocatorAnswer {
	private double latitude;
	private double longitude;

	public LocatorAnswer(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
