/*
 * Describes one HTTP call: its method, a URL with query string, headers and an optional body, plus
 * a factory for its typed response. Subclasses add query parameters, which rebuild the URL each
 * time. They may also override createPostData to supply a body.
 */
package com.yandex.mobile.news.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;

public abstract class ApiRequest<T extends ApiResponse> {
    public static interface ApiMethod {
        int GET = 0;
        int POST = 1;
    }

    /**
     * Insertion order is kept, so parameters appear in the URL in the order they were first added;
     * adding a name again replaces its value in place.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, String> headerMap = new HashMap<String, String>();

    /**
     * Length of the base URL given to the constructor, used to cut off the previous query string
     * before the URL is rebuilt.
     */
    private int mUrlLength;
    private int mMethod;
    private String mUrl;

    protected final void addParam(String paramName, int paramValue) {
        addParam(paramName, "" + paramValue);
    }

    protected final void addParam(String paramName, long paramValue) {
        addParam(paramName, "" + paramValue);
    }

    protected void addParam(String paramName, String paramValue) {
        if (paramValue != null) {
            try {
                paramValue = URLEncoder.encode(paramValue, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        params.put(paramName, paramValue);

        StringBuilder url = new StringBuilder();
        mUrl = mUrl.substring(0, mUrlLength);
        url.append(mUrl);
        for (Map.Entry<String, String> itemParams : params.entrySet()) {
            String key = itemParams.getKey();
            String value = itemParams.getValue();
            // If the base URL already holds a ?, the first parameter is joined with & instead.
            if(!url.toString().contains("?")) {
                url.append("?" + key + "=" + value);
            } else {
                url.append("&" + key + "=" + value);
            }
        }

        mUrl = url.toString();
    }

    public ApiRequest(int method, String url) {
        mMethod = method;
        this.mUrl = url;
        this.mUrlLength = url.length();

        headerMap.put("Content-Type", "application/json");
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    protected String createPostData() throws JSONException { return null; }

    public String getPostBody() {
        String data = null;
        try {
            data = createPostData();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    public final Map<String, String> getHeaders() {
        return headerMap;
    }

    public abstract T generateResponse();
}
