/*
 * Keeps podcast subscriptions in a record store, one record per channel: a header with the channel
 * id, its own record id, seven text fields and an episode count, followed by that many episode
 * entries. getPodcasts reads only the headers, and getEpisodes reads the entries of the first
 * record whose channel id matches. saveEpisodes, mergeEpisodes and updateEpisode each rebuild a
 * whole record in memory and overwrite it through the record manager. syncPodcasts reconciles
 * stored subscriptions with a CPS list by channel id, using deletePodcast and addPodcast.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;

/**
 * Channels are matched by their id field throughout, while rsid is the record id under which a
 * channel's record is updated and deleted; every store call goes through the storeManager
 * inherited from the base class.
 */
public final class SubscriptionStore extends PodcastStoreBase {
    /**
     * Replaced by a new vector on every getPodcasts call and handed to the caller, so a vector a
     * caller already holds is not changed by later reads.
     */
    private Vector podcasts;
    /**
     * Replaced by a new vector on every getEpisodes call, in the same way as podcasts.
     */
    private Vector episodes;

    /**
     * The manager supplies the record store, the record count and the add, update and delete calls
     * used by the methods below.
     */
    public SubscriptionStore(RecordStoreManager storeManager) {
    	super(storeManager);
    }
    
    /**
     * Returns all subscriptions from the database, or an empty vector if no subscriptions were
     * found. The actually Channel items are not populated.
     *
     * @return Vector of Channel elements
     */
    public final Vector getPodcasts() {
    		// A fresh vector per call; if reading fails part way, the channels read before the
    		// failure are still returned.
    		podcasts = new Vector();
            DataInputStream inputStream;
            ByteArrayInputStream in ;
            RecordEnumeration enumeration = null;

            try {
                    // The count check skips enumeration on an empty store, which leaves the empty
                    // vector as the result.
                    if (storeManager.getNumOfRecords() > 0) {
                    	// With no filter and no comparator, records come back in the store's own
                    	// order, and a channel appears once per record.
                    	enumeration = storeManager.recordStore.enumerateRecords(null, null, false);
                            while(enumeration.hasNextElement()) {
                                    in = new ByteArrayInputStream(enumeration.nextRecord());
                                    inputStream = new DataInputStream(in);
                                    
                                    long id;
                                    int recordId;
                                    String pTitle;
                                    String pDescription;
                                    String pLink;
                                    String pImage;
                                    String pAuthor;
                                    String pCategory;
                                    String pLanguage;

                                    // Fields are read in the exact order that addPodcast,
                                    // saveEpisodes, mergeEpisodes and updateEpisode write them, so
                                    // any change to the layout has to be made in all five places
                                    // and in getEpisodes.
                                    id = inputStream.readLong();
                                    recordId = inputStream.readInt();
                                    pTitle = inputStream.readUTF();
                                    pDescription = inputStream.readUTF();
                                    pLink = inputStream.readUTF();
                                    pImage = inputStream.readUTF();
                                    pAuthor = inputStream.readUTF();
                                    pCategory = inputStream.readUTF();
                                    pLanguage = inputStream.readUTF();
                                    // The episode count is discarded; each record gets its own
                                    // stream, so the episode bytes after it are simply left
                                    // unread.
                                    inputStream.readInt(); //count of ChannelItems

                                    // The returned channels carry header fields only; their
                                    // episodes have to be fetched separately with getEpisodes.
                                    Channel podcast = new Channel();
                                    podcast.id = id;
                                    podcast.rsid = recordId;
                                    podcast.title = pTitle;
                                    podcast.description = pDescription;
                                    podcast.link = pLink;
                                    podcast.imageUrl = pImage;
                                    podcast.author = pAuthor;
                                    podcast.category = pCategory;
                                    podcast.language = pLanguage;
                                    podcasts.addElement(podcast);

                                    in.close();
                                    inputStream.close();

                            }
                    }
            } catch (Exception e) {
                    // A read failure, such as a record shorter than the header, ends the whole
                    // scan rather than skipping that one record.
                    System.out.println("PodcastSubRSConnect getAllRecords " + e.toString());
            }


            return podcasts;
    }

