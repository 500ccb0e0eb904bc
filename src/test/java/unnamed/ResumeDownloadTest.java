package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.UiDriver;
import org.junit.Test;

/** A download left unfinished resumes after the app restarts and logs in again. */
public class ResumeDownloadTest {
  @Test
  public void unfinishedDownloadResumesAfterRestart() throws Exception {
    AppHarness.start("ClientFlag: 1");
    OtherPhone bob = new OtherPhone("bob");
    byte[] shared = bob.share("comet", "comet.jpg", "image/jpeg", 70000, false);
    bob.upload(1); // only the first of three chunks reaches the proxy before bob goes offline
    AppHarness.call("/cs/access.do?method=logout&sessionId=" + bob.session);
    AppHarness.createAccount("alice", "secret");
    SearchJobsTest.menu = AppHarness.login("alice", "secret");
    DownloadJobsTest.download(DownloadJobsTest.search("comet"), "comet");
    // One of the three chunks is on the proxy, so the row shows 1 of 3, that is 33%.
    DownloadJobsTest.waitForRow("[33%] comet.jpg");
    // The remaining chunks reach the proxy before the restart, so the resumed download has all it
    // needs to finish.
    bob.upload(9);
    // restart: the transfers stop as endApp stops them, then the start-up the app reruns itself
    for (Object t : AppHarness.app.getDataManager().transfers) {
      ((ServiceThread) t).shutdown();
    }
    AppHarness.app.commandAction(Alert.DISMISS_COMMAND, null);
    UiDriver.press(AppHarness.waitFor(WelcomeScreen.class), "Continue");
    UiDriver.press(AppHarness.waitFor(PermissionReminderForm.class), "Continue"); // logs in with the saved details
    SearchJobsTest.waitForNew(MainMenu.class, SearchJobsTest.menu);
    DownloadJobsTest.assertDownloaded("photos", "comet.jpg", shared);
    // The finished download is still the first row of the list.
    assertEquals(0, DownloadJobsTest.waitForRow("[100%] comet.jpg"));
  }
}
