package ru.yandex.news.network;

import com.yandex.mobile.news.network.ApiResponse;

import ru.yandex.news.Config;

public class SuggestRegionRequest extends YandexApiRequest {

	public static final String PART_PARAM = "part";

	/**
	 * Creates SuggestRegionRequest Object
	 * 
	 * @param searchText
	 *            - entered in search field text
	 */
	public SuggestRegionRequest(String searchText) {
		// 0 - GET request
		super(0, Config.getRegionSuggestUrl());
		addParam(PART_PARAM, searchText);
	}

	@Override
	public ApiResponse generateResponse() {
		return new DefaultApiResponse();
	}
}
