package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.UiDriver;
import org.junit.BeforeClass;
import org.junit.Test;
import tv.mbit.j2me.MBitJava;

/** Settings, log, help and update-notice jobs on the main-brand build with diagnostic logging. */
public class SettingsJobsTest {
  static MBitJava app;
  /**
   * Volatile: the watch thread writes it and the test thread reads it.
   */
  static volatile String welcome;

  @BeforeClass
  public static void startAndLogIn() throws Exception {
    app = AppHarness.start("EnableDiagnosticLogging: Y");
    AppHarness.waitFor(WelcomeScreen.class);
    AppHarness.createAccount("alice", "secret");
    // A release newer than the JAD's 1.0.0 of 20081001, so the login's welcome alert carries the
    // update notice.
    AppHarness.server.setRelease("1.1.0", 20090101);
    // Polls every 5 ms for the welcome alert, then checks after 1 s whether it is still shown;
    // "gone at once" records that it was not.
    Thread watch = new Thread() {
      public void run() {
        while (!isInterrupted()) {
          Displayable d = AppHarness.current();
          try {
            if (d instanceof Alert && ((Alert) d).getString().startsWith("Welcome")) {
              Thread.sleep(1000);
              welcome = AppHarness.current() == d ? ((Alert) d).getString() : "gone at once";
              return;
            }
            Thread.sleep(5);
          } catch (InterruptedException e) {
            return;
          }
        }
      }
    };
    watch.start();
    AppHarness.login("alice", "secret");
    // Stops the watch if no welcome alert came; it may already have returned.
    watch.interrupt();
  }

  /** The settings as a restart reads them from SettingsRS. */
  static Settings stored() {
    // Reads the stored record, not the settings in memory, so a save that never reached the store
    // fails the check.
    return ((SettingsStore) AppHarness.app.getRS((byte) 1)).loadSettings();
  }

  /** Opens this row of the Settings menu, reached from the main menu. */
  static <T> T open(String row, Class<T> screen) throws Exception {
    // Starts from the main menu whatever screen the previous test left.
    AppHarness.app.getDisplayManager().returnHome();
    UiDriver.press(AppHarness.waitFor(MainMenu.class), "Settings");
    SettingsMenu menu = AppHarness.waitFor(SettingsMenu.class);
    for (int i = 0; i < menu.size(); i++) {
      if (menu.getString(i).equals(row)) {
        UiDriver.select(menu, i);
        return AppHarness.waitFor(screen);
      }
    }
    throw new AssertionError("no row " + row);
  }

  /** Waits for an alert whose text holds this, and dismisses it. */
  static void alert(String text) throws Exception {
    // Waits at most 200 × 50 ms = 10 s, then until the alert is gone, so the next step does not
    // see it again.
    for (int i = 0; i < 200; i++) {
      Displayable d = AppHarness.current();
      if (d instanceof Alert && ((Alert) d).getString().contains(text)) {
        UiDriver.press(d, "OK");
        while (AppHarness.current() == d) {
          Thread.sleep(20);
        }
        return;
      }
      Thread.sleep(50);
    }
    fail("no alert " + text + " but " + AppHarness.current());
  }

