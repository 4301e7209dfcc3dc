package ru.yandex.searchlib.items;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.yandex.searchlib.BaseSearchActivity;
import ru.yandex.searchlib.R;
import ru.yandex.searchlib.Utils;

public class SmsSearchItem extends BaseSearchItem {
	@JsonProperty
	private long threadId;
	@JsonProperty
	private long contactID;
	@JsonProperty
	private String displayName;
	@JsonProperty
	private String address;
	private Bitmap photo;

    public SmsSearchItem() {
    }

	/**
	 * This constructor also keeps the sender address, which drawView falls back to when the
	 * display name is empty.
	 */
	public SmsSearchItem(long threadId, long contactID, String title, String address, String displayName) {
		super(title);
		this.threadId = threadId;
		this.contactID = contactID;
		this.address = address;
		this.displayName = displayName;
	}

	/**
	 * Leaves address null, so drawView then depends on a non-empty display name.
	 */
	public SmsSearchItem(long threadId, long contactID, String body, String displayName) {
		super(body);
		this.threadId = threadId;
		this.contactID = contactID;
		this.displayName = displayName;
	}

	public long getId() {
		return threadId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getAddress() {
		return address;
	}

	@Override
	public Intent getIntent(BaseSearchActivity context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.withAppendedPath(Uri.parse("content://mms-sms/conversations/"), String.valueOf(getId()));
		intent.setData(uri);
		return intent;
	}

	@Override
	public int getViewId() {
		return R.layout.searchlib_z_item_sms;
	}

	@Override
	public int getItemType() {
		// Type number 2.
		return 2;
	}

	@Override
	public void drawView(BaseSearchActivity context, View formerView) {
		TextView text = (TextView) formerView.findViewById(R.id.text);
		TextView comment = (TextView) formerView.findViewById(R.id.comment);
		text.setText(getTitle().trim());

		// An empty or null name falls back to the address, first normalized by cleanPhoneNumber
		// and then formatted by PhoneNumberUtils.
		if (getDisplayName() == null || getDisplayName().equals("")) {
			comment.setText(PhoneNumberUtils.formatNumber(Utils.cleanPhoneNumber(getAddress())));
		} else {
			comment.setText(PhoneNumberUtils.formatNumber(getDisplayName()));
		}
	}
}
