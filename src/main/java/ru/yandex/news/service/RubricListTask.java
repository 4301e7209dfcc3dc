/*
 * Downloads the rubric list, decides whether each rubric is checked, and writes the rubrics to its
 * task info's URI tagged with the task's unique key. parseResponse builds the list in a fixed
 * order: the first rubric in the response, then the user's region if the response names one, then
 * the remaining rubrics. The checked state comes from rubric rows already stored as unchecked, or
 * from default shared preferences keyed by alias when Util.getRubricFirstLoad returns true.
 * storeData inserts the list built by parseResponse, so it must run after it, and clearData
 * deletes rows carrying the same unique key.
 */
package ru.yandex.news.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.obbetro.commonutils.db.SQLHelper;
import com.yandex.mobile.news.service.IRequestStateProvide;
import com.yandex.mobile.news.service.InvokeHttpRequest;
import com.yandex.mobile.news.service.Task;
import com.yandex.mobile.news.service.TaskInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.yandex.news.beans.Rubric;
import ru.yandex.news.db.Table;
import ru.yandex.news.utils.ContentValuesHelper;
import ru.yandex.news.utils.Util;

/**
 * Класс для получения списка условных рубрик.
 */
public class RubricListTask extends Task {
	public static final String USER_REGION_PARAM = "user_region";
	private static final String TITLE_PARAM = "title";
	private static final String ALIAS_PARAM = "alias";
	private static final String RUBRICS_PARAM = "rubrics";
	
	/**
	 * Filled by parseResponse and read by storeData; null until a response has been parsed.
	 */
	private List<Rubric> rubricList = null;
	
	public static final boolean IS_REGION = true;


	public RubricListTask(Context context, TaskInfo info, InvokeHttpRequest invokeHttpRequest,
			IRequestStateProvide hasConnection, ISendTaskResult sendTaskResult,
			ITaskDoneListener listener) {
		super(context, info, invokeHttpRequest, hasConnection, sendTaskResult, listener);
	}

	@Override
	public void clearData() {
		ContentResolver contentResolver = mContext.getContentResolver();
		Uri contentUri = getTaskInfo().getUri();
		contentResolver.delete(contentUri, 
				"unique_key = ? ", 
				new String[]{getTaskInfo().getUniqueKey()});
	}

	@Override
	protected void parseResponse(String response) throws Exception {
		
		JSONObject json = new JSONObject(response);
		// getJSONArray throws when the rubrics key is missing, which fails the parse; with an
		// empty array the region rubric can still be added.
		JSONArray rubrics = json.getJSONArray(RUBRICS_PARAM);
		int n = rubrics.length();
		rubricList = new ArrayList<Rubric>(n);
		
		JSONObject userRegionJsonObj = json.optJSONObject(RubricListTask.USER_REGION_PARAM);
		
		JSONObject rubric;
		
		String title;
		String alias;
		Rubric newRubric;
		//Первая рубрика добавляется отдельно
		rubric = rubrics.optJSONObject(0);
		if(rubric != null){
			newRubric  = new Rubric(rubric.optString(ALIAS_PARAM), rubric.optString(TITLE_PARAM));
			rubricList.add(newRubric);
		}
		
		//Читаем неотмеченные рубрики для сравнения отмеченности
		ContentResolver contentResolver = mContext.getContentResolver();
		// Unchecked aliases are read before this task stores anything, so a rubric the user
		// unchecked stays unchecked after the list is refreshed.
		Cursor cursor = contentResolver.query(Table.Rubrics.CONTENT_URI, null, 
				"checked = ?", new String[]{"0"},null);
		Collection<String> uncheckedAliases = new ArrayList<String>();
		if(cursor != null){
			if(cursor.moveToFirst()){
				String uncheckedAlias;
				do {
					uncheckedAlias = SQLHelper.getString(cursor, "alias", "");
					Log.d("unchecked alias", uncheckedAlias);
					uncheckedAliases.add(uncheckedAlias);
				} while (cursor.moveToNext());
			}
			cursor.close();			
		}
		//Добавляем рубрику - регион
		if(userRegionJsonObj != null){
			String userRegionAlias = userRegionJsonObj.optString(ALIAS_PARAM);
			if(!TextUtils.isEmpty(userRegionAlias)){
				newRubric  = new Rubric(userRegionAlias, userRegionJsonObj.optString(TITLE_PARAM),
						(!uncheckedAliases.contains(userRegionAlias)), IS_REGION);
				rubricList.add(newRubric);	
			}
		}
		
		//Отмечаем сохраненные чекнутые рубрики, для последующего добавления в БД результата запроса
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		boolean rubricCheck = true;
		// Starts at 1 because index 0 was added above. Example: rubrics a, b and c with region r
		// give the order a, r, b, c.
		for(int i =1; i < n; i++){
			rubric = rubrics.getJSONObject(i);
			if(rubric != null){
				alias = rubric.optString(ALIAS_PARAM);
				title = rubric.optString(TITLE_PARAM);
				if(!TextUtils.isEmpty(alias)){
					if(Util.getRubricFirstLoad(mContext)){
						// A missing preference key defaults to true, so a rubric with no saved
						// value starts checked.
						rubricCheck = sp.getBoolean(alias, true);							
					} else{
						rubricCheck = !uncheckedAliases.contains(alias);
					}
					newRubric = new Rubric(alias, title, rubricCheck);
					rubricList.add(newRubric);
				}
			}
		}		
		//Запоминаем, что список рубрик уже загружался
		Util.saveRubricFirstLoad(mContext);
		
	}
	

	@Override
	protected void storeData() {
		int n = rubricList.size();
		ContentResolver contentResolver = mContext.getContentResolver();
		Uri contentUri = getTaskInfo().getUri();
		for(int i = 0; i < n; i++){
			// One insert per rubric, in list order; each row carries the task's unique key, which
			// clearData uses to delete these rows.
			contentResolver.insert(contentUri, ContentValuesHelper.getRubricContentValues(
					rubricList.get(i), getTaskInfo().getUniqueKey()));
		}
	}

}
