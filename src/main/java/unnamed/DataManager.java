package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import tv.mbit.j2me.MBitJava;

/**
 * This class acts as a central container for all global data held by the client
 */
public final class DataManager {
    private MBitJava midlet;
    private Logger logger;			// log output form
    public Vector groups;				// groups this user belongs to
    public Vector currentDownloads;		// downloads that are in progress
    public Vector pendingTasks;			// download sessions waiting to be assigned worker thread
    public Vector transfers;	        // active download threads
    private Vector waitingChunkDownloads;		// chunk downloads waiting for completion by thread
    private Vector queuedItems;				// queued chunks
    private Vector imageAll, imageActive, imageDone; // all, active and done lists of the image library (record store 6)
    private Vector audioAll, audioActive, audioDone;	// all, active and done lists of the audio library (record store 7)
    private Vector videoAll, videoActive, videoDone; // all, active and done lists of the video library (record store 8)

    /**
     * Constructor for this class
     *
     * @param midlet the mbitj2me file
     */
    public DataManager( MBitJava midlet ) {
        this.midlet = midlet;
        logger = this.midlet.getLogger();

        groups = new Vector();
        currentDownloads = new Vector();
        pendingTasks = new Vector();
        transfers = new Vector();

        waitingChunkDownloads = new Vector();
        queuedItems = new Vector();
        initCacheVectors();
    }

    /**
     * Set the groups list, with the public group inserted first
     * @param newgroups list of groups
     */
    public final void setGroups( Vector newgroups ) {
        // Inserts a group with id -1 at index 0 and mutates the caller's vector in place. A null
        // argument throws NullPointerException. Calling this twice on the same vector adds a
        // second entry with id -1.
        UserGroup pubgroup = new UserGroup( -1, "Everyone", "Pubic Friend List", ( byte ) 0, new Vector() );
        groups = newgroups;
        groups.insertElementAt( pubgroup, 0 );
    }

    /**
     * Find a group based on its id
     *
     * @param id id to find
     */
    public final UserGroup findGroup( long id ) {
        UserGroup group = null;

        if( groups == null )
            return group;

        for( int i = 0; i < groups.size(); ++i ) {
            if( ( ( UserGroup )groups.elementAt( i ) ).groupId == id )
                return ( UserGroup )groups.elementAt( i );
        }

        return group;
    }

    /**
     * Add group to the group list
     *
     * @param group group to add
     */
    public final void addGroup( UserGroup group ) {
        if( groups == null || group == null )
            return;

        groups.addElement( group );
        return;
    }

    /**
     * Remove a group from this client's group list
     */
    public final boolean removeGroup( long groupId ) {
        boolean removed = false;
        UserGroup group;

        if( groups == null )
            return removed;

        for( int i = 0; i < groups.size(); ++i ) {
            group = ( UserGroup )groups.elementAt( i );
            if( group.groupId == groupId ) {
                groups.removeElementAt( i );
                removed = true;
                return removed;
            }
        }
        return removed;
    }

    /**
     * Update a group from this client's group list
     *
     * @param groupId group to update
     * @param name    name of group
     * @param owner   group owner
     * @return true if found and updated
     */
    public final boolean updateGroup( long groupId, String name, String owner ) {
        boolean found = false;
        UserGroup group;

        if( groups == null )
            return found;

        for( int i = 0; i < groups.size(); ++i ) {
            group = ( UserGroup )groups.elementAt( i );
            if( group.groupId == groupId ) {
                group.groupName = name;
                group.groupDescription = owner;
                found = true;
                return found;
            }
        }
        return found;
    }

    /**
     * Add a member to a group
     *
     * @param groupId    id of group to add member to
     * @param newMember friend to add
     */
    public final boolean addGroupMember( long groupId, Friend newMember ) {
        boolean found = false;
        UserGroup group;

        if( groups == null || newMember == null )
            return found;

        for( int i = 0; i < groups.size(); ++i ) {
            group = ( UserGroup )groups.elementAt( i );
            if( group.groupId == groupId ) {
                group.addMember( newMember );
                found = true;
                return found;
            }
        }
        return found;
    }

