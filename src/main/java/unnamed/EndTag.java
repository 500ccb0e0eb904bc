package unnamed;

/**
 * This class models an end tag, which contains a tag name, a value.
 */
public class EndTag extends ParseEvent {
    /**
     * The value of the token
     */
    public String value;

    /**
     * The name of the {@link ParseEvent}
     */
    public String tagName;

    /**
     * The parser from which this token is created
     */
    public XmlReader parser;

    /**
     * A constructor that creates the tag with the tokenised value and the
     * tagName
     *
     * @param type The type of the tag
     * @param parser The XmlReader which returns this Token
     * @param tokenValue The value of the token
     * @param tagName The tag name of the {@link ParseEvent}.
     */
    public EndTag(int type, XmlReader parser, String tokenValue, String tagName) {
        super(type, null);
        this.parser = parser;

        // A null token value is stored as an empty string, so value is never null; tagName may
        // still be null.
        this.value = (tokenValue == null) ? "" : tokenValue;
        this.tagName = tagName;
    }

    public final String getName() {
        return this.tagName;
    }

    /**
     * Only the tag name is printed, not the value.
     */
    public String toString() {
        StringBuffer result = new StringBuffer("EndTag </").append(tagName).
                append(">");
        return result.toString();
    }

}
