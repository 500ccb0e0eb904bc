/*
 * Record filter for RMS enumerations that decodes each candidate record with a DataInputStream and
 * compares it with the id, share id or name given at construction. The match mode chooses which
 * record layout is assumed and which fields are compared. Modes 0 to 5 are handled, and any other
 * value matches nothing. Every decoder returns false when a record is shorter than its layout or a
 * field fails to decode. The streams of the latest record stay in fields until close is called.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordFilter;

public final class RecordMatcher implements RecordFilter {
    /**
     * Both ids default to -1, and modes 2 to 4 require the record's ids to differ from -1, so a
     * filter built without a share id never matches in those modes.
     */
    private long shareId = -1;
    private long fileId = -1;
    private String name = "";
    private byte matchMode = -1;
    private ByteArrayInputStream byteStream = null;
    private DataInputStream dataStream = null;

//
// Constructors
//

    public RecordMatcher(long fileId, long shareId, byte matchMode) {
        this.fileId = fileId;
        this.shareId = shareId;
        this.matchMode = matchMode;
    }

    /**
     * Suited to mode 0, which compares fileId alone, while shareId stays -1.
     */
    public RecordMatcher(long fileId, byte matchMode) {
        this.fileId = fileId;
        this.matchMode = matchMode;
    }

    /**
     * Leaves both ids at -1, so mode 1 compares against this name and modes 2 to 4 cannot match.
     */
    public RecordMatcher(String name, byte matchMode) {
        this.name = name;
        this.matchMode = matchMode;
    }

//
// Public methods
//

    /**
     *  Close the streams after use.
     */
    public final void close() {
        // Each matches call replaces the stream fields, so this closes only the streams of the
        // last record checked.
        try {
            if (byteStream != null) byteStream.close();
            if (dataStream != null) dataStream.close();
        } catch (Exception ex) {
            // do nothing
        }
    }

    /**
     * This method is called by the implementation of enumerateRecords() to determine if a record should be returned in a
     * RecordEnumeration
     *
     * @param candidate Byte array data to check
     * @return true if candidate matches the filter
     */
    public final boolean matches(byte[] candidate) {
        boolean matched = false;

        // The mode is fixed at construction, so one filter applies a single layout to every record
        // it sees.
        if (matchMode == 0) {
            matched = matchByPrimaryId(candidate);
        } else if (matchMode == 1) {
            matched = matchByName(candidate);
        } else if (matchMode == 2) {
            matched = matchByTwoIds(candidate);
        } else if (matchMode == 3) {
            matched = matchByIdsAndFlag(candidate);
        } else if (matchMode == 4) {
            matched = matchByIdsAndType(candidate);
        } else if (matchMode == 5) {
            matched = matchByZeroFlag(candidate);
        }

        return matched;
    }

