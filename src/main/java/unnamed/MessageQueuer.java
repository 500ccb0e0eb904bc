/*
 * Moves incoming SMS text into the application on its own thread, which the constructor starts.
 * notifyIncomingMessage queues the connection and wakes that thread. run takes connections oldest
 * first and receives each message. For text messages it appends the payload to the shared outgoing
 * vector and to the app's SMS inbox, then shows a notice, and dismissing that notice removes the
 * head of outgoing. pendingMessages and outgoing are each guarded by their own monitor, and notify
 * on outgoing wakes whatever waits on it.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import tv.mbit.j2me.MBitJava;

public final class MessageQueuer implements Runnable, MessageListener, CommandListener{
	
	private MBitJava app;
	private Alert alert;
	private Vector pendingMessages = new Vector();
	private Vector outgoing;
	private boolean stopped;
	private Logger logger = null;
	private Command okCommand = new Command("OK", Command.OK, 0);
	
	public MessageQueuer(MBitJava app, Vector outgoing, Logger logger){
		this.app = app;
		this.outgoing = outgoing;
		this.logger = logger;
		new Thread(this).start();
	}
	
	public final void notifyIncomingMessage (MessageConnection conn) {
		if (!stopped) {
			synchronized (pendingMessages) {
				pendingMessages.addElement(conn);
				pendingMessages.notify();
				logger.log("[MessageQueuer] incoming.notify()");
			}
		}
	}
	
	/** Thread to process SMS messages. */
	public final void run () {
		// The loop keeps going after a stop while connections remain, so queued ones are drained
		// before the thread ends.
		while (!stopped || !pendingMessages.isEmpty()) {
			MessageConnection received = null;

			synchronized (pendingMessages) {
				while (!stopped && pendingMessages.isEmpty()) {
					try {
						pendingMessages.wait();
					} catch (InterruptedException ie) { }
				}
				if (!pendingMessages.isEmpty()) {
					// Connections are taken from the front, in arrival order.
					received = (MessageConnection) pendingMessages.elementAt(0);
					pendingMessages.removeElementAt(0);
				}
			}

			if (received != null) {
				Message message = null;

				try {
					// A failed receive leaves message null, which is not a TextMessage, so that
					// connection is skipped.
					message = received.receive();
				} catch (IOException ioe) {
				}
				synchronized (outgoing) {
					/*
					 * we are only concerned of sms messages
					 */
					if (message instanceof TextMessage) {
						outgoing.addElement(((TextMessage) message).getPayloadText());
						outgoing.notify();

						logger.log("[MessageQueuer] outgoing.notify()");

						alert = new Alert("SMS Receive");
						alert.setTimeout(5000);
						alert.addCommand(okCommand);
						alert.setCommandListener(this);
						alert.setString("A channel you subscribe to has published a new item");

						//adds on the application sms inbox vector
						app.getSmsInboxVector().addElement(((TextMessage) message).getPayloadText());

						app.getDisplayManager().show(alert);
					}
				}
			}
		}
	}
		
	/**
	 * Handles the OK and dismiss commands of the new item alert.
	 */
	public final void commandAction(Command c, Displayable a){
		try {
			if (c == okCommand || c == Alert.DISMISS_COMMAND){

				synchronized (outgoing) {
					// With outgoing empty, removeElementAt throws; the catch logs it and goBack is
					// not reached.
					outgoing.removeElementAt(0);
					outgoing.notify();
				}

				logger.log("[MessageQueuer] remove 1st item from outgoing vector");

				//throw control back to MBit
				app.getDisplayManager().goBack();
			}
		}
		catch(Exception ex){
			logger.log("[MessageQueuer] commandAction ex: " + ex.toString());
		}
	}
}
