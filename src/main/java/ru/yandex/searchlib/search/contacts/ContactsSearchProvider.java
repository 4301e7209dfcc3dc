package ru.yandex.searchlib.search.contacts;

import java.util.ArrayList;

import ru.yandex.searchlib.BaseSearchActivity;
import ru.yandex.searchlib.R;
import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.items.ContactSearchItem;
import ru.yandex.searchlib.search.BaseSearchProvider;
import ru.yandex.searchlib.search.BaseSearchTask;
import ru.yandex.searchlib.search.ISearchManager;
import ru.yandex.searchlib.search.contacts.model.Contact;

/**
 * The phone's contacts, found by name or number.
 */
public class ContactsSearchProvider extends BaseSearchProvider {

    public ContactsSearchProvider(BaseSearchActivity searchActivity, ISearchManager searchManager) {
        super(searchActivity, searchManager);
    }

    @Override
    public int getIconResourceId() {
        return R.drawable.searchlib_icon;
    }

    @Override
    public BaseSearchTask getTask(String query) {
        return new ContactsSearchTask(searchActivity, this, query);
    }

    @Override
    public ArrayList<BaseSearchItem> filter(String query) {
        ArrayList<BaseSearchItem> found = new ArrayList<BaseSearchItem>();
        synchronized (lockObj) {
            if (cache != null) {
                for (BaseSearchItem item : cache) {
                    String number = ((ContactSearchItem) item).getNumber();
                    if (isFoundByDelimeter(item.getTitle(), " ", query)
                            || number != null && number.replaceAll("[^0-9+]", "").contains(query)) {
                        found.add(item);
                    }
                }
            }
        }
        return found;
    }

    @Override
    public String statName() {
        return "c";
    }

    static class ContactsSearchTask extends BaseSearchTask {

        ContactsSearchTask(BaseSearchActivity searchActivity, BaseSearchProvider provider, String query) {
            super(searchActivity, provider, query);
        }

        @Override
        protected ArrayList<BaseSearchItem> doInBackground(Void... params) {
            ContactsAPI api = ContactsAPI.getAPI();
            api.setCr(searchActivity.getContentResolver());
            api.setContext(searchActivity);
            ArrayList<BaseSearchItem> items = new ArrayList<BaseSearchItem>();
            for (Contact contact : api.getContacts()) {
                ContactSearchItem item = new ContactSearchItem(contact.getId(), contact.getName(), contact.getNumber());
                item.setPhoto(contact.getPhoto());
                item.setEmails(contact.getEmails());
                items.add(item);
            }
            return items;
        }
    }
}
