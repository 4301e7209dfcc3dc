/*
 * Fetches the informers document with a blocking HTTP GET and turns its body into a
 * WeatherResponse. perform() does its network I/O on the calling thread, so it must not run on
 * Android's main thread. Any non-200 status, and any body that is not a JSON object, ends in an
 * exception instead of a response.
 */
package ru.yandex.searchlib.network;

import android.net.Uri;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import ru.yandex.common.model.OneResponseModel;
import ru.yandex.searchlib.Config;
import ru.yandex.searchlib.Utils;

/**
 * The informers request: the weather now and the traffic jams where this installation is.
 */
public class WeatherRequest implements OneResponseModel.Request<WeatherResponse> {

    /**
     * May be null, in which case the uuid parameter is left out of the query.
     */
    private final String uuid;

    public WeatherRequest(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public WeatherResponse perform() throws IOException, JSONException {
        // The query always carries app_version. With uuid "u1" it ends in
        // ?app_version=<version>&uuid=u1 after Config.URL plus "informers".
        Uri.Builder url = Uri.parse(Config.URL + "informers").buildUpon()
                .appendQueryParameter("app_version", Config.APP_VERSION);
        if (uuid != null) {
            url.appendQueryParameter("uuid", uuid);
        }
        HttpResponse response = Utils.getHttpClient().execute(new HttpGet(url.build().toString()));
        int status = response.getStatusLine().getStatusCode();
        // Any status other than 200 throws HttpResponseException with the code and reason phrase,
        // so the body is parsed only on success.
        if (status != HttpStatus.SC_OK) {
            throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
        }
        // A body that is not a JSON object throws JSONException out of perform().
        return WeatherResponse.fromJson(new JSONObject(Utils.convertStreamToString(response.getEntity().getContent())));
    }
}