    /**
     * Remove a member from a group
     *
     * @param groupId  id of group to remove member from
     * @param memberId id of member to remove
     */
    public final boolean removeGroupMember( long groupId, long memberId ) {
        boolean found = false;
        UserGroup group;
        Friend member;
        Vector members;

        if( groups == null )
            return found;

        for( int i = 0; i < groups.size(); ++i ) {
            group = ( UserGroup )groups.elementAt( i );
            if( group.groupId == groupId ) {
                if( ( members = group.members ) != null )
                    for( int j = 0; j < members.size(); ++j ) {
                        member = ( Friend )members.elementAt( j );
                        if( member.id == memberId ) {
                            members.removeElementAt( j );
                            found = true;
                            break;
                        }
                    }
                if( found )
                    return found;
            }
        }
        return found;
    }

    /**
     * Draw groups list on controller
     *
     * @param forceUpdate passed on to the groups controller
     * @param nextForm    passed on to the groups controller
     */
    public final void showOnController( boolean forceUpdate, Displayable nextForm ) {
        // Assumes controller 1 is a GroupsController; the cast throws otherwise.
        GroupsController groupsController = ( GroupsController ) midlet.getController( ( byte ) 1 );
        groupsController.listGroups( forceUpdate, nextForm );
    }

    /**
     * Reload current downloads from the record stores
     */
    public final void reloadFromStore() {
        // recreate list of current downloads
        ChunkDownloadStore chunkDownloadStore = ( ChunkDownloadStore ) midlet.getRS( ( byte ) 4 );
        FileDownloadStore fileDownloadStore = ( FileDownloadStore ) midlet.getRS( ( byte ) 3 );
        Vector newCurrentDownloads = chunkDownloadStore.getCurrentDownloads( fileDownloadStore.getAllFileDownloads() );
        // The new list replaces the old one only when the old list is non-null.
        if( currentDownloads != null )
            currentDownloads = newCurrentDownloads;
    }

    /**
     * Find a download in the current downloads list
     * @param fileId  id of file to find
     * @param shareId id of share to find
     */
    public final DownloadInfo findCurrentDownload( long fileId, long shareId ) {
        DownloadInfo download = null;
        if( currentDownloads == null || fileId < 0 || shareId < 0 )
            return download;

        for( int i = 0; i < currentDownloads.size(); ++i ) {
            if( ( ( DownloadInfo ) currentDownloads.elementAt( i ) ).fileId == fileId &&
                    ( ( DownloadInfo ) currentDownloads.elementAt( i ) ).shareId == shareId ) {
                download = ( DownloadInfo ) currentDownloads.elementAt( i );
                return download;
            }
        }
        return download;
    }

    /**
    * Add a download to the current downloads list
    * @param download to download to add
    */
    public final void addCurrentDownload( DownloadInfo download ) {
        if( currentDownloads == null )
            return;

        currentDownloads.addElement( download );

        //MyDownloadsMainList addItem
        try {
            String fileInfo = "";
            Image stateMark = null;
            int percentageDownloaded = download.getPercentageDownloaded();
            if( percentageDownloaded != -1 ) {
                // At 100% with assembly unfinished, the label shows 99% so that the file does not
                // look ready.
                if ( percentageDownloaded == 100 && !download.finishedAssembling) {
                    fileInfo = new StringBuffer().append( "[99%] " ).append( download.filename ).toString();
                    logger.showMessage( new StringBuffer().append( "{Timestamp @DataMgr addCurrentDownload 99%} " ).append( StringUtils.getTimestamp() ).toString() );
                } else
                    fileInfo = new StringBuffer().append( "[" ).append( percentageDownloaded ).append( "%] " ).append
                               ( download.filename ).toString();
            }

            // A -1 percentage gives an empty label and no icon. The green icon appears only at
            // 100% once assembly is finished.
            if( percentageDownloaded != -1 ) {
                if( percentageDownloaded == 100 && download.finishedAssembling )
                    stateMark = Image.createImage( "/currentdownloads/download_green.gif" );
                else
                    stateMark = Image.createImage( "/currentdownloads/download_red.gif" );
            }
            // Image loading and UI errors are caught and logged. The download stays in
            // currentDownloads even when the list item is not added.
            midlet.getMyDownloadsMainLs().addItem( fileInfo, stateMark );

        } catch( Exception e ) {
            logger.showMessage( new StringBuffer().append( "[DataManager] addCurrentDownload: " ).append( e.toString() ).toString() );
        }
    }

