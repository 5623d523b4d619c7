/*
 * Sends one HTTP POST with the given pairs as a URL-encoded form body and returns the reply
 * decoded as UTF-8. Any I/O failure is logged under the class tag and turned into an empty string.
 */
package com.daldelio.egovmagazine.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Calls the magazine's web API: POSTs the parameters as a form and returns the response body.
 */
public class WebServiceHandler {

    private static final String TAG = "WebServiceHandler";

    /**
     * @return the body, or an empty string when the server can't be reached or answers with an
     * error, which the callers' parsers then reject.
     */
    public String getWebServiceData(String url, List<NameValuePair> params) {
        // Builds "name=value" pieces joined by '&', with each side URL-encoded as UTF-8. For
        // example, the pairs (cat_id, 508) and (count, 30) give "cat_id=508&count=30". A null
        // list, name or value throws NullPointerException, and the IOException handler does not
        // catch it.
        StringBuilder form = new StringBuilder();
        try {
            for (NameValuePair pair : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Both limits are 15 seconds, and a timeout raises an IOException, so the method
            // returns "".
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            // HttpURLConnection throws an IOException here when the status is an error, which is
            // how error answers end up as "".
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                body.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            // The bytes are decoded once, not per 4096-byte chunk, so multi-byte characters split
            // across reads stay intact.
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, url + ": " + e);
            return "";
        }
    }
}
