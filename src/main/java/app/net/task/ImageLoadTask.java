package app.net.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import app.net.constant.ErrorCode;
import app.net.exception.TrackingException;
import app.net.log.Logger;
import app.net.model.DeviceInfo;
import sdk.core.ads.util.DeviceUtils;
import sdk.core.ads.util.HttpClient;

/**
 * Bypasses the string-response path: doInBackground downloads and decodes the image itself, so
 * parseResponse is never relied on.
 */
public class ImageLoadTask extends TrackerTask<Bitmap> {

    public String imageUrl;
    public ImageResultListener listener;

    public ImageLoadTask(Context context, String imgUrl, ImageResultListener listener) {
        super(context);
        this.imageUrl = imgUrl;
        this.listener = listener;
    }

    @Override
    public Bitmap parseResponse(String response) {
        return null;
    }

    @Override
    public String getPostData() {
        return "";
    }

    @Override
    public String getUrl() {
        return imageUrl;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public Bitmap doInBackground(Void... params) {
        return loadBitmap(imageUrl);
    }

    @Override
    public void onPostExecute(Bitmap response) {
        if (listener == null) {
            Logger.debug("resultDelegate for GetImageTask not present, cannot notify result!");
            return;
        }
        if (response != null) {
            listener.onSuccess(response);
        } else {
            listener.onFailure("failed to load image: " + imageUrl);
        }
    }

    public final Bitmap loadBitmap(String url) {
        InputStream in = null;
        HttpURLConnection conn = null;
        try {
            if (!DeviceUtils.isNetworkAvailable(context)) {
                throw new TrackingException(ErrorCode.ERROR_NO_CONNECTION.toString());
            }
            Logger.info("start ImageShowTask : " + url);
            URL imgUrl = new URL(url);
            conn = (HttpURLConnection) imgUrl.openConnection();
            conn.setReadTimeout(DeviceInfo.getInstance(context).getTimeoutMs());
            conn.setConnectTimeout(DeviceInfo.getInstance(context).getTimeoutMs());
            conn.setRequestMethod(HttpMethod.GET.getValue());
            conn.setInstanceFollowRedirects(true);
            conn.setDoInput(true);
            conn.connect();
            // Redirects are followed by recursion on the first Location value; a missing header
            // throws and ends with null, and nothing bounds the depth of a redirect chain.
            if (HttpClient.isRedirect(conn.getResponseCode())) {
                // follow the redirect target
                List<String> headers = conn.getHeaderFields().get("Location");
                Logger.info("Test Redirect header : " + headers);
                return loadBitmap(headers.get(0));
            } else if (HttpClient.isSuccess(conn.getResponseCode())) {
                in = conn.getInputStream();
                // decodeStream returns null for data it cannot decode, which reaches the listener
                // as an error.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Throwable t) {
            Logger.error("ImageShowTask Image load failed", t);
        } finally {
            // The stream and connection are released on every path, including the recursive
            // redirect return.
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                }
            if (conn != null)
                conn.disconnect();
        }
        return null;
    }

    public interface ImageResultListener extends ResultCallback<Bitmap, String> {
    }
}