    /**
     * Remove a download from the current downloads list
     *
     * @param shareId     id of share of the download to be removed
     * @param fileId      id of file of the download to be removed
     */
    public final void removeCurrentDownload( long fileId, long shareId ) {
        if( currentDownloads == null || fileId < 0 || shareId < 0 )
            return;

        for( int i = 0; i < currentDownloads.size(); ++i ) {
            if( ( ( DownloadInfo ) currentDownloads.elementAt( i ) ).fileId == fileId &&
                    ( ( DownloadInfo ) currentDownloads.elementAt( i ) ).shareId == shareId ) {
                currentDownloads.removeElementAt( i );
                // UI rows are in reverse order of currentDownloads, newest first. After removing
                // index i, the row is size()-i. Example: 5 downloads, remove i=1, 4 remain, so row
                // 3 goes, which was row 5-1-1 before removal.
                int row = 0; 
                if ( (currentDownloads.size() == 0) )
                    row = 0;
                else
                    row = (currentDownloads.size() - i);

                midlet.getMyDownloadsMainLs().removeItem( row );
                break;
            }
        }
    }

    /**
     * Count one more downloaded chunk of a download and update the myDownloads ui list
     *
     * @param shareId     id of share of the download
     * @param fileId      id of file of the download
     */
    public final void incrNumOfChunkDownloaded( long fileId, long shareId ) {
        if( currentDownloads == null || currentDownloads.size() == 0 )
            return;

        for( int i = 0; i < currentDownloads.size(); ++i ) {
            DownloadInfo download = ( DownloadInfo ) currentDownloads.elementAt( i );

            if( download.shareId == shareId && download.fileId == fileId ) {
                // The chunk count increases even if the UI update below fails.
                download.markChunkDownloaded();
                // Maps vector index to UI row, newest first. Example: 4 downloads, i=0 gives row
                // 3.
                int row = currentDownloads.size() - 1 - i;

                // update most recent first
                int percentageDownloaded;
                try {
                    percentageDownloaded = 0;
                    String fileInfo = "";
                    Image stateMark = null;
                    percentageDownloaded = download.getPercentageDownloaded();
                    logger.showMessage( new StringBuffer().append( "incrNumOfChunkDownloaded percentageDownloaded: " ).append( percentageDownloaded ).toString() );
                    fileInfo = new StringBuffer().append( "[" ).append( percentageDownloaded ).append( "%] " ).append( download.filename ).toString();

                    if( percentageDownloaded != -1 ) {
                        if( percentageDownloaded == 100 && download.finishedAssembling )
                            stateMark = Image.createImage( "/currentdownloads/download_green.gif" );
                        else
                            stateMark = Image.createImage( "/currentdownloads/download_red.gif" );
                    }
                    midlet.getMyDownloadsMainLs().updateItem( row, fileInfo, stateMark );
                } catch( Exception e ) {
                    logger.showMessage( new StringBuffer().append( "[DataManager] incrNumOfChunkDownloaded: " ).append( e.toString() ).toString() );
                }
                break;
            }
        }
    }

