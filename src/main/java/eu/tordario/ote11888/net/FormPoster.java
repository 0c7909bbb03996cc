/*
 * Encodes the map as an application/x-www-form-urlencoded body and posts it over
 * HttpURLConnection. The status, plus the body read through TextHelper for 200 only, comes back in
 * an HttpResponse. IOExceptions from connecting, writing or reading reach the caller.
 */
package eu.tordario.ote11888.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts form parameters to the back-end, each name preceded by the configured prefix.
 */
public class FormPoster {
    private static final String CHARSET = "UTF-8";

    public static HttpResponse postForm(URL url, String prefix, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Null values are left out entirely rather than sent as empty.
            if (param.getValue() == null)
                continue;
            if (form.length() > 0)
                form.append('&');
            // Both the prefixed name and the value are encoded: prefix "p." with {q: "a b"} gives
            // p.q=a+b.
            form.append(URLEncoder.encode(prefix + param.getKey(), CHARSET))
                    .append('=').append(URLEncoder.encode(param.getValue(), CHARSET));
        }
        // The body is encoded before connecting because fixed-length streaming mode needs its
        // exact byte count up front.
        byte[] data = form.toString().getBytes(CHARSET);

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            // For any status other than 200 the body is not read, and the response carries an
            // empty string.
            if (status != HttpURLConnection.HTTP_OK) {
                return new HttpResponse(status, "");
            }
            InputStream in = connection.getInputStream();
            try {
                return new HttpResponse(status, TextHelper.readStream(in, CHARSET));
            } finally {
                in.close();
            }
        } finally {
            // Disconnects on every path, including exceptions.
            connection.disconnect();
        }
    }
}
