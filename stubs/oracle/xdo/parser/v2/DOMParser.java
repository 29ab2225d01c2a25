// Stand-in for the maker's XML parser, which can't be had: it parses the job file with the JDK's DOM.
package oracle.xdo.parser.v2;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DOMParser {

  private XMLDocument mDocument;

  // The JDK's parser always keeps whitespace text, which is what the caller asks for.
  public void setPreserveWhitespace(boolean preserve) {
  }

  public void parse(InputStream in) throws IOException, SAXException, ParserConfigurationException {
    mDocument = new XMLDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
  }

  public XMLDocument getDocument() {
    return mDocument;
  }
}
