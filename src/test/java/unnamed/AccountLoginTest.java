package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.UiDriver;
import javax.microedition.rms.RecordStore;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import tv.mbit.j2me.MBitJava;

/**
 * Account jobs on the main-brand build: the login answers, password reset, login and the
 * saved-login start, relogin with the chunks its answer names, reset. This phone belongs to alice;
 * carol's account is on another phone.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountLoginTest {
  /**
   * One app instance serves every test. The name order fixes the run order, and each test leaves
   * the app on the screen the next one expects.
   */
  static MBitJava app;

  @BeforeClass
  public static void start() throws Exception {
    app = AppHarness.start();
    AppHarness.createAccount("alice", "secret");
    // carol's account is tied to another device uid, so logging in as carol from this phone ends
    // in the device-in-use answer.
    AppHarness.call("/cs/access.do?method=createUser&username=carol&password=secret&emailAddress=c@x.org&deviceUid=carol-phone");
    // Walks the start-up screens to the login form.
    UiDriver.press(AppHarness.waitFor(WelcomeScreen.class), "Continue");
    UiDriver.press(AppHarness.waitFor(PermissionReminderForm.class), "Continue");
    UiDriver.press(AppHarness.waitFor(FirstTimeLoginForm.class), "Select");
  }

  /** Waits for an alert, dismisses it and returns its text. */
  static String alert() throws Exception {
    Alert a = AppHarness.waitFor(Alert.class);
    UiDriver.press(a, "OK");
    // Waits up to 5 s for the alert to leave the screen before returning.
    for (int i = 0; i < 100 && AppHarness.current() == a; i++) {
      Thread.sleep(50);
    }
    return a.getString();
  }

  /** Logs in from the login form, with this choice (0 Yes, 1 No, 2 Never) of saving the details. */
  static void logIn(String user, String password, int save) throws Exception {
    RelogScreen login = AppHarness.waitFor(RelogScreen.class);
    AppHarness.fill(login, "Username", user);
    AppHarness.fill(login, "Password", password);
    UiDriver.press(login, "OK");
    SavePasswordList list = AppHarness.waitFor(SavePasswordList.class);
    // The index is the save choice itself: 0 Yes, 1 No, 2 Never.
    list.setSelectedIndex(save, true);
    UiDriver.press(list, "OK");
  }

  static LoginDetails stored() {
    return ((LoginDetailsStore) app.getRS((byte) 2)).getLoginDetails();
  }

  static boolean sessionLive(long session) throws Exception {
    // A session counts as live when the server's friend-list answer carries code 1000.
    return AppHarness.call("/cs/friend.do?method=listFriendList&sessionId=" + session).contains("<code>1000</code>");
  }

  @Test
  public void a_unknownUserWrongPasswordAndDeviceInUse() throws Exception {
    logIn("nobody", "secret", 1);
    assertEquals("Invalid username", alert());
    logIn("carol", "wrong", 1);
    LoginRetryForm retry = AppHarness.waitFor(LoginRetryForm.class);
    UiDriver.press(retry, "OK");
    // OK on the retry form leads to a new login form, not the earlier one.
    assertNotSame(retry, AppHarness.waitFor(RelogScreen.class));
    String platform = System.getProperty("microedition.platform");
    System.clearProperty("microedition.platform"); // unknown make and model: the device form asks for them
    NewDeviceForm device;
    try {
      logIn("carol", "secret", 1);
      device = AppHarness.waitFor(NewDeviceForm.class);
    } finally {
      // Restored, because later tests rely on the real platform name.
      System.setProperty("microedition.platform", platform);
    }
    AppHarness.fill(device, "Device Manufacturer", "Nokia");
    AppHarness.fill(device, "Device Model", "N95");
    UiDriver.press(device, "OK");
    assertEquals("Sorry, this device id [" + AppHarness.IMEI + "] is already in use by another user.", alert());
    AppHarness.waitFor(FirstTimeLoginForm.class);
    // After these failures the app reports -1 as its login status.
    assertEquals(-1, app.getLoginStatus());
  }

  @Test
  public void b_wrongPasswordResetsThePassword() throws Exception {
    UiDriver.press(AppHarness.waitFor(FirstTimeLoginForm.class), "Select");
    logIn("carol", "wrong", 1);
    LoginRetryForm retry = AppHarness.waitFor(LoginRetryForm.class);
    ((ChoiceGroup) retry.get(1)).setSelectedIndex(1, true);
    UiDriver.press(retry, "OK");
    // Choosing the second option on the retry form asks for a new password.
    assertEquals("A new password has been emailed to you. Please login with the new password.", alert());
    assertEquals("carol", ((TextField) AppHarness.waitFor(RelogScreen.class).get(0)).getString());
    String mail = AppHarness.server.lastMail("carol");
    assertTrue(mail, mail.startsWith("To: c@x.org\n"));
    // The new password is the last word of the mail.
    String password = mail.substring(mail.lastIndexOf(' ') + 1);
    // Checked from carol's own device uid, which is the only device her account accepts.
    assertTrue(AppHarness.call("/cs/access.do?method=login&username=carol&password=" + password + "&deviceUid=carol-phone")
        .contains("<code>1000</code>"));
  }

  @Test
  public void c_logInSavingTheDetailsOrNotAndStartWithThem() throws Exception {
    logIn("alice", "secret", 1);
    AppHarness.waitFor(MainMenu.class);
    // The stored type follows the save choice: 1 after No, 0 after Yes.
    assertEquals(1, stored().type);
    // Showing the reminder again restarts the start-up flow, which now uses the stored details.
    app.getDisplayManager().show(new PermissionReminderForm(app, NetworkConfig.siteName));
    UiDriver.press(AppHarness.waitFor(PermissionReminderForm.class), "Continue");
    RelogScreen again = AppHarness.waitFor(RelogScreen.class);
    assertEquals("alice", ((TextField) again.get(0)).getString());
    long first = app.getSessionId();
    logIn("alice", "secret", 0);
    // Polls up to 10 s for a new session id, which marks the login as done.
    for (int i = 0; i < 200 && app.getSessionId() == first; i++) {
      Thread.sleep(50);
    }
    AppHarness.waitFor(MainMenu.class);
    assertEquals(0, stored().type);
    long second = app.getSessionId();
    app.getDisplayManager().show(new PermissionReminderForm(app, NetworkConfig.siteName));
    UiDriver.press(AppHarness.waitFor(PermissionReminderForm.class), "Continue");
    // With details saved (type 0), Continue logs in without showing the form.
    for (int i = 0; i < 200 && app.getSessionId() == second; i++) {
      Thread.sleep(50);
    }
    AppHarness.waitFor(MainMenu.class);
    assertTrue(sessionLive(app.getSessionId()));
    // Each login gets a new session.
    assertNotEquals(second, app.getSessionId());
  }

  @Test
  public void ca_savedLoginTheServerCannotAnswerComesBackToTryAgain() throws Exception {
    SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
    SSLContext none = SSLContext.getInstance("TLS");
    none.init(null, new TrustManager[0], null); // trusts no certificate: the https login gets no answer
    HttpsURLConnection.setDefaultSSLSocketFactory(none.getSocketFactory());
    // Forces the login over TLS, which fails with the empty trust manager set above.
    app.getSettings().https = true;
    app.getDisplayManager().show(new PermissionReminderForm(app, NetworkConfig.siteName));
    UiDriver.press(AppHarness.waitFor(PermissionReminderForm.class), "Continue");
    UiDriver.press(DownloadJobsTest.alert("There is a problem with your network connectivity. Please try again later."), "OK");
    // Both settings are restored before the retry, so Continue then logs in with the saved
    // details.
    app.getSettings().https = false;
    HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
    UiDriver.press(AppHarness.waitFor(PermissionReminderForm.class), "Continue");
    AppHarness.waitFor(MainMenu.class);
  }

  @Test
  public void d_reloginKeepsTheSessionAndUploadsTheChunksItsAnswerNames() throws Exception {
    // 40000 bytes make two chunks; the first holds 32768 bytes, as checked below.
    byte[] data = new byte[40000];
    new Random(1).nextBytes(data);
    Files.write(new File(AppHarness.home, ".microemulator/filesystem/c/photos/clip.jpg").toPath(), data);
    MediaLibController files = (MediaLibController) app.getController((byte) 4);
    files.shareWithFriends(false, -1, files.addFile("file:///c/photos/clip.jpg", (byte) 0), "Clip", "clip", (byte) 0);
    assertEquals("File is shared.", alert());
    String relogin = "/cs/access.do?method=relogin&username=alice&password=secret&deviceUid=" + AppHarness.IMEI;
    for (int i = 0; i < 100 && !AppHarness.call(relogin).contains("<putToProxy><chunk>"); i++) {
      Thread.sleep(100); // the offline share leaves both chunks for the proxy
    }
    // Id of the first chunk listed for the proxy.
    String chunk = OtherPhone.find(AppHarness.call(relogin), "<putToProxy><chunk><id>(\\d+)</id>");
    long session = app.getSessionId();
    assertTrue(app.getLogin().relogin());
    // Polls up to 20 s until the server's answer lists no chunks left for the proxy.
    for (int i = 0; i < 200 && !AppHarness.call(relogin).contains("<putToProxy></putToProxy>"); i++) {
      Thread.sleep(100);
    }
    assertEquals(0, app.getNumChunksToBePutToProxy());
    assertArrayEquals(Arrays.copyOf(data, 32768), AppHarness.call("/ps/GetChunk?ChunkId=" + chunk).getBytes("ISO-8859-1"));
    // A relogin keeps the existing session id.
    assertEquals(session, app.getSessionId());
    assertTrue(sessionLive(session));
    // Back to the main menu for the next test.
    app.getDisplayManager().returnHome();
  }

  @Test
  public void e_reloginFetchesTheProxyChunksOfAWaitingDownload() throws Exception {
    OtherPhone bob = new OtherPhone("bob");
    byte[] data = bob.share("harbour view", "harbour.jpg", "image/jpeg", 40000, false);
    // Entry 0 of the main menu opens the online search.
    UiDriver.select(AppHarness.waitFor(MainMenu.class), 0);
    SearchOnlineForm form = AppHarness.waitFor(SearchOnlineForm.class);
    AppHarness.fill(form, "Enter Keyword", "harbour");
    UiDriver.press(form, "OK");
    SearchResultsScreen results = AppHarness.waitFor(SearchResultsScreen.class);
    results.setSelectedIndex(1, true);
    UiDriver.press(results, "Download");
    // The alert is only dismissed; its text is not checked.
    alert();
    for (int i = 0; i < 100 && !bob.login("relogin").contains("<putToProxy><chunk>"); i++) {
      Thread.sleep(100); // alice's download waits for bob's phone to put the chunks on the proxy
    }
    bob.upload(2);
    assertTrue(app.getLogin().relogin());
    File out = new File(AppHarness.home, ".microemulator/filesystem/c/photos/harbour.jpg");
    // Polls up to 20 s until the file is there at full length.
    for (int i = 0; i < 200 && !(out.exists() && out.length() == data.length); i++) {
      Thread.sleep(100);
    }
    assertArrayEquals(data, Files.readAllBytes(out.toPath()));
    app.getDisplayManager().returnHome();
  }

  @Test
  public void f_resetWipesTheStoresAndResetsTheDevice() throws Exception {
    long session = app.getSessionId();
    UiDriver.press(AppHarness.waitFor(MainMenu.class), "Settings");
    List settings = AppHarness.waitFor(SettingsMenu.class);
    // The last entry of the settings menu is the account reset.
    UiDriver.select(settings, settings.size() - 1);
    Alert confirm = AppHarness.waitFor(Alert.class);
    assertEquals("Reset Account", confirm.getTitle());
    UiDriver.press(confirm, "Yes");
    Alert restart = AppHarness.waitFor(Alert.class);
    // Keeps looking for up to 5 s, since the Restart alert may follow another alert.
    for (int i = 0; i < 100 && !"Restart".equals(restart.getTitle()); i++) {
      Thread.sleep(50);
      restart = AppHarness.waitFor(Alert.class);
    }
    assertEquals("Restart", restart.getTitle());
    // Only SmsInboxRS survives the reset.
    assertEquals("[SmsInboxRS]", Arrays.toString(RecordStore.listRecordStores()));
    assertFalse(sessionLive(session)); // the reset request ended it
    UiDriver.press(restart, "OK");
    // After OK, a different MIDlet instance is current.
    assertNotSame(app, MIDletBridge.getCurrentMIDlet());
  }
}