    /**
     * Update Download ui list
     *
     * @param shareId     id of share of the download
     * @param fileId      id of file of the download
     */
    public final void updateMyDownloadsDisplay( long fileId, long shareId ) {
        if( currentDownloads == null || currentDownloads.size() == 0 )
            return;

        for( int i = 0; i < currentDownloads.size(); ++i ) {
            DownloadInfo download = ( DownloadInfo ) currentDownloads.elementAt( i );

            if( download.shareId == shareId && download.fileId == fileId ) {
                int row = currentDownloads.size() - 1 - i;

                // update most recent first
                int percentageDownloaded;
                try {
                    percentageDownloaded = 0;
                    String fileInfo = "";
                    Image stateMark = null;
                    percentageDownloaded = download.getPercentageDownloaded();
                    logger.showMessage( new StringBuffer().append( "updateMyDownloadsDisplay percentageDownloaded: " ).append( percentageDownloaded ).toString() );
                    fileInfo = new StringBuffer().append( "[" ).append( percentageDownloaded ).append( "%] " ).append( download.filename ).toString();

                    if( percentageDownloaded != -1 ) {
                        if( percentageDownloaded == 100 && download.finishedAssembling )
                            stateMark = Image.createImage( "/currentdownloads/download_green.gif" );
                        else
                            stateMark = Image.createImage( "/currentdownloads/download_red.gif" );
                    }
                    midlet.getMyDownloadsMainLs().updateItem( row, fileInfo, stateMark );
                } catch( Exception e ) {
                    logger.showMessage( new StringBuffer().append( "[DataManager] updateMyDownloadsDisplay: " ).append( e.toString() ).toString() );
                }
                break;
            }
        }
    }

    /**
     * Add a download session to the pending task list
     *
     * @param newSession download session to add
     */
    public final void addPendingTask( FileDownload newSession ) {
        // Locks pendingTasks itself. notify wakes one thread waiting on this vector for a new
        // session. If pendingTasks is null, synchronized throws before the null check can run.
        synchronized( pendingTasks ) {
            if( pendingTasks != null ) {
                pendingTasks.addElement( newSession );
                pendingTasks.notify();
            }
        }
    }

    /** 
     * Hold future reference to ServiceThread
     *
     * @param st service thread to add
     */
    public final void addTransfer( ServiceThread st ) {
        if( transfers == null )
            return;

        transfers.addElement( st );
    }

    /* Find a transfer among the active threads
    */
    public final ServiceThread findTransfer( long fileId, long shareId ) {
        ServiceThread st = null;
        FileDownload fd;

        // Negative ids always give null. A match needs both fileId and shareId.
        if( transfers == null || fileId < 0 || shareId < 0 )
            return st;

        for( int i = 0; i < transfers.size(); ++i ) {
            fd = ( ( ServiceThread )transfers.elementAt( i ) ).getSession();
            if( fd != null ) {
                if( fd.fileId == fileId && fd.shareId == shareId ) {
                    return ( ServiceThread )transfers.elementAt( i );
                }
            }
        }

        return st;
    }

    /**
     * Hold future reference to ChunkDownload
     *
     * @param cd chunk download to add
     */
    public final void addWaitingChunkDownload( ChunkDownload cd ) {
        if( waitingChunkDownloads == null || cd == null ) {
            logger.showMessage( "add ERROR waitingChunkDownloads!=null && cdl!=null" );
            return;
        }

        logger.showMessage( new StringBuffer().append( "addWaitingChunkDownload: ChunkId: " ).append( cd.chunkId ).append( " Ticket: " ).append( cd.ticketId ).append( " DownloadBy: " ).append( cd.downloadBy ).toString() );
        waitingChunkDownloads.addElement( cd );
    }

    /**
     * Locates a waiting chunk download, marks it as downloaded by 3,
     * hands it to the transfer of its file and share and removes it
     * from the waiting list
     *
     * @param chunkId id of chunk waited for
     * @param checksum checksum of the chunk waited for
     * @return true if the waiting chunk download was found
     */
    public final boolean completeWaitingChunk( long chunkId, String checksum ) {
        if( waitingChunkDownloads == null )
            return false;

        for( int i = 0; i < waitingChunkDownloads.size(); ++i ) {
            ChunkDownload cd = ( ChunkDownload ) waitingChunkDownloads.elementAt( i );
            // A match needs both chunkId and checksum. A null checksum on the entry throws
            // NullPointerException.
            if( cd.chunkId == chunkId && cd.checksum.equals( checksum ) ) {
                cd.downloadBy = 3;
                // If no transfer matches the file and share, findTransfer returns null and
                // handleEvent throws. The entry then stays in the waiting list.
                ServiceThread transfer = findTransfer( cd.fileId, cd.shareId );
                transfer.handleEvent( cd );
                // Removes the entry only after handleEvent returns, so an exception leaves it
                // waiting.
                waitingChunkDownloads.removeElementAt( i );
                return true;
            }
        }

        return false;
    }

