/*
 * Runs the search screen. Every edit of the query field passes the trimmed text to
 * MainSearchManager.doSearch, which fills one PreviewAdapter per provider and calls showResults to
 * rebuild the results column. The manager is created in onCreate, and its polling runs between
 * onResume and onPause. Opening an item, by tapping it or by submitting the query as a
 * SuggestSearchItem, logs a click for the provider when there is one, stores the item in the
 * history and starts the item's intent. A launch from the notification increments a click counter
 * and logs the click.
 */
package ru.yandex.searchlib;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.ClidApplication;
import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.items.SuggestSearchItem;
import ru.yandex.searchlib.notification.NotificationPreferences;
import ru.yandex.searchlib.notification.NotificationService;
import ru.yandex.searchlib.search.BaseSearchProvider;

/**
 * The search screen that the bar opens: a query field and, under it, what each provider finds,
 * each item drawn by itself and opened with its own intent. An empty query shows the history and
 * the services. The query itself is searched with the keyboard's search action or Enter.
 */
public class MainActivity extends BaseSearchActivity {

    private MainSearchManager searchManager;
    private EditText query;
    private LinearLayout results;

    /** One provider's items, or the history's when the provider is null. */
    public class PreviewAdapter extends BaseAdapter {
        private final BaseSearchProvider provider;
        /**
         * Starts empty, so getCount works before setItems. setItems keeps the given list itself
         * rather than a copy.
         */
        private ArrayList<BaseSearchItem> items = new ArrayList<BaseSearchItem>();

        public PreviewAdapter(BaseSearchProvider provider) {
            this.provider = provider;
        }

        public void setItems(ArrayList<BaseSearchItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public BaseSearchItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BaseSearchItem item = getItem(position);
            // convertView is never reused: every call inflates the layout that the item itself
            // names.
            View view = LayoutInflater.from(MainActivity.this).inflate(item.getViewId(), parent, false);
            item.drawView(MainActivity.this, view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The provider is null for history items, and open logs a provider click only
                    // when it is not null.
                    open(provider, item);
                }
            });
            return view;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchlib_main);
        query = (EditText) findViewById(R.id.query);
        results = (LinearLayout) findViewById(R.id.results);
        searchManager = new MainSearchManager(this);
        if (getIntent().getBooleanExtra(NotificationService.INTENT_FROM_NOTIFICATION_KEY, false)) {
            NotificationPreferences.setNbClickedCount(NotificationPreferences.getNbClickedCount() + 1);
            StatCollector.getInstance(ClidApplication.getAppContext()).logNotificationClick();
        }
        // Each change to the text starts a new search, so results are rebuilt as the user types.
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchManager.doSearch(s.toString().trim());
            }
        });
        query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String text = v.getText().toString().trim();
                // Refuses empty text. Otherwise it accepts either the search action or a key-down
                // event: Enter arrives with another action id but an ACTION_DOWN KeyEvent and is
                // accepted, while its key-up returns false.
                if (text.length() == 0 || actionId != EditorInfo.IME_ACTION_SEARCH
                        && (event == null || event.getAction() != KeyEvent.ACTION_DOWN)) {
                    return false;
                }
                // Typed text opens as a suggest item with no provider, so no provider click is
                // logged but the item still enters the history.
                open(null, new SuggestSearchItem(text, true));
                return true;
            }
        });
        // Draws the first screen. query and results are looked up above because this call ends in
        // showResults, which reads both fields.
        searchManager.doSearch("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling for new provider items runs only between resume and pause.
        searchManager.resume();
    }

    @Override
    protected void onPause() {
        searchManager.pause();
        super.onPause();
    }

    public MainSearchManager getSearchManager() {
        return searchManager;
    }

    /**
     * Rebuilds the whole column on each call. Every adapter's rows are added as plain child views
     * in the order given, and the services follow them only while the query field is empty.
     */
    void showResults(List<PreviewAdapter> adapters) {
        results.removeAllViews();
        for (PreviewAdapter adapter : adapters) {
            for (int i = 0; i < adapter.getCount(); i++) {
                results.addView(adapter.getView(i, null, results));
            }
        }
        // Checks the untrimmed field, so a query of only spaces is searched as empty yet shows no
        // services.
        if (query.getText().length() == 0) {
            for (final Service service : Service.loadServices(this)) {
                View row = LayoutInflater.from(this).inflate(R.layout.searchlib_z_item_base, results, false);
                ((TextView) row.findViewById(R.id.text)).setText(service.getTitle());
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatCollector.getInstance(ClidApplication.getAppContext()).logServiceClick(service);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(service.getUrl())));
                    }
                });
                results.addView(row);
            }
        }
    }

    /**
     * Stores the item without canonizing it or warming up the history, then hands the screen to
     * the item's intent.
     */
    private void open(BaseSearchProvider provider, BaseSearchItem item) {
        if (provider != null) {
            StatCollector.getInstance(ClidApplication.getAppContext()).log(provider, StatCollector.ACTION_CLICK);
        }
        searchManager.storeToHistory(item, false, false);
        startActivity(item.getIntent(this));
    }
}
