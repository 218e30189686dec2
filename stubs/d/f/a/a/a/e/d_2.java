// Stand-in for the open measurement SDK (obfuscated, not served by a reachable registry): context of a session: a web view (a) or native verification scripts (b); both need a partner.
package d.f.a.a.a.e;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class d_2 {

    public final List<h> verificationScripts;

    private d_2(g_2 partner, List<h> verificationScripts) {
        if (partner == null) {
            throw new IllegalArgumentException("Partner is null");
        }
        this.verificationScripts = verificationScripts;
    }

    /**
     * WebView unchecked here; the SDK rejects a null one too.
     */
    public static d_2 a(g_2 partner, WebView webView, String customReferenceData) {
        return new d_2(partner, new ArrayList<h>());
    }

    public static d_2 b(g_2 partner, String serviceScript, List<h> verificationScripts, String customReferenceData) {
        return new d_2(partner, new ArrayList<>(verificationScripts));
    }
}
