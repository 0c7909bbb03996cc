package eu.tordario.ote11888.services;

import android.os.Build;

import javax.inject.Inject;
import eu.tordario.ote11888.model.AppConfig;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.net.FormPoster;
import eu.tordario.ote11888.net.HttpResponse;
import eu.tordario.ote11888.net.JsonResponse;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ApiRequestClient {
    private static final String TAG = ClassNames.getSimpleTag(ApiRequestClient.class);

    @Inject
    private AppConfig serverConfig;

    @Inject
    private AnalyticsTracker telemetry;

    private static final AtomicInteger requestCounter = new AtomicInteger();
    private String userAgent;

    private String buildUserAgent() {
        if (userAgent == null) {
            // Built once per instance, e.g. "Android, 4.4.2", or just "Android" when the release
            // is blank.
            userAgent = "Android";
            String osver = Build.VERSION.RELEASE;
            if (osver != null && osver.trim().length() > 0)
                userAgent += ", " + osver;
        }
        return userAgent;
    }

    /**
     * Issues a request to the back-end.
     * Consumes parameters.
     * @param url request URL
     * @param parameters form parameters (consumed)
     * @param moduleName back-end module name
     * @param details additional information that may divide analytics
     * @return JSON response
     * @throws java.io.IOException for no valid response
     */
    public JsonResponse executeRequest(URL url, Map<String, String> parameters, String moduleName, String... details) throws IOException{
        requestCounter.incrementAndGet();

        // A null map is replaced. Otherwise "version" and "device" are written into the caller's
        // map, overwriting any values with the same keys.
        if (parameters == null)
            parameters = new HashMap<String, String>();

        // populate parameters
        parameters.put("version", serverConfig.getVersionName());
        parameters.put("device", buildUserAgent());

        // Only the POST is timed, not the JSON handling. If postForm throws, no timing is
        // reported.
        long startTime = System.currentTimeMillis();

        HttpResponse response = FormPoster.postForm(url, serverConfig.getPrefix(), parameters);

        long endTime = System.currentTimeMillis();

        String detail = "";
        String extra = "";

        // The first detail and the second extra go to analytics. Further values are ignored, and
        // missing ones become empty.
        if (details != null) {
            if (details.length > 0)
                detail = details[0];
            if (details.length > 1)
                extra = details[1];
        }

        // report the request timing to analytics
        telemetry.trackTiming(moduleName, endTime - startTime, detail, extra);

        return new JsonResponse(response);
    }

}
