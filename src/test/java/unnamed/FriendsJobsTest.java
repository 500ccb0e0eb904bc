package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.UiDriver;
import org.junit.BeforeClass;
import org.junit.Test;

/** Friends jobs: friend groups, their members, and invites by SMS and from the address book. */
public class FriendsJobsTest {
  static MainMenu menu;
  static String otherSession;
  static DatagramSocket friendPhone;

  @BeforeClass
  public static void startAndLogin() throws Exception {
    AppHarness.start();
    AppHarness.createAccount("alice", "secret");
    AppHarness.call("/cs/access.do?method=createUser&username=bob&password=x&deviceUid=B1");
    AppHarness.call("/cs/access.do?method=createUser&username=carol&password=x&deviceUid=C1&sipAddress=sip:carol@example.com");
    // alice's second phone, to change her friend lists beside the app and to read them back
    AppHarness.call("/cs/access.do?method=addDevice&username=alice&password=secret&deviceUid=A2");
    // The session id of the second phone's login, which friendDo uses.
    Matcher m = Pattern.compile("<session><id>(\\d+)").matcher(
        AppHarness.call("/cs/access.do?method=login&username=alice&password=secret&deviceUid=A2"));
    assertTrue(m.find());
    otherSession = m.group(1);
    menu = AppHarness.login("alice", "secret");
    // the SMS stand-in sends to UDP base + SMS port; from now on that is the friend's phone, not the app
    friendPhone = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
    // A 10-second timeout makes received() fail instead of hanging when no SMS comes.
    friendPhone.setSoTimeout(10000);
    // base is the socket's port minus 7500, so base + SMS port lands on friendPhone when the SMS
    // port is 7500.
    System.setProperty("sms.loopback.base", String.valueOf(friendPhone.getLocalPort() - 7500));
  }

  /** A friend.do request from alice's second phone. */
  static String friendDo(String query) throws Exception {
    // query begins with the method name, and further parameters follow with &.
    return AppHarness.call("/cs/friend.do?sessionId=" + otherSession + "&method=" + query);
  }

  /** The group as alice's second phone lists it, from its name to its end ("" if there is none). */
  static String onServer(String name) throws Exception {
    String all = friendDo("listFriendList");
    // Names are matched as the server writes them, so "&" must be given as "&amp;".
    int at = all.indexOf("<name>" + name + "</name>");
    // The cut stops at the next </friendList>, so a contains() check sees only this group's
    // members.
    return at < 0 ? "" : all.substring(at, all.indexOf("</friendList>", at));
  }

  static String newGroup(String name) throws Exception {
    // The first <id> in the answer is taken as the new group's id.
    Matcher m = Pattern.compile("<id>(\\d+)").matcher(friendDo("addFriendList&description=&name=" + name));
    assertTrue(m.find());
    return m.group(1);
  }

  /** Waits for a screen other than old with this title (setCurrent takes effect later). */
  static Displayable next(Displayable old, String title) throws InterruptedException {
    for (int i = 0; i < 200; i++) {
      Displayable d = AppHarness.current();
      // Alerts and null are skipped, so an alert over the target screen does not end the wait
      // early.
      if (d != old && !(d instanceof Alert) && d != null && title.equals(d.getTitle())) {
        return d;
      }
      Thread.sleep(50);
    }
    // Reached after 200 polls of 50 ms (10 s). The message names the title actually shown.
    throw new AssertionError("expected " + title + " but " + AppHarness.current().getTitle());
  }

  /** Waits for an alert, checks its text and dismisses it. */
  static void alert(String text) throws InterruptedException {
    Alert a = AppHarness.waitFor(Alert.class);
    assertEquals(text, a.getString());
    // The alert's command labels, trimmed, must name its only command.
    UiDriver.press(a, UiDriver.labels(a).trim());
  }

  static java.util.List<String> rows(Displayable d) {
    List l = (List) d;
    String[] r = new String[l.size()];
    for (int i = 0; i < r.length; i++) {
      r[i] = l.getString(i);
    }
    return Arrays.asList(r);
  }

  /** From a fresh login to My Friends. */
  static List myFriends() throws Exception {
    Displayable before = AppHarness.freshLogin("alice", "secret");
    // Item 4 of the main menu leads to My Friends.
    UiDriver.select(menu, 4);
    return (List) next(before, "My Friends");
  }

