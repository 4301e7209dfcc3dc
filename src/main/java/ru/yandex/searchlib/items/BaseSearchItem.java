/*
 * Abstract base for every search result. It holds a title and url that Jackson serializes, while
 * subclasses supply the type number, layout, rendering and launch intent. prepareForHistory stores
 * the item's JSON in a HistoryRecord together with its runtime class name and the current time.
 * isFromHistory and historyDate are not annotated for JSON and are set by the caller.
 */
package ru.yandex.searchlib.items;

import android.content.Intent;
import android.view.View;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import ru.yandex.searchlib.BaseSearchActivity;
import ru.yandex.searchlib.R;
import ru.yandex.searchlib.json.JacksonParser;
import ru.yandex.searchlib.search.HistoryRecord;

public abstract class BaseSearchItem {
    @JsonProperty
    private String title;

    @JsonProperty
    private String url;

    /**
     * Protected so subclasses read it directly: ContactSearchItem uses it to decide whether to
     * reload a photo, and the suggest items pass it on to the URL builder.
     */
    protected boolean isFromHistory = false;
    private Date historyDate = null;

	protected BaseSearchItem() {
    }

    public BaseSearchItem(String title) {
        this.title = title;
    }

    public BaseSearchItem(String title, String url) {
        this.title = title;
        this.url = url;
    }

	public abstract int getItemType();

	public abstract void drawView(BaseSearchActivity context, View formerView);

	public abstract Intent getIntent(BaseSearchActivity context);

    public Date getHistoryDate() {
	    return historyDate;
    }

	public void setHistoryDate(Date historyDate) {
		this.historyDate = historyDate;
	}

	public boolean isFromHistory() {
        return isFromHistory;
    }

	public void setFromHistory(boolean fromHistory) {
		isFromHistory = fromHistory;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Default row layout; subclasses that need more views override it.
	 */
	public int getViewId() {
        return R.layout.searchlib_z_item_base;
    }

	public HistoryRecord prepareForHistory() {
        // The runtime class name is saved beside the JSON; ExampleSearchItem overrides this to
        // store itself under SuggestSearchItem instead.
        return new HistoryRecord(getClass().getName(), serializeToJSON(), new Date());
    }

    protected String serializeToJSON() {
        return JacksonParser.get().write(this);
    }

    /**
     * Empty hook for subclasses to run after the item is rebuilt from JSON.
     */
    public void afterCreatedFromJSON() {}

	@Override
	public String toString() {
		return "BaseSearchItem{" +
				"title='" + title + '\'' +
				", url='" + url + '\'' +
				'}';
	}
}
