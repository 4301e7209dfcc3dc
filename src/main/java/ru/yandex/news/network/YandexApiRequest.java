/*
 * Base for the app's API requests: getUrl returns the built URL signed through Util, while
 * getRawUrl returns the same URL unsigned.
 */
package ru.yandex.news.network;

import com.yandex.mobile.news.network.ApiRequest;
import com.yandex.mobile.news.network.ApiResponse;

import ru.yandex.news.NewsWidgetApplication;
import ru.yandex.news.utils.Util;

public abstract class YandexApiRequest extends ApiRequest {

	public YandexApiRequest(int method, String url) {
		super(method, url);
	}

	@Override
	public String getUrl() {
		// Signing is redone on every call, using the application context.
		return Util.generateSignedUrl(
				NewsWidgetApplication.getAppContext(), super.getUrl());
	}

	public String getRawUrl() {
		return super.getUrl();
	}

	@Override
	public ApiResponse generateResponse() {
		return new DefaultApiResponse();
	}
}