    /**
     * Adds a subscription. The actual ChannelItem object are not stored
     * in the database.
     * @param podcast Podcast to be stored
     * @return recordId
     */
    public final int addPodcast(Channel podcast) {
            // A null channel stores nothing and returns -1.
            if (podcast != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

                    byte[] record = null;
                    int pRecordId;

                    // The next record id is taken before the record exists so that it can be
                    // written inside the record as rsid; getPodcasts reads it back, and deletes
                    // and updates use it to address this record.
                    pRecordId = storeManager.getNextRecordId();
                    
                    try {
                            dataOutputStream.writeLong(podcast.id);
                            dataOutputStream.writeInt(pRecordId);
                            // writeUTF throws on a null string, and only language gets an
                            // empty-string fallback here, so title, description, link, imageUrl,
                            // author and category have to be set on the channel.
                            dataOutputStream.writeUTF(podcast.title);
                            dataOutputStream.writeUTF(podcast.description);
                            dataOutputStream.writeUTF(podcast.link);
                            dataOutputStream.writeUTF(podcast.imageUrl);
                            dataOutputStream.writeUTF(podcast.author);
                            dataOutputStream.writeUTF(podcast.category);

                            if (podcast.language == null) {
                                    dataOutputStream.writeUTF("");
                            } else {
                                    dataOutputStream.writeUTF(podcast.language);
                            }

                            // A new subscription starts with zero episodes; saveEpisodes or
                            // mergeEpisodes later rewrites the record with its episode entries.
                            dataOutputStream.writeInt(0); //0 ChannelItem objects

                            dataOutputStream.flush();
                            record = byteArrayOutputStream.toByteArray();

                            byteArrayOutputStream.close();
                            dataOutputStream.close();
                    } catch (Exception e) {
                            System.err.println("PodcastByCatRSConnect adding " + e.toString());
                    }

                    // Returns the record id that addRecord reports for the stored bytes.
                    return (storeManager.addRecord(record, 0, record.length));
            } else {
                    return -1;
            }

    }
    
    /**
     * This method removes obsolete subscriptions if local store does not have them
     * and adds new local subscriptions fresh from the CPS.
     * 
     * Both callers pass the CPS list first and the stored list second, so a stored subscription
     * the CPS no longer lists is deleted, and a CPS subscription not yet stored is added.
     *
     * @param cpsPodcasts Subscriptions from the CPS
     * @param localPodcasts Subscriptions from the local database
     */
    public final void syncPodcasts(Vector cpsPodcasts, Vector localPodcasts) {
            // Example: CPS ids 1, 2, 3 and stored ids 2, 4 delete the record for 4, leave 2 as it
            // is, and add 1 and 3.
            Hashtable cpsTable = new Hashtable();

            for (int i = 0; i < cpsPodcasts.size(); i++) {
                    Channel element = (Channel) cpsPodcasts.elementAt(i);
                    // CPS subscriptions are keyed by channel id so that membership tests below
                    // are by id, not by object identity.
                    cpsTable.put(new Long(element.id), element);
            }
            
            // Deletions run before additions. localPodcasts itself is not changed, so the stored
            // table built next still holds the deleted channels, which does not matter because
            // none of their ids appear in the CPS list.
            for (int i = 0; i < localPodcasts.size(); i++) {
            	Channel sub = (Channel) localPodcasts.elementAt(i);
            	// A stored subscription whose id the CPS no longer lists is removed from the store
            	// under its own record id.
            	if(!cpsTable.containsKey(new Long(sub.id))){
            		/**
            		 * subscription in local database does not exist in CPS
            		 * delete subscription from local database
            		 * question: how is this situation handled if the user has
            		 * locally modified a subscription?
            		 */
            		deletePodcast(sub);
            	}
            }

            // Stored channels are keyed by id in the same way as the CPS table, so the addition
            // test below compares ids, not objects.
            Hashtable localTable = new Hashtable();

            for (int i = 0; i < localPodcasts.size(); i++) {
                    Channel element = (Channel) localPodcasts.elementAt(i);
                    localTable.put(new Long(element.id), element);
            }


            // With nothing stored, every CPS subscription is added.
            if (localTable.isEmpty()) {
                    for (int c = 0; c < cpsPodcasts.size(); c++) {
                            Channel sub = (Channel) cpsPodcasts.elementAt(c);
                            addPodcast(sub);
                    }

                    // Returns early because every CPS entry has just been added; the loop below
                    // would find no stored ids anyway.
                    return;
            }

            for (int i = 0; i < cpsPodcasts.size(); i++) {
                    Channel sub = (Channel) cpsPodcasts.elementAt(i);
                    // Only CPS subscriptions not yet stored are added; ones present on both
                    // sides are left untouched.
                    if (!localTable.containsKey(new Long(sub.id))) {
                    		/**
                    		 *  subscription in CPS does not exist in local database
                    		 */
                            addPodcast(sub);
                    }
            }
    }
    
