/*
 * Takes the coordinates GeoTask delivers to done and asks WidgetUpdateService for all rubrics at
 * that point as customer BIG_FIRST, finishing at once when there is no network.
 */
package ru.yandex.news.ui.activities;

import android.content.Intent;
import android.location.Location;
import android.util.Log;

import ru.yandex.news.network.CustomerType;
import ru.yandex.news.network.DataType;
import ru.yandex.news.service.WidgetUpdateService;
import ru.yandex.news.utils.Util;

public class BigFirstStartActivity extends BaseFirstStartActivity{

    @Override
    public void done(Location location) {
        // The service's rubric result comes back to the base receiver, which then finishes the
        // activity.
        if (Util.isNetworkAvailable(this)) {
            final Intent intent = new Intent(this, WidgetUpdateService.class);
            intent.putExtra("type_of_loaded_data", DataType.ALL_RUBRIC);
            intent.putExtra("customer_type", CustomerType.BIG_FIRST);
            intent.putExtra("lat_extra", location.getLatitude());
            intent.putExtra("lng_extra_key", location.getLongitude());
            intent.putExtra("refresh", true);
            Log.d("start_service", "big first done");
            startService(intent);
        } else {
            finishActivityAndStartWidget();
        }
    }
}
