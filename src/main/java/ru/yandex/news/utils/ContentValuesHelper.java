/*
 * Turns Rubric and Story beans into ContentValues rows keyed by column name, and stamps each row's
 * unique_key with the region string the caller passes in.
 */
package ru.yandex.news.utils;

import android.content.ContentValues;

import ru.yandex.news.beans.Rubric;
import ru.yandex.news.beans.Story;

public class ContentValuesHelper {

    public static ContentValues getRubricContentValues(Rubric rubric, String region) {
        ContentValues cv = new ContentValues();
        cv.put("alias", rubric.getAlias());
        cv.put("title", rubric.getTitle());
        cv.put("checked", rubric.getChecked());
        cv.put("user_region", rubric.getUserRegion());
        cv.put("unique_key", region);
        return cv;
    }

    public static ContentValues getStoriesContentValues(Story story, String region) {
        ContentValues cv = new ContentValues();
        cv.put("column_position", story.getPosition());
        // Joins the position and the rubric alias with a space, so position 3 in alias world gives
        // "3 world" and equal positions in different rubrics stay distinct.
        cv.put("position_in_alias", story.getPosition() + " " + story.getRubricAlias());
        cv.put("id", story.getId());
        cv.put("title", story.getTitle());
        cv.put("rubric_alias", story.getRubricAlias());
        cv.put("picture_url", story.getPictureUrl());
        cv.put("stories_url", story.getStoryUrl());
        cv.put("unique_key", region);
        return cv;
    }
}
