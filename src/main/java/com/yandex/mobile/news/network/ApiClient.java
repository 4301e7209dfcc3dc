/*
 * Runs one ApiRequest synchronously over OkHttp and fills the response object that the request
 * itself creates. Request headers are copied from the request's map, and a body is attached only
 * for POST requests that produce one. The HTTP status and body go into the response. Failures
 * become negative result codes instead of exceptions, and non-2xx replies also record the server
 * clock offset in shared preferences.
 */
package com.yandex.mobile.news.network;

import android.content.Context;
import android.util.Log;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.yandex.mobile.news.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Map;

public class ApiClient {
    private static final int CONNECT_TIMEOUT = 10000;
    /**
     * Context used only to save the server time offset.
     */
    private Context mContext;

    public static final String TAG = ApiClient.class.getSimpleName();

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType URL_ENCODED = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    private OkHttpClient mOkHttpClient;

    public ApiClient(Context context) {
        mContext = context;
        mOkHttpClient = new OkHttpClient();
    }

    /**
     * A POST request whose body is null is built without a body, which OkHttp sends as GET.
     */
    private boolean isPostRequest(ApiRequest apiRequest) {
        return (apiRequest.getMethod() == ApiRequest.ApiMethod.POST) && (null != apiRequest.getPostBody());
    }

    public ApiResponse executeRequest(ApiRequest<?> apiRequest) {
        String url = apiRequest.getUrl();
        ApiResponse apiResponse = apiRequest.generateResponse();
        Headers.Builder headers = new Headers.Builder();
        Map<String, String> map = apiRequest.getHeaders();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            headers.add(entry.getKey(), entry.getValue());
        }

        Request request;
        if (isPostRequest(apiRequest)) {
            RequestBody body = RequestBody.create(URL_ENCODED, apiRequest.getPostBody());
            request = new Request.Builder().url(url).post(body).headers(headers.build()).build();
        } else {
            request = new Request.Builder().url(url).headers(headers.build()).build();
        }

        // Exceptions are not rethrown: UnknownHostException and other IOExceptions set
        // RESULT_NETWORK_ERROR, and IllegalStateException sets RESULT_API_ERROR, each with the
        // exception message.
        try {
            Response response = mOkHttpClient.newCall(request).execute();
            // The whole body is read into a string before the status is checked, so error replies
            // keep their body too, which Task scans for the sign error text.
            String strResponse = response.body().string();
            apiResponse.setResponseData(strResponse);
            apiResponse.setCode(response.code());
            if(!apiResponse.isSuccessful()) {
                apiResponse.setErrorData(response.code(), response.message());
                // On a non-2xx status with a Date header, the gap between the server Date header
                // and the local clock is saved. For example, a server 5 s ahead of the device
                // stores 5000.
                Date serverDate = response.headers().getDate("Date");
                if (serverDate != null) {
                    long deltaTime = serverDate.getTime() - System.currentTimeMillis();
                    SharedPreferencesUtils.saveTimeDeltaApi(mContext, deltaTime);
                }
            }
        } catch (UnknownHostException e) {
            apiResponse.setErrorData(ApiResponse.RESULT_NETWORK_ERROR, e.getMessage());
        } catch (IllegalStateException e) {
            apiResponse.setErrorData(ApiResponse.RESULT_API_ERROR, e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            apiResponse.setErrorData(ApiResponse.RESULT_NETWORK_ERROR, e.getMessage());
            e.printStackTrace();
        }
        // getPostBody runs createPostData again here, only to log the body beside the request.
        String postBody = apiRequest.getPostBody();
        Log.d(TAG, "request " + request.toString() + " " + postBody);
        return apiResponse;
    }

}
