// Stand-in for the open measurement SDK (obfuscated, not served by a reachable registry): activation (static a activates, b the version, d whether active).
package d.f.a.a.a;

import android.content.Context;

public class a_2 {

    private static final String VERSION = "1.0.0";
    private static boolean active;

    /** Activates the SDK for the given version; needs a context. */
    public static boolean a(String version, Context context) {
        active = context != null && VERSION.equals(version);
        return active;
    }

    public static String b() {
        return VERSION;
    }

    public static boolean d(String version) {
        return active && VERSION.equals(version);
    }
}
