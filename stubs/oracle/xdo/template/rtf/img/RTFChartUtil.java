// Stand-in for the maker's chart renderer, which is not rebuilt here. It draws the numbers that stand
// as element text in the chart XML, in document order: a chart as one bar each, a gauge as a
// half-circle dial whose needle stands at the first number's share of the largest. It draws no text.
package oracle.xdo.template.rtf.img;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RTFChartUtil {

  public static String generateChartAsBase64(String chartXml, int width, int height,
      boolean option, String mimeType, String outputType, Properties props, Locale locale)
      throws Exception {
    List<Double> values = getNumbers(chartXml);
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = startDrawing(image);
    double max = getMax(values);
    int slot = width / Math.max(values.size(), 1);
    for(int i = 0; i < values.size(); i++) {
      int barHeight = (int)(values.get(i) / max * (height - 10));
      g.fillRect(i * slot + slot / 6, height - barHeight, slot * 2 / 3, barHeight);
    }
    return encode(image, mimeType);
  }

  public static String generateGaugeAsBase64(String chartXml, int width, int height,
      boolean option, String mimeType, String outputType, Properties props, Locale locale)
      throws Exception {
    List<Double> values = getNumbers(chartXml);
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = startDrawing(image);
    int radius = Math.min(width / 2, height) - 10;
    int cx = width / 2;
    int cy = height - 5;
    g.setStroke(new BasicStroke(4));
    g.drawArc(cx - radius, cy - radius, 2 * radius, 2 * radius, 0, 180);
    double angle = Math.PI * (1 - values.get(0) / getMax(values));
    g.drawLine(cx, cy, cx + (int)(radius * Math.cos(angle)), cy - (int)(radius * Math.sin(angle)));
    return encode(image, mimeType);
  }

  private static List<Double> getNumbers(String chartXml) throws Exception {
    NodeList texts = (NodeList)XPathFactory.newInstance().newXPath().evaluate("//text()",
      new InputSource(new StringReader(chartXml)), XPathConstants.NODESET);
    List<Double> values = new ArrayList<Double>();
    for(int i = 0; i < texts.getLength(); i++) {
      try {
        values.add(Double.valueOf(texts.item(i).getNodeValue().trim()));
      } catch(NumberFormatException ex) {
        // text that is not a number, such as a label, is not drawn
      }
    }
    return values;
  }

  private static double getMax(List<Double> values) {
    double max = 0;
    for(double value : values) {
      max = Math.max(max, value);
    }
    return max;
  }

  private static Graphics2D startDrawing(BufferedImage image) {
    Graphics2D g = image.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, image.getWidth(), image.getHeight());
    g.setColor(new Color(0x33, 0x66, 0x99));
    return g;
  }

  private static String encode(BufferedImage image, String mimeType) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, mimeType.substring(mimeType.indexOf('/') + 1), out);
    return Base64.getEncoder().encodeToString(out.toByteArray());
  }
}
