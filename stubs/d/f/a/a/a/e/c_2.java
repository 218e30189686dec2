// Stand-in for the open measurement SDK (obfuscated, not served by a reachable registry): configuration of a session (impression owner, video events owner, script-owned flag).
package d.f.a.a.a.e;

public class c_2 {

    public static c_2 a(f_2 impressionOwner, f_2 videoEventsOwner, boolean scriptOwned) {
        return new c_2();
    }
}
