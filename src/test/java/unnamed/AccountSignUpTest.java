package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.UiDriver;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Account jobs of the build with sign-up confirmation and the monthly plan (ClientFlag 1). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountSignUpTest {
  @BeforeClass
  public static void start() throws Exception {
    // The ClientFlag line replaces the JAD's own, which switches on sign-up confirmation and the
    // upgrade menu entry.
    AppHarness.start("ClientFlag: 1");
    // erin exists before the form is tried, so the last, otherwise valid row passes the phone's
    // checks and is refused by the server.
    AppHarness.call("/cs/access.do?method=createUser&username=erin&password=secret&deviceUid=erin-phone");
  }

  @Test
  public void a_createAccountChecksTheFormThenSignsUp() throws Exception {
    UiDriver.press(AppHarness.waitFor(WelcomeScreen.class), "Continue");
    UiDriver.press(AppHarness.waitFor(PermissionReminderForm.class), "Continue");
    FirstTimeLoginForm first = AppHarness.waitFor(FirstTimeLoginForm.class);
    ((ChoiceGroup) first.get(0)).setSelectedIndex(1, true);
    UiDriver.press(first, "Select");
    CreateAccountForm form = AppHarness.waitFor(CreateAccountForm.class);
    UiDriver.press(form, "Ok");
    // An empty form names all six required fields in one alert.
    assertEquals("Please fill up the following fields: \nUsername, Password, Retype Password, First Name, Last Name, Email.",
        AccountLoginTest.alert());
    // Each row breaks one rule in turn; the last row is valid, and its null warning means no alert
    // but the confirm screen.
    String[][] tries = { // username, password, retyped, email, warning
        {"ab", "secret1", "secret1", "d@x.org", "username that is at least 3"},
        {"dave", "secret1", "secret2", "d@x.org", "do not match"},
        {"dave", "short", "short", "d@x.org", "at least 6 characters"},
        {"dave", "secret1", "secret1", "dave.x.org", "valid email"},
        {"erin", "secret&1", "secret&1", "d@x.org", null}};
    // The names are set once and stay filled through every try.
    AppHarness.fill(form, "First", "Dave");
    AppHarness.fill(form, "Last", "Doe");
    for (String[] t : tries) {
      AppHarness.fill(form, "Username", t[0]);
      AppHarness.fill(form, "Password", t[1]);
      AppHarness.fill(form, "Retype", t[2]);
      AppHarness.fill(form, "Email", t[3]);
      UiDriver.press(form, "Ok");
      if (t[4] != null) {
        String warning = AccountLoginTest.alert();
        assertTrue(warning, warning.contains(t[4]));
      }
    }
    UiDriver.press(AppHarness.waitFor(SignUpConfirmScreen.class), "Confirm");
    assertEquals("New account was not created. Username already taken. Please try again.", AccountLoginTest.alert());
    // Only the username changes; `form` is pressed again, so this expects the same form instance
    // back with its other fields kept.
    AppHarness.fill(AppHarness.waitFor(CreateAccountForm.class), "Username", "dave");
    UiDriver.press(form, "Ok");
    UiDriver.press(AppHarness.waitFor(SignUpConfirmScreen.class), "Confirm");
    assertTrue(AccountLoginTest.alert().startsWith("Thanks for signing up!"));
    RelogScreen login = AppHarness.waitFor(RelogScreen.class);
    assertEquals("dave", ((TextField) login.get(0)).getString());
    // The new username is also stored on the phone, in record store 2.
    assertEquals("dave", ((LoginDetailsStore) AppHarness.app.getRS((byte) 2)).getLoginDetails().username);
    // Creating dave a second time is refused with code 2004, so the account exists on the server.
    assertTrue(AppHarness.call("/cs/access.do?method=createUser&username=dave&deviceUid=x").contains("<code>2004</code>"));
  }

  @Test
  public void b_upgradeIsRefusedUnpaidAndDoneWhenPaid() throws Exception {
    // Relies on a_ ending at the login screen with dave filled in.
    RelogScreen login = AppHarness.waitFor(RelogScreen.class);
    AppHarness.fill(login, "Password", "secret&1");
    UiDriver.press(login, "OK");
    UiDriver.press(AppHarness.waitFor(SavePasswordList.class), "OK");
    UiDriver.press(AppHarness.waitFor(MainMenu.class), "Upgrade to monthly plan");
    UiDriver.press(AppHarness.waitFor(UpgradePlanScreen.class), "Confirm");
    // An unpaid upgrade is shown as this connectivity alert, and the app returns to the main menu.
    assertEquals("There is a problem with your network connectivity. Please try again later.", AccountLoginTest.alert());
    AppHarness.server.setPaid("dave", true);
    UiDriver.press(AppHarness.waitFor(MainMenu.class), "Upgrade to monthly plan");
    UiDriver.press(AppHarness.waitFor(UpgradePlanScreen.class), "Confirm");
    assertTrue(AccountLoginTest.alert().startsWith("Congratulations!"));
    AppHarness.waitFor(MainMenu.class);
  }
}
