/*
 * Tests a command-line chart renderer by running it as a separate Java process, as a user would,
 * on a job XML file built from a settings map plus template and data files in a temporary folder.
 * writeInput fills the settings before each test, and run writes them to job.xml, starts the
 * process, keeps its stderr and returns its exit code. log and image then read back what the
 * process left in the folder. Edits to mJob within a test carry into its later runs unless they
 * are put back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs ChartImage as a user does, in a child JVM on job, template and data files written here.
 */
public class ChartImageTest {

  /**
   * Each test gets a fresh folder, and both tmppath and tbhome point at it, so the log and out.png
   * are read from there.
   */
  @Rule
  public TemporaryFolder mDir = new TemporaryFolder();

  /**
   * Insertion order fixes the order of the job elements, and a null value leaves its element out.
   */
  private Map<String, String> mJob = new LinkedHashMap<String, String>();
  private String mStderr;

  @Before
  public void writeInput() throws Exception {
    // The for-each writes one Cell per ROW, so the data's 3 and 6 become two cells.
    File template = write("template.xml", "<?xml version=\"1.0\"?>\n<Graph>\n"
      + "  <xsl:for-each select=\"/DATA/ROW\"><Cell><xsl:value-of select=\"V\"/></Cell>\n"
      + "  </xsl:for-each>\n</Graph>\n");
    File data = write("data.xml", "<DATA><ROW><V>3</V></ROW><ROW><V>6</V></ROW></DATA>");
    // The array alternates names and values, so the loop below steps by two.
    String[] settings = {"template", template.getPath(), "data", data.getPath(), "out", "out.png",
      "return", "out.png", "tmppath", mDir.getRoot().getPath(), "locale", "en_US",
      "tbhome", mDir.getRoot().getPath(), "width", "120", "height", "80", "type", "chart"};
    for(int i = 0; i < settings.length; i += 2) {
      mJob.put(settings[i], settings[i + 1]);
    }
  }

  private File write(String name, String text) throws Exception {
    File file = new File(mDir.getRoot(), name);
    Files.writeString(file.toPath(), text);
    return file;
  }

  // Writes the job file and runs ChartImage on it; an element set to null is left out.
  private int run(boolean withJob) throws Exception {
    StringBuilder xml = new StringBuilder("<job>");
    for(Map.Entry<String, String> e : mJob.entrySet()) {
      if(e.getValue() != null) {
        // Values are written exactly as given, padding included, which the height test relies on.
        xml.append("<" + e.getKey() + ">" + e.getValue() + "</" + e.getKey() + ">");
      }
    }
    File job = write("job.xml", xml + "</job>");
    ProcessBuilder pb = withJob
      ? new ProcessBuilder(javaCmd(), "-cp", "target/classes", "ChartImage", job.getPath())
      : new ProcessBuilder(javaCmd(), "-cp", "target/classes", "ChartImage");
    Process p = pb.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    // This read blocks until the child closes stderr, so waitFor only follows the child's end.
    mStderr = new String(p.getErrorStream().readAllBytes());
    return p.waitFor();
  }

  private static String javaCmd() {
    return System.getProperty("java.home") + "/bin/java";
  }

  private String log() throws Exception {
    return Files.readString(new File(mDir.getRoot(), "log/XDOPreviewImage.log").toPath());
  }

  private File image() {
    return new File(mDir.getRoot(), "out.png");
  }

  @Test
  public void drawsChartFromData() throws Exception {
    assertEquals(0, run(true));
    BufferedImage png = ImageIO.read(image());
    assertEquals(120, png.getWidth());
    assertEquals(80, png.getHeight());
    // the second bar, from the data's 6, reaches the top; the first, from 3, only half way
    assertTrue(png.getRGB(90, 15) != 0xffffffff);
    // With width 120 and two values each slot is 60 wide, so the bars span x 10 to 49 and 70 to
    // 109; the 6 bar is 70 high and starts at y 10, the 3 bar is 35 high and starts at y 45, so y
    // 15 is white above the first bar.
    assertEquals(0xffffffff, png.getRGB(30, 15));
    String log = log();
    for(String line : new String[] {"Font Dir: ", "mTemplate: ", "tmpTmplateFile: ",
        "Language: en", "Country: US", "Type: chart", "Type Chart"}) {
      assertTrue(line, log.contains(line));
    }
  }

  @Test
  public void drawsGaugeOnlyForLowerCaseType() throws Exception {
    mJob.put("type", "gauge");
    // The hyphenated form still splits into language fr and country FR.
    mJob.put("locale", "fr-FR");
    assertEquals(0, run(true));
    assertTrue(log().contains("Type Gauge"));
    assertTrue(log().contains("Language: fr"));
    assertTrue(log().contains("Country: FR"));
    assertEquals(120, ImageIO.read(image()).getWidth());
    // Only the lower-case name selects the gauge; "Gauge" falls back to a chart.
    mJob.put("type", "Gauge");
    assertEquals(0, run(true));
    assertTrue(log().contains("Type Chart"));
  }

  @Test
  public void refusesBadJobFile() throws Exception {
    assertEquals(1, run(false));
    assertTrue(mStderr.contains("ArrayIndexOutOfBoundsException"));
    mJob.put("type", null);
    assertEquals(1, run(true));
    assertTrue(mStderr.contains("NullPointerException"));
    mJob.put("type", "chart");
    // The padded number is not trimmed, so parsing fails before any image is written.
    mJob.put("height", " 80 ");
    assertEquals(1, run(true));
    assertTrue(mStderr.contains("NumberFormatException"));
    assertFalse(image().exists());
  }

  @Test
  public void logsFailedRender() throws Exception {
    String[][] faults = {{"locale", "en"}, {"data", "missing.xml"}, {"template", "missing.xml"}};
    for(String[] fault : faults) {
      // put returns the old value, which the end of the loop restores, so each fault is tested
      // alone.
      String old = mJob.put(fault[0], fault[1]);
      assertEquals(fault[0], 1, run(true));
      // The log must hold a bracketed line followed by a line that starts with an Exception or
      // Error class name.
      assertTrue(fault[0], log().matches("(?s).*\n?\\[[^\\]]+\\]\r?\n\\S+(Exception|Error).*"));
      assertFalse(image().exists());
      mJob.put(fault[0], old);
    }
  }
}
