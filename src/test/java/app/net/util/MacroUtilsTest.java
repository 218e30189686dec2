/*
 * Checks MacroUtils's URL building with values chosen to need encoding: an app id with a space, a
 * key with an ampersand, and a user id with a slash. setUp configures the facade and writes device
 * id dev-1 straight into DeviceInfo's preferences, so every URL has a known device.
 */
package app.net.util;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.adnetworks.AdFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import android.app.Activity;

import app.net.model.DeviceInfo;
import example.DeviceHarness;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MacroUtilsTest {

    private DeviceHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new DeviceHarness();
        TellalinAds.setTellalinConfig("app 1", "k&1", Robolectric.buildActivity(Activity.class).setup().get());
        // commit writes synchronously, so the id is stored before any URL is built.
        DeviceInfo.getInstance(harness.app).prefs.edit().putString("device_id", "dev-1").commit();
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    /** The ad request carries the app, user, screen, format, reward, unit and device, encoded, then the publisher's params. */
    @Test
    public void adUrlCarriesTheRequestEncoded() {
        TellalinAds.setThirdPartyUserId("u/1");
        TellalinAds.setEncodedParams(Collections.singletonMap("level", "3 4"));
        AdConfig config = new AdConfig("main menu");
        config.adFormat = AdFormat.INTERSTITIAL;
        config.isRewarded = false;
        // The fixed parameters come in a set order with form encoding (space as +, & as %26, / as
        // %2F); the publisher's params follow last.
        assertEquals("https://ads.sdk.example/api/ad?appId=app+1&appKey=k%261&userId=u%2F1&screen=main+menu&format=INTERSTITIAL"
                + "&rewarded=false&unit=unit%2F1&device=dev-1&sdk=8.0.0&level=3+4", MacroUtils.buildAdUrl(harness.app, "unit/1", config));
    }

    /** Tracker macros: the common ones and the ad's own (named with or without brackets) are filled URL-encoded; unknown ones stay. */
    @Test
    public void trackerMacrosAreFilledEncoded() {
        // Keys may be given with or without brackets, and both forms replace the bracketed macro.
        Map<String, String> values = new HashMap<>();
        values.put("CONTENTPLAYHEAD", "00:00:05.000");
        values.put("[ASSETURI]", "http://a/v.mp4");
        // [OTHER] has no value and stays as written; the colons in the playhead become %3A.
        assertEquals("https://t.example/p?app=app+1&dev=dev-1&t=00%3A00%3A05.000&u=http%3A%2F%2Fa%2Fv.mp4&pkg=org.robolectric.default&x=[OTHER]",
                MacroUtils.replaceMacros("https://t.example/p?app=[APP_ID]&dev=[DEVICE_ID]&t=[CONTENTPLAYHEAD]&u=[ASSETURI]&pkg=[PACKAGE]&x=[OTHER]",
                        harness.app, values));
    }
}
