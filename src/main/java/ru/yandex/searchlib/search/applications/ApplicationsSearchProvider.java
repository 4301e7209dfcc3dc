package ru.yandex.searchlib.search.applications;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;

import ru.yandex.searchlib.BaseSearchActivity;
import ru.yandex.searchlib.R;
import ru.yandex.searchlib.items.ApplicationSearchItem;
import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.search.BaseSearchProvider;
import ru.yandex.searchlib.search.BaseSearchTask;
import ru.yandex.searchlib.search.ISearchManager;

/**
 * The installed applications that the launcher shows, found by their label.
 */
public class ApplicationsSearchProvider extends BaseSearchProvider {

    public ApplicationsSearchProvider(BaseSearchActivity searchActivity, ISearchManager searchManager) {
        super(searchActivity, searchManager);
    }

    @Override
    public int getIconResourceId() {
        return R.drawable.searchlib_icon;
    }

    @Override
    public BaseSearchTask getTask(String query) {
        return new ApplicationsSearchTask(searchActivity, this, query);
    }

    @Override
    public ArrayList<BaseSearchItem> filter(String query) {
        ArrayList<BaseSearchItem> found = new ArrayList<BaseSearchItem>();
        synchronized (lockObj) {
            if (cache != null) {
                for (BaseSearchItem item : cache) {
                    ApplicationSearchItem application = (ApplicationSearchItem) item;
                    if (isFoundByDelimeter(application.getTitle(), " ", query)
                            || isFoundByDelimeter(application.getAppLabel(), " ", query)) {
                        found.add(item);
                    }
                }
            }
        }
        return found;
    }

    @Override
    public String statName() {
        return "a";
    }

    static class ApplicationsSearchTask extends BaseSearchTask {

        ApplicationsSearchTask(BaseSearchActivity searchActivity, BaseSearchProvider provider, String query) {
            super(searchActivity, provider, query);
        }

        @Override
        protected ArrayList<BaseSearchItem> doInBackground(Void... params) {
            PackageManager pm = searchActivity.getPackageManager();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            ArrayList<BaseSearchItem> items = new ArrayList<BaseSearchItem>();
            for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
                items.add(new ApplicationSearchItem(info.activityInfo.packageName, info.activityInfo.name,
                        String.valueOf(info.loadLabel(pm)),
                        String.valueOf(info.activityInfo.applicationInfo.loadLabel(pm)), null));
            }
            return items;
        }
    }
}
