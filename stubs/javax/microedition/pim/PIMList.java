/* Stand-in for the JSR-75 PIMList: this machine has no phone address book; see ContactFile. */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
    Enumeration items() throws PIMException;
}
