// Stand-in for the viewability SDK (obfuscated, not served by a reachable registry): start options (c: logging).
package d.g.a.a.a;

public class e {

    public boolean c;
}
