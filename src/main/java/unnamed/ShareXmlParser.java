package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

/**
 * Parses the XML responses for sharing operations.
 */
public final class ShareXmlParser extends BaseXmlParser {

    /**
     * Constructor.
     *
     * @param configForm The configurationForm instance
     */
    public ShareXmlParser(final Logger configForm) {
        super(configForm);
    }

    /**
     * Parses a share response.
     *
     * @param result The XML response
     * @return ShareXmlSchema
     */
    public ShareXmlSchema parseShare(final String result) {
        // Returns null when the input is null or when any parse step throws. Callers have to check
        // for null rather than expect an exception.
        ShareXmlSchema rs = null;
        ByteArrayInputStream bais = null;
        InputStreamReader isr = null;

        try {
            // Uses the platform default charset for both encoding and decoding, so the characters
            // survive the round trip unchanged.
            byte[] b = result.getBytes();
            bais = new ByteArrayInputStream(b);
            isr = new InputStreamReader(bais);
            XmlReader xr = new XmlReader(isr);
            rs = readShare(xr);
        } catch (Exception e) {
            logger.log("[ShareXMLParser] parseShare: " + e.toString());
        } finally {
            try {
                if (bais != null) {
                    bais.close();
                }
                if (isr != null) {
                    isr.close();
                }
            } catch (Exception e) {
                logger.log("ShareXMLParser parseShare f-clause: " + e.toString());
            }
        }
        return rs;
    }

