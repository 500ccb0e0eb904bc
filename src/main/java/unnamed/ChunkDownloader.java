/*
 * Fetches one chunk over HTTP, checks it against its expected MD5 checksum, writes it to a file
 * and reports the result to the server. The body comes from the connection at index 0, the
 * notification goes through the ShareRequest at index 3, and the reply is parsed by the
 * ShareXmlParser at index 5. Only when the server accepts a success notification is the
 * ChunkDownload record marked done in store 4 and the file's downloaded-chunk counter raised.
 */
package unnamed;

import tv.mbit.j2me.MBitJava;

public final class ChunkDownloader {

    
    /**
     * Returns true only when the body arrived, matched the checksum, was written and the
     * notification got code 1000. Every other path logs and returns false. Exceptions inside the
     * notify blocks are caught and logged, not propagated.
     */
    public static boolean downloadChunkByHttp(MBitJava app, WorkerThread worker, ChunkDownload chunkDownload) {
        boolean ret = false;
        Logger logger = app.getLogger();
        
        ChunkHttpClient chunkClient = null;
        byte[] chunkBody = null;
        String result = null;
        SimpleResponse responseObj = null;
        ChunkDownloadStore chunkStore = null;

        chunkClient = (ChunkHttpClient) app.getMBitPSConnect((byte) 0);
        chunkBody = chunkClient.getChunk(chunkDownload.chunkId);
        if (chunkBody != null) {
            // The proxy reports failure inside the body itself, so a body starting with this
            // marker is rejected before hashing; the bytes are decoded with the platform charset
            // just for this test.
            if (new String(chunkBody).startsWith("MBITPS_ERROR")) {
                logger.showMessage("[DownloadChunkByHTTP] Err CDL," + worker.getThreadId() + " Failed body");
                return ret;
            }
            String bodyChecksum = computeChecksum(chunkBody);

            // The comparison ignores case. On a match the file is named
            // F<fileId>_S<shareId>_P<pos>.mbitdat, so fileId 7, shareId 3, pos 2 gives
            // F7_S3_P2.mbitdat under the chunk downloads path.
            if (bodyChecksum.equalsIgnoreCase(chunkDownload.checksum)) {

                // write the verified chunk body to its file
                FileConnections.writeToFile(logger, app.getChunkDownloadsPath() + "F" + chunkDownload.fileId + "_S" + chunkDownload.shareId + "_P" + chunkDownload.pos + ".mbitdat", chunkBody, (byte) 1);

                logger.showMessage("[DownloadChunkByHTTP] CDL " + worker.getThreadId() + " Notify " + chunkDownload.chunkId);
                // Status 0 reports a good chunk. If this returns null, startsWith below throws
                // inside the try and only the catch message is logged.
                result = ((ShareRequest) app.getMBitCSConnect((byte) 3)).notifyChunkUrl(chunkDownload.ticketId, chunkDownload.deviceId, 0);
                try {
                    if (result.startsWith("MBITCS_ERROR")) {
                        logger.showMessage("[DownloadChunkByHTTP] CDL " + worker.getThreadId() + " to network problems");
                    }
                    responseObj = ((ShareXmlParser) app.getXMLParser((byte) 5)).parseNotifyChunk(result);
                    if (responseObj != null) {
                        // A non-numeric code makes parseInt throw, which lands in the catch and
                        // leaves the record untouched.
                        if (Integer.parseInt(responseObj.code) == 1000) {
                            chunkStore = (ChunkDownloadStore) app.getRS((byte) 4);
                            // The record is rewritten under its rsid cast to int, so the stored
                            // copy keeps status 1.
                            chunkDownload.downloadStatus = 1;
                            chunkStore.updateChunkDownload((int) chunkDownload.rsid, chunkDownload);
                            app.getDataManager().incrNumOfChunkDownloaded(chunkDownload.fileId, chunkDownload.shareId);
                            ret = true;
                            logger.showMessage("[DownloadChunkByHTTP] Download Success " + worker.getThreadId());
                        } else {
                            logger.showMessage("[DownloadChunkByHTTP] CDL " + worker.getThreadId() + " Err (" + responseObj.code + ") : " + responseObj.message);
                            chunkStore = (ChunkDownloadStore) app.getRS((byte) 4);
                            // A rejection resets downloadBy to 0 and ticketId to -1 and saves
                            // them, leaving downloadStatus unchanged.
                            chunkDownload.downloadBy = 0;
                            chunkDownload.ticketId = -1L;
                            chunkStore.updateChunkDownload((int) chunkDownload.rsid, chunkDownload);
                        }
                    } else {
                        logger.showMessage("[DownloadChunkByHTTP] CDL " + worker.getThreadId() + " Err parsing notify");
                    }
                } catch (Exception e) {
                    logger.showMessage("[DownloadChunkByHTTP] CDL " + worker.getThreadId() + " catch " + e.toString());
                }
            } //checksum for received chunk was wrong
            else {
                // A mismatched body is never written. The server is told with status -1, and the
                // method returns false whatever it answers.
                result = ((ShareRequest) app.getMBitCSConnect((byte) 3)).notifyChunkUrl(chunkDownload.ticketId, chunkDownload.deviceId, -1);
                try {
                    if (result.startsWith("MBITCS_ERROR")) {
                        logger.showMessage("[DownloadChunkByHTTP] CDL," + worker.getThreadId() + " Err [notifyChunk] network problems");
                    }
                    responseObj = ((ShareXmlParser) app.getXMLParser((byte) 5)).parseNotifyChunk(result);
                    if (responseObj != null) {
                        if (Integer.parseInt(responseObj.code) == 1000) {
                            logger.showMessage("[DownloadChunkByHTTP] CDL " + worker.getThreadId() + " [notifyChunk]: successful!");
                        } else {
                            logger.showMessage("[DownloadChunkByHTTP] CDL " + worker.getThreadId() + " Err [notifyChunk]: " + responseObj.message);
                        }
                    } else {
                        logger.showMessage("[DownloadChunkByHTTP] CDL " + worker.getThreadId() + " Err [notifyChunk]: Err parsing");
                    }
                } catch (Exception e) {
                    logger.showMessage("[DownloadChunkByHTTP] CDL " + worker.getThreadId() + " Err [notifyChunk]: catch " + e.toString());
                }
            }
        } // no chunk body received from the proxy
        else {
            logger.showMessage("[DownloadChunkByHTTP] Err CDL " + worker.getThreadId() + " [notifyChunk] could not GetChunk from proxy");
        }

        return ret;
    }

    /**
     * Hashes the whole body with MD5 and hex-encodes the digest; a null body would throw at
     * body.length.
     */
    private static String computeChecksum(byte[] body) {
        Hash md = null;
        byte[] hash = null;

        md = new MD5Digest();
        // MD5 is 128 bits or 16 Bytes
        hash = new byte[md.getHashSize()];

        md.update(body, 0, body.length);
        md.doFinal(hash, 0);

        String s = new String(HexEncoder.encode(hash));
        return s;
    }
}
