/*
 * Joins strings, putting a separator only between the pieces.
 */
package com.yandex.mobile.news.utils;

import java.util.List;

public class StringUtils {
    /**
     * Производит присоединение к стрингбилдеру стрингу, присоединяя к нему предварительно символ
     */
    public static StringBuilder addStringToBuilder(final StringBuilder builder, final String newString, final String symbol) {
        // A builder that already holds text gets the symbol first, so only the first piece added
        // to an empty builder goes without it.
        if (builder.length() > 0) {
            builder.append(symbol);
        }

        builder.append(newString);

        return builder;
    }

    public static String join(List<?> data, char sep) {
        StringBuilder sb = new StringBuilder();
        int count = data.size();
        // An empty list gives null, not an empty string.
        if (count == 0) {
            return null;
        }
        for (int i = 0; i < count; i++) {
            // Checks length, not index: items "" and "a" give "a" with no separator.
            if (sb.length() > 0) {
                sb.append(sep);
            }
            sb.append(data.get(i).toString());
        }
        return sb.toString();
    }
}
