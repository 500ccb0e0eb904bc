/* Stand-in for the WMA (JSR-120) MessageListener: this machine has no SMS device; see org.microemu.cldc.sms.Connection. */
package javax.wireless.messaging;

public interface MessageListener {
    void notifyIncomingMessage(MessageConnection conn);
}
