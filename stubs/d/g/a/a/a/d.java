// Stand-in for the viewability SDK (obfuscated, not served by a reachable registry): tracker factory (b: video ad tracker for partner ids, c: web view tracker).
package d.g.a.a.a;

import android.webkit.WebView;

public class d {

    private static final d instance = new d();

    public static d a() {
        return instance;
    }

    public g b(h ids) {
        return new g(ids);
    }

    public k c(WebView webView) {
        return new k(webView);
    }
}
