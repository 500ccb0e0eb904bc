/* Stand-in for the JSR-75 ContactList: this machine has no phone address book; see ContactFile. */
package javax.microedition.pim;

public interface ContactList extends PIMList {
}
