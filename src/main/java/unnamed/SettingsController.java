/*
 * Runs password change, user authentication and password reset against a remote service on
 * background threads, and also saves settings. Each operation builds an anonymous Thread whose run
 * gets a reply string and passes it to a private handleResponse. A reply starting with
 * MBITCS_ERROR is treated as a connection failure and is not parsed. Any other reply is parsed
 * from XML into a numeric status code, which decides whether login details or settings are
 * persisted and which screen and alert follow. changePassword and resetPassword can first show the
 * shared progress screen through startWithProgress.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import tv.mbit.j2me.MBitJava;

public final class SettingsController extends AppComponent {

	/**
	 * Fetched once in the constructor and reused by every startWithProgress call, so concurrent
	 * operations share one progress screen.
	 */
	private ProgressScreen progressScreen;

	public SettingsController(MBitJava app) {
		super(app);
		progressScreen = app.getProgressBarUI();
	}

	public final void changePassword(boolean withProgress, final String oldPassword,
			final String newPassword) {

		// The instance initializer copies both passwords into the thread's own final fields before
		// run executes.
		Thread t = new Thread() {
			private final String currentPassword;
			private final String requestedPassword;
			{
				currentPassword = oldPassword;
				requestedPassword = newPassword;

			}

			public final void run() {
				// The cast below assumes that selector 1 returns a PasswordService.
				Object connObj = app.getMBitCSConnect((byte) 1);
				String response = "";
				response = ((PasswordService) connObj)
						.changePassword(app.getLoginDetails().username,
								currentPassword, requestedPassword);
				handleResponse(response);
			}

			private void handleResponse(String response) {
				// A connection error leaves the current screen and pauses 500 ms before showing
				// the alert, as the other failure paths in this handler also do.
				if (response.startsWith("MBITCS_ERROR")) {
					app.getDisplayManager().goBack();
					try {
						Thread.sleep(500L);
					} catch (Exception ex) {
					}
					UiCommands
							.showAlert(
									"Error",
									"There is a problem with your network connectivity. Please try again later.",
									null, 2);
					logger
							.showMessage("[SettingsController] msg conn:There is a problem with your network connectivity. Please try again later.");
					return;
				}

				// The status stays 0 when the parser returns null or no code, so a reply without a
				// code is compared against successCode as 0.
				long statusCode = 0;
				try {
					Object parser = app.getXMLParser((byte) 1);

					ResponseInfo responseInfo = ((ResponseParser) parser)
							.parse(response);
					if (responseInfo != null && responseInfo.responseCode != null) {
						// A non-numeric code makes parseLong throw, which ends in the catch below.
						statusCode = Long.parseLong(responseInfo.responseCode);
					}

					if (statusCode != ApiStatus.successCode) {
						logger
								.showMessage("[SettingsController] handleResponse : "
										+ ApiStatus.getStatusMessage(statusCode));
						app.getDisplayManager().goBack();
						try {
							Thread.sleep(500L);
						} catch (Exception ex) {
						}
						// Only passwordErrorCode gets its own message; every other non-success
						// code shares the generic failure alert.
						if (statusCode == ApiStatus.passwordErrorCode) {
							UiCommands
									.showAlert(
											"Error",
											"You have keyed in an invalid password. Please try again.",
											null, 2);
							return;
						}
						UiCommands
								.showAlert(
										"Error",
										"Password was not changed successfully. Please try again.",
										null, 2);
						return;

					} else {
						logger.showMessage("Password changed!");

						// The new password is written both to the login object and to the login
						// details, and only the details are then persisted.
						app.getLogin().password = newPassword;
						// Update device memory
						app.getLoginDetails().password = newPassword;
						LoginDetailsStore lds = (LoginDetailsStore) app
								.getRS((byte) 2);
						// All login detail fields are passed back, so the stored record is
						// rewritten with the current in-memory values plus the new password.
						lds.updateLoginDetails(app.getLoginDetails().username,
								app.getLoginDetails().password,
								app.getLoginDetails().sipAddress,
								app.getLoginDetails().deviceId,
								app.getLoginDetails().type,
								app.getLoginDetails().sipUser,
								app.getLoginDetails().sipPassword,
								app.getLoginDetails().email);
						// On success the user is sent to the home screen rather than back one
						// screen, and the alert is shown after a 500 ms pause.
						app.getDisplayManager().returnHome();
						try {
							Thread.sleep(500L);
						} catch (Exception ex) {
						}
						UiCommands.showAlert("Confirmed", "Password is changed.", null,
								1);
						return;
					}
				} catch (Exception ex) {
					logger
							.showMessage("[SettingsController] response: "
									+ response);
					logger
							.showMessage("[SettingsController] changePassword exception: "
									+ ex.toString());
					app.getDisplayManager().goBack();
					try {
						Thread.sleep(500L);
					} catch (Exception e) {
					}
					app
							.getDisplay()
							.setCurrent(
									new Alert(
											"Error",
											"Password was not changed successfully. Please try again.",
											null, AlertType.ERROR));
					return;
				}
			}
		};

		// With withProgress the progress screen is shown before the thread starts, and the response
		// handler later replaces it with the previous or home screen.
		if (withProgress) {
			startWithProgress(t, "Changing password ...", false);
		} else {
			t.start();
		}
	}

	/**
	 * Runs with no progress screen and shows no alerts; failures are only logged, and success
	 * stores the channel id.
	 */
	public final void authenticateUser(final String username,
			final String password) {
		Thread t = new Thread() {
			public final void run() {
				PasswordService passwordService = (PasswordService) app
						.getMBitCSConnect((byte) 1);
				String response = "";
				response = passwordService.authenticateUser(username, password);
				handleResponse(response);
			}

			private void handleResponse(String response) {
				if (response.startsWith("MBITCS_ERROR")) {
					logger
							.showMessage("[SettingController] authenticateUser response: "
									+ response);
					return;
				}

				long statusCode = 0;
				try {
					// Selector 2 gives a different parser from the one used for password replies,
					// and the cast assumes it is an AuthUserXmlParser.
					Object parser = app.getXMLParser((byte) 2);
					AuthUser authUser = ((AuthUserXmlParser) parser)
							.parseAuthUser(response);
					if (authUser != null && authUser.responseCode != null) {
						// A non-numeric response code throws into the catch below.
						statusCode = Long.parseLong(authUser.responseCode);
					}

					if (statusCode != ApiStatus.successCode) {
						logger
								.showMessage("[SettingController] authenticateUser response: "
										+ ApiStatus.getStatusMessage(statusCode));
						return;
					} else {
						// On success the channel id goes into chanId and the settings are saved
						// at once.
						app.getSettings().chanId = authUser.channelId;
						((SettingsStore) app.getRS((byte) 1))
								.saveSettings(app.getSettings());
						return;
					}
				} catch (Exception ex) {
					logger
							.showMessage("[SettingsController] authenticateUser handleResponse: "
									+ ex.toString());
					logger
							.showMessage("[SettingsController] authenticateUser response: "
									+ response);
					return;
				}
			}
		};
		t.start();
	}

	/**
	 * The caller supplies all reset details; sipAddress, deviceId and email are not sent to the
	 * service and are only used to fill the relogin screen.
	 */
	public final void resetPassword(boolean withProgress, final String pUsername,
			final String pType, final String pSipAddress,
			final String pDeviceId, final String pEmail) {
		Thread t = new Thread() {
			private final String username;
			private final String type;
			private final String sipAddress;
			private final String deviceId;
			private final String email;
			{
				this.username = pUsername;
				this.type = pType;
				this.sipAddress = pSipAddress;
				this.deviceId = pDeviceId;
				this.email = pEmail;
			}

			public final void run() {
				// A fresh PasswordService is built from the app's servlet URLs with -1L, rather
				// than taking the shared connection used by changePassword.
				PasswordService passwordService = new PasswordService(app
						.getMBitCSServletURL(), -1L, logger, app
						.getMCastServletURL());
				String response = "";
				response = passwordService.resetPassword(username, type);
				handleResponse(response);
			}

			private void handleResponse(String response) {
				if (response.startsWith("MBITCS_ERROR")) {
					logger
							.showMessage("[SettingsController] resetPassword response :"
									+ response);
					app.getDisplayManager().goBack();

					try {
						Thread.sleep(500L);
					} catch (Exception ignore) {
					}
					UiCommands
							.showAlert(
									"Error",
									"There is a problem with your network connectivity. Please try again later.",
									null, 2);
					return;
				}

				long statusCode = 0;
				try {
					Object parser = app.getXMLParser((byte) 1);

					ResponseInfo responseInfo = ((ResponseParser) parser)
							.parse(response);
					if (responseInfo != null && responseInfo.responseCode != null) {
						statusCode = Long.parseLong(responseInfo.responseCode);
					}

					if (statusCode != ApiStatus.successCode) {
						logger
								.showMessage("[SettingsController] resetPassword rsponse: "
										+ ApiStatus.getStatusMessage(statusCode));
						app.getDisplayManager().goBack();
						try {
							Thread.sleep(500L);
						} catch (Exception ignore) {
						}
						UiCommands
								.showAlert(
										"Error",
										"Password was not changed successfully. Please try again.",
										null, 2);
						return;

					} else {

						// Clear device memory
						app.getLoginDetails().password = "";
						app.getLoginDetails().type = 1;

						// The cleared password and type 1 are persisted together with the
						// unchanged username, SIP and email fields.
						LoginDetails loginDetails = app.getLoginDetails();
						LoginDetailsStore lds = (LoginDetailsStore) app
								.getRS((byte) 2);
						lds.updateLoginDetails(loginDetails.username,
								loginDetails.password, loginDetails.sipAddress,
								loginDetails.deviceId, loginDetails.type,
								loginDetails.sipUser, loginDetails.sipPassword,
								loginDetails.email);

						// The display stack is cleared before the relogin screen is shown, so it
						// is not placed on top of the settings screens.
						app.getDisplayManager().clearStack();
						// Display relogin screen
						app
								.getDisplayManager()
								.show(
										new RelogScreen(
												app,
												"Login", username, sipAddress,
												deviceId, email, ""));
						try {
							Thread.sleep(500L);
						} catch (Exception ignore) {
						}
						// The type is compared case-insensitively with "email" to pick the
						// confirmation text; any other type gets the generic reset message.
						if (type.equalsIgnoreCase("email"))
							UiCommands
									.showAlert(
											"Confirmed",
											"A new password has been emailed to you. Please login with the new password.",
											null, 1);
						else
							UiCommands.showAlert("Confirmed",
									"Password has been reset.", null,
									1);
					}
				} catch (Exception ex) {
					logger
							.showMessage("[SettingsController] resetPassword handleResponse ex: "
									+ ex.toString());
					logger
							.showMessage("[SettingsController] resetPassword response: "
									+ response);
					app.getDisplayManager().goBack();
					try {
						Thread.sleep(500L);
					} catch (Exception ignore) {
					}
					app
							.getDisplay()
							.setCurrent(
									new Alert(
											"Error",
											"Password was not reset successfully. Please try again.",
											null, AlertType.ERROR));
					return;
				}
			}
		};

		if (withProgress) {
			startWithProgress(t, "Resetting password ...", false);
		} else {
			t.start();
		}
	}

	/**
	 * The store returns -1 on failure. The app's settings object is replaced only when the save
	 * succeeds, and both outcomes show an Info alert.
	 */
	public final void saveSettings(Settings settings) {
		SettingsStore settingsStore = (SettingsStore) app.getRS((byte) 1);
		int result = settingsStore.saveSettings(settings);
		if (result == -1) {
			UiCommands.showAlert("Info",
					"Settings was not saved successfully. Please try again.",
					null, 3);
			return;
		}

		else {
			app.setSettings(settings);
			UiCommands.showAlert("Info", "Settings was saved successfully.",
					null, 3);
		}
	}

	/**
	 * settingOption selects the folder field to change, for example 0x02 sets musicDefaultFolder.
	 * Any value outside 0x00 to 0x03 changes nothing, but the settings are still saved.
	 */
	public final void updateSetting(String folder, byte settingOption) {
		// This is the app's own settings object, so the change below is visible to the app even if
		// the later save fails.
		Settings settings = app.getSettings();
		switch (settingOption) {
		case 0x00:
			settings.channelsDefaultFolder = folder;
			break;
		case 0x01:
			settings.picturesDefaultFolder = folder;
			break;
		case 0x02:
			settings.musicDefaultFolder = folder;
			break;
		case 0x03:
			settings.videosDefaultFolder = folder;
			break;
		default:
			break;
		}

		// update the application object
		app.setSettings(settings);
		// update record store
		saveSettings(settings);
	}

	/**
	 * The progress screen is reset and shown before the thread starts. Otherwise the thread's
	 * handler could move to another screen first and then be covered by the progress screen.
	 */
	private void startWithProgress(Thread t, String message, boolean indefinite) {
		progressScreen.reset(NetworkConfig.siteName, message, indefinite);
		app.getDisplayManager().show(progressScreen);
		t.start();

	}

}
