/*
 * Builds query URLs for the friend-list servlet and returns the response of the inherited fetch.
 * Each method starts from the inherited base url, names a friend.do method, appends the inherited
 * session id and then its own parameters; list ids go in as numbers and text values pass through
 * StringUtils.encodeParam. Every method calls fetch with false.
 */
package unnamed;

public final class FriendListApi extends RemoteConnection {

  /**
   * The MC servlet url argument is accepted but never stored or used.
   */
  public FriendListApi(final String serviceAddress,
                       final long newSessionId,
                       final Logger newLogger,
                       final String mcastServletUrl) {
    // The first three arguments go to RemoteConnection; the url and sessionId read by the request
    // builders are fields of that superclass.
    super(serviceAddress, newSessionId, newLogger);
  }
  
  public final String listFriendLists() {
    // Typed values (names, descriptions, usernames, addresses) are each encoded with encodeParam.
    StringBuffer request = new StringBuffer().append(url);
    request.append("friend.do?method=listFriendList&sessionId=");
    request.append(sessionId);

    return fetch(request.toString(), false);
  }
  
  public final String addFriendList(String name, String desc) {

    StringBuffer request = new StringBuffer().append(url);
    // Example: listFriendLists yields url followed by friend.do?method=listFriendList&sessionId=
    // and the id; addFriendList builds the same prefix with its own method name and appends &name=
    // and &description= after it.
    request.append("friend.do?method=addFriendList&sessionId=");
    request.append(sessionId);
    request.append("&name=");
    request.append(StringUtils.encodeParam(name));
    request.append("&description=");
    request.append(StringUtils.encodeParam(desc));
    return fetch(request.toString(), false);
  }
  
  public final String updateFriendList(long listId, String name, String desc) {

    StringBuffer request = new StringBuffer().append(url);
    request.append("friend.do?method=updateFriendList&sessionId=");
    request.append(sessionId);
    request.append("&listId=");
    // listId is a long appended as decimal digits, so it needs no encoding, unlike the text
    // parameters.
    request.append(listId);
    request.append("&name=");
    request.append(StringUtils.encodeParam(name));
    request.append("&description=");
    request.append(StringUtils.encodeParam(desc));
    return fetch(request.toString(), false);
  }
  
  public final String removeFriendList(long listId) {
    StringBuffer request = new StringBuffer().append(url);
    request.append("friend.do?method=removeFriendList&sessionId=");
    request.append(sessionId);
    request.append("&listId=");
    request.append(listId);
    return fetch(request.toString(), false);
  }
  
  public final String addMember(long listId, String username) {
    StringBuffer request = new StringBuffer().append(url);
    request.append("friend.do?method=addMember&sessionId=");
    request.append(sessionId);
    request.append("&listId=");
    request.append(listId);
    request.append("&username=");
    request.append(StringUtils.encodeParam(username));
    return fetch(request.toString(), false);
  }

  /**
   * Same request shape as addMember, but the member is identified by SIP address under the
   * sipAddress parameter.
   */
  public final String addMemberBySipAddress(long listId, String sipAddress) {
    StringBuffer request = new StringBuffer().append(url);
    request.append("friend.do?method=addMemberBySipAddress&sessionId=");
    request.append(sessionId);
    request.append("&listId=");
    request.append(listId);
    request.append("&sipAddress=");
    request.append(StringUtils.encodeParam(sipAddress));
    return fetch(request.toString(), false);
  }

  public final String removeMember(long listId, String username) {
    StringBuffer request = new StringBuffer().append(url);
    request.append("friend.do?method=removeMember&sessionId=");
    request.append(sessionId);
    request.append("&listId=");
    request.append(listId);
    request.append("&username=");
    request.append(StringUtils.encodeParam(username));
    return fetch(request.toString(), false);
  }
}
