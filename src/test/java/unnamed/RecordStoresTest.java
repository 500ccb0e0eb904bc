package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import javax.microedition.lcdui.Alert;
import org.junit.BeforeClass;
import org.junit.Test;
import tv.mbit.j2me.MBitJava;

/** The app's record stores, each written and read back through its own class on the host's RMS. */
public class RecordStoresTest {
  static MBitJava app;

  @BeforeClass
  public static void setUp() throws Exception {
    app = AppHarness.start();
  }

  @Test
  public void settingsAndLoginDetails() throws Exception {
    SettingsStore ss = (SettingsStore) app.getRS((byte) 1);
    Settings s = ss.loadSettings();
    s.maxDownloadConns = 3;
    s.picturesDefaultFolder = "file:///c/pics/";
    s.chanId = 77;
    s.https = true;
    s.sharingMode = 2;
    // updateSettings returns 1 on success, and loadSettings must then give back every field.
    assertEquals(1, ss.updateSettings(s));
    Settings r = ss.loadSettings();
    assertEquals(s.toString(), r.toString());
    r.isFirstStartUpOfApp = 0;
    assertEquals(1, ss.saveSettings(r)); // the one record is overwritten
    assertEquals(1, ss.getNumRecords());
    assertEquals(0, ss.loadSettings().isFirstStartUpOfApp);

    LoginDetailsStore ls = (LoginDetailsStore) app.getRS((byte) 2);
    // Start with no login details; with none stored, getLoginDetails is null.
    ls.removeLoginDetails();
    assertNull(ls.getLoginDetails());
    ls.saveLoginDetails("ann", "pw", "sip:ann", AppHarness.IMEI, (byte) 1, "a@x", "sippw", "tok", "");
    // A second save replaces the first, so the store keeps one record.
    ls.saveLoginDetails("ann", "pw2", "sip:ann", AppHarness.IMEI, (byte) 0, "a@x", "sippw", "tok", "");
    assertEquals(1, ls.getNumRecords());
    LoginDetails d = ls.getLoginDetails();
    assertEquals("ann pw2 sip:ann " + AppHarness.IMEI + " 0 a@x sippw tok", d.username + " " + d.password + " " + d.sipAddress
        + " " + d.deviceId + " " + d.type + " " + d.sipUser + " " + d.sipPassword + " " + d.email);
    // An update also replaces every field, empty strings included.
    ls.updateLoginDetails("bob", "pw3", "", AppHarness.IMEI, (byte) 2, "", "", "");
    d = ls.getLoginDetails();
    assertEquals("bob", d.username);
    assertEquals(2, d.type);
    ls.removeLoginDetails();
    assertNull(ls.getLoginDetails());
    ((AccessMgmtController) app.getController((byte) 0)).saveLoginDetails("cat", "pw", "", AppHarness.IMEI, (byte) 1, "", "", "", "");
    // Gives a failed save time to show its alert before the check.
    Thread.sleep(500);
    assertFalse(AppHarness.current() instanceof Alert); // the record added again has id 2, and is saved
    ls.saveLoginDetails("cat", "pw4", "", AppHarness.IMEI, (byte) 1, "", "", "", "");
    assertEquals("pw4", ls.getLoginDetails().password);
    ls.updateLoginDetails("dan", "pw5", "", AppHarness.IMEI, (byte) 1, "", "", "");
    assertEquals("dan", ls.getLoginDetails().username);
  }

  @Test
  public void writesFromAnOffsetAndAddsNoSettingsWithoutAFolder() throws Exception {
    RecordStoreManager m = new RecordStoreManager("OffsetRS");
    int id = m.addRecord(new byte[] {1, 2, 3}, 0, 3);
    // Writes the data from offset 1 on, so the record becomes {8, 7}.
    m.updateRecord(id, new byte[] {9, 8, 7}, 1);
    assertArrayEquals(new byte[] {8, 7}, m.recordStore.getRecord(id));
    RecordStoreBase m2 = new RecordStoreBase("OffsetRS2");
    id = m2.addRecord(new byte[] {1, 2, 3}, 0, 3);
    // Offset 2 leaves only {7}.
    m2.setRecord(id, new byte[] {9, 8, 7}, 2);
    assertArrayEquals(new byte[] {7}, m2.getRecord(id));

    SettingsStore empty = new SettingsStore("NewSettingsRS", ((SettingsStore) app.getRS((byte) 1)).logger);
    Settings s = new Settings();
    s.musicDefaultFolder = null; // a phone without fileconn.dir.music
    // A null music folder makes saveSettings return -1 and add no record.
    assertEquals(-1, empty.saveSettings(s));
    assertEquals(0, empty.getNumRecords());
  }

