/*
 * Builds search items from every contact that the shared ContactsAPI reads, carrying over photo
 * and e-mails. A query matches a contact by its name split on spaces, or by the digits of its
 * first number.
 */
package ru.yandex.searchlib.search.contacts;

import java.util.ArrayList;

import ru.yandex.searchlib.BaseSearchActivity;
import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.items.ContactSearchItem;
import ru.yandex.searchlib.search.ISearchManager;
import ru.yandex.searchlib.search.LocalSearchProvider;
import ru.yandex.searchlib.search.contacts.model.Contact;

/**
 * The phone's contacts, found by name or number.
 */
public class ContactsSearchProvider extends LocalSearchProvider {

    public ContactsSearchProvider(BaseSearchActivity searchActivity, ISearchManager searchManager) {
        super(searchActivity, searchManager);
    }

    @Override
    protected ArrayList<BaseSearchItem> load() {
        ContactsAPI api = ContactsAPI.getAPI();
        // The resolver is set before getContacts, since every ContactsAPI query goes through it.
        // Setting it on each load points the shared singleton at this activity's resolver.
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

    @Override
    protected boolean matches(BaseSearchItem item, String query) {
        String number = ((ContactSearchItem) item).getNumber();
        // The number keeps only digits and "+", so "(12) 34-5" becomes "12345" and the query must
        // be a substring of that. A query containing spaces or dashes therefore never matches by
        // number. Contacts without a number match only by name.
        return isFoundByDelimiter(item.getTitle(), " ", query)
                || number != null && number.replaceAll("[^0-9+]", "").contains(query);
    }

    @Override
    public String statName() {
        return "c";
    }
}
