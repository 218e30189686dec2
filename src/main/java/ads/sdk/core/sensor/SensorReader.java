/*
 * Turns raw accelerometer and magnetometer events into MRAID sensor callbacks. register stores the
 * listener and subscribes to the accelerometer, and to the magnetic field sensor when one exists.
 * onSensorChanged then reports shakes and tilts from accelerometer events, plus a compass azimuth
 * once both latest readings exist. Each report is limited by its own interval, measured with
 * SystemClock.elapsedRealtime.
 */
package ads.sdk.core.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

import ads.sdk.api.MraidListener;

/**
 * Reads the accelerometer and the magnetic field sensor for MRAID ads and reports shakes, tilt
 * and compass heading (degrees) to the MraidListener, each no more often than its interval.
 */
public class SensorReader implements SensorEventListener {

    /**
     * Azimuth, pitch and roll in degrees
     */
    public float[] orientation = new float[3];
    /**
     * This is null until register and again after unregister, and isRegistered relies on that.
     */
    public SensorManager sensorManager;
    public MraidListener listener;
    /**
     * These hold the latest accelerometer and magnetometer values. Heading is computed only once
     * both have been seen.
     */
    public float[] gravity;
    public float[] geomagnetic;

    /**
     * Acceleration, in g, above which a movement counts as a shake
     */
    public float shakeIntensity = 2f;
    /**
     * Minimum milliseconds between reports of each kind. Each "last" time starts at 0, so the
     * first qualifying event reports at once.
     */
    public long shakeInterval = 1000;
    public long headingInterval = 1000;
    public long tiltInterval = 1000;
    public long lastShake;
    public long lastHeading;
    public long lastTilt;

    public static SensorManager getManager(Context context) {
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public boolean hasSensors(Context context) {
        SensorManager manager = getManager(context);
        return manager != null && manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }

    public boolean hasCompass(Context context) {
        SensorManager manager = getManager(context);
        return manager != null && manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
    }

    public void register(Context context, MraidListener listener) {
        this.listener = listener;
        sensorManager = getManager(context);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        if (hasCompass(context)) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Must follow a register call. A second call finds sensorManager null and throws
     * NullPointerException.
     */
    public void unregister() {
        sensorManager.unregisterListener(this);
        sensorManager = null;
    }

    public boolean isRegistered() {
        return sensorManager != null;
    }

    /**
     * Reads "intensity" and "interval", and a missing key keeps the current value. For example,
     * {"interval":500} sets shakeInterval to 500 and leaves intensity at 2. Malformed JSON throws
     * JSONException.
     */
    public void applyShakeProperties(String callbackId, String parameters) throws JSONException {
        JSONObject json = new JSONObject(parameters);
        shakeIntensity = (float) json.optDouble("intensity", shakeIntensity);
        shakeInterval = json.optLong("interval", shakeInterval);
    }

    public void applyHeadingProperties(String parameters) throws JSONException {
        headingInterval = new JSONObject(parameters).optLong("interval", headingInterval);
    }

    public void applyTiltProperties(String parameters) throws JSONException {
        tiltInterval = new JSONObject(parameters).optLong("interval", tiltInterval);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = SystemClock.elapsedRealtime();
        float[] v = event.values;
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity = v.clone();
            // The vector length is divided by standard gravity, so a device at rest reads about 1
            // g. For example, values (0, 0, 19.6) give about 2.0, which does not pass the default
            // threshold of 2.
            float g = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]) / SensorManager.GRAVITY_EARTH;
            if (g > shakeIntensity && now - lastShake >= shakeInterval) {
                lastShake = now;
                listener.onShake(g);
            }
            // Tilt reports the raw axis values, independently of any shake, at most once per
            // tiltInterval.
            if (now - lastTilt >= tiltInterval) {
                lastTilt = now;
                listener.onTilt("tiltChange", v[0], v[1], v[2]);
            }
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = v.clone();
        }

        // This check runs after events from either sensor. getRotationMatrix returns false when it
        // cannot build a matrix, and then no heading is sent.
        float[] rotation = new float[9];
        if (gravity != null && geomagnetic != null && now - lastHeading >= headingInterval
                && SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            lastHeading = now;
            // getOrientation yields azimuth, pitch and roll in radians, which are converted to
            // degrees in place. Only the azimuth is reported.
            SensorManager.getOrientation(rotation, orientation);
            for (int i = 0; i < orientation.length; i++) {
                orientation[i] = (float) Math.toDegrees(orientation[i]);
            }
            listener.onOrientationChanged(orientation[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
