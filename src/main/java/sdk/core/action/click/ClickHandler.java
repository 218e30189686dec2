/*
 * Turns a click url into an Android Intent chosen by the handle method for its kind, then starts
 * it through start. start adds FLAG_ACTIVITY_NEW_TASK and reports success as a boolean instead of
 * throwing. handleIntent falls back to handleDefault with its fallback url, and the WhatsApp and
 * share handlers take their message from getText.
 */
package sdk.core.action.click;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.net.log.Logger;
import app.net.util.StringUtils;

/**
 * Opens an ad's click url with the app that handles its kind (dialer, sms, mail, WhatsApp, share
 * sheet, browser)
 */
public class ClickHandler {

    public final Context context;

    public ClickHandler(Context context) {
        this.context = context;
    }

    public boolean handleTel(String url) {
        return start(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
    }

    public boolean handleSms(String url) {
        return start(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
    }

    public boolean handleMailto(String url) {
        return start(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
    }

    /**
     * Start an "intent:" url; when it cannot be started, open the fallback url if there is one
     */
    public boolean handleIntent(String url, String fallbackUrl) {
        try {
            // A malformed url makes Intent.parseUri throw; that is caught and logged. A
            // well-formed intent that no app takes makes start return false. Both cases go on to
            // the fallback.
            if (start(Intent.parseUri(url, Intent.URI_INTENT_SCHEME))) {
                return true;
            }
        } catch (Exception e) {
            Logger.error("Bad intent url: " + url, e);
        }
        // With an empty fallback this returns false and starts nothing.
        return StringUtils.isNotEmpty(fallbackUrl) && handleDefault(fallbackUrl);
    }

    public boolean handleWhatsapp(String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getText(url));
        // With the package set, only that app may receive the intent, so start returns false when
        // it is not installed.
        intent.setPackage("com.whatsapp");
        return start(intent);
    }

    public boolean handleShare(String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getText(url));
        return start(Intent.createChooser(intent, null));
    }

    public boolean handleDefault(String url) {
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void openUrl(String url) {
        handleDefault(url);
    }

    /**
     * The text to send: the "text" parameter of the url, else what follows its scheme
     */
    public static String getText(String url) {
        int query = url.indexOf('?');
        if (query >= 0) {
            for (String param : url.substring(query + 1).split("&")) {
                if (param.startsWith("text=")) {
                    return Uri.decode(param.substring(5));
                }
            }
        }
        String text = url.substring(url.indexOf(':') + 1);
        return text.startsWith("//") ? text.substring(2) : text;
    }

    public final boolean start(Intent intent) {
        try {
            // The flag lets the intent start from a non-Activity context. When no app handles it,
            // ActivityNotFoundException is thrown and caught below.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Throwable t) {
            Logger.error("No app to open click url", t);
            return false;
        }
    }
}
