/*
 * Keeps the channel list in memory, matched by channel id, and hands out each channel's item
 * vector; each lookup scans the vector from the start.
 */
package unnamed;

import java.util.Vector;

import tv.mbit.j2me.MBitJava;

public final class ChannelStore {
	private MBitJava app;

	public Vector channels;

	public CategoryNode rootNode;

	public ChannelStore(final MBitJava inapp) {
		this.app = inapp;

		this.app.getAppProperty("MCastServletURL");

		new Vector();

		// contains all the feed
		channels = new Vector();

		new Vector();

		rootNode = null;
		// root node of the category tree
	}

	/**
	 * Appends without checking ids, so a channel added twice is stored twice and updateChannel
	 * then replaces both entries.
	 */
	public final void addChannel(final Channel newChannel) {
		channels.addElement(newChannel);
	}

	public final void updateChannel(final Channel newChannel) {
		// Replaces every entry whose id matches; a channel that is not yet stored is not added.
		for (int i = 0; i < channels.size(); i++) {
			if (newChannel.id == ((Channel) channels.elementAt(i)).id) {
				channels.setElementAt(newChannel, i);
			}
		}
    }
	
	public final void removeChannel(final Channel channel) {
		Channel oldChannel;
		for (int i = 0; i < channels.size(); i++) {
			oldChannel = (Channel) channels.elementAt(i);
			if (oldChannel.id == channel.id) {
				channels.removeElementAt(i);
			}
		}
	}
	
	public final void setChannelItems(final long id, Vector items) {
		Channel channel;
		// Stops at the first matching id; an unknown id leaves the store unchanged.
		for (int i = 0; i < channels.size(); i++) {
			channel = (Channel) channels.elementAt(i);
			if (channel.id == id) {
					channel.items = items;
					channels.setElementAt(channel, i);
					return;
			}
		}
	}
	
	
	public final Vector getChannelItems(final long id) {
		Channel channel;
		for (int i = 0; i < channels.size(); i++) {
			channel = (Channel) channels.elementAt(i);
			if (channel.id == id) {
				return channel.items;
			}
		}
		// Null for an unknown id; a stored channel whose items field is null also returns null.
		return null;
	}
}
