// Stand-in for the viewability SDK (obfuscated, not served by a reachable registry): ids of a tracked ad.
package d.g.a.a.a;

public class h {

    public final String partnerId;

    public h(String partnerId) {
        this.partnerId = partnerId;
    }
}
