// Stand-in for the viewability SDK (obfuscated, not served by a reachable registry): listener of the video events a tracker reports.
package d.g.a.a.a;

public interface j {

    void a(b eventType);
}