  /** The job's list stays with no alert after it, and Back goes to the screen titled before; returns the list. */
  static Displayable thenBack(String title, String before) throws Exception {
    Displayable list = next(null, title);
    // One second for any late alert or screen change. The list must still be current after it.
    Thread.sleep(1000);
    assertSame(list, AppHarness.current());
    UiDriver.press(list, "Back");
    next(list, before);
    return list;
  }

  @Test
  public void myFriendsLoadsTheGroupsFromTheServer() throws Exception {
    newGroup("Work");
    assertTrue(rows(myFriends()).contains("Work"));
  }

  @Test
  public void createGroup() throws Exception {
    List groups = myFriends();
    UiDriver.select(groups, 0);
    Form create = (Form) next(groups, "Add Group");
    AppHarness.fill(create, "Group Name", "Family");
    UiDriver.press(create, "OK");
    alert("Group is added.");
    assertTrue(rows(thenBack("My Friends", menu.getTitle())).contains("Family"));
    assertFalse(onServer("Family").isEmpty());
  }

  @Test
  public void renameGroup() throws Exception {
    newGroup("Club");
    List groups = myFriends();
    groups.setSelectedIndex(rows(groups).indexOf("Club"), true);
    UiDriver.pick(groups, "Edit");
    Form edit = (Form) next(groups, "Edit Group");
    AppHarness.fill(edit, "Group Name", "Chess");
    UiDriver.press(edit, "Edit");
    alert("Group info is edited.");
    java.util.List<String> shown = rows(thenBack("My Friends", menu.getTitle()));
    assertTrue(shown.contains("Chess") && !shown.contains("Club"));
    assertFalse(onServer("Chess").isEmpty());
  }

  @Test
  public void groupNamesWithSpacesAndAmpersands() throws Exception {
    List groups = myFriends();
    UiDriver.select(groups, 0);
    Form create = (Form) next(groups, "Add Group");
    AppHarness.fill(create, "Group Name", "Tom & Jerry");
    UiDriver.press(create, "OK");
    alert("Group is added.");
    groups = (List) next(create, "My Friends");
    assertTrue(rows(groups).contains("Tom & Jerry"));
    // The server lists the name with & escaped as &amp;.
    assertFalse(onServer("Tom &amp; Jerry").isEmpty());

    groups.setSelectedIndex(rows(groups).indexOf("Tom & Jerry"), true);
    UiDriver.pick(groups, "Edit");
    Form edit = (Form) next(groups, "Edit Group");
    AppHarness.fill(edit, "Group Name", "Rock & Roll");
    UiDriver.press(edit, "Edit");
    alert("Group info is edited.");
    assertFalse(onServer("Rock &amp; Roll").isEmpty());
  }

  @Test
  public void removeGroup() throws Exception {
    newGroup("Old");
    List groups = myFriends();
    groups.setSelectedIndex(rows(groups).indexOf("Old"), true);
    UiDriver.pick(groups, "Remove Group");
    alert("Group is removed.");
    assertFalse(rows(thenBack("My Friends", menu.getTitle())).contains("Old"));
    assertEquals("", onServer("Old"));
  }

  static Displayable friendsOf(String group) throws Exception {
    List groups = myFriends();
    UiDriver.select(groups, rows(groups).indexOf(group));
    return next(groups, "Friends");
  }

  @Test
  public void viewAndAddFriends() throws Exception {
    String id = newGroup("Pals");
    friendDo("addMember&listId=" + id + "&username=bob");
    Displayable friends = friendsOf("Pals");
    assertEquals(Arrays.asList("bob"), rows(friends));

    UiDriver.press(friends, "Add Friend");
    Form add = (Form) next(friends, "Add Friend");
    AppHarness.fill(add, "Username", "sip:carol@example.com");
    UiDriver.press(add, "OK");
    alert("Friend is added.");
    assertEquals(Arrays.asList("bob", "carol"), rows(thenBack("Friends", "My Friends")));
    thenBack("My Friends", menu.getTitle());
    assertTrue(onServer("Pals").contains("<username>carol</username>"));

    // the server answers 7004 for a friend already in the list
    friends = friendsOf("Pals");
    UiDriver.press(friends, "Add Friend");
    add = (Form) next(friends, "Add Friend");
    AppHarness.fill(add, "Username", "bob");
    UiDriver.press(add, "OK");
    alert("Friend is already in this list.");
  }

