package app.net.task;

import android.content.Context;
import android.os.AsyncTask;

import app.net.log.Logger;
import app.net.util.StringUtils;
import sdk.core.ads.util.HttpClient;

/**
 * Base of the SDK's HTTP tasks: doInBackground sends getPostData() to getUrl() with getMethod()
 * and hands the body ("" on failure) to parseResponse. execute() runs the tasks one after the
 * other on the SerialExecutor.
 */
public abstract class TrackerTask<T> extends AsyncTask<Void, Void, T> {

    /**
     * Shared by every subclass, so each SDK request waits for the one before it.
     */
    public static final SerialExecutor EXECUTOR = new SerialExecutor();

    public Context context;

    public TrackerTask(Context context) {
        this.context = context;
    }

    public abstract T parseResponse(String response);

    public abstract String getPostData();

    public abstract String getUrl();

    public abstract HttpMethod getMethod();

    /**
     * Returns this so the call can be chained.
     */
    public TrackerTask<T> execute() {
        executeOnExecutor(EXECUTOR);
        return this;
    }

    @Override
    protected T doInBackground(Void... params) {
        // Stays "" for a blank URL, a non-2xx status or any throwable, so parseResponse must treat
        // "" as failure.
        String body = "";
        try {
            String url = getUrl();
            if (StringUtils.isNotEmpty(url)) {
                HttpMethod method = getMethod();
                String data = getPostData();
                // a GET carries the data as query string ("?..." or "&..." is appended as it is)
                if (method == HttpMethod.GET && StringUtils.isNotEmpty(data))
                    url = url + (data.startsWith("?") || data.startsWith("&") ? "" : url.contains("?") ? "&" : "?") + data;
                Logger.debug(getClass().getSimpleName() + " " + method.getValue() + " " + url);
                // GET data already sits in the URL, so the body is sent empty.
                HttpResponse response = HttpClient.execute(url, context, method, method == HttpMethod.GET ? "" : data);
                if (response.success)
                    body = response.body;
            }
        } catch (Throwable t) {
            Logger.error(getClass().getSimpleName() + " request failed", t);
        }
        return parseResponse(body);
    }
}
