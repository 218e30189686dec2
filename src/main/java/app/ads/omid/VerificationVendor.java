/*
 * Builds a verification vendor record from either a JSON object or an XML DOM node and exposes its
 * vendor key, script URL and parameter string through getters. Both constructors fill the public
 * fields directly and accept only entries whose apiFramework is "omid". When an entry is rejected,
 * the fields keep whatever was set before the check: all null in the JSON path, and in the XML
 * path the vendor key plus any parameters read from earlier children.
 */
package app.ads.omid;

import java.io.Serializable;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VerificationVendor implements Serializable {

  public String vendorKey;
  public String javascriptResourceUrl;
  public String verificationParameters;

  /**
   * A non-"omid" apiFramework returns before any field is set, so all three stay null; for
   * accepted entries optString yields "" for missing keys, so no field ends up null.
   */
  public VerificationVendor(JSONObject jsonVerification) {
    String apiFrameWork = jsonVerification.optString("apiFramework");
    if (!"omid".equals(apiFrameWork)) {
      return;
    }
    vendorKey = jsonVerification.optString("vendorKey");
    javascriptResourceUrl = jsonVerification.optString("javascriptResourceUrl");
    verificationParameters = jsonVerification.optString("verificationParameters");
    boolean browserOptional = jsonVerification.optBoolean("browserOptional");
    String verificationNotExecuted = jsonVerification.optString("verificationNotExecuted");
  }

  public VerificationVendor(Node verificationNode) {
    Node n = verificationNode.getAttributes().getNamedItem("vendor");
    // A missing vendor attribute gives an empty key rather than null.
    vendorKey = (n != null) ? n.getNodeValue() : "";

    NodeList verificationChildNodes = verificationNode.getChildNodes();
    // The children are scanned only when there are at least two of them; a node with exactly one
    // child keeps just the vendor key.
    if (verificationChildNodes != null && verificationChildNodes.getLength() > 1) {
      for (int i = 0; i < verificationChildNodes.getLength(); i++) {
        Node nd = verificationChildNodes.item(i);
        String nodeName = nd.getNodeName();
        String frameWork = "";
        if ("JavaScriptResource".equals(nodeName)) {
          NamedNodeMap m = nd.getAttributes();
          n = m.getNamedItem("apiFramework");
          frameWork = (n != null) ? n.getNodeValue() : "";
          // Returning here stops the whole scan, so children after a non-"omid" script are never
          // read, while values read from earlier children stay set.
          if (!"omid".equals(frameWork)) {
            return;
          }

          Node nBrowserOptional = m.getNamedItem("browserOptional");
          String nodeValue = (nBrowserOptional != null) ? nBrowserOptional.getNodeValue() : "0";
          // A missing attribute or the value "0" maps to false; any other value, such as "1" or
          // "true", maps to true.
          boolean optional = Boolean.valueOf("0".equals(nodeValue) ? "false" : "true");
          // The cast requires this child to be an Element; trimming removes surrounding XML
          // whitespace from the URL, and a later matching child overwrites it.
          javascriptResourceUrl = ((Element) nd).getTextContent();
          javascriptResourceUrl = javascriptResourceUrl.trim();
        } else if ("TrackingEvents".equals(nodeName)) {
          String url = ((Element) nd).getTextContent();
          url = url.trim();
        } else if ("VerificationParameters".equals(nodeName)) {
          // As with the script URL, the last such child wins.
          verificationParameters = ((Element) nd).getTextContent();
          verificationParameters = verificationParameters.trim();

        }
      }
    }
  }

  public String getVendorKey() {
    return vendorKey;
  }

  public String getVerificationParameters() {
    return verificationParameters;
  }

  public String getJavaScriptResourceUrl() {
    return javascriptResourceUrl;
  }
}
