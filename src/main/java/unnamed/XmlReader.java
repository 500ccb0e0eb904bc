package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * Pull parser over a character stream. Event types: 1 comment, 2 doctype, 8 end of document,
 * 16 end tag, 32 processing instruction, 64 start tag, 128 text (entities decoded; a CDATA
 * section is a text event of its own), 256 whitespace-only text. Malformed input throws a
 * ParseException; after the end of the document every call returns the end-of-document event.
 */
public class XmlReader extends TokenReader {
    private final Reader reader;
    /**
     * -2 is distinct from -1, which is the end of the stream, so reaching the end is remembered
     * rather than read again.
     */
    private int lookahead = -2; // -2: no character read ahead
    private ParseEvent peeked;
    /**
     * Returned by the next parseEvent without reading any input. Such names are never pushed on
     * open.
     */
    private String emptyTagName; // an empty element <a/> still owes its end tag
    /**
     * Names of the open elements, innermost last. They are used to match end tags and to reject a
     * truncated document.
     */
    private final Vector open = new Vector();
    /**
     * Used only in error messages. col counts characters since the last newline.
     */
    private int line = 1, col = 0;

    public XmlReader(Reader reader) {
        this.reader = reader;
    }

    public ParseEvent peekToken() throws IOException {
        if (peeked == null)
            peeked = parseEvent();
        return peeked;
    }

    public ParseEvent readNextToken() throws IOException {
        ParseEvent e = peekToken();
        // The end-of-document event stays peeked, so every later call returns it again.
        if (e.type != 8)
            peeked = null;
        return e;
    }

    private int peekChar() throws IOException {
        if (lookahead == -2)
            lookahead = reader.read();
        return lookahead;
    }

    private int readChar() throws IOException {
        int c = peekChar();
        lookahead = -2;
        if (c == '\n') {
            line++;
            col = 0;
        } else
            col++;
        return c;
    }

    private ParseException error(String msg) {
        return new ParseException(msg, null, line, col);
    }

    private void expect(char c) throws IOException {
        if (readChar() != c)
            throw error("'" + c + "' expected");
    }

    private void skipSpace() throws IOException {
        // Every control character counts as space.
        while (peekChar() != -1 && peekChar() <= ' ')
            readChar();
    }

    private String readName() throws IOException {
        StringBuffer sb = new StringBuffer();
        int c;
        // A name ends at whitespace or at / > = <, so "<a/>" reads the name "a".
        while ((c = peekChar()) > ' ' && c != '/' && c != '>' && c != '=' && c != '<')
            sb.append((char) readChar());
        if (sb.length() == 0)
            throw error("name expected");
        return sb.toString();
    }

    /** Reads up to and including end; returns what came before it. */
    private String readUntil(String end) throws IOException {
        StringBuffer sb = new StringBuffer();
        int n = end.length();
        while (true) {
            int c = readChar();
            if (c == -1)
                throw error("'" + end + "' expected");
            sb.append((char) c);
            int len = sb.length(), i = 0;
            // Checks whether the buffer now ends with end. For example, readUntil("-->") on
            // "x--->" returns "x-".
            while (len >= n && i < n && sb.charAt(len - n + i) == end.charAt(i))
                i++;
            if (i == n)
                return sb.toString().substring(0, len - n);
        }
    }

