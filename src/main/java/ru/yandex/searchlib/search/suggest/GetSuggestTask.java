/*
 * Fetches search suggestions for the task's query over HTTP on the background thread and turns the
 * JSON reply into a list of search items. doInBackground builds a fresh HttpClient and forms the
 * request URL from a string resource, the encoded query and an optional device uuid. It asks for
 * gzip, and on status 200 it reads the body, unpacks it if needed, and parses it through Utils.
 * Network, protocol, JSON and any other throwable are logged through Utils.e and end in an empty
 * list instead of an exception reaching the caller.
 */
package ru.yandex.searchlib.search.suggest;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.yandex.common.startup.UuidProvider;
import ru.yandex.common.util.Log;
import ru.yandex.searchlib.BaseSearchActivity;
import ru.yandex.searchlib.Config;
import ru.yandex.searchlib.R;
import ru.yandex.searchlib.Utils;
import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.search.BaseSearchProvider;
import ru.yandex.searchlib.search.BaseSearchTask;

public class GetSuggestTask extends BaseSearchTask {

    public GetSuggestTask(final BaseSearchActivity searchActivity, final BaseSearchProvider searchProvider,
            final String queryInitiatedWith) {
        super(searchActivity, searchProvider, queryInitiatedWith);
    }

    private static final String HTTP_TIMEOUT = "http.connection-manager.timeout";

    private static final int HTTP_TIMEOUT_MS = 1000;
    public static final String TAG = "[YSearchLib:GetSuggestTask]";

    /**
     * Empty override: nothing runs before the request, and the superclass's onPreExecute is not
     * called.
     */
    @Override
    protected void onPreExecute() {

    }

    @Override
    protected ArrayList<BaseSearchItem> doInBackground(final Void... params) {
        try {
            final HttpParams httpParams = new BasicHttpParams();
            // Stored as a long under the HTTP_TIMEOUT key; no connect or socket timeout is set on
            // these params.
            httpParams.setLongParameter(HTTP_TIMEOUT, HTTP_TIMEOUT_MS);
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, HTTP.ISO_8859_1);
            HttpProtocolParams.setUseExpectContinue(httpParams, true);
            HttpProtocolParams.setUserAgent(httpParams, Config.USER_AGENT);
            final SchemeRegistry schReg = new SchemeRegistry();
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            // A new connection manager and client are built on every run, so tasks never share
            // connections; the manager is shut down after the request, closing its connections.
            final ClientConnectionManager conMgr = new ThreadSafeClientConnManager(httpParams, schReg);
            final DefaultHttpClient httpClient = new DefaultHttpClient(conMgr, httpParams);
            // The encoded query is appended directly to the resource URL, so that string must end
            // where the query value belongs; URLEncoder turns "new york" into "new+york". The
            // trailing & lets the uuid parameter follow.
            String uri = searchActivity.getString(R.string.suggestUrl) + URLEncoder.encode(queryInitiatedWith) + "&";
            // When no uuid is available the parameter is left out and the URL simply ends in &.
            if (UuidProvider.getInstance().getUuid() != null) {
                uri += "uuid=" + UuidProvider.getInstance().getUuid() + "&";
            }
            Log.d(TAG, "Suggest URI: " + uri);
            final HttpUriRequest request = new HttpGet(uri);
            // This only asks for gzip; the body is unpacked only if the reply's Content-Encoding
            // says gzip, compared case-insensitively.
            request.setHeader("Accept-Encoding", "gzip");
            try {
                final HttpResponse response = httpClient.execute(request);
                // Any status other than 200 skips the body and falls through to the empty list at
                // the end.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream instream = response.getEntity().getContent();

                    final Header contentEncoding = response.getFirstHeader("Content-Encoding");
                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        instream = new GZIPInputStream(instream);
                    }

                    final String responseString = Utils.convertStreamToString(instream);
                    instream.close();

                    JSONObject object;
                    try {
                        object = new JSONObject(responseString);
                        // Whichever key keys() yields first is taken, and its value must be a JSON
                        // array. An empty object makes next() throw NoSuchElementException, which
                        // the outer Throwable catch turns into an empty list.
                        final String key = object.keys().next();
                        final JSONArray jsonArray = object.getJSONArray(key);
                        return Utils.parseJSONArray(jsonArray);
                    } catch (JSONException e) {
                        Utils.e(e);
                    }
                }
            } catch (ClientProtocolException e) {
                Utils.e(e);
            } catch (IOException e) {
                Utils.e(e);
            } finally {
                // Runs on every exit from the inner try, including the return of parsed results,
                // so the per-run manager is shut down either way.
                conMgr.shutdown();
            }
        } catch (Throwable ex) {
            // Catches everything else, including failures while building the client or reading the
            // URL resource, and runtime errors from parsing.
            Utils.e(ex);
        }
        // Reached on a non-200 status, a JSON failure or any caught exception.
        return new ArrayList<BaseSearchItem>();
    }

}
