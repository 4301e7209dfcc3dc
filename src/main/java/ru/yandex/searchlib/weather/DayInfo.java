/*
 * Holds one day's weather: a date, a weekday number and a map from part names to PartOfDayInfo. It
 * has two serial forms: a Parcel written by writeToParcel and read by CREATOR, and a cache stream
 * written by writeExternal and read by READER. Both write a header, the date in milliseconds, the
 * weekday, a part count and then name and part pairs, and each reader must consume fields in
 * exactly that order. The cache reader returns null when the version differs; the parcel reader
 * reads its version number without checking it.
 */
package ru.yandex.searchlib.weather;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.yandex.common.cache.CacheProvider;
import ru.yandex.common.cache.Cacheable;

public class DayInfo implements Parcelable, Cacheable {
    public static final int CACHE_VERSION_NUMBER = 1;
    public static final int PARCEL_VERSION_NUMBER = 1;

    private Date date;
    private int dayOfWeek;
    /**
     * Keys such as "day_short" and "night_short" are what getDayInfo and getNightInfo look up.
     */
    private HashMap<String, PartOfDayInfo> parts;

    public DayInfo(Date date, int dayOfWeek) {
        this.date = date;
        this.dayOfWeek = dayOfWeek;
        this.parts = new HashMap<>();
    }

    /**
     * Keeps the caller's map itself, so later addPart calls also change that map.
     */
    public DayInfo(Date date, int dayOfWeek, HashMap<String, PartOfDayInfo> parts) {
        this.date = date;
        this.dayOfWeek = dayOfWeek;
        this.parts = parts;
    }

    public static final Parcelable.Creator<DayInfo> CREATOR = new Parcelable.Creator<DayInfo>() {
        public DayInfo createFromParcel(Parcel in) {
            in.readInt(); // describeContents, we don't use it
            in.readInt(); // parcel version number
            // Java evaluates arguments left to right, so the date's long is read before the
            // weekday int, matching the order writeToParcel uses.
            final DayInfo result = new DayInfo(new Date(in.readLong()), in.readInt()); // dayOfWeek
            final int detailsCount = in.readInt(); // count of details
            for (int i = 0; i < detailsCount; ++i) {
                final String partName = in.readString();
                final PartOfDayInfo info =
                        in.readParcelable(PartOfDayInfo.class.getClassLoader());
                result.addPart(partName, info);
            }
            return result;
        }

        public DayInfo[] newArray(int size) {
            return new DayInfo[size];
        }
    };

    public static final Reader<DayInfo> READER = new Reader<DayInfo>() {
        public DayInfo readExternal(ObjectInput in) throws IOException {
            // On a mismatch nothing after the version int is read, so the remaining day fields are
            // left unread in the stream.
            if (in.readInt() != CACHE_VERSION_NUMBER) {
                return null;
            }
            final DayInfo result = new DayInfo(new Date(in.readLong()), in.readInt());

            final int detailsCount = in.readInt();
            for (int i = 0; i < detailsCount; ++i) {
                final String partName = in.readUTF();
                // writeExternal writes each part with the part's own writeExternal, so retrieve
                // has to read exactly that format here.
                final PartOfDayInfo part = CacheProvider.retrieve(PartOfDayInfo.READER, in);
                result.parts.put(partName, part);
            }
            return result;
        }
    };

    public void addPart(String partName, PartOfDayInfo part) {
        parts.put(partName, part);
    }

    public Date getDate() {
        return date;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    /**
     * The live map is returned; changes made through it affect this day and whatever is serialized
     * later.
     */
    public HashMap<String, PartOfDayInfo> getParts() {
        return parts;
    }

    private PartOfDayInfo findPart(String type) {
        return parts.get(type);
    }

    /**
     * Null when the map has no "day_short" entry; getNightInfo behaves the same for "night_short".
     */
    public PartOfDayInfo getDayInfo() {
        return findPart("day_short");
    }

    public PartOfDayInfo getNightInfo() {
        return findPart("night_short");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This 0 is the first int that CREATOR skips.
        parcel.writeInt(describeContents()); // describeContents, we do not use it
        parcel.writeInt(PARCEL_VERSION_NUMBER);
        parcel.writeLong(date.getTime());
        parcel.writeInt(dayOfWeek);
        // HashMap order is not fixed, so parts may be written in any order; both readers rebuild a
        // map, so the order does not matter.
        parcel.writeInt(parts.size());
        for (Map.Entry<String, PartOfDayInfo> entry : parts.entrySet()) {
            parcel.writeString(entry.getKey());
            parcel.writeParcelable(entry.getValue(), 0);
        }
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(CACHE_VERSION_NUMBER);
        out.writeLong(date.getTime());
        out.writeInt(dayOfWeek);
        out.writeInt(parts.size());
        for (Map.Entry<String, PartOfDayInfo> entry : parts.entrySet()) {
            out.writeUTF(entry.getKey());
            // Every part value must be non-null here, or this call throws NullPointerException.
            entry.getValue().writeExternal(out);
        }
    }
}
