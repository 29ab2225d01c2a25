// Stand-in for the maker's FO processor, which can't be had: it applies the stylesheet to the data
// with javax.xml.transform.
package oracle.xdo.template.fo.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class FOUtility {

  /**
   * Returns the result of applying xslFile to dataFile as UTF-8 bytes.
   */
  public static InputStream createFOWithThrowsException(String dataFile, String xslFile)
      throws TransformerException {
    Transformer transformer =
      TransformerFactory.newInstance().newTransformer(new StreamSource(new File(xslFile)));
    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    transformer.transform(new StreamSource(new File(dataFile)), new StreamResult(out));
    return new ByteArrayInputStream(out.toByteArray());
  }
}
