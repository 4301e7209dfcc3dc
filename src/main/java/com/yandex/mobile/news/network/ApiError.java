/*
 * Checked exception without a message or fields, passed to IErrorResponseListener callbacks.
 */
package com.yandex.mobile.news.network;

public class ApiError extends Exception {


    public ApiError() {
        super();
    }

}