    /**
     * Read a Share response.
     *
     * @param reader The XmlReader object
     * @return ShareXmlSchema
     * @throws Exception
     */
    private static ShareXmlSchema readShare(final XmlReader reader) throws Exception {
        // Single pass over the event stream. Nested elements are routed by flags and by the most
        // recent mbit and chunk objects, not by a stack, so every element is assigned to whatever
        // context was opened last.
        ShareXmlSchema rs = new ShareXmlSchema();
        ParseEvent pe;
        boolean done = false;
        String tmp = null;
        boolean chunkdata = false;
        // Starts true, so an id read before any share, file or chunk tag is taken as the share id.
        // It still needs an mbit to have been opened first, or the assignment throws and the whole
        // parse returns null.
        boolean sharedata = true;
        boolean filedata = false;
        FileMetadata mbit = null;
        Chunk chunk = null;
        String code = "";
        int pos = 1;

        do {
            pe = reader.next();

            switch (pe.type) {

                case 64: // start tag
                    if ("share".equals(pe.getName())) {
                        sharedata = true;
                        filedata = false;
                        chunkdata = false;
                    } else if ("file".equals(pe.getName())) {
                        sharedata = false;
                        filedata = true;
                        chunkdata = false;
                    } else if ("chunk".equals(pe.getName())) {
                        sharedata = false;
                        filedata = false;
                        chunkdata = true;
                        chunk = new Chunk();
                        // Chunks are numbered in document order starting at 1, whatever their ids
                        // are. For example, the third chunk tag gets pos 3 even if its chunkId is
                        // 17.
                        chunk.pos = pos; // Ordinal position of the chunk
                        pos++;
                    } else if ("mbit".equals(pe.getName())) {
                        mbit = new FileMetadata();
                    } else if ("id".equals(pe.getName())) {
                        // A missing text node leaves -1. Non-numeric text throws
                        // NumberFormatException, which ends the parse, and the caller then returns
                        // null.
                        long id = -1;
                        pe = reader.next();
                        if (pe.text != null) {
                            id = Long.parseLong(pe.text.trim());
                        }
                        // The same id tag is stored in three different fields, depending on which
                        // of share, file or chunk was opened last.
                        if (sharedata) {
                            mbit.shareId = id;
                        } else if (filedata) {
                            mbit.fileId = id;
                        } else if (chunkdata) {
                            chunk.chunkId = id;
                        }
                    } else if ("code".equals(pe.getName())) {
                        pe = reader.next(); // Go to the text
                        if (pe.text != null) {
                            code = pe.text.trim();
                        } else {
                            // An empty code element is treated as "0", so that the
                            // Integer.parseInt calls on later message or warning tags still get a
                            // number.
                            code = "0";
                        }
                        rs.code = code;
                    } else if ("message".equals(pe.getName())) {
                        // The message is kept only when the code is neither 1000 nor 1001, so
                        // rs.message holds error text. If message comes before code, code is
                        // still "" and parseInt throws.
                        if (Integer.parseInt(code) != 1000 && Integer.parseInt(code) != 1001) {
                            pe = reader.next(); // Go to the text
                            if (pe.text != null) {
                                tmp = pe.text.trim();
                            } else {
                                tmp = "";
                            }
                            rs.message = tmp;
                        }
                    } else if ("title".equals(pe.getName())) {
                        pe = reader.next(); // Go to the text
                        if (pe.text != null) {
                            tmp = pe.text.trim();
                        } else {
                            tmp = "";
                        }
                        mbit.title = tmp;
                    } else if ("description".equals(pe.getName())) {
                        pe = reader.next(); // Go to the text
                        if (pe.text != null) {
                            tmp = pe.text.trim();
                        } else {
                            tmp = "";
                        }
                        mbit.keywords = tmp;
                    } else if ("name".equals(pe.getName())) {
                        pe = reader.next(); // Go to the text
                        if (pe.text != null) {
                            tmp = pe.text.trim();
                        } else {
                            tmp = "";
                        }
                        mbit.fileName = tmp;
                    } else if ("type".equals(pe.getName())) {
                        pe = reader.next(); // Go to the text

                        if (pe.text != null) {
                            tmp = pe.text.trim();
                        } else {
                            tmp = "";
                        }
                        mbit.mimeType = tmp;
                    } else if ("size".equals(pe.getName())) {
                        pe = reader.next(); // Go to the text
                        if (pe.text != null) {
                            tmp = pe.text.trim();
                        } else {
                            tmp = "";
                        }
                        // An empty size element becomes "", and Long.parseLong("") throws, so the
                        // whole share parse fails.
                        mbit.length = Long.parseLong(tmp);
                    } else if ("checksum".equals(pe.getName())) {
                        pe = reader.next(); // Go to the text
                        if (pe.text != null) {
                            tmp = pe.text.trim();
                        } else {
                            tmp = "";
                        }
                        // A checksum inside a chunk belongs to that chunk. Anywhere else it is
                        // the whole file's checksum.
                        if (chunkdata) {
                            chunk.checksum = tmp;
                        } else {
                            mbit.checksum = tmp;
                        }
                    } else if ("warning".equals(pe.getName())) {
                        // A warning is recorded only for code 1001. It fills the same message
                        // field that the message tag fills for error codes, so whichever of the two comes
                        // later wins.
                        if (Integer.parseInt(code) == 1001) {
                            pe = reader.next(); // Go to the text
                            if (pe.text != null) {
                                tmp = pe.text.trim();
                            } else {
                                tmp = "";
                            }
                            rs.message = tmp;
                        }
                    }
                    break;
                case 16: // end tag
                    if ("mbit".equals(pe.getName())) {
                        // The metadata is published only when mbit closes. Chunks added afterwards
                        // still reach it, because rs.shareData refers to the same object.
                        rs.shareData = mbit;
                    } else if ("chunk".equals(pe.getName())) {
                        // A chunk is attached only when its end tag is seen, so a truncated chunk
                        // is dropped. This relies on mbit having been opened before the chunk.
                        mbit.addChunk(chunk);
                    }
                    break;
                // The loop ends only on the end-of-document event. Any other event type is
                // ignored.
                case 8: // end of document
                    done = true;
                    break;
                default:
                    break;
            }
        } while (!done);

        return rs;
    }

