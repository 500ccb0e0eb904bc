package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Vector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.UiDriver;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The mCast channel jobs, from My Channels, against the replacement server. */
public class ChannelJobsTest {
  static String bob, carol, dave;
  /**
   * Filled by the emulator's message listener; requests to the platform, such as a stream URL,
   * show up here as text.
   */
  static final Vector<String> platformRequests = new Vector<String>();

  @BeforeClass
  public static void start() throws Exception {
    AppHarness.start();
    bob = publish("bob", "note.txt", "hello channel");
    carol = publish("carol", "joke.txt", "knock knock");
    // Eighteen more members between carol and dave push dave's channel onto the second page of
    // Members, which Next List then reaches.
    for (int i = 1; i <= 18; i++) {
      channel("m" + i);
    }
    dave = publish("dave", "tip.txt", "tip of the day");
    publish("dave", "tip2.txt", "tip two");
    AppHarness.createAccount("alice", "secret");
    AppHarness.login("alice", "secret");
    // Registered after login, so only messages from the tests themselves are recorded.
    Message.addListener(new MessageListener() {
      public void showMessage(int level, String title, String text, Throwable t) {
        platformRequests.add(text);
      }
    });
  }

  @Test
  public void browseByCategoryAndSubscribe() throws Exception {
    UiDriver.press(myChannels(), "Browse...");
    UiDriver.select((List) await(List.class, "By Categories"), 0);
    pick(await(CategoryMenu.class, "Members"), "Members");
    UiDriver.press(await(ChannelListScreen.class, "bob's channel"), "Next List");
    UiDriver.press(await(ChannelListScreen.class, "dave's channel"), "First List");
    pick(await(ChannelListScreen.class, "bob's channel"), "bob's channel");
    UiDriver.press(await(PodcastSubscribeForm.class, "Files published by bob"), "Subscribe");
    // Confirms fetching the item list now; its items screen then shows note.txt.
    UiDriver.press(await(Form.class, "get list of channel items now?"), "Ok");
    await(ChannelItemsScreen.class, "note.txt");
    assertTrue(subscriptions().contains("bob's channel"));
    // The subscription must be on the server and in the phone's PodcastSubRSM store as well.
    assertTrue(titles(new SubscriptionStore(AppHarness.app.getMCastRSMgr("PodcastSubRSM")).getPodcasts()).contains("bob's channel"));
  }

  @Test
  public void refreshMyChannelsThenGetShowDownloadAndOpenAnItem() throws Exception {
    SubscriptionsScreen shown = myChannels();
    // Subscribed on the server, as from another client, so only Refresh List can bring the channel
    // onto the phone.
    AppHarness.call("/mc/pwi/SubscribeToChannel.do?Username=alice&Password=secret&ChannelId=" + carol);
    UiDriver.press(shown, "Refresh List");
    List mine = (List) await(SubscriptionsScreen.class, "carol's channel");
    mine.setSelectedIndex(row(mine, "carol's channel"), true);
    UiDriver.press(mine, "Details");
    UiDriver.press(await(Form.class, "Channel Id: " + carol), "Back");
    pick(await(SubscriptionsScreen.class, "carol's channel"), "carol's channel");
    UiDriver.press(await(Form.class, "Retrieve list of items?"), "Ok");
    UiDriver.press(await(Form.class, "Refresh List"), "Refresh List");
    Displayable items = await(ChannelItemsScreen.class, "joke.txt");
    UiDriver.press(items, "Details");
    String details = text(await(Form.class, "Size"));
    // The 11-byte "knock knock" is shown as 0Kb.
    assertTrue(details, details.contains("Size: 0Kb") && details.contains("Type: text/plain"));
    UiDriver.press(AppHarness.current(), "Back");
    UiDriver.pick(await(ChannelItemsScreen.class, "joke.txt"), "Download Item");
    UiDriver.press(await(Form.class, "Confirm download item?"), "Ok");
    UiDriver.press(await(Alert.class, "The file has been saved as"), "OK");
    items = await(ChannelItemsScreen.class, "View Channel Items");
    // The saved file is read back from the phone's photos folder.
    assertEquals("knock knock", file("joke.txt", "knock knock"));
    UiDriver.press(items, "Open");
    UiDriver.press(await(TextViewer.class, "knock knock"), "Back");
    // A second Download of a saved item warns first, then opens the viewer again.
    UiDriver.pick(await(ChannelItemsScreen.class, "joke.txt"), "Download Item");
    UiDriver.press(await(Alert.class, "File may take some time"), "OK");
    UiDriver.press(await(TextViewer.class, "knock knock"), "Back");
    // My Channels, reached by Back from the items, searches itself
    UiDriver.pick(await(ChannelItemsScreen.class, "joke.txt"), "Back");
    UiDriver.pick(await(SubscriptionsScreen.class, "carol's channel"), "Search");
    AppHarness.fill((Form) await(Form.class, "Search My Channels"), "Keyword", "carol");
    UiDriver.press(AppHarness.current(), "Search");
    String found = text(await(SubscriptionsScreen.class, "carol's channel"));
    // Search results drop the list's own commands, such as Refresh List.
    assertTrue(found, found.startsWith("My Channels|carol's channel /") && !found.contains("Refresh List"));
  }

