// Stand-in for the open measurement SDK (obfuscated, not served by a reachable registry): state of a video player.
package d.f.a.a.a.e.j;

public enum b_2 {
    MINIMIZED,
    COLLAPSED,
    NORMAL,
    EXPANDED,
    FULLSCREEN
}
