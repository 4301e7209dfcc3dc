/*
 * Reads a locator JSON reply and saves the position it holds. parseResponse looks for a "position"
 * object and builds a LocatorAnswer from its latitude and longitude. storeData then writes that
 * answer to preferences only if a position was found. clearData has nothing to release.
 */
package ru.yandex.news.service;

import android.content.Context;

import com.yandex.mobile.news.service.IRequestStateProvide;
import com.yandex.mobile.news.service.InvokeHttpRequest;
import com.yandex.mobile.news.service.Task;
import com.yandex.mobile.news.service.TaskInfo;

import org.json.JSONObject;

import ru.yandex.news.beans.LocatorAnswer;
import ru.yandex.news.utils.Util;

public class YandexLocatorTask extends Task {

    private LocatorAnswer locatorAnswer;

    public static final String POSITION_PARAM = "position";

    public static final String LATITUDE_PARAM = "latitude";

    public static final String LONGITUDE_PARAM = "longitude";

    public YandexLocatorTask(Context context,
                             TaskInfo taskInfo,
                             InvokeHttpRequest invokeHttpRequest,
                             IRequestStateProvide requestStateProvide,
                             ISendTaskResult sendTaskResult,
                             ITaskDoneListener taskDoneListener) {
        super(context, taskInfo, invokeHttpRequest, requestStateProvide, sendTaskResult, taskDoneListener);
    }

    @Override
    public void clearData() {

    }

    @Override
    protected void parseResponse(String response) throws Exception {
        final JSONObject jsonObject = new JSONObject(response);
        final JSONObject positionObj = jsonObject.optJSONObject(POSITION_PARAM);

        if (positionObj != null) {
            // optDouble yields NaN when a coordinate is missing or not numeric, so a position
            // object without coordinates still produces an answer, holding NaN values.
            final double latitude = positionObj.optDouble(LATITUDE_PARAM);
            final double longitude = positionObj.optDouble(LONGITUDE_PARAM);
            locatorAnswer = new LocatorAnswer(latitude, longitude);
        }
    }

    @Override
    protected void storeData() {
        // A reply without a position object leaves locatorAnswer null, and then nothing is
        // written.
        if (locatorAnswer != null) {
            Util.saveLocatorAnswerInPrefs(mContext, locatorAnswer);
        }
    }
}
