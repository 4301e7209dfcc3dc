/*
 * A suggestion shown with the example prefix from resources when it is fresh, and as the plain
 * title when it comes from history. Opening it runs a search for its title through LocationUtils.
 * It is saved to history under the SuggestSearchItem class name, so it comes back as an ordinary
 * suggestion.
 */
package ru.yandex.searchlib.items;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import ru.yandex.searchlib.BaseSearchActivity;
import ru.yandex.searchlib.LocationUtils;
import ru.yandex.searchlib.R;
import ru.yandex.searchlib.search.HistoryRecord;

public class ExampleSearchItem extends SuggestSearchItem {
    public ExampleSearchItem() {
    }

	public ExampleSearchItem(String title) {
		// The null URL makes it a query suggestion, not a link.
		super(title, null);
	}

	public Intent getIntent(BaseSearchActivity context) {
		Intent intent = new Intent("android.intent.action.VIEW");
		LocationUtils utils = new LocationUtils(context);
		// Same builder call as SuggestSearchItem.getIntent, but with no voice query and false for
		// the last flag.
		intent.setData(Uri.parse(utils.getSearchUrl(context, getTitle(), null, isFromHistory, false)));
		return intent;
	}

	public void drawView(BaseSearchActivity context, View formerView) {
		TextView text = (TextView) formerView.findViewById(R.id.text);
		// Html.fromHtml renders any markup in the prefix resource or the title.
		text.setText(
			Html.fromHtml(
				(isFromHistory ?
					getTitle().trim() :
					context.getString(R.string.example)
						+ getTitle().trim())));
	}

	@Override
	public HistoryRecord prepareForHistory() {
		// Records the parent class name so the restored item is a plain SuggestSearchItem and
		// loses the example prefix.
		return new HistoryRecord(SuggestSearchItem.class.getName(), serializeToJSON(), new Date());
	}
}
