/*
 * Static helpers for the search items. They build the search request URL, percent-encode text and
 * create an HTTP client backed by a thread-safe connection pool. They also read a stream into a
 * UTF-8 string, pull text and attributes out of XML DOM elements, turn a JSON suggestion array
 * into suggest items, probe for speech recognition, format phone numbers and read the stored uuid.
 * SDK_INT is resolved once in the static initializer and later read by
 * voiceSearchV8APIAvailability. The item classes use cleanPhoneNumber and the logging helpers.
 */
package ru.yandex.searchlib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.speech.RecognizerIntent;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.w3c.dom.Element;

import ru.yandex.common.util.Log;
import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.items.SuggestSearchItem;
import ru.yandex.searchlib.notification.NotificationPreferences;

public class Utils {
	/**
	 * BASE_1_1 is the starting value and is kept if both reflective lookups below fail.
	 */
	public static int SDK_INT = Build.VERSION_CODES.BASE_1_1;
	static {
		// The SDK_INT field is read by reflection; where it is absent, the string SDK field is
		// parsed as an int, and if that also fails BASE_1_1 is restored.
		try {
			SDK_INT = Build.VERSION.class.getField("SDK_INT").getInt(null);
		} catch (Exception e1) {
			try {
				SDK_INT = Integer.parseInt((String) Build.VERSION.class.getField("SDK").get(null));
			} catch (Exception e2) {
				SDK_INT = Build.VERSION_CODES.BASE_1_1;
			}
		}
	}

	/**
	 * The string resource is formatted with two arguments, the text and clid. The uuid is
	 * concatenated directly after the result with no separator added here, followed by "&" and the
	 * informer state string. Passing raw as true skips URL encoding for text that is already
	 * encoded.
	 */
	public static String getSearchUrl(Context context, String text, String clid, String uuid, boolean raw, String qvoice) {
		if (!raw) {
			text = encode(text);
		}
		String url = String.format(
			context.getString(R.string.searchUrl),
			text,
			clid) + uuid + "&" + NotificationPreferences.getInformersStateString();
		// Any non-null qvoice adds "&qvoice=1"; its actual value is never used.
		if (qvoice != null) {
			url += "&qvoice=1";
		}
		return url;
	}

	public static String encode(String string) {
		String result;
		try {
			// UTF-8 must be supported by every Java platform, so the fallback to the
			// platform-default overload is not expected to run. For example, "a b&c" becomes
			// "a+b%26c".
			result = URLEncoder.encode(string, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			result = URLEncoder.encode(string);
		}
		return result;
	}

	public static AbstractHttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();

		// Limits to 1000 ms the time spent waiting for a free connection from the manager's pool.
		params.setLongParameter("http.connection-manager.timeout", 1000L);
		
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpProtocolParams.setUserAgent(params, Config.USER_AGENT);

		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// The thread-safe manager lets one returned client serve several threads; each call to
		// this method builds a new pool.
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

		return new DefaultHttpClient(conMgr, params);
	}

	/**
	 * A null stream yields "". Otherwise the stream is decoded as UTF-8 in 1024-char chunks and
	 * always closed in the finally block, even when a read throws; that IOException still
	 * propagates to the caller.
	 */
	public static String convertStreamToString(java.io.InputStream is) throws IOException {
		String result = "";
		if (is != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(
					new InputStreamReader(is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			result = writer.toString();
		}
		return result;
	}

	public static String getTextFor(Element entry, String tagName) {
		// Only the first descendant with the tag is used; item(0) is null when there is none.
		Element e = (Element) entry.getElementsByTagName(tagName).item(0);
		String value = "";
		// Returns "" when the element is missing or empty; otherwise only the first child's value,
		// so text split across several child nodes is cut short.
		if (e != null && e.getFirstChild() != null) {
			value = e.getFirstChild().getNodeValue();
		}
		return value;
	}

	public static String getAttributeFor(Element entry, String tagName, String name) {
		Element e = (Element) entry.getElementsByTagName(tagName).item(0);
		String value = "";
		if (e != null) {
			String newValue;
			// DOM returns "" for a missing attribute; the null check keeps the "" default for
			// implementations that return null instead.
			newValue = e.getAttribute(name);
			if (newValue != null) {
				value = newValue;
			}
		}
		return value;
	}

	public static void p(String message) {
		Log.d("Search", message);
	}

	public static void e(Throwable e) {
		Log.e("Search", "Exception", e);
	}

	public static void e(String message) {
		Log.e("Search", message);
	}

	/**
	 * Each plain element becomes a query suggestion. A nested array becomes a navigation
	 * suggestion (title, link) only when it has exactly three entries and starts with "nav"; other
	 * nested arrays are dropped. For example, ["foo", ["nav","Site","site.com"]] gives a query
	 * "foo" and a link item "Site". A JSONException is logged and ends the loop, so the items
	 * parsed so far are still returned.
	 */
	public static ArrayList<BaseSearchItem> parseJSONArray(JSONArray jsonArray) {
		ArrayList<BaseSearchItem> items = new ArrayList<BaseSearchItem>();
		if (jsonArray != null) {
			try {
				int length = jsonArray.length();
				for (int i = 0; i < length ; ++i) {
					Object elm = jsonArray.get(i);
					if (elm instanceof JSONArray) {
						JSONArray inner = (JSONArray) elm;
						if (inner.length() == 3 && inner.getString(0).equals("nav")) {
							String description = inner.getString(1);
							String link = inner.getString(2);
							items.add(new SuggestSearchItem(description, link));
						}
					} else {
						// Non-array elements are expected to be strings.
						items.add(new SuggestSearchItem((String) elm, false));
					}
				}
			} catch (JSONException e) {
				e(e);
			}
		}
		return items;
	}

	public static boolean voiceSearchV8APIAvailability(Context context) {
		boolean voiceAvailable = false;
		// FROYO is API level 8; on older platforms the result is always false.
		if (SDK_INT >= Build.VERSION_CODES.FROYO) {
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> activities = pm.queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
			// Voice input counts as available when at least one installed activity handles
			// ACTION_RECOGNIZE_SPEECH.
			if (activities.size() != 0) {
				voiceAvailable = true;
			}
		}
		return voiceAvailable;
	}


	/**
	 * Formats a phone number in the international form, parsing it as a Russian number by default.
	 * If the number cannot be parsed, the trimmed input is returned.
	 */
	public static String cleanPhoneNumber(String receiver) {
		String result;
		try {
			final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

			Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(receiver, "RU");

			result = phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

		} catch (Throwable e) {
			result = receiver.trim();
		}
		return result;
	}

    public static String getUUID(Context context) {
        // Only reads the value; it returns null until something stores a "uuid" in the private
        // "settings" preferences.
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return settings.getString("uuid", null);
    }
}
