/* Stand-in for the JSR-75 PIMException: this machine has no phone address book; see ContactFile. */
package javax.microedition.pim;

public class PIMException extends Exception {
    public PIMException(String message) {
        super(message);
    }
}
