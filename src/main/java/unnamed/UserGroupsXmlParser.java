/*
 * Turns XML reply strings from the application server into response objects: a status code and
 * message, a list of groups with their members, or a single added member. Each public method wraps
 * the string in a byte stream, a reader and an XmlReader, hands the XmlReader to a static body
 * parser, then closes the streams. Any exception is logged, not rethrown, and the method returns
 * null. The body parsers pull events one at a time and act on start tags by reading the following
 * event as that element's text. They stop at the end of the document. In the list and add-member
 * parsers, the code element has to come before message, because the message branch tests the code
 * already read.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Parse the xml result returned from application server
 */
public final class UserGroupsXmlParser extends BaseXmlParser {
    
    /**
     * Constructor to create this mbit parser
     */
    public UserGroupsXmlParser ( Logger configForm ) {
        super(configForm);
    }
    
    /**
     * Status tag parser
     */
    public final SimpleResponse parseStatus ( String xml ) throws IOException {
        SimpleResponse response = null; 
        ByteArrayInputStream is = null;
        InputStreamReader isr = null;
        XmlReader reader = null;
        
        try {
            // A null xml string fails here and, like any parse error, is caught below, so the
            // method returns null.
            byte[] bytes = xml.getBytes();
            is = new ByteArrayInputStream(bytes);
            isr = new InputStreamReader(is);
            reader = new XmlReader(isr);
            response = parseStatusBody(reader);
        }
        catch (Exception e){
            // The exception is only logged and response stays null, so callers have to check the
            // result for null rather than rely on a thrown IOException.
            logger.log("UserGroupsXMLParser parse: " + e.toString());
        }
        finally{
            // Each close has its own null check because construction may have stopped partway,
            // leaving later objects unset.
            try{
                if ( is != null )
                    is.close();
                if ( isr != null )
                    isr.close();
            }
            catch ( Exception e ){
                logger.log("UserGroupsXMLParser parse f-clause: " + e.toString());
            }
        }
        
        return response;
    }
    
    private static SimpleResponse parseStatusBody(XmlReader reader) throws Exception {
        SimpleResponse simple = new SimpleResponse();
        
        boolean finished = false;
        ParseEvent result = null;
        ParseEvent node = null;
        
        do {
            // Events other than start tags and the end of the document, such as text and end tags,
            // match no case and are skipped.
            switch ((result = reader.next()).type) {
                case 64: // start tag
                    
                    if ("code".equals(result.getName())){
                        // The event right after the start tag is taken as the element's text; with
                        // no text the code defaults to "0". Only code and message tags are read
                        // here, and any other tag is ignored.
                        if ((node = reader.next()).text != null)
                            simple.code = node.text.trim();
                        else
                            simple.code = "0";	
                    } else 
                    if ("message".equals(result.getName())){
                        if ((node = reader.next()).text != null)
                            simple.message = node.text.trim();
                        else
                            simple.message = "";
                    }
                                
                    break;
                    
                case 8: // end of document
                    finished = true;
                    break;
            }
        } while (!finished);
        
        // If no code or message tag appears, the returned SimpleResponse keeps whatever values its
        // fields start with.
        return simple;
    }
    
    public final ListGroup parseListGroup ( String xml ) {
        ListGroup group = null;
        ByteArrayInputStream is = null;
        InputStreamReader isr = null;
        XmlReader reader = null;
        
        try {
            byte[] bytes = xml.getBytes();
            is = new ByteArrayInputStream(bytes);
            isr = new InputStreamReader(is);
            reader = new XmlReader(isr);
            group = parseListGroupBody(reader);
        }
        catch (Exception e){
            // On any failure the partly built list is dropped and null is returned.
            logger.log("UserGroupsXMLParser parseListGroup: " + e.toString());
        }
        finally{
            try{
                if ( is != null )
                    is.close();
                if ( isr != null )
                    isr.close();
            }
            catch ( Exception e ){
                logger.log("UserGroupsXMLParser parseListGroup f-clause: " + e.toString());
            }
        }
        return group;
    }
    
