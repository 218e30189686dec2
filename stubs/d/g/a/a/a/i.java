// Stand-in for the viewability SDK (obfuscated, not served by a reachable registry): tracking listener (a stopped, b started, c failed to start).
package d.g.a.a.a;

public interface i {

    void a(String reason);

    void b(String placementId);

    void c(String reason);
}