    /**
     * Add queued chunk to the queued chunks list
     *
     * @param chunk chunk to add to queued chunks list
     */
    public final void addQueuedItem( Chunk chunk ) {
        if( queuedItems == null || chunk == null )
            return;

        queuedItems.addElement( chunk );
    }

    /**
     * Search the queued chunks list
     *
     * @param chunkId  chunkId to search
     * @param checksum checksum of chunk to search
     */
    public final boolean hasQueuedItem( long chunkId, String checksum ) {
        boolean found = false;

        if( queuedItems == null )
            return found;

        for( int i = 0; i < queuedItems.size(); ++i ) {
            // A null checksum on a queued chunk throws NullPointerException.
            if( ( ( Chunk ) queuedItems.elementAt( i ) ).chunkId == chunkId &&
                    ( ( Chunk )queuedItems.elementAt( i ) ).checksum.equals( checksum ) ) {
                found = true;
                return found;
            }
        }

        return found;
    }
    
    /**
     * Remove a chunk from queued chunks list
     *
     * @param chunk chunk to remeove
     */
    public final void removeQueuedItem( Chunk chunk ) {
        if( queuedItems != null )
            queuedItems.removeElement( chunk );
    }

    /**
     * Each record store feeds three lists by shareStatus. All takes every status except 4. Active
     * takes 1 and 3. Done takes 2, 3 and 4. A status-3 entry therefore sits in all three lists as
     * the same object.
     */
    private void initCacheVectors() {
        imageAll = new Vector();
        imageActive = new Vector();
        imageDone = new Vector();

        audioAll = new Vector();
        audioActive = new Vector();
        audioDone = new Vector();

        videoAll = new Vector();
        videoActive = new Vector();
        videoDone = new Vector();

        // One exception stops the loading of the remaining stores and is only logged. Lists filled
        // before it stay partly filled.
        try {
            Vector images;
            images = ( ( ImageLibraryStore )midlet.getRS( ( byte ) 6 ) ).getAllRecords();
            for( int i = 0; i < images.size(); i++ ) {
                FileEntry imageEntry = new FileEntry( ( MediaLibraryFile ) images.elementAt( i ) );
                if( ( ( MediaLibraryFile ) images.elementAt( i ) ).shareStatus != 4 )
                    imageAll.addElement( imageEntry );
                if( ( ( MediaLibraryFile ) images.elementAt( i ) ).shareStatus == 1
                        || ( ( MediaLibraryFile ) images.elementAt( i ) ).shareStatus == 3 )
                    imageActive.addElement( imageEntry );
                if( ( ( MediaLibraryFile ) images.elementAt( i ) ).shareStatus == 2
                        || ( ( MediaLibraryFile ) images.elementAt( i ) ).shareStatus == 3
                        || ( ( MediaLibraryFile ) images.elementAt( i ) ).shareStatus == 4 )
                    imageDone.addElement( imageEntry );
            }

            Vector audioFiles = new Vector();
            audioFiles = ( ( MusicLibraryStore )midlet.getRS( ( byte ) 7 ) ).getAllRecords();
            for( int i = 0; i < audioFiles.size(); i++ ) {
                FileEntry audioEntry = new FileEntry( ( MediaLibraryFile ) audioFiles.elementAt( i ) );
                if( ( ( MediaLibraryFile ) audioFiles.elementAt( i ) ).shareStatus != 4 )
                    audioAll.addElement( audioEntry );
                if( ( ( MediaLibraryFile ) audioFiles.elementAt( i ) ).shareStatus == 1
                        || ( ( MediaLibraryFile ) audioFiles.elementAt( i ) ).shareStatus == 3 )
                    audioActive.addElement( audioEntry );
                if( ( ( MediaLibraryFile ) audioFiles.elementAt( i ) ).shareStatus == 2
                        || ( ( MediaLibraryFile ) audioFiles.elementAt( i ) ).shareStatus == 3
                        || ( ( MediaLibraryFile ) audioFiles.elementAt( i ) ).shareStatus == 4 )
                    audioDone.addElement( audioEntry );
            }

            Vector videos = new Vector();
            videos = ( ( VideoLibraryStore )midlet.getRS( ( byte ) 8 ) ).getAllRecords();
            for( int i = 0; i < videos.size(); i++ ) {
                FileEntry videoEntry = new FileEntry( ( MediaLibraryFile ) videos.elementAt( i ) );
                if( ( ( MediaLibraryFile ) videos.elementAt( i ) ).shareStatus != 4 )
                    videoAll.addElement( videoEntry );
                if( ( ( MediaLibraryFile ) videos.elementAt( i ) ).shareStatus == 1
                        || ( ( MediaLibraryFile ) videos.elementAt( i ) ).shareStatus == 3 )
                    videoActive.addElement( videoEntry );
                if( ( ( MediaLibraryFile ) videos.elementAt( i ) ).shareStatus == 2
                        || ( ( MediaLibraryFile ) videos.elementAt( i ) ).shareStatus == 3
                        || ( ( MediaLibraryFile ) videos.elementAt( i ) ).shareStatus == 4 )
                    videoDone.addElement( videoEntry );
            }
        } catch( Exception e ) {
            logger.showMessage( new StringBuffer().append( "DataManager initialise all cache vectors : " ).append( e.toString() ).toString() );
        }
    }
    
