package unnamed;

import java.util.Vector;

public final class ShareRequest extends RemoteConnection {
    public ShareRequest( String url, long sessionId, Logger logger ) {
        super( url, sessionId, logger );
    }

    public final String advancedSearchUrl( String keys, String groupId, String type, String pageSize, String pageNo, String totalSize ) {
        String metaKeys = "";
        // The keys parameter is added only when keys holds more than whitespace. Its text goes
        // into the URL as one encoded value.
        if( keys != null && keys.trim().length() != 0 )
            metaKeys = new StringBuffer().append( "&keys=" ).append( StringUtils.encodeParam( keys ) ).toString();

        boolean friend;
        // Parses groupId, so a non-numeric value throws NumberFormatException. -1 means search
        // everyone: it is sent as groupId 1 with friend=false, and any other id is sent as is with
        // friend=true.
        if( Integer.parseInt( groupId ) == -1 ) {
            friend = false;
            groupId = "1";
        } else {
            friend = true;
        }
        String fileType = "";
        // "alltype" in any case leaves out the type parameter, so the server sees no type filter.
        if( !type.equalsIgnoreCase( "alltype" ) )
            fileType = new StringBuffer().append( "&type=" ).append( type ).toString();

        String req;
        // A totalSize of "-1" leaves out the totalSize parameter. Any other value is appended
        // after pageNo.
        if( totalSize.equals( "-1" ) ) {
            req = new StringBuffer().append( url ).append( "share.do?method=advancedSearch&" ).append
                  ( "sessionId=" ).append( sessionId ).append( "&" ).append
                  ( "friend=" ).append( friend ).append( metaKeys ).append( "&" ).append
                  ( "groupId=" ).append( groupId ).append( fileType ).append( "&" ).append
                  ( "pageSize=" ).append( pageSize ).append( "&" ).append
                  ( "pageNo=" ).append( pageNo ).toString();
        }
        else
            req = new StringBuffer().append( url ).append( "share.do?method=advancedSearch&" ).append
                  ( "sessionId=" ).append( sessionId ).append( "&" ).append
                  ( "friend=" ).append( friend ).append( metaKeys ).append( "&" ).append
                  ( "groupId=" ).append( groupId ).append( fileType ).append( "&" ).append
                  ( "pageSize=" ).append( pageSize ).append( "&" ).append
                  ( "pageNo=" ).append( pageNo ).append( "&" ).append
                  ( "totalSize=" ).append( totalSize ).toString();

        // The second argument to fetch is false in every request built by this class.
        return fetch( req, false );
    }


    public final String advancedSearchByUsernameUrl( String keys, String username, String type, String pageSize, String pageNo, String totalSize ) {
        String metaKeys = "";
        if( keys != null && keys.trim().length() != 0 )
            metaKeys = new StringBuffer().append( "&keys=" ).append( StringUtils.encodeParam( keys ) ).toString();

        String fileType = "";
        if( !type.equalsIgnoreCase( "alltype" ) )
            fileType = new StringBuffer().append( "&type=" ).append( type ).toString();

        String req;
        // The parameter order differs from advancedSearchUrl: type and keys come right after
        // sessionId and username comes last. Keys may be absent, so the "&" before pageSize is
        // always written to keep the query well formed.
        if( totalSize.equals( "-1" ) ) {
            req = new StringBuffer().append( url ).append( "share.do?method=advancedSearchByUsername&" ).append
                  ( "sessionId=" ).append( sessionId ).append( fileType ).append
                  ( metaKeys ).append( "&" ).append
                  ( "pageSize=" ).append( pageSize ).append( "&" ).append
                  ( "pageNo=" ).append( pageNo ).append( "&" ).append
                  ( "username=" ).append( StringUtils.encodeParam( username ) ).toString();
        } else
            req = new StringBuffer().append( url ).append( "share.do?method=advancedSearchByUsername&" ).append
                  ( "sessionId=" ).append( sessionId ).append( fileType ).append
                  ( metaKeys ).append( "&" ).append
                  ( "pageSize=" ).append( pageSize ).append( "&" ).append
                  ( "pageNo=" ).append( pageNo ).append( "&" ).append
                  ( "totalSize=" ).append( totalSize ).append( "&" ).append
                  ( "username=" ).append( StringUtils.encodeParam( username ) ).toString();

        return fetch( req, false );
    }

