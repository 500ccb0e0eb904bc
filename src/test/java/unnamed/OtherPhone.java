package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: another member's phone, talking to the replacement server as the client does (share
 * metadata as createShareMetadata writes it, 32 KB chunks with Base64 MD5s, chunks uploaded to the
 * proxy when its login answer asks for them).
 */
final class OtherPhone {
  final String user;
  final String session;
  private final Map<String, byte[]> chunks = new HashMap<String, byte[]>();

  OtherPhone(String user) throws Exception {
    this.user = user;
    AppHarness.call("/cs/access.do?method=createUser&username=" + user + "&password=pw&deviceUid=" + user + "-phone");
    session = find(login("login"), "<session><id>(\\d+)</id>");
  }

  String login(String method) throws Exception {
    return AppHarness.call("/cs/access.do?method=" + method + "&username=" + user + "&password=pw&deviceUid=" + user + "-phone");
  }

  /** Shares size random bytes with everyone; offline, the chunks wait for the proxy. Returns the bytes. */
  byte[] share(String title, String name, String type, int size, boolean online) throws Exception {
    byte[] data = new byte[size];
    // The random bytes are seeded from the title, so the same title always gives the same data.
    new Random(title.hashCode()).nextBytes(data);
    return share(title, name, type, data, online);
  }

  byte[] share(String title, String name, String type, byte[] data, boolean online) throws Exception {
    int size = data.length;
    StringBuilder meta = new StringBuilder("<mbit version=\"2\"><share><file><name>" + name + "</name><type>" + type
        + "</type><size>" + size + "</size><checksum>" + b64(data) + "</checksum><chunks>");
    // The chunks are 32 KB with a shorter last one, the same cut createShareMetadata makes. They
    // are kept by hex MD5, the form upload looks them up by.
    for (int i = 0; i < size; i += 32768) {
      byte[] chunk = Arrays.copyOfRange(data, i, Math.min(size, i + 32768));
      chunks.put(md5(chunk), chunk);
      meta.append("<chunk><checksum>" + b64(chunk) + "</checksum></chunk>");
    }
    // Name and title go into the XML as they are, so callers pass plain text. The title also
    // serves as the description.
    meta.append("</chunks></file><title>" + title + "</title><description>" + title + "</description></share></mbit>");
    post("/cs/share.do", "method=share&sessionId=" + session + "&groupId=1&shortResult=true&friend=false&onlineShare=" + online
        + "&meta=" + meta);
    return data;
  }

  /** Relogs in and uploads at most max of the chunks the answer asks for. */
  void upload(int max) throws Exception {
    String answer = login("relogin");
    Matcher m = Pattern.compile("<chunk><id>(\\d+)</id><checksum>(\\w+)</checksum></chunk>")
        .matcher(answer.substring(answer.indexOf("<putToProxy>")));
    // Stops after max uploads, or sooner when the answer asks for fewer.
    for (int n = 0; n < max && m.find(); n++) {
      HttpURLConnection c = open("/ps/UploadChunk?ChunkId=" + m.group(1) + "&ChunkChecksum=" + m.group(2));
      c.setRequestProperty("Content-Type", "application/octet-stream");
      send(c, chunks.get(m.group(2)));
    }
  }

  String post(String path, String form) throws Exception {
    HttpURLConnection c = open(path);
    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    return send(c, form.getBytes("ISO-8859-1"));
  }

  private static HttpURLConnection open(String path) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHarness.server.getPort() + path).openConnection();
    // With output enabled, the request goes out as a POST carrying the body.
    c.setDoOutput(true);
    return c;
  }

  private static String send(HttpURLConnection c, byte[] body) throws Exception {
    // The body is written and closed before the response is read.
    try (OutputStream o = c.getOutputStream()) {
      o.write(body);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (InputStream in = c.getInputStream()) {
      byte[] buf = new byte[4096];
      for (int n; (n = in.read(buf)) > 0;) {
        out.write(buf, 0, n);
      }
    }
    // ISO-8859-1 maps each byte to one char, so the answer decodes without loss.
    return out.toString("ISO-8859-1");
  }

  static String find(String text, String regex) {
    Matcher m = Pattern.compile(regex).matcher(text);
    if (!m.find()) {
      throw new AssertionError(regex + " not in " + text);
    }
    return m.group(1);
  }

  static String md5(byte[] data) throws Exception {
    StringBuilder b = new StringBuilder();
    for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
      // Lower-case hex, the same text MyFilesJobsTest.md5 produces.
      b.append(Character.forDigit((x >> 4) & 15, 16)).append(Character.forDigit(x & 15, 16));
    }
    return b.toString();
  }

  static String b64(byte[] data) throws Exception {
    return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data));
  }
}
