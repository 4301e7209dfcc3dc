/*
 * Configures the rubric-list request: rows go to the rubrics content URI, the request can carry
 * coordinate and region parameters, and RubricListTask runs it.
 */
package ru.yandex.news.service;

import android.content.Context;

import com.yandex.mobile.news.service.BaseParser;
import com.yandex.mobile.news.service.TaskInfo;

import ru.yandex.news.db.Table;
import ru.yandex.news.network.ReleaseType;
import ru.yandex.news.network.RubricListRequest;

/**
 * Параметры для получения списка условных рубрик.
 */
public class RubricListTaskInfo extends TaskInfo {
	
	public RubricListTaskInfo(Context context, ReleaseType releaseType, int expires){
		super(Table.Rubrics.CONTENT_URI, new RubricListRequest(context, releaseType), expires);
	}

	/**
	 * The constructor hands a RubricListRequest to the base class, and this cast relies on that.
	 */
	public void setCoordinate(double latitude, double longitude) {
		((RubricListRequest) getApiRequest()).addCoordinateParam(latitude, longitude);
	}

	public void setUserRegion(String userRegion) {
		((RubricListRequest) getApiRequest()).addUserRegionParam(userRegion);
	}

	@Override
	protected String generateUniqueKey() {
		// The request URL serves as the key, so identical request parameters give the same key for
		// stored rows.
		return getApiRequest().getUrl();
	}

	@Override
	public Class<? extends BaseParser> getParserClass() {
		return null;
	}

	@Override
	public Class getTaskClass() {
		return RubricListTask.class;
	}

}
