package unnamed;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {
  @Test
  public void startReachesWelcomeAndAfterLoginTheMainMenu() throws Exception {
    // Welcome comes first; a login needs the account made on the server.
    AppHarness.start();
    assertNotNull(AppHarness.waitFor(WelcomeScreen.class));
    AppHarness.createAccount("alice", "secret");
    assertNotNull(AppHarness.login("alice", "secret"));
  }
}
