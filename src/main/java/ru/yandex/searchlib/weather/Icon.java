package ru.yandex.searchlib.weather;

/**
 * A weather icon by number; its drawable is "w" followed by the number.
 */
public class Icon {

    private final int iconId;

    public Icon(int iconId) {
        this.iconId = iconId;
    }

    public int getIconId() {
        return iconId;
    }

    @Override
    public String toString() {
        return String.valueOf(iconId);
    }
}
