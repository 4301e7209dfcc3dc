/*
 * Weather for one part of a day: current, lowest and highest temperature, a type string, numeric
 * and named icons, wind, humidity and pressure. Instances come from the public constructor or from
 * Builder, which sets fields on one private instance. They are restored from a Parcel by CREATOR
 * or from a cache stream by READER. The two forms mark missing values differently: the parcel uses
 * 0/1 int flags and Integer.MAX_VALUE for absent humidity or pressure, while the cache uses
 * boolean flags and saveString/readString. Each reader returns null when the version number
 * differs from its constant, and must read fields in its writer's order.
 */
package ru.yandex.searchlib.weather;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import ru.yandex.common.cache.Cacheable;

public class PartOfDayInfo implements Parcelable, Cacheable {
    /**
     * Readers return null for any other number, so changing a write order needs a new number here,
     * and data written under an older number is then dropped.
     */
    public static final int CACHE_VERSION_NUMBER = 3;
    public static final int PARCEL_VERSION_NUMBER = 2;

    private String dayPart;
    private Temperature temp;
    private Temperature tempFrom;
    private Temperature tempTo;
    private String type;
    private Icon icon;
    private NamedIcon namedIcon;
    private String windSpeed;
    private String windDirection;
    private Integer humidity;
    private Integer pressure;

    /**
     * The range bounds start as Temperature holders of NULL_TEMP, not null; dayPart and namedIcon
     * stay null.
     */
    public PartOfDayInfo(Temperature temp, String type, Icon icon, String windSpeed,
            String windDirection, Integer humidity, Integer pressure) {
        this.temp = temp;
        tempFrom = new Temperature(null);
        tempTo = new Temperature(null);
        this.type = type;
        this.icon = icon;
        this.windSpeed = windSpeed;
        this.windDirection = windDirection;
        this.humidity = humidity;
        this.pressure = pressure;
    }

    /**
     * Used by Builder and both readers. Because the three temperatures start as NULL_TEMP holders,
     * a temperature that was null when written, and so flagged absent, is read back as a
     * Temperature of -273 rather than null.
     */
    private PartOfDayInfo() {
        temp = new Temperature(null);
        tempFrom = new Temperature(null);
        tempTo = new Temperature(null);
    }

    /**
     * Wraps a single instance: create returns that same object on every call, so setters used
     * after create still change the returned object.
     */
    public static class Builder {
        private PartOfDayInfo part;

        public Builder() {
            part = new PartOfDayInfo();
        }

        public PartOfDayInfo create() {
            return part;
        }

        public Builder setTemperature(Temperature temp) {
            part.temp = temp;
            return this;
        }

        public Builder setType(String type) {
            part.type = type;
            return this;
        }

        public Builder setIcon(Icon icon) {
            part.icon = icon;
            return this;
        }

        public Builder setWindSpeed(String windSpeed) {
            part.windSpeed = windSpeed;
            return this;
        }

        public Builder setWindDirection(String windDirection) {
            part.windDirection = windDirection;
            return this;
        }

        /**
         * Takes an int, so humidity cannot be cleared back to null through the builder;
         * setPressure works the same way.
         */
        public Builder setHumidity(int humidity) {
            part.humidity = humidity;
            return this;
        }

        public Builder setPressure(int pressure) {
            part.pressure = pressure;
            return this;
        }

        public Builder setNamedIcon(String value, String color) {
            part.namedIcon = new NamedIcon(value, color);
            return this;
        }

        public Builder setTempFrom(Temperature tempFrom) {
            part.tempFrom = tempFrom;
            return this;
        }

        public Builder setTempTo(Temperature tempTo) {
            part.tempTo = tempTo;
            return this;
        }
    }

    public static final Parcelable.Creator<PartOfDayInfo> CREATOR =
            new Parcelable.Creator<PartOfDayInfo>() {
                public PartOfDayInfo createFromParcel(Parcel in) {
                    // Skips the 0 that writeToParcel puts first.
                    in.readInt(); // describeContents, we don't use it
                    final int version = in.readInt();
                    if (version != PARCEL_VERSION_NUMBER) {
                        return null;
                    }
                    final PartOfDayInfo result = new PartOfDayInfo();
                    result.dayPart = in.readString();
                    // A flag of 1 means an int value follows; any other value leaves the NULL_TEMP
                    // holder set by the constructor.
                    if (in.readInt() == 1) {
                        result.temp = new Temperature(in.readInt());
                    }
                    if (in.readInt() == 1) {
                        result.tempFrom = new Temperature(in.readInt());
                    }
                    if (in.readInt() == 1) {
                        result.tempTo = new Temperature(in.readInt());
                    }
                    result.type = in.readString();
                    if (in.readInt() == 1) {
                        result.icon = new Icon(in.readInt());
                    }
                    result.windSpeed = in.readString();
                    result.windDirection = in.readString();
                    // Integer.MAX_VALUE marks a missing value, so a real humidity of exactly that
                    // value would also come back null; pressure below works the same way.
                    result.humidity = in.readInt();
                    if (result.humidity == Integer.MAX_VALUE) {
                        result.humidity = null;
                    }
                    result.pressure = in.readInt();
                    if (result.pressure == Integer.MAX_VALUE) {
                        result.pressure = null;
                    }
                    if (in.readInt() == 1) {
                        // Arguments are evaluated left to right, so the id is read before the
                        // color, in the order writeToParcel wrote them.
                        result.namedIcon = new NamedIcon(in.readString(), in.readString());
                    }
                    return result;
                }

                public PartOfDayInfo[] newArray(int size) {
                    return new PartOfDayInfo[size];
                }
            };

