package ads.sdk.api;

import android.location.Location;
import android.view.View;

import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;

/**
 * Callbacks from the MRAID engine, its layout and the device sensors to the MRAID controller.
 */
public interface MraidListener {

    void onResume();

    void onShake(float intensity);

    void onTilt(String event, float xValues, float yValues, float zValues);

    void onOrientationChanged(float val);

    void onLocationChanged(Location location);

    void onMraidInterstitialShow(TellalinMRAIDViewLayout webview);

    void onMraidInterstitialLoaded(TellalinMRAIDViewLayout webview);

    void onMraidShow(TellalinMRAIDViewLayout webview);

    void onMraidViewCloseRequest(TellalinMRAIDViewLayout webview);

    void onMraidViewClose(TellalinMRAIDViewLayout webview);

    boolean onResizeRequest(TellalinMRAIDViewLayout webview, int width, int height, int offsetX, int offsetY);

    void onExpandRequest(TellalinMRAIDViewLayout webview, String url);

    void setTagVisibility(String tag, int visibility);

    void setShakeProperties(String parameters, String callBackId);

    void setHeadingProperties(String parameters, String callBackId);

    void setTiltProperties(String parameters, String callBackId);

    void onClick(View v);

    void onSendFeedback(String gender, String age, String reason);
}
