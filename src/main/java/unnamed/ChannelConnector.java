/*
 * Runs one request to a remote server on its own thread and shows its progress as a form. run
 * picks a handler by the numeric request type and takes arguments from requestArgs by position.
 * Each handler builds a GET URL on servletUrl, fetches the body through httpGet, reads the XML
 * reply and publishes the outcome in the static GlobalState fields statusCode, lastMessage,
 * lastResult, pageInfo and categoryXml. run then either post-processes the result (syncing stored
 * subscriptions, or showing a finished download) or notifies the ResultListener. The Cancel
 * command sets the static cancelled flag, which the read loops poll, and closes whichever
 * connections and streams the instance fields still hold.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

import tv.mbit.j2me.MBitJava;

public final class ChannelConnector extends Form implements Runnable, CommandListener
{
	/**
	 * Copied from the static MBitJava.servletURL when the connector is built, so a later change to
	 * that static does not affect a connector that already exists.
	 */
	private String servletUrl;

	private int requestType;

	/**
	 * Positional arguments whose count and types depend on requestType. run casts each slot
	 * directly, so a wrong type or a short array throws a ClassCastException or an
	 * ArrayIndexOutOfBoundsException on the worker thread.
	 */
	private Object[] requestArgs;

	/**
	 * Static, so every connector shares it. resetResponse clears it at the start of each run, and
	 * the read loops in httpGet and connectAndGetItem stop at their next check once it is true.
	 */
	public static boolean cancelled;

	/**
	 * Builds the visible progress form with a Cancel command, and routes that command and the
	 * error alert's dismissal to commandAction.
	 */
	public ChannelConnector(int requestNo, Object[] conArgs, ResultListener resultListener, MBitJava midlet)
	{
		super(null);
		// Item 0 is a placeholder that setStatus overwrites. It must stay the first item for
		// set(0, ...) to replace the status text and not the gauge.
		append("");
		append(new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING));
		servletUrl = MBitJava.servletURL;
		requestType = requestNo;
		requestArgs = conArgs;
		this.resultListener = resultListener;
		this.midlet = midlet;
		logger = this.midlet.getLogger();
		addCommand(cancelCommand);
		setCommandListener(this);
	}

	/**
	 * Builds the connector with no form items, no Cancel command and no command listener.
	 * resultListener stays null unless it is set later through the public field.
	 */
	public ChannelConnector(int requestNo, Object[] conArgs, MBitJava midlet)
	{
		super(null);
		servletUrl = MBitJava.servletURL;
		requestType = requestNo;
		requestArgs = conArgs;
		this.midlet = midlet;
		logger = this.midlet.getLogger();
	}

	/**
	 * Called from the download TimerTask's thread as well as from callers. Each call replaces form
	 * item 0 with a new StringItem.
	 */
	public final void setStatus(String status)
	{
		set(0, new StringItem("", status));
	}

	/**
	 * Runs after a type 51 request. It merges the server's channel list into the record-store
	 * subscriptions and publishes the re-read list on the model.
	 */
	private void handleChannelsResponse()
	{
		// Any status other than 20000, which the code treats as success, is only logged. The model
		// and the store are left as they were.
		if (GlobalState.statusCode != 20000)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] HandleResponseGetChannel response: ").append(GlobalState.statusCode).toString());
			return;
		}
		Vector serverChannels = (Vector) GlobalState.lastResult;
		subscriptionManager = new SubscriptionStore(midlet.getMCastRSMgr("PodcastSubRSM"));
		Vector storedChannels = subscriptionManager.getPodcasts();
		// The store is read again after the sync, so the model gets the merged contents rather
		// than the pre-sync snapshot.
		subscriptionManager.syncPodcasts(serverChannels, storedChannels);
		storedChannels = subscriptionManager.getPodcasts();
		midlet.getModel().channels = storedChannels;
		// The logged count is the size of the server list, not the size of the merged stored list.
		logger.showMessage((new StringBuffer()).append("[MCastCSConnect] number of channel subscribed : ").append(((Vector) GlobalState.lastResult).size()).toString());
	}

	/**
	 * Runs after a type 131 download. On a non-success status it shows the shared error alert. On
	 * success it records the item as downloaded and shows the channel's items with a confirmation
	 * alert on top.
	 */
	private void handleDownloadResponse()
	{
		String fileName = (String) GlobalState.lastResult;
		logger.showMessage((new StringBuffer()).append("[MCastCSConnect] HandleResponseDownloadItem response: ").append(GlobalState.statusCode).toString());
		if (GlobalState.statusCode != 20000)
		{
			Commands.errorAlert.setString("Some problems were encountered during downloading. Please try again.");
			Commands.errorAlert.setCommandListener(this);
			midlet.getDisplayManager().show(Commands.errorAlert);
			return;
		} else
		{
			// Joins the configured folder names with "/" into devicePath, replacing a component
			// that reads "phone memory" in any case with a fixed device path.
			Vector folderNames = CategoryParser.splitString((new StringBuffer()).append("/").append(midlet.getSettings().channelsDefaultFolder).toString(), "/");
			String devicePath = "";
			for (int k = 0; k < folderNames.size(); k++)
			{
				String folderName = ((String) folderNames.elementAt(k)).toLowerCase();
				String nextPath = "";
				if (folderName.equals("phone memory"))
					nextPath = (new StringBuffer()).append(devicePath).append("/c:/Nokia").toString();
				else
					nextPath = (new StringBuffer()).append(devicePath).append(folderNames.elementAt(k)).toString();
				devicePath = (new StringBuffer()).append(nextPath).append("/").toString();
			}

			// The flag is set before updateEpisode so the stored episode carries it. The episodes
			// are then read back so the model and the new screen show the stored state.
			currentItem.downloaded = true;
			SubscriptionStore store = new SubscriptionStore(midlet.getMCastRSMgr("PodcastSubRSM"));
			store.updateEpisode(channel, currentItem);
			Vector episodes = store.getEpisodes(channel.id);
			midlet.getModel().setChannelItems(channel.id, episodes);
			ChannelItemsScreen channelitemsscreen = new ChannelItemsScreen(midlet, "View Channel Items", episodes, channel);
			try
			{
				String mimeType = MimeTypes.getMimeType(fileName);
				String saveDirectory = MimeTypes.getSaveDirectory(mimeType, midlet);
				midlet.getDisplay().setCurrent(channelitemsscreen);
				// The displayed path drops the first eight characters of the save directory. An
				// exception from the MIME lookup, or a directory shorter than eight characters,
				// goes to the catch below.
				Alert alert = new Alert("Download complete", (new StringBuffer()).append("The file has been saved as: ").append(saveDirectory.substring(8, saveDirectory.length())).append(fileName).toString(), null, AlertType.CONFIRMATION);
				alert.setTimeout(Alert.FOREVER);
				// With the two-argument setCurrent, the display moves on to the channel items
				// screen once the alert is dismissed.
				midlet.getDisplay().setCurrent(alert, channelitemsscreen);
			} catch (Exception ex)
			{
				logger.showMessage(ex.getMessage());
				// The alert's dismiss command reaches commandAction, which goes back one screen.
				Commands.errorAlert.setString("Cannot preview file, file type not supported");
				Commands.errorAlert.setCommandListener(this);
				midlet.getDisplay().setCurrent(Commands.errorAlert);
			}
			return;
		}
	}

	/**
	 * Does not clear lastResult. A handler that returns before assigning lastResult leaves the
	 * previous request's value in place.
	 */
	private static void resetResponse()
	{
		GlobalState.statusCode = 0;
		GlobalState.lastMessage = null;
		cancelled = false;
	}

	/**
	 * Returns true when the caller should stop: either the event after the responsecode tag is not
	 * of type 128, or the code parsed from it is positive and not 20000, in which case the
	 * errormessage text goes to lastMessage. Returns false for 20000 and for zero or negative
	 * codes. Parse errors, such as non-numeric code text, are printed and rethrown.
	 */
	private boolean checkResponseCode(XmlReader xmlreader) throws Exception
	{
		ParseEvent parseevent = null;
		CategoryParser.seekXmlTag(xmlreader, "responsecode");
		try
		{
			parseevent = xmlreader.nextEvent();
			if (parseevent.type == 128)
			{
				GlobalState.statusCode = Integer.parseInt(parseevent.text);
				// A code of 20000, zero or below leaves lastMessage as resetResponse set it and
				// falls through to return false.
				if (GlobalState.statusCode != 20000 && GlobalState.statusCode > 0)
				{
					CategoryParser.seekXmlTag(xmlreader, "errormessage");
					parseevent = xmlreader.nextEvent();
					GlobalState.lastMessage = parseevent.text;
					return true;
				}
			} else {
				log("Error in ResponseCode part");
				return true;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		return false;
	}

	/**
	 * Entry point for the worker thread. Types 5 and 51, 7 and 71, 13 and 131, and 4 and 41 each
	 * run the same fetch. They differ only in the step after the dispatch.
	 */
	public final void run()
	{
		// Runs first so that a status or cancel flag left by an earlier request cannot be mistaken
		// for this request's outcome.
		resetResponse();
		if (requestType == 8)
			getNewChannels();
		else if (requestType == 51 || requestType == 5)
			getSubscribedChannels((String) requestArgs[0], (String) requestArgs[1]);
		else if (requestType == 6)
			getChannelsByCategory(((Long) requestArgs[0]).longValue(), Integer.parseInt((String) requestArgs[1]), Integer.parseInt((String) requestArgs[2]));
		else if (requestType == 11)
			fetchCategories();
		else if (requestType == 0)
			authenticateUser((String) requestArgs[0], (String) requestArgs[1]);
		else if (requestType == 71 || requestType == 7)
			getItemList((String) requestArgs[0], (String) requestArgs[1], (Channel) requestArgs[2], ((Boolean) requestArgs[3]).booleanValue());
		else if (requestType == 131 || requestType == 13)
			connectAndGetItem((String) requestArgs[0], (String) requestArgs[1]);
		else if (requestType == 41 || requestType == 4)
			subscribeChannel((String) requestArgs[0], (String) requestArgs[1], ((Long) requestArgs[2]).longValue());
		else if (requestType == 15)
			unsubscribeChannel((String) requestArgs[0], (String) requestArgs[1], ((Long) requestArgs[2]).longValue());
		else if (requestType == 16)
			changePassword((String) requestArgs[0], (String) requestArgs[1], (String) requestArgs[2]);
		// Only 51 and 131 are handled inside this class. Every other type, including one that
		// matched no handler above, ends with resultListener.onTaskFinished, which needs that
		// field to be set.
		if (requestType == 51)
			handleChannelsResponse();
		else if (requestType == 131)
			handleDownloadResponse();
		else
			resultListener.onTaskFinished(requestType);
	}

	/**
	 * Closes every stream and connection field that is not null, then records the cancelled
	 * status. An IOException from any close stops the remaining closes and skips the status
	 * assignment.
	 */
	private void cancelRequest()
	{
		logger.showMessage("[MCastCSConnect] Canceling in csconnect");
		log("Cancelling in csconnect");
		try
		{
			log("In cancel()");
			if (responseBuffer != null)
				responseBuffer.close();
			if (dataOutput != null)
				dataOutput.close();
			if (outputStream != null)
				outputStream.close();
			if (dataInput != null)
				dataInput.close();
			if (dataReader != null)
			{
				// Discards the bytes the reader reports as available before closing it.
				dataReader.skipBytes(dataReader.available());
				dataReader.close();
			}
			if (inputStream != null)
				inputStream.close();
			if (socketConnection != null)
				socketConnection.close();
			if (httpConnection != null)
				httpConnection.close();
			if (fileConnection != null)
			{
				fileConnection.close();
				fileConnection = null;
			}
			// Set after the closes, so a close that throws leaves statusCode at whatever value it
			// had before.
			GlobalState.statusCode = -1;
			GlobalState.lastMessage = "Cancelled by user.";
		} catch (IOException ioexception)
		{
			System.out.println((new StringBuffer()).append("error ").append(ioexception).toString());
		}
		log("out of cancel");
	}

	/**
	 * Fetches the category tree. On success lastResult holds the root CategoryNode. On an error
	 * reply or any exception it holds null. On a bad connection lastResult is left untouched.
	 */
	private void fetchCategories()
	{
		XmlReader xmlreader = null;
		Object categoryTree = null;
		try
		{
			CategoryNode rootNode = null;
			StringBuffer stringbuffer = new StringBuffer(servletUrl);
			stringbuffer.append("pwi/GetCategoryTree.do");
			String response = null;
			response = httpGet(stringbuffer.toString());
			if (isBadResponse(response))
				return;
			xmlreader = new XmlReader(new InputStreamReader(new ByteArrayInputStream(response.getBytes())));
			if (checkResponseCode(xmlreader))
			{
				categoryTree = null;
				GlobalState.lastResult = categoryTree;
				return;
			}
			// The raw reply is kept only after its response code passes, so categoryXml never
			// holds an error reply.
			GlobalState.categoryXml = response;
			CategoryParser.seekXmlTag(xmlreader, "category");
			rootNode = CategoryParser.parseCategory(xmlreader);
			categoryTree = rootNode;
		} catch (Exception exception)
		{
			System.out.println((new StringBuffer()).append("getCategories error: ").append(exception).toString());
		}
		GlobalState.lastResult = categoryTree;
	}

	/**
	 * Reports its outcome only through statusCode and lastMessage and never sets lastResult. If
	 * either credential is null no request is sent and statusCode stays 0 from resetResponse.
	 */
	private void authenticateUser(String username, String password)
	{
		XmlReader xmlreader = null;
		StringBuffer stringbuffer = new StringBuffer(servletUrl);
		if (username == null || password == null)
		{
			System.out.println("Some fields are not filled");
			return;
		}
		String response = null;
		stringbuffer.append("pwi/AuthenticateUser.do?");
		stringbuffer.append("Username=");
		stringbuffer.append(StringUtils.encodeParam(username));
		stringbuffer.append("&Password=");
		stringbuffer.append(StringUtils.encodeParam(password));
		response = httpGet(stringbuffer.toString());
		// The whole reply is logged. The URL, which carries the password, is not.
		logger.showMessage((new StringBuffer()).append("[MCastCSConnect] authUser Response = ").append(response).toString());
		if (isBadResponse(response))
			return;
		try
		{
			xmlreader = new XmlReader(new InputStreamReader(new ByteArrayInputStream(response.getBytes())));
			// Both outcomes of checkResponseCode end the method. The useful result is what it left
			// in statusCode and lastMessage.
			if (!checkResponseCode(xmlreader))
				return;

		} catch (Exception exception)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] authUser Response = ").append(response).toString());
			return;
		}
	}

	/**
	 * Like authenticateUser, it reports only through statusCode and lastMessage. channelId goes
	 * into the URL as a plain decimal number without encoding.
	 */
	private void subscribeChannel(String username, String password, long channelId)
	{
		XmlReader xmlreader = null;
		StringBuffer stringbuffer = new StringBuffer(servletUrl);
		stringbuffer.append("pwi/SubscribeToChannel.do?");
		stringbuffer.append("Username=");
		stringbuffer.append(StringUtils.encodeParam(username));
		stringbuffer.append("&Password=");
		stringbuffer.append(StringUtils.encodeParam(password));
		stringbuffer.append("&ChannelId=");
		stringbuffer.append(channelId);
		String response = null;
		response = httpGet(stringbuffer.toString());
		if (isBadResponse(response))
			return;
		try
		{
			xmlreader = new XmlReader(new InputStreamReader(new ByteArrayInputStream(response.getBytes())));
			if (!checkResponseCode(xmlreader))
				return;

		} catch (Exception exception)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] subChan exception: ").append(exception).toString());
			return;
		}
	}

	/**
	 * Same request shape and outcome reporting as subscribeChannel, against the unsubscribe
	 * endpoint.
	 */
	private void unsubscribeChannel(String username, String password, long channelId)
	{
		StringBuffer stringbuffer = new StringBuffer(servletUrl);
		XmlReader xmlreader = null;
		stringbuffer.append("pwi/UnsubscribeFromChannel.do?");
		stringbuffer.append("Username=");
		stringbuffer.append(StringUtils.encodeParam(username));
		stringbuffer.append("&Password=");
		stringbuffer.append(StringUtils.encodeParam(password));
		stringbuffer.append("&ChannelId=");
		stringbuffer.append(channelId);
		String response = null;
		response = httpGet(stringbuffer.toString());
		if (isBadResponse(response))
			return;
		try
		{
			xmlreader = new XmlReader(new InputStreamReader(new ByteArrayInputStream(response.getBytes())));
			if (!checkResponseCode(xmlreader))
				return;
		} catch (Exception exception)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] unsubChan got problem: ").append(exception).toString());
			return;
		}
	}

	/**
	 * All three string parameters are encoded with StringUtils.encodeParam. The reply itself is
	 * logged, and the URL with both passwords is not.
	 */
	private void changePassword(String username, String currentPassword, String newPassword)
	{
		XmlReader xmlreader = null;
		StringBuffer stringbuffer = new StringBuffer(servletUrl);
		stringbuffer.append("pwi/ChangePassword.do?");
		stringbuffer.append("Username=");
		stringbuffer.append(StringUtils.encodeParam(username));
		stringbuffer.append("&CurrentPassword=");
		stringbuffer.append(StringUtils.encodeParam(currentPassword));
		stringbuffer.append("&NewPassword=");
		stringbuffer.append(StringUtils.encodeParam(newPassword));
		String response = null;
		response = httpGet(stringbuffer.toString());
		logger.showMessage((new StringBuffer()).append("[MCastCSConnect] changePassword response = ").append(response).toString());
		if (isBadResponse(response))
			return;
		try
		{
			xmlreader = new XmlReader(new InputStreamReader(new ByteArrayInputStream(response.getBytes())));
			if (!checkResponseCode(xmlreader))
				return;

		} catch (Exception exception)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] changePassword error: ").append(exception).toString());
			return;
		}
	}

	/**
	 * On success lastResult is the Vector from parseChannels, or null when that finds no channels.
	 * A parse exception leaves channels null, so lastResult becomes null.
	 */
	private void getSubscribedChannels(String username, String password)
	{
		Vector channels = null;
		StringBuffer stringbuffer = new StringBuffer(servletUrl);
		stringbuffer.append("pwi/GetSubscribedChannelsByUsername.do?");
		stringbuffer.append("Username=");
		stringbuffer.append(StringUtils.encodeParam(username));
		stringbuffer.append("&Password=");
		stringbuffer.append(StringUtils.encodeParam(password));
		String response = null;
		response = httpGet(stringbuffer.toString());
		// stripQuery keeps the credentials in the query string out of the log.
		logger.showMessage((new StringBuffer()).append("[MCastCSConnect] getChanBySubId url: ").append(stripQuery(stringbuffer.toString())).toString());
		if (isBadResponse(response))
			return;
		try
		{
			XmlReader xmlreader = new XmlReader(new InputStreamReader(new ByteArrayInputStream(response.getBytes())));
			if (checkResponseCode(xmlreader))
			{
				GlobalState.lastResult = null;
				return;
			}
			channels = parseChannels(xmlreader);
		} catch (Exception exception)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] getChanBySubId response: ").append(response).toString());
		}
		GlobalState.lastResult = channels;
	}

	/**
	 * Publishes one page of channels in lastResult and a four-element pageInfo: category id,
	 * PageNo, PageSize and TotalPageNo, in that order. The page values come from the attributes of
	 * the event that follows the skipped responsevalue content.
	 */
	private void getChannelsByCategory(long categoryId, int pageNo, int pageSize)
	{
		// Zero means "use the default". A request with page 0 and size 0 asks for
		// PageNo=1&PageSize=20. Negative values are sent unchanged.
		if (pageNo == 0)
			pageNo = 1;
		if (pageSize == 0)
			pageSize = 20;
		Vector channels = new Vector();
		Vector pageInfo = new Vector();
		XmlReader xmlreader = null;
		StringBuffer stringbuffer = new StringBuffer(servletUrl);
		stringbuffer.append("pwi/GetChannelsByCategoryId.do?");
		stringbuffer.append("CategoryId=");
		stringbuffer.append(categoryId);
		stringbuffer.append("&MbitTvChannelsOnly=");
		stringbuffer.append("true");
		stringbuffer.append("&PageNo=");
		stringbuffer.append(pageNo);
		stringbuffer.append("&PageSize=");
		stringbuffer.append(pageSize);
		String response = null;
		response = httpGet(stringbuffer.toString());
		if (isBadResponse(response))
			return;
		try
		{
			xmlreader = new XmlReader(new InputStreamReader(new ByteArrayInputStream(response.getBytes())));
			if (checkResponseCode(xmlreader))
			{
				GlobalState.lastResult = null;
				return;
			}
			CategoryParser.seekXmlTag(xmlreader, "responsevalue");
			xmlreader.skip();
			// After the skip, a type 16 responsevalue event next means the server returned an
			// empty value, so lastResult becomes null and pageInfo is left as it was.
			if (isTag(xmlreader.peekEvent(), "responsevalue", 16) || GlobalState.statusCode != 20000)
			{
				GlobalState.lastResult = null;
				return;
			}
			ParseEvent parseevent = xmlreader.nextEvent();
			pageInfo.addElement(String.valueOf(categoryId));
			pageInfo.addElement(parseevent.findByName("PageNo").value);
			pageInfo.addElement(parseevent.findByName("PageSize").value);
			pageInfo.addElement(parseevent.findByName("TotalPageNo").value);
			channels = parseChannels(xmlreader);
		} catch (Exception exception)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] getChanByCatId = ").append(exception).toString());
		}
		// Also assigned after an exception, so pageInfo may then hold fewer than four elements and
		// lastResult an empty or partly filled Vector.
		GlobalState.pageInfo = pageInfo;
		GlobalState.lastResult = channels;
	}

	/**
	 * Fetches the list of new channels with no parameters. lastResult becomes the parsed Vector,
	 * null on an error reply, or an empty Vector if parsing throws first.
	 */
	private void getNewChannels()
	{
		Vector channels = new Vector();
		XmlReader xmlreader = null;
		StringBuffer stringbuffer = new StringBuffer(servletUrl);
		stringbuffer.append("pwi/GetNewChannels.do");
		String response = null;
		response = httpGet(stringbuffer.toString());
		if (isBadResponse(response))
			return;
		try
		{
			xmlreader = new XmlReader(new InputStreamReader(new ByteArrayInputStream(response.getBytes())));
			if (checkResponseCode(xmlreader))
			{
				GlobalState.lastResult = null;
				return;
			}
			channels = parseChannels(xmlreader);
		} catch (Exception exception)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] getNewChan error: ").append(exception).toString());
		}
		GlobalState.lastResult = channels;
	}

	/**
	 * Loads a channel's items and, when the image URL has changed, its image. The channel object
	 * itself is the result. Its items and imageUrl fields and possibly imagePath are updated in
	 * place, and it is stored in lastResult on every path except an error response code, which
	 * stores null.
	 */
	private void getItemList(String username, String password, Channel channel, boolean mbit)
	{
		Vector items = new Vector();
		try
		{
			StringBuffer stringbuffer = new StringBuffer(servletUrl);
			stringbuffer.append("pwi/GetChannelRssForSubscriber.do?");
			stringbuffer.append("Username=");
			stringbuffer.append(StringUtils.encodeParam(username));
			stringbuffer.append("&Password=");
			stringbuffer.append(StringUtils.encodeParam(password));
			stringbuffer.append("&ChannelId=");
			stringbuffer.append(channel.id);
			stringbuffer.append("&Mbit=");
			if (mbit)
				stringbuffer.append("true");
			else
				stringbuffer.append("false");
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] getItemList url: ").append(stripQuery(stringbuffer.toString())).toString());
			String response = httpGet(stringbuffer.toString());
			log((new StringBuffer()).append("Response: \n").append(response).toString());
			if (isBadResponse(response))
			{
				// A failed connection still hands back the channel unchanged, so the caller gets
				// an object rather than null.
				GlobalState.lastResult = channel;
				return;
			}
			XmlReader xmlreader = new XmlReader(new InputStreamReader(new ByteArrayInputStream(response.getBytes())));
			if (checkResponseCode(xmlreader))
			{
				GlobalState.lastResult = null;
				return;
			}
			CategoryParser.seekXmlTag(xmlreader, "hassubscribed");
			xmlreader.nextEvent();
			CategoryParser.seekXmlTag(xmlreader, "result");
			// The text of the event after the result tag is itself an RSS document, so it is
			// parsed again with a second reader from which the image URL and items are taken.
			XmlReader rssReader = new XmlReader(new InputStreamReader(new ByteArrayInputStream(xmlreader.nextEvent().text.getBytes())));
			CategoryParser.seekXmlTag(rssReader, "image");
			CategoryParser.seekXmlTag(rssReader, "url");
			ParseEvent parseevent = rssReader.nextEvent();
			String imageUrl = parseevent.text;
			log((new StringBuffer()).append("imgUrl = ").append(imageUrl).toString());
			String folderUrl = StringUtils.toFileUrl(midlet.getSettings().channelsDefaultFolder);
			log(folderUrl);
			// Opens the configured folder read-write and creates it if it is missing, before any
			// image file is opened inside it.
			FileConnection folder = (FileConnection) Connector.open(folderUrl, Connector.READ_WRITE);
			if (!folder.exists())
				folder.mkdir();
			folder.close();
			String imageExtension = imageUrl.substring(imageUrl.lastIndexOf('.') + 1, imageUrl.length());
			// The local image name is fixed per channel id and keeps the remote extension. For
			// example, id 42 with ".../logo.png" gives "MCASTCN42.png".
			String imageFileName = (new StringBuffer()).append("MCASTCN").append(channel.id).append(".").append(imageExtension).toString();
			log((new StringBuffer()).append(folderUrl).append(imageFileName).toString());
			FileConnection imageFile = (FileConnection) Connector.open((new StringBuffer()).append(folderUrl).append(imageFileName).toString());
			// The image is downloaded only when the URL is not the placeholder noImage.gif and
			// differs from the one stored on the channel, so an unchanged image costs no second
			// fetch.
			if (!imageUrl.trim().endsWith("noImage.gif") && !imageUrl.equals(channel.imageUrl))
			{
				log("getItemList: writing channel image");
				log((new StringBuffer()).append("imgUrl.trim() = ").append(imageUrl.trim()).toString());
				log((new StringBuffer()).append("imgUrl = ").append(imageUrl).append("\nchan.getImgUrl = ").append(channel.imageUrl).toString());
				if (!imageFile.exists())
					imageFile.create();
				channel.imageUrl = imageUrl;
				String imageData = null;
				imageData = httpGet(urlEncode(imageUrl));
				// httpGet returns null on failure, and then trim() throws a NullPointerException,
				// which the generic catch below logs. A body starting with "HTTP" clears the
				// stored image path.
				if (imageData.trim().startsWith("HTTP"))
				{
					log("bad image");
					channel.imagePath = null;
				} else
				{
					outputStream = imageFile.openOutputStream();
					// Encoding back with ISO-8859-1 reverses httpGet's decoding one char to one
					// byte, so the file gets the image's original bytes.
					outputStream.write(imageData.getBytes("ISO-8859-1"));
					outputStream.flush();
					outputStream.close();
					imageFile.close();
					System.gc();
					channel.imagePath = (new StringBuffer()).append(folderUrl).append(imageFileName).toString();
					log((new StringBuffer()).append("new img path = ").append(channel.imagePath).toString());
				}
			}
			CategoryParser.seekXmlTag(rssReader, "item");
			parseevent = rssReader.peekEvent();
			// A type 16 rss event straight after the item seek means the feed has no items. The
			// channel is returned with its items left as they were.
			if (isTag(parseevent, "rss", 16))
			{
				log((new StringBuffer()).append("no items: this tag is ").append(parseevent.getName()).toString());
				GlobalState.lastResult = channel;
				return;
			}
			items = parseRssItems(rssReader);
		} catch (SecurityException securityexception)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] getItemList exception: ").append(securityexception.toString()).toString());
			// A file access refusal is treated like the user pressing Cancel.
			notifyAccessDenied();
		} catch (Exception exception)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] getItemList exception: ").append(exception.toString()).toString());
		}
		// An empty item list is normalised to null, so callers test channel.items for null only.
		if (items == null || items.size() == 0)
			channel.items = null;
		else
			channel.items = items;
		GlobalState.lastResult = channel;
	}

	/**
	 * Walks events up to the type 16 channel event. It collects fields from type 64 title,
	 * description, link, enclosure and source events and adds a ChannelItem at each type 16 item
	 * event.
	 */
	private Vector parseRssItems(XmlReader xmlreader)
	{
		Vector items = new Vector();
		ParseEvent parseevent = null;
		try
		{
			String description;
			String url;
			String enclosureUrl;
			String enclosureLength;
			String sourceUrl;
			// These values are not reset after an item is added, so an item lacking a field reuses
			// the value seen for an earlier item.
			String title = description = url = enclosureUrl = enclosureLength = sourceUrl = null;
			for (ParseEvent tagEvent = xmlreader.nextEvent(); !isTag(tagEvent, "channel", 16); tagEvent = xmlreader.nextEvent())
				if (isTag(tagEvent, "title", 64))
				{
					parseevent = xmlreader.nextEvent();
					title = parseevent.text;
				} else
				if (isTag(tagEvent, "description", 64))
				{
					parseevent = xmlreader.nextEvent();
					description = parseevent.text;
				} else
				if (isTag(tagEvent, "link", 64))
				{
					parseevent = xmlreader.nextEvent();
					url = parseevent.text;
				} else
				if (isTag(tagEvent, "enclosure", 64))
				{
					XmlAttribute xmlattribute = tagEvent.findByName("url");
					enclosureUrl = xmlattribute.value;
					xmlattribute = tagEvent.findByName("length");
					enclosureLength = xmlattribute.value;
				} else
				if (isTag(tagEvent, "source", 64))
				{
					XmlAttribute sourceAttribute = tagEvent.findByName("url");
					sourceUrl = sourceAttribute.value;
				} else
				if (isTag(tagEvent, "item", 16))
				{
					String fileName = url.substring(url.lastIndexOf('/'), url.length());
					if (enclosureUrl != null)
						url = enclosureUrl;
					// A missing or non-numeric enclosure length throws here. The catch ends the
					// walk and keeps the items added so far.
					items.addElement(new ChannelItem(title, description, url, fileName, false, Long.parseLong(enclosureLength), sourceUrl));
				}

		} catch (Exception exception)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] getRSSItems ").append(exception.toString()).toString());
		}
		// Returns null rather than an empty Vector when nothing was parsed.
		if (items.size() == 0)
			return null;
		else
			return items;
	}

	/**
	 * Reads the whole body of a GET and returns it as a string, or null if the connection, status
	 * or read fails. A non-200 status or any non-IO error sets statusCode to 50000. An
	 * IOException, including one caused by cancelRequest closing the stream, leaves the status
	 * alone.
	 */
	private String httpGet(String url)
	{
		System.out.println((new StringBuffer()).append("Connecting by GET at: ").append(stripQuery(url)).toString());
		// The fields are cleared first so that cancelRequest, running on another thread, only sees
		// the connection opened by this call.
		httpConnection = null;
		inputStream = null;
		String response = null;
		try
		{
			httpConnection = (HttpConnection) Connector.open(url);
			int responseCode;
			if ((responseCode = httpConnection.getResponseCode()) != HttpConnection.HTTP_OK)
			{
				log((new StringBuffer()).append("rc = ").append(responseCode).toString());
				logger.showMessage((new StringBuffer()).append("[MCastCSConnect] connecting response: ").append(responseCode).toString());
				throw new Exception("http not ok");
			}
			inputStream = httpConnection.openInputStream();
			responseBuffer = new ByteArrayOutputStream();
			// Reads one byte per call and checks the cancel flag before each read, so a cancel
			// stops the transfer within one byte.
			for (int readCount = 1; readCount != -1 && !cancelled;)
			{
				byte oneByte[] = new byte[1];
				if ((readCount = inputStream.read(oneByte)) != -1)
					responseBuffer.write(oneByte, 0, readCount);
			}

			// one char a byte, so that the channel image is written back unchanged
			response = new String(responseBuffer.toByteArray(), "ISO-8859-1");
		} catch (IOException ioexception)
		{
			// The response variable is assigned only after a complete read, so any IOException
			// makes the method return null.
			if (cancelled)
				log("Cancelled by User");
		} catch (Throwable throwable)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] connect: ").append(throwable.toString()).toString());
			GlobalState.statusCode = 50000;
		} finally {
			try
			{
				if (httpConnection != null)
					httpConnection.close();
				if (inputStream != null)
					inputStream.close();
				// Clearing the fields keeps a later cancelRequest from closing connections that
				// this call has already closed.
				httpConnection = null;
				inputStream = null;
			} catch (Exception exception)
			{
				logger.showMessage((new StringBuffer()).append("[MCastCSConnect] csconnect closing streams and connections: ").append(exception).toString());
			}
		}
		return response;
	}

	// Cuts off the query part so that credentials in it are not logged
	private static String stripQuery(String url)
	{
		int i = url == null ? -1 : url.indexOf('?');
		return i < 0 ? url : url.substring(0, i);
	}

	/**
	 * Treats a null body, or a body starting with "HTTP", as a failed connection and records
	 * status 50000 with a fixed message.
	 */
	private boolean isBadResponse(String response)
	{
		// The Cancel command is removed once a reply has arrived, on both the good and the bad
		// path, so it can no longer interrupt the parsing that follows.
		removeCommand(cancelCommand);
		if (response == null || response.trim().startsWith("HTTP"))
		{
			log("Detected error. isBadConn");
			GlobalState.statusCode = 50000;
			GlobalState.lastMessage = "Error connecting with server";
			return true;
		} else
		{
			return false;
		}
	}

	private Vector parseChannels(XmlReader xmlreader)
	{
		Vector channels = new Vector();
		try
		{
			do
			{
				ParseEvent parseevent = xmlreader.nextEvent();
				// Any event type other than 8 starts or continues a record. An event of type 8
				// ends the loop.
				if (parseevent.type - 8 != 0)
				{
					// A type 16 responsevalue or channellist event next marks the end of the list,
					// and the collected channels are returned even if there are none.
					if (isTag(xmlreader.peekEvent(), "responsevalue", 16) || isTag(xmlreader.peekEvent(), "channellist", 16))
						return channels;
					CategoryParser.seekXmlTag(xmlreader, "id");
					parseevent = xmlreader.nextEvent();
					long id = Long.parseLong(parseevent.text);
					CategoryParser.seekXmlTag(xmlreader, "title");
					parseevent = xmlreader.nextEvent();
					String title = parseevent.text;
					CategoryParser.seekXmlTag(xmlreader, "link");
					parseevent = xmlreader.nextEvent();
					String link = parseevent.text;
					CategoryParser.seekXmlTag(xmlreader, "description");
					parseevent = xmlreader.nextEvent();
					String description = parseevent.text;
					CategoryParser.seekXmlTag(xmlreader, "language");
					parseevent = xmlreader.nextEvent();
					String language = parseevent.text;
					CategoryParser.seekXmlTag(xmlreader, "copyright");
					parseevent = xmlreader.nextEvent();
					String copyright = parseevent.text;
					// Consumes one event, skips, then consumes one more, so the reader is past the
					// record before the next iteration.
					xmlreader.nextEvent();
					xmlreader.skip();
					xmlreader.nextEvent();
					channels.addElement(new Channel(id, title, link, description, language, copyright, null));
					continue;
				}
				// Reaching a type 8 event returns null when no channel was collected, but an empty
				// Vector from the end-tag check above.
				if (channels.size() == 0)
					return null;
				break;
			} while (true);
		} catch (Exception exception)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] getChan error!").append(exception).toString());
		}
		return channels;
	}

	/**
	 * Escapes only space, double quote and percent. For example, "My Song 5%.mp3" becomes
	 * "My%20Song%205%25.mp3", and every other character passes through unchanged.
	 */
	private static String urlEncode(String text)
	{
		StringBuffer stringbuffer = new StringBuffer("");
		for (int i = 0; i < text.length(); i++)
			switch (text.charAt(i))
			{
			case 32: // ' '
				stringbuffer.append("%20");
				break;

			case 34: // '"'
				stringbuffer.append("%22");
				break;

			case 37: // '%'
				stringbuffer.append("%25");
				break;

			default:
				stringbuffer.append(text.charAt(i));
				break;
			}

		return stringbuffer.toString();
	}

	/**
	 * Compares the event's name in lower case with name, so name must be passed in lower case for
	 * a match.
	 */
	private static boolean isTag(ParseEvent event, String name, int type)
	{
		if (event.type == type && event.getName().toLowerCase().equals(name))
			return true;
		else
			return false;
	}

	/**
	 * Reuses the Cancel path of commandAction, with the same display changes and resource closing
	 * as a user cancel.
	 */
	private void notifyAccessDenied()
	{
		log("rejectRdWrite");
		commandAction(cancelCommand, this);
	}

	/**
	 * Handles the Cancel command and the dismissal of alerts that use this form as their listener.
	 */
	public final void commandAction(Command command, Displayable displayable)
	{
		// Cancel during a type 0 request pops the display and closes the resources without setting
		// the cancelled flag.
		if (command == cancelCommand && requestType == 0)
		{
			midlet.getDisplayManager().pop();
			cancelRequest();
			return;
		}
		// Dismissing the error alert shown by handleDownloadResponse only goes back one screen. No
		// request state changes.
		if (command == Alert.DISMISS_COMMAND)
		{
			midlet.getDisplayManager().goBack();
			return;
		}
		// Setting the flag before cancelRequest makes the read loops stop, and makes the
		// IOException that follows the closing be reported as a user cancel.
		cancelled = true;
		GlobalState.statusCode = -1;
		GlobalState.lastMessage = "Cancelled by user.";
		log("Cancelling");
		cancelRequest();
		log("cancel done");
		// When there is no screen to go back to, the subscriptions screen is shown so the user
		// does not stay on the progress form.
		if (midlet.getDisplayManager().empty())
		{
			log("emty stack");
			SubscriptionsScreen subscriptionsscreen = new SubscriptionsScreen(midlet, "My Channels");
			midlet.getDisplayManager().show(subscriptionsscreen);
		} else
		{
			log((new StringBuffer()).append("Cancelling popping: ").append(midlet.getDisplayManager().peek().getClass().getName()).toString());
			midlet.getDisplayManager().goBack();
		}
	}

	private static void log(String message)
	{
		System.out.println(message);
	}

	/**
	 * The save directory depends on the MIME type looked up from the file name's extension.
	 */
	private String getDownloadDirectory(String fileName)
	{
		String mimeType = MimeTypes.getMimeType(fileName);
		logger.showMessage((new StringBuffer()).append("Mime Type: ").append(mimeType).toString());
		String directory = MimeTypes.getSaveDirectory(mimeType, midlet);
		logger.showMessage((new StringBuffer()).append("mimeDirectory: ").append(directory).toString());
		return directory;
	}

	/**
	 * Downloads a file into the directory chosen for its MIME type. If a file of that name already
	 * exists it is kept and reported as a success with no network traffic. lastResult is the file
	 * name, and statusCode is 20000 on completion or -1 after a cancel.
	 */
	private void connectAndGetItem(String fileUrl, String size)
	{
		logger.showMessage((new StringBuffer()).append("[MCastCSConnect] connectAndGetItem fileURL: ").append(fileUrl).append(", size: ").append(size).toString());
		// size must be a decimal byte count. Because this parse happens before the try, a bad
		// value throws out of run.
		final long totalBytes = Long.parseLong(size);
		final ProgressCounter progresscounter = new ProgressCounter();
		// Updates the status line once per second from the byte count that the download loop
		// stores in progresscounter.
		TimerTask timertask = new TimerTask()
		{
			public final void run()
			{
				// Stops its own schedule only when the local file size equals the announced size
				// exactly.
				if (progresscounter.bytes == totalBytes)
				{
					setStatus("Download complete");
					cancel();
					return;
				}
				// Multiplying before dividing keeps precision. For example, 512000 of 2048000
				// bytes gives 51200000 / 2048000 = 25, shown as "Downloaded: 25%".
				int percent = (int) ((progresscounter.bytes * 100L) / totalBytes);
				setStatus((new StringBuffer()).append("Downloaded: ").append(percent).append("%").toString());
			}
		};
		Timer timer = new Timer();
		byte buffer[] = new byte[32768];
		outputStream = null;
		String fileName = null;
		try
		{
			// the file name follows the last '/' or the last '='
			int separator;
			if (NetworkConfig.isMainBrand)
				separator = 47;
			else
				separator = 61;
			fileName = fileUrl.substring(fileUrl.lastIndexOf(separator) + 1, fileUrl.length());
			// Whatever the URL held, only the text after the last '/' or '\' is kept. "a/b\c.mp3"
			// becomes "c.mp3", so the name has no directory part.
			fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
			// A bare ".." is refused with status 50000. The return skips the final lastResult
			// assignment, so lastResult is not updated.
			if (fileName.equals(".."))
			{
				logger.showMessage("[MCastCSConnect] connectAndGetItem: invalid file name");
				GlobalState.statusCode = 50000;
				return;
			}
			StringBuffer stringbuffer = new StringBuffer("");
			midlet.getSettings();
			String directory = getDownloadDirectory(fileName);
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] toBeChanged: ").append(directory).toString());
			// Backslashes become slashes one for one. The built path therefore has the same length
			// as directory, which lets the check below index the buffer with directory's length.
			for (int j = 0; j < directory.length(); j++)
			{
				if (directory.charAt(j) == '\\')
					stringbuffer.append('/');
				else
					stringbuffer.append(directory.charAt(j));
			}
			// Adds the separator only when the directory lacks a trailing one, so "dir" and "dir/"
			// both give "dir/name".
			if (stringbuffer.charAt(directory.length() - 1) != '/')
				stringbuffer.append('/');
			stringbuffer.append(urlEncode(fileName));
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] connectAndGetItem downloadPath: ").append(stringbuffer).toString());
			fileConnection = (FileConnection) Connector.open(stringbuffer.toString());
			// The existing file counts as downloaded. The finally block still closes the
			// connection and clears the fields.
			if (fileConnection.exists())
			{
				GlobalState.lastResult = fileName;
				GlobalState.statusCode = 20000;
				logger.showMessage("[MCastCSConnect] connectAndGetItem item already exists.");
				log((String) GlobalState.lastResult);
				return;
			}
			logger.showMessage("[MCastCSConnect] connectAndGetItem: file no exist, downloading");
			String baseUrl = fileUrl.substring(0, fileUrl.lastIndexOf('/'));
			fileConnection.create();
			outputStream = fileConnection.openOutputStream();
			httpConnection = null;
			inputStream = null;
			httpConnection = HttpUtil.open((new StringBuffer()).append(baseUrl).append(urlEncode(fileUrl.substring(fileUrl.lastIndexOf('/'), fileUrl.length()))).toString());
			int responseCode;
			if ((responseCode = httpConnection.getResponseCode()) != HttpConnection.HTTP_OK)
			{
				log((new StringBuffer()).append("rc = ").append(responseCode).toString());
				throw new Exception((new StringBuffer()).append("[MCastCSConnect] connectAndGetItem, http not ok, rc: ").append(responseCode).toString());
			}
			logger.showMessage("[MCastCSConnect] connectAndGetItem, http ok");
			inputStream = httpConnection.openInputStream();
			int readCount = 1;
			// The timer starts only after a 200 reply, so no progress is shown while connecting.
			timer.scheduleAtFixedRate(timertask, 0L, 1000L);
			while (readCount != -1 && !cancelled)
			{
				if ((readCount = inputStream.read(buffer)) != -1)
				{
					outputStream.write(buffer, 0, readCount);
					// Progress is taken from the file's size on storage rather than from a running
					// byte count.
					progresscounter.bytes = fileConnection.fileSize();
				}
			}
			outputStream.close();
			System.gc();
			// A cancelled download keeps its partial file and reports -1. Only the exception paths
			// below delete the file.
			if (!cancelled)
				GlobalState.statusCode = 20000;
			else
				GlobalState.statusCode = -1;
		} catch (IOException ioexception)
		{
			// A close by cancelRequest during the read usually ends up here. The partial file is
			// then deleted.
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] connectAndGetItem IOE: ").append(ioexception.toString()).toString());
			if (cancelled)
				log("Cancel by user");
			try
			{
				// This call needs fileConnection. A failure before the file connection was opened
				// leaves it null, and the delete then throws from inside this handler.
				fileConnection.delete();
			} catch (IOException ioexception1)
			{
				logger.showMessage("Deleting file error");
				ioexception1.printStackTrace();
			}
		} catch (SecurityException securityexception)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] connectAndGetItem SE: ").append(securityexception.toString()).toString());
			// Treated like a user cancel, then the partial file is removed.
			notifyAccessDenied();
			try
			{
				fileConnection.delete();
			} catch (IOException ioexception1)
			{
				logger.showMessage("[MCastCSConnect] Deleting file error");
				ioexception1.printStackTrace();
			}
		} catch (Throwable throwable)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] connectAndGetItem Th: ").append(throwable.toString()).toString());
			try
			{
				fileConnection.delete();
			} catch (IOException ioexception1)
			{
				logger.showMessage("[MCastCSConnect] Deleting file error");
				ioexception1.printStackTrace();
			}
		} finally
		{
			// Closes whatever is open and clears the shared fields on every path, so a later
			// cancelRequest finds nothing stale to close.
			logger.showMessage("[MCastCSConnect] connectAndGetItem finally-clause");
			try
			{
				if (outputStream != null)
					outputStream.close();
				if (inputStream != null)
					inputStream.close();
				if (httpConnection != null)
					httpConnection.close();
				if (fileConnection != null)
					fileConnection.close();
				outputStream = null;
				inputStream = null;
				httpConnection = null;
				fileConnection = null;
			} catch (Exception exception)
			{
				logger.showMessage((new StringBuffer()).append("[MCastCSConnect] connectAndGetItem finally: ").append(exception).toString());
			}
		}
		// Runs after an exception as well as after success, so lastResult may name a file that was
		// deleted, or be null if the failure came before the name was set.
		GlobalState.lastResult = fileName;
	}

	/**
	 * Receives the request type when run ends for any type other than 51 and 131.
	 */
	public ResultListener resultListener;

	private MBitJava midlet;

	/**
	 * Static, so every connector shares the same command. commandAction compares commands by
	 * identity against it.
	 */
	public static Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);

	/**
	 * The connection and stream fields let cancelRequest, running on the UI thread, close a
	 * transfer that the worker thread is blocked in.
	 */
	private HttpConnection httpConnection;

	private SocketConnection socketConnection;

	private InputStream inputStream;

	private OutputStream outputStream;

	private DataInputStream dataReader;

	private DataInputStream dataInput;

	private DataOutputStream dataOutput;

	private FileConnection fileConnection;

	private ByteArrayOutputStream responseBuffer;

	/**
	 * Read by handleDownloadResponse together with channel to record a finished download.
	 */
	private ChannelItem currentItem;

	private Channel channel;

	/**
	 * Assigned by handleChannelsResponse for each successful type 51 request.
	 */
	public SubscriptionStore subscriptionManager;

	private Logger logger;

	/**
	 * Mutable holder, so the anonymous TimerTask can read a count that the download loop keeps
	 * updating. Captured locals must be final and cannot be reassigned.
	 */
	private static final class ProgressCounter
	{

		public long bytes;

		ProgressCounter()
		{
			bytes = 0L;
		}
	}

}
