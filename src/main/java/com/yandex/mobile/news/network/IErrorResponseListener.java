/*
 * Callback interface that receives an ApiError when a request fails.
 */
package com.yandex.mobile.news.network;

public interface IErrorResponseListener {

    public void onErrorResponse(ApiError error);
}
