/*
 * Reads a job description from an XML file and turns a chart template plus an XML data file into a
 * PNG chart or gauge image on disk, using the XDO reporting libraries. main fixes the order:
 * readXML fills the fields, a TBLogger is then built under the temporary path the job named, and
 * generate renders. generate rewrites the template through XPathRender into a temporary file,
 * passes it with the data to FOUtility to get FO text, and hands that text to RTFChartUtil, whose
 * Base64 result is decoded into the output file. Each stage reports failure by returning false,
 * which main turns into exit status 1.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;
import java.util.Properties;

import oracle.xdo.common.encoding.Base64Util;
import oracle.xdo.parser.v2.DOMParser;
import oracle.xdo.parser.v2.XMLDocument;
import oracle.xdo.template.fo.util.FOUtility;
import oracle.xdo.template.rtf.img.RTFChartUtil;
import oracle.xdo.template.rtf.util.XPathRender;

import org.w3c.dom.Element;

public class ChartImage {

  private String mTemplate;
  private String mData;
  private String mTmpPath;
  private String mOutFile;
  private String mRetFile;
  private String mLocale;

  private int mWidth;
  private int mHeight;

  protected TBLogger mLg; // logger
  private String mTBHome;

  /**
   * Set only when the type text is exactly gauge; any other value, including a different case,
   * renders a chart.
   */
  private boolean mIsGauge = false;
  private String mTypeStr = "";


  /**
   * Entry point. args[0] is the path of the XML job file that readXML reads. The process exits
   * with 1 if that file cannot be read, the image cannot be made or an exception escapes, and
   * with 0 otherwise.
   */
  public static void main(String args[]){
    try{
      ChartImage ge = new ChartImage();
      if(!ge.readXML(args[0])) {
        System.exit(1);
      }

      // The logger needs mTmpPath, so it can only be built after readXML succeeds; setLogs moves
      // output from System.out to the log file.
      ge.mLg = new TBLogger(ge.mTmpPath);
      ge.mLg.setLogs();
      if(!ge.generate()) {
        System.exit(1);
      }
    }
    catch(Exception ex) {
      ex.printStackTrace();
      System.exit(1);
    }
    System.exit(0);
  }
  
  /**
   * Needs readXML and the logger to have run first; any exception is printed to the log after a
   * timestamp line and reported as false.
   */
  private boolean generate() {
    try {
      String[] sl = getLanguageLocale();


      // set font dir
      String fontDir=mTBHome+"\\fonts";
      // Built as tbhome, a backslash and fonts, so C:\tb gives C:\tb\fonts, and handed to the
      // rendering calls through this system property.
      System.setProperty("XDO_FONT_DIR",fontDir);
      
      mLg.println("Font Dir: "+fontDir);
      // read template
      
     mLg.println("mTemplate: "+mTemplate);
      FileInputStream fInStream = new FileInputStream(mTemplate);      
      BufferedReader inPutStreamReader = new BufferedReader(new InputStreamReader(fInStream,"UTF-8"));
      String input = "";
      String inputStr = "";
      // Lines are joined with no separator, so a line ending in a followed by a line starting with
      // b becomes ab.
      while((input = inPutStreamReader.readLine()) != null) {
        inputStr = inputStr + input;
      }
      
      inPutStreamReader.close();
      fInStream.close();
      String templStr =  XPathRender.processXMLStr(inputStr);
      // FOUtility below takes a file path, so the processed template is written as charttmpxsl.xml
      // under the temporary path, replacing any earlier copy.
      File in = new File(mTmpPath ,"charttmpxsl.xml");     
      FileOutputStream out = new FileOutputStream(in); 
      OutputStreamWriter outOut = new OutputStreamWriter(out,"UTF-8");
      
      BufferedWriter bw = new BufferedWriter(outOut);

      bw.write(templStr);
      bw.close();
      outOut.close();
      out.close(); 
      
      mLg.println("tmpTmplateFile: "+in.getAbsolutePath());

      // transform FO
      InputStream is = FOUtility.createFOWithThrowsException(mData,in.getAbsolutePath());

      BufferedReader br = new BufferedReader(new InputStreamReader(is,"UTF-8")); // read FO

      String s = "";
      String foStr = "";
      while((s = br.readLine()) != null) {
        foStr = foStr + s;
      }
      is.close();
      
      mLg.println("Language: "+sl[0]);
      mLg.println("Country: "+sl[1]);

      s = "";
      mLg.println("Type: "+mTypeStr);
      if(mIsGauge) {
        mLg.println("Type Gauge");
        // Both branches pass the same width, height, PNG type and locale; only mIsGauge picks the
        // call.
        s = RTFChartUtil.generateGaugeAsBase64(
          foStr, 
          mWidth, 
          mHeight,
          false, 
          "image/png", 
          "html", 
          new Properties(), new Locale(sl[0], sl[1]));
      }

      else {
        mLg.println("Type Chart");
        s = RTFChartUtil.generateChartAsBase64(
          foStr, 
          mWidth, 
          mHeight,
          false, 
          "image/png", 
          "html", 
          new Properties(), new Locale(sl[0], sl[1]));
      }

      // The name from the out element is resolved against the temporary path.
      FileOutputStream fos = new FileOutputStream(new File(mTmpPath ,mOutFile));
      fos.write(Base64Util.decode(s));

      fos.close();
      
      return true;

    } catch(IOException ex) {
      mLg.putTimeStamp();
      ex.printStackTrace(mLg.getLogWriter());
      return false;
    }
    catch(Exception ex) {
      mLg.putTimeStamp();
      ex.printStackTrace(mLg.getLogWriter());
      return false;
    }
  }
  
  /**
   * Copies the text of the first template, data, out, return, tmppath, locale, tbhome, width,
   * height and type elements into fields. A missing or empty element, or a non-integer size,
   * throws inside the try and gives false.
   */
  private boolean readXML(String filePath) throws Exception {
    try {
      DOMParser parser = new DOMParser();
      // Text is kept verbatim, so a width written as " 400" makes parseInt throw.
      parser.setPreserveWhitespace(true);
      FileInputStream oFileInputStream = new FileInputStream(filePath);
      parser.parse(oFileInputStream);
      XMLDocument doc = parser.getDocument();
      oFileInputStream.close();
      Element rootElem    = doc.getDocumentElement();
      Element templateElem  = (Element)rootElem.getElementsByTagName("template").item(0);
      mTemplate    = templateElem.getFirstChild().getNodeValue();
      Element dataElem  = (Element)rootElem.getElementsByTagName("data").item(0);
      mData      = dataElem.getFirstChild().getNodeValue();
      Element outElem  = (Element)rootElem.getElementsByTagName("out").item(0);
      mOutFile    = outElem.getFirstChild().getNodeValue();
      Element returnElem  = (Element)rootElem.getElementsByTagName("return").item(0);
      mRetFile    = returnElem.getFirstChild().getNodeValue();
      Element tmpPathElem  = (Element)rootElem.getElementsByTagName("tmppath").item(0);
      mTmpPath    = tmpPathElem.getFirstChild().getNodeValue();
      Element localeElem  = (Element)rootElem.getElementsByTagName("locale").item(0);
      mLocale      = localeElem.getFirstChild().getNodeValue();
      Element tbHomeElem  = (Element)rootElem.getElementsByTagName("tbhome").item(0);
      mTBHome      = tbHomeElem.getFirstChild().getNodeValue();
      Element widthElem  = (Element)rootElem.getElementsByTagName("width").item(0);
      String widthStr      = widthElem.getFirstChild().getNodeValue();
      Element heightElem  = (Element)rootElem.getElementsByTagName("height").item(0);
      String heightStr      = heightElem.getFirstChild().getNodeValue();
      mWidth = Integer.parseInt(widthStr);
      mHeight = Integer.parseInt(heightStr);
      Element typeElem  = (Element)rootElem.getElementsByTagName("type").item(0);
      mTypeStr      = typeElem.getFirstChild().getNodeValue();
      if(mTypeStr.equals("gauge"))
        mIsGauge = true;
      
      return true;
    }
    catch(Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Splits at the first underscore, else the first hyphen: en_US gives splitter 2 and {en, US},
   * pt-BR gives {pt, BR}. With neither, splitter stays -1, substring throws and generate returns
   * false.
   */
  private String[] getLanguageLocale() {

    String localeString = mLocale.trim();
    int splitter = localeString.indexOf("_");
    if(splitter<0) {
      splitter = localeString.indexOf("-");
    }

    String []langAndCountry = new String[2];
    langAndCountry[0] = localeString.substring(0, splitter);
    langAndCountry[1] = localeString.substring(splitter+1);
    return langAndCountry;
  }

}
