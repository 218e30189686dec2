// Stand-in for the open measurement SDK (obfuscated, not served by a reachable registry): script injection into an HTML creative.
package d.f.a.a.a;

public class b_2 {

    /** Puts the service script into the HTML, after <head> if there is one, else in front. */
    public static String a(String serviceScript, String html) {
        String script = "<script type=\"text/javascript\">" + serviceScript + "</script>";
        int head = html.indexOf("<head>");
        if (head < 0) {
            return script + html;
        }
        return html.substring(0, head + 6) + script + html.substring(head + 6);
    }
}
