/*
 * A search suggestion with two modes chosen by its URL. With a null URL it is a query: it shows
 * the trimmed title and opens a search URL built by LocationUtils. With a URL set it is a
 * navigation suggestion: it is drawn as an HTML link and opens that URL directly. The voice query
 * and input flag are set in memory and are passed along to the URL builder.
 */
package ru.yandex.searchlib.items;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import ru.yandex.searchlib.BaseSearchActivity;
import ru.yandex.searchlib.LocationUtils;
import ru.yandex.searchlib.R;

public class SuggestSearchItem extends BaseSearchItem {
    /**
     * Null unless setVoiceQuery is called; forwarded as the voice argument to
     * LocationUtils.getSearchUrl.
     */
    private String voiceQuery = null;
    /**
     * Utils.parseJSONArray creates server suggestions with false; the value is passed as the last
     * argument of getSearchUrl.
     */
    private boolean isFromInput;

    public SuggestSearchItem() {
    }

	public SuggestSearchItem(String title, boolean isFromInput) {
		super(title);
		this.isFromInput = isFromInput;
	}

	public SuggestSearchItem(String title, String url) {
		super(title, url);
	}

    public void setVoiceQuery(String voiceQuery) {
        this.voiceQuery = voiceQuery;
    }

	@Override
	public int getItemType() {
		// Type number 1, also used by ExampleSearchItem.
		return 1;
	}

	public void drawView(BaseSearchActivity context, View formerView) {
		TextView text = (TextView) formerView.findViewById(R.id.text);
		if (getUrl() == null) {
			text.setText(getTitle().trim());
		} else {
			// The title is wrapped in a dummy anchor so it takes link styling; it is not escaped,
			// so any markup in it is interpreted.
			text.setText(Html.fromHtml("<a href=\"#\">" + getTitle() + "</a>"));
		}
	}

	public Intent getIntent(BaseSearchActivity context) {
		Intent intent = new Intent("android.intent.action.VIEW");

		if (getUrl() == null) {
			LocationUtils utils = new LocationUtils(context);
			String searchUrl = utils.getSearchUrl(context, getTitle(), voiceQuery, isFromHistory, isFromInput);
			intent.setData(Uri.parse(searchUrl));
		} else {
			String url = getUrl();
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
			intent.setData(Uri.parse(url));
		}
		return intent;
	}
}
