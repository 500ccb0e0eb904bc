package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.UiDriver;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSessionContext;
import org.junit.BeforeClass;
import org.junit.Test;
import tv.mbit.j2me.MBitJava;

/** Settings on the other brand's build (ClientFlag 1): secure connection and Settings help. */
public class SecureConnectionJobTest {
  static MBitJava app;

  @BeforeClass
  public static void startAndLogIn() throws Exception {
    // The ClientFlag 1 build, whose settings menu has the Secure Connection row.
    app = AppHarness.start("ClientFlag: 1");
    AppHarness.waitFor(WelcomeScreen.class);
    AppHarness.createAccount("bob", "secret");
    AppHarness.login("bob", "secret");
  }

  /** With Secure Connection on, the login goes over https (a TLS session with the server's port), and off again over http. */
  @Test
  public void secureConnectionIsSavedAndTheLoginThenUsesHttps() throws Exception {
    SecureConnectionForm form = SettingsJobsTest.open("Secure Connection", SecureConnectionForm.class);
    ((ChoiceGroup) form.get(0)).setSelectedIndex(0, true);
    UiDriver.press(form, "Save");
    SettingsJobsTest.alert("saved successfully");
    assertTrue(SettingsJobsTest.stored().https);
    SSLSessionContext tls = SSLContext.getDefault().getClientSessionContext();
    // The TLS session cache is empty before the relogin, so the session found afterwards can only
    // come from it.
    assertFalse(tls.getIds().hasMoreElements());
    assertTrue(app.getLogin().relogin());
    // That session's peer port is the harness server's, so the login went over https.
    assertEquals(AppHarness.server.getPort(), tls.getSession(tls.getIds().nextElement()).getPeerPort());
    ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
    UiDriver.press(form, "Save");
    SettingsJobsTest.alert("saved successfully");
    assertFalse(SettingsJobsTest.stored().https);
    assertTrue(app.getLogin().relogin());
  }

  @Test
  public void settingsRowsOfThisBuildAndTheirHelp() throws Exception {
    SettingsJobsTest.open("Sharing Mode", SharingModeScreen.class);
    SettingsMenu menu = app.getSettingsMainLs();
    StringBuilder rows = new StringBuilder();
    for (int i = 0; i < menu.size(); i++) {
      rows.append(menu.getString(i)).append(';');
    }
    // The nine rows of this build, in order.
    assertEquals("Max Connections;Download Folders;My Details;Secure Connection;Connectivity;Change Password;"
        + "Diagnostic Logging;Sharing Mode;Reset Account;", rows.toString());
    UiDriver.press(menu, "Help");
    assertSame(app.getTextDisplay(), AppHarness.waitFor(TextDisplayForm.class));
    assertEquals("Settings Help", app.getTextDisplay().getTitle());
    // The help text numbers its entries up to "10. Reset".
    assertTrue(SettingsJobsTest.text(app.getTextDisplay()).contains("10. Reset : "));
  }
}
