/*
 * Lets the user pick a region: with an empty search box the list shows two rows (automatic
 * detection plus the saved region), and typing swaps in a cursor-backed list of suggestions. Each
 * edit starts WidgetUpdateService with the query. When a "TASK_RESULT" broadcast arrives, the
 * receiver waits 500 ms and restarts loader 0, which reads the SuggestRegions table. The result is
 * shown only if the box still holds the text that load was started for. Tapping a row saves the
 * region through Util and records in regionChanges whether a reload is needed. Back and Up both
 * return that flag as need_load_from_internet with RESULT_OK.
 */
package ru.yandex.news.ui.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.obbetro.commonutils.db.SQLHelper;
import com.obbetro.commonutils.ui.KeyboardHelper;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.news.R;
import ru.yandex.news.beans.Region;
import ru.yandex.news.db.Table;
import ru.yandex.news.network.CustomerType;
import ru.yandex.news.network.DataType;
import ru.yandex.news.service.WidgetUpdateService;
import ru.yandex.news.ui.controls.SuggestRegionEditText;
import ru.yandex.news.utils.Util;

public class ChooseCityActivity extends Activity
		implements TextWatcher, SuggestRegionEditText.IOnClearListener,
		        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener
{
	/**
	 * Bundle key for the search text passed to restartLoader; onCreateLoader ignores its args, so
	 * the text actually used for matching is the one kept in suggestText.
	 */
	private static final String KEY_BUNDLE_ARGS = "SEARCH_STRING";
	public static final String KEY_REGION_SUGGEST_TEXT = "SUGGEST_TEXT";
	/**
	 * Id of the automatic row built in CityArrayAdapter; this class never saves it as a region.
	 */
	public static final String AUTO_REGION_ID = "-1";
	public static final String TAG = ChooseCityActivity.class.getSimpleName();
	private SuggestRegionEditText mSuggestEditText;
	private View mEmptyView;
    private ListView mListView;
    private CityCursorAdapter mSimpleCursorAdapter;
    private CityArrayAdapter cityAdapter;
    private Handler handler;
    /**
     * Registered in onResume and unregistered in onPause, so it only hears "TASK_RESULT"
     * broadcasts while the screen is in front.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The text is captured when the broadcast arrives, not when the delayed runnable runs.
            // If the user types "Mo" and then "Mos" within the 500 ms, suggestText becomes "Mo",
            // and onLoadFinished drops that load because the box now holds "Mos".
            final String searchText = mSuggestEditText.getText().toString();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // An empty box means loader 0 was destroyed and the settings list is showing,
                    // so no load is started.
                    if (!TextUtils.isEmpty(searchText))
                    {
                        suggestText = searchText;

                        Bundle bundle = new Bundle();
                        bundle.putString(KEY_BUNDLE_ARGS, suggestText);
                        getLoaderManager().restartLoader(0, bundle, ChooseCityActivity.this);
                    }
                }
            }, 500);
        }
    };
    /**
     * Query the latest suggestion load was started for, compared with the box in onLoadFinished;
     * it stays null until the first broadcast.
     */
    private String suggestText;
	/**
	 * True only between beforeTextChanged and afterTextChanged; onItemClick ignores taps inside
	 * that window.
	 */
	private boolean isTextChanged = false;
	/**
	 * Whether the saved region changed during this visit; returned to the caller as
	 * need_load_from_internet.
	 */
	private boolean regionChanges = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // Clears the stored big-settings change flag every time this screen is created.
        Util.saveBigSettingsChangesStatus(this, false);
		setContentView(R.layout.activity_choose_city);
        final ActionBar actionBar = getActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        // Suggestion rows show only the title column in the checked layout's text1; the adapter
        // starts without a cursor until onLoadFinished supplies one.
        String[] from = { "title" };
        int[] to = { android.R.id.text1 };
        mSimpleCursorAdapter = new CityCursorAdapter(this,
            android.R.layout.simple_list_item_checked,
            null,
            from,                                         //  по каким колонкам выбираем данные (здесь только по имени)
            to,                                        //  поля в которые мы помещаем данные
            0);
		mListView = (ListView) findViewById(R.id.region_listview);
        mListView.setOnItemClickListener(this);

        cityAdapter = new CityArrayAdapter(this);

		mSuggestEditText = (SuggestRegionEditText) findViewById(R.id.region_search_field);
		mSuggestEditText.addTextChangedListener(this);
		mSuggestEditText.setOnClearListener(this);
        // Enter only hides the keyboard and consumes the key-down; searching is driven by text
        // changes, and the key-up is passed on.
        mSuggestEditText.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                final int action = event.getAction();
                boolean handled = false;

                if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    KeyboardHelper.hideKeyboard(ChooseCityActivity.this, v.getWindowToken());
                    handled = true;
                }

                return handled;
            }
        });
		mEmptyView = findViewById(R.id.region_empty_view);
        handler = new Handler();
		// The screen opens on the automatic/saved-region list.
		showSettingsList();
	}

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Same result as onBackPressed; inside a parent activity the result has to be set
                // on the parent to reach the caller.
                Intent intent = new Intent();
                intent.putExtra("need_load_from_internet", regionChanges);
                if (getParent() == null)
                {
                    setResult(RESULT_OK, intent); //Set the new result.
                }
                else
                {
                    getParent().setResult(RESULT_OK, intent); //Set the new result.
                }

                finish();
                break;

        }
        // After finish() the superclass still runs, and its return value is what the menu system
        // gets.
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		isTextChanged = true;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
        // The list is emptied on every edit so stale suggestions can't be tapped; it comes back
        // when a matching load finishes or when the box becomes empty.
        clearList();
        if (s.length() > 0)
		{
			mSuggestEditText.setCompoundDrawablesWithIntrinsicBounds(null, null,
			getResources().getDrawable(R.drawable.suggest_clean_edittext),
			null);
			// Asks the service for region suggestions for the current text, tagged as coming from
			// this screen; the list reload happens later, in the "TASK_RESULT" receiver, not here.
			final Intent servIntent = new Intent(this, WidgetUpdateService.class);
			servIntent.putExtra("type_of_loaded_data", DataType.SUGGEST_REGION);
			servIntent.putExtra("customer_type", CustomerType.CHOOSE_CITY);
			servIntent.putExtra(KEY_REGION_SUGGEST_TEXT, s.toString());
			startService(servIntent);
		} else
		{
			mSuggestEditText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null,
					null);
			// Destroying loader 0 releases the suggestion cursor through onLoaderReset before the
			// settings rows return.
			getLoaderManager().destroyLoader(0);
			showSettingsList();
		}
	}

	private void showSettingsList()
	{
        // The identity check skips a rebuild when these rows are already attached; after clearList
        // the adapter is null, so they are refreshed.
        if (mListView.getAdapter() != cityAdapter)
        {
            cityAdapter.doUpdateCity();
            mListView.setAdapter(cityAdapter);
        }
	}

	private void showSuggestList()
	{
        if (mListView.getAdapter() != mSimpleCursorAdapter)
        {
            mListView.setAdapter(mSimpleCursorAdapter);
        }
	}

	private void clearList()
	{
        // With a null adapter the list is empty, and both show methods then see a different
        // adapter and attach their own.
        mListView.setAdapter(null);
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		isTextChanged = false;
	}

	@Override
	public void onClear(View view)
	{
		// setText(null) also runs the text watcher with empty text, which destroys loader 0 and
		// switches to the settings list.
		mSuggestEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		mSuggestEditText.setText(null);
		showSettingsList();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// Reads every row of SuggestRegions with no selection; the rows are whatever the service
		// last stored, not filtered by the query here.
		return new CursorLoader(this, Table.SuggestRegions.CONTENT_URI,
				null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		//загружены данные
		String editTextData = mSuggestEditText.getText().toString();
		if (TextUtils.isEmpty(editTextData))
		{
			editTextData = "";
		}

		// Shows only a load whose query still matches the box; with the box at "Mos" and
		// suggestText "Mo" the cursor is not shown.
		if (editTextData.equals(suggestText))
		{
			Log.d(TAG, "on Load Finished title mSuggestEditText.getText().toString()" + editTextData);
			//присваиваем данные свопанутому и нотифаим (если есть подписчики, то и они)
			mSimpleCursorAdapter.setData(data);
			showSuggestList();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		// The loader owns the cursor, so the adapter only lets go of it here.
		mSimpleCursorAdapter.swapCursor(null);
	}

	@Override
	protected void onPause()
	{
		// Pairs with registration in onResume; the two calls must stay matched or unregister
		// throws.
		unregisterReceiver(mMessageReceiver);
		super.onPause();
    }

    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent();
        intent.putExtra("need_load_from_internet", regionChanges);
        if (getParent() == null)
        {
            setResult(RESULT_OK, intent); //Set the new result.
        }
        else
        {
            getParent().setResult(RESULT_OK, intent); //Set the new result.
        }

        super.onBackPressed();
    }

    @Override
	public void onResume()
	{
		super.onResume();
		registerReceiver(mMessageReceiver, new IntentFilter("TASK_RESULT"));
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Taps that land while the text is mid-change are ignored.
        if (!isTextChanged)
        {
            if (mListView.getAdapter() == mSimpleCursorAdapter)
            {
                // In suggestion mode the list item is the adapter's cursor moved to the tapped
                // row.
                Cursor cursor = (Cursor)mListView.getItemAtPosition(position);

                String title = SQLHelper.getString(cursor, "title", "");
                String textId = SQLHelper.getString(cursor, "text_id", "");
                Region regionPrefs = Util.getRegionPrefs(ChooseCityActivity.this);
                Log.d(TAG, "on Item CLick cursor adapter region title" + title);

                // Marks a change only when no region is saved, the saved one is not selected, or
                // the picked text_id differs from the saved id.
                if (regionPrefs != null && regionPrefs.isSelected() && regionPrefs.getId().equals(textId))
                {
                    regionChanges = false;
                } else
                {
                    regionChanges = true;
                }
                //сохраняем в настройках
                Util.saveRegionPreferences(ChooseCityActivity.this, textId, title, true);
                // Hiding the keyboard, moving focus to the empty view and clearing the box returns
                // to the settings list through the text watcher.
                KeyboardHelper.hideKeyboard(ChooseCityActivity.this, view.getApplicationWindowToken());
                mEmptyView.requestFocus();
                mSuggestEditText.setText(null);
            } else
            {
                // In the settings list row 0 is automatic and row 1 the saved region; the saved
                // region is kept and only its flag changes: row 0 stores false, row 1 true.
                Region regionPrefs = Util.getRegionPrefs(ChooseCityActivity.this);

                if (regionPrefs != null)
                {
                    Util.saveRegionPreferences(ChooseCityActivity.this, regionPrefs.getId(),
                            regionPrefs.getTitle(), !(position == 0));
                    Log.d(TAG, "on Item CLick not cursor adapter region title" + regionPrefs.getTitle());
                    // Any tap here counts as a change, even on the row already checked.
                    regionChanges = true;
                }
                // Rebuilds the two rows so the check marks follow the saved flag.
                cityAdapter.doUpdateCity();
            }
        }

    }

	/**
	 * setData replaces the cursor with changeCursor, which closes the cursor it replaces.
	 */
	private class CityCursorAdapter extends SimpleCursorAdapter
	{

		public CityCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags)
		{
			super(context, layout, c, from, to, flags);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			return super.newView(context, cursor, parent);
		}

		public void setData(Cursor c)
		{
			changeCursor(c);
		}
	}

    /**
     * Row 0 is always the automatic row; row 1 is the saved region when one exists.
     */
    private class CityArrayAdapter extends BaseAdapter
    {
        private final Region autoRegion;
        Context context;
        List<Region> regions = new ArrayList<Region>(2);

        private CityArrayAdapter(Context context)
        {
            this.context = context;
            // Starts unselected; doUpdateCity sets its flag from the saved region.
            autoRegion = new Region(getString(R.string.auto), AUTO_REGION_ID, false);
            regions.add(autoRegion);
        }

        public void doUpdateCity()
        {
            Region regionPrefs = Util.getRegionPrefs(ChooseCityActivity.this);

            if (regionPrefs != null)
            {
                // Drops the old saved-region row before appending the fresh one, so the list never
                // grows past two rows.
                if (regions.size() > 1)
                {
                   regions.remove(1);
                }
                // Exactly one row is checked: automatic is checked when the saved region is not
                // selected.
                autoRegion.setSelected(!regionPrefs.isSelected());
                regions.add(regionPrefs);
            } else
            {
                // With no saved region only the automatic row exists, and it is checked.
                autoRegion.setSelected(true);
            }
            notifyDataSetChanged();
        }


        @Override
        public int getCount()
        {
            return regions.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Views are reused, so text and check state are set on every call to avoid showing
            // another row's state.
            Region region = regions.get(position);
            if (convertView == null)
            {
               convertView = LayoutInflater.from(ChooseCityActivity.this).
                       inflate(android.R.layout.simple_list_item_checked, parent, false);
            }
            ((CheckedTextView) convertView.findViewById(android.R.id.text1)).setText(region.getTitle());
            ((CheckedTextView) convertView.findViewById(android.R.id.text1)).setChecked(region.isSelected());

            return convertView;
        }

    }
}
