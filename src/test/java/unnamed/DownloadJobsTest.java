package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.SearchJobsTest.menu;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.UiDriver;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Download from search results and from What's Hot, and My Downloads. A build that charges
 * (ClientFlag 1) asks to confirm each download and reports it with notifyDownload.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DownloadJobsTest {
  /**
   * The tests run in name order (b5, b6, c3, c4, c5) and share this state: bob's shares, alice's
   * login and the menu.
   */
  static OtherPhone bob;
  static byte[] sunrise;
  /**
   * This is the last confirm form seen. waitForNew waits for a different one, so a download never
   * presses the previous download's form.
   */
  static ConfirmDownloadForm confirm;

  @BeforeClass
  public static void shareAndLogIn() throws Exception {
    AppHarness.start("ClientFlag: 1");
    bob = new OtherPhone("bob");
    OtherPhone carol = new OtherPhone("carol");
    sunrise = bob.share("sunrise", "sunrise.mp3", "audio/mpeg", 40000, false);
    bob.upload(9);
    String hot = OtherPhone.find(AppHarness.call("/cs/share.do?method=advancedSearch&sessionId=" + carol.session
        + "&keys=sunrise&pageSize=20&pageNo=1"), "<share><id>(\\d+)</id>");
    // carol's notifyDownload of sunrise gives it the one download that What's Hot and its details
    // report.
    AppHarness.call("/cs/share.do?method=notifyDownload&sessionId=" + carol.session + "&shareId=" + hot);
    AppHarness.createAccount("alice", "secret");
    menu = AppHarness.login("alice", "secret");
  }

  static List search(String keyword) throws Exception {
    SearchJobsTest.searchForm(keyword, 0, 0);
    return SearchJobsTest.newResults();
  }

  /** Downloads a row of a result list through the charge notice. */
  static void download(List list, String title) throws Exception {
    list.setSelectedIndex(row(list, title), true);
    UiDriver.press(list, "Download");
    confirm = SearchJobsTest.waitForNew(ConfirmDownloadForm.class, confirm);
    UiDriver.press(confirm, "Confirm");
  }

  static int row(List list, String text) {
    for (int i = 0; i < list.size(); i++) {
      // endsWith is used because rows may carry a prefix such as "[66%] ". The first match wins,
      // and -1 means none.
      if (list.getString(i).endsWith(text)) {
        return i;
      }
    }
    return -1;
  }

  static void assertDownloaded(String folder, String name, byte[] shared) throws Exception {
    File file = new File(AppHarness.home, ".microemulator/filesystem/c/" + folder + "/" + name);
    // Up to 400 polls of 50 ms (20 s) while the file is shorter than the share. After that, every
    // byte must match.
    for (int i = 0; i < 400 && file.length() < shared.length; i++) {
      Thread.sleep(50);
    }
    assertArrayEquals(shared, Files.readAllBytes(file.toPath()));
  }

  static DownloadsList myDownloads() throws Exception {
    UiDriver.select(menu, 5);
    return AppHarness.waitFor(DownloadsList.class);
  }

  static String text(Form form) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < form.size(); i++) {
      // Every item of the form must be a StringItem, or the cast throws.
      b.append(((StringItem) form.get(i)).getText());
    }
    return b.toString();
  }

  /** Waits for an alert with this text. */
  static Displayable alert(String text) throws Exception {
    String shown = null;
    Displayable d = null;
    // Up to 200 polls of 50 ms. On timeout the assert shows the last alert text, or null if no
    // alert was up.
    for (int i = 0; i < 200 && !text.equals(shown); i++) {
      Thread.sleep(50);
      d = AppHarness.current();
      shown = d instanceof javax.microedition.lcdui.Alert ? ((javax.microedition.lcdui.Alert) d).getString() : null;
    }
    assertEquals(text, shown);
    return d;
  }

  /** Waits until My Downloads shows this row, e.g. "[0%] moon.jpg". */
  static int waitForRow(String label) throws Exception {
    List list = AppHarness.app.getMyDownloadsMainLs();
    for (int i = 0; i < 200 && row(list, label) < 0; i++) {
      Thread.sleep(50);
    }
    assertTrue(label + " not in My Downloads", row(list, label) >= 0);
    return row(list, label);
  }

  @Test
  public void b5_whatsHotListsTopDownloadsWithDetailsAndDownload() throws Exception {
    UiDriver.select(menu, 1);
    List hot = AppHarness.waitFor(WhatsHotMainList.class);
    // The first row carries the "<Ad>" prefix and the count of shared files.
    assertEquals("<Ad> 1 shared files found", hot.getString(0));
    hot.setSelectedIndex(row(hot, "sunrise"), true);
    UiDriver.press(hot, "Details");
    Form details = AppHarness.waitFor(FileDetailsForm.class);
    assertTrue(text(details), text(details).contains("# of downloads: 1"));
    UiDriver.press(details, "Back");
    download(AppHarness.waitFor(WhatsHotMainList.class), "sunrise");
    assertDownloaded("music", "sunrise.mp3", sunrise);
  }

  @Test
  public void b6_downloadFromSearchAssemblesTheSharedFileAndShowsItsDetails() throws Exception {
    byte[] shared = bob.share("sunset", "sunset.jpg", "image/jpeg", 70000, false);
    bob.upload(9);
    List results = search("sunset");
    download(results, "sunset");
    assertDownloaded("photos", "sunset.jpg", shared);
    // A second download of a file already in the folder is refused with this alert.
    UiDriver.press(results, "Download");
    alert("You already have this file in the download folder at your Gallery.");
    DownloadsList list = myDownloads();
    list.setSelectedIndex(waitForRow("[100%] sunset.jpg"), true);
    UiDriver.press(list, "Details");
    assertTrue(text(AppHarness.waitFor(FileDetailsScreen.class)).contains("Downloaded: 100%"));
  }

  /** Waits until a transfer waits for its chunks and none is taking up a download. */
  static void settle() throws Exception {
    String status = "";
    // Stops when the joined status string has a 2 and no 0 and no task is pending. After 10 s it
    // returns without failing.
    for (int i = 0; i < 200 && !(status.contains("2") && !status.contains("0") && AppHarness.app.getDataManager().pendingTasks.isEmpty()); i++) {
      Thread.sleep(50);
      status = "";
      for (Object t : AppHarness.app.getDataManager().transfers) {
        status += ((NonP2PFileDownloadThread) t).status;
      }
    }
  }

  @Test
  public void c3_cancelStopsAnUnfinishedDownload() throws Exception {
    bob.share("moon", "moon.jpg", "image/jpeg", 50000, true); // bob is online: the chunks wait for him
    List results = search("moon");
    download(results, "moon");
    // The same file twice: the second request is refused while the first is under way.
    download(results, "moon");
    alert("You are already downloading this file.");
    DownloadsList list = myDownloads();
    waitForRow("[0%] moon.jpg");
    settle();
    // A relogin during the wait must leave the download in place. Settle again before cancelling.
    assertTrue(AppHarness.app.getLogin().relogin()); // while the download waits for its chunks
    settle();
    list.setSelectedIndex(waitForRow("[0%] moon.jpg"), true);
    UiDriver.press(list, "Cancel Download");
    alert("Download has been cancelled. \n");
    assertEquals(-1, row(list, "moon.jpg"));
    // Store 3 lists no unfinished download after the cancel.
    assertEquals(0, ((FileDownloadStore) AppHarness.app.getRS((byte) 3)).getIncompleteFileDownloads().size());
    for (Object t : AppHarness.app.getDataManager().transfers) { // the transfer goes back to waiting for work
      Thread transfer = (Thread) t;
      for (int i = 0; i < 200 && transfer.isAlive() && transfer.getState() != Thread.State.WAITING; i++) {
        Thread.sleep(50);
      }
      assertTrue("a cancel ended a transfer thread", transfer.isAlive());
      assertNull("a transfer still holds the cancelled download", ((ServiceThread) t).getSession());
    }
  }

  @Test
  public void c4_finishedDownloadOpensUnsharesAndLeavesTheList() throws Exception {
    byte[] gif;
    try (InputStream in = getClass().getResourceAsStream("/mainmenu/Search.gif")) {
      gif = new byte[in.available()];
      in.read(gif);
    }
    bob.share("icon", "icon.gif", "image/gif", gif, false);
    bob.upload(9);
    download(search("icon"), "icon");
    assertDownloaded("photos", "icon.gif", gif);
    DownloadsList list = myDownloads();
    list.setSelectedIndex(waitForRow("[100%] icon.gif"), true);
    UiDriver.press(list, "Open");
    UiDriver.press(alert("File may take some time to load or it may not be viewable here. If so, please go to Phone Gallery to view it."), "OK");
    AppHarness.waitFor(ImageViewer.class);
    // The row is matched by name alone, whatever prefix it has after Open.
    list.setSelectedIndex(waitForRow("icon.gif"), true);
    UiDriver.press(list, "Unshare");
    alert("File is not shared anymore.\n");
    list.setSelectedIndex(waitForRow("icon.gif"), true);
    UiDriver.press(list, "Remove from List");
    assertEquals(-1, row(list, "icon.gif"));
  }

  @Test
  public void c5_clearAllDropsFinishedAndUnfinishedDownloads() throws Exception {
    byte[] star = bob.share("star", "star.jpg", "image/jpeg", 70000, false);
    ChecksumTest.putOnProxy(bob.login("relogin"), star, 0); // only chunk 1: the download stays partly finished
    download(search("star"), "star");
    // One chunk of three gives 33%.
    waitForRow("[33%] star.jpg");
    // One received chunk means one .mbitdat file on the phone, and Clear All must delete it too.
    assertEquals(1, chunkFiles());
    UiDriver.press(myDownloads(), "Clear All");
    for (int i = 0; i < 200 && AppHarness.app.getMyDownloadsMainLs().size() > 0; i++) {
      Thread.sleep(50);
    }
    assertEquals(0, AppHarness.app.getMyDownloadsMainLs().size());
    assertEquals(0, AppHarness.app.getRS((byte) 3).getNumRecords());
    assertEquals("chunk files left on the phone", 0, chunkFiles());
  }

  private static long chunkFiles() throws Exception {
    try (java.util.stream.Stream<java.nio.file.Path> s = Files.walk(AppHarness.home.toPath())) {
      // Chunk files are counted by their .mbitdat suffix anywhere under the harness home.
      return s.filter(p -> p.toString().endsWith(".mbitdat")).count();
    }
  }
}