//
// Private methods
//

    /**
     *  Check for ID = key
     *
     * @param candidate
     */
    private boolean matchByPrimaryId(byte[] candidate) {
        boolean matched = false;

        long secondaryId = 0;
        long primaryId = 0;
        long mediaInfoId = 0;
        byte flag;
        int type;
        String hashCode = "";
        String title = "";
        String name = "";
        String downloadUri = "";

        try {
            // Layout: four UTF strings, an int, three longs and a byte, of which only the first
            // long is compared.
            byteStream = new ByteArrayInputStream(candidate);
            dataStream = new DataInputStream(byteStream);

            name = dataStream.readUTF();
            downloadUri = dataStream.readUTF();
            title = dataStream.readUTF();
            hashCode = dataStream.readUTF();
            type = dataStream.readInt();

            mediaInfoId = dataStream.readLong();
            primaryId = dataStream.readLong();
            secondaryId = dataStream.readLong();

            flag = dataStream.readByte();
        } catch (Exception ex) {
            return false;
        }

        // A stored -1 never matches, even when fileId is -1, so records without that id are
        // skipped.
        if (mediaInfoId != -1 && mediaInfoId == fileId) {
            matched = true;
        }

        return matched;
    }

    /**
     *  Check for the first two strings joined == name, regardless of case match
     *
     * @param candidate
     */
    private boolean matchByName(byte[] candidate) {
        boolean matched = false;

        long mediaInfoId = 0;
        long primaryId = 0;
        long secondaryId = 0;
        byte flag;
        int type = -1;
        String hashCode = "";
        String title = null;
        String name = "";
        String downloadUri = "";

        try {
            byteStream = new ByteArrayInputStream(candidate);
            dataStream = new DataInputStream(byteStream);

            name = dataStream.readUTF();
            // The second string is appended to the first before comparing. Example: strings "My"
            // and "Song " join to "MySong ", which matches a name of " mysong" once both are
            // trimmed and case is ignored.
            title =  name + dataStream.readUTF();
            downloadUri = dataStream.readUTF();
            hashCode = dataStream.readUTF();
            type = dataStream.readInt();

            mediaInfoId = dataStream.readLong();
            primaryId = dataStream.readLong();
            secondaryId = dataStream.readLong();

            flag = dataStream.readByte();
        } catch (Exception ex) {
            return false;
        }

        if ((title != null) && (title.trim().equalsIgnoreCase(this.name.trim()))) {
            matched = true;
        }

        return matched;
    }

    /**
     *  Check for the second long = fileId && the third long = shareId
     *
     * @param candidate
     */
    private boolean matchByTwoIds(byte[] candidate) {
        boolean matched = false;

        long mediaInfoId = 0;
        long primaryId = 0;
        long secondaryId = 0;
        long tertiaryId = 0;
        byte flag = 0;
        int type = -1;
        String title = "";

        try {
            byteStream = new ByteArrayInputStream(candidate);
            dataStream = new DataInputStream(byteStream);

            // Layout: three longs, an int, a UTF string, a flag written as an int, then a fourth
            // long. The second and third longs are compared.
            mediaInfoId = dataStream.readLong();
            primaryId = dataStream.readLong();
            secondaryId = dataStream.readLong();

            type = dataStream.readInt();
            title = dataStream.readUTF();
            // The flag is read as a full int and narrowed to a byte, but this mode does not
            // compare it.
            flag = (byte)dataStream.readInt();
            tertiaryId = dataStream.readLong();
        } catch (Exception ex) {
            return false;
        }

        // Example: with fileId 7 and shareId 9, a record whose second and third longs are 7 and 9
        // matches, while one with 7 and -1 does not.
        if (primaryId != -1 && secondaryId != -1) {
            if (primaryId == fileId && secondaryId == shareId) {
                matched = true;
            }
        }

        return matched;
    }

    private boolean matchByIdsAndFlag(byte[] candidate) {
        boolean matched = false;

        long primaryId = 0;
        long secondaryId = 0;
        long tertiaryId = 0;
        long mediaInfoId = 0;
        String title = "";
        int flag = 0;
        int type = -1;

        try {
            byteStream = new ByteArrayInputStream(candidate);
            dataStream = new DataInputStream(byteStream);

            mediaInfoId = dataStream.readLong();
            primaryId = dataStream.readLong();
            secondaryId = dataStream.readLong();

            type = dataStream.readInt();
            title = dataStream.readUTF();

            // Same layout as mode 2 plus one more trailing long, so a record in mode 2's exact
            // layout reaches end of stream and is rejected.
            flag = dataStream.readInt();

            tertiaryId = dataStream.readLong();
            dataStream.readLong();
        } catch (Exception ex) {
            ex.toString();
            return false;
        }

        if (primaryId != -1 && secondaryId != -1) {
            if (primaryId == fileId && secondaryId == shareId) {
                // Besides the id match, the int flag must be 0 or -1.
                if (flag == -1 || flag == 0) {
                    matched = true;
                }
            }
        }

        return matched;
    }

    /**
     *  Check for the second long = fileId && the third long = shareId
     *
     * @param candidate
     */
    private boolean matchByIdsAndType(byte[] candidate) {
        boolean matched = false;

        long primaryId = 0;
        long secondaryId = 0;
        long mediaInfoId = 0;
        byte flag;
        int type = -1;
        String hashCode = "";
        String title = "";

        try {
            byteStream = new ByteArrayInputStream(candidate);
            dataStream = new DataInputStream(byteStream);

            // Layout: three longs, a byte flag, two UTF strings and an int. The id comparison is
            // the same as in mode 2.
            mediaInfoId = dataStream.readLong();
            primaryId = dataStream.readLong();
            secondaryId = dataStream.readLong();

            flag = dataStream.readByte();
            hashCode = dataStream.readUTF();
            title = dataStream.readUTF();
            type = dataStream.readInt();
        } catch (Exception ex) {
            return false;
        }

        if (primaryId != -1 && secondaryId != -1) {
            if (primaryId == fileId && secondaryId == shareId) {
                matched = true;
            }
        }

        return matched;
    }

    /**
     *  Check for flag byte = 0
     *
     * @param candidate
     */
    private boolean matchByZeroFlag(byte[] candidate) {
        boolean matched = false;

        long primaryId = 0;
        long secondaryId = 0;
        long mediaInfoId = 0;
        byte flag = 0;
        int type = -1;
        String hashCode = "";
        String title = "";

        try {
            byteStream = new ByteArrayInputStream(candidate);
            dataStream = new DataInputStream(byteStream);

            mediaInfoId = dataStream.readLong();
            primaryId = dataStream.readLong();
            secondaryId = dataStream.readLong();

            flag = dataStream.readByte();
            hashCode = dataStream.readUTF();
            title = dataStream.readUTF();
            type = dataStream.readInt();
        } catch (Exception ex) {
            return false;
        }

        // Uses mode 4's layout but ignores every id, accepting any record whose flag byte is 0.
        if (flag == 0) {
            matched = true;
        }

        return matched;
    }
}
