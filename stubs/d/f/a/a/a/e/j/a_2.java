// Stand-in for the open measurement SDK (obfuscated, not served by a reachable registry): kind of a user interaction with a video ad.
package d.f.a.a.a.e.j;

public enum a_2 {
    CLICK,
    INVITATION_ACCEPTED
}
