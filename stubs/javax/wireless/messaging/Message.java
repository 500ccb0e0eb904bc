/* Stand-in for the WMA (JSR-120) Message: this machine has no SMS device; see org.microemu.cldc.sms.Connection. */
package javax.wireless.messaging;

public interface Message {
    String getAddress();

    void setAddress(String address);
}
