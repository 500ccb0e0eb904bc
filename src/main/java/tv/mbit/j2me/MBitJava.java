/*
 * Entry point of the MIDlet. It builds and owns the application's shared objects: record stores,
 * settings, the logger, network clients, XML parsers, controllers, menus and the mCast podcast
 * stores. Other classes reach these through getters and through lookup methods keyed by byte codes
 * or store names. startApp runs initMIDlet, then initMCast, then setupMessageListener, but only
 * while display is still null; dismissing an alert runs the same chain again. Configuration comes
 * from application properties, and default settings are written to the settings store when it is
 * empty. Incoming text messages are read on a background thread and appended to the shared inbox
 * vector.
 */
package tv.mbit.j2me;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import unnamed.BaseXmlParser;
import unnamed.FileDownloadStore;
import unnamed.ServerApi;
import unnamed.PodcastStoreBase;
import unnamed.Logger;
import unnamed.CategoryNode;
import unnamed.FileDownload;
import unnamed.ChannelStore;
import unnamed.RecordStoreManager;
import unnamed.MBitConnect;
import unnamed.SharedChunksStore;
import unnamed.ShareRequest;
import unnamed.DataManager;
import unnamed.MediaLibController;
import unnamed.Channel;
import unnamed.GroupsController;
import unnamed.WhatsHotController;
import unnamed.TextDisplayForm;
import unnamed.Commands;
import unnamed.MusicLibraryStore;
import unnamed.ChunkHttpClient;
import unnamed.FileConnections;
import unnamed.ChannelItemStore;
import unnamed.ProgressScreen;
import unnamed.MenuLabels;
import unnamed.MessageQueuer;
import unnamed.AppComponent;
import unnamed.SettingsStore;
import unnamed.RecordStoreBase;
import unnamed.WhatsHotRequest;
import unnamed.AccessMgmtXmlParser;
import unnamed.Settings;
import unnamed.VideoLibraryStore;
import unnamed.AuthUserXmlParser;
import unnamed.LoginDetailsStore;
import unnamed.RemoteConnection;
import unnamed.ItemConnector;
import unnamed.NetworkConfig;
import unnamed.WelcomeScreen;
import unnamed.SmsInboxStore;
import unnamed.AccessMgmtController;
import unnamed.FriendListApi;
import unnamed.PodcastStore;
import unnamed.FriendGroupsForm;
import unnamed.CategoryParser;
import unnamed.UiCommands;
import unnamed.LoginDetails;
import unnamed.CurrentDownloadsController;
import unnamed.ImageLibraryStore;
import unnamed.SettingsMenu;
import unnamed.DownloadsList;
import unnamed.SettingsController;
import unnamed.ShareXmlParser;
import unnamed.WhatsHotMainList;
import unnamed.InviteFriendList;
import unnamed.SearchResult;
import unnamed.FileDownloadThread;
import unnamed.LoginManager;
import unnamed.ServiceThread;
import unnamed.PasswordService;
import unnamed.PodcastCategoryStore;
import unnamed.StorageConfig;
import unnamed.StringUtils;
import unnamed.SearchXmlParser;
import unnamed.ResponseParser;
import unnamed.XmlReader;
import unnamed.NonP2PFileDownloadThread;
import unnamed.SmsUtil;
import unnamed.SubscriptionStore;
import unnamed.UserGroupsXmlParser;
import unnamed.ChunkDownloadStore;
import unnamed.MediaLibraryList;
import unnamed.DisplayStack;
import unnamed.MainMenu;

// Main class for the MBitJava application
public class MBitJava extends MIDlet
{
	/**
	 * Assigned in initMIDlet. startApp treats null as not yet initialised. If initMIDlet throws
	 * before assigning it, it stays null, so the next startApp retries the whole startup.
	 */
	private Display display				= null;
	private Logger logger				= null;
	/**
	 * Set once per initMIDlet run; getCurrentTime reports this instant rather than the clock at
	 * call time.
	 */
	private Date startDate				= null;
	private DisplayStack displayManager	= null;
	private UiCommands uiCommands			= null;
	private DataManager dataManager; //data engine
	private MainMenu mainMenu			= null;
	private Image welcomeImage			= null;
	private TextDisplayForm textDisplay	= null;
	private ProgressScreen progressBarUI	= null;
	private Settings settings		= null;
	/**
	 * Empty until initMIDlet stores the result of findChunkDownloadPath.
	 */
	private String chunkDownloadsPath = "";		
	
	// My MBitJava's top level menu lists	
	private SettingsMenu settingsMainLs = null;
	private FriendGroupsForm userGroupsMainFm = null;	
	private DownloadsList myDownloadsMainLs = null;
	private WhatsHotMainList whatsHotMainLs = null;
	
	// My Media Lib Lists
	private MediaLibraryList myPicturesLs = null;
	private MediaLibraryList myMusicLs = null;
	private MediaLibraryList myVideosLs = null;
	
	// Record stores
	private SettingsStore settingsStore = null;
	private LoginDetailsStore accessMgmtRs = null;
	private FileDownloadStore fileDownloadRs = null;
	private ChunkDownloadStore chunkDownloadRs = null;
	private SharedChunksStore sharedChunksRs = null;
	private ImageLibraryStore picturesMediaLibRs = null;
	private MusicLibraryStore musicMediaLibRs = null;
	private VideoLibraryStore videosMediaLibRs = null;
	private ChannelItemStore channelItemRs = null;
	
	// Network Clients
	private RemoteConnection accessMgmtConnect, passwordService, friendListApi;
    private RemoteConnection shareRequest, itemConnector, whatsHotRequest;
	private MBitConnect mbitConnect;
	
	// XML parsers
	private BaseXmlParser responseParser, accessMgmtXmlParser;
	private BaseXmlParser authUserXmlParser, userGroupsXmlParser, shareXmlParser;
	private BaseXmlParser searchXmlParser;
	
	// Application Component Controllers
	private AccessMgmtController accessMgmtController;
	private GroupsController groupsController;
	private SettingsController settingsController;
	private MediaLibController mediaLibController;
	private CurrentDownloadsController currentDownloadsController;
	private WhatsHotController whatsHotController;