    private static ListGroup parseListGroupBody(XmlReader reader) throws Exception {
        ListGroup groupList = new ListGroup();
        
        boolean finished = false;
        ParseEvent result = null;
        ParseEvent node = null;
        
        // isGroup decides whether an id belongs to the current group or to its current member. It
        // is set true at each friendList start and false at each user start.
        boolean isGroup = true;
        UserGroup group =  null;
        Friend   member =  null;
        // code starts empty, so a message tag before any code tag makes Integer.parseInt fail and
        // the whole list result becomes null.
        String code = "";
        
        do {
            switch ((result = reader.next()).type) {
                case 64: // start tag
                    if ("code".equals(result.getName())){
                        if ((node = reader.next()).text != null)
                            code = node.text.trim();
                        else
                            code = "0";
                        groupList.code = code;
                    } else 
                    if ("message".equals(result.getName())){
                        // Code 1000 marks success; any other code stops the parse at the message,
                        // leaving groupList with no groups. A code that is not a number throws and
                        // the whole result becomes null.
                        if ( Integer.parseInt(code.trim()) != 1000 ){
                            if ((node = reader.next()).text != null)
                                groupList.message = node.text.trim();
                            else
                                groupList.message = "";
                            // an error message ends the parsing
                            finished = true;
                        }
                    } else
                    if ("friendList".equals(result.getName())){
                        isGroup = true;
                        group = new UserGroup(); 
                        // The className attribute selects groupType 3, 2 or 1 from three known
                        // class names; any other value leaves groupType as UserGroup sets it.
                        if ( result.findByName( "className" ).value.equals( "com.n2n.mbit.group.PrivateGroup" ) )
                            group.groupType = 3;
                        else if ( result.findByName( "className" ).value.equals( "com.n2n.mbit.group.PublicGroup" ) )
                            group.groupType = 2;
                        else if ( result.findByName( "className" ).value.equals( "com.n2n.mbit.group.GlobalGroup" ) )
                            group.groupType = 1;
                    } else
                    if ( "id".equals(result.getName())){
                        // An id with no text stays -1. Example:
                        // <friendList><id>5</id><user><id>9</id></user></friendList> gives the
                        // group id 5 and its member id 9.
                        long val = -1;
                        if ((node = reader.next()).text != null )
                            val = Long.parseLong(node.text.trim());
                        if ( isGroup)
                            group.groupId = val;
                        else
                            member.id = val;
                    } else
                    if ( "name".equals(result.getName())){
                        String val = "";
                        if ((node = reader.next()).text != null )
                            val = node.text.trim();
                        // name and description always go to the current group, whatever isGroup
                        // says, so they rely on a friendList start tag having come first.
                        group.groupName = val;
                    } else
                    if ( "description".equals(result.getName())){
                        String val = "";
                        if ((node = reader.next()).text != null )
                            val = node.text.trim();
                        group.groupDescription = val;
                    } else
                    if ( "user".equals(result.getName())){
                        isGroup = false;
                        member = new Friend();
                    } else
                    if ( "username".equals(result.getName())){
                        String val = "";
                        if ((node = reader.next()).text != null )
                            val = node.text.trim();
                        // The one username value fills both the member's username and its name.
                        member.username = member.name = val;
                    } else
                    if ( "firstName".equals(result.getName())){
                        String val = "";
                        if ((node = reader.next()).text != null )
                            val = node.text.trim();
                        member.firstName = val;
                    } else
                    if ( "lastName".equals(result.getName())){
                        String val = "";
                        if ((node = reader.next()).text != null )
                            val = node.text.trim();
                        member.lastName = val;
                    } else
                    if ( "address".equals(result.getName())){
                        String val = "";
                        if ((node = reader.next()).text != null )
                            val = node.text.trim();
                        member.address = val;
                    }
                    break;
                    
                case 16: // end tag
                    if ( "friendList".equals(result.getName())){
                        // A group is added to the list only at its friendList end tag, and a
                        // member joins its group only at the user end tag, so each group is stored
                        // with all its members already attached.
                        groupList.addItem(group);
                    } else
                    if ( "user".equals(result.getName())){
                        group.addMember(member);
                    }
                    break;

                case 8: // end of document
                    // Reaching the end of the document ends a successful parse; a failing code
                    // ends it earlier in the message branch.
                    finished = true;
                    break;
            }
        } while (!finished);
        
        return groupList;
    }
    