  @Test
  public void latestChannelsAndAutoDownload() throws Exception {
    UiDriver.press(myChannels(), "Browse...");
    UiDriver.select((List) await(List.class, "By Latest Channels"), 1);
    Displayable latest = await(ChannelListScreen.class, "What's New");
    pick(latest, "dave's channel");
    // Auto Download saves every item of the channel without asking for each.
    UiDriver.press(await(PodcastSubscribeForm.class, "Files published by dave"), "Auto Download");
    assertEquals("tip of the day", file("tip.txt", "tip of the day"));
    assertEquals("tip two", file("tip2.txt", "tip two"));
    assertTrue(subscriptions().contains("dave's channel"));
    // the last item's alert, over the first, returns to the screen the form went back to
    assertEquals(text(latest), text(afterAlerts("tip2.txt", 2)));
    UiDriver.press(latest, "Back");
    UiDriver.press(await(List.class, "By Latest Channels"), "Back");
    await(SubscriptionsScreen.class, "My Channels");
  }

  @Test
  public void searchUnsubscribeAndRefreshDropWhatTheServerDropped() throws Exception {
    SubscriptionsScreen shown = myChannels();
    // Both channels are added on the server, so the next refresh brings in Tech Today and Local
    // Headlines.
    AppHarness.call("/mc/pwi/SubscribeToChannel.do?Username=alice&Password=secret&ChannelId=11");
    AppHarness.call("/mc/pwi/SubscribeToChannel.do?Username=alice&Password=secret&ChannelId=12");
    UiDriver.press(shown, "Refresh List");
    UiDriver.press(await(SubscriptionsScreen.class, "Tech Today"), "Search");
    AppHarness.fill((Form) await(Form.class, "Search My Channels"), "Keyword", "weather");
    UiDriver.press(AppHarness.current(), "Search");
    assertEquals("My Channels|No channel matched. / Back ", text(await(SubscriptionsScreen.class, "No channel")));
    UiDriver.press(AppHarness.current(), "Back");
    UiDriver.press(await(SubscriptionsScreen.class, "Tech Today"), "Search");
    Form search = (Form) await(Form.class, "Search My Channels");
    // The upper-case keyword still finds Tech Today, so the search ignores case.
    AppHarness.fill(search, "Keyword", "GADGET");
    UiDriver.press(search, "Search");
    Displayable found = await(SubscriptionsScreen.class, "Tech Today");
    assertEquals("My Channels|Tech Today", text(found).replaceAll(" /.*", ""));
    UiDriver.pick(found, "Unsubscribe");
    await(SubscriptionsScreen.class, "Local Headlines");
    assertFalse(text(AppHarness.current()).contains("Tech Today"));
    assertFalse(subscriptions().contains("Tech Today"));
    // Dropped on the server first, so the phone's Unsubscribe is answered with a "Not subscribed"
    // alert.
    AppHarness.call("/mc/pwi/UnsubscribeFromChannel.do?Username=alice&Password=secret&ChannelId=11");
    UiDriver.pick(AppHarness.current(), "Unsubscribe");
    UiDriver.press(await(Alert.class, "Not subscribed to Local Headlines"), "OK");
    UiDriver.pick(await(SubscriptionsScreen.class, "Local Headlines"), "Back");
    await(MainMenu.class, null);
    // Row 3 of the main menu is My Channels, as in myChannels().
    UiDriver.select(AppHarness.app.getMainMenu(), 3);
    UiDriver.press(await(SubscriptionsScreen.class, "My Channels"), "Refresh List");
    // Waits up to five seconds for a refreshed list without Local Headlines.
    for (int i = 0; i < 100 && !(AppHarness.current() instanceof SubscriptionsScreen && !text(AppHarness.current()).contains("Local")); i++) {
      Thread.sleep(50);
    }
    assertFalse(titles(AppHarness.app.getModel().channels).contains("Local Headlines"));
    // Drops on the server every channel the tests subscribe to, so the refresh leaves none.
    for (String channel : new String[] {"12", "41", bob, carol, dave}) {
      AppHarness.call("/mc/pwi/UnsubscribeFromChannel.do?Username=alice&Password=secret&ChannelId=" + channel);
    }
    UiDriver.press(await(SubscriptionsScreen.class, null), "Refresh List");
    assertEquals("My Channels|No subscribed channels. / Back Browse... Refresh List Help ", text(await(SubscriptionsScreen.class, "No subscribed")));
    // The phone's store is emptied too, not only the screen.
    assertEquals(0, new SubscriptionStore(AppHarness.app.getMCastRSMgr("PodcastSubRSM")).getPodcasts().size());
  }

