/*
 * Wraps a caller-supplied URI and region-suggestion request, keyed by the request URL and run by
 * SuggestRegionTask.
 */
package ru.yandex.news.service;

import android.net.Uri;

import com.yandex.mobile.news.network.ApiRequest;
import com.yandex.mobile.news.service.BaseParser;
import com.yandex.mobile.news.service.TaskInfo;

public class SuggestRegionTaskInfo extends TaskInfo {

	public SuggestRegionTaskInfo(Uri uri, ApiRequest apiRequest,
			int cacheTimeoutSeconds) {
		super(uri, apiRequest, cacheTimeoutSeconds);
	}

	@Override
	protected String generateUniqueKey() {
		// Identical request URLs produce the same unique key.
		return this.getApiRequest().getUrl();
	}

	@Override
	public Class<? extends BaseParser> getParserClass() {
		return null;
	}
	@Override
	public Class getTaskClass() {
		return SuggestRegionTask.class;
	}
}
