/*
 * Drives the invite-a-friend flow. showContacts shows a progress screen, then on a new thread
 * either reuses the contact list cached on the midlet or builds and caches a new one. inviteBySms
 * sends an invitation text and reports the result in an alert. Because of isContactRetrieved and
 * setContactRetrieved, populate() runs at most once per midlet.
 */
package unnamed;

import tv.mbit.j2me.MBitJava;

public final class InviteFriendController {

	public MBitJava midlet;
	public Logger logger;
	
	public InviteFriendController(final MBitJava midlet, final Logger logger) {
		super();
		this.midlet = midlet;
		this.logger = logger;
		this.logger.log("[InviteFriendController] initialization");
	}

	public final void showContacts(){
		showProgressAndRun(new Thread(){
			public final void run() {
				logger.log("[InviteFriendController] doPopulate():start");
				InviteFriendList friendList = null;
				
				if (midlet.isContactRetrieved()) {
					// Reuse the cached list.
					friendList = midlet.getInviteFriendFromAddrBookFm();
					// A cached list was populated earlier, so it is marked loaded and its first
					// entry is selected before being shown again.
					friendList.loaded = true;
					friendList.setSelectedIndex(0, true);
				} else {
					// Retrieve the contacts.
					friendList = new InviteFriendList(midlet);
					// Set to false before populate(); the list is shown below only if loaded is
					// true afterwards, so the outcome depends on what populate() sets.
					friendList.loaded = false;
					friendList.populate();
					
					// Save to the cache for the next retrieval.
					midlet.setInviteFriendFromAddrBookFm(friendList);
					// Set even if populate() left the list unloaded, so later calls reuse this
					// same instance.
					midlet.setContactRetrieved(true);
				}

				if( friendList.loaded ){
                    try {
                        midlet.getDisplayManager().goBack();

                        // short pause before showing the list, except on Sony Ericsson devices
                        // (the parts are null for any maker but Nokia and Sony Ericsson)
                        final String platformParts[] = DeviceInfo.getPlatformParts();
                        if (platformParts == null || !platformParts[0].equals("SonyEricsson")) {
                            // Waits five milliseconds between leaving the progress screen and
                            // showing the list.
                            Thread.sleep(5);
                        }

                        midlet.getDisplayManager().show(friendList);
                    } catch (InterruptedException e) {
                        // If the sleep is interrupted, the list is not shown although the progress
                        // screen has already been left.
                        logger.log("[InviteFriendController] doPopulate():" + e.getMessage());
                    }
				}
				
				logger.log("[InviteFriendController] doPopulate():end");
			}
		}, "Retrieving contact ...", true);
	}

	/**
	 * The progress screen is displayed before the worker starts, so the worker's goBack() call
	 * removes it.
	 */
	private void showProgressAndRun(Thread thread, String message, boolean cancellable) {
		ProgressScreen progressBar = midlet.getProgressBarUI();
		progressBar.reset("Invite Friend", message, cancellable);
		midlet.getDisplayManager().show(progressBar);
		// The thread starts only after the progress screen is on display.
		thread.start();
	}
	
	public final void inviteBySms(final String phoneNo) {
		boolean smsSent = false;
		String smsContent = null;
		
		// The text is built from the logged-in username and sent on the calling thread, so the
		// alert appears only after sendSms returns.
		smsContent = NetworkConfig.buildInviteMessage(midlet.getLoginDetails().username);
		smsSent = SmsUtil.sendSms(phoneNo, smsContent, logger);

		if (smsSent) {
			logger.log("[FriendDetailFm] A SMS invitation has been sent.");
			UiCommands.showAlert("Info",
					"A SMS invitation has been sent to your friend.", null,
					1);
		} else {
			logger.log("[FriendDetailFm] Unable to send the invite.");
			UiCommands.showAlert("Error",
					"Unable to send the invite. Please try again later.", null,
					2);
		}
	}
}
