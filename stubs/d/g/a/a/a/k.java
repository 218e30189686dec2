// Stand-in for the viewability SDK (obfuscated, not served by a reachable registry): web view ad tracker (c sets the listener, h starts, b stops, a drops the listener).
package d.g.a.a.a;

import android.webkit.WebView;

public class k {

    public final WebView webView;
    public boolean tracking;
    private i listener;

    k(WebView webView) {
        this.webView = webView;
    }

    public void c(i listener) {
        this.listener = listener;
    }

    /** Starts tracking; tracking needs a started SDK and a web view. */
    public void h() {
        if (!c.a().started || webView == null) {
            if (listener != null) {
                listener.c(webView == null ? "no web view" : "SDK not started");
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
