/*
 * Wraps an MraidCore view and relays messages between it, device sensors, location updates,
 * connectivity broadcasts and a MraidViewListener. Content arrives either as HTML passed to
 * startMraid or as HTML fetched by loadRemoteContent, which hands its result to startMraid.
 * startMraid loads the HTML into the core and registers the connectivity receiver. Once the core
 * reports the creative loaded, sensors and location updates are registered, and their readings are
 * pushed into the core as heading, tilt, shake and location. Closing, whether through the view or
 * a successful feedback submission, unregisters all of these and, when a listener is set, drops
 * the core reference so that later callbacks find it null.
 */
package ad.card;

import android.content.Context;
import android.content.IntentFilter;
import android.location.Location;
import android.view.View;

import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;

import sdk.core.mraid.MraidViewListener;
import ads.sdk.api.MraidListener;
import app.net.log.Logger;
import app.net.task.HtmlLoadTask;
import ads.sdk.core.sensor.ConnectivityReceiver;
import ads.sdk.core.sensor.SensorReader;
import app.ads.moat.MoatTrackerHolder;
import ads.sdk.core.ui.view.MraidCore;
import sdk.core.ads.util.DeviceUtils;

public class MraidController implements MraidListener{

    public MraidCore mraidCore;
    public BaseAdCard card;
    public Context mContext;
    /**
     * Created together with the controller, so isRegistered checks work even before
     * registerSensors has run.
     */
    public SensorReader mSensors = new SensorReader();
    public MraidViewListener mListener ;
    public ConnectivityReceiver connectivityReceiver;
    /**
     * Passed through to MraidCore. Types 2 and 3 get the info-button handling on load, and type 2
     * stops the ad tracker on close.
     */
    public int mAdType;

    /**
     * The core is built at once, so getView returns a view right after construction. The second
     * constructor also passes the reward-video flag and the ad id.
     */
    public MraidController(Context context, boolean isFullScreen,int adType){
        this.mContext = context;
        mAdType = adType;
        mraidCore = new MraidCore(context, isFullScreen, adType);
    }

    public MraidController(Context context, boolean isFullScreen,boolean showRewardVideoUi, String adId,int adType){
        this.mContext = context;
        this.mAdType = adType;
        mraidCore = new MraidCore(context, isFullScreen, showRewardVideoUi,adId, adType);
    }

    public View getView(){

        return mraidCore.getView();
    }

    /**
     * Runs from onMraidInterstitialLoaded. Sensors report back to this controller, and the current
     * heading in orientation[0] is pushed at once so the creative has a value before the first
     * change event. Location updates start only with permission, and the last known fix, if there
     * is one, is sent immediately.
     */
    public final void registerSensors(){
        if(mSensors.hasSensors(mContext.getApplicationContext())){
            mSensors.register(mContext.getApplicationContext(), this);
            mraidCore.updateHeading(mSensors.orientation[0]);
        }
        if(DeviceUtils.hasLocationPermission(mContext.getApplicationContext())){
            DeviceUtils.startLocationUpdates(mContext.getApplicationContext(),this);
            Location location = DeviceUtils.getLastLocation(mContext.getApplicationContext());
            if(location != null && mraidCore != null){
                mraidCore.updateLocation(location);
            }
        }

    }

    /**
     * Undoes registerSensors and the receiver registration in startMraid. Each step checks its own
     * state (the registered flag, the tracking flag, a non-null receiver), so a repeated call
     * skips anything already released.
     */
    public void unregisterSensors(){
        if(mSensors.isRegistered()) {
            mSensors.unregister();
        }
        if(DeviceUtils.hasLocationPermission(mContext.getApplicationContext())) {
            if (DeviceUtils.isLocationTracking()) {
                DeviceUtils.stopLocationUpdates(mContext.getApplicationContext());
            }
        }
        // unregisterReceiver throws if the receiver was never registered, for example when
        // registration failed in startMraid. That throw is only logged, and the finally block
        // still clears the field so the next call skips this step.
        try {
            if (connectivityReceiver != null)
                mContext.unregisterReceiver(connectivityReceiver);
        } catch (Throwable t) {
            Logger.warn("Local Broadcast not available");
        } finally {
            connectivityReceiver = null;
        }

    }


    public void setListener(MraidViewListener listener){
        this.mListener = listener;
    }

