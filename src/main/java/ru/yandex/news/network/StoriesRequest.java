package ru.yandex.news.network;

import android.content.Context;

import com.yandex.mobile.news.network.ApiResponse;

import ru.yandex.news.Config;

public class StoriesRequest extends YandexApiRequest {
	public static final String RU_UK = "ruuk";
	public static final String RU = "ru";
	public static final String UK = "uk";
	public static String RUBRIC = "/rubric";

	public static final String TAIL_PARAM = "tail";
	public static final String ONE_DOC_IN_ANNOT_PARAM = "one_doc_in_annot";
	public static final String EXT_LINKS_PARAM = "ext_links";
	public static final String SPORT_PARAM = "sport";
	public static final String TRANSMISSIONS_PARAM = "transmissions";
	public static final String PEOPLE_PARAM = "people";
	public static final String I_18_N_LANG_PARAM = "i18n_lang";
	public static final String MOBILE_PARAM = "mobile";
	public static final String ISSUE_PARAM = "issue";

	public static final String TRUE = "1";
	public static final String FALSE = "0";
	public static final String DOCLANG = "doclang";

	/**
	 * Creates StoriesRequest Object
	 * 
	 * @param context
	 *            - Context of activity
	 * @param releaseType
	 *            - type of release
	 */
	public StoriesRequest(Context context, ReleaseType releaseType) {
		// 0 - GET request
		super(0, Config.getBaseUrl(context, releaseType) + RUBRIC);
		addParam(TAIL_PARAM, FALSE);
		addParam(ONE_DOC_IN_ANNOT_PARAM, TRUE);
		addParam(EXT_LINKS_PARAM, FALSE);
		addParam(SPORT_PARAM, FALSE);
		addParam(TRANSMISSIONS_PARAM, FALSE);
		addParam(PEOPLE_PARAM, FALSE);
		addParam(ISSUE_PARAM, Config.getIssue(releaseType));
		addParam(I_18_N_LANG_PARAM, Config.getI18NLang(releaseType));
		addParam(MOBILE_PARAM, TRUE);
	}

	/**
	 * Adds the number and size of sent pictures
	 * 
	 * @param pictureCount
	 *            -number of pictures
	 * @param pictureWidth
	 *            - width of pictures
	 * @param pictureHeight
	 *            - height of pictures
	 */

	public void addPictureParam(int pictureCount, int pictureWidth,
			int pictureHeight) {
		addParam(NetworkHelper.PICTURE_COUNT_KEY,
				String.valueOf(pictureCount));
		addParam(NetworkHelper.PICTURE_HEIGHT_KEY,
				String.valueOf(pictureHeight));
		addParam(NetworkHelper.PICTURE_WIDTH_KEY,
				String.valueOf(pictureWidth));
	}

	/**
	 * Adds the user region to the request
	 * 
	 * @param userRegion
	 *            - user region
	 */
	public void addUserRegionParam(String userRegion) {
		addParam(NetworkHelper.REGION_PARAM, userRegion);
	}

	/**
	 * Adds the rubric title to the request
	 * 
	 * @param rubricTitle
	 *            - title of rubric
	 */
	public void addRubricTitleParam(String rubricTitle) {
		addParam(NetworkHelper.RUBRIC_PARAM, rubricTitle);
	}

	/**
	 * Adds the document language to the request
	 *
	 * @param language
	 *            - of document
	 */
	public void addDoclangParam(String language) {
		if (language != null) {
			if (language.equals(UK))
				addParam(DOCLANG, UK);
			else if (language.equals(RU))
				addParam(DOCLANG, RU);
			else
				addParam(DOCLANG, RU_UK);
		}
	}

	@Override
	public ApiResponse generateResponse() {
		return new DefaultApiResponse();
	}
}