    /**
     * Parse a RemoveShare response.
     *
     * @param result The XML response
     * @return SimpleResponse
     */
    public SimpleResponse parseRemoveShare(final String result) {
        SimpleResponse rs = null;
        ByteArrayInputStream bais = null;
        InputStreamReader isr = null;

        try {
            byte[] b = result.getBytes();
            bais = new ByteArrayInputStream(b);
            isr = new InputStreamReader(bais);
            XmlReader xr = new XmlReader(isr);
            rs = readRemoveShare(xr);
        } catch (Exception e) {
            logger.log("[ShareXMLParser] parseRemoveShare: " + e.toString());
        } finally {
            try {
                if (bais != null) {
                    bais.close();
                }
                if (isr != null) {
                    isr.close();
                }
            } catch (Exception e) {
                logger.log("ShareXMLParser parseRemoveShare f-clause: " + e.toString());
            }
        }
        return rs;
    }

    /**
     * Read XML response for RemoveShare.
     *
     * @param reader an XmlReader object.
     * @return SimpleResponse
     * @throws Exception
     */
    private static SimpleResponse readRemoveShare(final XmlReader reader) throws Exception {
        // The document layout is not checked. A code or message tag is read wherever it appears,
        // and a later tag of the same name overwrites an earlier one.
        SimpleResponse rs = new SimpleResponse();
        ParseEvent pe;
        String text = null;
        boolean done = false;

        do {
            pe = reader.next();

            switch (pe.type) {

                case 64: // start tag
                    if ("code".equals(pe.getName())) {
                        pe = reader.next(); // Go to the text

                        if (pe.text != null) {
                            text = pe.text.trim();
                        } else {
                            // A missing code reads as "0" rather than null, so rs.code is always
                            // non-null once a code tag has been seen.
                            text = "0";
                        }
                        rs.code = text;
                    } else if ("message".equals(pe.getName())) {
                        pe = reader.next(); // Go to the text

                        if (pe.text != null) {
                            text = pe.text.trim();
                        } else {
                            text = "";
                        }
                        rs.message = text;
                    }
                    break;
                case 8: // end of document
                    done = true;
                    break;
                default:
                    break;
            }
        } while (!done);

        return rs;
    }

    /**
     * Parse an UnShare response.
     *
     * @param result The XML response
     * @return SimpleResponse
     */
    public SimpleResponse parseUnShare(final String result) {
        SimpleResponse rs = null;
        ByteArrayInputStream bais = null;
        InputStreamReader isr = null;

        try {
            byte[] b = result.getBytes();
            bais = new ByteArrayInputStream(b);
            isr = new InputStreamReader(bais);
            XmlReader xr = new XmlReader(isr);
            rs = readUnShare(xr);
        } catch (Exception e) {
            logger.log("[ShareXMLParser] parseUnShare: " + e.toString());
        } finally {
            try {
                if (bais != null) {
                    bais.close();
                }
                if (isr != null) {
                    isr.close();
                }
            } catch (Exception e) {
                logger.log("ShareXMLParser parseUnShare f-clause: " + e.toString());
            }
        }
        return rs;
    }

    /**
     * Read XML response for UnShare.
     *
     * @param reader an XmlReader object.
     * @return SimpleResponse
     * @throws Exception
     */
    private static SimpleResponse readUnShare(final XmlReader reader) throws Exception {
        SimpleResponse rs = new SimpleResponse();
        ParseEvent pe;
        String text = null;
        boolean done = false;

        do {
            pe = reader.next();

            switch (pe.type) {

                case 64: // start tag
                    if ("code".equals(pe.getName())) {
                        pe = reader.next(); // Go to the text

                        if (pe.text != null) {
                            text = pe.text.trim();
                        } else {
                            text = "0";
                        }
                        rs.code = text;
                    } else if ("message".equals(pe.getName())) {
                        pe = reader.next(); // Go to the text

                        if (pe.text != null) {
                            text = pe.text.trim();
                        } else {
                            text = "";
                        }
                        rs.message = text;
                    }
                    break;
                case 8: // end of document
                    done = true;
                    break;
                default:
                    break;
            }
        } while (!done);

        return rs;
    }

