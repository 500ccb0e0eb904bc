/* Stand-in for the JSR-75 Contact (constant values as in the spec): this machine has no phone address book; see ContactFile. */
package javax.microedition.pim;

public interface Contact {
    int NAME = 106;
    int TEL = 115;

    int NAME_FAMILY = 0;
    int NAME_GIVEN = 1;

    int ATTR_NONE = 0;
    int ATTR_MOBILE = 16;
    int ATTR_PREFERRED = 128;

    int countValues(int field);

    String[] getStringArray(int field, int index);

    String getString(int field, int index);

    int getAttributes(int field, int index);
}
