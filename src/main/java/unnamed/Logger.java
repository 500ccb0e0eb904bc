package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import tv.mbit.j2me.MBitJava;

/******************************************************************************
 * Deals with different types of logs: always a log, never a log and file log  *
 ******************************************************************************/
public abstract class Logger
        extends Form
        implements CommandListener {

    public MBitJava app;

    public Logger(MBitJava c, String s) {
        super(s);
        app = c;
    }

    public static Logger create(
            MBitJava c,
            String title,
            boolean logs,
            boolean fileLog) {

        Logger form = null;

        // The four flag combinations cover every case, so create never returns null.
        if (logs && fileLog) {
            form = new ScreenAndFileLogger(c, title);
        } else if (logs && !fileLog) {
            form = new LogForm(c, title);
        } else if (!logs && fileLog) {
            form = new FileLogger(c, title);
        } else if (!logs && !fileLog) {
            form = new EmptyForm(c, title);
        }

        return form;
    }

    public abstract void showMessage(String message);

    public abstract void commandAction(Command c, Displayable d);

    public abstract void closeLog();

    public final void log(String message) { showMessage(message); }

    public final void flush() { closeLog(); }

    public final void close() { closeLog(); }
}