    /** Reads an entity reference after its '&' and returns the character(s) it stands for. */
    private String readEntity() throws IOException {
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = readChar()) != ';') {
            // A bare '&' in text is an error, e.g. "a & b" throws because a space follows the '&'.
            if (c == -1 || c <= ' ' || c == '<' || c == '&')
                throw error("unterminated entity &" + sb);
            sb.append((char) c);
        }
        String name = sb.toString();
        try {
            // "#x" is tested before "#" because a hex reference also starts with '#'.
            if (name.startsWith("#x"))
                return String.valueOf((char) Integer.parseInt(name.substring(2), 16));
            if (name.startsWith("#"))
                return String.valueOf((char) Integer.parseInt(name.substring(1)));
        } catch (NumberFormatException e) {
            throw error("bad character reference &" + name + ";");
        }
        if (name.equals("lt")) return "<";
        if (name.equals("gt")) return ">";
        if (name.equals("amp")) return "&";
        if (name.equals("quot")) return "\"";
        if (name.equals("apos")) return "'";
        return "&" + name + ";"; // unknown entities are kept as written
    }

    private ParseEvent parseEvent() throws IOException {
        // A pending end tag of an empty element comes before anything else in the input.
        if (emptyTagName != null) {
            ParseEvent e = new EndTag(16, this, null, emptyTagName);
            emptyTagName = null;
            return e;
        }
        int c = peekChar();
        if (c == -1) {
            // Running out of input inside an element is an error; only a fully closed document
            // yields event 8.
            if (open.size() > 0)
                throw error("unexpected end of document in <" + open.lastElement() + ">");
            return new ParseEvent(8, null);
        }
        if (c != '<') {
            StringBuffer sb = new StringBuffer();
            // Whitespace is judged on the raw character, so any entity, even one for a space,
            // makes the text non-white.
            boolean white = true;
            while ((c = peekChar()) != -1 && c != '<') {
                readChar();
                if (c > ' ')
                    white = false;
                sb.append(c == '&' ? readEntity() : String.valueOf((char) c));
            }
            return new ParseEvent(white ? 256 : 128, sb.toString());
        }
        // Consumes the '<'.
        readChar();
        c = peekChar();
        // Only these marker characters are consumed; for a start tag the first name character
        // stays unread.
        if (c == '/' || c == '?' || c == '!')
            readChar();
        if (c == '/') {
            String name = readName();
            skipSpace();
            expect('>');
            // An end tag must close the innermost open element, so "<a><b></a>" is rejected.
            if (open.size() == 0 || !name.equals(open.lastElement()))
                throw error("unexpected </" + name + ">");
            open.removeElementAt(open.size() - 1);
            return new EndTag(16, this, null, name);
        }
        // The event text is everything up to "?>", including the target, e.g. "xml version=...".
        if (c == '?')
            return new ParseEvent(32, readUntil("?>"));
        if (c == '!') {
            // "<!-" must be followed by a second '-' to start a comment.
            if (peekChar() == '-') {
                expect('-');
                expect('-');
                return new ParseEvent(1, readUntil("-->"));
            }
            if (peekChar() == '[') {
                // The whole "[CDATA[" keyword must match. The section's text is returned as
                // written, with no entity decoding.
                for (int i = 0; i < 7; i++)
                    expect("[CDATA[".charAt(i));
                return new ParseEvent(128, readUntil("]]>"));
            }
            StringBuffer sb = new StringBuffer();
            // Bracket depth keeps a '>' inside an internal subset, as in <!DOCTYPE a [<!ENTITY x
            // "y">]>, from ending the doctype.
            int depth = 0;
            while ((c = readChar()) != '>' || depth > 0) {
                if (c == -1)
                    throw error("unterminated doctype");
                if (c == '[') depth++;
                if (c == ']') depth--;
                sb.append((char) c);
            }
            return new ParseEvent(2, sb.toString());
        }
        StartTag tag = new StartTag(readName());
        while (true) {
            skipSpace();
            c = peekChar();
            if (c == '>') {
                readChar();
                // Only elements with content are pushed; empty ones are closed through
                // emptyTagName.
                open.addElement(tag.name);
                return tag;
            }
            if (c == '/') {
                readChar();
                expect('>');
                emptyTagName = tag.name;
                return tag;
            }
            if (c == -1)
                throw error("unterminated <" + tag.name + ">");
            String name = readName();
            skipSpace();
            expect('=');
            skipSpace();
            // Either quote character may delimit the value, and the value ends only at that same
            // character.
            int quote = readChar();
            if (quote != '"' && quote != '\'')
                throw error("quoted value expected for " + name);
            StringBuffer value = new StringBuffer();
            while ((c = readChar()) != quote) {
                // A '<' inside a value is rejected.
                if (c == -1 || c == '<')
                    throw error("unterminated value of " + name);
                value.append(c == '&' ? readEntity() : String.valueOf((char) c));
            }
            // Attributes are kept in document order, and duplicate names are not checked.
            tag.attributes.addElement(new XmlAttribute(null, name, value.toString()));
        }
    }

    /** A start tag: its name and its XmlAttributes. */
    static final class StartTag extends ParseEvent {
        final String name;
        final Vector attributes = new Vector();

        StartTag(String name) {
            super(64, null);
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns the attribute vector itself.
         */
        public Vector getChildren() {
            return attributes;
        }

        public String toString() {
            return "StartTag <" + name + "> " + attributes;
        }
    }
}
