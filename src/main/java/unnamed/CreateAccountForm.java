/*
 * Builds the sign-up form and takes the device manufacturer and model from the platform string, or
 * asks the user for them. On OK it checks the input before creating the account. All empty
 * required fields are reported together first. The remaining checks then run in order and stop at
 * the first failure: username of at least 3 characters, matching passwords, password of at least 6
 * characters, email format, and a SIP URI when the app uses SIP. When all pass, the device fields
 * and device id are settled and the data goes either straight to the access controller or to a
 * confirmation screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import tv.mbit.j2me.MBitJava;

public final class CreateAccountForm extends BaseForm{	
	//textfields
	private TextField username = new TextField("Username: ", "", 12, TextField.ANY);
	/**
	 * Password fields allow 20 characters and the username field above allows 12; the remaining
	 * fields allow 50.
	 */
	private TextField password = new TextField("Password: ", "", 20, TextField.PASSWORD);
	private TextField retypedPassword = new TextField("Retype Password: ", "", 20, TextField.PASSWORD);
	private TextField firstName = new TextField("First Name: ", "", 50, TextField.ANY);
	private TextField lastName = new TextField("Last Name: ", "", 50, TextField.ANY);
	private TextField email = new TextField("Email: ", "", 50, TextField.ANY);	
	/**
	 * Starts as "sip:" so the user only types the rest of the address.
	 */
	private TextField sipAddress = new TextField("SIP Address: ", "sip:", 50, TextField.ANY);
	private TextField manufacturer = new TextField("Device Manufacturer: ", "", 50, TextField.ANY);
	private TextField deviceModel = new TextField("Device Model: ", "", 50, TextField.ANY);
	private TextField mobileNumber = new TextField("Mobile Number: ", "", 50, TextField.NUMERIC);

	private String manufacturerName = "";
	private String modelName = "";
	private String deviceId = "";
	
	/**
	 * Set when the platform string is missing, making manufacturer and model required input.
	 */
	private boolean needsDeviceInfo = false;
	/**
	 * Set when no device id is available; this makes the mobile number required and causes a
	 * device id to be built from the username on submit.
	 */
	private boolean needsMobileNumber = false;

	public CreateAccountForm(MBitJava app) {
		super(app, "Create New Account");
		
		// Add the display items
		append(username);
		append(password);
		append(retypedPassword);
		append(firstName);
		append(lastName);
		append(email);
		
		// The SIP field is shown only when the app uses SIP, but validateFields() still reports it
		// when empty; its "sip:" default keeps that check from firing.
		if(app.useSIP())
			append(sipAddress);
		
		String platform;
		
		// With no platform string the user types manufacturer and model, and those later replace
		// manufacturerName and modelName.
		if((platform = DeviceInfo.getPlatform()) == null){
			append(manufacturer);
			append(deviceModel);
			needsDeviceInfo = true;
		}
		else{
			String[] deviceParts;

			// deviceParts[0] and deviceParts[1] become manufacturer and model; when parsing fails,
			// the raw platform string is used for both.
			if((deviceParts = DeviceInfo.parseDeviceName(platform)) != null){
				manufacturerName = deviceParts[0];
				modelName = deviceParts[1];
			}
			else{
				manufacturerName = platform;
				modelName = platform;
			}
		}
		
		deviceId = DeviceInfo.getDeviceId(app);
		
		// A null or empty device id marks the mobile number as required; the number field is
		// appended either way.
		if(deviceId == null || deviceId.equals(""))
			needsMobileNumber = true;
		
		append(mobileNumber);
		
		//Add the commands
		addCommand(Commands.okCommand);
		addCommand(UiCommands.cancelCommand);
		setCommandListener(this);
	}
	
	@Override
	public final void commandAction(Command command, Displayable arg1) {
		Vector errors;
		
		if(command == UiCommands.cancelCommand){
			app.getDisplayManager().goBack();
		}
		else if(command == Commands.okCommand){
			// A null or empty error list lets the rule checks below run; otherwise the empty field
			// names are listed in one alert.
			if((errors = validateFields()) == null || errors.size() == 0){

				// Length checks use the untrimmed strings from the fields.
				if(username.getString().length()>= 3){

					if(password.getString().equals(retypedPassword.getString())){

						if(password.getString().length()>= 6){

							if(StringUtils.isEmailAddress(email.getString())){

								if(app.useSIP() && !StringUtils.isSipUri(sipAddress.getString())){
									UiCommands.showAlert("Warning", 
											"Please enter SIP address again. It must begin with \"sip:\"", null,
											4);									
								}
								else{
									if(needsDeviceInfo){
										
										manufacturerName = manufacturer.getString();
										modelName = deviceModel.getString();
									}
									
									// The generated id replaces the null or empty one found in the
									// constructor and is derived from the username.
									if(needsMobileNumber)
										deviceId = DeviceInfo.createUniqueId(username.getString());
									
									//proceed to next screen
									if(NetworkConfig.isMainBrand){

										((AccessMgmtController)app.getController((byte) 0)).createAccount(true,
												new RelogScreen(app, "Login", username.getString(), sipAddress.getString(), 
														deviceId, email.getString(), mobileNumber.getString()), 
														username.getString(), password.getString(), firstName.getString(), 
														lastName.getString(), email.getString(), sipAddress.getString(), 
														manufacturerName, modelName, deviceId, "JAVA", mobileNumber.getString());
									}
									else{
										// Reached when NetworkConfig.isMainBrand is false. The
										// main-brand branch above instead calls createAccount on
										// controller 0 directly, passing a RelogScreen and the
										// fixed platform value "JAVA". Here every entered value
										// goes to SignUpConfirmScreen.
										app.getDisplayManager()
											.show(new SignUpConfirmScreen(app, username.getString(), 
													password.getString(), firstName.getString(), 
													lastName.getString(), email.getString(), 
													sipAddress.getString(), 
													manufacturerName, 
													modelName, deviceId, mobileNumber.getString()));
									}
								}
							}
							else{
								UiCommands.showAlert("Warning", "Please enter a valid email address.", null, 4);
							}
						}
						else{
							UiCommands.showAlert("Warning", "Please enter an alphanumeric password that is at least 6 characters long.", 
									null, 4);
						}
					}
					else{
						UiCommands.showAlert("Warning", "The passwords you typed do not match. Please try again.", null, 4);
					}
				}
				else{
					UiCommands.showAlert("Warning", "Please enter an alphanumeric username that is at least 3 characters long.", null, 4);
				}
			}
			else{
				// Joins the names with commas and ends with a period; for example, Username and
				// Email give "Username, Email.".
				String list = "";
				
				for(int i = 0; i < errors.size();i++){
					if(i == errors.size() - 1)
						list += errors.elementAt(i) + ".";
					else
						list += errors.elementAt(i) + ", ";
				}
				
				UiCommands.showAlert("Warning", "Please fill up the following fields: \n" + list, null, 4);
			}
		}
	}
	
	/*
	 * Collects the names of the fields that are still empty.
	 */
	private Vector validateFields(){
		// The vector is shared through UiCommands and cleared on each call, so the returned list
		// holds only until the next call clears it.
		UiCommands.validationErrors.removeAllElements();

		// Each check trims first, so a value of only spaces counts as empty.
		if(username.getString() == null || username.getString().trim().length() == 0)
			UiCommands.validationErrors.addElement(new String("Username"));

		if(password.getString() == null || password.getString().trim().length() == 0)
			UiCommands.validationErrors.addElement(new String("Password"));

		if(retypedPassword.getString() == null || retypedPassword.getString().trim().length() == 0)
			UiCommands.validationErrors.addElement(new String("Retype Password"));

		if(firstName.getString() == null || firstName.getString().trim().length() == 0)
			UiCommands.validationErrors.addElement(new String("First Name"));

		if(lastName.getString() == null || lastName.getString().trim().length() == 0)
			UiCommands.validationErrors.addElement(new String("Last Name"));

		if(email.getString() == null || email.getString().trim().length() == 0)
			UiCommands.validationErrors.addElement(new String("Email"));
		
		if(sipAddress.getString() == null || sipAddress.getString().trim().length() == 0)
			UiCommands.validationErrors.addElement(new String("Sip Address"));
		
		// Manufacturer, model and mobile number are checked only when the constructor found them
		// required.
		if(needsDeviceInfo){
			if(manufacturer.getString() == null || manufacturer.getString().trim().length() == 0)
				UiCommands.validationErrors.addElement(new String("Device Manufacturer"));
			
			if(deviceModel.getString() == null || deviceModel.getString().trim().length() == 0)
				UiCommands.validationErrors.addElement(new String("Device Model"));
		}
		if(needsMobileNumber){
			if(mobileNumber.getString() == null || mobileNumber.getString().trim().length() == 0)
				UiCommands.validationErrors.addElement(new String("Device MSISDN"));
		}
		
		return UiCommands.validationErrors;
	}
}
