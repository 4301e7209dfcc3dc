package ru.yandex.searchlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.searchlib.items.BaseSearchItem;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void phone() {
        LibraryHost.boot();
        PhoneData.install();
    }

    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static List<String> rows(MainActivity screen) {
        ViewGroup results = screen.findViewById(R.id.results);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < results.getChildCount(); i++) {
            texts.add(((TextView) results.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return texts;
    }

    private static void type(final MainActivity screen, String query, final String awaited) throws Exception {
        ((EditText) screen.findViewById(R.id.query)).setText(query);
        LibraryHost.await(() -> rows(screen).contains(awaited));
    }

    private static void tap(MainActivity screen, String row) {
        ViewGroup results = screen.findViewById(R.id.results);
        results.getChildAt(rows(screen).indexOf(row)).performClick();
    }

    @Test
    public void aQueryFindsAppsContactsMessagesAndBookmarksAndOpensThem() throws Exception {
        MainActivity screen = open();
        List<String> found = java.util.Arrays.asList("Магазин", "Мария Иванова", "мама звонила", "Маркет");
        type(screen, "ма", "Магазин");
        LibraryHost.await(() -> rows(screen).containsAll(found));
        assertTrue(rows(screen).containsAll(found));

        tap(screen, "Мария Иванова");
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/12", opened.getDataString());
        tap(screen, "Магазин");
        assertEquals("ru.example.shop.Main", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(rows(open()).containsAll(java.util.Arrays.asList("Магазин", "Мария Иванова")));
    }

    @Test
    public void theTypedTextIsSearchedByTheKeyboardsActionAndKeptInHistory() {
        MainActivity screen = open();
        EditText query = screen.findViewById(R.id.query);
        query.setText("пицца рядом");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        String url = shadowOf(screen).getNextStartedActivity().getDataString();
        assertTrue(url, url.startsWith("http://127.0.0.1:8765/search?text=%D0%BF%D0%B8%D1%86%D1%86%D0%B0+"));
        assertTrue(url, url.endsWith("&reqmethod=input"));
        assertEquals("пицца рядом", rows(open()).get(0));
    }

    @Test
    public void clearingTheQueryShowsNoResultsEvenFromSearchesStillRunning() throws Exception {
        MainActivity screen = open();
        List<String> empty = rows(screen);
        EditText query = screen.findViewById(R.id.query);
        query.setText("ма");
        query.setText("");
        final MainSearchManager manager = screen.getSearchManager();
        LibraryHost.await(() -> {
            for (int i = 0; i < manager.getProvidersCount(); i++) {
                ArrayList<BaseSearchItem> found = manager.getProvider(i).filter("ма");
                if (found == null || found.isEmpty()) {
                    return false;
                }
            }
            return true;
        });
        LibraryHost.idle(500);
        assertEquals(empty, rows(screen));
    }

    @Test
    public void suggestionsComeFromTheStandInAndOpenTheSearch() throws Exception {
        MainActivity screen = open();
        type(screen, "пог", "погода");
        assertTrue(rows(screen).containsAll(java.util.Arrays.asList("погода", "погода завтра", "погода на неделю")));
        tap(screen, "погода завтра");
        String url = shadowOf(screen).getNextStartedActivity().getDataString();
        assertTrue(url, url.startsWith("http://127.0.0.1:8765/search?text=%D0%BF%D0%BE%D0%B3%D0%BE%D0%B4%D0%B0+%D0%B7%D0%B0%D0%B2%D1%82%D1%80%D0%B0&clid=2041201&uuid="));
        assertTrue(url, url.endsWith("&reqmethod=suggest"));
    }

    @Test
    public void openedItemsComeBackFromHistoryAfterARestart() throws Exception {
        MainActivity screen = open();
        type(screen, "пог", "погода");
        tap(screen, "погода");
        tap(screen, "погода на неделю");

        MainActivity restarted = open();
        assertEquals("погода на неделю", rows(restarted).get(0));
        assertEquals("погода", rows(restarted).get(1));
        MainSearchManager manager = restarted.getSearchManager();
        MainActivity.PreviewAdapter history = manager.getAdapter(MainSearchManager.HISTORY_KEY);
        assertTrue(history.getItem(0).isFromHistory());

        manager.removeFromHistory(history.getItem(0));
        manager.doSearch("");
        assertEquals(1, manager.getAdapter(MainSearchManager.HISTORY_KEY).getCount());
        manager.clearHistory();
        assertFalse(manager.hasHistory());
    }
}