  @Test
  public void fileAndChunkDownloads() {
    FileDownloadStore fs = (FileDownloadStore) app.getRS((byte) 3);
    int a = fs.addFileDownload(new FileDownload(fs.getNextRecordId(), 501, 601, (byte) 0, "a.jpg", "image/jpeg", 3));
    int b = fs.addFileDownload(new FileDownload(fs.getNextRecordId(), 502, 602, (byte) 1, "b.mp3", "audio/mpeg", 1));
    FileDownload f = fs.getFileDownload(501, 601);
    assertEquals(a, f.rsId);
    assertEquals("a.jpg image/jpeg 3 0", f.fileName + " " + f.mimeType + " " + f.totalNumOfChunks + " " + f.downloadStatus);
    // A lookup needs both ids to match, so 501 with 602 finds nothing.
    assertNull(fs.getFileDownload(501, 602));
    assertEquals(2, fs.getAllFileDownloads().size());
    Vector open = fs.getIncompleteFileDownloads();
    assertEquals(1, open.size());
    assertEquals(501, ((FileDownload) open.elementAt(0)).fileId);

    ChunkDownloadStore cs = (ChunkDownloadStore) app.getRS((byte) 4);
    int[] ids = new int[3];
    for (int i = 0; i < 3; i++) {
      // The sixth argument is the status: chunk 2 starts done, so chunks 1 and 3 are the
      // incomplete ones.
      ChunkDownload c = new ChunkDownload(cs.getNextRecordId(), 501, 601, i + 1, "sum" + i, i == 1 ? 1 : 0, 10 + i);
      c.ticketId = 70 + i;
      c.deviceId = 80;
      c.downloadBy = 1;
      ids[i] = cs.addChunkDownload(c);
    }
    // This chunk belongs to another download and must not show up in the 501/601 lists.
    cs.addChunkDownload(new ChunkDownload(cs.getNextRecordId(), 502, 602, 1, "other", 0, 20));
    Vector l = cs.getChunkDownloads(501, 601);
    assertEquals(3, l.size());
    for (int i = 0; i < 3; i++) {
      ChunkDownload c = (ChunkDownload) l.elementAt(i); // in chunk order
      assertEquals(ids[i] + " " + (i + 1) + " sum" + i + " " + (10 + i) + " " + (70 + i) + " 80 1",
          c.rsid + " " + c.pos + " " + c.checksum + " " + c.chunkId + " " + c.ticketId + " " + c.deviceId + " " + c.downloadBy);
    }
    assertEquals(2, cs.getIncompleteChunkDownloads(501, 601).size());
    Vector files = new Vector();
    files.addElement(f);
    files.addElement(fs.getFileDownload(502, 602));
    DownloadInfo di = (DownloadInfo) cs.getCurrentDownloads(files).elementAt(0);
    assertEquals("3 1", di.numOfChunks + " " + di.numOfChunksDownloaded);
    assertTrue(((DownloadInfo) cs.getCurrentDownloads(files).elementAt(1)).finishedAssembling);

    ChunkDownload c = (ChunkDownload) l.elementAt(0);
    c.downloadStatus = 1;
    cs.updateChunkDownload(ids[0], c);
    // With chunk 1 now done, only chunk 3 is still incomplete.
    assertEquals(1, cs.getIncompleteChunkDownloads(501, 601).size());
    cs.removeChunkDownload(ids[2]);
    assertEquals(2, cs.getChunkDownloads(501, 601).size());

    f.downloadStatus = 1;
    fs.updateFileDownload(a, f);
    assertEquals(0, fs.getIncompleteFileDownloads().size());
    fs.deleteFileDownload(b);
    assertEquals(1, fs.getAllFileDownloads().size());
  }

