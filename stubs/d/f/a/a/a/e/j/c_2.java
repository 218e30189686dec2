// Stand-in for the open measurement SDK (obfuscated, not served by a reachable registry): position of a video ad.
package d.f.a.a.a.e.j;

public enum c_2 {
    STANDALONE
}
