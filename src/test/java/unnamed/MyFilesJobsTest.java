package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.UiDriver;
import org.junit.BeforeClass;
import org.junit.Test;

/** My Files jobs: library, add, share, unshare, publish, unpublish, remove, details, open. */
public class MyFilesJobsTest {
  static final String PHOTOS = "file:///c/photos/";
  static MainMenu menu;
  static MediaLibController ml;

  @BeforeClass
  public static void start() throws Exception {
    AppHarness.start();
    AppHarness.createAccount("alice", "secret");
    menu = AppHarness.login("alice", "secret");
    // Sharing offers the group list, so wait up to 5 s (100 × 50 ms) for the groups to arrive
    // after login.
    for (int i = 0; i < 100 && AppHarness.app.getDataManager().groups.isEmpty(); i++) Thread.sleep(50);
    ml = (MediaLibController) AppHarness.app.getController((byte) 4);
  }

  /**
   * Files go under the emulator's filesystem root, where the c/photos folder is the one PHOTOS
   * names.
   */
  static File file(String path, byte[] b) throws Exception {
    File f = new File(AppHarness.home, ".microemulator/filesystem/c/photos/" + path);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), b);
    return f;
  }

  static byte[] bytes(int size) {
    byte[] b = new byte[size];
    // The bytes are fixed, so tests can recompute checksums. The i / 7 term shifts each 32 KB
    // chunk by 73 or 74 mod 256, so no two chunks hold the same bytes.
    for (int i = 0; i < size; i++) b[i] = (byte) (i * 31 + i / 7);
    return b;
  }

  static int row(List l, String s) {
    for (int i = 0; i < l.size(); i++) if (l.getString(i).equals(s)) return i;
    return -1;
  }

  /** Waits for the current screen to be a new one of this class (not the one given). */
  static <T> T next(Class<T> type, Object old) throws Exception {
    // Drilling into folders replaces a screen with another of the same class, so the type alone
    // can't tell the new one has come. Waits up to 10 s, and a null old matches any screen.
    for (int i = 0; i < 200 && (!type.isInstance(AppHarness.current()) || AppHarness.current() == old); i++) Thread.sleep(50);
    return AppHarness.waitFor(type);
  }

  /** Waits for an alert, checks its text and dismisses it. */
  static void alert(String text) throws Exception {
    Alert a = AppHarness.waitFor(Alert.class);
    assertTrue(a.getString(), a.getString().startsWith(text));
    UiDriver.press(a, "OK");
  }

  /** My Fav Files -> My Images, with the row of this file (if any) selected. */
  static MediaLibraryList images(String name) throws Exception {
    UiDriver.select(menu, 2);
    UiDriver.select(AppHarness.waitFor(MyFilesMainScreen.class), 0);
    MediaLibraryList l = AppHarness.waitFor(MediaLibraryList.class);
    // Row 0 is never picked here: the tests select row 0 to open the folder browser, and file rows
    // start at 1.
    if (row(l, name) > 0) l.setSelectedIndex(row(l, name), true);
    return l;
  }

  /** A file of this size put in the photos folder and added to the library; its images list. */
  static MediaLibraryList added(String name, byte[] b) throws Exception {
    file(name, b);
    ml.addFile(PHOTOS + name, (byte) 0);
    return images(name);
  }

  static MediaLibraryFile record(String name) {
    // Null when the path isn't in the library, as the remove tests rely on.
    return ((ImageLibraryStore) AppHarness.app.getRS((byte) 6)).getMediaLibraryFileByPath(PHOTOS + name);
  }

  /** Shares the selected file of the list with Everyone through the group list and the info form. */
  static void share(MediaLibraryList l) throws Exception {
    UiDriver.pick(l, "Share with Friends");
    shareWithEveryone(l);
  }

  static void shareWithEveryone(Object from) throws Exception {
    // The group list is a plain List, so it must be told apart from the screen the share began on.
    List groups = next(List.class, from);
    assertEquals("Everyone", groups.getString(0));
    UiDriver.select(groups, 0);
    AddInfoForm info = AppHarness.waitFor(AddInfoForm.class);
    AppHarness.fill(info, "Title", "Sunset");
    AppHarness.fill(info, "Keyword", "sea sky");
    UiDriver.press(info, "OK");
    alert("File is shared.");
  }

  static String md5(byte[] b, int from, int to) throws Exception {
    StringBuilder s = new StringBuilder();
    // Lower-case hex MD5 of bytes [from, to), the key the shared-chunk store is searched by.
    for (byte x : MessageDigest.getInstance("MD5").digest(Arrays.copyOfRange(b, from, to))) s.append(String.format("%02x", x));
    return s.toString();
  }

  static String b64(byte[] b, int from, int to) throws Exception {
    // Base64 of the 16-byte MD5 (24 characters), the form the .mbit metadata uses.
    return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(Arrays.copyOfRange(b, from, to)));
  }

  static boolean shareGone(long shareId) throws Exception {
    return AppHarness.call("/cs/share.do?method=getShare&sessionId=" + AppHarness.app.getSessionId() + "&shareId=" + shareId).contains("<code>3009</code>");
  }

  @Test
  public void addFileFromPhoneThenShareIt() throws Exception {
    file("beach.jpg", bytes(1000));
    UiDriver.select(images(""), 0);
    AddToLibraryList roots = AppHarness.waitFor(AddToLibraryList.class);
    UiDriver.select(roots, row(roots, "c/"));
    // Each folder level is a new AddToLibraryList, so each wait names the level it leaves.
    AddToLibraryList c = next(AddToLibraryList.class, roots);
    UiDriver.select(c, row(c, "photos/"));
    AddToLibraryList photos = next(AddToLibraryList.class, c);
    UiDriver.select(photos, row(photos, "beach.jpg"));
    UiDriver.press(AppHarness.waitFor(Alert.class), "Yes");
    shareWithEveryone(photos);
    assertTrue(row(AppHarness.waitFor(MediaLibraryList.class), "beach.jpg") > 0);
    // In these tests shareStatus reads 0 when not shared, 1 when shared and 2 when published.
    assertEquals(1, record("beach.jpg").shareStatus);
  }

  @Test
  public void addFolderAddsItsImagesRecursively() throws Exception {
    file("trip/a.jpg", bytes(10));
    file("trip/notes.txt", bytes(10));
    file("trip/day2/b.png", bytes(10));
    UiDriver.press(added("cover.jpg", bytes(10)), "Add File/Folder to Library");
    AddToLibraryList roots = AppHarness.waitFor(AddToLibraryList.class);
    UiDriver.select(roots, row(roots, "c/"));
    AddToLibraryList c = next(AddToLibraryList.class, roots);
    UiDriver.select(c, row(c, "photos/"));
    AddToLibraryList photos = next(AddToLibraryList.class, c);
    // Picking "Add To Library" on a selected folder adds it rather than opening it.
    photos.setSelectedIndex(row(photos, "trip/"), true);
    UiDriver.pick(photos, "Add To Library");
    alert("The file(s) has been added.");
    MediaLibraryList after = AppHarness.waitFor(MediaLibraryList.class);
    assertTrue(row(after, "a.jpg") > 0 && row(after, "b.png") > 0);
    assertEquals(-1, row(after, "notes.txt"));
    // Added from a folder, a nested image is in the library but not shared.
    assertEquals(0, record("trip/day2/b.png").shareStatus);
  }

  @Test
  public void shareWithEveryoneRegistersEachChunk() throws Exception {
    // 70000 bytes gives 3 chunks: 32768 + 32768 + 4464. The last runs from 65536 to 70000, at
    // position 3.
    byte[] b = bytes(70000);
    share(added("sunset.jpg", b));
    MediaLibraryFile f = record("sunset.jpg");
    assertEquals(1, f.shareStatus);
    assertEquals(-1, f.groupId);
    assertEquals("Sunset", f.title);
    String info = ((SharedChunksStore) AppHarness.app.getRS((byte) 5)).getChunkInfo(md5(b, 65536, 70000), "|");
    // The chunk info is path, fileId, chunk position and shareId, joined by the given separator.
    assertEquals(PHOTOS + "sunset.jpg|" + f.fileId + "|3|" + f.shareId, info);
    // Once shared, the metadata file written for the share is no longer on disk.
    assertFalse(new File(AppHarness.home, ".microemulator/filesystem/c/photos/MBIT/sunset.jpg_RSID_" + f.rsid + ".mbit").exists());
    UiDriver.press(AppHarness.waitFor(MediaLibraryList.class), "Back");
    AppHarness.waitFor(MyFilesMainScreen.class);
  }

  @Test
  public void unshareRemovesTheShare() throws Exception {
    byte[] b = bytes(40000);
    share(added("unshare.jpg", b));
    long shareId = record("unshare.jpg").shareId;
    MediaLibraryList l = images("unshare.jpg");
    UiDriver.pick(l, "Un-share");
    alert("File is not shared anymore.");
    assertEquals(0, record("unshare.jpg").shareStatus);
    assertNull(((SharedChunksStore) AppHarness.app.getRS((byte) 5)).getChunkInfo(md5(b, 0, 32768), "|"));
    assertTrue(shareGone(shareId));
  }

  @Test
  public void publishAndUnpublish() throws Exception {
    MediaLibraryList l = added("tower.jpg", bytes(5000));
    UiDriver.pick(l, "Publish");
    PublishForm form = AppHarness.waitFor(PublishForm.class);
    AppHarness.fill(form, "Title", "Tower");
    AppHarness.fill(form, "Keyword", "city night");
    UiDriver.press(form, "OK");
    alert("Thank you for publishing");
    UiDriver.press(AppHarness.waitFor(MediaLibraryList.class), "Back");
    AppHarness.waitFor(MyFilesMainScreen.class);
    assertEquals(2, record("tower.jpg").shareStatus);
    PublishedItem item = ((ChannelItemStore) AppHarness.app.getRS((byte) 9)).getChannelItem(PHOTOS + "tower.jpg");
    String rss = AppHarness.call("/mc/ch/" + AppHarness.app.getSettings().chanId);
    assertTrue(rss, rss.contains("<title>Tower</title>") && rss.contains("content/" + item.details.itemId + "/tower.jpg"));

    UiDriver.pick(images("tower.jpg"), "Un-publish");
    alert("File is not published anymore.");
    assertEquals(0, record("tower.jpg").shareStatus);
    assertNull(((ChannelItemStore) AppHarness.app.getRS((byte) 9)).getChannelItem(PHOTOS + "tower.jpg"));
    assertFalse(AppHarness.call("/mc/ch/" + AppHarness.app.getSettings().chanId).contains("<title>Tower</title>"));
  }

  @Test
  public void removeFromLibraryUnsharesASharedFile() throws Exception {
    UiDriver.pick(added("plain.jpg", bytes(100)), "Remove from Library");
    alert("The file has been removed from the library!");
    assertEquals(-1, row(AppHarness.waitFor(MediaLibraryList.class), "plain.jpg"));
    assertNull(record("plain.jpg"));

    share(added("shared.jpg", bytes(100)));
    long shareId = record("shared.jpg").shareId;
    // images() starts from the main menu, so go home first.
    AppHarness.app.getDisplayManager().returnHome();
    MediaLibraryList l = images("shared.jpg");
    UiDriver.pick(l, "Remove from Library");
    Alert confirm = AppHarness.waitFor(Alert.class);
    UiDriver.press(confirm, "Continue");
    // Waits for the confirmation to be replaced; otherwise alert() could find it still on screen.
    next(Alert.class, confirm);
    alert("File is not shared anymore.");
    assertNull(record("shared.jpg"));
    // The list on screen is updated in place, with no new instance.
    assertEquals(-1, row(l, "shared.jpg"));
    assertTrue(shareGone(shareId));
  }

  @Test
  public void detailsShowSizeAndGroup() throws Exception {
    share(added("detail.jpg", bytes(2048)));
    UiDriver.press(images("detail.jpg"), "Details");
    Form f = AppHarness.waitFor(FileDetailsForm.class);
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < f.size(); i++) s.append(((javax.microedition.lcdui.StringItem) f.get(i)).getText());
    // The prefix "File size: 2" holds whether 2048 bytes is shown in bytes or in kilobytes.
    assertTrue(s.toString(), s.toString().contains("Filename: detail.jpg") && s.toString().contains("File size: 2")
        && s.toString().contains("Shared to: Everyone"));
  }

  @Test
  public void openShowsTheViewerOrDropsAMissingFile() throws Exception {
    File png = file("view.png", new byte[0]);
    // The empty write creates the folder. ImageIO then writes a real 8 × 8 PNG, so the viewer has
    // something to decode.
    ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
    ml.addFile(PHOTOS + "view.png", (byte) 0);
    UiDriver.press(images("view.png"), "Open File");
    alert("File may take some time");
    assertTrue(ImageViewer.previewOk);
    assertEquals("view.png", AppHarness.waitFor(ImageViewer.class).getTitle());

    Files.write(new File(AppHarness.home, ".microemulator/filesystem/c/music/song.wav").toPath(), bytes(100));
    ml.addFile("file:///c/music/song.wav", (byte) 1);
    UiDriver.select(menu, 2);
    UiDriver.select(AppHarness.waitFor(MyFilesMainScreen.class), 1);
    MediaLibraryList music = next(MediaLibraryList.class, null);
    music.setSelectedIndex(row(music, "song.wav"), true);
    UiDriver.press(music, "Open File");
    alert("File may take some time");
    MediaPlayerForm player = AppHarness.waitFor(MediaPlayerForm.class);
    assertEquals("song.wav", player.getTitle());
    // the host's sampled-audio player has no volume control: it plays all the same
    assertTrue(MediaPlayerForm.playable && UiDriver.labels(player).contains("Stop playing"));

    MediaLibraryList l = added("gone.jpg", bytes(10));
    // The file goes after it was added, so opening it offers to drop the record, and Confirm drops
    // it.
    new File(AppHarness.home, ".microemulator/filesystem/c/photos/gone.jpg").delete();
    UiDriver.press(l, "Open File");
    UiDriver.press(AppHarness.waitFor(Alert.class), "Confirm");
    assertEquals(-1, row(AppHarness.waitFor(MediaLibraryList.class), "gone.jpg"));
    assertNull(record("gone.jpg"));
  }

  @Test
  public void shareMetadataHasOneChecksumPerChunk() throws Exception {
    byte[] b = bytes(70000);
    file("meta.jpg", b);
    // The arguments are folder, file name, title, description and rsid. The result is the metadata
    // path, MBIT/<name>_RSID_<rsid>.mbit.
    String path = ml.createShareMetadata(PHOTOS, "meta.jpg", "T", "K", 7);
    assertEquals(PHOTOS + "MBIT/meta.jpg_RSID_7.mbit", path);
    String xml = new String(Files.readAllBytes(new File(AppHarness.home, ".microemulator/filesystem/c/photos/MBIT/meta.jpg_RSID_7.mbit").toPath()));
    // For 70000 bytes the file checksum covers the whole file, and each chunk gets its own
    // checksum.
    assertEquals("<mbit version=\"2\"><share><file><name>meta.jpg</name><type>image/jpeg</type><size>70000</size><checksum>" + b64(b, 0, 70000)
        + "</checksum><chunks><chunk><checksum>" + b64(b, 0, 32768) + "</checksum></chunk><chunk><checksum>" + b64(b, 32768, 65536)
        + "</checksum></chunk><chunk><checksum>" + b64(b, 65536, 70000) + "</checksum></chunk></chunks></file><title>T</title>"
        + "<description>K</description></share></mbit>", xml);

    byte[] big = bytes(600000);
    file("big.jpg", big);
    ml.createShareMetadata(PHOTOS, "big.jpg", "T", "K", 8);
    xml = new String(Files.readAllBytes(new File(AppHarness.home, ".microemulator/filesystem/c/photos/MBIT/big.jpg_RSID_8.mbit").toPath()));
    // 600000 bytes makes 19 chunks. The file checksum covers only the first two (0..65536) and the
    // last two (557056..600000), 108480 bytes in all.
    byte[] ends = new byte[65536 + 600000 - 17 * 32768];
    System.arraycopy(big, 0, ends, 0, 65536);
    System.arraycopy(big, 17 * 32768, ends, 65536, 600000 - 17 * 32768);
    assertTrue(xml.contains("<size>600000</size><checksum>" + b64(ends, 0, ends.length) + "</checksum>"));
    assertEquals(19, xml.split("<chunk>").length - 1);
    // The last chunk is 589824..600000, 10176 bytes.
    assertTrue(xml.contains("<chunk><checksum>" + b64(big, 18 * 32768, 600000) + "</checksum></chunk></chunks>"));

    // markup in the text stays text
    ml.createShareMetadata(PHOTOS, "meta.jpg", "Fish & Chips", "<new>", 9);
    xml = new String(Files.readAllBytes(new File(AppHarness.home, ".microemulator/filesystem/c/photos/MBIT/meta.jpg_RSID_9.mbit").toPath()));
    assertTrue(xml, xml.endsWith("<title>Fish &amp; Chips</title><description>&lt;new&gt;</description></share></mbit>"));
  }

  @Test
  public void shareOfAMissingFileGivesAnErrorNotAnException() throws Exception {
    // A missing file gives this error string instead of a path, and a share URL asked for with no
    // metadata file is null.
    assertEquals("ERROR - Can't Create Metadata", ml.createShareMetadata(PHOTOS, "none.jpg", "T", "K", 10));
    assertNull(((ShareRequest) AppHarness.app.getMBitCSConnect((byte) 3)).shareUrl(-1, PHOTOS + "MBIT/none.mbit", false, (byte) 1));
  }
}