    /**
     * Deletes a subscription.
     *
     * @param podcast
     */
    public final void deletePodcast(Channel podcast) {
            // An rsid of 0 means the caller's channel does not know its record, so the stored
            // channels are reread and the one with the same id supplies the rsid. Example: a CPS
            // channel with id 7 and rsid 0 is swapped for the stored copy with id 7, whose rsid is
            // then deleted.
            if (podcast.rsid == 0) {
                    Hashtable newTable = new Hashtable();
                    Vector sub = this.getPodcasts();

                    for (int i = 0; i < sub.size(); i++) {
                            Channel element = (Channel) sub.elementAt(i);
                            newTable.put(new Long(element.id), element);
                    }

                    // The lookup replaces the caller's channel with the stored copy; if several
                    // records share the id, the last one enumerated wins, because later puts
                    // overwrite earlier ones.
                    podcast = (Channel) newTable.get((new Long(podcast.id)));
            }

            // Only this record is removed; the channel's episodes live inside the same record, so
            // they go with it.
            storeManager.deleteRecord(podcast.rsid);
    }
    
    /**
     * Deletes each record by the rsid read from inside it, which is the value addPodcast embedded
     * from getNextRecordId.
     */
    public final void deleteAllPodcasts() {
    	// The full list is read before any deletion, so removing records does not disturb the
    	// iteration.
    	Vector localPodcasts = this.getPodcasts();
        for(int i=0; i<localPodcasts.size(); i++) {
        	Channel potentialSub = (Channel)localPodcasts.elementAt(i);
         	storeManager.deleteRecord(potentialSub.rsid);
        }
    }
    
    /**
     * @param podcast Channel
     * @return True if contains the Channel; false otherwise
     */
    public final boolean hasPodcast(Channel podcast) {
            // Membership is by channel id, read fresh from the store on each call, so a different
            // Channel object with the same id counts as present.
            Hashtable newTable = new Hashtable();
            Vector sub = this.getPodcasts();
            
            for(int i=0; i<sub.size(); i++) {
            	Channel element = (Channel)sub.elementAt(i);
            	newTable.put(new Long(element.id), element);
            }
                
            if (newTable.containsKey(new Long(podcast.id))) {
                    return true;
            } else {
                    return false;
            }
    }
    
    /**
     * Saves entire ChannelItem collection in specified Channel record. Every
     * episode is stored as not downloaded.
     * @param podcast Channel
     * @param chnItems Vector of episodes
     */
    public final void saveEpisodes(Channel podcast, Vector chnItems) {
            // A null list leaves the record untouched, while an empty list rewrites it with an
            // episode count of zero.
            if (chnItems != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

                    byte[] record = null;

                    try {
                            /* Writes a Channel object to the RMS */
                            dataOutputStream.writeLong(podcast.id);
                            // The channel's rsid is both written into the header and used as the
                            // target of the update at the end, so it has to be the channel's real
                            // record id, as getPodcasts supplies it.
                            dataOutputStream.writeInt(podcast.rsid);
                            dataOutputStream.writeUTF(podcast.title);
                            dataOutputStream.writeUTF(podcast.description);
                            // link and language fall back to empty strings here, whereas
                            // addPodcast gives a fallback only to language.
                            dataOutputStream.writeUTF(podcast.link == null ? "" : podcast.link);
                            dataOutputStream.writeUTF(podcast.imageUrl);
                            dataOutputStream.writeUTF(podcast.author);
                            dataOutputStream.writeUTF(podcast.category);
                            dataOutputStream.writeUTF(podcast.language == null ? "" : podcast.language);

                            // The count is written before the entries because getEpisodes reads
                            // exactly this many episode entries after the header.
                            dataOutputStream.writeInt(chnItems.size());
                    } catch (Exception e) {                    	
                    }
                    
                    // Writes each episode to the record
                    for (int i = 0; i < chnItems.size(); i++) {
                            ChannelItem item = (ChannelItem) chnItems.elementAt(i);

                            try {
                                    dataOutputStream.writeLong(item.itemId);
                                    dataOutputStream.writeUTF(item.title);
                                    dataOutputStream.writeUTF(item.description == null ? "" : item.description);
                                    dataOutputStream.writeUTF(item.url);
                                    dataOutputStream.writeUTF(item.fileName);
                                    // Every episode is written as not downloaded, whatever flag
                                    // the item carries; mergeEpisodes is the path that keeps old
                                    // flags.
                                    dataOutputStream.writeBoolean(false);

                                    // The size is stored as decimal text and turned back into a
                                    // long by Long.parseLong in getEpisodes; for example, 1048576
                                    // is stored as the string "1048576".
                                    dataOutputStream.writeUTF(String.valueOf(item.itemSize));
                                    dataOutputStream.writeUTF(item.sourceUrl);
                            } catch (Exception e) {
                                    System.err.println("PodcastSubRSConnect adding item " + e.toString());
                            }
                    }

                    try {
                            dataOutputStream.flush();
                            record = byteArrayOutputStream.toByteArray();

                            byteArrayOutputStream.close();
                            dataOutputStream.close();

                    } catch (Exception e) {
                            System.err.println("error closing podcastSubRSConnect " + e);
                    }

                    // The whole record is replaced, so any episodes previously stored for this
                    // channel that are not in chnItems are gone.
                    storeManager.updateRecord(podcast.rsid, record, 0);
            }
    }
    