    public static final Cacheable.Reader<PartOfDayInfo> READER = new Reader<PartOfDayInfo>() {
        @Override
        public PartOfDayInfo readExternal(ObjectInput in) throws IOException {
            if (in.readInt() != CACHE_VERSION_NUMBER) {
                return null;
            }
            final PartOfDayInfo part = new PartOfDayInfo();
            // Strings are read as a boolean flag plus UTF text, which lets a null string survive
            // the round trip.
            part.dayPart = readString(in);
            if (in.readBoolean()) {
                part.temp = new Temperature(in.readInt());
            }
            if (in.readBoolean()) {
                part.tempFrom = new Temperature(in.readInt());
            }
            if (in.readBoolean()) {
                part.tempTo = new Temperature(in.readInt());
            }
            part.type = readString(in);
            if (in.readBoolean()) {
                part.icon = new Icon(in.readInt());

            }
            part.windSpeed = readString(in);
            part.windDirection = readString(in);
            if (in.readBoolean()) {
                // Here a missing humidity is flagged with a boolean instead of a sentinel, so any
                // int value is kept.
                part.humidity = in.readInt();
            }
            if (in.readBoolean()) {
                part.pressure = in.readInt();
            }
            if (in.readBoolean()) {
                // Left-to-right evaluation reads the id first, then the color, as writeExternal
                // wrote them.
                part.namedIcon = new NamedIcon(readString(in), readString(in));
            }
            return part;
        }
    };

    /**
     * Writes a presence flag and then the text; writeUTF throws UTFDataFormatException for strings
     * over 65535 encoded bytes.
     */
    private static void saveString(ObjectOutput out, String string) throws IOException {
        out.writeBoolean(string != null);
        if (string != null) {
            out.writeUTF(string);
        }
    }

    private static String readString(ObjectInput in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }

    public String getDayPart() {
        return dayPart;
    }

    public void setDayPart(String dayPart) {
        this.dayPart = dayPart;
    }

    public Temperature getTemp() {
        return temp;
    }

    public Temperature getTempFrom() {
        return tempFrom;
    }

    public Temperature getTempTo() {
        return tempTo;
    }

    public String getType() {
        return type;
    }

    public Icon getIcon() {
        return icon;
    }

    public NamedIcon getNamedIcon() {
        return namedIcon;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public Integer getHumidity() {
        return humidity;
    }

    public Integer getPressure() {
        return pressure;
    }

    /**
     * The drawable name is "w" followed by the icon's string form. getIdentifier returns 0 when no
     * such drawable exists, and a null icon gives the name "wnull".
     */
    public int getIconResourceId(Context context) {
        return context.getResources().getIdentifier("w"
                + getIcon(), "drawable", context.getPackageName());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(describeContents()); // describeContents, we do not use it
        parcel.writeInt(PARCEL_VERSION_NUMBER);
        parcel.writeString(dayPart);
        // Each nullable temperature is written as a 0/1 flag, followed by its int only when
        // present.
        parcel.writeInt(temp == null ? 0 : 1);
        if (temp != null) {
            parcel.writeInt(temp.getTemperature());
        }
        parcel.writeInt(tempFrom == null ? 0 : 1);
        if (tempFrom != null) {
            parcel.writeInt(tempFrom.getTemperature());
        }
        parcel.writeInt(tempTo == null ? 0 : 1);
        if (tempTo != null) {
            parcel.writeInt(tempTo.getTemperature());
        }
        parcel.writeString(type);
        parcel.writeInt(icon == null ? 0 : 1);
        if (icon != null) {
            parcel.writeInt(icon.getIconId());
        }
        parcel.writeString(windSpeed);
        parcel.writeString(windDirection);
        // Integer.MAX_VALUE stands for a missing value and is read back as null by CREATOR.
        if (humidity == null) {
            parcel.writeInt(Integer.MAX_VALUE);
        } else {
            parcel.writeInt(humidity);
        }
        if (pressure == null) {
            parcel.writeInt(Integer.MAX_VALUE);
        } else {
            parcel.writeInt(pressure);
        }
        parcel.writeInt(namedIcon == null ? 0 : 1);
        if (namedIcon != null) {
            parcel.writeString(namedIcon.getId());
            parcel.writeString(namedIcon.getColor());
        }
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // The field order below must stay in step with READER.
        out.writeInt(CACHE_VERSION_NUMBER);
        saveString(out, dayPart);
        out.writeBoolean(temp != null);
        if (temp != null) {
            out.writeInt(temp.getTemperature());
        }
        out.writeBoolean(tempFrom != null);
        if (tempFrom != null) {
            out.writeInt(tempFrom.getTemperature());
        }
        out.writeBoolean(tempTo != null);
        if (tempTo != null) {
            out.writeInt(tempTo.getTemperature());
        }
        saveString(out, type);
        out.writeBoolean(icon != null);
        if (icon != null) {
            out.writeInt(icon.getIconId());
        }
        saveString(out, windSpeed);
        saveString(out, windDirection);
        out.writeBoolean(humidity != null);
        if (humidity != null) {
            out.writeInt(humidity);
        }
        out.writeBoolean(pressure != null);
        if (pressure != null) {
            out.writeInt(pressure);
        }
        out.writeBoolean(namedIcon != null);
        if (namedIcon != null) {
            // The id and color are each nullable strings inside a present named icon.
            saveString(out, namedIcon.getId());
            saveString(out, namedIcon.getColor());
        }
    }
}
