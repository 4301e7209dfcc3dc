/*
 * Lifecycle of a cached request; StateManager stores these as integers 1 to 4.
 */
package com.yandex.mobile.news.network;

public enum StateRequest {
    NEW, IN_PROGRESS, DONE, EXPIRED
}
