/*
 * Fetches the stories of one rubric, turns each usable JSON item into a Story, and inserts the
 * stories at its task info's URI tagged with the task's unique key. parseResponse reads the rubric
 * alias and the story list, and storeData writes what it built. clearData deletes rows that match
 * both that alias and the unique key, so it depends on rubricAlias having been set by an earlier
 * parse.
 */
package ru.yandex.news.service;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.yandex.mobile.news.service.IRequestStateProvide;
import com.yandex.mobile.news.service.InvokeHttpRequest;
import com.yandex.mobile.news.service.Task;
import com.yandex.mobile.news.service.TaskInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.yandex.news.beans.Story;
import ru.yandex.news.utils.ContentValuesHelper;

public class StoriesTask extends Task {
	private static final String ITEMS = "items";
	private static final String URL = "url";
	private static final String ID = "id";
	private static final String TITLE = "title";
	private static final String PICTURE = "pictures";
	private static final String ALIAS = "alias";
	private static final String RUBRIC = "rubric";
	private static final String OBJ = "obj";

	/**
	 * Taken from the response's rubric object and stored with each Story; left unchanged when the
	 * response has no rubric object.
	 */
	private String rubricAlias;
	private List<Story> storyList;
	/**
	 * Captured once when the task is built, after the Task constructor has run, and shared by
	 * clearData and storeData.
	 */
	private ContentResolver contentResolver = mContext.getContentResolver();
	private Uri contentUri = getTaskInfo().getUri();
	public StoriesTask(Context context, TaskInfo info,
			InvokeHttpRequest invokeHttpRequest,
			IRequestStateProvide hasConnection, ISendTaskResult sendTaskResult,
			ITaskDoneListener listener) {
		super(context, info, invokeHttpRequest, hasConnection, sendTaskResult,
				listener);
	}

	@Override
	public void clearData() {
		contentResolver.delete(contentUri, 
				"rubric_alias = ? and "
				+ "unique_key = ? ",
				new String[] { rubricAlias, getTaskInfo().getUniqueKey() });
	}

	@Override
	protected void parseResponse(String response) throws Exception {
		JSONObject json = new JSONObject(response);
		JSONArray stories = json.optJSONArray(ITEMS);
		// With no items array the method returns before storyList is created, so storeData inserts
		// nothing.
		if (stories == null)
			return;

		JSONObject rubric = json.optJSONObject(RUBRIC);

		if (rubric != null) {
			rubricAlias = rubric.optString(ALIAS);
		}
		int N = stories.length();
		storyList = new ArrayList<Story>(N);
		for(int i = 0; i < N; i++){
			JSONObject story = stories.optJSONObject(i);
			if (story == null) {
				continue;
			}

			// The story fields sit inside each item's obj object; items without one are skipped.
			JSONObject obj = story.optJSONObject(OBJ);
			if (obj == null) {
				continue;
			}

			String title = obj.optString(TITLE);
			String id = obj.optString("id");
			JSONObject pictures = obj.optJSONObject(PICTURE);
			String url = obj.optString("url");
			if (pictures != null) {
				JSONArray picturesJSONArray = pictures.optJSONArray(ITEMS);
				// Only the first entry of the pictures' items array is used.
				JSONObject pictureItem = picturesJSONArray == null ? null : picturesJSONArray.optJSONObject(0);
				String pictureUrl = "";
				if (pictureItem != null) {
					pictureUrl = pictureItem.optString("url");
					if(pictureUrl == null){
						pictureUrl = "";
					}
					
				}
				// Position is i + 1 from the response index, so skipped entries leave gaps: if
				// item 1 lacks "obj", the stored positions are 1 and 3. Only stories with a
				// "pictures" object are kept. pictureUrl stays "" when the first picture, or the
				// pictures' items, are absent.
				Story storyItem = new Story(i + 1, id, title, rubricAlias, pictureUrl, url);
				storyList.add(storyItem);
			}
			
		}
	}

	@Override
	protected void storeData() {
		if(storyList != null){
			int n = storyList.size();
			for(int i = 0; i < n; i++){
				// Each story is a separate insert through the content resolver, so observers get
				// one change notification per row.
				contentResolver.insert(contentUri, ContentValuesHelper.getStoriesContentValues(
						storyList.get(i), getTaskInfo().getUniqueKey()));
			}
		}
	}

}
