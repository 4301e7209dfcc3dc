/*
 * Fetches region suggestions and replaces the contents of the suggestions table with them.
 * parseResponse fills a map from each suggestion's title to its id text. storeData then deletes
 * every existing suggestion row and inserts one row per map entry, so only the latest response
 * remains.
 */
package ru.yandex.news.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.yandex.mobile.news.service.IRequestStateProvide;
import com.yandex.mobile.news.service.InvokeHttpRequest;
import com.yandex.mobile.news.service.Task;
import com.yandex.mobile.news.service.TaskInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import ru.yandex.news.db.Table;

public class SuggestRegionTask extends Task {
	private Map<String, String> mSuggestMap = new HashMap<String, String>();

	public SuggestRegionTask(Context context, TaskInfo info,
			InvokeHttpRequest invokeHttpRequest,
			IRequestStateProvide requestStateProvide,
			ISendTaskResult sendTaskResult, ITaskDoneListener listener) {
		super(context, info, invokeHttpRequest, requestStateProvide,
				sendTaskResult, listener);
	}

	@Override
	public void clearData() {
	}

	@Override
	protected void parseResponse(String response) throws Exception {

		JSONArray  jsonArray = new JSONArray (response);
		// Element 1 of the top-level array is itself an array of pairs; each pair gives the title
		// at index 0 and the id text at index 1.
		JSONArray  suggestions = new JSONArray (jsonArray.get(1).toString());

		for(int i=0; i<suggestions.length();i++){
			// A repeated title overwrites the earlier entry, so only its last id is kept.
			mSuggestMap.put(suggestions.getJSONArray(i).getString(0),
					suggestions.getJSONArray(i).getString(1));
		}
	}

	@Override
	protected void storeData() {
		ContentResolver contentResolver = mContext.getContentResolver();
		contentResolver.delete(Table.SuggestRegions.CONTENT_URI,
				null, null);
		// HashMap iteration order is unspecified, so rows are not inserted in response order.
		for(Map.Entry<String, String> item : mSuggestMap.entrySet()){
			contentResolver.insert(mInfo.getUri(), getContentValues(item.getKey(),
					item.getValue()));
		}
	}

	private ContentValues getContentValues(String suggestText, String suggestIdText) {
		ContentValues values = new ContentValues();
		values.put("title", suggestText);
		values.put("text_id", suggestIdText);
		return values;
	}

}
