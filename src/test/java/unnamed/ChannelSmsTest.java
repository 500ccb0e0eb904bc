package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.UiDriver;
import javax.microedition.rms.RecordEnumeration;
import org.junit.Test;

/** The "new item" text message of a subscribed channel, from its arrival to the fetch of the channel's items. */
public class ChannelSmsTest {
  @Test
  public void newItemSmsIsShownKeptAtLoginAndItsChannelFetchedAtRelogin() throws Exception {
    AppHarness.start();
    AppHarness.waitFor(WelcomeScreen.class);
    String bob = ChannelJobsTest.publish("bob", "first.txt", "one");
    AppHarness.createAccount("alice", "secret");
    AppHarness.call("/mc/pwi/SubscribeToChannel.do?Username=alice&Password=secret&ChannelId=" + bob);
    ChannelJobsTest.publish("bob", "second.txt", "two");
    UiDriver.press(ChannelJobsTest.await(Alert.class, "has published a new item"), "OK");
    AppHarness.login("alice", "secret");
    // The channel id from the SMS is kept in store 10 across the login. The first record starts
    // with that id as a UTF string.
    RecordEnumeration inbox = AppHarness.app.getRS((byte) 10).recordStore.enumerateRecords(null, null, false);
    assertEquals(bob, new DataInputStream(new ByteArrayInputStream(inbox.nextRecord())).readUTF());
    // Up to 100 polls of 50 ms (5 s) for the login to load the channels, so the relogin below has
    // the subscribed channel to fetch.
    for (int i = 0; i < 100 && AppHarness.app.getModel().channels.isEmpty(); i++) {
      Thread.sleep(50);
    }
    AppHarness.app.getLogin().relogin(); // the two-minute relogin timer
    assertEquals("one", ChannelJobsTest.file("first.txt", "one"));
    assertEquals("two", ChannelJobsTest.file("second.txt", "two"));
    // the last item's alert, over the first, returns to the screen that was up
    assertEquals(AppHarness.app.getMainMenu(), ChannelJobsTest.afterAlerts("second.txt", 2));
  }
}
