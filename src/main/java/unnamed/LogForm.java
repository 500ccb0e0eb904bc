/*
 * A Logger form that shows every message on screen in one growing text item, each line prefixed
 * with the time it was logged.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import tv.mbit.j2me.MBitJava;

public final class LogForm extends Logger {
    private StringItem logView;

    public LogForm(MBitJava app, String label) {
        super(app, label);
        logView = new StringItem("", "");
        this.append(logView);
        this.addCommand(UiCommands.backCommand);
        this.setCommandListener(this);
    }

    /**
     * Builds the stamp as hour:minute:second:millisecond without zero padding, so 09:05:03.007
     * shows as 9:5:3:7. It then appends a newline, the stamp, >>> and the message to the existing
     * text and writes it back.
     */
    public final void showMessage(String message) {
        Calendar cal = Calendar.getInstance();
        String timeNow = new StringBuffer().append(String.valueOf(cal.get(Calendar.HOUR_OF_DAY))).append(":").toString();
        timeNow = new StringBuffer().append(timeNow).append(String.valueOf(cal.get(Calendar.MINUTE))).append(":").toString();
        timeNow = new StringBuffer().append(timeNow).append(String.valueOf(cal.get(Calendar.SECOND))).append(":").toString();
        timeNow = new StringBuffer().append(timeNow).append(String.valueOf(cal.get(Calendar.MILLISECOND))).toString();
        StringBuffer b = new StringBuffer(logView.getText());
        b.append(new StringBuffer().append("\n").append(timeNow).append(">>>").append(message).toString());
        logView.setText(b.toString());
    }

    /**
     * Only the back command is handled, returning to the previous screen through the display
     * manager.
     */
    public final void commandAction(Command c, Displayable s) {
        if(c== UiCommands.backCommand){
            app.getDisplayManager().goBack();
        }
    }

    public final void closeLog() {
        
    }
}
