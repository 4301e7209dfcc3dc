/*
 * Empty response type returned by every shown request's generateResponse.
 */
package ru.yandex.news.network;

import com.yandex.mobile.news.network.ApiResponse;

public class DefaultApiResponse extends ApiResponse {
}
