/*
 * Supplies a widget collection with exactly one row that shows a story's title and picture. The
 * story starts as the one the service passes in, which may be null. The host calls
 * onDataSetChanged before it asks for views, and each call reruns a content provider query for
 * rows whose rubric_alias is "index". When that query returns a row, the first row replaces the
 * story. getViewAt then fills the small story layout from the current story, loads the picture
 * through a disk cache and makes a tap on the title open the story URL.
 */
package ru.yandex.news.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.obbetro.commonutils.db.SQLHelper;

import ru.yandex.news.R;
import ru.yandex.news.beans.Story;
import ru.yandex.news.cache.DiskLruImageCache;
import ru.yandex.news.db.Table;
import ru.yandex.news.utils.Util;
import ru.yandex.news.widget.WidgetUIHelper;

public class SmallWidgetListViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    public static final String SELECTION
            = "rubric_alias = \"index\" ";
    public static final String IMG_CACHE_DIR
            = "img_cache";
    /**
     * 1024 * 1024 * 5 = 5,242,880 bytes is the size cap for the JPEG picture cache kept under
     * IMG_CACHE_DIR.
     */
    public static final int DISK_CACHE_MAX_SIZE = 1024 * 1024 * 5;
    private Context context;
    private Cursor cursor;
    /**
     * Seeded from the service's extra. loadData overwrites it only when the query yields a row, so
     * an empty result keeps the previous story.
     */
    private Story story;
    private DiskLruImageCache diskLruImageCache;

    public SmallWidgetListViewsFactory(Context context, Story story) {
        this.context = context;
        this.story = story;
        diskLruImageCache = new DiskLruImageCache(context,
                IMG_CACHE_DIR, DISK_CACHE_MAX_SIZE, Bitmap.CompressFormat.JPEG);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // Closes the previous query's cursor before loadData overwrites the field, so the old one
        // is not left open.
        if (cursor != null) {
            cursor.close();
        }
        loadData();
    }

    private void loadData() {
        ContentResolver contentResolver = context.getContentResolver();
        cursor = contentResolver.query(Table.Stories.CONTENT_URI, null, SELECTION, null, null);
        // Only the first matching row is read, which fits getCount returning a single row.
        if (cursor.moveToFirst()) {
            String alias = SQLHelper.getString(cursor,
                    "rubric_alias", "");
            String title = SQLHelper.getString(cursor,
                    "title", "");
            String id = SQLHelper.getString(cursor, "id", "");
            String pictureUrl = SQLHelper.getString(cursor,
                    "picture_url", "");
            int columnPosition = SQLHelper.getInt(cursor,
                    "column_position", 0);
            String storiesUrl = SQLHelper.getString(cursor,
                    "stories_url", "");
            story = new Story(columnPosition, id, title, alias, pictureUrl, storiesUrl);
        }
    }

    @Override
    public int getCount() {
        // Always one row, whether or not a story is known.
        return 1;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews smallWidgetRemoteViews = WidgetUIHelper.smallStoryControlView(context);
        // With a null story (no extra and no query row), the bare layout is returned without
        // title, picture or click handling.
        if (story != null) {
            smallWidgetRemoteViews.setTextViewText(R.id.story_title, story.getTitle());
            String pictureUrl = story.getPictureUrl();
            Util.bitmapLoad(context, diskLruImageCache, smallWidgetRemoteViews, pictureUrl);
            Util.onClickFill(context, story.getStoryUrl(), R.id.story_title, smallWidgetRemoteViews);
        }
        cursor.close();
        return smallWidgetRemoteViews;
    }

    @Override
    public void onDestroy() {
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id. With a single row it is always 0, which keeps the id stable
        // as hasStableIds declares.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
