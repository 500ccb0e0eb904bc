package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import javax.microedition.lcdui.UiDriver;
import org.junit.Test;

public class ChecksumTest {
  private static String expected(byte[] data) throws Exception {
    StringBuilder sb = new StringBuilder();
    // b & 0xff turns each byte into 0..255, so "%02x" gives exactly two lowercase digits per byte,
    // the form HexEncoder must match.
    for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
      sb.append(String.format("%02x", b & 0xff));
    }
    return sb.toString();
  }

  @Test
  public void chunkChecksumIsHexMd5() throws Exception {
    // These lengths sit around MD5's 64-byte block. 0 is empty input, and 55 is the longest that
    // pads within one block (55 + 1 + 8 = 64). 64 needs a second block for the padding, and 32 *
    // 1024 is a whole chunk.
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

  /**
   * The SIP build (UseSIP: Y) downloads through FileDownloadThread. A chunk that no source has
   * does not keep the others from being fetched, it is fetched once it reaches the proxy, and a
   * cancel leaves the transfers waiting for the next download.
   */
  @Test
  public void sipBuildDownloadGetsPastAChunkWithNoSourceAndACancel() throws Exception {
    AppHarness.start("ClientFlag: 1", "UseSIP: Y");
    OtherPhone bob = new OtherPhone("bob");
    byte[] comet = bob.share("comet", "comet.jpg", "image/jpeg", 70000, false);
    byte[] dusk = bob.share("dusk", "dusk.jpg", "image/jpeg", 70000, false);
    String answer = bob.login("relogin");
    // 70000 bytes make chunks at 0, 32768 and 65536, the last one only 4464 bytes long.
    for (int from = 32768; from < 70000; from += 32768) { // chunks 2 and 3 of each on the proxy
      putOnProxy(answer, comet, from);
      putOnProxy(answer, dusk, from);
    }
    AppHarness.call("/cs/access.do?method=logout&sessionId=" + bob.session); // chunk 1 has no source
    AppHarness.createAccount("alice", "secret");
    UiDriver.press(AppHarness.waitFor(WelcomeScreen.class), "Continue");
    UiDriver.press(AppHarness.waitFor(PermissionReminderForm.class), "Continue");
    UiDriver.press(AppHarness.waitFor(FirstTimeLoginForm.class), "Select");
    RelogScreen login = AppHarness.waitFor(RelogScreen.class);
    AppHarness.fill(login, "Username", "alice");
    AppHarness.fill(login, "Password", "secret");
    AppHarness.fill(login, "SIP Address", "sip:alice@127.0.0.1");
    UiDriver.press(login, "OK");
    UiDriver.press(AppHarness.waitFor(SavePasswordList.class), "OK");
    SearchJobsTest.menu = AppHarness.waitFor(MainMenu.class);
    DownloadJobsTest.download(DownloadJobsTest.search("comet"), "comet");
    // Two of three chunks give 66%. Reaching it shows that the chunk with no source did not hold
    // back the others.
    DownloadJobsTest.waitForRow("[66%] comet.jpg");
    // Only now does chunk 1 reach the proxy, and the download has to pick it up to finish.
    putOnProxy(answer, comet, 0);
    DownloadJobsTest.assertDownloaded("photos", "comet.jpg", comet);

    DownloadJobsTest.download(DownloadJobsTest.search("dusk"), "dusk");
    DownloadsList list = DownloadJobsTest.myDownloads();
    list.setSelectedIndex(DownloadJobsTest.waitForRow("[66%] dusk.jpg"), true);
    UiDriver.press(list, "Cancel Download");
    DownloadJobsTest.alert("Download has been cancelled. \n");
    for (Object t : AppHarness.app.getDataManager().transfers) {
      Thread transfer = (Thread) t;
      // Up to 200 polls of 50 ms (10 s) per thread. A thread that has ended leaves the loop at
      // once and fails the assert below.
      for (int i = 0; i < 200 && transfer.isAlive() && transfer.getState() != Thread.State.WAITING; i++) {
        Thread.sleep(50);
      }
      assertTrue("a cancel ended a transfer thread", transfer.isAlive());
      assertNull(((ServiceThread) t).getSession());
    }
  }

  /** Bob uploads the chunk of data that starts at from, as the proxy listed it in his login answer. */
  static void putOnProxy(String answer, byte[] data, int from) throws Exception {
    // The last chunk is short: for 70000 bytes, from 65536 takes 4464 bytes, and the checksum
    // covers exactly these.
    byte[] chunk = Arrays.copyOfRange(data, from, Math.min(data.length, from + 32768));
    String sum = OtherPhone.md5(chunk);
    // The chunk id is found by its checksum in the login answer, so from must fall on a chunk the
    // proxy listed.
    String id = OtherPhone.find(answer, "<chunk><id>(\\d+)</id><checksum>" + sum + "<");
    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHarness.server.getPort()
        + "/ps/UploadChunk?ChunkId=" + id + "&ChunkChecksum=" + sum).openConnection();
    c.setDoOutput(true);
    c.getOutputStream().write(chunk);
    assertEquals(200, c.getResponseCode());
  }
}
