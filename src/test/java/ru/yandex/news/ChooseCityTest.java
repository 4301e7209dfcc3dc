/*
 * Robolectric tests of the city-choosing screen. Each test saves region preferences through Util,
 * builds the activity, then checks which list row is checked and what clicking a row saves. The
 * second test also types into the search field and checks the data request that typing sends. It
 * then inserts a suggestion row into the SuggestRegions table and broadcasts an OK result, after
 * which the list offers that suggestion. TestData supplies the application, the captured requests
 * and the broadcasts.
 */
package ru.yandex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.yandex.mobile.news.service.TaskResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.yandex.news.beans.Region;
import ru.yandex.news.db.Table;
import ru.yandex.news.network.DataType;
import ru.yandex.news.ui.activities.ChooseCityActivity;
import ru.yandex.news.utils.Util;

@RunWith(RobolectricTestRunner.class)
public class ChooseCityTest {

    /**
     * Builds a fresh row view from the adapter, so its checked state reflects the adapter's data
     * at the moment of the call.
     */
    private static CheckedTextView row(ListView list, int position) {
        return (CheckedTextView) list.getAdapter().getView(position, null, list);
    }

    @Test
    public void savedCityOrAutoIsChosenFromTheList() {
        // With the last argument true, the saved city is the chosen one, which row 1 must then
        // show as checked.
        Util.saveRegionPreferences(TestData.app(), "43", "Казань", true);
        ChooseCityActivity screen = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.region_listview);
        // Two rows: the automatic choice at position 0 and the saved city at position 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(screen.getString(R.string.auto), row(list, 0).getText().toString());
        assertFalse(row(list, 0).isChecked());
        assertTrue(row(list, 1).isChecked());
        // Clicking row 0 picks the automatic choice. The saved region is no longer selected, and
        // the check moves to row 0.
        list.performItemClick(null, 0, 0);
        assertFalse(Util.getRegionPrefs(screen).isSelected());
        assertTrue(row(list, 0).isChecked());
    }

    @Test
    public void typedTextAsksForSuggestionsAndAChosenOneIsSaved() throws Exception {
        // Auto was chosen before; the saved city is picked again from the suggestions.
        Util.saveRegionPreferences(TestData.app(), "213", "Москва", false);
        ChooseCityActivity screen = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        final ListView list = screen.findViewById(R.id.region_listview);
        assertEquals(2, list.getAdapter().getCount());
        ((EditText) screen.findViewById(R.id.region_search_field)).setText("Мос");
        // Typing removes the list's adapter until suggestions arrive.
        assertEquals(null, list.getAdapter());
        // Takes the data request that the typing started, which must be a region suggestion
        // request for the typed text.
        Intent request = TestData.nextDataRequest();
        assertEquals(DataType.SUGGEST_REGION, request.getSerializableExtra("type_of_loaded_data"));
        assertEquals("Мос", request.getStringExtra(ChooseCityActivity.KEY_REGION_SUGGEST_TEXT));

        ContentValues suggestion = new ContentValues();
        suggestion.put(Table.SuggestRegions.COLUMN_TEXT, "Москва");
        suggestion.put(Table.SuggestRegions.COLUMN_TEXT_ID, "213");
        // The suggestion is written before the OK result is broadcast, so the row already exists
        // when the screen reacts.
        screen.getContentResolver().insert(Table.SuggestRegions.CONTENT_URI, suggestion);
        TestData.broadcastResult(TestData.result(TaskResult.TASK_RESULT_OK, "", null), null);
        // Waits until the screen has set a new adapter built from the suggestion table.
        TestData.await(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Region region = Util.getRegionPrefs(screen);
        assertEquals("213", region.getId());
        assertEquals("Москва", region.getTitle());
        assertTrue(region.isSelected());
        // After choosing, the list is back to two rows: the automatic choice and the chosen city.
        assertEquals(2, list.getAdapter().getCount());
        screen.onBackPressed();
        // Choosing a city sets need_load_from_internet to true in the activity's result intent.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("need_load_from_internet", false));
    }
}
