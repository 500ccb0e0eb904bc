package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Base64;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import tv.mbit.j2me.MBitJava;

/** The app's XML parsers on the replies of the replacement server, and the pull reader they rest on. */
// In name order: the share is removed last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class XmlParsersTest {
  static MBitJava app;
  /**
   * Body of the one chunk; its MD5 goes into the share and the upload is checked against it.
   */
  static final byte[] DATA = "chunk body".getBytes();
  static long annSession, bobSession, shareId;
  static String shareReply, sum;

  @BeforeClass
  public static void setUp() throws Exception {
    app = AppHarness.start();
    // msisdn 555 and device class N70 come back in ann's download ticket.
    AppHarness.call("/cs/access.do?method=createUser&username=ann&password=pw&msisdn=555&deviceUid=d1&deviceClass=N70");
    AppHarness.call("/cs/access.do?method=createUser&username=bob&password=pw&firstName=Bob&deviceUid=d2");
    annSession = login("ann", "d1").sessionId;
    bobSession = login("bob", "d2").sessionId;
    // %032x keeps leading zeros: a 16-byte MD5 always gives 32 hex digits.
    sum = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(DATA))); // hex, as the server hands it on
    // An offline share; the checksums go in Base64 and come back in hex, as the chunk and file
    // checks assert.
    shareReply = post("/cs/share.do", "method=share&sessionId=" + annSession + "&onlineShare=false&meta=<name>a.jpg</name><type>image/jpeg</type>"
        + "<size>10</size><checksum>8A0=</checksum><title>Sunset & sea</title><description>Beach</description><chunks><chunk><checksum>"
        + Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(DATA)) + "</checksum></chunk></chunks>");
    // Every later test uses this share id.
    shareId = share().shareData.shareId;
  }

  static ApiResponse login(String user, String dev) throws Exception {
    String r = AppHarness.call("/cs/access.do?method=login&username=" + user + "&password=pw&deviceUid=" + dev);
    return ((AccessMgmtXmlParser) app.getXMLParser((byte) 0)).parseResponse(r, (byte) 0);
  }

  static ShareXmlSchema share() {
    return ((ShareXmlParser) app.getXMLParser((byte) 5)).parseShare(shareReply);
  }

  static String post(String path, String body) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHarness.server.getPort() + path).openConnection();
    c.setDoOutput(true);
    // .do paths take form posts, chunk uploads take raw bytes.
    c.setRequestProperty("Content-Type", path.endsWith(".do") ? "application/x-www-form-urlencoded" : "application/octet-stream");
    try (OutputStream o = c.getOutputStream()) {
      // ISO-8859-1 maps each char to one byte, so DATA passed through a String arrives unchanged.
      o.write(body.getBytes("ISO-8859-1"));
    }
    // "\A" makes the whole body one token.
    return new java.util.Scanner(c.getInputStream(), "ISO-8859-1").useDelimiter("\\A").next();
  }

  @Test
  public void accessLoginCarriesSessionAndProxyChunksAndErrorCodes() throws Exception {
    AppHarness.server.setRelease("2.1", 20080101);
    // Waits for a relogin to carry the new session id.
    ApiResponse r = login("ann", "d1"); // relogin after an offline share: its chunk is to be put to the proxy
    assertEquals("1000", r.code);
    assertEquals("Welcome ann", r.message);
    assertEquals("2.1 20080101", r.softwareVersion + " " + r.releaseDate);
    assertTrue(r.sessionId > annSession);
    assertEquals("127.0.0.1", r.ipAddress);
    // Nothing is waiting to be fetched from the proxy.
    assertEquals(0, r.getFromProxy.size());
    Chunk c = (Chunk) r.putToProxy.elementAt(0);
    Chunk s = (Chunk) share().shareData.chunks.elementAt(0);
    assertEquals(s.chunkId, c.chunkId);
    assertEquals(s.checksum, c.checksum);
    // Keeps the newest session for the later tests.
    annSession = r.sessionId;
    AccessMgmtXmlParser p = (AccessMgmtXmlParser) app.getXMLParser((byte) 0);
    String wrong = AppHarness.call("/cs/access.do?method=login&username=ann&password=no&deviceUid=d1");
    r = p.parseResponse(wrong, (byte) 1);
    assertEquals("2003", r.code);
    assertEquals("Wrong password", r.message);
    // An upper-case CODE tag is still read.
    assertEquals("2002", p.parseResponse("<response><CODE>2002</CODE><message>Invalid username</message></response>", (byte) 4).code);
    assertNull(p.parseResponse("<response><code>1000</code>", (byte) 0)); // malformed: the ParseException is shown
  }

  @Test
  public void shareAndChunkRepliesAndTheirErrors() throws Exception {
    ShareXmlParser p = (ShareXmlParser) app.getXMLParser((byte) 5);
    ShareXmlSchema s = share();
    assertEquals("1000", s.code);
    FileMetadata f = s.shareData;
    assertEquals("Sunset & sea", f.title);
    assertEquals("Beach", f.keywords);
    assertEquals("a.jpg", f.fileName);
    assertEquals("image/jpeg", f.mimeType);
    assertEquals(10, f.length);
    assertEquals("f00d", f.checksum);
    assertTrue(f.fileId > f.shareId);
    Chunk c = (Chunk) f.chunks.elementAt(0);
    // Chunk positions start at 1.
    assertEquals(1, c.pos);
    assertEquals(sum, c.checksum);

    GetChunksShareSchema g = p.parseGetChunksShare(AppHarness.call("/cs/share.do?method=getChunksShare&sessionId=" + bobSession + "&shareId=" + shareId));
    assertEquals("1000", g.code);
    DownloadTicket t = (DownloadTicket) g.chunks.elementAt(0);
    assertEquals(c.chunkId, t.chunkId);
    assertEquals(1003, t.code); // ann's phone holds it and will upload it
    assertTrue(t.ticketId > 0 && t.deviceId > 0);

    GetChunkSchema k = p.parseGetChunk(AppHarness.call("/cs/share.do?method=getChunk&sessionId=" + bobSession + "&chunkId=" + c.chunkId));
    assertEquals("1003", k.code);
    assertEquals("waiting for source", k.message);
    assertEquals(t.ticketId, k.ticket.ticketId);
    assertEquals(t.deviceId, k.ticket.deviceId);
    assertEquals("N70", k.ticket.deviceClass);
    assertEquals("555", k.ticket.address);

    // A body that fails the checksum is refused and the chunk stays waiting.
    SimpleResponse u = p.parseUploadChunk(post("/ps/UploadChunk?ChunkId=" + c.chunkId, "tampered"));
    assertEquals("40003", u.code);
    assertEquals("Checksum mismatch", u.message);
    // The right body is taken, and getChunk then answers 1002.
    assertEquals("20000", p.parseUploadChunk(post("/ps/UploadChunk?ChunkId=" + c.chunkId, new String(DATA, "ISO-8859-1"))).code);
    assertEquals("1002", p.parseGetChunk(AppHarness.call("/cs/share.do?method=getChunk&sessionId=" + bobSession + "&chunkId=" + c.chunkId)).code);

    String notify = "/cs/share.do?method=notifyChunk&status=0&sessionId=" + bobSession + "&ticketId=";
    assertEquals("1000", p.parseNotifyChunk(AppHarness.call(notify + t.ticketId)).code);
    // The first notify used up the ticket.
    u = p.parseNotifyChunk(AppHarness.call(notify + t.ticketId));
    assertEquals("3005", u.code);
    assertEquals("Unknown ticket", u.message);
    assertEquals("1000", p.parseUnShare(AppHarness.call("/cs/share.do?method=unshare&sessionId=" + bobSession + "&shareId=" + shareId)).code);

    u = p.parseRemoveShare(AppHarness.call("/cs/share.do?method=removeShare&sessionId=" + bobSession + "&shareId=" + shareId));
    assertEquals("3006", u.code);
    assertEquals("Not the owner of the share", u.message);
    // Only the owner can remove the share; after that both getChunksShare and getShare report it
    // gone.
    assertEquals("1000", p.parseRemoveShare(AppHarness.call("/cs/share.do?method=removeShare&sessionId=" + annSession + "&shareId=" + shareId)).code);
    g = p.parseGetChunksShare(AppHarness.call("/cs/share.do?method=getChunksShare&sessionId=" + bobSession + "&shareId=" + shareId));
    assertEquals("3007", g.code);
    assertEquals("Share removed", g.message);
    s = p.parseShare(AppHarness.call("/cs/share.do?method=getShare&sessionId=" + bobSession + "&shareId=" + shareId));
    assertEquals("3009", s.code);
    assertEquals("Share not available", s.message);
  }

  @Test
  public void groupsAndFriendsRepliesAndTheirErrors() throws Exception {
    UserGroupsXmlParser p = (UserGroupsXmlParser) app.getXMLParser((byte) 3);
    String cs = "/cs/friend.do?sessionId=" + annSession + "&method=";
    ListGroup l = p.parseListGroup(AppHarness.call(cs + "addFriendList&name=Family&description=Close"));
    // The id of the new list, read from the addFriendList reply.
    long id = ((UserGroup) l.items.elementAt(0)).groupId;
    AddMemberXmlSchema a = p.parseAddMember(AppHarness.call(cs + "addMember&listId=" + id + "&username=bob"));
    assertEquals("1000", a.code);
    assertEquals("bob", a.memberInfo.username);
    assertEquals("Bob", a.memberInfo.firstName);
    assertTrue(a.memberInfo.id > 0);
    String again = AppHarness.call(cs + "addMember&listId=" + id + "&username=bob");
    a = p.parseAddMember(again);
    assertEquals("7004", a.code);
    assertEquals("Already in the friend list", a.message);
    // parseStatus reads the same code from the same reply.
    assertEquals("7004", p.parseStatus(again).code);
    assertEquals("1000", p.parseStatus(AppHarness.call(cs + "updateFriendList&listId=" + id + "&name=Kin&description=Near")).code);

    l = p.parseListGroup(AppHarness.call(cs + "listFriendList"));
    assertEquals("1000", l.code);
    UserGroup g = (UserGroup) l.items.elementAt(0);
    assertEquals(id, g.groupId);
    assertEquals("Kin", g.groupName);
    assertEquals("Near", g.groupDescription);
    assertEquals(3, g.groupType);
    Friend f = (Friend) g.members.elementAt(0);
    assertEquals("bob", f.username);
    assertTrue(f.id > 0);
    // Ann is not a member of her own list.
    SimpleResponse r = p.parseStatus(AppHarness.call(cs + "removeMember&listId=" + id + "&username=ann"));
    assertEquals("7005", r.code);
    assertEquals("Not in the friend list", r.message);
    // Session 1 is not a live session here.
    l = p.parseListGroup(AppHarness.call("/cs/friend.do?sessionId=1&method=listFriendList"));
    assertEquals("2000", l.code);
    assertEquals("Session expired", l.message);
  }

  @Test
  public void searchResultsWithAdvertAndError() throws Exception {
    SearchXmlParser p = (SearchXmlParser) app.getXMLParser((byte) 4);
    // Runs before shareAndChunkRepliesAndTheirErrors by name order, while the share still exists.
    SearchResponse r = p.parse(AppHarness.call("/cs/share.do?method=advancedSearch&friend=false&type=image&keys=sunset&pageNo=1&pageSize=10&sessionId=" + bobSession));
    assertEquals("1000", r.code);
    assertEquals(1, r.totalCount);
    // The one result plus the advert entry, which comes last.
    assertEquals(2, r.entries.size());
    SearchResult s = (SearchResult) r.entries.elementAt(0);
    assertEquals(shareId, s.shareId);
    assertTrue(s.fileId > shareId);
    assertEquals("Sunset & sea", s.title);
    assertEquals("Beach", s.description);
    assertEquals("a.jpg", s.fileName);
    assertEquals("image/jpeg", s.mimeType);
    assertEquals(10, s.fileSize);
    assertEquals(1, s.seedSize);
    SearchResult adv = (SearchResult) r.entries.elementAt(1);
    assertEquals("1 shared files found", adv.advDesc);
    assertTrue(adv.advUrl.startsWith("http://127.0.0.1:"));
    // An unknown group gives 7002 and no entries at all, not even the advert.
    r = p.parse(AppHarness.call("/cs/share.do?method=advancedSearch&friend=true&groupId=999&keys=x&pageNo=1&pageSize=10&sessionId=" + bobSession));
    assertEquals("7002", r.code);
    assertEquals("Friend list not found", r.message);
    assertEquals(0, r.entries.size());
  }

  @Test
  public void podcastEnvelopeAndCategoryTree() throws Exception {
    ResponseParser rp = (ResponseParser) app.getXMLParser((byte) 1);
    AuthUserXmlParser ap = (AuthUserXmlParser) app.getXMLParser((byte) 2);
    // AutoCreateChannel makes the channel checked below.
    String ok = AppHarness.call("/mc/pwi/AuthenticateUser.do?Username=ann&Password=pw&AutoCreateChannel=true");
    assertEquals("20000", rp.parse(ok).responseCode);
    AuthUser u = ap.parseAuthUser(ok);
    assertEquals("20000", u.responseCode);
    assertTrue(u.channelId > 0); // the channel made for ann
    String bad = AppHarness.call("/mc/pwi/AuthenticateUser.do?Username=ann&Password=no");
    ResponseInfo i = rp.parse(bad);
    assertEquals("40102", i.responseCode);
    assertEquals("Password error", i.errorMessage);
    // Both parsers read the same error message.
    assertEquals("Password error", ap.parseAuthUser(bad).errorMessage);
    assertEquals("40031", rp.parse(AppHarness.call("/mc/pwi/GetChannelsByCategoryId.do?CategoryId=99")).responseCode);

    XmlReader x = new XmlReader(new StringReader(AppHarness.call("/mc/pwi/GetCategoryTree.do")));
    CategoryParser.seekXmlTag(x, "category");
    CategoryNode root = CategoryParser.parseCategory(x);
    assertEquals("Root", root.name);
    assertEquals(3, root.children.size());
    CategoryNode news = (CategoryNode) root.children.elementAt(0);
    assertEquals(1, news.id);
    assertTrue(news.isLeaf);
    // A leaf has null children, not an empty vector.
    assertNull(news.children);
    CategoryNode ent = (CategoryNode) root.children.elementAt(1);
    assertEquals("Entertainment", ent.name);
    assertEquals("Comedy", ((CategoryNode) ent.children.elementAt(1)).name);
    assertEquals(5, root.getTotalChannelCount()); // the channels of the catalogue and ann's among the members'
    // A document cut off inside a child category gives null, not an exception.
    x = new XmlReader(new StringReader("<category><id>7</id><name>Cut</name><isleaf>false</isleaf><numofchannels>0</numofchannels><childcategory><category>"));
    CategoryParser.seekXmlTag(x, "category");
    assertNull(CategoryParser.parseCategory(x));
  }

  @Test
  public void readerEventsEntitiesEndOfDocumentAndMalformedInput() throws Exception {
    XmlReader x = new XmlReader(new StringReader("<?xml version=\"1.0\"?><!DOCTYPE r [<!ENTITY e \"v\">]><!-- c --><r a='x &amp; y' b=\"2\">"
        + "\n <i/>&lt;&#233;&#x41;&nbsp;<![CDATA[<raw>]]></r>"));
    // Entries of types and texts pair up by index, one for each read(); null marks an event with
    // no text.
    int[] types = {32, 2, 1, 64, 256, 64, 16, 128, 128, 16, 8, 8};
    // &lt;, &#233; and &#x41; are resolved and joined into one text, while the undeclared &nbsp;
    // stays as written; the CDATA section is a separate event.
    String[] texts = {"xml version=\"1.0\"", "DOCTYPE r [<!ENTITY e \"v\">]", " c ", null, "\n ", null, null, "<\u00e9A&nbsp;", "<raw>", null, null, null};
    for (int n = 0; n < types.length; n++) {
      ParseEvent e = x.read();
      assertEquals("event " + n, types[n], e.type);
      assertEquals("event " + n, texts[n], e.text);
      if (n == 3) {
        assertEquals("r", e.getName());
        // Entities in attribute values are resolved, and both quote styles are accepted.
        assertEquals("x & y", e.findByName("a").value);
        assertEquals("2", e.findByName("b").value);
      }
      if (n == 6) {
        assertEquals("i", e.getName());
      }
    }
    x = new XmlReader(new StringReader("<!-- c --> <r>t</r>"));
    x.skip();
    // peek() does not consume: read() returns an event of the same type.
    assertEquals(64, x.peek().type);
    assertEquals(64, x.read().type);
    // Mismatched end tag, unclosed inner element, unquoted attribute, entity without ";" and
    // unclosed root must each throw before the event that ends the loop.
    for (String bad : new String[] {"<r></s>", "<r><i></r>", "<r a=1/>", "<r>&amp</r>", "<r>"}) {
      x = new XmlReader(new StringReader(bad));
      try {
        while (x.read().type != 8) {
          continue;
        }
        fail("no error on " + bad);
      } catch (ParseException expected) {
        continue;
      }
    }
  }
}