    /**
     * Returns one of the cached lists
     *
     * @param mediaType which group of lists: 0 images, 1 audio, 2 videos
     * @param modus   0 for all, 1 for active, 2 for done
     * @return the list, or null for an unknown combination
     */
    public final Vector getCacheList( byte mediaType, byte modus ) {
        // Any combination other than 0 to 2 for both arguments gives null. Callers that use the
        // result directly then throw NullPointerException.
        switch( mediaType ) {
        case( 0 ) :
            switch( modus ) {
            case( 0 ) :
                return imageAll;
            case( 1 ) :
                return imageActive;
            case( 2 ) :
                return imageDone;
            }

            break;
        case( 1 ) :
            switch( modus ) {
            case( 0 ) :
                return audioAll;
            case( 1 ) :
                return audioActive;
            case( 2 ) :
                return audioDone;
            }

            break;
        case( 2 ) :
            switch( modus ) {
            case( 0 ) :
                return videoAll;
            case( 1 ) :
                return videoActive;
            case( 2 ) :
                return videoDone;
            }

            break;
        }

        return null;
    }
    
    
    /**
    * Searches a cached list for a file entry with the given full path
    *
    * @param fullPath full path to search for
    * @param mediaType which group of lists
    * @param modus which list of the group
    */
    public final FileEntry findCacheItem( String fullPath, byte mediaType, byte modus ) {
        FileEntry cacheEntry = null;
        Vector searchList = null;
        searchList = getCacheList( mediaType, modus );

        // Every entry visited is printed to standard output.
        for( int iterator = 0; iterator < searchList.size(); iterator++ ) {
            cacheEntry = ( FileEntry ) searchList.elementAt( iterator );
            System.out.println( new StringBuffer().append( "[DATAMGR] " ).append( cacheEntry.fullPath() ).toString() );
            if( cacheEntry.fullPath().equals( fullPath ) )
                return cacheEntry;
        }

        cacheEntry = null;
        return cacheEntry;
    }
    
    /**
     * Adds an entry to the all list
     *
     * @param cacheEntry to add
     * @param mediaType which group of lists
     */
    public final void addCacheItem( FileEntry cacheEntry, byte mediaType ) {

        Vector lstoWalk = getCacheList( mediaType, ( byte ) 0 );
        lstoWalk.addElement( cacheEntry );
    }
    
