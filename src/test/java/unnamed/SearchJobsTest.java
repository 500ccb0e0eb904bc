package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.UiDriver;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Search online (everyone, a friend group, one friend) and What's Hot when it fails. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SearchJobsTest {
  /**
   * Shared with other test classes, which overwrite it after their own login.
   */
  static MainMenu menu;

  @BeforeClass
  public static void shareAndLogIn() throws Exception {
    AppHarness.start();
    OtherPhone bob = new OtherPhone("bob");
    // Forty matches for "tune" give two pages of twenty.
    for (int i = 1; i <= 40; i++) {
      bob.share("tune " + i, "tune" + i + ".mp3", "audio/mpeg", 10, false);
    }
    // Matches "tune" but is an image, so the music filter must leave it out.
    bob.share("tune cover", "cover.jpg", "image/jpeg", 10, false);
    bob.share("sunset by bob", "sunset.jpg", "image/jpeg", 10, false);
    // Carol's match for "sunset" must not show in the friend or group search, which cover only
    // bob.
    new OtherPhone("carol").share("sunset by carol", "sunset2.jpg", "image/jpeg", 10, false);
    // If the "&" ended the keyword, "salt " would match both salt shares and the list would have
    // three rows, not two.
    bob.share("salt & pepper", "salt.jpg", "image/jpeg", 10, false);
    bob.share("salt water", "sea.jpg", "image/jpeg", 10, false);
    AppHarness.createAccount("alice", "secret");
    // Logs in on the server directly to make the friend list "pals" with bob, before the app's own
    // login reads the groups.
    String s = OtherPhone.find(AppHarness.call("/cs/access.do?method=login&username=alice&password=secret&deviceUid="
        + AppHarness.IMEI), "<session><id>(\\d+)</id>");
    String list = OtherPhone.find(AppHarness.call("/cs/friend.do?method=addFriendList&sessionId=" + s + "&name=pals&description=x"),
        "<friendList[^>]*><id>(\\d+)</id>");
    AppHarness.call("/cs/friend.do?method=addMember&sessionId=" + s + "&listId=" + list + "&username=bob");
    menu = AppHarness.login("alice", "secret");
    // Waits at most 100 × 50 ms = 5 s for two groups, then goes on without failing.
    for (int i = 0; i < 100 && AppHarness.app.getDataManager().groups.size() < 2; i++) {
      Thread.sleep(50);
    }
  }

  /** Waits for a new screen of this class, other than the one given. */
  static <T> T waitForNew(Class<T> type, Object old) throws InterruptedException {
    // Polls for at most 200 × 50 ms = 10 s.
    for (int i = 0; i < 200; i++) {
      Displayable d = AppHarness.current();
      // A screen already shown before, reshown, does not count as new.
      if (type.isInstance(d) && d != old) {
        return type.cast(d);
      }
      Thread.sleep(50);
    }
    throw new AssertionError("expected a new " + type.getSimpleName() + " but " + AppHarness.current());
  }

  static SearchResultsScreen lastResults;

  /** Waits for the next result screen. */
  static SearchResultsScreen newResults() throws InterruptedException {
    // Remembers the screen, so the next call waits for a different one; static, so it carries over
    // between tests of this class.
    return lastResults = waitForNew(SearchResultsScreen.class, lastResults);
  }

  static SearchOnlineForm searchForm(String keyword, int type, int from) throws Exception {
    // Taken first, so a search form left open earlier is not mistaken for the new one.
    Displayable before = AppHarness.current();
    UiDriver.select(menu, 0);
    SearchOnlineForm form = waitForNew(SearchOnlineForm.class, before);
    AppHarness.fill(form, "Enter Keyword", keyword);
    ((ChoiceGroup) form.get(1)).setSelectedIndex(type, true);
    ((ChoiceGroup) form.get(2)).setSelectedIndex(from, true);
    UiDriver.press(form, "OK");
    return form;
  }

  @Test
  public void everyoneSearchPagesByTwentyWithDetails() throws Exception {
    searchForm("tune", 2, 0); // music only: the cover image is left out
    SearchResultsScreen page1 = newResults();
    assertEquals("<Ad> 40 shared files found", page1.getString(0));
    // 22 rows: the advert, twenty results and Next>>.
    assertEquals(22, page1.size());
    assertEquals("Next>>", page1.getString(21));
    UiDriver.select(page1, 21);
    SearchResultsScreen page2 = newResults();
    // Page two has the advert and the results 21 to 40.
    assertEquals("no Next>> on the last page", 21, page2.size());
    assertEquals("tune 21", page2.getString(1));
    page2.setSelectedIndex(1, true);
    UiDriver.press(page2, "Details");
    Form details = AppHarness.waitFor(FileDetailsForm.class);
    assertTrue(((javax.microedition.lcdui.StringItem) details.get(2)).getText().contains("tune21.mp3"));
    UiDriver.press(details, "Back");
    UiDriver.press(AppHarness.waitFor(SearchResultsScreen.class), "Back");
    // Back from page two shows the page-one instance itself, not a new search.
    assertEquals(page1, waitForNew(SearchResultsScreen.class, page2));
  }

  @Test
  public void everyoneSearchKeepsAnAmpersandInTheKeywords() throws Exception {
    searchForm("salt & pepper", 0, 0);
    SearchResultsScreen results = newResults();
    // The advert and the one exact match.
    assertEquals(2, results.size());
    assertEquals("salt & pepper", results.getString(1));
  }

  @Test
  public void everyoneSearchWithoutMatchGoesBackToTheForm() throws Exception {
    SearchOnlineForm form = searchForm("nothing", 0, 0);
    UiDriver.press(DownloadJobsTest.alert("No match found. \n"), "OK");
    assertEquals(form, AppHarness.waitFor(SearchOnlineForm.class));
  }

  @Test
  public void friendSearchFindsOnlyThatFriendsFiles() throws Exception {
    searchForm("sunset", 0, 2);
    FriendSearchForm form = AppHarness.waitFor(FriendSearchForm.class);
    assertEquals("bob", ((ChoiceGroup) form.get(1)).getString(0));
    UiDriver.press(form, "OK");
    List results = newResults();
    // The advert and bob's share; carol's is left out.
    assertEquals(2, results.size());
    assertEquals("sunset by bob", results.getString(1));
  }

  @Test
  public void groupSearchFindsOnlyTheGroupsFiles() throws Exception {
    searchForm("sunset", 0, 1);
    GroupSearchForm form = AppHarness.waitFor(GroupSearchForm.class);
    assertEquals("pals", ((ChoiceGroup) form.get(1)).getString(0));
    UiDriver.press(form, "OK");
    List results = newResults();
    assertEquals(2, results.size());
    assertEquals("sunset by bob", results.getString(1));
  }

  @Test
  public void whatsHotShowsAnEmptyListWhenTheRequestFails() throws Exception {
    // Ends the app's session on the server so the What's Hot request fails; this test sorts last
    // by name, so the earlier ones keep their session.
    AppHarness.call("/cs/access.do?method=logout&sessionId=" + AppHarness.app.getSessionId());
    UiDriver.select(menu, 1);
    List hot = AppHarness.waitFor(WhatsHotMainList.class);
    assertEquals(0, hot.size());
    assertEquals("Back ", UiDriver.labels(hot));
  }
}
