/*
 * Subscribes to a podcast channel in the background. The constructor starts a ChannelConnector
 * request with task id 71, and when that task reports back, the result is read from GlobalState
 * and stored in the subscription record store. The result is also pushed into the app model and,
 * if it has items, handed to a non-interactive ContentDownloader on a new thread.
 */
package unnamed;

import tv.mbit.j2me.MBitJava;

public final class PodcastAutoSubscriber implements ResultListener {
	private MBitJava app;

	private Logger logger = null;

	private SubscriptionStore subRecordStore;

	private String userName;

	private String password;

	private ChannelConnector requestTask;

	private Channel channel;

	public PodcastAutoSubscriber(final MBitJava in_app, final String in_userName,
			final String in_password, final Channel in_channel) {
		this.channel = in_channel;
		this.app = in_app;
		this.userName = in_userName;
		this.password = in_password;
		this.logger = this.app.getLogger();

		this.subRecordStore = new SubscriptionStore(this.app.getMCastRSMgr("PodcastSubRSM"));

		// Starts the request from the constructor, so every field above must be set before this
		// call.
		this.sendRequest();
	}

	public final void onTaskFinished(int id) {
		// Only the id used in sendRequest triggers handling; other ids are ignored.
		if (id == 71) {
			handleResponse();
		}
	}

	public final void sendRequest() {

		final Object[] params = new Object[4];
		params[0] = this.userName;
		params[1] = this.password;
		params[2] = this.channel;
		// The request runs on its own thread and reports back through onTaskFinished.
		params[3] = Boolean.FALSE;
		this.requestTask = new ChannelConnector(71,
				params, this.app);
		this.requestTask.resultListener = this;
		final Thread t = new Thread(this.requestTask);
		t.start();
	}

	private void handleResponse() {
		// Status and result are read from GlobalState rather than from the task, so they reflect
		// whatever was last stored there.
		if (GlobalState.statusCode != 20000) {
			this.logger.showMessage("[MCastAuto] HandleRespondeGetListItem response: "
				+ GlobalState.statusCode);
			return;
		}
		
		channel = (Channel) GlobalState.lastResult;
    	// Deleting any existing entry before adding keeps one stored copy per channel, and the
    	// channel takes the new record id from addPodcast.
    	if (subRecordStore.hasPodcast(channel)) {
    		subRecordStore.deletePodcast(channel);
    	}
		channel.rsid = subRecordStore.addPodcast(channel);
		subRecordStore.saveEpisodes(channel, channel.items);
		this.app.getModel().setChannelItems(channel.id, channel.items);

		// do autodownload
		if (channel.items != null && channel.items.size() > 0) {
			logger.showMessage("[MCastAuto] number item of channel : " + channel.items.size());
			ContentDownloader task = new ContentDownloader(channel, 
					channel.items, app);
			task.interactive = false;
			Thread t = new Thread(task);
			t.start();			
		}
	}
}
