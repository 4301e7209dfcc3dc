/*
 * A search result for an installed launcher activity, identified by package and activity name. The
 * package, activity and label fields are marked for Jackson so the item can be saved to history.
 * The icon is not marked, so it is fetched lazily from PackageManager after a restore. drawView
 * shows the label, the lowercase package name and the icon, and getIntent launches the activity.
 * Equality and hashing use only the package name.
 */
package ru.yandex.searchlib.items;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import ru.yandex.searchlib.BaseSearchActivity;
import ru.yandex.searchlib.R;

public class ApplicationSearchItem extends BaseSearchItem {
    @JsonProperty
    private String packageName;
    @JsonProperty
    private String activityName;
    @JsonProperty
    private String appLabel;

	/**
	 * Cached icon; it is null after JSON deserialization until getIcon fills it.
	 */
	private Drawable icon;

    /**
     * The no-argument constructor lets Jackson create the item from history JSON.
     */
    public ApplicationSearchItem() {
    }

	public ApplicationSearchItem(String packageName, String activityName, String activityLabel, String appLabel,
	                             BitmapDrawable icon) {
		// The activity label becomes the base title; the application label is stored separately.
		super(activityLabel);
		this.packageName = packageName;
        this.activityName = activityName;
		this.appLabel = appLabel;
		this.icon = icon;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getAppLabel() {
		return appLabel;
	}

	public String getActivityName() {
		return activityName;
	}

	public int getViewId() {
		return R.layout.searchlib_z_item_application;
	}

	/**
	 * Resolves the explicit launcher component through PackageManager and caches the first match's
	 * icon. If nothing matches, for example after the app was removed, it returns null and leaves
	 * the cache empty, so the lookup is retried on the next call.
	 */
	public Drawable getIcon(Context context) {
		if (this.icon == null) {
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			mainIntent.setClassName(packageName, activityName);
			PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> appList = packageManager.queryIntentActivities(mainIntent, 0);

			if (appList.size() == 0) {
				return this.icon;
			}

			this.icon = appList.get(0).loadIcon(packageManager);
		}
		return this.icon;
	}

	@Override
	public Intent getIntent(BaseSearchActivity context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(packageName, activityName);
		// NEW_TASK together with RESET_TASK_IF_NEEDED starts the app in its own task, or brings an
		// existing task forward as the home launcher does.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return intent;
	}

	@Override
	public int getItemType() {
		// Type number 6; the other items use 1 for suggest, 2 for SMS, 4 for contact and 5 for
		// browser.
		return 6;
	}

	@Override
	public void drawView(BaseSearchActivity context, View formerView) {
		TextView text = (TextView) formerView.findViewById(R.id.text);
		TextView comment = (TextView) formerView.findViewById(R.id.comment);

		ImageView image = (ImageView) formerView.findViewById(R.id.image);
		// The second getIcon call below hits the cache unless this lookup found nothing.
		if (getIcon(context) == null) {
			image.setVisibility(View.GONE);
		} else {
			image.setVisibility(View.VISIBLE);
		}

		text.setText(getTitle());
		comment.setText(getPackageName().toLowerCase());
		image.setImageDrawable(getIcon(context));
	}

	@Override
	public String toString() {
		return "ApplicationSearchItem{" +
				"packageName='" + packageName + '\'' +
				", activityName='" + activityName + '\'' +
				", icon=" + icon +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ApplicationSearchItem that = (ApplicationSearchItem) o;

		// Only packageName is compared, so two activities of one package are equal; packageName
		// must be non-null here and in hashCode.
		if (!packageName.equals(that.packageName)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return packageName.hashCode();
	}
}
