// Stand-in for the open measurement SDK (obfuscated, not served by a reachable registry): an ad session (b creates, d registers the ad view, a adds an obstruction, e starts, c finishes).
package d.f.a.a.a.e;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class b_2 {

    public final c_2 configuration;
    public final d_2 context;
    public View adView;
    public final List<View> friendlyObstructions = new ArrayList<>();
    /** Events reported in this session, in order. */
    public final List<String> events = new ArrayList<>();
    public boolean started;
    public boolean finished;

    private b_2(c_2 configuration, d_2 context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static b_2 b(c_2 configuration, d_2 context) {
        return new b_2(configuration, context);
    }

    public void d(View view) {
        if (!finished) {
            adView = view;
        }
    }

    public void a(View view) {
        if (!finished && !friendlyObstructions.contains(view)) {
            friendlyObstructions.add(view);
        }
    }

    public void e() {
        if (!finished) {
            started = true;
        }
    }

    public void c() {
        finished = true;
        adView = null;
        friendlyObstructions.clear();
    }

    /** Records an event; events are only accepted while the session runs. */
    public void record(String event) {
        if (!started || finished) {
            throw new IllegalStateException("AdSession is not running: " + event);
        }
        events.add(event);
    }
}
