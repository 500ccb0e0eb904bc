package unnamed;

final public class XmlAttribute {
  /**
   * The namespace.
   */
  public String namespace;
  
  /**
   * The local name.
   */
  public String localName;
  
  /**
   * The value.
   */
  public String value;
  
  /**
   * Creates an XML attribute.
   *
   * @param namespace the namespace
   * @param localName the local name
   * @param value the value
   */
  public XmlAttribute(String namespace, String localName, String value) {
	// A null namespace is stored as empty so toString can compare it without a null check.
	this.namespace = (namespace == null) ? "" : namespace;
	this.localName = localName;
	this.value = value;
  }
  
  /**
   * Gets a String rendering of this Attribute.
   */
  public String toString() {
    // The namespace is shown in braces before the local name only when it is not empty.
    String ns = (!namespace.equals("")) ? "{" + namespace + "}" : "";
    
	return ns + localName + "=\"" + value + "\"";
  }
}
