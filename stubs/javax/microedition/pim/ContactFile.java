/*
 * Stand-in for the phone's JSR-75 contact list: this machine has no address book, so contacts come from a UTF-8
 * text file, one contact a line: Family;Given;Number[;mobile]
 * An empty part is a missing value; "mobile" marks the number as a mobile (Contact.ATTR_MOBILE).
 * Blank lines and lines starting with # are skipped. No file (or no file name) gives an empty list.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

final class ContactFile implements ContactList {

    private final Vector contacts = new Vector();

    ContactFile(String fileName) throws PIMException {
        if (fileName == null || !new File(fileName).exists()) {
            return;
        }
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.trim().length() > 0 && !line.startsWith("#")) {
                        contacts.addElement(new Entry(line.split(";", -1)));
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new PIMException("cannot read " + fileName + ": " + e.getMessage());
        }
    }

    public Enumeration items() {
        return contacts.elements();
    }

    /** One line of the file. */
    private static final class Entry implements Contact {
        private final String family;
        private final String given;
        private final String number;
        private final int numberAttributes;

        Entry(String[] parts) {
            family = part(parts, 0);
            given = part(parts, 1);
            number = part(parts, 2);
            numberAttributes = "mobile".equals(part(parts, 3)) ? ATTR_MOBILE : ATTR_NONE;
        }

        private static String part(String[] parts, int i) {
            return i < parts.length && parts[i].trim().length() > 0 ? parts[i].trim() : null;
        }

        /**
         * Any other field counts 0 here, where JSR-75 throws for an unsupported field.
         */
        public int countValues(int field) {
            if (field == NAME) {
                return family != null || given != null ? 1 : 0;
            }
            return field == TEL && number != null ? 1 : 0;
        }

        public String[] getStringArray(int field, int index) {
            check(field == NAME, field, index);
            return new String[] {family, given, null, null, null};
        }

        public String getString(int field, int index) {
            check(field == TEL, field, index);
            return number;
        }

        public int getAttributes(int field, int index) {
            check(field == TEL, field, index);
            return numberAttributes;
        }

        /**
         * A wrong field throws IndexOutOfBoundsException here, unlike JSR-75, which throws
         * IllegalArgumentException for it.
         */
        private void check(boolean fieldOk, int field, int index) {
            if (!fieldOk || index < 0 || index >= countValues(field)) {
                throw new IndexOutOfBoundsException("no value " + index + " in field " + field);
            }
        }
    }
}