    /**
     * Checks whether a cached list holds an entry whose directory and file name
     * match the given path, ignoring case
     *
     * @param fullPathToSearch path to search for
     * @param mediaType which group of lists
     * @param modus which list of the group
     * @return true if found
     */
    public final boolean containsCacheItem( String fullPathToSearch, byte mediaType, byte modus ) {

        Vector lsWalker = getCacheList( mediaType, modus );

        for( int y = 0; y < lsWalker.size(); y++ ) {
            // Compares directory joined directly with fileName, so fullPathToSearch must use the
            // same separator placement.
            if( ( ( ( FileEntry )lsWalker.elementAt( y ) ).directory + ( ( FileEntry )lsWalker.elementAt( y ) ).fileName ).equalsIgnoreCase( fullPathToSearch ) )
                return true;
        }

        return false;
    }


    /**
     * Replaces the entry in the all list, adds it to the active list and,
     * for status 3, replaces it in the done list
     *
     * @param entry entry to update
     * @param mediaType which group of lists
     */
    public final void updateCacheItem( FileEntry entry, byte mediaType ) {
        Vector all = getCacheList( mediaType, ( byte ) 0 );
        Vector active = getCacheList( mediaType, ( byte ) 1 );
        Vector done = getCacheList( mediaType, ( byte ) 2 );

        // Entries are matched by part with ==, so only the first entry with an equal part is
        // replaced.
        for( int i = 0; i < all.size(); i++ ) {
            if( ( ( FileEntry ) all.elementAt( i ) ).part == entry.part ) {
                all.setElementAt( entry, i );

                break;
            }
        }

        // Appended with no duplicate check, so repeated calls add the entry to active again.
        active.addElement( entry );

        // The done list is touched only for status 3, and only an existing entry is replaced;
        // nothing is added to done.
        if( entry.status == 3 ) {
            for( int i = 0; i < done.size(); i++ ) {
                if( ( ( FileEntry ) done.elementAt( i ) ).part == entry.part ) {
                    done.setElementAt( entry, i );

                    return;
                }
            }
        }
    }
     
    /**
     * Replaces the entry in the all and done lists and removes it from the active list
     *
     * @param entry entry to move
     * @param mediaType which group of lists
     */
    public final void moveCacheItem( FileEntry entry, byte mediaType ) {
        Vector done = getCacheList( mediaType, ( byte ) 2 );
        Vector active = getCacheList( mediaType, ( byte ) 1 );
        Vector all = getCacheList( mediaType, ( byte ) 0 );

        for( int i = 0; i < all.size(); i++ ) {
            if( ( ( FileEntry ) all.elementAt( i ) ).part == entry.part ) {
                all.setElementAt( entry, i );

                break;
            }
        }

        for( int i = 0; i < active.size(); i++ ) {
            if( ( ( FileEntry ) active.elementAt( i ) ).part == entry.part ) {
                active.removeElementAt( i );

                break;
            }
        }

        // An entry missing from done is not added.
        for( int i = 0; i < done.size(); i++ ) {
            if( ( ( FileEntry ) done.elementAt( i ) ).part == entry.part ) {
                done.setElementAt( entry, i );

                return;
            }
        }
    }

    /** 
     * Removes an item from the All list.
     *
     * @param entry to remove 
     */
    public final void removeCacheItem( FileEntry entry, byte mediaType ) {
        Vector lsWalker = getCacheList( mediaType, ( byte ) 0 );

        for( int delAllLoop = 0; delAllLoop < lsWalker.size(); delAllLoop++ ) {
            if( ( ( FileEntry ) lsWalker.elementAt( delAllLoop ) ).part == entry.part ) {
                lsWalker.removeElementAt( delAllLoop );

                return;
            }
        }
    }


