/*
 * Stand-in for the JSR-75 PIM entry point: this machine has no phone address book. The one contact list is read
 * from the text file named by the system property pim.contacts.file (format: see ContactFile).
 */
package javax.microedition.pim;

public class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    private static final PIM instance = new PIM();

    public static PIM getInstance() {
        return instance;
    }

    /**
     * mode is ignored; JSR-75 rejects an invalid one.
     */
    public PIMList openPIMList(int pimListType, int mode) throws PIMException {
        if (pimListType != CONTACT_LIST) {
            throw new PIMException("only the contact list is supported");
        }
        return new ContactFile(System.getProperty("pim.contacts.file"));
    }
}
