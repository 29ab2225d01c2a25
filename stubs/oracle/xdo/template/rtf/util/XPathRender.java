// Stand-in for the maker's template processor, which can't be had: it wraps a chart template in an
// XSLT 1.0 stylesheet whose root template writes the template out, so its xsl: instructions and
// {...} attribute value templates are evaluated against the data.
package oracle.xdo.template.rtf.util;

public class XPathRender {

  public static String processXMLStr(String template) {
    String body = template.trim();
    // a declaration may stand only at the start of a document, not inside the stylesheet
    if(body.startsWith("<?xml")) {
      body = body.substring(body.indexOf("?>") + 2);
    }
    return "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
      + "<xsl:template match=\"/\">" + body + "</xsl:template></xsl:stylesheet>";
  }
}
