// Stand-in for the open measurement SDK (obfuscated, not served by a reachable registry): ad events of a session (b: impression).
package d.f.a.a.a.e;

public class a_2 {

    private final b_2 session;

    private a_2(b_2 session) {
        this.session = session;
    }

    public static a_2 a(b_2 session) {
        return new a_2(session);
    }

    public void b() {
        session.record("impression");
    }
}
