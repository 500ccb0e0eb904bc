/*
 * Holds a status code, a message and a Vector of user groups, and toString lists each item
 * followed by " | ".
 */
package unnamed;

import java.util.Vector;

public final class ListGroup {
    public String message = "";
    public Vector items = new Vector();
    public String code = "";

//
// Public methods
//

    public final void addItem(UserGroup item) {
        if (items != null) {
            items.addElement(item);
        }
    }

    public final String toString() {
        String aux = "";

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                aux += items.elementAt(i) + " | ";
            }
        }
        
        // Example: code "0", message "ok" and items a and b give "[ListGroupXMLSchema : 0, ok, a |
        // b | ]".
        return "[ListGroupXMLSchema : " + code + ", " + message + ", " + aux + "]";
    }
}
