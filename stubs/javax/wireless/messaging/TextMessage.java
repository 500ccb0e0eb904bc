/* Stand-in for the WMA (JSR-120) TextMessage: this machine has no SMS device; see org.microemu.cldc.sms.Connection. */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    String getPayloadText();

    void setPayloadText(String text);
}
