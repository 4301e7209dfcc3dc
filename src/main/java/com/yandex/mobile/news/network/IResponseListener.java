/*
 * Callback interface that receives the ApiResponse of a finished request.
 */
package com.yandex.mobile.news.network;

public interface IResponseListener {

    void onResult(ApiResponse apiResponse);
}