  @Test
  public void subcategoryChannelStreamsItsItemAndSavesItsImage() throws Exception {
    UiDriver.press(myChannels(), "Browse...");
    UiDriver.select((List) await(List.class, "By Categories"), 0);
    Displayable menu = await(CategoryMenu.class, "Entertainment");
    UiDriver.press(menu, "Refresh List");
    // Refresh List puts up a different CategoryMenu; waits until one other than the old menu is
    // current.
    for (int i = 0; i < 100 && (AppHarness.current() == menu || !(AppHarness.current() instanceof CategoryMenu)); i++) {
      Thread.sleep(50);
    }
    UiDriver.press(AppHarness.current(), "Back");
    UiDriver.select((List) await(List.class, "By Categories"), 0);
    pick(await(CategoryMenu.class, "Entertainment"), "Entertainment");
    pick(await(ChannelListScreen.class, "Comedy"), "Comedy");
    pick(await(ChannelListScreen.class, "Stand-up Minute"), "Stand-up Minute");
    UiDriver.press(await(PodcastSubscribeForm.class, "One joke a day"), "Subscribe");
    UiDriver.press(await(Form.class, "get list of channel items now?"), "Ok");
    UiDriver.press(await(ChannelItemsScreen.class, "Joke of the day"), "Download Item");
    // Streaming hands the rtsp URL to the platform, which the listener records.
    for (int i = 0; i < 100 && !platformRequests.toString().contains("rtsp://"); i++) {
      Thread.sleep(50);
    }
    assertTrue(platformRequests.toString(), platformRequests.toString().contains("rtsp://127.0.0.1:8554/standup/today.3gp"));
    // The channel image is saved in the photos folder under a name carrying channel id 41.
    assertArrayEquals(Files.readAllBytes(new File("stubs/mbitserver/standup.png").toPath()),
        Files.readAllBytes(photo("MCASTCN41.png").toPath()));
  }

