/*
 * Performs an ApiRequest and returns its response; DataService implements it with ApiClient.
 */
package com.yandex.mobile.news.service;

import com.yandex.mobile.news.network.ApiRequest;
import com.yandex.mobile.news.network.ApiResponse;

public interface InvokeHttpRequest {
    ApiResponse invokeHttpRequest(ApiRequest request);
}
