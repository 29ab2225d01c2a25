// Stand-in for the maker's parsed document, which can't be had: it holds a JDK DOM document.
package oracle.xdo.parser.v2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLDocument {

  private Document mDocument;

  public XMLDocument(Document document) {
    mDocument = document;
  }

  public Element getDocumentElement() {
    return mDocument.getDocumentElement();
  }
}