  @Test
  public void removeFriend() throws Exception {
    String id = newGroup("Team");
    friendDo("addMember&listId=" + id + "&username=bob");
    friendDo("addMember&listId=" + id + "&username=carol");
    Displayable friends = friendsOf("Team");
    ((List) friends).setSelectedIndex(0, true);
    UiDriver.pick(friends, "Remove Friend");
    alert("Friend is removed.");
    assertEquals(Arrays.asList("carol"), rows(thenBack("Friends", "My Friends")));
    thenBack("My Friends", menu.getTitle());
    String team = onServer("Team");
    assertTrue(team.contains("<username>carol</username>") && !team.contains("<username>bob</username>"));
  }

  static Displayable invitePicker() throws Exception {
    List groups = myFriends();
    UiDriver.press(groups, "Invite Friend");
    return next(groups, "Invite Friend");
  }

  /** The next SMS the friend's phone receives: "sms://number" and the text on the next line. */
  static String received() throws Exception {
    // A text over 4096 bytes is cut to the buffer.
    DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
    friendPhone.receive(p);
    return new String(p.getData(), 0, p.getLength(), "UTF-8");
  }

  @Test
  public void inviteBySms() throws Exception {
    UiDriver.select((List) invitePicker(), 0);
    InviteFriendForm form = AppHarness.waitFor(InviteFriendForm.class);
    AppHarness.fill(form, "Please enter", "+15550001");
    UiDriver.press(form, "Ok");
    alert("A SMS invitation has been sent to your friend.");
    String sms = received();
    assertTrue(sms, sms.startsWith("sms://+15550001\n") && sms.contains("alice"));
  }

  @Test
  public void inviteFromTheAddressBook() throws Exception {
    File book = new File(AppHarness.home, "contacts.txt");
    // Each line is last;first;number, with an optional fourth field for the number's type. Only
    // Jane's number is marked mobile.
    Files.write(book.toPath(), "Doe;Jane;+15555550101;mobile\nSmith;Alex;+15555550103\n".getBytes("UTF-8"));
    System.setProperty("pim.contacts.file", book.getPath());
    UiDriver.select((List) invitePicker(), 1);
    InviteFriendList contacts = AppHarness.waitFor(InviteFriendList.class);
    // Contacts are listed first name then last name, in file order.
    assertEquals(Arrays.asList("Jane Doe", "Alex Smith"), rows(contacts));

    UiDriver.select(contacts, 1);
    InviteContactForm form = AppHarness.waitFor(InviteContactForm.class);
    assertFalse("only a mobile number can be invited", UiDriver.labels(form).contains("Invite"));
    UiDriver.press(form, "Back");

    UiDriver.select(AppHarness.waitFor(InviteFriendList.class), 0);
    form = AppHarness.waitFor(InviteContactForm.class);
    UiDriver.press(form, "Invite");
    alert("A SMS invitation has been sent to your friend.");
    String sms = received();
    assertTrue(sms, sms.startsWith("sms://+15555550101\n") && sms.contains("alice"));
  }

  @Test
  public void anAddressBookThatCannotBeOpenedListsNoContacts() throws Exception {
    // a folder in place of the contacts file: the stand-in cannot read it and openPIMList throws
    System.setProperty("pim.contacts.file", AppHarness.home.getPath());
    // false makes the picker read the contacts file again rather than keep a list from an earlier
    // test.
    AppHarness.app.setContactRetrieved(false);
    try {
      Displayable picker = invitePicker();
      UiDriver.select((List) picker, 1);
      InviteFriendList contacts = AppHarness.waitFor(InviteFriendList.class);
      assertEquals(0, contacts.size());
      UiDriver.press(contacts, "Back");
      next(contacts, "Invite Friend");
    } finally {
      // Reset again so a later test does not keep the empty list.
      AppHarness.app.setContactRetrieved(false);
    }
  }
}
