/*
 * Holds the outcome of one API call: a status code, the body text and an error message, all filled
 * by ApiClient.
 */
package com.yandex.mobile.news.network;

public abstract class ApiResponse {

    /**
     * ApiClient sets these negative codes in place of an HTTP status, so they cannot collide with
     * real statuses.
     */
    public static final int RESULT_API_ERROR = -1;
    public final static int RESULT_NETWORK_ERROR = -2;
    private static final int RESULT_UNAUTHORIZED_ERROR = 401;
    public static final String ERROR_SIGN_TEXT = "Request url is not signed correctly";


    private String mData;
    private String mErrorMessage;
    private int mCode;

    public ApiResponse() { }

    public ApiResponse(int code, String responseData) {
        this.mCode = code;
        this.mData = responseData;
    }

    public void setErrorData(int code, String errorMessage) {
        this.mCode = code;
        this.mErrorMessage = errorMessage;
    }

    public void setResponseData(String responseData) {
        this.mData = responseData;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    public String getData() {
        return mData;
    }

    /**
     * Only 200 to 299 count as success, so the negative error codes and 401 fall outside.
     */
    public boolean isSuccessful() {
        return (mCode >= 200) && (mCode < 300);
    }

    public boolean isAuthError() {
        return mCode == RESULT_UNAUTHORIZED_ERROR;
    }

    public boolean isNetworkError() {
        return mCode == RESULT_NETWORK_ERROR;
    }
}
