package app.net.task;

/**
 * Result of HttpClient.execute: whether the status was 2xx, and the body.
 */
public class HttpResponse {
    public boolean success;
    /**
     * Kept even when success is false, but TrackerTask reads it only on success.
     */
    public String body = "";

    public HttpResponse(boolean success, String body) {
        this.success = success;
        this.body = body;
    }

    @Override
    public String toString() {
        return "HttpResponse{success=" + success + ", body=" + body + "}";
    }
}
