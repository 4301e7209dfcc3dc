/*
 * Feeds the big widget's list with one row per stored story of a rubric alias. onDataSetChanged
 * reloads the stories from the database, and getCount and getViewAt read that list, so there are
 * no rows before the first reload. Each row gets its title, its picture loaded through
 * Util.bitmapLoad and the disk cache, and a fill-in click that carries the story URL.
 */
package ru.yandex.news.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.news.R;
import ru.yandex.news.beans.Story;
import ru.yandex.news.cache.DiskLruImageCache;
import ru.yandex.news.db.DBHelper;
import ru.yandex.news.db.Table;
import ru.yandex.news.utils.Util;
import ru.yandex.news.widget.WidgetUIHelper;

/**
 * Rows of the big widget's story list: the stored stories of one rubric alias, each with its
 * picture and a click that fills in WidgetBig's ACTION_VIEW template.
 */
public class BigWidgetListViewFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;
    private String rubricAlias;
    private List<Story> stories = new ArrayList<>();
    private DiskLruImageCache diskLruImageCache;

    public BigWidgetListViewFactory(Context context, String rubricAlias) {
        this.context = context;
        this.rubricAlias = rubricAlias;
        // Same folder and size as the small widget's cache, so a picture stored by either widget
        // is found by the other.
        diskLruImageCache = new DiskLruImageCache(context, SmallWidgetListViewsFactory.IMG_CACHE_DIR,
                SmallWidgetListViewsFactory.DISK_CACHE_MAX_SIZE, Bitmap.CompressFormat.JPEG);
    }

    @Override
    public void onCreate() {
    }

    /**
     * The widget host calls this before it asks for rows. The list is replaced as a whole, not
     * merged.
     */
    @Override
    public void onDataSetChanged() {
        stories = DBHelper.loadStories(context, Table.Stories.COLUMN_RUBRIC_ALIAS + " = ?",
                new String[]{rubricAlias});
    }

    @Override
    public int getCount() {
        return stories.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = WidgetUIHelper.storyControlView(context);
        Story story = stories.get(position);
        row.setTextViewText(R.id.story_title, story.getTitle());
        Util.bitmapLoad(context, diskLruImageCache, row, story.getPictureUrl());
        Util.onClickFill(context, story.getStoryUrl(), R.id.story_title, row);
        return row;
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Null lets the host show its default loading row.
     */
    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * The id is the row's position in the current list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
