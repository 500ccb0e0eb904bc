/*
 * Form-based log sink whose concrete kind is chosen by create from the showLog and saveLog flags.
 * Each of the four flag combinations maps to exactly one subclass, so create never returns null.
 * log forwards to showMessage, and flush and close both forward to closeLog. A subclass therefore
 * implements only showMessage, commandAction and closeLog.
 */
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

    public Logger(MBitJava app, String title) {
        super(title);
        this.app = app;
    }

    public static Logger create(
            MBitJava app,
            String title,
            boolean showLog,
            boolean saveLog) {

        Logger logger = null;

        // Both flags set gives the screen-and-file logger, show only gives LogForm, save only
        // gives FileLogger, and neither gives EmptyForm.
        if (showLog && saveLog) {
            logger = new ScreenAndFileLogger(app, title);
        } else if (showLog && !saveLog) {
            logger = new LogForm(app, title);
        } else if (!showLog && saveLog) {
            logger = new FileLogger(app, title);
        } else if (!showLog && !saveLog) {
            logger = new EmptyForm(app, title);
        }

        return logger;
    }

    public abstract void showMessage(String message);

    public abstract void commandAction(Command c, Displayable d);

    public abstract void closeLog();

    /**
     * Final aliases, so subclasses cannot make log, flush or close behave differently from the
     * abstract methods.
     */
    public final void log(String message) { showMessage(message); }

    public final void flush() { closeLog(); }

    public final void close() { closeLog(); }
}
