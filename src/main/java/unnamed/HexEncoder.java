/*
 * Turns a byte array into hex-encoded bytes with one shared codec, converting any IOException into
 * a RuntimeException; a null source throws NullPointerException.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Encodes bytes as Hex.
 */
public final class HexEncoder {
  // Hex Codec
  private static final HexCodec codec = new HexCodec();

  public static byte[] encode(byte[] source) {
    return encodeRange(source, 0, source.length);
  }

  private static byte[] encodeRange(byte[] source, int off,
      int len) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    try {
      codec.encodeTo(source, off, len, out);
    }
    catch (IOException e) {
      throw new RuntimeException("exception encoding Hex string: " + e);
    }

    return out.toByteArray();
  }
}
