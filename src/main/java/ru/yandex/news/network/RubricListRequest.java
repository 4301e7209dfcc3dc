/*
 * Builds the GET request for the rubric list. The constructor sets the base URL, issue, language
 * and mobile flag from the release type. Callers may then add coordinates or a user region before
 * the request is sent with a signed URL.
 */
package ru.yandex.news.network;

import android.content.Context;
import android.text.TextUtils;

import com.yandex.mobile.news.network.ApiResponse;

import ru.yandex.news.Config;
import ru.yandex.news.NewsWidgetApplication;

public class RubricListRequest extends YandexApiRequest {
	private static final String UK = "uk";
	private static final String RU = "ru";
	private static final String RUBRIC_LIST = "/rubric_list";

	public static final String USER_REGION = "user_region";
	public static final String I_18_N_LANG_PARAM = "i18n_lang";
	public static final String COORDINATE_PARAM = "ll";
	public static final String MOBILE_PARAM = "mobile";
	public static final String ISSUE_PARAM = "issue";

	public static final String TRUE = "1";
	public static final String FALSE = "0";

	public RubricListRequest(Context context, ReleaseType releaseType) {
		// 0 - GET request
		super(0, Config.getBaseUrl(context, releaseType) + RUBRIC_LIST);
		addParam(ISSUE_PARAM, Config.getIssue(releaseType));
		// A Ukrainian device language wins; any other language leaves an empty string, which the
		// next line replaces with the release type's default i18n language.
		String lang = UK.equals(NewsWidgetApplication.deviceLanguage) ? UK : "";
		lang = TextUtils.isEmpty(lang) ? Config.getI18NLang(releaseType) : lang;
		addParam(I_18_N_LANG_PARAM, lang);
		addParam(MOBILE_PARAM, TRUE);
	}

	/**
	 * Add user coordinate to request
	 * 
	 * @param latitude
	 *            - latitude
	 * @param longitude
	 *            - longitude
	 */
	public void addCoordinateParam(double latitude, double longitude) {
		// Longitude comes first, so latitude 55.75 and longitude 37.62 give ll=37.62,55.75.
		addParam(COORDINATE_PARAM,
				String.format("%s,%s", longitude, latitude));
	}

	/**
	 * Add user region to request
	 * 
	 * @param userRegion
	 *            - user region
	 */
	public void addUserRegionParam(String userRegion) {
		addParam(USER_REGION, userRegion);
	}

	@Override
	public ApiResponse generateResponse() {
		return new DefaultApiResponse();
	}
}
