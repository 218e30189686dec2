// Stand-in for the viewability SDK (obfuscated, not served by a reachable registry): a video ad event (type and playhead offset) and the player volumes (i unmuted, h muted).
package d.g.a.a.a;

public class a {

    public static final double i = 1.0;
    public static final double h = 0.0;

    public final b type;

    public a(b type, Integer offset) {
        this.type = type;
    }
}