    /**
     * Parse getChunk response.
     *
     * @param result The XML response
     * @return GetChunkSchema
     */
    public GetChunkSchema parseGetChunk(final String result) {
        GetChunkSchema rs = null;
        ByteArrayInputStream bais = null;
        InputStreamReader isr = null;

        try {
            byte[] b = result.getBytes();
            bais = new ByteArrayInputStream(b);
            isr = new InputStreamReader(bais);
            XmlReader xr = new XmlReader(isr);
            rs = readGetChunk(xr);
        } catch (Exception e) {
            logger.log("[ShareXMLParser] parseGetChunk: " + e.toString());
        } finally {
            try {
                if (bais != null) {
                    bais.close();
                }
                if (isr != null) {
                    isr.close();
                }
            } catch (Exception e) {
                logger.log("ShareXMLParser parseGetChunk f-clause: " + e.toString());
            }
        }
        return rs;
    }

    /**
     * Read XML response for GetChunk.
     *
     * @param reader an XmlReader object.
     * @return GetChunkSchema
     * @throws Exception
     */
    private static GetChunkSchema readGetChunk(final XmlReader reader) throws Exception {
        // Only one ticket is kept. Each new ticket tag replaces currentTicket, and rs.ticket takes
        // whichever ticket closed last.
        GetChunkSchema rs = new GetChunkSchema();
        TicketInfo currentTicket = null;
        ParseEvent pe;
        String text = null;
        boolean done = false;
        boolean ticket = true;
        String code = "";

        do {
            pe = reader.next();

            switch (pe.type) {

                case 64: // start tag
                    if ("ticket".equals(pe.getName())) {
                        ticket = true;
                        currentTicket = new TicketInfo();
                    } else if ("device".equals(pe.getName())) {
                        // After a device tag, every id until the next ticket tag is the device id,
                        // not the ticket id.
                        ticket = false;
                    } else if ("code".equals(pe.getName())) {
                        pe = reader.next(); // Go to the text

                        if (pe.text != null) {
                            code = pe.text.trim();
                        } else {
                            code = "0";
                        }
                        // The message for a non-1000 code is stored in message (below).
                        rs.code = code;
                    } else if ("id".equals(pe.getName())) {
                        long lid = -1;
                        pe = reader.next(); // Go to the text
                        if (pe.text != null) {
                            lid = Long.parseLong(pe.text.trim());
                        }

                        // currentTicket exists only after a ticket tag. An id, deviceClass or
                        // address tag before one throws, and the parse returns null.
                        if (ticket) {
                            currentTicket.ticketId = lid;
                        } else {
                            currentTicket.deviceId = lid;
                        }
                    } else if ("message".equals(pe.getName())) {
                        // The message is read only when the code is not 1000. It needs code to
                        // have come earlier, because "" fails parseInt.
                        if (Integer.parseInt(code) != 1000) {
                            pe = reader.next(); // Go to the text
                            if (pe.text != null) {
                                text = pe.text.trim();
                            } else {
                                text = "";
                            }
                            rs.message = text;
                        }
                    } else if ("deviceClass".equals(pe.getName())) {
                        pe = reader.next(); // Go to the text
                        if (pe.text != null) {
                            text = pe.text.trim();
                        } else {
                            text = "";
                        }
                        currentTicket.deviceClass = text;
                    } else if ("address".equals(pe.getName())) {
                        pe = reader.next(); // Go to the text
                        if (pe.text != null) {
                            text = pe.text.trim();
                        } else {
                            text = "";
                        }
                        currentTicket.address = text;
                    }
                    break;
                case 16: // end tag
                    if ("ticket".equals(pe.getName())) {
                        rs.ticket = currentTicket;
                    }
                    break;
                case 8: // end of document
                    done = true;
                    break;
                default:
                    break;
            }
        } while (!done);

        return rs;
    }

    /**
     * Parses 'getChunksShare' XML responses.
     *
     * @param result The XML response
     * @return GetChunksShareSchema
     */
    public GetChunksShareSchema parseGetChunksShare(final String result) {
        GetChunksShareSchema rs = null;
        ByteArrayInputStream bais = null;
        InputStreamReader isr = null;

        try {
            byte[] b = result.getBytes();
            bais = new ByteArrayInputStream(b);
            isr = new InputStreamReader(bais);
            XmlReader xr = new XmlReader(isr);
            rs = readGetChunksShare(xr);
        } catch (Exception e) {
            logger.log("[ShareXMLParser] parseGetChunksShare: " + e.toString());
        } finally {
            try {
                if (bais != null) {
                    bais.close();
                }
                if (isr != null) {
                    isr.close();
                }
            } catch (Exception e) {
                logger.log("ShareXMLParser parseGetChunksShare f-clause: " + e.toString());
            }
        }
        return rs;
    }

