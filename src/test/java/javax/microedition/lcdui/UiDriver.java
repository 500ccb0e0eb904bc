package javax.microedition.lcdui;

import java.util.Vector;

/**
 * Test helper: picks a screen's commands the way the host does when the user chooses them.
 */
public final class UiDriver {
  private UiDriver() {
  }

  /** Runs the command with this label through the screen's own listener. */
  public static void press(Displayable d, String label) {
    Vector commands = d.getCommands();
    for (int i = 0; i < commands.size(); i++) {
      Command c = (Command) commands.elementAt(i);
      if (c.getLabel().equals(label)) {
        d.getCommandListener().commandAction(c, d);
        return;
      }
    }
    throw new AssertionError("no command " + label + " on " + d.getTitle() + ": " + labels(d));
  }

  /** Selects an entry of an implicit list, as the select key does. */
  public static void select(List list, int index) {
    list.setSelectedIndex(index, true);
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
