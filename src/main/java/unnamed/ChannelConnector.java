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
	private String servletUrl;

	private int requestType;

	private Object[] requestArgs;

	public static boolean cancelled;

	public ChannelConnector(int requestNo, Object[] conArgs, ResultListener resultListener, MBitJava midlet)
	{
		super(null);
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

	public ChannelConnector(int requestNo, Object[] conArgs, MBitJava midlet)
	{
		super(null);
		servletUrl = MBitJava.servletURL;
		requestType = requestNo;
		requestArgs = conArgs;
		this.midlet = midlet;
		logger = this.midlet.getLogger();
	}

	public final void setStatus(String status)
	{
		set(0, new StringItem("", status));
	}

	private void handleChannelsResponse()
	{
		if (GlobalState.retryCount != 20000)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] HandleResponseGetChannel response: ").append(GlobalState.retryCount).toString());
			return;
		}
		Vector vector = (Vector) GlobalState.lastResult;
		subscriptionManager = new SubscriptionStore(midlet.getMCastRSMgr("PodcastSubRSM"));
		Vector vector1 = subscriptionManager.getPodcasts();
		subscriptionManager.syncPodcasts(vector, vector1);
		vector1 = subscriptionManager.getPodcasts();
		midlet.getModel().channels = vector1;
		logger.showMessage((new StringBuffer()).append("[MCastCSConnect] number of channel subscribed : ").append(((Vector) GlobalState.lastResult).size()).toString());
	}

	private void handleDownloadResponse()
	{
		String s = (String) GlobalState.lastResult;
		logger.showMessage((new StringBuffer()).append("[MCastCSConnect] HandleResponseDownloadItem response: ").append(GlobalState.retryCount).toString());
		int j = 20000;
		if (GlobalState.retryCount != j)
		{
			Commands.errorAlert.setString("Some problems were encountered during downloading. Please try again.");
			Commands.errorAlert.setCommandListener(this);
			midlet.getDisplayManager().show(Commands.errorAlert);
			return;
		} else
		{
			Vector vector2 = CategoryParser.splitString((new StringBuffer()).append("/").append(midlet.getSettings().channelsDefaultFolder).toString(), "/");
			String s3 = "";
			for (int k = 0; k < vector2.size(); k++)
			{
				String s1 = ((String) vector2.elementAt(k)).toLowerCase();
				String s2 = "";
				if (s1.equals("phone memory"))
					s2 = (new StringBuffer()).append(s3).append("/c:/Nokia").toString();
				else
					s2 = (new StringBuffer()).append(s3).append(vector2.elementAt(k)).toString();
				s3 = (new StringBuffer()).append(s2).append("/").toString();
			}

			currentItem.downloaded = true;
			SubscriptionStore store = new SubscriptionStore(midlet.getMCastRSMgr("PodcastSubRSM"));
			store.updateEpisode(channel, currentItem);
			Vector vector3 = store.getEpisodes(channel.id);
			midlet.getModel().setChannelItems(channel.id, vector3);
			ChannelItemsScreen channelitemsscreen = new ChannelItemsScreen(midlet, "View Channel Items", vector3, channel);
			try
			{
				String s4 = MimeTypes.getMimeType(s);
				String s5 = MimeTypes.getSaveDirectory(s4, midlet);
				midlet.getDisplay().setCurrent(channelitemsscreen);
				int k1 = s5.length();
				Alert alert = new Alert("Download complete", (new StringBuffer()).append("The file has been saved as: ").append(s5.substring(8, k1)).append(s).toString(), null, AlertType.CONFIRMATION);
				alert.setTimeout(-2);
				midlet.getDisplay().setCurrent(alert, channelitemsscreen);
			} catch (Exception ex)
			{
				logger.showMessage(ex.getMessage());
				Commands.errorAlert.setString("Cannot preview file, file type not supported");
				Commands.errorAlert.setCommandListener(this);
				midlet.getDisplay().setCurrent(Commands.errorAlert);
			}
			return;
		}
	}

	private static void resetResponse()
	{
		GlobalState.retryCount = 0;
		GlobalState.lastMessage = null;
		cancelled = false;
	}

	private boolean checkResponseCode(XmlReader xmlreader) throws Exception
	{
		ParseEvent parseevent = null;
		CategoryParser.seekXmlTag(xmlreader, "responsecode");
		try
		{
			parseevent = xmlreader.nextEvent();
			if (parseevent.type == 128)
			{
				GlobalState.retryCount = Integer.parseInt(parseevent.text);
				int l = 20000;
				if (GlobalState.retryCount != l && GlobalState.retryCount > 0)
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

	public final void run()
	{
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
		if (requestType == 51)
			handleChannelsResponse();
		else if (requestType == 131)
			handleDownloadResponse();
		else
			resultListener.onTaskFinished(requestType);
	}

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
			GlobalState.retryCount = -1;
			GlobalState.lastMessage = "Cancelled by user.";
		} catch (IOException ioexception)
		{
			System.out.println((new StringBuffer()).append("error ").append(ioexception).toString());
		}
		log("out of cancel");
	}

	private void fetchCategories()
	{
		XmlReader xmlreader = null;
		Object obj = null;
		try
		{
			CategoryNode filetreenode = null;
			StringBuffer stringbuffer = new StringBuffer(servletUrl);
			stringbuffer.append("pwi/GetCategoryTree.do");
			String s = null;
			s = httpGet(stringbuffer.toString());
			if (isBadResponse(s))
				return;
			xmlreader = new XmlReader(new InputStreamReader(new ByteArrayInputStream(s.getBytes())));
			if (checkResponseCode(xmlreader))
			{
				obj = null;
				GlobalState.lastResult = obj;
				return;
			}
			GlobalState.lastUrl = s;
			CategoryParser.seekXmlTag(xmlreader, "category");
			filetreenode = CategoryParser.parseCategory(xmlreader);
			obj = filetreenode;
		} catch (Exception exception)
		{
			System.out.println((new StringBuffer()).append("getCategories error: ").append(exception).toString());
		}
		GlobalState.lastResult = obj;
	}

	private void authenticateUser(String s, String s1)
	{
		XmlReader xmlreader = null;
		StringBuffer stringbuffer = new StringBuffer(servletUrl);
		if (s == null || s1 == null)
		{
			System.out.println("Some fields are not filled");
			return;
		}
		String s2 = null;
		stringbuffer.append("pwi/AuthenticateUser.do?");
		stringbuffer.append("Username=");
		stringbuffer.append(StringUtils.encodeParam(s));
		stringbuffer.append("&Password=");
		stringbuffer.append(StringUtils.encodeParam(s1));
		s2 = httpGet(stringbuffer.toString());
		logger.showMessage((new StringBuffer()).append("[MCastCSConnect] authUser Response = ").append(s2).toString());
		if (isBadResponse(s2))
			return;
		try
		{
			xmlreader = new XmlReader(new InputStreamReader(new ByteArrayInputStream(s2.getBytes())));
			if (!checkResponseCode(xmlreader))
				return;

		} catch (Exception exception)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] authUser Response = ").append(s2).toString());
			return;
		}
	}

	private void subscribeChannel(String s, String s1, long l)
	{
		XmlReader xmlreader = null;
		StringBuffer stringbuffer = new StringBuffer(servletUrl);
		stringbuffer.append("pwi/SubscribeToChannel.do?");
		stringbuffer.append("Username=");
		stringbuffer.append(StringUtils.encodeParam(s));
		stringbuffer.append("&Password=");
		stringbuffer.append(StringUtils.encodeParam(s1));
		stringbuffer.append("&ChannelId=");
		stringbuffer.append(l);
		String s2 = null;
		s2 = httpGet(stringbuffer.toString());
		if (isBadResponse(s2))
			return;
		try
		{
			xmlreader = new XmlReader(new InputStreamReader(new ByteArrayInputStream(s2.getBytes())));
			if (!checkResponseCode(xmlreader))
				return;

		} catch (Exception exception)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] subChan exception: ").append(exception).toString());
			return;
		}
	}

	private void unsubscribeChannel(String s, String s1, long l)
	{
		StringBuffer stringbuffer = new StringBuffer(servletUrl);
		XmlReader xmlreader = null;
		stringbuffer.append("pwi/UnsubscribeFromChannel.do?");
		stringbuffer.append("Username=");
		stringbuffer.append(StringUtils.encodeParam(s));
		stringbuffer.append("&Password=");
		stringbuffer.append(StringUtils.encodeParam(s1));
		stringbuffer.append("&ChannelId=");
		stringbuffer.append(l);
		String s2 = null;
		s2 = httpGet(stringbuffer.toString());
		if (isBadResponse(s2))
			return;
		try
		{
			xmlreader = new XmlReader(new InputStreamReader(new ByteArrayInputStream(s2.getBytes())));
			if (!checkResponseCode(xmlreader))
				return;
		} catch (Exception exception)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] unsubChan got problem: ").append(exception).toString());
			return;
		}
	}

	private void changePassword(String s, String s1, String s2)
	{
		XmlReader xmlreader = null;
		StringBuffer stringbuffer = new StringBuffer(servletUrl);
		stringbuffer.append("pwi/ChangePassword.do?");
		stringbuffer.append("Username=");
		stringbuffer.append(StringUtils.encodeParam(s));
		stringbuffer.append("&CurrentPassword=");
		stringbuffer.append(StringUtils.encodeParam(s1));
		stringbuffer.append("&NewPassword=");
		stringbuffer.append(StringUtils.encodeParam(s2));
		String s3 = null;
		s3 = httpGet(stringbuffer.toString());
		logger.showMessage((new StringBuffer()).append("[MCastCSConnect] changePassword response = ").append(s3).toString());
		if (isBadResponse(s3))
			return;
		try
		{
			xmlreader = new XmlReader(new InputStreamReader(new ByteArrayInputStream(s3.getBytes())));
			if (!checkResponseCode(xmlreader))
				return;

		} catch (Exception exception)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] changePassword error: ").append(exception).toString());
			return;
		}
	}

	private void getSubscribedChannels(String s, String s1)
	{
		Vector vector = null;
		StringBuffer stringbuffer = new StringBuffer(servletUrl);
		stringbuffer.append("pwi/GetSubscribedChannelsByUsername.do?");
		stringbuffer.append("Username=");
		stringbuffer.append(StringUtils.encodeParam(s));
		stringbuffer.append("&Password=");
		stringbuffer.append(StringUtils.encodeParam(s1));
		String s2 = null;
		s2 = httpGet(stringbuffer.toString());
		logger.showMessage((new StringBuffer()).append("[MCastCSConnect] getChanBySubId url: ").append(stripQuery(stringbuffer.toString())).toString());
		if (isBadResponse(s2))
			return;
		try
		{
			XmlReader xmlreader = new XmlReader(new InputStreamReader(new ByteArrayInputStream(s2.getBytes())));
			if (checkResponseCode(xmlreader))
			{
				GlobalState.lastResult = null;
				return;
			}
			vector = parseChannels(xmlreader);
		} catch (Exception exception)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] getChanBySubId response: ").append(s2).toString());
		}
		GlobalState.lastResult = vector;
	}

	private void getChannelsByCategory(long l, int i, int j)
	{
		if (i == 0)
			i = 1;
		if (j == 0)
			j = 20;
		Vector vector = new Vector();
		Vector vector1 = new Vector();
		XmlReader xmlreader = null;
		StringBuffer stringbuffer = new StringBuffer(servletUrl);
		stringbuffer.append("pwi/GetChannelsByCategoryId.do?");
		stringbuffer.append("CategoryId=");
		stringbuffer.append(l);
		stringbuffer.append("&MbitTvChannelsOnly=");
		stringbuffer.append("true");
		stringbuffer.append("&PageNo=");
		stringbuffer.append(i);
		stringbuffer.append("&PageSize=");
		stringbuffer.append(j);
		String s = null;
		s = httpGet(stringbuffer.toString());
		if (isBadResponse(s))
			return;
		try
		{
			xmlreader = new XmlReader(new InputStreamReader(new ByteArrayInputStream(s.getBytes())));
			if (checkResponseCode(xmlreader))
			{
				GlobalState.lastResult = null;
				return;
			}
			CategoryParser.seekXmlTag(xmlreader, "responsevalue");
			xmlreader.skip();
			if (isTag(xmlreader.peekEvent(), "responsevalue", 16) || GlobalState.retryCount != 20000)
			{
				GlobalState.lastResult = null;
				return;
			}
			ParseEvent parseevent = xmlreader.nextEvent();
			vector1.addElement(String.valueOf(l));
			vector1.addElement(parseevent.findByName("PageNo").value);
			vector1.addElement(parseevent.findByName("PageSize").value);
			vector1.addElement(parseevent.findByName("TotalPageNo").value);
			vector = parseChannels(xmlreader);
		} catch (Exception exception)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] getChanByCatId = ").append(exception).toString());
		}
		GlobalState.pendingTask = vector1;
		GlobalState.lastResult = vector;
	}

	private void getNewChannels()
	{
		Vector vector = new Vector();
		XmlReader xmlreader = null;
		StringBuffer stringbuffer = new StringBuffer(servletUrl);
		stringbuffer.append("pwi/GetNewChannels.do");
		String s = null;
		s = httpGet(stringbuffer.toString());
		if (isBadResponse(s))
			return;
		try
		{
			xmlreader = new XmlReader(new InputStreamReader(new ByteArrayInputStream(s.getBytes())));
			if (checkResponseCode(xmlreader))
			{
				GlobalState.lastResult = null;
				return;
			}
			vector = parseChannels(xmlreader);
		} catch (Exception exception)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] getNewChan error: ").append(exception).toString());
		}
		GlobalState.lastResult = vector;
	}

	private void getItemList(String s, String s1, Channel channel, boolean flag)
	{
		Vector vector = new Vector();
		try
		{
			StringBuffer stringbuffer = new StringBuffer(servletUrl);
			stringbuffer.append("pwi/GetChannelRssForSubscriber.do?");
			stringbuffer.append("Username=");
			stringbuffer.append(StringUtils.encodeParam(s));
			stringbuffer.append("&Password=");
			stringbuffer.append(StringUtils.encodeParam(s1));
			stringbuffer.append("&ChannelId=");
			stringbuffer.append(channel.id);
			stringbuffer.append("&Mbit=");
			if (flag)
				stringbuffer.append("true");
			else
				stringbuffer.append("false");
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] getItemList url: ").append(stripQuery(stringbuffer.toString())).toString());
			String s2 = httpGet(stringbuffer.toString());
			log((new StringBuffer()).append("Response: \n").append(s2).toString());
			if (isBadResponse(s2))
			{
				GlobalState.lastResult = channel;
				return;
			}
			XmlReader xmlreader = new XmlReader(new InputStreamReader(new ByteArrayInputStream(s2.getBytes())));
			if (checkResponseCode(xmlreader))
			{
				GlobalState.lastResult = null;
				return;
			}
			CategoryParser.seekXmlTag(xmlreader, "hassubscribed");
			xmlreader.nextEvent();
			CategoryParser.seekXmlTag(xmlreader, "result");
			XmlReader xmlreader1 = new XmlReader(new InputStreamReader(new ByteArrayInputStream(xmlreader.nextEvent().text.getBytes())));
			CategoryParser.seekXmlTag(xmlreader1, "image");
			CategoryParser.seekXmlTag(xmlreader1, "url");
			ParseEvent parseevent = xmlreader1.nextEvent();
			String s3 = parseevent.text;
			log((new StringBuffer()).append("imgUrl = ").append(s3).toString());
			String s7 = StringUtils.toFileUrl(midlet.getSettings().channelsDefaultFolder);
			log(s7);
			FileConnection fileconnection = (FileConnection) Connector.open(s7, 3);
			if (!fileconnection.exists())
				fileconnection.mkdir();
			fileconnection.close();
			String s5 = s3.substring(s3.lastIndexOf('.') + 1, s3.length());
			String s4 = (new StringBuffer()).append("MCASTCN").append(channel.id).append(".").append(s5).toString();
			log((new StringBuffer()).append(s7).append(s4).toString());
			FileConnection fileconnection2 = (FileConnection) Connector.open((new StringBuffer()).append(s7).append(s4).toString());
			if (!s3.trim().endsWith("noImage.gif") && !s3.equals(channel.imageUrl))
			{
				log("getItemList: writing channel image");
				log((new StringBuffer()).append("imgUrl.trim() = ").append(s3.trim()).toString());
				log((new StringBuffer()).append("imgUrl = ").append(s3).append("\nchan.getImgUrl = ").append(channel.imageUrl).toString());
				if (!fileconnection2.exists())
					fileconnection2.create();
				channel.imageUrl = s3;
				String s8 = null;
				s8 = httpGet(urlEncode(s3));
				if (s8.trim().startsWith("HTTP"))
				{
					log("bad image");
					channel.imagePath = null;
				} else
				{
					outputStream = fileconnection2.openOutputStream();
					outputStream.write(s8.getBytes("ISO-8859-1"));
					outputStream.flush();
					outputStream.close();
					fileconnection2.close();
					System.gc();
					channel.imagePath = (new StringBuffer()).append(s7).append(s4).toString();
					log((new StringBuffer()).append("new img path = ").append(channel.imagePath).toString());
				}
			}
			CategoryParser.seekXmlTag(xmlreader1, "item");
			parseevent = xmlreader1.peekEvent();
			if (isTag(parseevent, "rss", 16))
			{
				log((new StringBuffer()).append("no items: this tag is ").append(parseevent.getName()).toString());
				GlobalState.lastResult = channel;
				return;
			}
			vector = parseRssItems(xmlreader1);
		} catch (SecurityException securityexception)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] getItemList exception: ").append(securityexception.toString()).toString());
			notifyAccessDenied();
		} catch (Exception exception)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] getItemList exception: ").append(exception.toString()).toString());
		}
		if (vector == null || vector.size() == 0)
			channel.items = null;
		else
			channel.items = vector;
		GlobalState.lastResult = channel;
	}

	private Vector parseRssItems(XmlReader xmlreader)
	{
		Vector vector = new Vector();
		ParseEvent parseevent = null;
		try
		{
			String s1;
			String s2;
			String s3;
			String s4;
			String s5;
			String s = s1 = s2 = s3 = s4 = s5 = null;
			for (ParseEvent parseevent1 = xmlreader.nextEvent(); !isTag(parseevent1, "channel", 16); parseevent1 = xmlreader.nextEvent())
				if (isTag(parseevent1, "title", 64))
				{
					parseevent = xmlreader.nextEvent();
					s = parseevent.text;
				} else
				if (isTag(parseevent1, "description", 64))
				{
					parseevent = xmlreader.nextEvent();
					s1 = parseevent.text;
				} else
				if (isTag(parseevent1, "link", 64))
				{
					parseevent = xmlreader.nextEvent();
					s2 = parseevent.text;
				} else
				if (isTag(parseevent1, "enclosure", 64))
				{
					XmlAttribute xmlattribute = parseevent1.findByName("url");
					s3 = xmlattribute.value;
					xmlattribute = parseevent1.findByName("length");
					s4 = xmlattribute.value;
				} else
				if (isTag(parseevent1, "source", 64))
				{
					XmlAttribute xmlattribute1 = parseevent1.findByName("url");
					s5 = xmlattribute1.value;
				} else
				if (isTag(parseevent1, "item", 16))
				{
					String s6 = s2.substring(s2.lastIndexOf('/'), s2.length());
					if (s3 != null)
						s2 = s3;
					vector.addElement(new ChannelItem(s, s1, s2, s6, false, Long.parseLong(s4), s5));
				}

		} catch (Exception exception)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] getRSSItems ").append(exception.toString()).toString());
		}
		if (vector.size() == 0)
			return null;
		else
			return vector;
	}

	private String httpGet(String s)
	{
		System.out.println((new StringBuffer()).append("Connecting by GET at: ").append(stripQuery(s)).toString());
		httpConnection = null;
		inputStream = null;
		String s1 = null;
		try
		{
			httpConnection = (HttpConnection) Connector.open(s);
			int i;
			if ((i = httpConnection.getResponseCode()) != 200)
			{
				log((new StringBuffer()).append("rc = ").append(i).toString());
				logger.showMessage((new StringBuffer()).append("[MCastCSConnect] connecting response: ").append(i).toString());
				throw new Exception("http not ok");
			}
			inputStream = httpConnection.openInputStream();
			responseBuffer = new ByteArrayOutputStream();
			for (int j = 1; j != -1 && !cancelled;)
			{
				byte abyte0[] = new byte[1];
				if ((j = inputStream.read(abyte0)) != -1)
					responseBuffer.write(abyte0, 0, j);
			}

			// one char a byte, so that the channel image is written back unchanged
			s1 = new String(responseBuffer.toByteArray(), "ISO-8859-1");
		} catch (IOException ioexception)
		{
			if (cancelled)
				log("Cancelled by User");
		} catch (Throwable throwable1)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] connect: ").append(throwable1.toString()).toString());
			GlobalState.retryCount = 50000;
		} finally {
			try
			{
				if (httpConnection != null)
					httpConnection.close();
				if (inputStream != null)
					inputStream.close();
				java.io.InputStream inputstream = null;
				httpConnection = null;
				inputStream = inputstream;
			} catch (Exception exception)
			{
				logger.showMessage((new StringBuffer()).append("[MCastCSConnect] csconnect closing streams and connections: ").append(exception).toString());
			}
		}
		return s1;
	}

	// Cuts off the query part so that credentials in it are not logged
	private static String stripQuery(String url)
	{
		int i = url == null ? -1 : url.indexOf('?');
		return i < 0 ? url : url.substring(0, i);
	}

	private boolean isBadResponse(String s)
	{
		removeCommand(cancelCommand);
		if (s == null || s.trim().startsWith("HTTP"))
		{
			log("Detected error. isBadConn");
			GlobalState.retryCount = 50000;
			GlobalState.lastMessage = "Error connecting with server";
			return true;
		} else
		{
			return false;
		}
	}

	private Vector parseChannels(XmlReader xmlreader)
	{
		Vector vector = new Vector();
		try
		{
			do
			{
				ParseEvent parseevent = xmlreader.nextEvent();
				if (parseevent.type - 8 != 0)
				{
					if (isTag(xmlreader.peekEvent(), "responsevalue", 16) || isTag(xmlreader.peekEvent(), "channellist", 16))
						return vector;
					CategoryParser.seekXmlTag(xmlreader, "id");
					parseevent = xmlreader.nextEvent();
					long l = Long.parseLong(parseevent.text);
					CategoryParser.seekXmlTag(xmlreader, "title");
					parseevent = xmlreader.nextEvent();
					String s = parseevent.text;
					CategoryParser.seekXmlTag(xmlreader, "link");
					parseevent = xmlreader.nextEvent();
					String s1 = parseevent.text;
					CategoryParser.seekXmlTag(xmlreader, "description");
					parseevent = xmlreader.nextEvent();
					String s2 = parseevent.text;
					CategoryParser.seekXmlTag(xmlreader, "language");
					parseevent = xmlreader.nextEvent();
					String s3 = parseevent.text;
					CategoryParser.seekXmlTag(xmlreader, "copyright");
					parseevent = xmlreader.nextEvent();
					String s4 = parseevent.text;
					ParseEvent parseevent1 = xmlreader.nextEvent();
					xmlreader.skip();
					parseevent1 = xmlreader.nextEvent();
					vector.addElement(new Channel(l, s, s1, s2, s3, s4, null));
					continue;
				}
				if (vector.size() == 0)
					return null;
				break;
			} while (true);
		} catch (Exception exception)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] getChan error!").append(exception).toString());
		}
		return vector;
	}

	private static String urlEncode(String s)
	{
		StringBuffer stringbuffer = new StringBuffer("");
		for (int i = 0; i < s.length(); i++)
			switch (s.charAt(i))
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
				stringbuffer.append(s.charAt(i));
				break;
			}

		return stringbuffer.toString();
	}

	private static boolean isTag(ParseEvent parseevent, String s, int i)
	{
		if (parseevent.type == i && parseevent.getName().toLowerCase().equals(s))
			return true;
		else
			return false;
	}

	private void notifyAccessDenied()
	{
		log("rejectRdWrite");
		commandAction(cancelCommand, this);
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		if (command == cancelCommand && requestType == 0)
		{
			midlet.getDisplayManager().pop();
			cancelRequest();
			return;
		}
		if (command == Alert.DISMISS_COMMAND)
		{
			midlet.getDisplayManager().goBack();
			return;
		}
		cancelled = true;
		GlobalState.retryCount = -1;
		GlobalState.lastMessage = "Cancelled by user.";
		log("Cancelling");
		cancelRequest();
		log("cancel done");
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

	private static void log(String s)
	{
		System.out.println(s);
	}

	private String getDownloadDirectory(String s)
	{
		String s1 = MimeTypes.getMimeType(s);
		logger.showMessage((new StringBuffer()).append("Mime Type: ").append(s1).toString());
		String s2 = MimeTypes.getSaveDirectory(s1, midlet);
		logger.showMessage((new StringBuffer()).append("mimeDirectory: ").append(s2).toString());
		return s2;
	}

	private void connectAndGetItem(String s, String s1)
	{
		logger.showMessage((new StringBuffer()).append("[MCastCSConnect] connectAndGetItem fileURL: ").append(s).append(", size: ").append(s1).toString());
		final long l = Long.parseLong(s1);
		final ProgressCounter progresscounter = new ProgressCounter();
		TimerTask timertask = new TimerTask()
		{
			public final void run()
			{
				if (progresscounter.bytes == l)
				{
					setStatus("Download complete");
					cancel();
					return;
				}
				int i = (int) ((progresscounter.bytes * 100L) / l);
				setStatus((new StringBuffer()).append("Downloaded: ").append(i).append("%").toString());
			}
		};
		Timer timer = new Timer();
		byte abyte0[] = new byte[32768];
		outputStream = null;
		String s2 = null;
		try
		{
			// the file name follows the last '/' or the last '='
			int i;
			if (NetworkConfig.isMainBrand)
				i = 47;
			else
				i = 61;
			s2 = s.substring(s.lastIndexOf(i) + 1, s.length());
			s2 = s2.substring(Math.max(s2.lastIndexOf('/'), s2.lastIndexOf('\\')) + 1);
			if (s2.equals(".."))
			{
				logger.showMessage("[MCastCSConnect] connectAndGetItem: invalid file name");
				GlobalState.retryCount = 50000;
				return;
			}
			StringBuffer stringbuffer = new StringBuffer("");
			midlet.getSettings();
			String s3 = getDownloadDirectory(s2);
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] toBeChanged: ").append(s3).toString());
			for (int j = 0; j < s3.length(); j++)
			{
				if (s3.charAt(j) == '\\')
					stringbuffer.append('/');
				else
					stringbuffer.append(s3.charAt(j));
			}
			if (stringbuffer.charAt(s3.length() - 1) != '/')
				stringbuffer.append('/');
			stringbuffer.append(urlEncode(s2));
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] connectAndGetItem downloadPath: ").append(stringbuffer).toString());
			fileConnection = (FileConnection) Connector.open(stringbuffer.toString());
			if (fileConnection.exists())
			{
				GlobalState.lastResult = s2;
				GlobalState.retryCount = 20000;
				logger.showMessage("[MCastCSConnect] connectAndGetItem item already exists.");
				log((String) GlobalState.lastResult);
				return;
			}
			logger.showMessage("[MCastCSConnect] connectAndGetItem: file no exist, downloading");
			String s4 = s.substring(0, s.lastIndexOf('/'));
			fileConnection.create();
			outputStream = fileConnection.openOutputStream();
			httpConnection = null;
			inputStream = null;
			httpConnection = HttpUtil.open((new StringBuffer()).append(s4).append(urlEncode(s.substring(s.lastIndexOf('/'), s.length()))).toString());
			int k;
			if ((k = httpConnection.getResponseCode()) != 200)
			{
				log((new StringBuffer()).append("rc = ").append(k).toString());
				throw new Exception((new StringBuffer()).append("[MCastCSConnect] connectAndGetItem, http not ok, rc: ").append(k).toString());
			}
			logger.showMessage("[MCastCSConnect] connectAndGetItem, http ok");
			inputStream = httpConnection.openInputStream();
			int j = 1;
			timer.scheduleAtFixedRate(timertask, 0L, 1000L);
			while (j != -1 && !cancelled)
			{
				if ((j = inputStream.read(abyte0)) != -1)
				{
					outputStream.write(abyte0, 0, j);
					progresscounter.bytes = fileConnection.fileSize();
				}
			}
			outputStream.close();
			System.gc();
			if (!cancelled)
				GlobalState.retryCount = 20000;
			else
				GlobalState.retryCount = -1;
		} catch (IOException ioexception)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] connectAndGetItem IOE: ").append(ioexception.toString()).toString());
			if (cancelled)
				log("Cancel by user");
			try
			{
				fileConnection.delete();
			} catch (IOException ioexception1)
			{
				logger.showMessage("Deleting file error");
				ioexception1.printStackTrace();
			}
		} catch (SecurityException securityexception)
		{
			logger.showMessage((new StringBuffer()).append("[MCastCSConnect] connectAndGetItem SE: ").append(securityexception.toString()).toString());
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
		GlobalState.lastResult = s2;
	}

	public ResultListener resultListener;

	private MBitJava midlet;

	public static Command cancelCommand = new Command("Cancel", 3, 1);

	private HttpConnection httpConnection;

	private SocketConnection socketConnection;

	private InputStream inputStream;

	private OutputStream outputStream;

	private DataInputStream dataReader;

	private DataInputStream dataInput;

	private DataOutputStream dataOutput;

	private FileConnection fileConnection;

	private ByteArrayOutputStream responseBuffer;

	private ChannelItem currentItem;

	private Channel channel;

	public SubscriptionStore subscriptionManager;

	private ConfigForm logger;

	private static final class ProgressCounter
	{

		public long bytes;

		ProgressCounter()
		{
			bytes = 0L;
		}
	}

}
