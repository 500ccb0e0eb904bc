/*
 * An IMPLICIT list, where choosing an item fires the list's select command.
 */
package unnamed;

import javax.microedition.lcdui.List;

public class SelectionList extends List {
    public SelectionList(String title) {
        super(title, List.IMPLICIT);
    }
}
