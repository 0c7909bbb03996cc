/*
 * Parses the body of a 200 response as one JSON object. Any other status, or a body that isn't
 * JSON, leaves json null and makes isSuccess false.
 */
package eu.tordario.ote11888.net;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The back-end's reply: one JSON object whose "success" flag tells whether the request was served;
 * "result" holds an array or object payload, "rows" and "total" a page of a list.
 */
public class JsonResponse {
    private JSONObject json;

    public JsonResponse(HttpResponse response) {
        if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
            try {
                json = new JSONObject(response.getBody());
            } catch (JSONException ex) {
                // Not JSON: the reply reads as unsuccessful.
            }
        }
    }

    /**
     * optBoolean gives false when "success" is absent or not a boolean.
     */
    public boolean isSuccess() {
        return json != null && json.optBoolean("success");
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * The getters below read json directly, so they need a reply that parsed, i.e. one for which
     * isSuccess is true.
     */
    public JSONArray getArray() {
        return json.optJSONArray("result");
    }

    public JSONObject getObject() {
        return json.optJSONObject("result");
    }

    public JSONArray getRows() {
        return json.optJSONArray("rows");
    }

    public long getTotal() {
        return json.optLong("total");
    }
}
