package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bytes as lower-case hex digits, two for each byte.
 */
public class HexCodec {
  private static final byte[] digits = "0123456789abcdef".getBytes();

  /**
   * Writes len bytes of data from off to out; returns the number of bytes written.
   */
  public int encodeTo(byte[] data, int off, int len, OutputStream out) throws IOException {
    for (int i = off; i < off + len; i++) {
      // The 0x0f masks also handle negative bytes: 0xFF writes "ff".
      out.write(digits[(data[i] >> 4) & 0x0f]);
      out.write(digits[data[i] & 0x0f]);
    }
    // Two output bytes per input byte, so 3 bytes return 6.
    return len * 2;
  }
}