    /**
     * Read a getChunksShare response.
     *
     * @param reader The XmlReader object
     * @return GetChunksShareSchema
     * @throws Exception
     */
    private static GetChunksShareSchema readGetChunksShare(final XmlReader reader) throws Exception {
        // Builds one DownloadTicket per getChunksResponse element. The locals carry that element's
        // values until its end tag.
        GetChunksShareSchema rs = new GetChunksShareSchema();
        ParseEvent pe;
        boolean done = false;
        String tmp = null;
        boolean ticket = true; // Whether an id belongs to the ticket or the device
        String code = "";
        long cid = -1, ticketId = -1, deviceId = -1;
        int c = -1;

        do {
            pe = reader.next();

            switch (pe.type) {

                case 64: // start tag
                    // Resets the per-entry state, so a value from an earlier entry never leaks
                    // into an entry that leaves it out.
                    if ("getChunksResponse".equals(pe.getName())) {
                        cid = -1;
                        c = -1;
                        ticketId = -1;
                        deviceId = -1;
                        ticket = true;
                    } else if ("cid".equals(pe.getName())) {
                        pe = reader.next(); // Go to the text

                        if (pe.text != null) {
                            cid = Long.parseLong(pe.text.trim());
                        }
                    } else if ("c".equals(pe.getName())) {
                        pe = reader.next(); // Go to the text

                        if (pe.text != null) {
                            c = Integer.parseInt(pe.text.trim());
                        }
                    } else if ("ticket".equals(pe.getName())) {
                        ticket = true;
                    } else if ("device".equals(pe.getName())) {
                        ticket = false;
                    } else if ("id".equals(pe.getName())) {
                        long i = -1;
                        pe = reader.next();
                        if (pe.text != null) {
                            i = Long.parseLong(pe.text.trim());
                        }
                        if (ticket) {
                            ticketId = i;
                        } else {
                            deviceId = i;
                        }
                    } else if ("code".equals(pe.getName())) {
                        pe = reader.next(); // Go to the text
                        if (pe.text != null) {
                            code = pe.text.trim();
                        } else {
                            code = "0";
                        }
                        // The error message for a non-1000 code is stored in message.
                        rs.code = code;
                    } else if ("message".equals(pe.getName())) {
                        if (Integer.parseInt(code) != 1000) {
                            pe = reader.next(); // Go to the text
                            if (pe.text != null) {
                                tmp = pe.text.trim();
                            } else {
                                tmp = "";
                            }
                            rs.message = tmp;
                        }
                    }
                    break;
                case 16: // end tag
                    // An entry is added only if it supplied both cid and c. Missing ticket or
                    // device ids stay -1 in the resulting DownloadTicket.
                    if ("getChunksResponse".equals(pe.getName()) && cid != -1 && c != -1) {
                        rs.addChunk(new DownloadTicket(cid, c, ticketId, deviceId));
                    }
                    break;
                case 8: // end of document
                    done = true;
                    break;
                default:
                    break;
            }
        } while (!done);

        return rs;
    }

    /**
     * Parses a 'notifyChunk' XML response.
     *
     * @param result The XMl response
     * @return SimpleResponse
     */
    public SimpleResponse parseNotifyChunk(final String result) {
        SimpleResponse rs = null;
        ByteArrayInputStream bais = null;
        InputStreamReader isr = null;

        try {
            byte[] b = result.getBytes();
            bais = new ByteArrayInputStream(b);
            isr = new InputStreamReader(bais);
            XmlReader xr = new XmlReader(isr);
            rs = readNotifyChunk(xr);
        } catch (Exception e) {
            logger.log("[ShareXMLParser] parseNotifyChunk: " + e.toString());
        } finally {
            try {
                if (bais != null) {
                    bais.close();
                }
                if (isr != null) {
                    isr.close();
                }
            } catch (Exception e) {
                logger.log("ShareXMLParser parseNotifyChunk f-clause: " + e.toString());
            }
        }
        return rs;
    }

