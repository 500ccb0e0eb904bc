package unnamed;

/**
 * Holds the logger that classes extending this one write their messages to.
 */
public class BaseXmlParser {

	public Logger logger;

	public BaseXmlParser(Logger logger) {
		this.logger = logger;
	}
}
