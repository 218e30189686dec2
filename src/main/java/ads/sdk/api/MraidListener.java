/*
 * Declares the callbacks that reach the MRAID controller. SensorReader delivers shake, tilt and
 * compass readings here. The MRAID layout reports its load, show, close and resize or expand
 * requests here. The MRAID engine passes property settings for the sensors along with a callback
 * id.
 */
package ads.sdk.api;

import android.location.Location;
import android.view.View;

import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;

/**
 * Callbacks from the MRAID engine, its layout and the device sensors to the MRAID controller.
 */
public interface MraidListener {

    void onResume();

    /**
     * SensorReader passes the acceleration magnitude in g, and only when it exceeds the shake
     * threshold.
     */
    void onShake(float intensity);

    void onTilt(String event, float xValues, float yValues, float zValues);

    /**
     * SensorReader passes the compass azimuth here, in degrees.
     */
    void onOrientationChanged(float val);

    void onLocationChanged(Location location);

    void onMraidInterstitialShow(TellalinMRAIDViewLayout layout);

    void onMraidInterstitialLoaded(TellalinMRAIDViewLayout layout);

    void onMraidShow(TellalinMRAIDViewLayout layout);

    void onMraidViewCloseRequest(TellalinMRAIDViewLayout layout);

    void onMraidViewClose(TellalinMRAIDViewLayout layout);

    boolean onResizeRequest(TellalinMRAIDViewLayout layout, int width, int height, int offsetX, int offsetY);

    void onExpandRequest(TellalinMRAIDViewLayout layout, String url);

    void setTagVisibility(String tag, int visibility);

    void setShakeProperties(String parameters, String callBackId);

    void setHeadingProperties(String parameters, String callBackId);

    void setTiltProperties(String parameters, String callBackId);

    void onClick(View v);

    void onSendFeedback(String gender, String age, String reason);
}
