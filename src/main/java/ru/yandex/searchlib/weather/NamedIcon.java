package ru.yandex.searchlib.weather;

/**
 * A weather icon by name, with the colour it is drawn in; its drawable is
 * "searchlib_weather_" followed by the name.
 */
public class NamedIcon {

    private final String id;
    private final String color;

    public NamedIcon(String id, String color) {
        this.id = id;
        this.color = color;
    }

    public String getId() {
        return id;
    }

    public String getColor() {
        return color;
    }

    public String getIconDrawableId() {
        return "searchlib_weather_" + id;
    }
}
