package ru.yandex.news.network;

public enum ReleaseType {
	TR,
	UA,// for ukraine
	RU, // for russian
	KZ, // for kazakhstan
	BY // for belarus
}
