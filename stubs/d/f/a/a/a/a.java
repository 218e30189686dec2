// Stand-in for the open measurement SDK (obfuscated, not served by a reachable registry): the class OmManager looks up by name to see that the SDK is present.
package d.f.a.a.a;

public class a {
}