  @Test
  public void aPasswordWithASpaceRefreshesUnsubscribesAndUnpublishes() throws Exception {
    myChannels();
    // A password with a space makes every request carry it encoded; the finally block puts
    // "secret" back for the other tests.
    changePassword("secret", "my secret");
    try {
      // The space is %20 here because call() sends the path as given.
      AppHarness.call("/mc/pwi/SubscribeToChannel.do?Username=alice&Password=my%20secret&ChannelId=31");
      AppHarness.app.getDisplayManager().returnHome();
      UiDriver.select(AppHarness.waitFor(MainMenu.class), 3);
      UiDriver.press(await(SubscriptionsScreen.class, "My Channels"), "Refresh List");
      List mine = (List) await(SubscriptionsScreen.class, "Indie Picks");
      mine.setSelectedIndex(row(mine, "Indie Picks"), true);
      UiDriver.pick(mine, "Unsubscribe");
      for (int i = 0; i < 100 && text(AppHarness.current()).contains("Indie Picks"); i++) {
        Thread.sleep(50);
      }
      assertFalse(AppHarness.call("/mc/pwi/GetSubscribedChannelsByUsername.do?Username=alice&Password=my%20secret").contains("Indie"));
      UiDriver.pick(myImages("pub.jpg"), "Publish");
      // Nothing is deleted, so this publish goes through.
      publish(null);
      MyFilesJobsTest.alert("Thank you for publishing");
      UiDriver.pick(myImages("pub.jpg"), "Un-publish");
      MyFilesJobsTest.alert("File is not published anymore.");
      UiDriver.pick(myImages("gone.jpg"), "Publish");
      // gone.jpg is deleted after the form is up but before OK, so the upload finds no file.
      Displayable form = publish(photo("gone.jpg"));
      // First waits for the form to go, then for the form or an alert to come back.
      for (int i = 0; i < 100 && AppHarness.current() == form; i++) {
        Thread.sleep(50);
      }
      for (int i = 0; i < 100 && !(AppHarness.current() instanceof PublishForm || AppHarness.current() instanceof Alert); i++) {
        Thread.sleep(50);
      }
      // A failed publish must not leave a channel item for that path.
      assertEquals(null, ((ChannelItemStore) AppHarness.app.getRS((byte) 9)).getChannelItem("file:///c/photos/gone.jpg"));
    } finally {
      changePassword("my secret", "secret");
    }
  }

  @Test
  public void autoDownloadMarksOnlyTheItemsItSaved() throws Exception {
    String frank = publish("frank", "frank.txt", "one");
    publish("frank", "frank.mp3", "two");
    File music = new File(AppHarness.home, ".microemulator/filesystem/c/music");
    // delete() removes only an empty folder; mkdirs in the finally block gives it back to later
    // tests.
    music.delete(); // the phone's music folder is gone, so the second item cannot be saved
    try {
      UiDriver.press(myChannels(), "Browse...");
      UiDriver.select((List) await(List.class, "By Latest Channels"), 1);
      pick(await(ChannelListScreen.class, "frank's channel"), "frank's channel");
      UiDriver.press(await(PodcastSubscribeForm.class, "Files published by frank"), "Auto Download");
      assertEquals("one", file("frank.txt", "one"));
      // Gives the failed second item time to be recorded before the store is read.
      Thread.sleep(1000);
      Vector items = new SubscriptionStore(AppHarness.app.getMCastRSMgr("PodcastSubRSM")).getEpisodes(Long.parseLong(frank));
      // Only the saved item is marked downloaded.
      assertEquals("frank.txt true|frank.mp3 false|", episodes(items));
    } finally {
      music.mkdirs();
      // Dropped on the server so later refreshes do not list frank's channel.
      AppHarness.call("/mc/pwi/UnsubscribeFromChannel.do?Username=alice&Password=secret&ChannelId=" + frank);
    }
  }

  @Test
  public void aChannelsImageIsSavedIntoItsFolderSinceRemoved() throws Exception {
    SettingsController settings = (SettingsController) AppHarness.app.getController((byte) 2);
    String folder = AppHarness.app.getSettings().channelsDefaultFolder;
    settings.updateSetting("file:///c/chan/", (byte) 0); // picked in Download Folders, then removed from the phone
    try {
      SubscriptionsScreen shown = myChannels();
      if (text(shown).contains("Stand-up")) { // subscribed afresh, so that its image is fetched
        AppHarness.call("/mc/pwi/UnsubscribeFromChannel.do?Username=alice&Password=secret&ChannelId=41");
        UiDriver.press(shown, "Refresh List");
        for (int i = 0; i < 100 && !(AppHarness.current() instanceof SubscriptionsScreen && !text(AppHarness.current()).contains("Stand-up")); i++) {
          Thread.sleep(50);
        }
      }
      // The folder was never created on the phone; the image must still land in it.
      AppHarness.call("/mc/pwi/SubscribeToChannel.do?Username=alice&Password=secret&ChannelId=41");
      UiDriver.press(AppHarness.current(), "Refresh List");
      pick(await(SubscriptionsScreen.class, "Stand-up Minute"), "Stand-up Minute");
      UiDriver.press(await(Form.class, "Retrieve list of items?"), "Ok");
      UiDriver.press(await(Form.class, "Refresh List"), "Refresh List");
      await(ChannelItemsScreen.class, "Joke of the day");
      assertArrayEquals(Files.readAllBytes(new File("stubs/mbitserver/standup.png").toPath()),
          Files.readAllBytes(new File(AppHarness.home, ".microemulator/filesystem/c/chan/MCASTCN41.png").toPath()));
    } finally {
      // Puts back the default folder the other tests read images from.
      settings.updateSetting(folder, (byte) 0);
    }
  }

