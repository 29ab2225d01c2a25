// Stand-in for the maker's Base64 helper, which can't be had: it hands on to java.util.Base64.
package oracle.xdo.common.encoding;

import java.util.Base64;

public class Base64Util {

  public static byte[] decode(String text) {
    return Base64.getDecoder().decode(text);
  }
}
