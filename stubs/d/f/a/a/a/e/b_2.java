// Stand-in for the open measurement SDK (obfuscated, not served by a reachable registry): an ad session (b creates, d registers the ad view, a adds an obstruction, e starts, c finishes).
package d.f.a.a.a.e;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class b_2 {

    public final d_2 context;
    /** Events reported in this session, in order. */
    public final List<String> events = new ArrayList<>();
    public boolean started;
    public boolean finished;

    private b_2(d_2 context) {
        this.context = context;
    }

    public static b_2 b(c_2 configuration, d_2 context) {
        // No activation check; the SDK throws unless OMID is active.
        return new b_2(context);
    }

    public void d(View view) {
    }

    public void a(View view) {
    }

    public void e() {
        if (!finished) {
            started = true;
        }
    }

    public void c() {
        finished = true;
    }

    /** Records an event; events are only accepted while the session runs. */
    public void record(String event) {
        if (!started || finished) {
            throw new IllegalStateException("AdSession is not running: " + event);
        }
        events.add(event);
    }
}
