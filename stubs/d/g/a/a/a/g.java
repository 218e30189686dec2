// Stand-in for the viewability SDK (obfuscated, not served by a reachable registry): video ad tracker (i starts, d reports an event, f sets the volume, b stops, g and a drop the listeners).
package d.g.a.a.a;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class g {

    public final h ids;
    /** Events reported while tracking, in order. */
    public final List<a> events = new ArrayList<>();
    private i listener;
    private j videoListener;

    g(h ids) {
        this.ids = ids;
    }

    public void c(i listener) {
        this.listener = listener;
    }

    public void e(j videoListener) {
        this.videoListener = videoListener;
    }

    /** Starts tracking the ad's video view; tracking needs a started SDK and a view. */
    public boolean i(String adId, int duration, View view) {
        if (!c.a().started || view == null) {
            if (listener != null) {
                listener.c(view == null ? "no view" : "SDK not started");
            }
            return false;
        }
        if (listener != null) {
            listener.b(adId);
        }
        return true;
    }

    public void d(a event) {
        events.add(event);
        if (videoListener != null) {
            videoListener.a(event.type);
        }
    }

    public void f(double volume) {
    }

    public void b() {
        if (listener != null) {
            listener.a("stopped");
        }
    }

    public void g() {
        videoListener = null;
    }

    public void a() {
        listener = null;
    }
}
