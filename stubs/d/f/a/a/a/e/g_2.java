// Stand-in for the open measurement SDK (obfuscated, not served by a reachable registry): the measuring partner (name and version).
package d.f.a.a.a.e;

public class g_2 {

    public static g_2 a(String name, String version) {
        return new g_2();
    }
}
