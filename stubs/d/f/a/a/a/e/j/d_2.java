// Stand-in for the open measurement SDK (obfuscated, not served by a reachable registry): properties of a video ad (b skippable with its offset in seconds, a not skippable).
package d.f.a.a.a.e.j;

public class d_2 {

    public final boolean skippable;
    public final float skipOffset;

    private d_2(boolean skippable, float skipOffset) {
        this.skippable = skippable;
        this.skipOffset = skipOffset;
    }

    public static d_2 b(float skipOffset, boolean autoPlay, c_2 position) {
        return new d_2(true, skipOffset);
    }

    public static d_2 a(boolean autoPlay, c_2 position) {
        return new d_2(false, 0);
    }
}