    /**
     * Read XML response for notifyChunk.
     *
     * @param reader an XmlReader object.
     * @return SimpleResponse
     * @throws Exception
     */
    private static SimpleResponse readNotifyChunk(final XmlReader reader) throws Exception {
        SimpleResponse rs = new SimpleResponse();
        ParseEvent pe;
        String text = null;
        boolean done = false;

        do {
            pe = reader.next();

            switch (pe.type) {

                case 64: // start tag
                    if ("code".equals(pe.getName())) {
                        pe = reader.next(); // Go to the text

                        if (pe.text != null) {
                            text = pe.text.trim();
                        } else {
                            text = "0";
                        }
                        rs.code = text;
                    } else if ("message".equals(pe.getName())) {
                        pe = reader.next(); // Go to the text

                        if (pe.text != null) {
                            text = pe.text.trim();
                        } else {
                            text = "";
                        }
                        rs.message = text;
                    }
                    break;
                case 8: // end of document
                    done = true;
                    break;
                default:
                    break;
            }
        } while (!done);

        return rs;
    }

    /**
     * Parse XMl response for UploadChunk.
     *
     * @param result The XML file
     * @return SimpleResponse
     */
    public SimpleResponse parseUploadChunk(final String result) {
        SimpleResponse rs = null;
        ByteArrayInputStream bais = null;
        InputStreamReader isr = null;

        try {
            byte[] b = result.getBytes();
            bais = new ByteArrayInputStream(b);
            isr = new InputStreamReader(bais);
            XmlReader xr = new XmlReader(isr);
            rs = readUploadChunk(xr);
        } catch (Exception e) {
            logger.log("[ShareXMLParser] parseUploadChunk: " + e.toString());
        } finally {
            try {
                if (bais != null) {
                    bais.close();
                }
                if (isr != null) {
                    isr.close();
                }
            } catch (Exception e) {
                logger.log("ShareXMLParser parseUploadChunk f-clause: " + e.toString());
            }
        }
        return rs;
    }

    /**
     * Read the XML data for UploadChunk.
     *
     * @param reader an XmlReader object.
     * @return SimpleResponse
     * @throws Exception
     */
    private static SimpleResponse readUploadChunk(final XmlReader reader) throws Exception {
        SimpleResponse rs = new SimpleResponse();
        ParseEvent pe;
        // Starts as "" so that ProcessInfo can append even when no ProcessCaption came first.
        String text = "";
        boolean done = false;

        do {
            pe = reader.next();

            switch (pe.type) {
                case 64: // start tag
                    if ("ProcessCode".equals(pe.getName())) {
                        String code;
                        pe = reader.next(); // Go to the text
                        if (pe.text != null) {
                            code = pe.text.trim();
                        } else {
                            // Unlike the share parsers, this code is never parsed as a number
                            // here, so "0" is only a placeholder value.
                            code = "0";
                        }
                        rs.code = code;
                    } else if ("ProcessCaption".equals(pe.getName())) {
                        pe = reader.next(); // Go to the text
                        if (pe.text != null) {
                            text = pe.text.trim();
                        } else {
                            text = "";
                        }
                        rs.message = text;
                    } else if ("ProcessInfo".equals(pe.getName())) {
                        pe = reader.next(); // Go to the text
                        if (pe.text != null) {
                            // ProcessInfo is appended straight after the caption with no
                            // separator. For example, caption "Saved" and info "3 chunks" give
                            // "Saved3 chunks". Several ProcessInfo tags accumulate in order.
                            text = text + pe.text.trim();
                        }
                        rs.message = text;
                    }
                    break;
                case 8: // end of document
                    done = true;
                    break;
                default:
                    break;
            }
        } while (!done);

        return rs;
    }
}
