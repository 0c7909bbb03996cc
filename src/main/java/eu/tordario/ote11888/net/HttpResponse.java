/*
 * Immutable pair of the HTTP status code and the body text; FormPoster puts an empty body in it
 * for any status other than 200.
 */
package eu.tordario.ote11888.net;

/**
 * Status code and body text of an HTTP response.
 */
public class HttpResponse {
    private final int statusCode;
    private final String body;

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
