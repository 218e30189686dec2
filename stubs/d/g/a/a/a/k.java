// Stand-in for the viewability SDK (obfuscated, not served by a reachable registry): web view ad tracker (c sets the listener, h starts, b stops, a drops the listener).
package d.g.a.a.a;

import android.webkit.WebView;

public class k {

    public boolean tracking;
    private i listener;

    k(WebView webView) {
    }

    public void c(i listener) {
        this.listener = listener;
    }

    /** Starts tracking; tracking needs a started SDK. */
    public void h() {
        if (!c.a().started) {
            if (listener != null) {
                listener.c("SDK not started");
            }
            return;
        }
        tracking = true;
        if (listener != null) {
            listener.b("web_view");
        }
    }

    public void b() {
        if (!tracking) {
            return;
        }
        tracking = false;
        if (listener != null) {
            listener.a("stopped");
        }
    }

    public void a() {
        listener = null;
    }
}
