/*
 * Ends first-start setup by starting the widget as soon as a location arrives, without using that
 * location.
 */
package ru.yandex.news.ui.activities;

import android.location.Location;

public class SmallFirstStartActivity extends BaseFirstStartActivity {

    @Override
    public void done(Location location)
    {
        finishActivityAndStartWidget();
    }
}