  /**
   * Every item of the form must be a StringItem, or the cast throws.
   */
  static String text(Form f) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < f.size(); i++) {
      StringItem s = (StringItem) f.get(i);
      b.append(s.getLabel()).append(s.getText()).append('\n');
    }
    return b.toString();
  }

  @Test
  public void maxConnectionsAreCheckedAndSaved() throws Exception {
    ConnectionSettingsForm form = open("Max Connections", ConnectionSettingsForm.class);
    // Three is refused: downloads are allowed from 0 to 2.
    AppHarness.fill(form, "Max. Download", "3");
    UiDriver.press(form, "Save");
    alert("from 0 to 2");
    AppHarness.fill(form, "Max. Download", "1");
    // Zero is at the inclusive lower bound and is accepted.
    AppHarness.fill(form, "Max. Upload", "0");
    UiDriver.press(form, "Save");
    alert("saved successfully");
    assertEquals(1, stored().maxDownloadConns);
    assertEquals(0, stored().maxUploadConns);
  }

  @Test
  public void downloadFolderIsPickedFromTheFileSystem() throws Exception {
    DownloadFoldersForm form = open("Download Folders", DownloadFoldersForm.class);
    UiDriver.press(form, "Edit Images Folder");
    FolderBrowserForm roots = AppHarness.waitFor(FolderBrowserForm.class);
    UiDriver.select(roots, 0);
    // Waits until the list of roots gives way to the folder list of the first root.
    while (AppHarness.current() == roots) {
      Thread.sleep(20);
    }
    FolderBrowserForm c = (FolderBrowserForm) AppHarness.current();
    int music = -1;
    for (int i = 0; i < c.size(); i++) {
      // If no "music/" row exists, music stays -1.
      if (c.getString(i).equals("music/")) {
        music = i;
      }
    }
    c.setSelectedIndex(music, true);
    UiDriver.pick(c, "Confirm");
    alert("Settings was saved successfully.");
    DownloadFoldersForm shown = AppHarness.waitFor(DownloadFoldersForm.class);
    assertTrue(text(shown), text(shown).contains("My Images Folder: c/music/"));
    // Shown as "c/music/" but stored as the file URL.
    assertEquals("file:///c/music/", stored().picturesDefaultFolder);
    UiDriver.press(shown, "Back");
    AppHarness.waitFor(SettingsMenu.class);
  }

  @Test
  public void myDetailsAndConnectivityShowTheSession() throws Exception {
    open("My Details", TextDisplayForm.class);
    assertEquals("Username: alice\n", text(app.getTextDisplay()));
    ConnectivityForm f = open("Connectivity", ConnectivityForm.class);
    assertTrue(text(f), text(f).contains("Logged in."));
  }

  @Test
  public void changePasswordRefusesAWrongCurrentOneAndStoresTheNewOne() throws Exception {
    ChangePasswordScreen s = open("Change Password", ChangePasswordScreen.class);
    AppHarness.fill(s, "Current", "wrong1");
    AppHarness.fill(s, "New", "better1");
    AppHarness.fill(s, "Confirm", "better1");
    UiDriver.press(s, "Change");
    alert("invalid password");
    AppHarness.fill(s, "Current", "secret");
    UiDriver.press(s, "Change");
    alert("Password is changed");
    // The server now accepts the new password with code 20000.
    assertTrue(AppHarness.call("/mc/pwi/AuthenticateUser.do?Username=alice&Password=better1").contains("20000"));
    // The saved login details hold the new password too, so a later relogin uses it.
    assertEquals("better1", ((LoginDetailsStore) app.getRS((byte) 2)).getLoginDetails().password);
  }

  @Test
  public void sharingModeIsSaved() throws Exception {
    SharingModeScreen s = open("Sharing Mode", SharingModeScreen.class);
    // Saving without a change is refused and stores nothing.
    UiDriver.press(s, "Save");
    alert("make a change");
    ((ChoiceGroup) s.get(0)).setSelectedIndex(0, true);
    UiDriver.press(s, "Save");
    alert("saved successfully");
    assertEquals(0, stored().sharingMode);
  }

  @Test
  public void showLogThenDiagnosticLoggingSwitchesTheLogger() throws Exception {
    app.getDisplayManager().returnHome();
    UiDriver.press(AppHarness.waitFor(MainMenu.class), "Show Log");
    LogForm log = AppHarness.waitFor(LogForm.class);
    assertTrue(text(log).contains("successful"));
    LogSettingsScreen s = open("Diagnostic Logging", LogSettingsScreen.class);
    ((ChoiceGroup) s.get(0)).setSelectedIndex(1, true);
    ((ChoiceGroup) s.get(1)).setSelectedIndex(0, true);
    // Show Log off (group 0, index 1) and Save Log on (group 1, index 0), as the checks below
    // expect.
    UiDriver.press(s, "Save");
    alert("saved successfully");
    assertFalse(stored().showLog);
    assertTrue(stored().saveLog);
    // Saving swaps the logger at once, with no restart.
    assertTrue(app.getLogger() instanceof FileLogger);
    app.getLogger().log("written to the file");
    // The log file lies in the emulator's filesystem under c/photos.
    File f = new File(AppHarness.home, ".microemulator/filesystem/c/photos/mbit_tv_j2me.log");
    assertTrue(new String(Files.readAllBytes(f.toPath()), "UTF-8").contains("written to the file"));
  }

  @Test
  public void helpAndAboutUseTheTextDisplay() throws Exception {
    app.getDisplayManager().returnHome();
    MainMenu m = AppHarness.waitFor(MainMenu.class);
    UiDriver.press(m, "Help");
    // Help, About and My Details all reuse this one text display.
    assertSame(app.getTextDisplay(), AppHarness.waitFor(TextDisplayForm.class));
    assertTrue(text(app.getTextDisplay()).contains(AboutInfo.aboutText));
    UiDriver.press(app.getTextDisplay(), "Back");
    UiDriver.press(AppHarness.waitFor(MainMenu.class), "About nexo.example");
    assertEquals("About nexo.example", AppHarness.waitFor(TextDisplayForm.class).getTitle());
    assertTrue(text(app.getTextDisplay()).contains("Welcome to mediashare.example!"));
  }

  /** The login named 1.1.0, newer than the JAD's 1.0.0 of 20081001: first offer. */
  @Test
  public void updateNoticeIsOfferedTwiceThenTakenAsCurrentAndANewerBuildResetsTheCount() throws Exception {
    // The first offer came with the welcome alert and counted one prompt.
    assertTrue(welcome, welcome != null && welcome.endsWith("A new software update is now available!"));
    assertEquals(1, stored().numOfSoftwareUpdatePrompts);
    assertTrue(app.hasSoftwareUpdate("1.1.0", 20090101));
    // After the second offer the release is taken as current: stored version and date, prompt
    // count back to 0.
    assertFalse(app.hasSoftwareUpdate("1.1.0", 20090101));
    assertEquals("1.1.0", stored().softwareVersion);
    assertEquals(20090101, stored().releaseDate);
    assertEquals(0, stored().numOfSoftwareUpdatePrompts);
    // A newer build is offered again.
    assertTrue(app.hasSoftwareUpdate("1.2.0", 20100101));
    // A build older than the JAD's is not offered; the stored version is then the JAD's 1.0.0 with
    // count 0.
    assertFalse(app.hasSoftwareUpdate("0.9.0", 20080101));
    assertEquals(0, stored().numOfSoftwareUpdatePrompts);
    assertEquals("1.0.0", stored().softwareVersion);
    assertTrue(app.hasSoftwareUpdate("1.2.0", 20100101));
  }
}
