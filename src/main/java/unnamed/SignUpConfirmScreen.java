/*
 * Last step of sign-up: the form shows the terms notice and waits for Confirm or Cancel. Confirm
 * passes the details gathered earlier to createAccount on the controller fetched with (byte) 0,
 * together with a RelogScreen built from the user name, SIP address, device id, email and msisdn.
 * Cancel returns to the previous screen without sending anything.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import tv.mbit.j2me.MBitJava;

/**
 * Sign-up confirmation form.
 */
public final class SignUpConfirmScreen extends BaseForm {
    /**
     * These fields hold the constructor arguments unchanged until submit forwards them.
     */
    private String userName;
    private String password;
    private String firstName;
    private String lastName;
    private String email;
    private String sipAddress;
    private String manufacturer;
    private String model;
    private String deviceId;
    private String platformName;
    private String msisdn;

    private Command confirmCommand = new Command("Confirm", Command.OK, 1);
    private Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);

    public SignUpConfirmScreen(MBitJava p_mbitjava, String userName,
            String password, String firstName, String lastName,
            String email, String sipAddress, String manufacturer,
            String model, String deviceId, String msisdn) {
        super(p_mbitjava, "Confirm Signing Up");
        this.userName = userName;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.sipAddress = sipAddress;
        this.manufacturer = manufacturer;
        this.model = model;
        this.deviceId = deviceId;
        // The platform name is not a constructor argument; every sign-up sent from this screen
        // uses "JAVA".
        this.platformName = "JAVA";
        this.msisdn = msisdn;
        // The notice is the form's only item and has no label.
        append(new StringItem ("Once registration and activation are successful, you are bounded by the Terms & Conditions (http://portal.example/wapTC.jsp).\n\nYou'll be on Pay Per Use mode.\n\nFeel free to select upgrade to monthly plan to enjoy unlimited download & upload for just RM3 per month!", null));

        addCommand (confirmCommand);
        addCommand (cancelCommand);
        // The form is its own listener, so commandAction handles Confirm and Cancel.
        setCommandListener (this);
    }

    /**
     * Submits the sign-up details to the access controller.
     */
    private void submit () {

        ((AccessMgmtController)app.getController((byte) 0)).createAccount(
                true, new RelogScreen(app, "Login", userName, sipAddress, deviceId, email, msisdn),userName, password, firstName, lastName,
                email, sipAddress, manufacturer, model, deviceId, platformName, msisdn);
    }

    /**
     * Handle commands.
     *
     * @param command The command selected on the screen.
     *
     * @param displayable The currently visible screen.
     */
    public final void commandAction(Command command, Displayable displayable) {
        // Each Confirm press calls submit again, which builds a new RelogScreen and repeats the
        // createAccount call.
        if (command == confirmCommand) {
        	submit();
        } else if (command == cancelCommand) {
            app.getDisplayManager().goBack();
        }
    }
}