    /**
     * Share a file with a group
     *
     * @param groupId     id of group, -1 for everyone
     * @param meta        metadata posted with the share request
     * @param shortResult true if short result expected from server
     * @param sharingMode 1 for an offline share
     */
    public final String shareUrl( long groupId, String meta, boolean shortResult, byte sharingMode ) {
        boolean friend;
        String form = new StringBuffer().append( url ).append( "share.do" ).toString();
        // Same convention as advancedSearchUrl: group -1 becomes groupId 1 with friend=false.
        if( groupId == -1 ) {
            friend = false;
            groupId = 1;
        } else
            friend = true;

        // Ends with "meta=" so that postForShare can append meta as the value of the last field.
        String baseStr = new StringBuffer().append( "method=share&" ).append
                         ( "sessionId=" ).append( sessionId ).append( "&" ).append
                         ( "groupId=" ).append( groupId ).append( "&" ).append
                         ( "shortResult=" ).append( shortResult ).append( "&" ).append
                         ( "friend=" ).append( friend ).append( "&" ).append
                         ( "onlineShare=" ).append( sharingMode != 1 ).append( "&" ).append
                         ( "meta=" ).toString();
        return postForShare( form, baseStr, meta );
    }

    /**
     * Remove file share
     *
     * @param shareId id of share to remove
     * @param fileId  id of the shared file
     */
    public final String unshareUrl( long shareId, long fileId ) {
        String fetchStr = fetch( new StringBuffer().append( url ).append( "share.do?method=unshare&" ).append
                          ( "sessionId=" ).append( sessionId ).append( "&" ).append
                          ( "shareId=" ).append( shareId ).append( "&" ).append
                          ( "fileId=" ).append( fileId ).toString(), false );
        return fetchStr;
    }

    /**
     * Remove a share
     *
     * @param shareId id of share to remove
     */
    public final String removeShareUrl( long shareId ) {
        return fetch( new StringBuffer().append( url ).append( "share.do?method=removeShare&" ).append
                      ( "sessionId=" ).append( sessionId ).append( "&" ).append
                      ( "shareId=" ).append( shareId ).toString(), false );
    }

    /**
     * Retrieve shared file info
     *
     * @param shareId id of share to retrieve from
     */
    public final String getShareUrl( long shareId ) {
        return fetch( new StringBuffer().append( url ).append( "share.do?method=getShare&" ).append
                      ( "sessionId=" ).append( sessionId ).append( "&" ).append
                      ( "shareId=" ).append( shareId ).toString(), false );
    }

    /**
     * Retrieve chunk ticket using the id of that chunk
     *
     * @param chunkId chunk id to retrieve ticket from
     */
    public final String getChunkUrl( long chunkId ) {
        return fetch( new StringBuffer().append( url ).append( "share.do?method=getChunk&" ).append
                      ( "sessionId=" ).append( sessionId ).append( "&" ).append
                      ( "chunkId=" ).append( chunkId ).toString(), false );
    }

    /**
     * Retrieve the chunks of a share
     *
     * @param shareId id of share to retrieve chunks from
     */
    public final String getChunksShareUrl( long shareId ) {
        return fetch( new StringBuffer().append( url ).append( "share.do?method=getChunksShare&" ).append
                      ( "sessionId=" ).append( sessionId ).append( "&" ).append
                      ( "shareId=" ).append( shareId ).toString(), false );
    }

    /**
     * Retrieve chunks for at most the first ten chunk downloads
     *
     * @param chunkIds chunk downloads whose chunk ids are requested
     */
    public final String getChunksUrl( Vector chunkIds ) {
        String cids = "";
        // Sends at most ten chunk ids even when the vector holds more. The caller must resend the
        // rest. Every element must be a ChunkDownload or the cast throws.
        for( int i = 0; i < chunkIds.size() && i < 10; ++i ) {
            ChunkDownload cd = ( ChunkDownload ) chunkIds.elementAt( i );
            cids = new StringBuffer().append( cids ).append( "&" ).append
                   ( "chunkIds=" ).append( cd.chunkId ).toString();
        }

        // An empty vector gives a request with sessionId and no chunkIds.
        return fetch( new StringBuffer().append( url ).append( "share.do?method=getChunks&" ).append
                      ( "sessionId=" ).append( sessionId ).append
                      ( cids ).toString(), false );
    }

    /**
     * Notify system of the transmission status of a chunk
     *
     * @param ticketId ticket id to notify for
     * @param deviceId device id for this transmission
     * @param status   transmission status
     */
    public final String notifyChunkUrl( long ticketId, long deviceId, int status ) {
        return fetch( new StringBuffer().append( url ).append( "share.do?method=notifyChunk&" ).append
                      ( "sessionId=" ).append( sessionId ).append( "&" ).append
                      ( "ticketId=" ).append( ticketId ).append( "&" ).append
                      ( "deviceId=" ).append( deviceId ).append( "&" ).append
                      ( "status=" ).append( status ).toString(), false );
    }

    /**
     * Update caching status of a chunk
     *
     * @param chunkId  id of chunk to update
     * @param status   caching status
     */
    public final String notifyCacheUrl( long chunkId, int status ) {
        return fetch( new StringBuffer().append( url ).append( "share.do?method=notifyCache&" ).append
                      ( "sessionId=" ).append( sessionId ).append( "&" ).append
                      ( "chunkId=" ).append( chunkId ).append( "&" ).append
                      ( "status=" ).append( status ).toString(), false );
    }
}
