/*
 * Stand-in for the WMA (JSR-120) "sms" protocol: there is no SMS device here, so text messages travel over
 * loopback UDP. MicroEmulator's Connector looks up org.microemu.cldc.<scheme>.Connection for a URL, so this
 * class answers Connector.open("sms://...").
 * Wire format: one datagram to 127.0.0.1, port = base + SMS port (base 40000, or the system property
 * sms.loopback.base), body = UTF-8 "<sender address>\n<payload text>".
 * "sms://:<port>" listens on that UDP port; "sms://<number>:<port>" sends, with sender address "sms://<number>".
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection, Runnable {

    private String url;
    private String number;
    private DatagramSocket socket;
    private final Vector inbox = new Vector();
    private MessageListener listener;
    private boolean closed;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        int colon = name.lastIndexOf(':');
        if (!name.startsWith("sms://") || colon < 6) {
            throw new IllegalArgumentException("sms URL needs a port: " + name);
        }
        url = name;
        number = name.substring(6, colon);
        if (number.length() == 0) {
            socket = new DatagramSocket(loopbackPort(name), InetAddress.getByName("127.0.0.1"));
            Thread reader = new Thread(this, "sms-loopback-" + socket.getLocalPort());
            reader.setDaemon(true);
            reader.start();
        } else {
            socket = new DatagramSocket();
        }
        return this;
    }

    /** Reader thread of a listening connection: queues each datagram and tells the listener. */
    public void run() {
        byte[] buf = new byte[65536];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
                int nl = text.indexOf('\n');
                Text message = new Text(nl < 0 ? null : text.substring(0, nl));
                message.setPayloadText(text.substring(nl + 1));
                MessageListener l;
                synchronized (inbox) {
                    inbox.addElement(message);
                    inbox.notifyAll();
                    l = listener;
                }
                if (l != null) {
                    l.notifyIncomingMessage(this);
                }
            }
        } catch (IOException e) {
            // socket closed
        }
    }

    public Message newMessage(String type) {
        // Only text is supported here; a binary message type also throws in this stub, unlike WMA,
        // where SMS connections also accept BINARY_MESSAGE.
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        return new Text(number.length() == 0 ? null : url);
    }

    public void send(Message msg) throws IOException {
        String address = msg.getAddress();
        String payload = ((TextMessage) msg).getPayloadText();
        byte[] body = ("sms://" + address.substring(6, address.lastIndexOf(':')) + "\n" + (payload == null ? "" : payload))
                .getBytes("UTF-8");
        socket.send(new DatagramPacket(body, body.length, InetAddress.getByName("127.0.0.1"), loopbackPort(address)));
    }

    /** UDP port for an sms URL: base (40000, or system property sms.loopback.base) + the URL's port. */
    private static int loopbackPort(String address) {
        int base = Integer.getInteger("sms.loopback.base", 40000).intValue();
        return base + Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
    }

    public Message receive() throws IOException {
        if (number.length() != 0) {
            throw new IOException("not a listening sms connection: " + url);
        }
        synchronized (inbox) {
            while (inbox.isEmpty() && !closed) {
                try {
                    inbox.wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
            // Closing during a wait gives a plain IOException in this stub, unlike WMA, which
            // specifies InterruptedIOException for that case.
            if (inbox.isEmpty()) {
                throw new IOException("connection closed");
            }
            Message message = (Message) inbox.elementAt(0);
            inbox.removeElementAt(0);
            return message;
        }
    }

    public void setMessageListener(MessageListener l) {
        synchronized (inbox) {
            listener = l;
        }
    }

    public void close() {
        synchronized (inbox) {
            closed = true;
            inbox.notifyAll();
        }
        socket.close();
    }

    /** The one message kind: text with an address. */
    static final class Text implements TextMessage {
        private String address;
        private String payload;

        Text(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return payload;
        }

        public void setPayloadText(String text) {
            payload = text;
        }
    }
}
