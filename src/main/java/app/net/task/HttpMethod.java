package app.net.task;

/**
 * value is the exact verb string passed to HttpURLConnection.setRequestMethod.
 */
public enum HttpMethod {
    POST("POST"),
    PUT("PUT"),
    GET("GET");

    public String value = "";

    HttpMethod(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
