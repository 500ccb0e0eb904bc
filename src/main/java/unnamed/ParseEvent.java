/*
 * Base parse event carrying a type code, some text and an index that starts at -1. The lookup
 * methods walk getChildren, which throws here, so getCount and the find methods work only in
 * subclasses that override it. A null child Vector counts as zero children.
 */
package unnamed;

import java.util.Vector;

public class ParseEvent {
    public int index = -1;
    public int type;
    public String text;

    public ParseEvent(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public String getName() {
        return null;
    }

    public Vector getChildren() {
        throw new RuntimeException("Method not supported for the given event type!");
    }

    public final int getCount() {
        Vector children = getChildren();

        if (children == null)
            return 0;
        else
            return children.size();
    }

    public final XmlAttribute findByName(String name) {
        // The empty namespace means only attributes whose namespace equals "" match, whereas
        // passing null to findByNamespaceAndName ignores namespaces.
        return findByNamespaceAndName("", name);
    }

    public final XmlAttribute findByNamespaceAndName(String namespace, String name) {
        Vector children = getChildren();
        int count = getCount();

        for (int i = 0; i < count; i++) {
            XmlAttribute attr = (XmlAttribute)children.elementAt(i);

            if (attr.localName.equals(name)) {
                if (namespace == null || namespace.equals(attr.namespace))
                    return attr;
            }
        }

        return null;
    }

    public String toString() {
        return "ParseEvent type=" + type + " text='" + text + "'";
    }
}
