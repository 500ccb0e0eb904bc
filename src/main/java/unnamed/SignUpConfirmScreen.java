package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import tv.mbit.j2me.MBitJava;

/**
 * Sign-up confirmation form.
 */
public final class SignUpConfirmScreen extends BaseForm {
    private String userName;
    private String password;
    private String email;
    private String phoneNumber;
    private String serialNumber;
    private String countryCode;
    private String referralCode;
    private String promoCode;
    private String pin;
    private String platformName;
    private String token;

    private Command confirmCommand = new Command("Confirm", Command.OK, 1);
    private Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);

    public SignUpConfirmScreen(MBitJava p_mbitjava, String userName,
            String password, String email, String phoneNumber,
            String serialNumber, String countryCode, String referralCode,
            String promoCode, String pin, String token) {
        // Every sign-up value is kept until Confirm, when all of them are passed on together.
        super(p_mbitjava, "Confirm Signing Up");
        this.userName = userName;
        this.password = password;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.serialNumber = serialNumber;
        this.countryCode = countryCode;
        this.referralCode = referralCode;
        this.promoCode = promoCode;
        this.pin = pin;
        // The platform name is always "JAVA" whatever device is used.
        this.platformName = "JAVA";
        this.token = token;
        // The caller only sees this text and Confirm or Cancel; the stored details are not shown
        // on this form.
        append(new StringItem ("Once registration and activation are successful, you are bounded by the Terms & Conditions (http://portal.example/wapTC.jsp).\n\nYou'll be on Pay Per Use mode.\n\nFeel free to select upgrade to monthly plan to enjoy unlimited download & upload for just RM3 per month!", null));

        addCommand (confirmCommand);
        addCommand (cancelCommand);
        setCommandListener (this);
    }

    /**
     * Submits the sign-up details to the access controller.
     */
    private void refresh () {

        ((AccessMgmtController)app.getController((byte) 0)).createAccount(
                true, new RelogScreen(app, "Login", userName, countryCode, pin, serialNumber, token),userName, password, email, phoneNumber,
                serialNumber, countryCode, referralCode, promoCode, pin, platformName, token);
    }

    /**
     * Handle commands.
     *
     * @param command The command selected on the screen.
     *
     * @param displayable The currently visible screen.
     */
    public final void commandAction(Command command, Displayable displayable) {
        // Confirm submits every time it is pressed; nothing here stops a second submission while
        // the first is pending.
        if (command == confirmCommand) {
        	refresh();
        } else if (command == cancelCommand) {
            // Cancel only leaves this screen through the display manager; nothing is submitted.
            app.getDisplayManager().goBack();
        }
    }
}