    public final AddMemberXmlSchema parseAddMember ( String xml ) {
        AddMemberXmlSchema schema = null;
        ByteArrayInputStream is = null;
        InputStreamReader isr = null;
        XmlReader reader = null;
        
        try {
            byte[] bytes = xml.getBytes();
            is = new ByteArrayInputStream(bytes);
            isr = new InputStreamReader(is);
            reader = new XmlReader(isr);
            schema = parseAddMemberBody(reader);
        }
        catch (Exception e){
            logger.log("UserGroupsXMLParser parseAddMember: " + e.toString());
        }
        finally{
            try{
                if ( is != null )
                    is.close();
                if ( isr != null )
                    isr.close();
            }
            catch (Exception e){
                logger.log("UserGroupsXMLParser parseAddMember f-clause: " + e.toString());
            }
        }
        // null here means the reply could not be parsed, and the cause has already been logged.
        return schema;
    }
    
    private static AddMemberXmlSchema parseAddMemberBody(XmlReader reader) throws Exception {
        AddMemberXmlSchema reply = new AddMemberXmlSchema();
        
        boolean finished = false;
        ParseEvent result = null;
        ParseEvent node = null;
        
        String code = "";
        
        String membername = null;
        String address    = null;
        Friend member   =  null;
        // memberid starts at 0 but is overwritten by each id tag, becoming -1 when that tag has no
        // text.
        long  memberid = 0;
        
        do {
            switch ((result = reader.next()).type) {
                case 64: // start tag
                    if ("code".equals(result.getName())){
                        if ((node = reader.next()).text != null)
                            code = node.text.trim();
                        else
                            code = "0";
                        // The code is kept on the reply before the message is seen, so the message
                        // branch can test it; a message before any code makes parseInt fail on the
                        // empty string and the result becomes null.
                        reply.code = code;
                    } else 
                    if ("message".equals(result.getName())){
                        // Unlike the list parser, a code other than 1000 only records the message
                        // and parsing goes on, so a user element after it is still read.
                        if ( Integer.parseInt(code) != 1000 ){
                            if ((node = reader.next()).text != null)
                                reply.message = node.text.trim();
                            else
                                reply.message = "";
                        }
                    } else
                    if ( "user".equals(result.getName())){
                        member = new Friend();
                    } else
                    if ( "id".equals(result.getName())){
                        // The id, username, address and name branches write into member, so they
                        // rely on a user start tag having created it first.
                        if ((node = reader.next()).text != null )
                            memberid = Long.parseLong(node.text.trim());
                        else
                            memberid = -1;
                        member.id = memberid;
                    } else
                    if ( "username".equals(result.getName())){
                        if ((node = reader.next()).text != null )
                            membername = node.text.trim();
                        else
                            membername = "";
                        // As in the group list, the username fills both username and name on the
                        // member.
                        member.username = member.name = membername;
                    } else
                    if ( "address".equals(result.getName())){
                        if ((node = reader.next()).text != null )
                            address = node.text.trim();
                        else
                            address = "";
                        member.address = address;
                    } else
                    if ( "firstName".equals(result.getName())){
                        if ((node = reader.next()).text != null )
                            member.firstName = node.text.trim();
                        else
                            member.firstName = "";
                    } else
                    if ( "lastName".equals(result.getName())){
                        if ((node = reader.next()).text != null )
                            member.lastName = node.text.trim();
                        else
                            member.lastName = "";
                    }
                        
                    break;
                    
                case 16: // end tag
                    if ( "user".equals(result.getName())){
                        // memberInfo is set at each user end tag, so with several user elements
                        // the last one is kept; with none it stays as AddMemberXmlSchema sets it.
                        reply.memberInfo = member;
                    }
                    break;
                    
                case 8: // end of document
                    // Only the end of the document stops this loop, since an error code here does
                    // not end parsing.
                    finished = true;
                    break;
            }
        } while (!finished);
        
        return reply;
    }
}
