// Stand-in for the open measurement SDK (obfuscated, not served by a reachable registry): the measuring partner (name and version).
package d.f.a.a.a.e;

public class g_2 {

    public final String name;
    public final String version;

    private g_2(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static g_2 a(String name, String version) {
        return new g_2(name, version);
    }
}
