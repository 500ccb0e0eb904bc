package unnamed;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.UiDriver;
import mbitserver.MBitServer;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import tv.mbit.j2me.MBitJava;

/**
 * Test helper: starts the replacement server and the MIDlet in the host's headless launcher, with
 * the phone's file system under a fresh folder. Each test class runs in its own JVM.
 */
public final class AppHarness {
  public static final String IMEI = "351234567890123";
  public static MBitServer server;
  public static MBitJava app;
  public static File home;

  /** Starts the app; each jadLine ("Name: value") replaces that property of the JAD or is added. */
  public static MBitJava start(String... jadLines) throws Exception {
    server = MBitServer.start(0);
    home = Files.createTempDirectory("mbit").toFile();
    // The phone's c: drive lives under the fresh home, so no test sees files from an earlier run.
    String root = new File(home, ".microemulator/filesystem/c").getPath();
    for (String d : new String[] {"photos", "music", "videos"}) {
      new File(root, d).mkdirs();
      System.setProperty("fileconn.dir." + d, "file:///c/" + d + "/");
    }
    // The emulator keeps its .microemulator folder under user.home, so this points it at the fresh
    // folder.
    System.setProperty("user.home", home.getPath());
    System.setProperty("phone.imei", IMEI);
    // Keeps the SMS base in 20000..39999 and tied to this run's port: port 54321 gives 34321.
    System.setProperty("sms.loopback.base", String.valueOf(server.getPort() % 20000 + 20000));
    String jad = new String(Files.readAllBytes(Paths.get("src/main/jad/MBitJava.jad")), "UTF-8");
    for (String line : jadLines) {
      // Deletes every line starting with "Name:" and appends the new line. "ClientFlag: 1" drops
      // any ClientFlag line and adds it at the end.
      jad = jad.replaceAll("(?m)^" + line.substring(0, line.indexOf(':') + 1) + ".*\n", "") + line + "\n";
    }
    File jadFile = new File(home, "app.jad");
    Files.write(jadFile.toPath(), jad.replace("127.0.0.1:18080", "127.0.0.1:" + server.getPort()).getBytes("UTF-8"));
    Headless.main(new String[] {"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem",
        "--propertiesjad", jadFile.getPath(), "tv.mbit.j2me.MBitJava"});
    // The MIDlet is read as soon as the launcher returns, so startApp has already made it current.
    app = (MBitJava) MIDletBridge.getCurrentMIDlet();
    return app;
  }

  public static Displayable current() {
    return MBitJava.getDisplay(app).getCurrent();
  }

  /** Waits up to ten seconds for a screen of this class to be current. */
  @SuppressWarnings("unchecked")
  public static <T> T waitFor(Class<T> type) throws InterruptedException {
    // 200 tries 50 ms apart give the ten seconds.
    for (int i = 0; i < 200; i++) {
      Displayable d = current();
      if (type.isInstance(d)) {
        return (T) d;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("expected " + type.getSimpleName() + " but " + current());
  }

  /** Sends one request to the replacement server and returns its reply. */
  public static String call(String path) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
    try (InputStream in = c.getInputStream()) {
      // ISO-8859-1 turns each byte into one char, so any reply decodes without error.
      return new String(readAll(in), "ISO-8859-1");
    }
  }

  private static byte[] readAll(InputStream in) throws Exception {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) > 0;) {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }

  /** Creates an account on the server for this phone, as another client would. */
  public static void createAccount(String user, String password) throws Exception {
    // User and password go into the query unencoded, so they must already be URL-safe.
    call("/cs/access.do?method=createUser&username=" + user + "&password=" + password + "&deviceUid=" + IMEI);
  }

  /** Sets the text field with this label on a form. */
  public static void fill(Form form, String label, String text) {
    for (int i = 0; i < form.size(); i++) {
      // The first text field whose label starts with the text wins, so a short label must not be
      // the start of an earlier field's label.
      if (form.get(i) instanceof TextField && form.get(i).getLabel().startsWith(label)) {
        ((TextField) form.get(i)).setString(text);
        return;
      }
    }
    throw new AssertionError("no field " + label + " on " + form.getTitle());
  }

  /** Goes from the welcome screen through the login of an existing account to the main menu. */
  public static MainMenu login(String user, String password) throws Exception {
    UiDriver.press(waitFor(WelcomeScreen.class), "Continue");
    UiDriver.press(waitFor(PermissionReminderForm.class), "Continue");
    UiDriver.press(waitFor(FirstTimeLoginForm.class), "Select");
    RelogScreen login = waitFor(RelogScreen.class);
    fill(login, "Username", user);
    fill(login, "Password", password);
    UiDriver.press(login, "OK");
    UiDriver.press(waitFor(SavePasswordList.class), "OK");
    return waitFor(MainMenu.class);
  }

  /** Logs in again as Save Password's OK does: the screens are then those a user has right after login. */
  public static MainMenu freshLogin(String user, String password) throws Exception {
    ((AccessMgmtController) app.getController((byte) 0)).login(true, user, password, IMEI, false, "");
    // The login shows an alert before the main menu; waiting for it first keeps an earlier main
    // menu from being taken for this one.
    waitFor(javax.microedition.lcdui.Alert.class);
    return waitFor(MainMenu.class);
  }
}
