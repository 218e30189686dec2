// Stand-in for the open measurement SDK (obfuscated, not served by a reachable registry): a verification script of a vendor.
package d.f.a.a.a.e;

import java.net.URL;

public class h {

    public final String vendorKey;

    private h(String vendorKey) {
        this.vendorKey = vendorKey;
    }

    public static h a(String vendorKey, URL url, String parameters) {
        return new h(vendorKey);
    }

    public static h b(String vendorKey, URL url) {
        return new h(vendorKey);
    }
}
