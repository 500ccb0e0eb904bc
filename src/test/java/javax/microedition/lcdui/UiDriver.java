package javax.microedition.lcdui;

import java.util.Vector;

/**
 * Test helper: picks a screen's commands the way the host does when the user chooses them.
 */
public final class UiDriver {
  private UiDriver() {
  }

  /** Runs the command with this label through the screen's own listener, on the event thread as the host does. */
  public static void press(final Displayable d, String label) {
    Vector commands = d.getCommands();
    for (int i = 0; i < commands.size(); i++) {
      final Command c = (Command) commands.elementAt(i);
      if (c.getLabel().equals(label)) {
        // An array, so the runnable can hand a failure back to the test thread.
        final Throwable[] failed = new Throwable[1];
        final Object done = new Object();
        // The lock is taken before scheduling. The runnable's notify then blocks until wait() has
        // released the lock, so the notify cannot be missed.
        synchronized (done) {
          d.currentDisplay.callSerially(new Runnable() {
            public void run() {
              try {
                d.getCommandListener().commandAction(c, d);
              } catch (Throwable t) {
                failed[0] = t;
              }
              synchronized (done) {
                done.notify();
              }
            }
          });
          try {
            done.wait();
          } catch (InterruptedException e) {
            throw new AssertionError(e);
          }
        }
        // A listener failure is rethrown here so that it fails the test.
        if (failed[0] != null) throw new AssertionError(failed[0]);
        return;
      }
    }
    // The message lists the labels that were available.
    throw new AssertionError("no command " + label + " on " + d.getTitle() + ": " + labels(d));
  }

  /**
   * Picks a command from the host's soft-key Menu, as the user does: the host shows its menu list, then on the event
   * thread asks for the screen back and runs the command while the list is still current.
   */
  public static void pick(Displayable d, String label) throws InterruptedException {
    final Display display = d.currentDisplay;
    // Opens the host's soft-key menu, as the Menu key does.
    org.microemu.device.impl.ui.CommandManager.getInstance().commandAction(org.microemu.device.impl.ui.CommandManager.CMD_MENU);
    // Waits up to 4 s (200 × 20 ms) for the menu to replace the screen. A timeout is not reported
    // here, but the cast below then fails.
    for (int i = 0; i < 200 && display.getCurrent() == d; i++) Thread.sleep(20);
    final List menu = (List) display.getCurrent();
    for (int i = 0; i < menu.size(); i++) {
      if (menu.getString(i).equals(label)) {
        final int at = i;
        // Chosen on the event thread, while the menu list is still current.
        display.callSerially(new Runnable() {
          public void run() {
            select(menu, at);
          }
        });
        // Waits up to 4 s for the menu to go away.
        for (int w = 0; w < 200 && display.getCurrent() == menu; w++) Thread.sleep(20);
        return;
      }
    }
    throw new AssertionError("no command " + label + " in the menu of " + d.getTitle());
  }

  /** Selects an entry of an implicit list, as the select key does. */
  public static void select(List list, int index) {
    list.setSelectedIndex(index, true);
    // Runs the listener directly on the calling thread, unlike press.
    list.getCommandListener().commandAction(List.SELECT_COMMAND, list);
  }

  public static String labels(Displayable d) {
    StringBuffer b = new StringBuffer();
    Vector commands = d.getCommands();
    for (int i = 0; i < commands.size(); i++) {
      b.append(((Command) commands.elementAt(i)).getLabel()).append(' ');
    }
    return b.toString();
  }
}
