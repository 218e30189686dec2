// Stand-in for the viewability SDK (obfuscated, not served by a reachable registry): the SDK (a: the instance, d: start with options for an application).
package d.g.a.a.a;

import android.app.Application;

public class c {

    private static final c instance = new c();
    public boolean started;

    public static c a() {
        return instance;
    }

    public void d(e options, Application application) {
        started = application != null;
    }
}
