/*
 * Logs in and periodically re-logs in against a central server over HTTP or HTTPS, and uploads the
 * data chunks that the server's reply assigns. login stores the credentials in fields.
 * fetchWithRetry calls fetchAccessResponse until the reply no longer starts with the MBITCS_ERROR
 * marker, and handleLoginResponse parses the reply's code to update login status, screens and
 * alerts. A successful Login schedules a timer that calls relogin every two minutes, and each
 * successful reply hands its upload chunks to an UploadWorker. That worker's thread is started in
 * the constructor and sends the chunks one per second. relogin and loginFor2008 take no parameters
 * and reuse the fields set by login, so login must run first.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.pki.CertificateException;

import tv.mbit.j2me.MBitJava;

public final class LoginManager {

	private MBitJava mBitJava;
	private Logger logger;

	private String username = "";
	/**
	 * Public, unlike the other credential fields; fetchAccessResponse sends it as a query
	 * parameter on every request.
	 */
	public String password = "";
	private String sipAddress = "";
	private String deviceUid = "";
	private String msisdn = "";
	/**
	 * When true, handleLoginResponse removes the stored login details for any code other than
	 * 1000, 1001, 2006 and 2008; the flag is also passed on to addDevice and NewDeviceForm.
	 */
	private boolean clearStoreOnError = false;

	private UploadWorker uploadWorker = new UploadWorker();

	// uploads the chunks queued by queueChunks, one at a time
	private class UploadWorker implements Runnable {

		/**
		 * Chunks waiting for upload, kept in order; queueChunks only fills it while it is empty,
		 * and run takes chunks from the front.
		 */
		private Vector pending = new Vector();
		/**
		 * Chunks whose checksum had no info in the shared chunk store. They are matched by
		 * chunkId, and every later queueChunks call skips them.
		 */
		private Vector blackList = new Vector();

		private void addToBlackList(Chunk chunk) {
			blackList.addElement(chunk);
		}

		/**
		 * Ignores the whole batch unless nothing is pending. It accepts at most 11 chunks: n
		 * counts accepted chunks and the loop runs while n <= 10, so with 20 valid chunks it stops
		 * right after adding the 11th.
		 */
		public void queueChunks(Vector chunks) {
			logger.log("[Login.java] has " + chunks.size() + " chunk to upload");
			synchronized (pending) {
				if (pending.size() == 0) {
					int n = 0;
					int RANGE_UPLOAD_GET_CHUNK_RESPONSE = 10;
					for (int i = 0; i < chunks.size() && n <= RANGE_UPLOAD_GET_CHUNK_RESPONSE; i++) {
						Chunk chunk = (Chunk) chunks.elementAt(i);
						//check if there is chunk in the blacklist
						boolean isBlackList = false;
						// A blacklisted chunk is skipped even when the new batch carries it again.
						for (int k = 0; k < blackList.size(); k++) {
							Chunk candidate = (Chunk) blackList.elementAt(k);
							if (chunk.chunkId == candidate.chunkId) {
								isBlackList = true;
								logger.log("[Login.java] BlackList " + candidate.chunkId);
								break;
							}
						}
						//jika chunk belum ada dalam daftar blacklist
						if (!isBlackList) {
							boolean notYetPending = true;
							// Also skips a chunkId that appears twice in the same batch, because
							// the first copy is already in pending.
							for (int k = 0; k < pending.size(); k++) {
								Chunk candidate = (Chunk) pending.elementAt(k);
								if (chunk.chunkId == candidate.chunkId) {
									notYetPending = false;
									break;
								}
							}
							//jika chunk belum ada dalam daftar pending
							if (notYetPending) {
								try {
									// Looks up the chunk in record store 5 by checksum. A null or
									// blank result blacklists the chunk instead of queueing it. An
									// exception leaves the chunk neither queued nor blacklisted,
									// so a later batch can try it again.
									SharedChunksStore data = (SharedChunksStore) mBitJava.getRS((byte) 5);
									String res = null;
									if ((res = data.getChunkInfo(chunk.checksum, "|")) == null || res.trim().equals("")) {
										logger.log("[Login.java] Add to BlackList: " + chunk.chunkId);
										addToBlackList(chunk);
									} else {
										logger.log("[Login.java] Add ChunkId: " + chunk.chunkId + " to chunksToBePutToProxy");
										pending.addElement(chunks.elementAt(i));
										// n counts only the chunks that were queued, so skipped
										// and blacklisted chunks don't use up the limit.
										n++;
									}
								} catch (Exception e) {
									logger.log("[Login.java] Error: " + e.toString());
								}
							}
						}

					}
				}
			}
		}

		/**
		 * Reset before each chunk; run sets it when the checksum was already seen in the current
		 * drain.
		 */
		private boolean duplicateFound = false;
		private boolean running = true;

		/**
		 * Polls every 3 seconds. When chunks are pending, it drains the whole queue from the front
		 * and pauses 1 second after each chunk. seenChecksums is rebuilt for each drain, so within
		 * one drain a chunk whose checksum equals an earlier one (ignoring case) is not uploaded,
		 * but it is still removed and counted.
		 */
		public void run() {
			while (running) {
				if (pending != null && pending.size() != 0) {
					Vector seenChecksums = new Vector();
					duplicateFound = false;
					logger.log("[Login.java] Count Upload " + pending.size());
					while (pending.size() > 0) {
						Chunk chunk = (Chunk) pending.elementAt(0);
						duplicateFound = false;
						boolean success = true;
						if (seenChecksums.size() == 0) {
							seenChecksums.addElement(chunk.checksum);
							// If the data manager already holds an item with this id and checksum,
							// the upload is skipped; success stays true, so the chunk is logged as
							// uploaded.
							if (!mBitJava.getDataManager().hasQueuedItem(chunk.chunkId, chunk.checksum)) {
								success = ChunkUploader.uploadChunk(mBitJava, chunk);
							}
						} else {
							for (int k = 0; k < seenChecksums.size(); k++) {
								if (chunk.checksum.equalsIgnoreCase((String) seenChecksums.elementAt(k))) {
									duplicateFound = true;
								}
							}
							if (!duplicateFound) {
								seenChecksums.addElement(chunk.checksum);
								if (!mBitJava.getDataManager().hasQueuedItem(chunk.chunkId, chunk.checksum)) {
									success = ChunkUploader.uploadChunk(mBitJava, chunk);
								}
							}
						}
						// A failed upload is only logged; the chunk is removed below either way
						// and is not retried.
						if (!success) {
							logger.log("[Login.java] Failed Upload");
						} else {
							logger.log("[Login.java] chunk " + chunk.chunkId + " Succes Uploaded");
						}
						pending.removeElementAt(0);
						logger.log("[Login.java] Left Upload: " + pending.size());
						// Decrements the shared counter that handleLoginResponse sets to the batch
						// size, once for each chunk removed.
						mBitJava.setNumChunksToBePutToProxy(mBitJava.getNumChunksToBePutToProxy() - 1);

						try {
							Thread.sleep(1000);
						} catch (InterruptedException ie) {
						}
					}
				}

				try {
					Thread.sleep(3000);
				} catch (InterruptedException ie) {
				}
			}
		}
	}

	private Thread uploadThread;
	/**
	 * Set by callers. When true, a network failure during Login shows RelogScreen with the stored
	 * details instead of only dismissing the progress display.
	 */
	public boolean autoLogin = false;

	/**
	 * Constructor
	 */
	public LoginManager(MBitJava mBitJava) {
		this.mBitJava = mBitJava;
		logger = this.mBitJava.getLogger();
		this.username = "";
		this.password = "";
		this.sipAddress = "";
		this.deviceUid = "";
		this.msisdn = "";
		// The upload thread starts when the object is constructed, independent of any login, and
		// idles until queueChunks fills pending.
		uploadThread = new Thread(uploadWorker);
		uploadThread.start();
	}

	/**
	 * Performs login.
	 * 
	 * @param username
	 *            Login username.
	 * @param password
	 *            Login password.
	 * @return true if login successful, false otherwise.
	 */
	public boolean login(String username, String password, String deviceUid, boolean clearStoreOnError, String msisdn) {
		// These fields are read again by fetchAccessResponse for loginFor2008 and relogin, which
		// take no arguments.
		this.username = username;
		this.password = password;
		this.deviceUid = deviceUid;
		this.clearStoreOnError = clearStoreOnError;
		this.msisdn = msisdn;

		String response = fetchWithRetry((byte) 0);
		return handleLoginResponse(response, "Login");
	}

	/**
	 * Performs login.
	 * 
	 * @return true if login successful, false otherwise.
	 */
	private boolean loginFor2008() {
		// Called from handleLoginResponse on code 2008. It repeats the login request with the
		// stored fields, and its reply is handled under the name LoginFor2008, which refreshes the
		// session id but starts no relogin timer.
		String response = fetchWithRetry((byte) 0);
		return handleLoginResponse(response, "LoginFor2008");
	}

	/**
	 * Performs relogin.
	 * 
	 * @return true if login successful, false otherwise.
	 */
	public boolean relogin() {
		// Run by the timer every two minutes. Type 1 selects the relogin operation, and a failed
		// fetch makes handleLoginResponse call goBack twice.
		String response = fetchWithRetry((byte) 1);
		return handleLoginResponse(response, "Relogin");
	}

	/**
	 * Fetches response from MBitCS, re-attempting on error. Retry occurs up to
	 * 3 times.
	 */
	private String fetchWithRetry(byte reqType) {
		// Makes one first attempt plus up to three retries, with no pause before the first retry
		// and a 1.5-second sleep after each failed retry. Four failures therefore sleep about 4.5
		// seconds and return the last MBITCS_ERROR string.
		String response = fetchAccessResponse(reqType);
		if (response.startsWith("MBITCS_ERROR")) {
			SESS_RETRY_LOOP: for (int i = 0; i < 3; i++) {
				if ((response = fetchAccessResponse(reqType)).startsWith("MBITCS_ERROR")) {
					try {
						Thread.sleep(1500);
					} catch (Exception e) {
					}
				} else {
					break SESS_RETRY_LOOP;
				}
			}
		}
		return response;
	}

	/**
	 * Fetches a response from MBitCS for a given request type.
	 * 
	 * @param reqType
	 *            Request type id.
	 * @return Response from server.
	 */
	private String fetchAccessResponse(byte reqType) {
		HttpConnection connection = null;
		InputStream istream = null;
		ByteArrayOutputStream baos = null;

		// Types 0 and 2 both map to login, type 1 maps to relogin, and any other value keeps the
		// default login.
		String operation = "login";
		if (reqType == 0) {
			operation = "login";
		} else if (reqType == 2) {
			operation = "login";
		} else if (reqType == 1) {
			operation = "relogin";
		}

		// Credentials travel in the query string. Each value goes through encodeParam, and then
		// the whole URL goes through urlEncode.
		String url = mBitJava.getMBitCSServletURL() + "access.do?method=" + operation + "&username=" + StringUtils.encodeParam(username) + "&password=" + StringUtils.encodeParam(password) + "&deviceUid=" + StringUtils.encodeParam(deviceUid);
		// encode the URL
		url = StringUtils.urlEncode(url);

		String response;

		logger.log("*** " + operation);

		try {
			int rc = -1;

			if (mBitJava.getSettings().https) {
				// Keeps everything after the first four characters, so a URL beginning with http:
				// becomes one beginning with https:.
				url = "https" + url.substring(4, url.length());
				connection = (HttpsConnection) Connector.open(url);
			} else {
				connection = (HttpConnection) Connector.open(url);
			}

			// log the URL without its query, which carries the password
			int queryStart = url.indexOf('?');
			logger.log(queryStart >= 0 ? url.substring(0, queryStart) : url);

			// getResponseCode() will block until the the connection has been
			// opened and the response is available
			if ((rc = connection.getResponseCode()) != HttpConnection.HTTP_OK) {
				logger.log("[" + operation + "] Err HTTP_NOT_OK " + rc);
				return "MBITCS_ERROR" + " - " + rc;
			}

			istream = connection.openInputStream();
			baos = new ByteArrayOutputStream();
			// Reads one byte per call until read returns -1. The collected bytes are then decoded
			// with the platform default charset.
			int ch = 1;
			while (ch != -1) {
				byte[] dbyte = new byte[1];
				ch = istream.read(dbyte);
				if (ch != -1)
					baos.write(dbyte, 0, ch);
			}
			byte[] res = baos.toByteArray();
			response = new String(res, 0, res.length);

		} catch (IllegalArgumentException e) {
			logger.log("[Login] Exception CertificateException: " + e.toString());
			return "MBITCS_ERROR" + " - " + e.toString();
		} catch (NullPointerException e) {
			logger.log("[Login] Exception CertificateException: " + e.toString());
			return "MBITCS_ERROR" + " - " + e.toString();
		} catch (CertificateException ce) {
			ce.printStackTrace();
			logger.log("[Login] Exception CertificateException: " + ce.toString());
			return "MBITCS_ERROR" + " - " + ce.toString();
		} catch (SecurityException se) {
			se.printStackTrace();
			logger.log("[Login] Exception SecurityException: " + se.toString());
			return "MBITCS_ERROR" + " - " + se.toString();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			logger.log("[Login] IOException: " + ioe.toString());
			response = "MBITCS_ERROR" + " - " + ioe.toString();
			logger.log("Response: " + response);
		} catch (Exception e) {
			e.printStackTrace();
			logger.log("[Login] Exception: " + e.toString());
			response = "MBITCS_ERROR" + " - " + e.toString();
			logger.log("Response: " + response);
		} finally {
			// Errors while closing are only logged, so the response already built is still
			// returned.
			try {
				// closing the stream
				if (istream != null)
					istream.close();
				if (connection != null)
					connection.close();
			} catch (Exception e) {
				logger.log("[Login] connect f-clause " + e.toString());
			}
		}

		return response;
	}

	/**
	 * method names the caller (Login, LoginFor2008 or Relogin; PreLogin is also tested) and
	 * chooses the screen handling. Returns true for codes 1000 or 1001 when method is one of those
	 * names, or when a 2008 code leads to a successful loginFor2008.
	 */
	private boolean handleLoginResponse(String response, String method) {
		boolean loginSuccess = false;

		if (response.startsWith("MBITCS_ERROR")) {
			// Network error. Cannot access MBitCS.
			mBitJava.setLoginStatus(MBitJava.FAIL);
			logger.log("[" + method + "|autologin:" + autoLogin + "] response:" + response);

			// For Login with autoLogin, the display is reset to depth 0 and RelogScreen is built
			// from the stored details, whose loginState is first set to 1. Without autoLogin, only
			// the progress display is dismissed.
			if (method.equals("Login")) {
				if (autoLogin) {
					mBitJava.getDisplayManager().popToDepth(0);

					// retrieve login details from store
					LoginDetails ld = ((LoginDetailsStore) mBitJava.getRS((byte) 2)).getLoginDetails();
					ld.loginState = 1;
					mBitJava.setLoginDetails(ld);

					// offer to retry the login
					mBitJava.getDisplayManager().show(new RelogScreen(mBitJava, "Login", ld.username, ld.sipAddress, ld.deviceId, ld.sipPassword, ""));
				} else {
					mBitJava.getDisplayManager().dismissProgress();
				}

				try {
					Thread.sleep(5);
				} catch (InterruptedException ee) {
				}
			} else {
				// Other callers, such as Relogin, unwind two screens. The same network alert
				// follows in every case.
				mBitJava.getDisplayManager().goBack();
				mBitJava.getDisplayManager().goBack();
			}

			UiCommands.showAlert("Error", "There is a problem with your network connectivity. Please try again later.", null, 2);
		} else {
			// A parsed reply without a code leaves rCode at 0, which takes the generic error path
			// below.
			int rCode = 0;
			// default to false
			boolean checkSMSInbox = false;
			ApiResponse apiResponse = null;

			try {
				AccessMgmtXmlParser responseParser = (AccessMgmtXmlParser) mBitJava.getXMLParser((byte) 0);
				apiResponse = responseParser.parseResponse(response, (byte) 0);

				if (apiResponse != null) {
					if (apiResponse.code != null) {
						// A non-numeric code throws NumberFormatException, which is handled by the
						// catch at the end of this method.
						rCode = Integer.parseInt(apiResponse.code);
					}
				}

				// Codes other than 1000, 1001 and 2006 are failures, except 2008, which sends a
				// fresh login request whose result is returned.
				if (rCode != 1000 && rCode != 1001 && rCode != 2006) {
					logger.log("[" + method + "] response code :" + rCode);
					if (rCode == 2008) {
						loginSuccess = loginFor2008();
					} else if (rCode != 2002 && rCode != 2003) {
						// proceed to error form for any other error code
						mBitJava.setLoginStatus(MBitJava.FAIL);
						if (clearStoreOnError) {
							((LoginDetailsStore) mBitJava.getRS((byte) 2)).removeLoginDetails();
						}
						logger.log(method + " to Central Server was unsuccessful - " + apiResponse.message);
						// Pops the display to depth 4 and waits 500 ms before the alert is shown.
						mBitJava.getDisplayManager().popToDepth(4);

						try {
							Thread.sleep(500);
						} catch (InterruptedException ee) {
						}

						if (rCode == 2011) {
							UiCommands.showAlert(
									"Error",
									"Your account has not been activated yet. Please click on the WAP link we sent to your mobile to activate your account before login to the UnI service. Thanks.",
									null, 2);
						} else {
							UiCommands.showAlert("Error", "There is a problem with your network connectivity. Please try again later.", null,
									2);
						}
					} else {
						if (clearStoreOnError) {
							((LoginDetailsStore) mBitJava.getRS((byte) 2)).removeLoginDetails();
						}
						// For 2002 and 2003 the display goes back one screen. 2002 then pops to
						// depth 3 and reports an invalid username. 2003 shows LoginRetryForm with
						// the stored username, sipAddress, deviceUid and msisdn and an empty
						// password.
						mBitJava.getDisplayManager().goBack();
						if (rCode == 2002) {
							mBitJava.getDisplayManager().popToDepth(3);

							try {
								Thread.sleep(500);
							} catch (InterruptedException ee) {
							}

							UiCommands.showAlert("Error", "Invalid username", null, 2);
						} else {
							// This sleep is not wrapped in its own try, so an interruption is
							// handled by the outer catch.
							Thread.sleep(500);
							mBitJava.getDisplayManager().show(new LoginRetryForm(mBitJava, "Retry or Reset Password", this.username, sipAddress, deviceUid, "", msisdn));
						}
					}
				} else if ((rCode == 1000 || rCode == 1001) && (method.equals("Login") || method.equals("LoginFor2008") || method.equals("PreLogin"))) {
					logger.log(method + " to Central Server successful!");
					logger.log("Response:\n" + response);

					mBitJava.deleteUnusedChunkFiles();
					// proceed to main menu
					loginSuccess = true;
					mBitJava.setSessionId(apiResponse.sessionId);
					mBitJava.setPublicIPAddress(apiResponse.ipAddress);
					// set login status
					mBitJava.setLoginStatus(MBitJava.SUCCESS);
					// isFirstStartUpOfApp changes from 0 to 1 only once and is saved through
					// record store 1.
					if (mBitJava.getSettings().isFirstStartUpOfApp == 0) {
						mBitJava.getSettings().isFirstStartUpOfApp = 1;
						((SettingsStore) mBitJava.getRS((byte) 1)).updateSettings(mBitJava.getSettings());
					}
					// LoginFor2008 and PreLogin only refresh the server connection with the new
					// session id, while Login runs the full setup below.
					if (method.equals("LoginFor2008")) {
						mBitJava.updateMBitCSConnectWithNewSessionId(apiResponse.sessionId);
					}
					if (method.equals("PreLogin")) {
						mBitJava.updateMBitCSConnectWithNewSessionId(apiResponse.sessionId);
					}
					if (method.equals("Login")) {
						mBitJava.mbitcsconnect_setup();

						// initialise data transfer
						mBitJava.getDataManager().showOnController(false, null);
						// retrieve authenticated user info
						if (mBitJava.getSettings().chanId == -1) {
							((SettingsController) mBitJava.getController((byte) 2)).authenticateUser(
									mBitJava.getLoginDetails().username, mBitJava.getLoginDetails().password);
						}
						mBitJava.createFileDownloadThreads();
						mBitJava.resumeDownload();

						boolean hasSoftwareUpdate = mBitJava.hasSoftwareUpdate(apiResponse.softwareVersion, apiResponse.releaseDate);

						Alert alert = null;
						// Either alert times out after 2 seconds and then shows the main menu.
						if (hasSoftwareUpdate) {
							alert = new Alert("Info", "Welcome to " + NetworkConfig.siteName + ", " + mBitJava.getLoginDetails().username
									+ "!" + " A new software update is now available!", null, AlertType.INFO);
							alert.setTimeout(2000);
						} else {
							alert = new Alert("Info", "Welcome to " + NetworkConfig.siteName + ", " + mBitJava.getLoginDetails().username
									+ "!", null, AlertType.INFO);
							alert.setTimeout(2000);
						}
						mBitJava.getDisplayManager().showAlert(alert, mBitJava.getMainMenu());

						// With no channels in the model, a ChannelConnector runs on its own thread
						// with the stored username and password.
						if (mBitJava.getModel().channels.size()<=0){
							Object args[] = { mBitJava.getLoginDetails().username, mBitJava.getLoginDetails().password };
							ChannelConnector channelConnector = new ChannelConnector(51, args, mBitJava);
							Thread t = new Thread(channelConnector);
							t.start();
						}
						// Cleared here so that the SMS check at the end of this method can start a
						// subscription.
						mBitJava.setDnloadChRunning(false);
						// mengambil SMS InboxRMS yang disimpan di mBitJava
						if (mBitJava.getSmsInboxVector().size() > 0) {
							for (int i = 0; i < mBitJava.getSmsInboxVector().size(); i++) {
								logger.log("[Login] addRecord to SMSInboxRS");
								((SmsInboxStore) mBitJava.getRS((byte) 10)).addRecord((String) mBitJava.getSmsInboxVector().elementAt(i));
							}
						}
					}

					// Each chunk to fetch is marked through completeWaitingChunk. After the loop i
					// equals the size, so the log reads index i - 1; for example, 3 chunks log
					// indices 0 and 2.
					Vector downloadChunks = apiResponse.getFromProxy;
					if (downloadChunks != null && downloadChunks.size() != 0) {
						String strFirstChunkID = String.valueOf(((Chunk) downloadChunks.elementAt(0)).chunkId);
						int i = 0;
						for (i = 0; i < downloadChunks.size(); i++) {
							Chunk chunk = (Chunk) downloadChunks.elementAt(i);
							mBitJava.getDataManager().completeWaitingChunk(chunk.chunkId, chunk.checksum);
						}

						logger.log("[Login.java] Download Start " + strFirstChunkID + " Last Chunk is: " + ((Chunk) downloadChunks.elementAt(i - 1)).chunkId);
					}
					//inisilisasi upload CHUNK
					Vector uploadChunks = apiResponse.putToProxy;
					// The counter is set to the reply's batch size, and the worker decrements it
					// once for each chunk it removes.
					if (uploadChunks != null && uploadChunks.size() != 0) {
						mBitJava.setNumChunksToBePutToProxy(uploadChunks.size());
						uploadWorker.queueChunks(uploadChunks);
					} else {
						mBitJava.setNumChunksToBePutToProxy(0);
					}

					// carry out re-login process every 2 minutes
					if (method.equals("Login") || method.equals("PreLogin")) {
						TimerTask reloginTask = new TimerTask() {
							public void run() {
								relogin();
							}
						};
						Timer reloginTimer = new Timer();
						reloginTimer.schedule(reloginTask, 120000, 120000);
						mBitJava.setReloginTimer(reloginTimer);
						mBitJava.setReloginTimerTask(reloginTask);
					}
					if (mBitJava.getSmsInboxVector().size() > 0) {
						checkSMSInbox = true;
					}
				} else if ((rCode == 1000 || rCode == 1001) && (method.equals("Relogin"))) {
					loginSuccess = true;
					logger.log("[Login.java] " + method + " Success: ");

					Vector downloadChunks = apiResponse.getFromProxy;
					if (downloadChunks != null && downloadChunks.size() != 0) {
						String strFirstChunkID = String.valueOf(((Chunk) downloadChunks.elementAt(0)).chunkId);
						int i = 0;
						for (i = 0; i < downloadChunks.size(); i++) {
							Chunk chunk = (Chunk) downloadChunks.elementAt(i);
							mBitJava.getDataManager().completeWaitingChunk(chunk.chunkId, chunk.checksum);
						}

						logger.log("[Login.java] Download Start " + strFirstChunkID + " Last Chunk is: " + ((Chunk)downloadChunks.elementAt(i - 1)).chunkId + " size: " + i);
					} else {
						// With no chunks to fetch, downloads are resumed only if every transfer
						// thread reports status -1. An empty transfer list resumes nothing.
						Vector fileDownloads = mBitJava.getDataManager().transfers;
						if (fileDownloads.size() > 0) {
							boolean allNotBusy = true;
							for (int i = 0; i < fileDownloads.size(); i++) {
								NonP2PFileDownloadThread fdt = (NonP2PFileDownloadThread) fileDownloads.elementAt(i);
								logger.log("[Login.java] FileDownloadThreads.getStatus(" + i + ")=" + fdt.status);
								if (fdt.status != -1) {
									allNotBusy = false;
								}
								// Reading currentFileDownload is wrapped so that one failing
								// thread only logs and the loop continues.
								try {
									FileDownload fd = fdt.currentFileDownload;
									if (fd != null) {
										logger.log("[Login.java] fdl " + i + " is " + fd.fileId);
									}
								} catch (Exception e) {
									logger.log("[Login.java] fdl " + i + " fdl is null");
								}
							}
							if (allNotBusy == true) {
								logger.log("[Login.java] allNotBusy=" + allNotBusy);
								mBitJava.resumeDownload();
							}
						}
					}
					//inisilisasi upload CHUNK
					Vector uploadChunks = apiResponse.putToProxy;
					if (uploadChunks != null && uploadChunks.size() != 0) {
						mBitJava.setNumChunksToBePutToProxy(uploadChunks.size());
						uploadWorker.queueChunks(uploadChunks);
					} else {
						mBitJava.setNumChunksToBePutToProxy(0);
					}
					if (mBitJava.getSmsInboxVector().size() > 0) {
						checkSMSInbox = true;
					}
					logger.log("END RELOGIN PROCESS");
				} else if (rCode == 2006) {
					logger.log("[" + method + " - rCode:" + rCode + "] INVALID_DEVICE_UID:" + deviceUid);

					// auto-detect IMEI
					String imei = DeviceInfo.getImei();
					String platform = DeviceInfo.getPlatform();

					if (imei != null && platform != null) {
						// parse make and model from the platform name
						String devProps[] = DeviceInfo.parseDeviceName(platform);
						String make = null;
						String model = null;

						// if no, set name and model to the retrieved platform
						// name. if yes, set real name and model.
						if (devProps == null) {
							make = platform;
							model = platform;

							mBitJava.getDisplayManager().goBack();
							Thread.sleep(1000);

							((AccessMgmtController) mBitJava.getController((byte) 0)).addDevice(false,
									username, password, sipAddress, make, model, deviceUid, clearStoreOnError, msisdn);
						} else {
							// When make and model parse, the goBack and one-second pause are
							// skipped for one specific make; addDevice is called either way.
							make = devProps[0];
							model = devProps[1];

							// show the loading form unless the device is a
							// SonyEricsson
							if (!make.equals("SonyEricsson")) {
								mBitJava.getDisplayManager().goBack();
								Thread.sleep(1000);
							}

							((AccessMgmtController) mBitJava.getController((byte) 0)).addDevice(false,
									username, password, sipAddress, make, model, deviceUid, clearStoreOnError, msisdn);
						}
					} else {
						// Without IMEI or platform, NewDeviceForm asks the user for the device
						// details.
						mBitJava.getDisplayManager().goBack();
						Thread.sleep(1000);

						// device details unknown: prompt for them
						mBitJava.getDisplayManager().show(
								new NewDeviceForm(mBitJava, "Device Details", username, password, sipAddress, clearStoreOnError, msisdn, deviceUid));
					}
				}
				// Runs after any successfully parsed reply, but checkSMSInbox is only set by the
				// two success branches. It also needs at least one channel and no channel download
				// already running.
				Vector channels = mBitJava.getModel().channels;
				if (checkSMSInbox == true && channels.size() > 0 && !(mBitJava.isDnloadChRunning())) {
					logger.log(mBitJava.getSmsInboxVector().size() + " channel(s) have new item");
					Channel ch = null;
					boolean founded = false;

					// Finds the first SMS entry equal to a channel id written in decimal; for
					// example, entry "12" matches the channel whose id is 12. The labelled break
					// leaves both loops, so ch stays on the match.
					outSide: for (int i = 0; i < mBitJava.getSmsInboxVector().size(); i++) {
						String val = (String) mBitJava.getSmsInboxVector().elementAt(i);
						logger.log("chId from sms => " + val);
						for (int k = 0; k < channels.size(); k++) {
							ch = (Channel) channels.elementAt(k);
							String chid = String.valueOf(ch.id);
							logger.log("chId from rms => " + chid);
							if (val.equals(chid)) {
								founded = true;
								break outSide;
							}
						}
					}

					if (founded) {
						logger.log("Channel will be processed : " + "{Id:" + ch.id + "," + "Title:" + ch.title + ", " + "Descript:"
								+ ch.description + "}");

						// Setting the flag makes later relogins skip this check; in this class
						// only the Login path clears it.
						mBitJava.setDnloadChRunning(true);
						// its constructor sends the request
						new PodcastAutoSubscriber(mBitJava, this.username, this.password, ch);
					}

				}
			} catch (Exception e) {
				logger.log("[Login] handleLoginResponse: " + response);
				logger.log("[Login] exception: " + e.getMessage());

				if (method.equals("Login")) {
					mBitJava.setLoginStatus(MBitJava.FAIL);
					mBitJava.getDisplayManager().popToDepth(3);

					try {
						Thread.sleep(5);
					} catch (InterruptedException ee) {
					}

					UiCommands.showAlert("Error", "There is a problem with your network connectivity. Please try again later.", null,
							2);
				}
			}
		}
		return loginSuccess;
	}
}