    /**
     * Merges vectors sourceItems and oldChnItems and saves the resulting vector. 
     * Merge is done on the basis of the url present in the source and download items.
     *
     * @param podcast Channel 
     * @param sourceItems Vector of episodes
     * @param oldChnItems Vector of episodes
     */
    public final void mergeEpisodes(Channel podcast, Vector sourceItems,
        																								Vector oldChnItems) {
    	
            /*
             * Merges source and (older) download items --
             */
	
            Hashtable oldEpisodes = new Hashtable();
            
            // Old episodes are indexed by url; when two old items share a url, the later one in
            // the vector is kept.
            if (oldChnItems != null){
                    for (int i = 0; i < oldChnItems.size(); i++) {
                            oldEpisodes.put(((ChannelItem) oldChnItems.elementAt(i)).url, oldChnItems.elementAt(i));
                    }
            }
            
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

            byte[] record = null;

            // Writes feed
    		try {
    		    // The header is rebuilt from the passed channel, so its fields replace the stored
    		    // ones.
    		    dataOutputStream.writeLong(podcast.id);
    		    dataOutputStream.writeInt(podcast.rsid);
    		    dataOutputStream.writeUTF(podcast.title);
    		    dataOutputStream.writeUTF(podcast.description);
    		    dataOutputStream.writeUTF(podcast.link);
    		    dataOutputStream.writeUTF(podcast.imageUrl);
    		    dataOutputStream.writeUTF(podcast.author);
    		    dataOutputStream.writeUTF(podcast.category);
    		    if (podcast.language == null) {
    		            dataOutputStream.writeUTF("");
    		    } else {
    		            dataOutputStream.writeUTF(podcast.language);
    		    }
    		    // sourceItems is used here before the null check below, so a null source
    		    // vector throws here; the exception is caught and record stays null.
    		    dataOutputStream.writeInt(sourceItems.size());
    		} catch (Exception e) {
    			e.printStackTrace();
    		}

            // The record holds exactly the source episodes, in source order. Example: source urls
            // A, B, C and old urls A (downloaded) and D give a count of 3; A is taken from the old
            // item with its file name and downloaded flag, B and C are new and not downloaded, and
            // D is dropped.
            if (sourceItems != null) {
                    for (int i = 0; i < sourceItems.size(); i++) {
                            ChannelItem episode = (ChannelItem) sourceItems.elementAt(i);

                            if (oldEpisodes.containsKey(episode.url)) {
                                    // The whole old item is written, not just its flag, so its id,
                                    // title, description and file name win over the source values
                                    // for that url.
                                    ChannelItem old = (ChannelItem) oldEpisodes.get(episode.url);
                                    try {
                                            dataOutputStream.writeLong(old.itemId);
                                            dataOutputStream.writeUTF(old.title);
                                            dataOutputStream.writeUTF(old.description == null ? "" : old.description);
                                            dataOutputStream.writeUTF(old.url);
                                            dataOutputStream.writeUTF(old.fileName);
                                            dataOutputStream.writeBoolean(old.downloaded);

                                            dataOutputStream.writeUTF(String.valueOf(old.itemSize));
                                            dataOutputStream.writeUTF(old.sourceUrl);
                                    } catch (Exception ex) {
                                            System.err.println("PodcastByCatRSConnect refreshing " + ex.toString());
                                    }
                            } else {
                                    try {
                                            dataOutputStream.writeLong(episode.itemId);
                                            dataOutputStream.writeUTF(episode.title);
                                            dataOutputStream.writeUTF(episode.description == null ? "" : episode.description);
                                            dataOutputStream.writeUTF(episode.url);
                                            dataOutputStream.writeUTF(episode.fileName);
                                            // Episodes with no old counterpart start as not
                                            // downloaded.
                                            dataOutputStream.writeBoolean(false);

                                            dataOutputStream.writeUTF(String.valueOf(episode.itemSize));
                                            dataOutputStream.writeUTF(episode.sourceUrl);
                                    } catch (Exception ex) {
                                            System.err.println("PodcastSubRSConnect refreshing " + ex.toString());
                                    }
                            }
                    }
                    
                    try {
                            dataOutputStream.flush();
                            record = byteArrayOutputStream.toByteArray();

                            byteArrayOutputStream.close();
                            dataOutputStream.close();

                    } catch (Exception ex) {
                            System.err.println("error closing podcastSubRSConnect " + ex);
                    }
            }

            // Writes whatever record holds; when sourceItems is null it is still null here.
            storeManager.updateRecord(podcast.rsid, record, 0);
    }

    
    /**
     * Updates a single episode in the storage record.
     *
     * @param podcast Channel
     * @param episode ChannelItem
     */
    public final void updateEpisode(Channel podcast, ChannelItem episode) {

            // A null episode does nothing and leaves the record as it is.
            if (episode != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

                    byte[] record = null;

                    try {
                            dataOutputStream.writeLong(podcast.id);
                            dataOutputStream.writeInt(podcast.rsid);
                            dataOutputStream.writeUTF(podcast.title);
                            dataOutputStream.writeUTF(podcast.description);
                            dataOutputStream.writeUTF(podcast.link);
                            dataOutputStream.writeUTF(podcast.imageUrl);
                            dataOutputStream.writeUTF(podcast.author);
                            dataOutputStream.writeUTF(podcast.category);
                            if (podcast.language == null) {
                                    dataOutputStream.writeUTF("");
                            } else {
                                    dataOutputStream.writeUTF(podcast.language);
                            }

                            // The count comes from podcast.items, while the entries below come
                            // from the stored episodes, so the two sizes have to agree for
                            // getEpisodes to read the record back.
                            dataOutputStream.writeInt(podcast.items.size());
                    } catch (Exception e) {
                    }

                    //Updates a download episode; other episode items are copied directly
                    Vector old = getEpisodes(podcast.id);

                    // Stored episodes are reread and written back in their stored order, so no
                    // episode changes position.
                    for (int i = 0; i < old.size(); i++) {
                            ChannelItem item = (ChannelItem) old.elementAt(i);

                            // A stored entry is replaced only when both url and title match; every
                            // matching entry is replaced, and if none match, the episodes are
                            // written back unchanged under the new header.
                            if (item.url.equals(episode.url) && item.title.equals(episode.title)) {
                                    try { //write new episode item
                                            dataOutputStream.writeLong(episode.itemId);
                                            dataOutputStream.writeUTF(episode.title);
                                            dataOutputStream.writeUTF(episode.description == null ? "" : episode.description);
                                            dataOutputStream.writeUTF(episode.url);
                                            dataOutputStream.writeUTF(episode.fileName);
                                            // The replacement entry is written as downloaded
                                            // whatever episode.downloaded holds.
                                            dataOutputStream.writeBoolean(true);

                                            dataOutputStream.writeUTF(String.valueOf(episode.itemSize));
                                            dataOutputStream.writeUTF(episode.sourceUrl);
                                            
                                    } catch (Exception e) {
                                            System.err.println("PodcastSubRSConnect updating item " + e.toString());
                                    }
                            } else {//write old episode item
                                    try {
                                            dataOutputStream.writeLong(item.itemId);
                                            dataOutputStream.writeUTF(item.title);
                                            dataOutputStream.writeUTF(item.description == null ? "" : item.description);
                                            dataOutputStream.writeUTF(item.url);
                                            dataOutputStream.writeUTF(item.fileName);
                                            // Entries that do not match keep their stored
                                            // downloaded flag and every other field.
                                            dataOutputStream.writeBoolean(item.downloaded);

                                            dataOutputStream.writeUTF(String.valueOf(item.itemSize));
                                            dataOutputStream.writeUTF(item.sourceUrl);
                                    } catch (Exception e) {
                                            System.err.println("PodcastSubRSConnect updating item " + e.toString());
                                    }
                            }
                    }

                    try {
                            dataOutputStream.flush();
                            record = byteArrayOutputStream.toByteArray();

                            byteArrayOutputStream.close();
                            dataOutputStream.close();

                    } catch (Exception e) {
                            System.err.println("error closing podcastSubRSConnect " + e);
                    }

                    // Episodes were read by channel id but are written by rsid, so podcast.rsid
                    // has to be the record that holds podcast.id.
                    storeManager.updateRecord(podcast.rsid, record, 0);
            }
    }