  @Test
  public void theNoticeOfAnEmptyCategorySelectsNothing() throws Exception {
    // With null contents the list shows only the empty-category notice; selecting it leaves the
    // screen and its text unchanged.
    ChannelListScreen empty = new ChannelListScreen(AppHarness.app, "Channels", null, null, null);
    UiDriver.select(empty, 0);
    assertEquals("Channels|No channels exist for this category. / Select Back ", text(empty));
  }

  /** Settings › Change Password, as the user changes it. */
  static void changePassword(String from, String to) throws Exception {
    ChangePasswordScreen s = SettingsJobsTest.open("Change Password", ChangePasswordScreen.class);
    AppHarness.fill(s, "Current", from);
    AppHarness.fill(s, "New", to);
    AppHarness.fill(s, "Confirm", to);
    UiDriver.press(s, "Change");
    SettingsJobsTest.alert("Password is changed");
  }

  /** My Fav Files › My Images, with this file, put in the photos folder and added to the library, selected. */
  static MediaLibraryList myImages(String name) throws Exception {
    Files.write(photo(name).toPath(), new byte[] {1, 2, 3});
    ((MediaLibController) AppHarness.app.getController((byte) 4)).addFile("file:///c/photos/" + name, (byte) 0);
    AppHarness.app.getDisplayManager().returnHome();
    UiDriver.select(AppHarness.waitFor(MainMenu.class), 2);
    UiDriver.select(AppHarness.waitFor(MyFilesMainScreen.class), 0);
    MediaLibraryList l = AppHarness.waitFor(MediaLibraryList.class);
    l.setSelectedIndex(row(l, name), true);
    return l;
  }

  /** Fills in and sends the publish form; the file named, if any, is gone from the phone by then. */
  static Displayable publish(File gone) throws Exception {
    PublishForm form = AppHarness.waitFor(PublishForm.class);
    if (gone != null) {
      gone.delete();
    }
    AppHarness.fill(form, "Title", "A picture");
    AppHarness.fill(form, "Keyword", "picture");
    UiDriver.press(form, "OK");
    return form;
  }

