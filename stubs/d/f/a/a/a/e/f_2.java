// Stand-in for the open measurement SDK (obfuscated, not served by a reachable registry): owner of the events of a session.
package d.f.a.a.a.e;

public enum f_2 {
    NATIVE,
    JAVASCRIPT
}
