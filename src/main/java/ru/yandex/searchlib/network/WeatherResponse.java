/*
 * Holds the informers answer: a DayInfo for today whose "now" part carries the current temperature
 * and icon, plus the traffic level and icon strings. fromJson builds it from the network reply. It
 * travels between components as a Parcelable and is stored in the cache through writeExternal and
 * READER. In both formats the reading side must take the fields in the same order the writing side
 * put them. The temperature and icon getters go through the "now" part, so each returns null when
 * today or that part is absent.
 */
package ru.yandex.searchlib.network;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Calendar;
import java.util.Date;

import ru.yandex.common.cache.CacheProvider;
import ru.yandex.common.cache.Cacheable;
import ru.yandex.searchlib.weather.DayInfo;
import ru.yandex.searchlib.weather.NamedIcon;
import ru.yandex.searchlib.weather.PartOfDayInfo;
import ru.yandex.searchlib.weather.Temperature;

/**
 * The informers' data: today, whose part "now" holds the current weather, and the traffic jams'
 * level and icon.
 */
public class WeatherResponse implements Parcelable, Cacheable {

    /**
     * Written first by writeExternal. READER returns null for any other value, so raising this
     * number turns older cache entries into null instead of misreading them.
     */
    public static final int CACHE_VERSION_NUMBER = 1;
    /**
     * Key of the DayInfo part that fromJson fills and now() looks up.
     */
    private static final String NOW = "now";

    private final DayInfo today;
    private final String jamsLevel;
    private final String jamsIcon;

    public WeatherResponse(DayInfo today, String jamsLevel, String jamsIcon) {
        this.today = today;
        this.jamsLevel = jamsLevel;
        this.jamsIcon = jamsIcon;
    }

    /**
     * Reads {"weather": {"temp": int, "image": name, "color": colour},
     * "jams": {"level": text, "icon": name}}; either part may be missing.
     */
    static WeatherResponse fromJson(JSONObject json) {
        // Today gets the current date and weekday as Calendar numbers them, 1 for Sunday through 7
        // for Saturday.
        DayInfo today = new DayInfo(new Date(), Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        JSONObject weather = json.optJSONObject("weather");
        // Without "temp" no part is added, so getTemp and getNamedIcon both return null even when
        // "image" is present. A non-numeric temp reads as 0 through optInt.
        if (weather != null && weather.has("temp")) {
            today.addPart(NOW, new PartOfDayInfo.Builder().setType(NOW)
                    .setTemperature(new Temperature(weather.optInt("temp")))
                    .setNamedIcon(weather.optString("image"), weather.optString("color")).create());
        }
        JSONObject jams = json.optJSONObject("jams");
        // The two-argument optString with a null fallback keeps a missing level or icon null,
        // where the one-argument form would give an empty string.
        return new WeatherResponse(today, jams != null ? jams.optString("level", null) : null,
                jams != null ? jams.optString("icon", null) : null);
    }

    private PartOfDayInfo now() {
        // Null when today is null or holds no "now" part.
        return today != null ? today.getParts().get(NOW) : null;
    }

    public Temperature getTemp() {
        return now() != null ? now().getTemp() : null;
    }

    public NamedIcon getNamedIcon() {
        return now() != null ? now().getNamedIcon() : null;
    }

    public String getJamsLevel() {
        return jamsLevel;
    }

    public String getJamsIcon() {
        return jamsIcon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here (today, level, icon) is the order CREATOR reads back. Changing only one
        // side would swap or corrupt the fields.
        parcel.writeParcelable(today, 0);
        parcel.writeString(jamsLevel);
        parcel.writeString(jamsIcon);
    }

    public static final Parcelable.Creator<WeatherResponse> CREATOR = new Parcelable.Creator<WeatherResponse>() {
        public WeatherResponse createFromParcel(Parcel in) {
            // DayInfo's class loader is passed so the parcel can rebuild the nested DayInfo.
            DayInfo today = in.readParcelable(DayInfo.class.getClassLoader());
            return new WeatherResponse(today, in.readString(), in.readString());
        }

        public WeatherResponse[] newArray(int size) {
            return new WeatherResponse[size];
        }
    };

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Stream layout: version int, presence flag, DayInfo only if the flag is true, then level
        // and icon as objects, each possibly null.
        out.writeInt(CACHE_VERSION_NUMBER);
        out.writeBoolean(today != null);
        if (today != null) {
            today.writeExternal(out);
        }
        out.writeObject(jamsLevel);
        out.writeObject(jamsIcon);
    }

    public static final Reader<WeatherResponse> READER = new Reader<WeatherResponse>() {
        @Override
        public WeatherResponse readExternal(ObjectInput in) throws IOException {
            // On a version mismatch it returns null without reading the rest of the entry.
            if (in.readInt() != CACHE_VERSION_NUMBER) {
                return null;
            }
            DayInfo today = in.readBoolean() ? CacheProvider.retrieve(DayInfo.READER, in) : null;
            try {
                return new WeatherResponse(today, (String) in.readObject(), (String) in.readObject());
            } catch (ClassNotFoundException e) {
                // ClassNotFoundException is wrapped so the reader's only checked failure is
                // IOException.
                throw new IOException(e);
            }
        }
    };
}