  static String episodes(Vector items) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < items.size(); i++) {
      // Stored file names may carry slashes; these are removed so the result reads as "name
      // true|".
      b.append(((ChannelItem) items.elementAt(i)).fileName.replace("/", "")).append(' ').append(((ChannelItem) items.elementAt(i)).downloaded).append('|');
    }
    return b.toString();
  }

  /** Once the alert naming this file is up, the screen that comes within as many OKs as there were items. */
  static Displayable afterAlerts(String last, int items) throws Exception {
    // Waits up to ten seconds for the alert naming the last file.
    for (int i = 0; i < 200 && !text(AppHarness.current()).contains(last); i++) {
      Thread.sleep(50);
    }
    // Presses OK at most once per item, waiting 300 ms for the next alert or screen after each.
    for (int i = 0; i < items && AppHarness.current() instanceof Alert; i++) {
      UiDriver.press(AppHarness.current(), "OK");
      Thread.sleep(300);
    }
    return AppHarness.current();
  }

  /** Another member publishes one text file in his own channel, as his phone would; returns the channel id. */
  static String publish(String user, String name, String data) throws Exception {
    String channel = channel(user);
    // The header declares the boundary "Bndry"; each part starts with "--" plus it, and the
    // closing line adds "--" after it.
    String b = "--Bndry";
    StringBuilder s = new StringBuilder();
    // Name and value pairs: even indexes are field names, odd ones their values.
    String[] f = {"Username", user, "Password", "pw", "ChannelId", channel, "ItmTitle", name};
    for (int i = 0; i < f.length; i += 2) {
      s.append(b + "\r\nContent-Disposition: form-data; name=\"" + f[i] + "\"\r\n\r\n" + f[i + 1] + "\r\n");
    }
    s.append(b + "\r\nContent-Disposition: form-data; name=\"ItmFile\"; filename=\"" + name + "\"\r\nContent-Type: text/plain\r\n\r\n"
        + data + "\r\n" + b + "--\r\n");
    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHarness.server.getPort() + "/mc/pwi/AddItem.do").openConnection();
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "multipart/form-data; boundary=Bndry");
    OutputStream o = c.getOutputStream();
    o.write(s.toString().getBytes("ISO-8859-1"));
    o.close();
    // Any reply code but 200 fails the setup.
    assertTrue(c.getResponseCode() == 200);
    return channel;
  }

  /** Another member's account and own channel; returns the channel id. */
  static String channel(String user) throws Exception {
    // deviceUid is the member's name, so each member has a device of its own.
    AppHarness.call("/cs/access.do?method=createUser&username=" + user + "&password=pw&deviceUid=" + user);
    return AppHarness.call("/mc/pwi/AuthenticateUser.do?Username=" + user + "&Password=pw&AutoCreateChannel=true")
        .replaceAll("(?s).*<ChannelId>(\\d+)</ChannelId>.*", "$1");
  }

  static String subscriptions() throws Exception {
    // The password is fixed here, so this reads wrong while the password is changed.
    return AppHarness.call("/mc/pwi/GetSubscribedChannelsByUsername.do?Username=alice&Password=secret");
  }

  static File photo(String name) {
    return new File(AppHarness.home, ".microemulator/filesystem/c/photos/" + name);
  }

  /** The text of a file in the phone's photos folder, once it reads as expected or after ten seconds. */
  static String file(String name, String expected) throws Exception {
    String text = null;
    // Returns the last text read, or null if the file never appeared within ten seconds.
    for (int i = 0; i < 200 && !expected.equals(text); i++) {
      Thread.sleep(50);
      text = photo(name).exists() ? new String(Files.readAllBytes(photo(name).toPath()), "UTF-8") : null;
    }
    return text;
  }

  static String titles(Vector channels) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < channels.size(); i++) {
      b.append(((Channel) channels.elementAt(i)).title).append('|');
    }
    return b.toString();
  }

  /** From a fresh login to My Channels. */
  static SubscriptionsScreen myChannels() throws Exception {
    UiDriver.select(AppHarness.freshLogin("alice", "secret"), 3);
    return (SubscriptionsScreen) await(SubscriptionsScreen.class, "My Channels");
  }

  /** Selects the row starting with this text. */
  static void pick(Displayable d, String text) {
    UiDriver.select((List) d, row(d, text));
  }

  static int row(Displayable d, String text) {
    for (int i = 0; i < ((List) d).size(); i++) {
      // The first row starting with the text wins, so a text must not also start an earlier row.
      if (((List) d).getString(i).startsWith(text)) {
        return i;
      }
    }
    throw new AssertionError("no row " + text + " in " + text(d));
  }

  /** Title, texts or rows, and commands of a screen. */
  static String text(Displayable d) {
    // String.valueOf writes a null title as "null" instead of failing.
    StringBuilder b = new StringBuilder(String.valueOf(d.getTitle()));
    for (int i = 0; d instanceof Form && i < ((Form) d).size(); i++) {
      Item it = ((Form) d).get(i);
      // A StringItem gives its text, any other item only its label.
      b.append('|').append(it instanceof StringItem ? ((StringItem) it).getText() : it.getLabel());
    }
    for (int i = 0; d instanceof List && i < ((List) d).size(); i++) {
      b.append('|').append(((List) d).getString(i));
    }
    if (d instanceof Alert) {
      b.append('|').append(((Alert) d).getString());
    }
    // Command labels follow " / ", which is why assertions end with labels such as "Back ".
    return b.append(" / ").append(UiDriver.labels(d)).toString();
  }

  /** Waits for a screen of this class showing this text; dismisses alerts on the way, as the user would. */
  static Displayable await(Class<?> type, String has) throws Exception {
    for (int i = 0; i < 200; i++) {
      Displayable d = AppHarness.current();
      if (type.isInstance(d) && (has == null || text(d).contains(has))) {
        return d;
      }
      // Alerts stay up for about the first 300 ms, then get pressed with their only command's
      // label.
      if (d instanceof Alert && i > 5) {
        UiDriver.press(d, UiDriver.labels(d).trim());
      }
      Thread.sleep(50);
    }
    // Fails after ten seconds, showing what was current instead.
    throw new AssertionError("expected " + type.getSimpleName() + " with " + has + " but " + text(AppHarness.current()));
  }
}
