package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.UiDriver;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Account jobs: a new phone joins an account; exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountNewDeviceTest {
  @Test
  public void a_newPhoneIsAddedToTheAccountWithTheMakeAndModelOfItsPlatform() throws Exception {
    AppHarness.start();
    AppHarness.call("/cs/access.do?method=createUser&username=alice&password=secret%261&deviceUid=old-phone");
    UiDriver.press(AppHarness.waitFor(WelcomeScreen.class), "Continue");
    UiDriver.press(AppHarness.waitFor(PermissionReminderForm.class), "Continue");
    UiDriver.press(AppHarness.waitFor(FirstTimeLoginForm.class), "Select");
    String platform = System.getProperty("microedition.platform");
    // A Nokia platform string for this phone; the finally block restores the host's value so later
    // logins report the usual platform.
    System.setProperty("microedition.platform", "Nokia6230i/2.0 (03.25)");
    try {
      // The third argument is passed as given. A login from a phone not yet on the account must
      // still end at the main menu.
      AccountLoginTest.logIn("alice", "secret&1", 1); // the server answers 2006: this phone is not on the account
      AppHarness.waitFor(MainMenu.class);
    } finally {
      System.setProperty("microedition.platform", platform);
    }
    assertEquals(0, AppHarness.app.getLoginStatus());
    // The server keeps make and model apart: "Nokia6230i/2.0 (03.25)" is stored as "Nokia/6230i".
    assertEquals("Nokia/6230i", AppHarness.server.deviceName(AppHarness.IMEI));
  }

  /**
   * Relies on a_ leaving the app logged in at the main menu; name order runs a_ first.
   */
  @Test
  public void b_exitAsksWhileChunksWaitAndLogsOut() throws Exception {
    long session = AppHarness.app.getSessionId();
    // With one chunk still waiting, Exit must ask for confirmation instead of quitting at once.
    AppHarness.app.setNumChunksToBePutToProxy(1);
    UiDriver.press(AppHarness.waitFor(MainMenu.class), "Exit");
    Form confirm = AppHarness.waitFor(Form.class);
    assertEquals("Confirm Exit", confirm.getTitle());
    UiDriver.press(confirm, "No");
    UiDriver.press(AppHarness.waitFor(MainMenu.class), "Exit");
    UiDriver.press(AppHarness.waitFor(Form.class), "Yes");
    // After Yes the app is no longer the running MIDlet, and its server session is closed.
    assertNotSame(AppHarness.app, MIDletBridge.getCurrentMIDlet());
    assertFalse(AccountLoginTest.sessionLive(session));
  }
}