    /**
     * Returns all ChanneItem objects for the specified subscription.
     *
     * @param id Channel id
     * @return Vector of ChannelItems for passed id. Empty Vector if no records found
     */
    public final Vector getEpisodes(long id) {
            int eachRecord = 0;
            DataInputStream inputStream;
            ByteArrayInputStream in;

            // Replaced on every call; a failure part way through returns the episodes read so far.
            episodes = new Vector();

            try {
                    if (storeManager.getNumOfRecords() > 0) {
                    	RecordEnumeration enumeration = storeManager.recordStore.enumerateRecords(null, null, false);
                            while(enumeration.hasNextElement()) {
            					in = new ByteArrayInputStream(enumeration.nextRecord());
            					inputStream = new DataInputStream(in);
                                    
                                    /* Reads a Channel object from the file */
                                    long pId = inputStream.readLong();
                                    int pRecordId = inputStream.readInt();
                                    String pTitle = inputStream.readUTF();
                                    String pDescription = inputStream.readUTF();
                                    String pLink = inputStream.readUTF();
                                    String pImage = inputStream.readUTF();
                                    String pAuthor = inputStream.readUTF();
                                    String pCategory = inputStream.readUTF();
                                    String pLanguage = inputStream.readUTF();
                                    // The header is read in full for every record to reach its
                                    // channel id and count; for a record that does not match, the
                                    // rest of the bytes are skipped by closing its stream.
                                    int pNumEpisodes = inputStream.readInt();

                                    /* Reads each episode of the matching Channel */
                                    if (id == pId) {
                                            for (int c = 0; c < pNumEpisodes; c++) {
                                                    long itmId = inputStream.readLong();
                                                    String pChnItemTitle = inputStream.readUTF();
                                                    String pChnItemDescription = inputStream.readUTF();
                                                    String pChnItemURL = inputStream.readUTF();
                                                    String pFileName = inputStream.readUTF();
                                                    boolean pDownloaded = inputStream.readBoolean();

                                                    String fileSize = inputStream.readUTF();
                                                    String sourceUrl = inputStream.readUTF();

                                                    // Long.parseLong undoes the decimal text written for
                                                    // the size; text that is not a number throws and
                                                    // ends the scan through the catch below.
                                                    ChannelItem episode = new ChannelItem(itmId, pChnItemTitle, pChnItemDescription,
                                                                    pChnItemURL, pFileName, pDownloaded, Long.parseLong(fileSize), sourceUrl);

                                                    episodes.addElement(episode);
                                            }
                                            in.close();
                                            inputStream.close();
                                            // Only the first record with this channel id is used,
                                            // and the scan stops there, so later records with the
                                            // same id are never read.
                                            break;
                                    }

                                    in.close();
                                    inputStream.close();
                            }
                    }
            } catch (Exception e) {
                    // On any read error an empty or partial vector is returned, the same result a
                    // channel with no episodes gives.
                    System.out.println("PodcastSubRSConnect getChnItemRecords " + e.toString());
                    e.printStackTrace();
            }


            return episodes;
    }
}
