package unnamed;

import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;
import org.junit.Test;

public class ChecksumTest {
  private static String expected(byte[] data) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
      sb.append(String.format("%02x", b & 0xff));
    }
    return sb.toString();
  }

  @Test
  public void chunkChecksumIsHexMd5() throws Exception {
    int[] lengths = {0, 3, 55, 64, 200, 32 * 1024};
    for (int n : lengths) {
      byte[] data = new byte[n];
      for (int i = 0; i < n; i++) {
        data[i] = (byte) (i * 31 + 7);
      }
      Hash digest = new MD5Digest();
      digest.update(data, 0, data.length);
      byte[] out = new byte[digest.getHashSize()];
      digest.doFinal(out, 0);
      assertEquals("length " + n, expected(data), new String(HexEncoder.encode(out)));
    }
  }
}
