package ru.yandex.news.network;

public enum CustomerType {
	BIG_WIDGET, // big widget
	SMALL_WIDGET, // small widget
	BIG_SETTINGS, // big app
	SMALL_SETTINGS, // small app
	BIG_FIRST, // first start, big
	SMALL_FIRST, // first start, small
	CHOOSE_CITY // показ региона для выбора
}
