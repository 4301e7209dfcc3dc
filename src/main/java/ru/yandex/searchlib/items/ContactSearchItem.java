/*
 * A contact result whose id, name, number and emails are serialized for history. The photo bitmap
 * and the no-photo flag exist only in memory. drawView fills in the name, the phone number or
 * first email, the photo and a call button. getPhotoDrawable refetches the photo through the
 * shared ContactsAPI for items restored from history, and getIntent opens the contact through a
 * ContactsAPI URI.
 */
package ru.yandex.searchlib.items;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import ru.yandex.searchlib.BaseSearchActivity;
import ru.yandex.searchlib.Config;
import ru.yandex.searchlib.R;
import ru.yandex.searchlib.Utils;
import ru.yandex.searchlib.search.contacts.ContactsAPI;
import ru.yandex.searchlib.search.contacts.model.Contact;

public class ContactSearchItem extends BaseSearchItem {
    @JsonProperty
    private int contactId;
    @JsonProperty
    private String number;
    @JsonProperty
    private ArrayList<String> emails;

	private Bitmap photo;
    /**
     * Set once a lookup finds no photo, so later redraws skip the query; nothing resets it.
     */
    private boolean thereIsNoPhoto = false;

    public ContactSearchItem() {
    }

    public ContactSearchItem(int id, String title, String number) {
        super(title);
        contactId = id;
        this.number = number;
    }


    public int getId() {
        return contactId;
    }

	@Override
	public int getViewId() {
		// The contact layout is used when the number is non-empty or at least one email exists;
		// otherwise the base layout is used, because && binds tighter than ||. drawView therefore
		// null-checks the comment, image and button views.
		return getNumber() != null && !getNumber().equals("") || getEmails() != null && getEmails().size() != 0 ?
				R.layout.searchlib_z_item_contact : R.layout.searchlib_z_item_base;
	}

	@Override
	public Intent getIntent(BaseSearchActivity context) {
		Intent intent = new Intent("android.intent.action.VIEW");
		ContactsAPI api = ContactsAPI.getAPI();
		Uri uri = api.getContactsUri(getId());
		intent.setData(uri);
		return intent;
	}

	public int getItemType() {
		return 4;
	}

	public void drawView(final BaseSearchActivity context, View formerView) {
		TextView text = (TextView) formerView.findViewById(R.id.text);
		TextView comment = (TextView) formerView.findViewById(R.id.comment);
		ImageView image = (ImageView) formerView.findViewById(R.id.image);
		if (image != null) {
			// getPhotoDrawable may query the contacts provider during drawing for history items.
			Drawable photo = getPhotoDrawable(context);
			if (photo != null) {
				image.setVisibility(View.VISIBLE);
				image.setImageDrawable(photo);
			} else {
				image.setVisibility(View.GONE);
			}
		}


		text.setText(getTitle());
		if (comment != null) {
			// A non-empty number is shown before any email.
			if (getNumber() != null && !getNumber().equals("")) {
				comment.setText(Utils.cleanPhoneNumber(getNumber()));
			} else if (getEmails() != null && getEmails().size() > 0) {
				comment.setText(getEmails().get(0));
			}
		}

		ImageButton button = (ImageButton) formerView.findViewById(R.id.button);
		if (button != null) {
			// The call button appears only for a non-empty number when Config.canCall allows it;
			// otherwise it is hidden.
			if (getNumber() != null && !getNumber().equals("") && Config.canCall(context)) {
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							Intent intent = new Intent(Intent.ACTION_CALL);
							// The raw stored number is dialed, not the formatted one shown in the
							// comment.
							intent.setData(Uri.parse("tel:" + getNumber()));
							context.startActivityForResult(intent, -500);
						} catch (Throwable e) {
							Utils.e(e);
						}
					}
				});
			} else {
				button.setVisibility(View.GONE);
			}
		}
	}

	public String getNumber() {
        return number;
    }

	/**
	 * Returns drawable for photo, or null if contact does not have a photo and it's logo
	 * should be displayed
	 */
	public Drawable getPhotoDrawable(BaseSearchActivity context) {
		// Returns null at once when no photo was found before. A cached bitmap is wrapped
		// directly. Otherwise only history items look the contact up, after setting the resolver
		// and context on the shared ContactsAPI instance. A missing contact returns null without
		// setting the flag, so the lookup is tried again next time. A contact without a photo sets
		// thereIsNoPhoto.
		Drawable result = null;
		if (!this.thereIsNoPhoto) {
			if (this.photo != null) {
				result = new BitmapDrawable(this.photo);
			} else {
				if (isFromHistory) {
					ContactsAPI api = ContactsAPI.getAPI();
					api.setCr(context.getContentResolver());
					api.setContext(context);
					Contact contact = api.getContactById(getId());
					if (contact == null) {
						return result;
					}
					photo = contact.getPhoto();
				}
				if (this.photo != null) {
					result = new BitmapDrawable(this.photo);
				} else {
					thereIsNoPhoto = true;
				}
			}
		}
		return result;
	}

	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}

	public ArrayList<String> getEmails() {
		return emails;
	}

	public void setEmails(ArrayList<String> emails) {
		this.emails = emails;
	}
}