	// Login details and session state
	private LoginDetails loginDetails = null;
	private TimerTask reloginTask = null;
	private Timer reloginTimer = null;
	private LoginManager loginManager = null;
	/**
	 * Starts at -1. Clients built in mbitcsconnect_setup copy this value when constructed, so a
	 * new session reaches them only through updateMBitCSConnectWithNewSessionId.
	 */
	private long sessionId = -1;
	/**
	 * Starts at -1, which equals FAIL. endApp sends a logout only when this is SUCCESS.
	 */
	private int loginStatus = -1;
	private String publicIPAddress = "";
	private int sipLoginStatus = -1;
	private String version = "", mcastServletUrl = "";
	/**
	 * True only when the ClientFlag property is exactly "0"; passed with version to
	 * NetworkConfig.configure.
	 */
	private boolean clientFlag;
	private long releaseDate = 0;
	private String csServletUrl = "", psServletUrl = "";  // Client to Server and Client to Proxy servlet URLs
	private boolean useSip = false;
	private String sipRegistrarIp = "", sipRealm = "";
	/**
	 * This and the next two limits stay 0 when their application properties are absent. The file
	 * download limit also seeds settings.maxDownloadConns on first run.
	 */
	private int maxAllowedNumOfConcurrentFileDownloads = 0;
	private int maxAllowedNumOfTCPConnections = 0;
	private int allowedNumOfConcurrentChunkDownloadsPerFile = 0;
	private long reloginTime = 600000L; // Default value at 10minutes
	private String platform = "";
	private boolean enableDiagnosticLogging = false;
	
	// Our application success and fail constants
	public static final String WELCOME_IMG_PATH = "/splash/SS_160_174.gif";
	public static final String CHUNK_DOWNLOAD_DIR_NAME = "MBIT";
	public static final int SUCCESS = 0;
	public static final int FAIL = -1;
	
	// For storing content in mCast
	public static String servletURL;
	private ChannelStore channelStore;
	private RecordStoreManager podcastRsm, podcastCatRsm;
	private PodcastStoreBase podcastRsConnect;
	private RecordStoreManager podcastSubRsm, podcastProRsm;
	private PodcastStoreBase podcastCatRsConnect, podcastSubRsConnect;
	private PodcastStoreBase podcastProRsConnect;
	
	
	//=============sms==============//
	private boolean dnloadChRunning = false;
	public boolean isDnloadChRunning() {
		return this.dnloadChRunning;
	}
	
	public void setDnloadChRunning(boolean b) {
		this.dnloadChRunning = b;
	}
	
	/**
	 * Reset to 0 on every initMIDlet run; only the accessor pair below reads or writes it here.
	 */
	private int numChunksToBePutToProxy;
	
	// Invite from address book
	private boolean contactRetrieved = false;
	public InviteFriendList addressBookInviteForm;
	
	private boolean fileThreadFinished = false;
	public boolean isFileThreadFinished() {
		return this.fileThreadFinished;
	}
	
	public void setFileThreadFinished(boolean b) {
		this.fileThreadFinished = b;
	}
	
	private SmsInboxStore smsInboxRs = null;
	/**
	 * Shared with the message reader thread, which appends each received text payload as a String.
	 */
	private Vector smsInboxVector = new Vector();
	public Vector getSmsInboxVector() {
		return this.smsInboxVector;
	}
	
	public void setSmsInboxVector(Vector smsInboxVector) {
		this.smsInboxVector = smsInboxVector;
	}
	
	private String smsContent = "";
	public String getSmsContent() {
		return this.smsContent;
	}
	
	public void setSmsContent(String content) {
		this.smsContent = content;
	}
	
	/**
	 * Creates and starts a reader thread only when none has been created yet. Each thread performs
	 * a single receive and then ends.
	 */
	public void notifyIncomingMessage(MessageConnection conn) {
		if (incomingMessageThread == null) {
			incomingMessageThread = createMessageThread();
			incomingMessageThread.start();
		}
	}
	
