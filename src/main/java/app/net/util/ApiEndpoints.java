package app.net.util;

/**
 * The SDK's server base. Every URL the SDK builds starts with API_PREFIX; when CUSTOM_BASE_URL
 * is set (it must carry DEFAULT_BASE_URL, e.g. "http://host:port/api/"), that prefix is swapped
 * for it.
 */
public class ApiEndpoints {

    public static final String API_PREFIX = "https://ads.sdk.example/api/";

    public static final String DEFAULT_BASE_URL = "/api/";

    /**
     * Empty by default, so resolve returns URLs unchanged until a base is set.
     */
    public static String CUSTOM_BASE_URL = "";

    public static String resolve(String url) {
        // A null URL, or a base lacking "/api/", leaves the URL as it is.
        if (url != null && CUSTOM_BASE_URL.contains(DEFAULT_BASE_URL))
            url = url.replace(API_PREFIX, CUSTOM_BASE_URL);
        return url;
    }
}
