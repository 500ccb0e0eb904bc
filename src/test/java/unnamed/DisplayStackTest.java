package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import org.junit.BeforeClass;
import org.junit.Test;
import tv.mbit.j2me.MBitJava;

/** DisplayStack's rules on the host's Display: show, back, back to a depth, home, the progress screen dropped. */
public class DisplayStackTest {
  static Display display;
  static Form home, a, b, c, d;

  @BeforeClass
  public static void setUp() throws Exception {
    display = MBitJava.getDisplay(AppHarness.start());
    home = new Form("Home");
    a = new Form("A");
    b = new Form("B");
    c = new Form("C");
    d = new Form("D");
  }

  /** Waits for the display to show this screen (setCurrent is deferred) and checks the stack beneath it. */
  static void at(Displayable s, DisplayStack ds, Displayable... beneath) throws InterruptedException {
    // Up to 100 polls of 20 ms (2 s). The list compare holds only if ds is itself a List with
    // these screens, bottom first.
    for (int i = 0; i < 100 && display.getCurrent() != s; i++) {
      Thread.sleep(20);
    }
    assertEquals(s, display.getCurrent());
    assertEquals(java.util.Arrays.asList(beneath), ds);
  }

  @Test
  public void showBackDepthHomeAndReset() throws Exception {
    DisplayStack ds = new DisplayStack(display, home);
    // With an empty stack, returnHome shows home and pushes nothing.
    ds.returnHome();
    at(home, ds);
    ds.show(a);
    at(a, ds, home);
    ds.show(b);
    at(b, ds, home, a);
    ds.show(c);
    at(c, ds, home, a, b);
    ds.goBack();
    at(b, ds, home, a);
    ds.show(c);
    ds.show(d); // at once, before the display has shown c
    at(d, ds, home, a, b, c);
    // Depth 2 keeps two screens beneath and shows the third, b. c and d are dropped.
    ds.popToDepth(2);
    at(b, ds, home, a);
    ds.goBack();
    ds.show(c); // at once: c goes back to a, not to b
    at(c, ds, home, a);
    // From c, returnHome leaves one home beneath the shown home, so the next show stacks home
    // twice.
    ds.returnHome();
    at(home, ds, home);
    ds.show(a);
    at(a, ds, home, home);
    // resetToHome keeps a on display and cuts the stack down to home alone.
    ds.resetToHome();
    at(a, ds, home);
    ds.goBack();
    at(home, ds);
    ds.show(a);
    ds.clearStack();
    ds.goBack(); // nothing to go back to: home
    at(home, ds);
  }

  @Test
  public void progressScreenIsDroppedFromTheMiddleOrTheTop() throws Exception {
    DisplayStack ds = new DisplayStack(display, home);
    ProgressScreen p = new ProgressScreen(AppHarness.app);
    p.reset("Searching", "Please wait", true);
    ds.returnHome();
    at(home, ds);
    ds.show(a);
    at(a, ds, home);
    ds.show(p);
    ds.show(b); // a fast reply: the result comes before the display has shown the progress screen
    at(b, ds, home, a, p);
    // The progress screen is taken out of the middle of the stack while b stays shown.
    ds.dismissProgress();
    at(b, ds, home, a);
    ds.goBack();
    at(a, ds, home);
    ds.show(p);
    at(p, ds, home, a);
    // From the top, dismissing it shows the screen beneath, a.
    ds.dismissProgress();
    at(a, ds, home);
  }
}