	public MessageQueuer messageQueuer;
	/**
	 * Registers a MessageQueuer, built with an empty vector, as listener on a message connection
	 * opened at SmsUtil.localAddress. On IOException only a stack trace is printed, and
	 * messageConnection and alert keep whatever values they had.
	 */
	private void setupMessageListener() {
		try {
			Vector vector = new Vector();
			messageQueuer = new MessageQueuer(this, vector, logger);
			// Opened after messageQueuer exists, so the listener set on the next line is never
			// null.
			messageConnection = (MessageConnection) Connector.open (SmsUtil.localAddress);
			messageConnection.setMessageListener(messageQueuer);
			alert = new Alert("SMS Receive");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public MessageConnection messageConnection;
	public Alert alert;
	public Thread incomingMessageThread;
	/**
	 * Anonymous thread that blocks in receive, records a text payload and then shows the shared
	 * alert on this MIDlet's display.
	 */
	private Thread createMessageThread() {
		return new Thread() {
			public final void run() {
				try {
					Message message;
					// receive blocks until a message arrives. An IOException ends the thread
					// silently.
					if ((message = MBitJava.this.messageConnection.receive()) != null) {
						if (message instanceof TextMessage) {
							TextMessage textMessage = (TextMessage) message;
							// The alert text is only set for text messages. Any other message type
							// still shows the alert with whatever string it held before.
							MBitJava.this.alert.setString("A channel you subscribe to has published a new item");
							String messageText = textMessage.getPayloadText();
							MBitJava.this.getSmsInboxVector().addElement(messageText); 
						} 
						// Uses the static accessor because the field is reached from the anonymous
						// thread class.
						MBitJava.getDisplay(MBitJava.this).setCurrent(MBitJava.this.alert);
					}	
				} catch (java.io.IOException exception) {}
			}
		};
	}
	
	public void commandAction(Command command, Displayable displayable) {
		try {
			// Dismissing an alert reruns the whole start-up. Display is cleared first so that
			// initMIDlet gets it again. Like startApp, this path also installs the SMS listener.
			if (command == Alert.DISMISS_COMMAND) {
				display = null;
				initMIDlet();
				initMCast();
				setupMessageListener();				
			}
		} catch (Exception e) {
		}
	}

	// Initializes the application on first start
	public void startApp()
	{
		// After pauseApp the platform calls startApp again; display is already set then, so the
		// startup chain is not repeated.
		if (display == null)	// if display is null, MIDlet has just started
		{
			initMIDlet();
			initMCast();
			setupMessageListener();
		}
	}
	
	/**
	 * Static form of getDisplay, used by the message reader thread.
	 */
	public static Display getDisplay(MBitJava midlet) {
		return midlet.display;
	}

	public void endApp()
	{
		// Logging out first, while sessionId is still valid; the order after that is timers,
		// transfer threads, log flush, then destroyApp.
		if (loginStatus == SUCCESS)
		{
			String response = ((ServerApi)accessMgmtConnect).logout(sessionId);
			logger.log("Logout response:" + response);
		}
		
		if (reloginTimer != null)
			reloginTimer.cancel();
		if (reloginTask != null)
			reloginTask.cancel();
		
		// shutdown all the threads
		if (dataManager.transfers != null && dataManager.transfers.size() > 0)
		{
			// Every element is cast to ServiceThread and asked to shut down.
			for (int i=0; i<dataManager.transfers.size(); i++)
				((ServiceThread)dataManager.transfers.elementAt(i)).shutdown();
		}
		
		// The log is only flushed when saving is enabled in settings.
		if (settings != null && settings.saveLog && logger != null)
			logger.flush();
		logger.log(NetworkConfig.siteName + " client exiting...");
		destroyApp(true);
	}

	public void pauseApp() { }

	public void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}
	
	/**
	 * Needs loginDetails, because resetDevice is called with its username, password and deviceId.
	 * The object stays in memory, so deleting the stores first does not lose those values. Errors
	 * are logged, not thrown.
	 */
	public boolean resetMBit()
	{
		if (loginDetails != null)
		{
			try
			{
			   // Local and mCast stores are wiped before the controller's resetDevice call.
			   rs_remove();	
			   mcast_rs_remove();
			   accessMgmtController.resetDevice(true, loginDetails.username, 
			      loginDetails.password, loginDetails.deviceId);
			}
			catch (Exception e)
			{
				logger.log("resetMBit: " + e.toString());
			}
		}
		else
			logger.log("[MBitJava] login details is null.");
		
		// Returns false on every path, whether or not the reset succeeded.
		return false;
	}
	
	// Called from startApp and when an alert is dismissed.
	// Currently also acting as config.
	private void initMIDlet()
	{
		try {
			// Must run first: NetworkConfig.configure needs version and clientFlag, and
			// storeDefaultSettings inside createRecordStores reads platform and the limits.
			loadAppProperties();
			NetworkConfig.configure(version, clientFlag);
			display = Display.getDisplay(this);
			startDate = new Date();
			// On first start logger is still null here, so the stores are built without one;
			// setLoggers repairs that once the logger exists.
			createRecordStores();
			setNumChunksToBePutToProxy(0);
			
			// setup settings and logger first
			final Settings storedSettings = settingsStore.loadSettings();
			setSettings(storedSettings);
			logger = Logger.create(this, " Log", settings.showLog, settings.saveLog);
			setLoggers();
			
			textDisplay = new TextDisplayForm(this, "", null, null, 0);
			createWelcomeImage();
			progressBarUI = new ProgressScreen(this);
			mainMenu = new MainMenu(this, MenuLabels.appName);
			// MainMenu becomes the base of the display stack.
			displayManager = new DisplayStack(display, mainMenu);
			loginManager = new LoginManager(this);
			dataManager = new DataManager(this);
			uiCommands = new UiCommands(this);
			// The connection and parser setup needs csServletUrl and psServletUrl from
			// loadAppProperties and the logger from above.
			accessMgmtCSConnect_setup();
			mbitpsconnect_setup();
			xmlParsers_setup();
			controller_setup();
			// createMenus calls dataManager.reloadFromStore, so it must follow the DataManager
			// construction above.
			createMenus();
			// Result is stored for getChunkDownloadsPath; the free space below is only printed.
			chunkDownloadsPath = findChunkDownloadPath();
			System.out.println("^^^^ chunkDownloadPath: " + chunkDownloadsPath);
			long availSize = FileConnections.checkAvailableSize(this, chunkDownloadsPath);
			System.out.println("^^^^ avail space of chunkDownloadsPath: " + availSize);
			// Show the welcome screen
			display.setCurrent(new WelcomeScreen(this, NetworkConfig.networkName, welcomeImage));
		}
		catch (Exception mbe)
		{
			if (logger != null)
				logger.log("initMIDlet error: " + mbe.toString());
		}
	}
	
	private void loadAppProperties()
	{
		// Each optional property replaces its field default only when present. A malformed number
		// throws NumberFormatException into initMIDlet's catch, stopping the rest of startup.
		if (getAppProperty("Version") != null)
		    version = getAppProperty("Version");
		
		// ClientFlag is read without a null check, so the property must be present.
		if (getAppProperty("ClientFlag").equals("0"))
			clientFlag = true;
		else
			clientFlag = false;
		
		if (getAppProperty("ReleaseDate") != null)
			releaseDate = Long.parseLong(getAppProperty("ReleaseDate"));
		
		if (getAppProperty("MBitCSServletURL") != null)
			csServletUrl = getAppProperty("MBitCSServletURL");
		
		if (getAppProperty("MBitPSServletURL") != null)
			psServletUrl = getAppProperty("MBitPSServletURL");
		
		if (getAppProperty("MCastServletURL") != null)
			mcastServletUrl = getAppProperty("MCastServletURL");
		
		// UseSIP counts only as "Y", case-insensitively; any other value leaves useSip false.
		if (getAppProperty("UseSIP") != null && getAppProperty("UseSIP").equalsIgnoreCase("Y"))
			useSip = true;
		
		if (getAppProperty("SipRegistrarIP") != null)
			sipRegistrarIp = getAppProperty("SipRegistrarIP");
		
		if (getAppProperty("SipRealm") != null)
			sipRealm = getAppProperty("SipRealm");
		
		if (getAppProperty("MaxAllowedNumOfConcurrentFileDownloads") != null)
		    maxAllowedNumOfConcurrentFileDownloads = Integer.parseInt(getAppProperty("MaxAllowedNumOfConcurrentFileDownloads"));
		
		if (getAppProperty("MaxAllowedNumOfTCPConnections") != null)
			maxAllowedNumOfTCPConnections = Integer.parseInt(getAppProperty("MaxAllowedNumOfTCPConnections"));
		
		if (getAppProperty("AllowedNumOfConcurrentChunkDownloadsPerFile") != null)
			allowedNumOfConcurrentChunkDownloadsPerFile = Integer.parseInt(getAppProperty("AllowedNumOfConcurrentChunkDownloadsPerFile"));
		    
		// Value is in milliseconds, like the 600000 default (10 minutes).
		if (getAppProperty("ReloginTime") != null)
			reloginTime = Long.parseLong(getAppProperty("ReloginTime"));
		
		// Device platform string; storeDefaultSettings matches it by prefix to pick default
		// folders.
		platform = System.getProperty("microedition.platform");
		
		if (getAppProperty("EnableDiagnosticLogging") != null && getAppProperty("EnableDiagnosticLogging").equalsIgnoreCase("Y"))
			enableDiagnosticLogging = true;
	}
	
	public String getVersion()
	{
		return version;
	}
	
	public long getReleaseDate()
	{
		return releaseDate;
	}
	
	public String getMBitCSServletURL()
	{
		return csServletUrl;
	}
	
	public String getMBitPSServletURL()
	{
		return psServletUrl;
	}
	
	public String getMCastServletURL()
	{
		return mcastServletUrl;
	}
	
	public boolean useSIP()
	{
		return useSip;
	}
	
	public String getSIPRegistrarIP()
	{
		return sipRegistrarIp;
	}
	
	public String getSIPRealm()
	{
		return sipRealm;
	}
	
	public int getMaxAllowedNumOfConcurrentFileDownloads()
	{
		return maxAllowedNumOfConcurrentFileDownloads;
	}
	
	public int getMaxAllowedNumOfTCPConnections()
	{
		return maxAllowedNumOfTCPConnections;
	}
	
	public int getAllowedNumOfConcurrentChunkDownloadsPerFile()
	{
		return allowedNumOfConcurrentChunkDownloadsPerFile;
	}
	
	public long getReloginTime()
	{
		return reloginTime;
	}
	
	public String getPlatform()
	{
		return platform;
	}
	
	public boolean getEnableDiagnosticLogging()
	{
		return enableDiagnosticLogging;
	}
	
	public void createWelcomeImage()
	{
   	    try
   	    {
   	    	// Chooses between two bundled splash images by NetworkConfig.isMainBrand. On failure
   	    	// welcomeImage keeps its value and the error is logged.
   	    	if (NetworkConfig.isMainBrand)
   	    		welcomeImage = Image.createImage(WELCOME_IMG_PATH);
   	    	else
   	    		welcomeImage = Image.createImage("/splash/ss-uni.gif");
   	    }
   	    catch (Exception e)
   	    {
   	    	logger.log("Unable to load welcome image: " + e.toString());
   	    }
	}
	
	/**
	 * Milliseconds since the epoch at the moment initMIDlet last ran.
	 */
	public long getCurrentTime()
	{
		return startDate.getTime();
	}

	public DisplayStack getDisplayManager()
	{
		return displayManager;
	}
	
	public Display getDisplay()
	{
		return display;
	}

	public Logger getLogger()
    {
		return logger;
	}
	
	public void setLogger(Logger newLogger)
	{
		logger = newLogger;
	}

	public DataManager getDataManager()
	{
		return dataManager;
	}

	public UiCommands getUiCommands()
	{
		return uiCommands;
	}

	public MainMenu getMainMenu() { return mainMenu; }
	public ProgressScreen getProgressBarUI()  { return progressBarUI; }
	public TextDisplayForm getTextDisplay() { return textDisplay; }
	
	public Settings getSettings()
	{
		return settings;
	}

	public void setSettings(Settings settings)
	{
		this.settings = settings;
		// Also prints the settings object to standard output on every call.
		System.out.println("Seting: "+settings);
	}

	public long getSessionId()
	{
		return sessionId;
	}
	
	public void setSessionId(long newSessionId)
	{
		sessionId = newSessionId;
	}

	public int getLoginStatus()
	{
		return loginStatus;
	}
	
	public void setLoginStatus(int status)
	{
		// Any value other than SUCCESS or FAIL is ignored, leaving the status unchanged.
		// setSIPLoginStatus below follows the same rule.
		if (status == SUCCESS || status == FAIL)
		    loginStatus = status;
	}
	
	public int getSIPLoginStatus()
	{
		return sipLoginStatus;
	}
	
	public void setSIPLoginStatus(int status)
	{
		if (status == SUCCESS || status == FAIL)
		    sipLoginStatus = status;
	}
	
	public String getPublicIPAddress()
	{
		return publicIPAddress;
	}

	public void setPublicIPAddress(String newIPAddress)
	{
		publicIPAddress = newIPAddress;
	}
    
	public LoginDetails getLoginDetails()
	{
		return loginDetails;
	}

	public void setLoginDetails(LoginDetails newLoginDetails)
	{
		// Changes the passed object itself: when SIP is off its sipPassword is blanked before it
		// is stored.
		if (!useSip)
		    newLoginDetails.sipPassword = "";
		loginDetails = newLoginDetails;
	}
	
	public LoginManager getLogin()
	{
		return loginManager;
	}
	
	public void setReloginTimerTask(TimerTask newTask)
	{
		reloginTask = newTask;
	}
	
	public void setReloginTimer(Timer newTimer)
	{
		reloginTimer = newTimer;
	}
	
	public String getChunkDownloadsPath()
	{
		return chunkDownloadsPath;
	}
	
	private void createMenus()
	{
		settingsMainLs = new SettingsMenu(this, "Settings");
		userGroupsMainFm = new FriendGroupsForm(this, "My Friends");
		
		// Reloads data from the stores before DownloadsList is given dataManager.currentDownloads,
		// so the list is populated from persisted state.
		dataManager.reloadFromStore();
		myDownloadsMainLs = new DownloadsList(this, "My Downloads");
		myDownloadsMainLs.downloads = dataManager.currentDownloads;
		myDownloadsMainLs.populate();
		whatsHotMainLs = new WhatsHotMainList(this, "What's Hot?");		
		
		// My Media Library
		myPicturesLs = new MediaLibraryList(this, MenuLabels.menuLabels[0][1], (byte) 0);
		myMusicLs = new MediaLibraryList(this, MenuLabels.menuLabels[1][1], (byte) 1);
		myVideosLs = new MediaLibraryList(this, MenuLabels.menuLabels[2][1], (byte) 2);
	}
	
	public SettingsMenu getSettingsMainLs()
	{
		return settingsMainLs;
	}
	
	public FriendGroupsForm getUserGroupsMainFm()
	{
		return userGroupsMainFm;
	}
    
	public DownloadsList getMyDownloadsMainLs()
	{
		return myDownloadsMainLs;
	}
	
	public WhatsHotMainList getWhatsHotMainLs()
	{
		return whatsHotMainLs;
	}
	
	public MediaLibraryList getMyPicturesLs()
	{
		return myPicturesLs;
	}
	
	public MediaLibraryList getMyMusicLs()
	{
		return myMusicLs;
	}
	
	public MediaLibraryList getMyVideosLs()
	{
		return myVideosLs;
	}
	
	private void createRecordStores()
	{
		// The settings store is created and given defaults before the others, so a freshly created
		// or emptied store gets a first record.
		settingsStore = new SettingsStore("SettingsRS", logger);
		storeDefaultSettings();
		accessMgmtRs = new LoginDetailsStore("AccessMgmtRS", logger);
		fileDownloadRs = new FileDownloadStore("FilesDownloadingRS", logger);
		chunkDownloadRs = new ChunkDownloadStore("ChunksDownloadingRS", logger);
		sharedChunksRs = new SharedChunksStore("SharedChunksRS", logger);
		picturesMediaLibRs = new ImageLibraryStore("PicturesMediaLibRS", logger);
		musicMediaLibRs = new MusicLibraryStore("MusicMediaLibRS", logger);
		videosMediaLibRs = new VideoLibraryStore("VideosMediaLibRS", logger);
		channelItemRs = new ChannelItemStore("ChnItemRS", logger);
		smsInboxRs = new SmsInboxStore("SmsInboxRS", logger);
	}
	
	/**
	 * Returns true when any incomplete download in the file download store has both the same
	 * shareId and the same fileId. The loop keeps scanning after a match. A null list from the
	 * store gives false.
	 */
	public boolean isDownloadAlready(SearchResult searchResult) {
		
		boolean download = false;
		Vector vector;
		if ((vector = fileDownloadRs.getIncompleteFileDownloads()) != null) {

			for (int i = 0; i < vector.size(); i++) {
				FileDownload incompleteFileDownload = (FileDownload) vector.elementAt(i);
				if (searchResult.shareId == incompleteFileDownload.shareId && searchResult.fileId == incompleteFileDownload.fileId) {
					download = true;
				    System.out.println(searchResult.shareId);
				    System.out.println(incompleteFileDownload.shareId);
				    System.out.println(searchResult.fileId);
				    System.out.println(incompleteFileDownload.fileId);
				    System.out.println("Sudah DiDownload");
					
				}
			}
		}
		return download;
	}
	
	/**
	 * Byte codes 1 to 10 map to settings, login details, file downloads, chunk downloads, shared
	 * chunks, pictures, music, videos, channel items and SMS inbox. Any other code returns null.
	 */
	public RecordStoreBase getRS(byte store)
	{
		RecordStoreBase rs = null;
		
		switch (store)
		{
		case 1:
			rs = settingsStore;
			break;
		case 2:
			rs = accessMgmtRs;
			break;
		case 3:
			rs = fileDownloadRs;
			break;
		case 4:
			rs = chunkDownloadRs;
			break;
		case 5:
			rs = sharedChunksRs;
			break;
		case 6:
			rs = picturesMediaLibRs;
			break;
		case 7:
			rs = musicMediaLibRs;
			break;
		case 8:
			rs = videosMediaLibRs;
			break;
		case 9:
			rs = channelItemRs;
		    break;
		case 10:
			rs = smsInboxRs;
		default:
			break;
		}
		
		return rs;
	}
	
	/**
	 * Points every existing store at the current logger, replacing the null or old logger they
	 * were built with.
	 */
	private void setLoggers()
	{
		if (accessMgmtRs != null) accessMgmtRs.logger = logger;
		if (settingsStore != null) settingsStore.logger = logger;
		if (fileDownloadRs != null) fileDownloadRs.logger = logger;
		if (chunkDownloadRs != null) chunkDownloadRs.logger = logger;
		if (sharedChunksRs != null) sharedChunksRs.logger = logger;
		if (picturesMediaLibRs != null) picturesMediaLibRs.logger = logger;
		if (musicMediaLibRs != null) musicMediaLibRs.logger = logger;
		if (videosMediaLibRs != null) videosMediaLibRs.logger = logger;
		if (channelItemRs != null) channelItemRs.logger = logger;
		if (smsInboxRs != null) smsInboxRs.logger = logger;
	}
	
	/**
	 * Each store is closed and then deleted, since RMS refuses to delete an open store. The SMS
	 * inbox store is only closed, so its records survive a reset.
	 */
	public void rs_remove()
	{
		if (accessMgmtRs != null) accessMgmtRs.closeRecordStore();
		if (accessMgmtRs != null) accessMgmtRs.deleteRecordStore();
		if (settingsStore != null) settingsStore.closeRecordStore();
		if (settingsStore != null) settingsStore.deleteRecordStore();
		if (fileDownloadRs != null) fileDownloadRs.closeRecordStore();
		if (fileDownloadRs != null) fileDownloadRs.deleteRecordStore();
		if (chunkDownloadRs != null) chunkDownloadRs.closeRecordStore();
		if (chunkDownloadRs != null) chunkDownloadRs.deleteRecordStore();
		if (sharedChunksRs != null) sharedChunksRs.closeRecordStore();
		if (sharedChunksRs != null) sharedChunksRs.deleteRecordStore();
		if (picturesMediaLibRs != null) picturesMediaLibRs.closeRecordStore();
		if (picturesMediaLibRs != null) picturesMediaLibRs.deleteRecordStore();
		if (musicMediaLibRs != null) musicMediaLibRs.closeRecordStore();
		if (musicMediaLibRs != null) musicMediaLibRs.deleteRecordStore();
		if (videosMediaLibRs != null) videosMediaLibRs.closeRecordStore();
		if (videosMediaLibRs != null) videosMediaLibRs.deleteRecordStore();
		if (channelItemRs != null) channelItemRs.closeRecordStore();
		if (channelItemRs != null) channelItemRs.deleteRecordStore();
		if (smsInboxRs != null) smsInboxRs.closeRecordStore();
	}
	
	// Setup the access management connection to the MBitCS servlet URL.
	public void accessMgmtCSConnect_setup()
	{
		// Built with csServletUrl, so it must run after loadAppProperties; resetMBit and endApp
		// reach this client.
		accessMgmtConnect = new ServerApi(this, csServletUrl, logger);
	}

	/**
	 * Each client copies the current sessionId when built, so run this after a session exists.
	 * Otherwise call updateMBitCSConnectWithNewSessionId afterwards.
	 */
	public void mbitcsconnect_setup()
	{
		passwordService = new PasswordService(csServletUrl, sessionId, logger, mcastServletUrl);
		friendListApi = new FriendListApi(csServletUrl, sessionId, logger, mcastServletUrl);
		shareRequest = new ShareRequest(csServletUrl, sessionId, logger);
		itemConnector = new ItemConnector(mcastServletUrl, sessionId, logger);
		whatsHotRequest = new WhatsHotRequest(csServletUrl, sessionId, logger);
	}
	
	/**
	 * Codes 0 to 5 map to access management, password, friend list, share, item and what's hot
	 * clients; other codes return null.
	 */
	public RemoteConnection getMBitCSConnect(byte connectName)
	{
		RemoteConnection cs = null;
		
		switch (connectName)
		{
		case 0:
			cs = accessMgmtConnect;
			break;
		case 1:
			cs = passwordService;
			break;
		case 2:
			cs = friendListApi;
			break;
		case 3:
			cs = shareRequest;
			break;
		case 4:
			cs = itemConnector;
			break;
		case 5:
			cs = whatsHotRequest;
			break;
		}
		
		return cs;
	}

	/**
	 * Dereferences all six clients, so accessMgmtCSConnect_setup and mbitcsconnect_setup must both
	 * have run first.
	 */
	public void updateMBitCSConnectWithNewSessionId(long aSessionId)
	{
		accessMgmtConnect.sessionId = aSessionId;
		passwordService.sessionId = aSessionId;
		friendListApi.sessionId = aSessionId;
		shareRequest.sessionId = aSessionId;
		itemConnector.sessionId = aSessionId;
		whatsHotRequest.sessionId = aSessionId;
	}
	
	// Setup the proxy server connection
	public void mbitpsconnect_setup()
	{
		// Single proxy client built from psServletUrl.
		mbitConnect = new ChunkHttpClient(psServletUrl, logger);
	}
	
	/**
	 * Only code 0 is recognised; any other code returns null.
	 */
	public MBitConnect getMBitPSConnect(byte aServerName)
	{
		MBitConnect ps = null;
		
	    switch (aServerName)
		{
		case 0:
			ps = mbitConnect;
			break;
		}
		
		return ps;
	}
	
	public void xmlParsers_setup()
	{
		accessMgmtXmlParser = new AccessMgmtXmlParser(logger);
	    responseParser = new ResponseParser(logger);
	    authUserXmlParser = new AuthUserXmlParser(logger);
	    userGroupsXmlParser = new UserGroupsXmlParser(logger);
	    shareXmlParser = new ShareXmlParser(logger);
	    searchXmlParser = new SearchXmlParser(logger);
	}
	
	/**
	 * Codes 0 to 5 map to access management, response, auth user, user groups, search and share
	 * parsers. Search is 4 and share is 5, unlike the construction order above; other codes give
	 * null.
	 */
	public BaseXmlParser getXMLParser(byte parser)
	{
		BaseXmlParser xmlp = null;
		
		switch (parser)
		{
		case 0:
			xmlp = accessMgmtXmlParser;
			break;
		case 1:
			xmlp = responseParser;
			break;
		case 2:
			xmlp = authUserXmlParser;
			break;
		case 3:
			xmlp = userGroupsXmlParser;
			break;
		case 4:
			xmlp = searchXmlParser;
			break;
		case 5:
			xmlp = shareXmlParser;
			break;
		}
		
		return xmlp;
	}
	
	public void controller_setup()
	{
		// Each controller receives this MIDlet and reaches shared objects through its getters, so
		// stores, connections and parsers are set up before this in initMIDlet.
		this.accessMgmtController = new AccessMgmtController(this);
		this.settingsController = new SettingsController(this);
		this.groupsController = new GroupsController(this);
		this.mediaLibController = new MediaLibController(this);
		this.currentDownloadsController = new CurrentDownloadsController(this);
		this.whatsHotController = new WhatsHotController(this);
	}
	
	/**
	 * Codes: 0 access management, 1 groups, 2 settings, 3 current downloads, 4 media library, 5
	 * what's hot; others return null.
	 */
	public AppComponent getController(byte controller)
	{
		AppComponent comp = null;
		
		switch (controller)
		{
		case 0:
			comp = accessMgmtController;
			break;
		case 1:
			comp = groupsController;
		    break;
		case 2:
			comp = settingsController;
			break;
		case 3:
			comp = currentDownloadsController;
			break;
		case 4:
			comp = mediaLibController;
			break;
		case 5:
			comp = whatsHotController;
			break;
		}
		
		return comp;
	}
	
	
	private String findChunkDownloadPath()
	{
		Vector rootNames = null;
		String filepath = null, dirName = CHUNK_DOWNLOAD_DIR_NAME;
		// Try the E: drive first, then the C: drive
		if ((rootNames = FileConnections.listRootNames()) != null && rootNames.size() > 0)
		{
			for (int i=0; i < rootNames.size(); i++)
			{
				String rootName = (String)rootNames.elementAt(i);
				if (rootName.startsWith("e") || rootName.startsWith("E"))
				{
					boolean dirCreate = FileConnections.createDirectory(logger, 
						"file:///" + rootName.charAt(0) + ":/", dirName);
					// If creating the directory on the first matching root fails, the loop breaks,
					// so no later root with the same letter is tried.
					if (dirCreate)
					{
						filepath = "file:///" + rootName.charAt(0) + ":/" + dirName + "/";
						return filepath; // return the first root/drive, which is usually Sd card
					}
					else
						break;
				}
			}
			// Reached when there is no E root or its directory could not be created.
			for (int i=0; i < rootNames.size(); i++)
			{
				String rootName = (String)rootNames.elementAt(i);
				if (rootName.startsWith("c") || rootName.startsWith("C"))
				{
					boolean dirCreate = FileConnections.createDirectory(logger, 
						"file:///" + rootName.charAt(0) + ":/", dirName);
					if (dirCreate)
					{
						filepath = "file:///" + rootName.charAt(0) + ":/" + dirName + "/";
						return filepath; // default C drive
					}
					else
						break;
				}
			}
		}
		
		// If all of the above have failed, default to phone's filesystem.
		filepath = StringUtils.toFileUrl(System.getProperty("fileconn.dir.photos"));
		// The photos directory property is converted to a file URL before the MBIT directory is
		// created under it.
		boolean dirCreate = FileConnections.createDirectory(logger, filepath, dirName);
		// On failure the raw fileconn.dir.photos property is returned unchanged, without the MBIT
		// subdirectory.
		if (dirCreate) // directory creation in the photos folder successful
			return filepath + dirName + "/";
		else // directory creation failed in the photos folder
			return System.getProperty("fileconn.dir.photos");
	}
	
	
	
	/**
	 * Creates settings.maxDownloadConns threads that all consume dataManager.pendingTasks. With
	 * SIP on they are FileDownloadThread; otherwise each NonP2PFileDownloadThread also gets its
	 * index 0, 1, 2 and so on. Zero creates none.
	 */
	public void createFileDownloadThreads()
	{
		ServiceThread transfer;
		for (int i=0; i<settings.maxDownloadConns; i++)
		{
			if (useSip)
			     transfer = new FileDownloadThread(this, dataManager.pendingTasks);
			else
				transfer = new NonP2PFileDownloadThread(this, dataManager.pendingTasks, i);
			// Each thread is started through process and then recorded in dataManager, so endApp
			// can shut it down.
			transfer.process();
			dataManager.addTransfer(transfer);
		}
	}
	
	/**
	 * Queues every incomplete download from the store that is not already pending. Duplicates are
	 * judged by fileId alone, unlike isDownloadAlready, which also compares shareId.
	 */
	public void resumeDownload()
	{
		Vector vector;
        if ((vector = fileDownloadRs.getIncompleteFileDownloads()) != null)
        {
			for (int i = 0; i < vector.size(); i++)
			{
				FileDownload incompleteFileDownload = (FileDownload) vector.elementAt(i);
				logger.log("[MBitJava] FDL Incomplete[" +i+"]: " + incompleteFileDownload);
				if (!containsFileId(incompleteFileDownload.fileId, dataManager.pendingTasks))
				    dataManager.addPendingTask(incompleteFileDownload);
			}
        }
	}
	
	/**
	 * Linear scan that casts every element to FileDownload, so the vector must hold only that
	 * type. An empty vector gives false.
	 */
	private static boolean containsFileId(long fileId, Vector vector)
	{
		for (int i=0; i < vector.size(); i++)
		{
			if (fileId == ((FileDownload)vector.elementAt(i)).fileId)
				return true;
		}
		return false;
	}
	
	// Used to delete self created chunk files
	public void deleteUnusedChunkFiles()
	{
		// Deletes chunk_file000001.txt, chunk_file000002.txt and so on in StorageConfig.photosDir.
		// It stops at the first number with no file, so files after a gap are left alone.
		String filename = "chunk_file000001.txt";	
		String filepath = StorageConfig.photosDir;
		FileConnection fc;

		try
		{
			fc = (FileConnection) Connector.open(filepath + filename);

			// Each pass deletes and closes the current connection before opening the next name;
			// the final open connection is closed after the loop.
			while (fc.exists())
			{
				fc.delete();
				fc.close();
				// Characters 10 to 15 are the six digits after the ten-character "chunk_file"
				// prefix.
				int oldNum = Integer.parseInt(filename.substring(10, 16));
				int newNum = oldNum + 1;
				String namePrefix = ("chunk_file000001.txt").substring(0, 10);
				int numberLength = Integer.toString(newNum).length();

				// Left-pads to six digits. For 2 the length is 1, so five zeros are added, giving
				// chunk_file000002.txt; for 10 four zeros are added, giving chunk_file000010.txt.
				for (int j=6; j>numberLength; j--)
					namePrefix = namePrefix + "0";
				String baseName = namePrefix + newNum + "";
				filename = baseName + ".txt";
				fc = (FileConnection) Connector.open(filepath + filename);
			}

			fc.close();
		}
		catch (IOException e)
		{
			logger.log("[MBitJava] deleteChunkFile: " + e.toString());
		}
		catch (Exception e)
		{
			logger.log("[MBitJava] deleteChunkFile: " + e.toString());
		}
	}
	
	public void storeDefaultSettings()
	{
		// Acts only when the store has no records, which happens on first run or after rs_remove
		// has deleted it.
		if (settingsStore != null && settingsStore.getNumRecords() == 0)
		{
			Settings settings = new Settings();
			String directoryName = "";
		 	settings.softwareVersion = getVersion();
		 	settings.releaseDate = getReleaseDate();
		 	settings.isFirstStartUpOfApp = 0;
		 	settings.maxDownloadConns = getMaxAllowedNumOfConcurrentFileDownloads();
		 	settings.maxUploadConns = getMaxAllowedNumOfTCPConnections();
		 	
		 	
			// The four listed platform prefixes get fixed folders on the e: drive. Every other
			// platform asks FileConnections for a folder per MIME type, with channels sharing the
			// pictures folder.
			if (platform.startsWith("SonyEricssonK800i") || platform.startsWith("SonyEricssonW880i")
			 || platform.startsWith("SonyEricssonK618i") || platform.startsWith("SonyEricssonW810i"))
			{
				settings.channelsDefaultFolder = "file:///e:/picture/";
				settings.picturesDefaultFolder = "file:///e:/picture/";
				settings.musicDefaultFolder = "file:///e:/music/";
				settings.videosDefaultFolder = "file:///e:/video/";
			}
			else
			{
			    directoryName = FileConnections.getDirectoryForMimeType("image/blah");
			    settings.picturesDefaultFolder = directoryName;
			    settings.channelsDefaultFolder = directoryName;
			    directoryName = FileConnections.getDirectoryForMimeType("audio/blah");
			    settings.musicDefaultFolder = directoryName;
			    directoryName = FileConnections.getDirectoryForMimeType("video/blah");
			    settings.videosDefaultFolder = directoryName;
			}
						
			String log;
			boolean showLog = false;
			boolean saveLog = false;
					
			// ShowLog and SaveLog count as enabled only when "Y", case-insensitively; if absent,
			// both stay false.
			if (getAppProperty("ShowLog") != null)
			{
				log = getAppProperty("ShowLog");			
				if (log.equalsIgnoreCase("Y"))
				showLog = true;
		    }
			if (getAppProperty("SaveLog") != null)
			{
			    log = getAppProperty("SaveLog");
			    if (log.equalsIgnoreCase("Y"))
				saveLog = true;
			}		
			settings.showLog = showLog;
			settings.saveLog = saveLog;
			// -1 is stored as the starting channel id.
			settings.chanId = -1;
			settingsStore.saveSettings(settings);
		}
	}
	
	/**
	 * Decides whether to offer an update. Example: stored date 100, this build 100, reported date
	 * 200, version differs. With a stored prompt count of 0 or 1 it returns true and increments
	 * the count. When the count is 2 it stores the new version and date with count 0 and returns
	 * false. After that, 100 < 200 no longer holds, so it stays false.
	 */
	public boolean hasSoftwareUpdate(String newVersion, long newReleaseDate)
	{
		boolean newUpdate = false;
		
		String oldVersion = settings.softwareVersion;
		long oldReleaseDate = settings.releaseDate;
		int numOfUpdatePrompts = settings.numOfSoftwareUpdatePrompts;
		
		// Reset prompt count if this build is newer than the reported or the stored release date;
		// this build is then stored as current, so a later, newer release is still offered
		if ((getReleaseDate() > newReleaseDate) || (getReleaseDate() > oldReleaseDate))
		{
			settings.numOfSoftwareUpdatePrompts = 0;
			settings.softwareVersion = getVersion();
			settings.releaseDate = getReleaseDate();
			settingsStore.updateSettings(settings);
		}
		else
		{
			// Version strings are compared case-insensitively; an equal version never offers an
			// update, whatever its date.
			if (!oldVersion.equalsIgnoreCase(newVersion))
			{
				if (oldReleaseDate < newReleaseDate)
				{
				    // Counts above 2 fall through both branches, leaving settings unchanged and
				    // returning false.
				    if (numOfUpdatePrompts < 2)
				    {
				    	newUpdate = true;
					    settings.incrementUpdatePrompts();
				    	settingsStore.updateSettings(settings);
				    }
				    else if (numOfUpdatePrompts == 2)
				    {
					   settings.numOfSoftwareUpdatePrompts = 0;
					   settings.softwareVersion = newVersion;
					   settings.releaseDate = newReleaseDate;
					   settingsStore.updateSettings(settings); 
					}
				}
			}
		}
	    
		return newUpdate;
	}
	
	// mCast Specific Functions Follow
	private void initMCast() {
		try
		{
			// Reads the same property as loadAppProperties into the static servletURL.
			servletURL = getAppProperty("MCastServletURL");
			try {
				// Image loading failures are logged and startup continues, so these images may
				// stay unset.
				Commands.loadingImage = Image.createImage("/currentdownloads/download_green.gif");
				Commands.emptyImage = Image.createImage("/currentdownloads/download_red.gif");
			} catch (Exception e) {
				logger.log("[MBitJava] mCastInitMIDlet error loading channel item images: " + e);
			}		
			// The record store managers must exist before the store wrappers and populateModel,
			// which wrap them.
			mcast_rs_setup();
			mCastRSConnect_setup();
			
			// The model is created before populateModel, which fills it through getModel.
			channelStore = new ChannelStore(this);
			populateModel();
			Commands.errorAlert.setTimeout(Alert.FOREVER);
		}
		catch (Exception e)
		{
			logger.log("[MBitJava] mCastInitMIDlet exception: " + e.toString());
		}
	}
	
	/**
	 * Opens four managers by name. The names given here are the ones getRS(String) looks up. On
	 * failure the error is logged and any fields not yet assigned keep their old values.
	 */
	public void mcast_rs_setup() {
		try
		{
			podcastRsm = new RecordStoreManager("PodcastRSM");
		    podcastCatRsm = new RecordStoreManager("PodcastCatRSM");
		    podcastSubRsm = new RecordStoreManager("PodcastSubRSConnect");
		    podcastProRsm = new RecordStoreManager("PodcastProRSConnect");
		}
		catch (Exception e)
		{
			logger.log("[MBitJava] mcast_rs_setup exception:" + e.toString());
		}
	}
	
	/**
	 * The mCast stores are closed before they are deleted, as in rs_remove.
	 */
	public void mcast_rs_remove() {
		if (podcastRsm != null) podcastRsm.closeRecordStore();
		if (podcastRsm != null) podcastRsm.deleteRecordStore();
		if (podcastCatRsm != null) podcastCatRsm.closeRecordStore();
		if (podcastCatRsm != null) podcastCatRsm.deleteRecordStore();
		if (podcastSubRsm != null) podcastSubRsm.closeRecordStore();
		if (podcastSubRsm != null) podcastSubRsm.deleteRecordStore();
		if (podcastProRsm != null) podcastProRsm.closeRecordStore();
		if (podcastProRsm != null) podcastProRsm.deleteRecordStore();
	}
	
	/**
	 * Looks up the open RecordStore of a manager by the names passed to the managers in
	 * mcast_rs_setup; any other name returns null.
	 */
	public RecordStore getRS(String objectName) {
		
		RecordStore rs = null;
		if (objectName.equals("PodcastRSM"))
		{
			rs = podcastRsm.recordStore;
		}
		else if (objectName.equals("PodcastCatRSM"))
		{
			rs = podcastCatRsm.recordStore;
		}
		else if (objectName.equals("PodcastSubRSConnect"))
		{
			rs = podcastSubRsm.recordStore;
		}
		else if (objectName.equals("PodcastProRSConnect"))
		{
			rs = podcastProRsm.recordStore;
		}
		
		return rs;
	}
	
	/**
	 * Matches "PodcastRSM", "PodcastCatRSM", "PodcastSubRSM" and "PodcastProRSM" exactly; any
	 * other name returns null.
	 */
	public RecordStoreManager getMCastRSMgr(String objectName) {
		RecordStoreManager rsm = null;
		if (objectName.equals("PodcastRSM"))
		{
			rsm = podcastRsm;
		}
		else if (objectName.equals("PodcastCatRSM"))
		{
			rsm = podcastCatRsm;
		}
		else if (objectName.equals("PodcastSubRSM"))
		{
			rsm = podcastSubRsm;
		}
		else if (objectName.equals("PodcastProRSM"))
		{
			rsm = podcastProRsm;
		}
		return rsm;
	}
	
	/**
	 * Wraps the podcast, category and subscription managers, so mcast_rs_setup must have run
	 * first.
	 */
	public void mCastRSConnect_setup() {
		podcastRsConnect = new PodcastStore(podcastRsm);
		podcastCatRsConnect = new PodcastCategoryStore(podcastCatRsm);
		podcastSubRsConnect = new SubscriptionStore(podcastSubRsm);
	}
	
	/**
	 * Names are matched case-insensitively; an unknown name returns null.
	 */
	public PodcastStoreBase getMCastRSConnect(String aRecordStoreName) {
		PodcastStoreBase sh = null;
		
		if (aRecordStoreName.equalsIgnoreCase("PodcastRSConnect"))
			sh = podcastRsConnect;
		else if (aRecordStoreName.equalsIgnoreCase("PodcastCatRSConnect"))
			sh = podcastCatRsConnect;
		else if (aRecordStoreName.equalsIgnoreCase("PodcastSubRSConnect"))
			sh = podcastSubRsConnect;
		else if (aRecordStoreName.equalsIgnoreCase("PodcastProRSConnect"))
			sh = podcastProRsConnect;
		
		return sh;
	}
	
	public ChannelStore getModel()
	{
		return channelStore;
	}
	
	public void populateModel()
	{
		//=========retrieving category from podcast category rms==========//
		PodcastCategoryStore categoryStore = new PodcastCategoryStore(podcastCatRsm);
		// Fresh category and subscription wrappers are built over the shared managers rather than
		// reusing the connect fields.
		SubscriptionStore subscriptionStore = new SubscriptionStore(podcastSubRsm);
		String catXML;
		// With no stored category XML, the model's rootNode is left as it was.
		if ((catXML = categoryStore.readCategory()) != null)
		{
			CategoryNode rootNode = null;
			try {
				// The stored XML string is turned back into a character stream so XmlReader can
				// tokenise it from the first "category" tag.
				InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(catXML.getBytes()));
				XmlReader	tokenReader = new XmlReader(reader);
				CategoryParser.seekXmlTag(tokenReader, "category");
				rootNode = CategoryParser.parseCategory(tokenReader);	
			} catch(Exception e) {
			}	
			// A parse error is swallowed, so null is then stored as rootNode.
			getModel().rootNode = rootNode;
		}
		//======================================================================//
		
		//=======retrieving subscription from podcast subscription rms===========//
			Vector channelVector;
			// Channels are replaced only when the subscription store returns a list.
			if ((channelVector = subscriptionStore.getPodcasts()) != null)
				getModel().channels = channelVector;
		//=======================================================================//
			
		//=============retrieving item from channelitem rms======================//
			for (int i = 0; i < channelVector.size(); i++)
			{
				// Episodes are loaded per channel and stored in the model under that channel's id.
				Vector v = subscriptionStore.getEpisodes(((Channel)channelVector.elementAt(i)).id);
				getModel().setChannelItems(((Channel)channelVector.elementAt(i)).id, v);
			}
		//=======================================================================//
	}
	
	public int getNumChunksToBePutToProxy() {
		return numChunksToBePutToProxy;
	}
	
	/**
	 * Reset to 0 during initMIDlet; only this getter and setter touch it here.
	 */
	public void setNumChunksToBePutToProxy(int num) {
		numChunksToBePutToProxy = num;
	}
	
	// Add contact from address book
	public boolean isContactRetrieved()
	{
		return contactRetrieved;
	}
	
	public void setContactRetrieved(boolean status)
	{
		this.contactRetrieved = status;
	}	
	
	/**
	 * The address book invite form is held in a public field as well, so it can be read or
	 * replaced without these accessors.
	 */
	public InviteFriendList getInviteFriendFromAddrBookFm()
	{
		return addressBookInviteForm;
	}
	
	public void setInviteFriendFromAddrBookFm(InviteFriendList form)
	{
		this.addressBookInviteForm = form;
	}
}
