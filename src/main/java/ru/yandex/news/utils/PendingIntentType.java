/*
 * The three kinds of PendingIntent target: an activity, a broadcast or a service.
 */
package ru.yandex.news.utils;

public enum PendingIntentType {
    ACTIVITY,
    BROADCAST,
    SERVICE
}
