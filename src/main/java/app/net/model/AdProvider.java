package app.net.model;

import app.net.task.HttpMethod;

/**
 * One tracker endpoint from the network list: the request template, the URL it goes to and the
 * HTTP method.
 */
public class AdProvider {

    private final String endpoint;
    private final String url;
    private final HttpMethod method;

    /**
     * All three values are final and unchecked, so any of them may be null.
     */
    public AdProvider(String endpoint, String url, HttpMethod method) {
        this.endpoint = endpoint;
        this.url = url;
        this.method = method;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getMethod() {
        return method;
    }
}
