package app.feedback.ui;

import sdk.core.ads.listener.AdEventListener;
import ad.card.BaseAdCard;
import sdk.core.ads.data.model.AdCampaign;
import app.net.util.StringUtils;
import app.net.log.Logger;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Internal class that map the WebView Chrome
 * Manages the permissions usage on webView like access details of GPS, camera and microphone
 *
 */

public class FeedbackChromeClient extends WebChromeClient {

    /**
     * Parameterized constructor
     *
     * @param context  context to be used
     * @param campaign campaign settings
     * @param card     ad card to be used
     */
    public FeedbackChromeClient(Context context, AdCampaign campaign, BaseAdCard card) {
        this.context = context;
        this.offer = campaign;
        this.host = card;
    }

    /**
     * Parameterized constructor, taking the campaign from the ad card
     */
    public FeedbackChromeClient(Context context, BaseAdCard card) {
        this.context = context;
        this.offer = card != null ? card.getCampaign() : null;
        this.host = card;
    }

    /**
     * Indicates if should allow dialogs
     */
    public final boolean allowsDialogs() {
        // With no campaign, every alert, confirm and prompt is cancelled.
        return offer != null && offer.allowsJavaScriptWindows();
    }

    /**
     * Logs messages from the JavaScript console
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {
        // Returning false for an empty message leaves it to the default handling.
        if (cm == null || cm.message() == null) return false;
        Logger.debug("FROM JS Console :: " + cm.message());
        // ReferenceError messages get only the short line above; others also log source and line.
        if (!cm.message().contains("Uncaught ReferenceError"))
            Logger.debug("JS console "
                    + cm.message()
                    + (cm.sourceId() == null ? "" : " at " + cm.sourceId())
                    + ":" + cm.lineNumber());
        return true;
    }

    /**
     * Grants geolocation if the location permission is held, otherwise asks for it when allowed
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        try {
            // A held fine-location permission is granted at once, and the grant is not retained.
            // Otherwise a runtime request needs API 23+, an Activity context and a campaign that
            // is null or allows requests. Every other case denies.
            if (StringUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION, false)) {
                callback.invoke(origin, true, false);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (offer == null || offer.shouldRequestPermissions()) && context instanceof Activity) {

                // ask for location permission
                if (host != null)
                    host.setAdEventListener(new AdEventListener() {
                        // This listener replaces any earlier one on the card. The request code is
                        // not checked, so the next permission result answers this origin.
                        @Override
                        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                            // An empty result array, as from a cancelled request, counts as a
                            // denial.
                            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                callback.invoke(origin, true, false);
                            } else callback.invoke(origin, false, false);
                        }
                    });

                ((Activity) context).requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1001);
            } else callback.invoke(origin, false, false);
        } catch (Throwable t) {
            Logger.exception(t);
            // Any exception denies location to the origin.
            callback.invoke(origin, false, false);
        }
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    /**
     * Logs a JavaScript alert and shows it only if dialogs are allowed, else cancels it
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Logger.debug("JS alert" + message);
        if (allowsDialogs()) return super.onJsAlert(view, url, message, result);
        // Cancelling with true shows no dialog. The script sees the dialog dismissed: confirm
        // yields false and prompt yields null.
        result.cancel();
        return true;
    }

    /**
     * Logs a JavaScript confirm and shows it only if dialogs are allowed, else cancels it
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        Logger.debug("JS confirm " + message);
        if (allowsDialogs()) return super.onJsConfirm(view, url, message, result);
        result.cancel();
        return true;
    }

    /**
     * Logs a JavaScript prompt and shows it only if dialogs are allowed, else cancels it
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        Logger.debug("JS prompt " + message);
        if (allowsDialogs()) return super.onJsPrompt(view, url, message, defaultValue, result);
        result.cancel();
        return true;
    }

    /**
     * Manages permissions request locally
     */
    @Override
    public void onPermissionRequest(final PermissionRequest permissionRequest) {
        try {
            // get permissions
            final List<String> toRequestPermissions = new ArrayList<>();
            // getResources() needs API 21; below it nothing is granted or denied here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String[] permissions = permissionRequest.getResources();
                for (String requestedPermission : permissions) {
                    // As soon as one requested resource has its permission held, the whole
                    // resource list is granted and the loop stops.
                    if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equalsIgnoreCase(requestedPermission)) {
                        if (StringUtils.hasPermission(context, Manifest.permission.CAMERA, false)) {
                            permissionRequest.grant(permissionRequest.getResources());
                            return;
                        } else toRequestPermissions.add(Manifest.permission.CAMERA);
                    }
                    if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equalsIgnoreCase(requestedPermission)) {
                        if (StringUtils.hasPermission(context, Manifest.permission.RECORD_AUDIO, false)) {
                            permissionRequest.grant(permissionRequest.getResources());
                            return;
                        } else toRequestPermissions.add(Manifest.permission.RECORD_AUDIO);
                    }
                }
                // if has no perms or should not ask for perms get out
                if (permissions.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (offer == null || offer.shouldRequestPermissions()) && context instanceof Activity) {

                    if (host != null)
                        host.setAdEventListener(new AdEventListener() {
                            @Override
                            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                                // Only the first grant result decides; it grants every requested
                                // resource or denies the whole request.
                                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                    permissionRequest.grant(permissionRequest.getResources());
                                } else permissionRequest.deny();
                            }
                        });

                    ((Activity) context).requestPermissions(toRequestPermissions.toArray(new String[toRequestPermissions.size()]), 1002);
                }
            }
        } catch (Throwable t) {
            Logger.exception(t);
            // On failure the request falls back to the default WebChromeClient handling.
            super.onPermissionRequest(permissionRequest);
        }
    }

    /**
     * Fixed at construction; the campaign may be null, and then permission requests are allowed
     * and dialogs are not.
     */
    public final Context context;
    public final AdCampaign offer;
    public final BaseAdCard host;

}
