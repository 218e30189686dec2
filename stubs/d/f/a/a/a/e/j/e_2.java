// Stand-in for the open measurement SDK (obfuscated, not served by a reachable registry): video events of a session, recorded in the session's event list.
package d.f.a.a.a.e.j;

public class e_2 {

    private final d.f.a.a.a.e.b_2 session;

    private e_2(d.f.a.a.a.e.b_2 session) {
        this.session = session;
    }

    /**
     * No checks here; the SDK requires a native video events owner and an unstarted session.
     */
    public static e_2 g(d.f.a.a.a.e.b_2 session) {
        return new e_2(session);
    }

    /** Loaded, with the ad's properties. */
    public void i(d_2 properties) {
        session.record("loaded skippable=" + properties.skippable + " skipOffset=" + properties.skipOffset);
    }

    /** Started, with duration and volume. */
    public void o(float duration, float volume) {
        session.record("start duration=" + duration + " volume=" + volume);
    }

    public void h() {
        session.record("firstQuartile");
    }

    public void j() {
        session.record("midpoint");
    }

    public void p() {
        session.record("thirdQuartile");
    }

    public void d() {
        session.record("complete");
    }

    public void k() {
        session.record("pause");
    }

    public void m() {
        session.record("resume");
    }

    public void c() {
        session.record("bufferStart");
    }

    public void b() {
        session.record("bufferFinish");
    }

    public void n() {
        session.record("skipped");
    }

    public void q(float volume) {
        session.record("volumeChange volume=" + volume);
    }

    public void l(b_2 state) {
        session.record("playerStateChange " + state);
    }

    public void a(a_2 interaction) {
        session.record("adUserInteraction " + interaction);
    }
}
