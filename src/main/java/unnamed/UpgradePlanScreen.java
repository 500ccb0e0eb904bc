/*
 * Confirmation form for a plan upgrade. Confirm sends upgradeMembership for the logged-in user
 * name through the controller fetched with (byte) 0, and Cancel returns to the previous screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import tv.mbit.j2me.MBitJava;

public final class UpgradePlanScreen extends BaseForm {
    private Command confirmCommand = new Command("Confirm", Command.OK, 1);
    private Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    private Command okCommand = new Command("OK", Command.OK, 1);

    public UpgradePlanScreen(MBitJava p_mbitjava) {
        super(p_mbitjava, "Upgrade to monthly plan");
        
        append(new StringItem ("Thank you. Please note that by changing to monthly subscription fee of RM$3.00, you'll enjoy unlimited sharing, searching and download!\n\nPlease refer to Terms and Condition for more details.\n\nPlease click Confirm to proceed",null));

        addCommand (confirmCommand);
        addCommand (cancelCommand);
        setCommandListener (this);
    }

    private void refresh () {

        // The login details are read when Confirm is pressed, so the current user name is the one
        // sent.
        LoginDetails details = app.getLoginDetails ();
        ((AccessMgmtController)app.getController((byte) 0)).upgradeMembership(true, details.username);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == confirmCommand) {
            refresh ();
        } else if (command == cancelCommand || command == okCommand) {
            app.getDisplayManager().goBack();
        }
    }
}