    /**
     * Removes an item from the active list.
     *
     * @param entry to remove
     */
    public final void removeActiveCacheItem( FileEntry entry, byte mediaType ) {
        Vector lsWalker = getCacheList( mediaType, ( byte ) 1 );

        for( int delAllLoop = 0; delAllLoop < lsWalker.size(); delAllLoop++ ) {
            if( ( ( FileEntry ) lsWalker.elementAt( delAllLoop ) ).part == entry.part ) {
                lsWalker.removeElementAt( delAllLoop );
                return;
            }
        }
    }

    /**
     * Removes an item from the done list.
     *
     * @param entry to remove
     */
    public final void removeDoneCacheItem( FileEntry entry, byte mediaType ) {
        Vector lsWalker = getCacheList( mediaType, ( byte ) 2 );

        for( int delAllLoop = 0; delAllLoop < lsWalker.size(); delAllLoop++ ) {
            if( ( ( FileEntry ) lsWalker.elementAt( delAllLoop ) ).part == entry.part ) {
                lsWalker.removeElementAt( delAllLoop );
                return;
            }
        }
    }

    /**
     * Replaces the entry in the all and active lists and removes it from the done list
     *
     * @param entry to drop
     * @param mediaType which group of lists
     */
    public final void dropCacheItem( FileEntry entry, byte mediaType ) {
        Vector done = getCacheList( mediaType, ( byte ) 2 );
        Vector active = getCacheList( mediaType, ( byte ) 1 );
        Vector all = getCacheList( mediaType, ( byte ) 0 );

        for( int i = 0; i < all.size(); i++ ) {
            if( ( ( FileEntry ) all.elementAt( i ) ).part == entry.part ) {
                all.setElementAt( entry, i );

                break;
            }
        }

        for( int i = 0; i < active.size(); i++ ) {
            if( ( ( FileEntry ) active.elementAt( i ) ).part == entry.part ) {
                active.setElementAt( entry, i );

                break;
            }
        }

        for( int i = 0; i < done.size(); i++ ) {
            if( ( ( FileEntry ) done.elementAt( i ) ).part == entry.part ) {
                done.removeElementAt( i );

                return;
            }
        }
    }

    public final void addCacheItemFromEntry( MediaLibraryFile mlFile , byte mediaType ) {
        Vector all = getCacheList( mediaType, ( byte ) 0 );
        Vector active = getCacheList( mediaType, ( byte ) 1 );
        Vector done = getCacheList( mediaType, ( byte ) 2 );
        FileEntry cacheEntryItem = null;

        cacheEntryItem = new FileEntry( mlFile );

        // Status 4 entries never enter the all list, matching the rule in initCacheVectors.
        if( cacheEntryItem.status != 4 ) {
            boolean replacedInAll = false;
            for( int j = 0; j < all.size(); j++ ) {
                if( ( ( FileEntry ) all.elementAt( j ) ).part == cacheEntryItem.part ) {
                    replacedInAll = true;
                    all.setElementAt( cacheEntryItem, j );
                    break;
                }
            }

            if( !replacedInAll )
                addCacheItem( new FileEntry( mlFile ), mediaType );
        }

        if( cacheEntryItem.status == 3 ) {
            boolean replacedInActive = false;
            for( int j = 0; j < active.size(); j++ ) {
                if( ( ( FileEntry ) active.elementAt( j ) ).part == cacheEntryItem.part ) {
                    replacedInActive = true;
                    active.setElementAt( cacheEntryItem, j );
                    break;
                }
            }

            if( !replacedInActive ) {
                // updateCacheItem appends to active and may replace an entry in done.
                updateCacheItem( new FileEntry( mlFile ), mediaType );
            }
        }
        // Done takes statuses 2, 3 and 4, as in initCacheVectors; an entry already there is replaced.
        if( cacheEntryItem.status >= 2 ) {
            boolean replacedInDone = false;
            for( int j = 0; j < done.size(); j++ ) {
                if( ( ( FileEntry ) done.elementAt( j ) ).part == cacheEntryItem.part ) {
                    replacedInDone = true;
                    done.setElementAt( cacheEntryItem, j );
                    break;
                }
            }

            if( !replacedInDone )
                done.addElement( cacheEntryItem );    // add it to the done list as well.
        }
    }
}