    /**
     * Fetches the HTML asynchronously. On success the same baseUrl and card go to startMraid; on
     * failure the listener is told the ad closed, because there is nothing to show.
     */
    public void loadRemoteContent(final String remoteUrl,final String baseUrl,final BaseAdCard card){
        new HtmlLoadTask(mContext.getApplicationContext(), remoteUrl, new HtmlLoadTask.HtmlResultListener() {
            @Override
            public void onFailure(String error) {
                Logger.info(error);
                if(mListener != null)
                    mListener.onAdClosed();
            }

            @Override
            public void onSuccess(String html) {
                startMraid(html,baseUrl,card);

            }
        }).execute();
    }

    /**
     * Stores the card for the feedback decisions in onMraidInterstitialLoaded and onSendFeedback.
     * It then loads the HTML with this controller as the core's listener and listens for
     * connectivity and Wi-Fi state broadcasts. If a close has already dropped the core, it
     * releases the sensors and reports the ad closed instead.
     */
    public void startMraid(String html, String baseUrl,BaseAdCard card){
        if(mraidCore != null) {
            this.card = card;
            mraidCore.loadContent(baseUrl, html, MraidController.this,card);
            connectivityReceiver = new ConnectivityReceiver(MraidController.this);
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
                mContext.registerReceiver(connectivityReceiver, filter);
            } catch (Throwable t) {
                Logger.warn("Local Broadcast not available");
            }

        } else {
            unregisterSensors();
            mListener.onAdClosed();
        }
    }

    public void setOrientation(int orientation){
        mraidCore.setOrientation(orientation);
    }

    /**
     * Refreshes the user agent held by the core each time the host resumes.
     */
    @Override
    public void onResume() {
        if(mraidCore != null){
            mraidCore.updateUserAgent(DeviceUtils.getUserAgent(mContext.getApplicationContext()));
        }
    }


    public void dismissMraid(){
        if(mraidCore != null && mraidCore.getLayout() != null){
            mraidCore.getLayout().dismiss();
        }
    }

    /**
     * Sensor callbacks are forwarded only while the sensors are registered and the core still
     * exists, so events that arrive after a close are ignored.
     */
    @Override
    public void onShake(float intensity) {
        if(mraidCore != null) {
            if (mSensors.isRegistered()) {
                Logger.debug("shake detected" + intensity);
                mraidCore.notifyShake();
            }
        }
    }

    @Override
    public void onTilt(String event, float xValues, float yValues, float zValues) {
        if ( mraidCore!= null) {
            if (mSensors.isRegistered()) {
                Logger.debug("tilt detected x: " + xValues + " y: " + yValues + "z: " + zValues);
                mraidCore.updateTilt(xValues, yValues, zValues);
            }
        }
    }

    /**
     * Heading is forwarded only on devices that report a compass.
     */
    @Override
    public void onOrientationChanged(float val) {
        if(mraidCore != null) {
            if (mSensors.hasCompass(mContext.getApplicationContext()))
                if (mSensors.isRegistered()) {
                    mraidCore.updateHeading(val);
                }
        }
    }

    /**
     * The tracking flag drops any fix delivered after stopLocationUpdates.
     */
    @Override
    public void onLocationChanged(Location location) {
        if(mraidCore != null && location != null)
            if(DeviceUtils.isLocationTracking()) {
                mraidCore.updateLocation(location);
            }
    }

    /**
     * onMraidShow also routes here, so both kinds of show report onPageLoaded.
     */
    @Override
    public void onMraidInterstitialShow(TellalinMRAIDViewLayout layout) {
        Logger.debug("mraidInterstitialShow");
        if(mListener != null){
            mListener.onPageLoaded();
        }

    }

    /**
     * Steps run in this order: mark the layout loaded, tell the listener the card is ready, set
     * the info button's visibility, then start the sensors. For types 2 and 3 the button defaults
     * to GONE and becomes VISIBLE only when the card asks for feedback; a null card, for example,
     * leaves it GONE.
     */
    @Override
    public void onMraidInterstitialLoaded(TellalinMRAIDViewLayout layout) {
        Logger.debug("mraidInterstitialLoaded");
        mraidCore.getLayout().markLoaded();
        if(mListener != null){
            mListener.onCardReady();
        }
        if(mAdType == 3 || mAdType == 2){
            int visibility = View.GONE;
            if(card != null){
                if(card.shouldShowFeedback()){
                    layout.showFeedbackButton();
                    visibility = View.VISIBLE;
                }
            }
            setTagVisibility("tellalin_tag_trigger_info_button",visibility);

        }
        registerSensors();
    }

    @Override
    public void onMraidShow(TellalinMRAIDViewLayout layout) {
        onMraidInterstitialShow(layout);
    }

    /**
     * A close request from the creative is handled the same way as an actual close.
     */
    @Override
    public void onMraidViewCloseRequest(TellalinMRAIDViewLayout layout) {
        onMraidViewClose(layout);
    }

    /**
     * Sensors and receivers are released first. The core is set to null before onAdClosed, so
     * anything that runs during or after the close sees no core. The web view is removed and the
     * feedback dialog hidden whenever a layout is given, whether or not a listener exists.
     */
    @Override
    public void onMraidViewClose(TellalinMRAIDViewLayout layout) {
        Logger.debug("mraidViewClose");
        unregisterSensors();
        if(mraidCore != null) {
            if(mListener != null){
                mraidCore = null;
                mListener.onAdClosed();
            }
        }

        if(mAdType == 2){
            if(layout != null){
                MoatTrackerHolder.getInstance().getTracker().stopWebViewAdTracking();
            }
        }

        if(layout != null){
            layout.removeWebView(layout.webView);
            layout.feedbackController.hideDialog();
        }

    }

    /**
     * Accepts every resize request and changes nothing here.
     */
    @Override
    public boolean onResizeRequest(TellalinMRAIDViewLayout layout, int width, int height, int offsetX, int offsetY) {
        return true;
    }

    @Override
    public void onExpandRequest(TellalinMRAIDViewLayout layout, String url) {

    }

    /**
     * Relies on the core and its layout existing; the call in onMraidInterstitialLoaded happens
     * while both are live.
     */
    @Override
    public void setTagVisibility(String tag, int visibility) {
        mraidCore.getLayout().feedbackController.setViewVisibility(tag,visibility);
    }

    /**
     * Property changes apply only while the sensors are registered. Parse or apply failures are
     * logged and not passed back to the creative.
     */
    @Override
    public void setShakeProperties(String parameters, String callBackId) {
        try {
            if (mSensors.isRegistered()) {
                mSensors.applyShakeProperties(callBackId, parameters);
            }
        } catch (Exception e) {
            Logger.error("setShakeProperties Failed", e);
        }
    }

    @Override
    public void setHeadingProperties(String parameters, String callBackId) {
        try {
            if (mSensors.isRegistered()) {
                mSensors.applyHeadingProperties(parameters);
            }
        } catch (Exception e) {
            Logger.error("setHeadingProperties Failed", e);
        }
    }

    @Override
    public void setTiltProperties(String parameters, String callBackId) {

        try {
            if (mSensors.isRegistered()) {
                mSensors.applyTiltProperties(parameters);
            }
        } catch (Exception e) {
            Logger.error("setTiltProperties Failed", e);
        }
    }


    /**
     * Dispatches on the view's String tag. The info-button tag goes to the feedback controller, a
     * tap on the web view is reported as a card tap, and any other tag is ignored.
     */
    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        switch (tag){
            case "tellalin_tag_trigger_info_button":
                mraidCore.getLayout().feedbackController.handleClick(v);
                break;
            case "tellalin_tag_mraid_web_view":
                if(mListener != null){
                    mListener.onCardTapped();
                }
                break;
        }

    }

    /**
     * Submits through the layout's feedback sender with the card's campaign. The ad closes only
     * when submitFeedback returns true, and for type 2 the tracker is stopped first. Any throw,
     * including one from a missing card, is logged.
     */
    @Override
    public void onSendFeedback(String gender, String age, String reason) {
        try {
            if (mraidCore.getLayout().feedbackController.feedbackSender.submitFeedback(mContext,
                    gender, age, reason, card.getCampaign(),"0")) {
                if (mAdType == 2) {
                    if (mraidCore.getLayout() != null) {
                        MoatTrackerHolder.getInstance().getTracker().stopWebViewAdTracking();
                    }
                }
                onMraidViewClose(mraidCore.getLayout());
            }
        } catch (Throwable e) {
            Logger.exception(e);
        }
    }

}
