/*
 * Keeps key/value entries in a chain linked through parent, so lookup returns the value of the
 * nearest entry whose key matches, or null when none does.
 */
package unnamed;

public final class ChainedProperties {
    public static final ChainedProperties EMPTY;
    public ChainedProperties parent;
    public String key;
    public String value;

    static {
	EMPTY = new ChainedProperties(null, "", "");
    }

    public ChainedProperties(ChainedProperties parent, String key, String value) {
	this.parent = parent;
	this.key = key;
	this.value = value;
    }

    public final String lookup(String key) {
	ChainedProperties current = this;
	do {
	    // The key argument must not be null, since equals is called on it.
	    if (key.equals(current.key))
		return current.value;
	} while ((current = current.parent) != null);
	return null;
    }
}
