/*
 * Sends account requests (login, account creation, adding a device, device reset, membership
 * upgrade and download notice) to a server through a ServerApi connection and turns the result
 * codes in the replies into alerts and screen changes. Most requests build an anonymous Thread
 * whose run method calls the server and then hands the reply to a private handler. When useSwitch
 * is true, startTask shows the shared progress screen before the thread starts. Alerts shown here
 * register this controller as their listener, and commandAction maps their commands to ending the
 * app, restarting at the first-time login form, or stepping back. The static loginResult is shared
 * by loginAndShowMenu and resetDeviceSync.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import tv.mbit.j2me.MBitJava;

/**
 * Handles account access with the central server: login, create account,
 * add device, reset device, membership upgrade and download notification.
 * Each request runs in its own thread, optionally behind the progress
 * screen.
 */
public final class AccessMgmtController extends AppComponent implements
		CommandListener {
	/**
	 * Fetched from the app once, in the constructor, and reused by startTask and resetDeviceSync,
	 * so every request here resets and shows the same progress screen.
	 */
	private ProgressScreen progressBarUI;
	/**
	 * homeCommand and backCommand have the same label, type and priority, so commandAction can
	 * tell them apart only by object identity; they must stay separate instances. homeCommand
	 * restarts at the first-time login form.
	 */
	private Command homeCommand = new Command("OK", Command.OK, 1);
	/**
	 * Used on the device reset error alerts; commandAction pops and then goes back when it is
	 * chosen.
	 */
	private Command backCommand = new Command("OK", Command.OK, 1);
	/**
	 * Keeps the value from the last loginWithAutoFlag call, and plain login calls read it as well,
	 * so a true value carries over to later logins on this controller.
	 */
	private boolean doAutoLogin = false;
	/**
	 * Static, so every controller instance shares it. resetDeviceSync clears it to 0 and
	 * loginAndShowMenu stores that method's return value in it.
	 */
	public static byte loginResult;

	public AccessMgmtController(final MBitJava app) {
		super(app);
		progressBarUI = this.app.getProgressBarUI();
	}

	/**
	 * Stores the auto login flag and logs in.
	 * 
	 * @param useSwitch
	 * @param returnScreen
	 * @param username
	 * @param password
	 * @param deviceId
	 * @param savePassword
	 * @param msisdn
	 * @param doAutoLogin
	 */
	public final void loginWithAutoFlag(boolean useSwitch,
			Displayable returnScreen, String username, String password,
			String deviceId, boolean savePassword, String msisdn,
			boolean doAutoLogin) {
		// Set as a field rather than passed on, because the login thread reads it only when it
		// runs.
		this.doAutoLogin = doAutoLogin;
		login(useSwitch, username, password, deviceId, savePassword, msisdn);
	}

	/**
	 * Logs in on a new thread, behind the progress screen if useSwitch is
	 * true.
	 */
	public final void login(final boolean useSwitch, final String username,
			final String password, final String deviceId,
			final boolean savePassword, final String msisdn) {
		// The flag and credentials are read when the thread runs, so a later loginWithAutoFlag
		// call made before this thread starts changes the flag it sees.
		Thread loginHandler = new Thread() {
			public final void run() {
				// Pass the auto login flag on to the login handler
				if (doAutoLogin)
					app.getLogin().autoLogin = doAutoLogin;

				boolean isOK = app.getLogin().login(username, password,
						deviceId, savePassword, msisdn);
				// On success login has shown its welcome alert and then the main screen, which is
				// left as the only screen on the stack; on failure the screen left in place depends
				// on login.
				if (isOK)
					app.getDisplayManager().resetToHome();
			}
		};
		// With useSwitch false the thread starts at once and the current screen is left as it is.
		if (useSwitch)
			startTask(loginHandler, "Logging into "
					+ NetworkConfig.siteName + " ...", false);
		else
			loginHandler.start();
	}

	/**
	 * Creates a new account on the server and saves the login details on
	 * success.
	 */
	public final void createAccount(boolean useSwitch,
			final Displayable returnScreen, final String username,
			final String password, final String firstName, final String lastName,
			final String email, final String sipAddress, final String manufacturer,
			final String model, final String deviceId,
			final String deviceClass, final String msisdn) {
		Thread createHandler = new Thread() {
			public final void run() {
				// Every request here gets its connection the same way: connection slot 0 cast to
				// ServerApi.
				ServerApi serverApi = (ServerApi) app.getMBitCSConnect((byte) 0);
				String response = serverApi.createUser(username, password, firstName,
						lastName, email, app.useSIP(), sipAddress, manufacturer,
						model, deviceId, deviceClass, msisdn);
				handleCreateResponse(response);
			}

			/**
			 * Shows the outcome of the create account request.
			 */
			private void handleCreateResponse(String response) {
				// A connection failure arrives as a reply that starts with "MBITCS_ERROR", not as
				// an exception. The handler steps back once, pauses 500 ms and then shows the
				// connectivity alert.
				if (response.startsWith("MBITCS_ERROR")) {
					app.getDisplayManager().goBack();
					try {
						Thread.sleep(500L);
					} catch (Exception e) {
					}
					UiCommands.showAlert("Error",
							"There is a problem with your network connectivity. "
									+ "Please try again later.", null, 2);
					return;
				}
				// Stays 0 when the parser returns no response or no code. Since 0 is not 1000,
				// that case takes the failure path.
				int respondCode = 0;
				try {
					AccessMgmtXmlParser xmlParser = (AccessMgmtXmlParser) app
							.getXMLParser((byte) 0);
					// Parse mode 2 is used for this reply. The other requests use modes 1, 3 and
					// 4.
					ApiResponse r = xmlParser.parseResponse(response, (byte) 2);
					if (r != null && r.code != null) {
						respondCode = Integer.parseInt(r.code);
					}
					// 1000 is the only success code here. For example, a code of 2006 leaves the
					// current screen in place and shows an alert that waits for the user.
					if (respondCode != 1000) {
						logger.log("New account not created - " + r.message);
						// This alert has no timeout and carries homeCommand. Pressing OK clears
						// the display stack and opens FirstTimeLoginForm.
						if (respondCode == 2006) {
							Alert msgBox = new Alert(
									"Error",
									"New account was not created. The mobile no. keyed in / this mobile device ID is already being used. Please try again.",
									null, AlertType.ERROR);
							msgBox.setTimeout(Alert.FOREVER);
							msgBox.addCommand(homeCommand);
							msgBox.setCommandListener(AccessMgmtController.this);
							app.getDisplay().setCurrent(msgBox);
							return;
						}
						// Other failures step back once, or twice when activation is not skipped.
						// This matches the steps taken on success.
						app.getDisplayManager().goBack();
						if (!NetworkConfig.skipActivation) {
							app.getDisplayManager().goBack();
						}
						try {
							Thread.sleep(500L);
						} catch (Exception e) {
						}
						String reason;
						// An empty server message falls back to the text that ErrorCodes gives for
						// the code. If r is null, reading its message throws, and the catch below
						// shows the connectivity alert.
						if (r.message.equals("")) {
							reason = ErrorCodes.getMessage(respondCode);
						} else {
							reason = r.message;
						}
						UiCommands.showAlert("Error",
								"New account was not created. " + reason
										+ ". Please try again.", null, 2);
						return;
					}
					((AccessMgmtController) app.getController((byte) 0))
							.saveLoginDetails(username, password, sipAddress,
									deviceId, (byte) 1,
									StringUtils.getSipUser(sipAddress),
									"ims-password-placeholder", email, msisdn);
					// The details saved above use type 1 and a SIP user taken from sipAddress
					// through StringUtils.getSipUser. saveLoginDetails blanks the address when SIP
					// is off.
					logger.log("New account created!");
					// On success the handler steps back the same way as on failure, then shows
					// returnScreen. The activation notice appears only when activation is not
					// skipped.
					app.getDisplayManager().goBack();
					if (!NetworkConfig.skipActivation) {
						app.getDisplayManager().goBack();
					}
					app.getDisplayManager().show(returnScreen);
					try {
						Thread.sleep(500L);
					} catch (Exception e) {
					}
					if (!NetworkConfig.skipActivation) {
						UiCommands.showAlert("Info",
								"Thanks for signing up! You'll receive an activation link.\n\n"
										+ "Please click the link to activate your account before proceed to login. Thanks.",
								null, 3);
					}
				} catch (Exception e) {
					// Unlike the other error alerts, this one is set directly with the default
					// timeout and no command listener.
					logger.log("AccessMgmtController createAccount handleLoginResponse: "
							+ e.toString());
					app.getDisplayManager().goBack();
					try {
						Thread.sleep(500L);
					} catch (Exception e1) {
					}
					app.getDisplay().setCurrent(
							new Alert("Error",
									"There is a problem with your network connectivity. "
											+ "Please try again later.", null,
									AlertType.ERROR));
				}
			}
		};
		if (useSwitch)
			startTask(createHandler, "Creating new account ...", false);
		else
			createHandler.start();
	}

	/**
	 * Adds this device to the server and logs in when that succeeds.
	 */
	public final void addDevice(boolean useSwitch, final String username,
			final String password, final String sipAddress,
			final String manufacturer, final String model, final String deviceId,
			final boolean savePassword, final String msisdn) {
		Thread addDeviceHandler = new Thread() {
			public final void run() {
				ServerApi serverApi = (ServerApi) app.getMBitCSConnect((byte) 0);
				String response = serverApi.addDevice(username, password,
						app.useSIP(), sipAddress, manufacturer, model, deviceId, "JAVA");
				handleAddDeviceResponse(response, deviceId);
			}

			/**
			 * Handles the add device response received from the server
			 */
			private void handleAddDeviceResponse(String response, String deviceId) {
				// The default connectivity text is kept for the alert on network failure. The else
				// branch below always replaces it.
				String errorMsg = "There is a problem with your network connectivity. "
						+ "Please try again later.";
				// The network failure shows a lasting alert with homeCommand and does not step
				// back first.
				if (response.startsWith("MBITCS_ERROR")) {
					logger.log("Add device to was unsuccessful - " + response);
					Alert msgBox = new Alert("Error", errorMsg, null,
							AlertType.ERROR);
					msgBox.setTimeout(Alert.FOREVER);
					msgBox.addCommand(homeCommand);
					msgBox.setCommandListener(AccessMgmtController.this);
					app.getDisplay().setCurrent(msgBox);
					return;
				}
				int respondCode = 0;
				String message = null;
				try {
					AccessMgmtXmlParser xmlParser = (AccessMgmtXmlParser) app
							.getXMLParser((byte) 0);
					ApiResponse r = xmlParser.parseResponse(response, (byte) 1);
					// A missing code parses as "0". With r present, that reaches the else branch,
					// whose default message blames the device id already being in use.
					respondCode = Integer
							.parseInt(r != null && r.code != null ? r.code : "0");
					message = r.message;
					// Both 1000 and 1001 count as the device being added.
					if (respondCode == 1000 || respondCode == 1001) {
						// Device successfully added to the server
						logger.log("Add device to Central Server successful!");
						// The sleep below is inside the try, so an interruption lands in the catch
						// and shows the connectivity alert instead of logging in.
						app.getDisplayManager().goBack();
						// The pause before the login is skipped when the manufacturer is "SonyEricsson".
						if (!manufacturer.equals("SonyEricsson"))
							Thread.sleep(500);
						app.getMainMenu();
						// Starts a second thread behind the progress screen; this handler's thread
						// ends right after. The doAutoLogin field still applies to that login.
						login(true, username, password, deviceId, savePassword,
								msisdn);
					} else {
						logger.log("Add device was unsuccessful - " + message);
						logger.log("[AccessMgmtController] addDevice()->respondCode="
								+ respondCode);
						// Codes map to messages as follows: 2002 unknown user, 2003 wrong
						// password, 6001 connectivity. Any other code, 0 included, gives the
						// device-in-use message.
						if (respondCode == 2002)
							errorMsg = "Username [" + username
									+ "] is not exist";
						else if (respondCode == 2003)
							errorMsg = "Invalid password";
						else if (respondCode == 6001)
							errorMsg = "There is a problem with your network connectivity. "
									+ "Please try again later.";
						else
							errorMsg = "Sorry, this device id [" + deviceId
									+ "] is already in use by another user.";
						Alert msgBox = new Alert("Error", errorMsg, null,
								AlertType.ERROR);
						msgBox.setTimeout(Alert.FOREVER);
						msgBox.addCommand(homeCommand);
						msgBox.setCommandListener(AccessMgmtController.this);
						app.getDisplay().setCurrent(msgBox);
					}
				} catch (Exception e) {
					// Parse errors and a null parse result both end here, with the same lasting
					// homeCommand alert as the network failure.
					logger.log("Add device to was unsuccessful - " + response);
					logger.log("[AccessMgmtController] handleAddDeviceResponse: "
							+ e.toString());
					Alert msgBox = new Alert("Error",
							"There is a problem with your network connectivity. "
									+ "Please try again later.", null,
							AlertType.ERROR);
					msgBox.setTimeout(Alert.FOREVER);
					msgBox.addCommand(homeCommand);
					msgBox.setCommandListener(AccessMgmtController.this);
					app.getDisplay().setCurrent(msgBox);
				}
			}
		};
		if (useSwitch)
			startTask(addDeviceHandler, "Adding new device ...", false);
		else
			addDeviceHandler.start();
	}

	/**
	 * Resets the device on the server; on success the application has to
	 * shut down.
	 */
	public final void resetDevice(final boolean useSwitch,
			final String username, final String password, final String deviceId)
			throws Exception {
		// Reply codes here are handled by the nested handler below. On success the user is told
		// the app will shut down.
		Thread resetDeviceHandler = new Thread() {
			public final void run() {
				ServerApi serverApi = (ServerApi) app.getMBitCSConnect((byte) 0);
				// The reset request is sent through resetDevice with the device id as its third
				// argument.
				String response = serverApi.resetDevice(username, password,
						deviceId);
				handleResetResponse(response);
			}

			private void handleResetResponse(String response) {
				// Reset alerts are shown through the display manager with AlertType.CONFIRMATION
				// and backCommand, so OK pops this alert and then steps back.
				if (response.startsWith("MBITCS_ERROR")) {
					logger.log("Reset device to Control Server unsuccessful - "
							+ response);
					Alert msgBox = new Alert("Error",
							"There is a problem with your network connectivity. "
									+ "Please try again later.", null,
							AlertType.CONFIRMATION);
					msgBox.setTimeout(Alert.FOREVER);
					msgBox.addCommand(backCommand);
					msgBox.setCommandListener(AccessMgmtController.this);
					app.getDisplayManager().show(msgBox);
					return;
				}
				int respondCode = 0;
				String message = null;
				// Built before the try so that both the failure branch and the catch can use the
				// same text.
				String errorMsg = "Some problems were encountered while resetting "
						+ NetworkConfig.siteName + ".\n Please try again later.";
				try {
					AccessMgmtXmlParser xmlParser = (AccessMgmtXmlParser) app
							.getXMLParser((byte) 0);
					ApiResponse r = xmlParser.parseResponse(response, (byte) 3);
					respondCode = Integer
							.parseInt(r != null && r.code != null ? r.code : "0");
					message = r.message;
					// The success alert carries UiCommands.okCommand, which commandAction maps to
					// app.endApp.
					if (respondCode == 1000) {
						logger.log("Reset device to Control Server successful!");
						Alert msgBox = new Alert(
								"Restart",
								NetworkConfig.siteName
										+ " needs to be restarted. It will shut down now.",
								null, AlertType.CONFIRMATION);
						msgBox.setTimeout(Alert.FOREVER);
						msgBox.addCommand(UiCommands.okCommand);
						msgBox.setCommandListener(AccessMgmtController.this);
						app.getDisplayManager().show(msgBox);
					} else {
						logger.log("Reset device to Control Server unsuccessful - "
								+ message);
						Alert msgBox = new Alert("Error", errorMsg, null,
								AlertType.CONFIRMATION);
						msgBox.setTimeout(Alert.FOREVER);
						msgBox.addCommand(backCommand);
						msgBox.setCommandListener(AccessMgmtController.this);
						app.getDisplayManager().show(msgBox);
					}
				} catch (Exception e) {
					logger.log("AccessMgmtController handleResetDeviceResponse: "
							+ e.toString());
					Alert msgBox = new Alert("Error", errorMsg, null,
							AlertType.CONFIRMATION);
					msgBox.setTimeout(Alert.FOREVER);
					msgBox.addCommand(backCommand);
					msgBox.setCommandListener(AccessMgmtController.this);
					app.getDisplayManager().show(msgBox);
				}
			}
		};
		if (useSwitch)
			startTask(resetDeviceHandler, "Resetting device ...", false);
		else
			resetDeviceHandler.start();
	}

	/**
	 * Runs resetDeviceSync and then logs in when it reports success.
	 */
	public final void loginAndShowMenu(boolean useSwitch,
			final String username, final String password, final String deviceId,
			final boolean savePassword, final String msisdn) {
		Thread loginHandler = new Thread() {
			public final void run() {
				try {
					// The result goes into the static field, where a concurrent resetDeviceSync
					// call can also read or clear it.
					loginResult = resetDeviceSync(username, password, deviceId);
					// resetDeviceSync always returns 1, so this branch always follows a completed
					// call; only an exception from resetDeviceSync skips the login, and that
					// exception is swallowed.
					if (loginResult == 1) {
						app.getMainMenu();
						login(true, username, password, deviceId, savePassword,
								msisdn);
					}
				} catch (Exception ex) {
					// Ignore..
				}
			}
		};
		// With useSwitch true the progress screen is shown here, and resetDeviceSync then resets
		// and shows it again.
		if (useSwitch)
			startTask(loginHandler, "Logging into "
					+ NetworkConfig.siteName + " ...", false);
		else
			loginHandler.start();
	}

	/**
	 * Sends the reset request on the calling thread and logs the outcome;
	 * always returns 1.
	 */
	public final byte resetDeviceSync(String username, String password, String deviceId)
			throws Exception {
		// Cleared at the start. Nothing in this method sets it to 1, so the goBack near the end
		// runs only if another thread, such as a concurrent loginAndShowMenu storing its result,
		// sets it while the request is in flight.
		loginResult = 0;
		// Shows the progress screen itself, with cancel enabled, whatever the caller's useSwitch
		// was.
		progressBarUI.reset(NetworkConfig.siteName, "Logging into "
				+ NetworkConfig.siteName + " ...", true);
		app.getDisplayManager().show(progressBarUI);

		// Runs on the calling thread, so the caller blocks until the server replies.
		ServerApi serverApi = (ServerApi) app.getMBitCSConnect((byte) 0);
		String response = serverApi.resetDevice(username, password, deviceId);
		// A connection failure still returns 1, so loginAndShowMenu goes on to log in.
		if (response.startsWith("MBITCS_ERROR")) {
			logger.log("Reset device to Control Server unsuccessful - "
					+ response);
			return 1;
		}
		int respondCode = 0;
		try {
			AccessMgmtXmlParser xmlParser = (AccessMgmtXmlParser) app
					.getXMLParser((byte) 0);
			ApiResponse r = xmlParser.parseResponse(response, (byte) 3);
			if (r != null && r.code != null) {
				respondCode = Integer.parseInt(r.code);
			}
			// The parsed code is only logged; no result changes the return value.
			if (respondCode != 1000) {
				logger.log("Reset device to Control Server unsuccessful - "
						+ r.message);
			} else if (respondCode == 1000) {
				logger.log("Reset device to Control Server successful!");
			}
		} catch (Exception ex) {
			logger.log("AccessMgmtController handleResetDeviceResponse: "
					+ ex.toString());
		}
		if (loginResult == 1) {
			app.getDisplayManager().goBack();
		}
		return 1;
	}

	/**
	 * Saves the login details in the record store.
	 */
	public final void saveLoginDetails(String username, String password,
			String sipAddress, String deviceId, byte type, String sipUser,
			String sipPassword, String email, String msisdn) {
		// Without SIP the SIP address is stored as an empty string, whatever the caller passed.
		if (!app.useSIP()) {
			sipAddress = "";
		}
		// Record store slot 2 is cast to LoginDetailsStore. A result of -1 means the save failed;
		// any other value is treated as saved.
		int result = ((LoginDetailsStore) app.getRS((byte) 2))
				.saveLoginDetails(username, password, sipAddress, deviceId,
						type, sipUser, sipPassword, email, msisdn);
		// A failed save only shows an info alert; the caller's login or signup goes on.
		if (result == -1) {
			logger.log("Login details was not saved successfully but login will still proceed");
			UiCommands.showAlert("Info",
					"Login details was not saved successfully "
							+ "but login will still proceed.", null, 3);
		}
	}

	/**
	 * Shows the progress screen with the given message and starts the thread.
	 */
	private void startTask(Thread thread, String message, boolean cancel) {
		// The cancel flag goes to the progress screen; upgradeMembership is the only caller here
		// that passes true.
		progressBarUI.reset(NetworkConfig.siteName, message, cancel);
		app.getDisplayManager().show(progressBarUI);
		// The thread starts only after the progress screen is shown, so the handlers' goBack calls
		// act on a stack that already holds it.
		thread.start();
	}

	/**
	 * Handles the commands of the alerts shown by this controller.
	 */
	public final void commandAction(Command c, Displayable s) {
		// okCommand comes only from the reset success alert, so choosing it ends the app.
		if (c == UiCommands.okCommand)
			app.endApp();
		else if (c == homeCommand) {
			// The stack is cleared first so that the login form is left as the only screen.
			app.getDisplayManager().clearStack();
			app.getDisplayManager().show(new FirstTimeLoginForm(app));
		} else if (c == backCommand) {
			app.getDisplayManager().pop();
			app.getDisplayManager().goBack();
		}
	}

	/**
	 * Subscribes the user to the monthly membership.
	 */
	public final void upgradeMembership(boolean useSwitch,
			final String upgradeCode) {
		Thread pushSubscriptionHandler = new Thread() {
			public final void run() {
				// The upgrade code goes through doConnect, and the reply is read as plain text
				// rather than XML.
				ServerApi bindH = (ServerApi) app.getMBitCSConnect((byte) 0);
				String response = bindH.doConnect(upgradeCode);
				handleUpgradeResponse(response);
			}

			/**
			 * The response is a plain numeric code.
			 */
			private void handleUpgradeResponse(String response) {
				// On a network error the handler pauses and then steps back twice. On a real reply
				// it steps back twice first and then pauses.
				if (response.startsWith("MBITCS_ERROR")) {
					try {
						Thread.sleep(500);
					} catch (Exception ex) {
					}
					app.getDisplayManager().goBack();
					app.getDisplayManager().goBack();
					UiCommands.showAlert("Error",
							"There is a problem with your network connectivity. "
									+ "Please try again later.", null, 2);
					return;
				}
				int respondCode = 0;
				try {
					app.getDisplayManager().goBack();
					app.getDisplayManager().goBack();
					try {
						Thread.sleep(500);
					} catch (Exception ex) {
					}
					// Newlines become spaces before trimming. For example, "100\n" becomes "100 "
					// and parses as 100. Text that still fails parseInt goes to the catch's
					// connectivity alert.
					if (response != null)
						response = response.replace('\n', ' ');
					respondCode = (response != null ? Integer.parseInt(response
							.trim()) : 0);
					// 100 means subscribed, 101 already subscribed and 901 unknown user; any other
					// code shows the connectivity alert.
					if (respondCode == 100) {
						logger.log("Successfully subscribed to the service.");
						UiCommands.showAlert("Info",
								"Congratulations! \n\n"
										+ "You have successfully subscribed to UnISpaces.",
								null, 3);
					} else {
						logger.log("New account not created");
						if (respondCode == 101)
							UiCommands.showAlert("Info",
									"Already monthly subscriber.", null, 3);
						else if (respondCode == 901)
							UiCommands.showAlert("Error",
									"Username not found. " + "Please try again.",
									null, 2);
						else
							UiCommands.showAlert("Error",
									"There is a problem with your network connectivity. "
											+ "Please try again later.",
									null, 2);
					}
				} catch (Exception e) {
					logger.log("AccessMgmtController UpgradeMembership handleLoginResponse: "
							+ e.toString());
					UiCommands.showAlert("Error",
							"There is a problem with your network connectivity. "
									+ "Please try again later.", null, 2);
				}
				// This final pause follows every path that got a reply, including the catch; only
				// the network error returns earlier.
				try {
					Thread.sleep(500);
				} catch (Exception ex) {
				}
			}
		};
		if (useSwitch)
			startTask(pushSubscriptionHandler, "Upgrading membership ...", true);
		else
			pushSubscriptionHandler.start();
	}

	/**
	 * Notifies the server of a download; returns the response code or -1.
	 */
	public final int notifyDownload(long code, long size) {
		// Runs on the caller's thread without a progress screen and shows no alerts; the caller
		// gets only the code.
		logger.log("[AccessMgmtController] notifyDownload started");
		ServerApi connect = (ServerApi) app.getMBitCSConnect((byte) 0);
		String response = connect.notifyDownload(code, size);
		// -1 covers a connection failure, a missing response or code, and any parse error, since
		// the empty catch leaves it unchanged.
		int respondCode = -1;
		if (response.startsWith("MBITCS_ERROR"))
			return -1;
		try {
			AccessMgmtXmlParser xmlParser = (AccessMgmtXmlParser) app
					.getXMLParser((byte) 0);
			// Parse mode 4 is used for download notices; the code is returned as sent, with no
			// check for success.
			ApiResponse r = xmlParser.parseResponse(response, (byte) 4);
			if (r != null && r.code != null) {
				respondCode = Integer.parseInt(r.code);
			}
		} catch (Exception e) {
		}
		return respondCode;
	}
}
