/*
 * Describes a stories request: rows go to the stories content URI, the setters add language,
 * picture-size, region and rubric parameters to the StoriesRequest, and StoriesTask runs it. It
 * also holds a Rubric, which no method here passes to the request.
 */
package ru.yandex.news.service;

import android.content.Context;

import com.yandex.mobile.news.service.BaseParser;
import com.yandex.mobile.news.service.TaskInfo;

import ru.yandex.news.beans.Rubric;
import ru.yandex.news.db.Table;
import ru.yandex.news.network.ReleaseType;
import ru.yandex.news.network.StoriesRequest;

public class StoriesTaskInfo extends TaskInfo {
	
	private Rubric rubric;

	public StoriesTaskInfo(Context context, ReleaseType releaseType, int expires) {
		super(Table.Stories.CONTENT_URI, new StoriesRequest(context,
				releaseType), expires);
	}

	/**
	 * Получить условную рубрику
	 * 
	 * @return условная рубрика
	 */
	public Rubric getRubric() {
		return rubric;
	}

	/**
	 * Задать условную рубрику
	 * 
	 * @param rubric
	 *            условная рубрика
	 */
	public void setRubric(Rubric rubric) {
		this.rubric = rubric;
	}

	/**
	 * Each setter casts to StoriesRequest, which holds because the constructor passes a
	 * StoriesRequest to the base class.
	 */
	public void setDoclang(String language) {
		((StoriesRequest) getApiRequest()).addDoclangParam(language);
	}

	public void setPictureDim(int count, int width, int height) {
		((StoriesRequest) getApiRequest()).addPictureParam(count, width, height);
	}

	public void setUserRegion(String userRegion) {
		((StoriesRequest) getApiRequest()).addUserRegionParam(userRegion);
	}

	public void setRubricAliasParam(String rubricAlias) {
		((StoriesRequest) getApiRequest()).addRubricTitleParam(rubricAlias);
	}
	
	@Override
	protected String generateUniqueKey() {
		// The full request URL serves as the unique key for the stored story rows.
		return this.getApiRequest().getUrl();
	}

	@Override
	public Class<? extends BaseParser> getParserClass() {
		return null;
	}

	@Override
	public Class getTaskClass() {
		return StoriesTask.class;
	}

}
