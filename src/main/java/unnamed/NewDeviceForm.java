/*
 * First-run registration screen. It settles the device's manufacturer and model, taken from the
 * platform string or from manual entry fields, and a device id. On OK it clears the form and
 * passes everything, with the login details it was given, to AccessMgmtController.addDevice. Exit
 * ends the application.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import tv.mbit.j2me.MBitJava;

public final class NewDeviceForm
        extends BaseForm {

    private TextField manufacturerField = new TextField("Device Manufacturer: ", "", 50, TextField.ANY);
    private TextField modelField = new TextField("Device Model: ", "", 50, TextField.ANY);

    private String username = "";
    private String password = "";
    private String sipAddress = "";
    private boolean savePassword = false;
    private String manufacturer = "";
    private String model = "";
    private String deviceId = "";
    private String msisdn = "";
    /**
     * Set only when DeviceInfo reports no platform string, which is also when the two text fields
     * are shown.
     */
    private boolean manualEntry = false;
    private boolean deviceIdMissing = false;

    public NewDeviceForm(MBitJava context,
            String title,
            String username,
            String password,
            String sipAddress,
            boolean savePassword,
            String msisdn,
            String deviceId) {
        super(context, title);
        this.username = username;
        this.password = password;
        this.sipAddress = sipAddress;
        this.savePassword = savePassword;
        this.msisdn = msisdn;
        this.deviceId = deviceId;

        // With no device id given, the phone's device id is used; if that is also empty, an id is
        // generated later when OK is pressed.
        if (this.deviceId.equals("")) {
            this.deviceId = DeviceInfo.getDeviceId(app);

            if (this.deviceId == null || this.deviceId.equals("")) {
                deviceIdMissing = true;
            }
        }

        append("New device detected! "
                + "\n\nPlease select OK to proceed."
                + "\n\n");

        String platform = DeviceInfo.getPlatform();

        if (platform == null) {
            append(manufacturerField);
            append(modelField);
            manualEntry = true;
        } else {
            // A parsed result is used as manufacturer in slot 0 and model in slot 1. If parsing
            // returns null, the whole platform string fills both.
            String[] deviceParts = DeviceInfo.parseDeviceName(platform);

            if (deviceParts != null) {
                manufacturer = deviceParts[0];
                model = deviceParts[1];
            } else {
                manufacturer = platform;
                model = platform;
            }
        }

        addCommand(UiCommands.okCommand);
        addCommand(UiCommands.exitCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == UiCommands.exitCommand) {
            app.endApp();
            return;
        }

        if (command == UiCommands.okCommand) {
            // Manual values are read only at OK time, so edits made up to that point count.
            if (manualEntry) {
                manufacturer = manufacturerField.getString();
                model = modelField.getString();
            }

            if (deviceIdMissing) {
                // The generated id is derived from the username and only replaces a device id that
                // was empty.
                deviceId = DeviceInfo.createUniqueId(username);
            }

            // Disable user input
            this.deleteAll();
            this.append("Adding new device ...");
            this.removeCommand(UiCommands.okCommand);
            this.removeCommand(UiCommands.exitCommand);

            AccessMgmtController amC = (AccessMgmtController) app.getController((byte) 0);

            amC.addDevice(
                    true,
                    username,
                    password,
                    sipAddress,
                    manufacturer,
                    model,
                    deviceId,
                    savePassword,
                    msisdn);

        }
    }

}
