package ru.yandex.searchlib.items;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import ru.yandex.searchlib.BaseSearchActivity;
import ru.yandex.searchlib.R;

public class BrowserSearchItem extends BaseSearchItem {
	private byte[] favicon;
	private boolean bookmark;

    public BrowserSearchItem() {
    }

	public BrowserSearchItem(String title, String url, byte[] favicon, boolean bookmark) {
		super(title, url);
		this.favicon = favicon;
		this.bookmark = bookmark;
	}

	@Override
	public int getViewId() {
		return R.layout.searchlib_z_item_browser;
	}

	public byte[] getFavicon() {
		return favicon;
	}

	public boolean isBookmark() {
		return bookmark;
	}

	public int getItemType() {
		// Type number 5.
		return 5;
	}

	public void drawView(BaseSearchActivity context, View formerView) {
		TextView text = (TextView) formerView.findViewById(R.id.text);
		TextView comment = (TextView) formerView.findViewById(R.id.comment);
		text.setText(getTitle());
		comment.setText(getBeautifulUrl());
	}

	private String getBeautifulUrl() {
		String result;
		if (getUrl() == null) {
			result = "";
		} else {
			result = getUrl().replace("http://", "");
			if (result.endsWith("/")) {
				result = result.substring(0, result.length() - 1);
			}
		}
		return result;
	}

	public Intent getIntent(BaseSearchActivity context) {
		Intent intent = new Intent("android.intent.action.VIEW");
		String url = getUrl().trim();
		if (url.startsWith("http://") || url.startsWith("https://")) {
			intent.setData(Uri.parse(url));
		} else {
			intent.setData(Uri.parse("http://" + url));
		}
		return intent;
	}
}
