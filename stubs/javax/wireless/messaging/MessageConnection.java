/*
 * Stand-in for the WMA (JSR-120) MessageConnection: this machine has no SMS device. Connector.open("sms://...")
 * reaches org.microemu.cldc.sms.Connection, which carries text messages over loopback UDP.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;

    Message receive() throws IOException;

    void setMessageListener(MessageListener listener) throws IOException;
}