  @Test
  public void sharedChunksMediaLibraryAndChannelItems() {
    SharedChunksStore sc = (SharedChunksStore) app.getRS((byte) 5);
    MediaLibraryFile f = new MediaLibraryFile("file:///c/photos/", "a.jpg", "Sunset", "Beach", 0, 501, 601, -1, (byte) 1);
    f.addEntry(10, 1, "AB12");
    f.addEntry(11, 2, "cd34");
    MediaLibraryFile g = new MediaLibraryFile("file:///c/music/", "b.mp3", "", "", 0, 502, 602, -1, (byte) 1);
    g.addEntry(20, 1, "ef56");
    sc.addChunks(f);
    sc.addChunks(g);
    // Checksum lookup ignores case: "AB12" is found as "ab12", and "cd34" as "CD34".
    assertEquals("file:///c/photos/a.jpg|501|1|601", sc.getChunkInfo("ab12", "|"));
    assertEquals("file:///c/photos/a.jpg;501;2;601", sc.getChunkInfo("CD34", ";"));
    // Only the chunks of 501/601 go; the music file's chunk stays.
    sc.removeChunkRecords(501, 601);
    assertNull(sc.getChunkInfo("ab12", "|"));
    assertNull(sc.getChunkInfo("cd34", "|"));
    assertEquals("file:///c/music/b.mp3|502|1|602", sc.getChunkInfo("ef56", "|"));

    assertTrue(app.getRS((byte) 6) instanceof ImageLibraryStore && app.getRS((byte) 7) instanceof MusicLibraryStore);
    // Stores 6 to 8 share MediaLibraryStoreBase, so each gets the same checks.
    for (byte n = 6; n <= 8; n++) {
      MediaLibraryStoreBase ml = (MediaLibraryStoreBase) app.getRS(n);
      int count = ml.getAllRecords().size();
      f.rsid = ml.getNextRecordId();
      f.fileId = 500 + n;
      assertEquals(f.rsid, ml.addRecord(f));
      // Path lookup ignores case, so "A.jpg" finds the record saved as "a.jpg".
      MediaLibraryFile r = ml.getMediaLibraryFileByPath("file:///c/photos/A.jpg");
      assertEquals(f.toString(), r.toString());
      assertEquals(f.rsid, ml.getMediaLibraryFile(500 + n).rsid);
      f.title = "Dusk";
      f.shareStatus = 0;
      ml.updateRecord(f.rsid, f);
      assertEquals(f.toString(), ml.getMediaLibraryFileByRsid(f.rsid).toString());
      // updateRecord replaces a record and adds none.
      assertEquals(count + 1, ml.getAllRecords().size());
      ml.removeRecordByPath("file:///c/photos/a.jpg");
      assertNull(ml.getMediaLibraryFileByPath("file:///c/photos/a.jpg"));
      assertEquals(count, ml.getAllRecords().size());
    }

    ChannelItemStore cs = (ChannelItemStore) app.getRS((byte) 9);
    PublishedItem item = new PublishedItem();
    item.directory = "file:///c/photos/";
    item.details.fileName = "a.jpg";
    item.details.title = "Sunset";
    item.details.description = "Beach";
    item.details.itemId = 1234;
    item.details.commentsUrl = "http://c/1234";
    // The key is directory plus file name, the full path getChannelItem takes.
    assertTrue(cs.saveChannelItem(item) > 0);
    PublishedItem r = cs.getChannelItem("file:///c/photos/a.jpg");
    assertEquals(item.getKey(), r.getKey());
    assertEquals("Sunset Beach 1234 http://c/1234", r.details.title + " " + r.details.description + " " + r.details.itemId + " " + r.details.commentsUrl);
    assertNull(cs.getChannelItem("file:///c/photos/b.jpg"));
    cs.removeChannelItem(item.getKey());
    assertNull(cs.getChannelItem(item.getKey()));
  }
}
