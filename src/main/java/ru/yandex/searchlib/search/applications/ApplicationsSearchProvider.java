/*
 * Lists the activities the launcher shows through PackageManager and matches a query against each
 * one's activity label or its application's label, using isFoundByDelimiter with a space as
 * delimiter. load() produces every item for the cache in one pass, and matches() is applied to
 * those items one at a time when filtering.
 */
package ru.yandex.searchlib.search.applications;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;

import ru.yandex.searchlib.BaseSearchActivity;
import ru.yandex.searchlib.items.ApplicationSearchItem;
import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.search.ISearchManager;
import ru.yandex.searchlib.search.LocalSearchProvider;

/**
 * The installed applications that the launcher shows, found by their label.
 */
public class ApplicationsSearchProvider extends LocalSearchProvider {

    public ApplicationsSearchProvider(BaseSearchActivity searchActivity, ISearchManager searchManager) {
        super(searchActivity, searchManager);
    }

    @Override
    protected ArrayList<BaseSearchItem> load() {
        PackageManager pm = searchActivity.getPackageManager();
        // ACTION_MAIN with CATEGORY_LAUNCHER resolves to one ResolveInfo per launcher entry, so an
        // application with two launcher activities yields two items.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<BaseSearchItem> items = new ArrayList<BaseSearchItem>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            // The activity's label becomes the title, and the application's label is stored beside
            // it so either one can match.
            items.add(new ApplicationSearchItem(info.activityInfo.packageName, info.activityInfo.name,
                    String.valueOf(info.loadLabel(pm)),
                    String.valueOf(info.activityInfo.applicationInfo.loadLabel(pm)), null));
        }
        return items;
    }

    @Override
    protected boolean matches(BaseSearchItem item, String query) {
        // The cast relies on load() putting only ApplicationSearchItem objects into the items it
        // returns.
        return isFoundByDelimiter(item.getTitle(), " ", query)
                || isFoundByDelimiter(((ApplicationSearchItem) item).getAppLabel(), " ", query);
    }

    @Override
    public String statName() {
        return "a";
    }
}
