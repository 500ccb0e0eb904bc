package unnamed;

/**
 * Encodes bytes as Base64 (RFC 4648 alphabet, padded with '=').
 */
public final class Base64Util {
  private static final byte[] ALPHABET =
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

  /**
   * Returns the Base64 bytes of the whole array; every 3 input bytes yield 4 output bytes.
   */
  public static byte[] encode(byte[] source) {
    // Output rounds up to whole 4-byte groups: 4 input bytes give (4+2)/3*4 = 8 output bytes, the
    // last two '='.
    byte[] out = new byte[(source.length + 2) / 3 * 4];
    int o = 0;
    for (int i = 0; i < source.length; i += 3) {
      int n = (source[i] & 0xff) << 16;
      if (i + 1 < source.length)
        n |= (source[i + 1] & 0xff) << 8;
      if (i + 2 < source.length)
        n |= source[i + 2] & 0xff;
      out[o++] = ALPHABET[(n >> 18) & 63];
      out[o++] = ALPHABET[(n >> 12) & 63];
      // A missing second or third input byte becomes '=' padding, not 'A'.
      out[o++] = i + 1 < source.length ? ALPHABET[(n >> 6) & 63] : (byte) '=';
      out[o++] = i + 2 < source.length ? ALPHABET[n & 63] : (byte) '=';
    }
    return out;
  }
}
