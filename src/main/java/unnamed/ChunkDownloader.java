package unnamed;

import tv.mbit.j2me.MBitJava;

public final class ChunkDownloader {

    
    public static boolean downloadChunkByHttp(MBitJava mbj, WorkerThread threadTask, ChunkDownload chunkDownload) {
        boolean ret = false;
        Logger logger = mbj.getLogger();
        
        ChunkHttpClient chunkClient = null;
        byte[] chunkBody = null;
        String result = null;
        SimpleResponse responseObj = null;
        ChunkDownloadStore downFilesRS = null;

        chunkClient = (ChunkHttpClient) mbj.getMBitPSConnect((byte) 0);
        chunkBody = chunkClient.getChunk(chunkDownload.chunkId);
        if (chunkBody != null) {
            if (new String(chunkBody).startsWith("MBITPS_ERROR")) {
                logger.showMessage("[DownloadChunkByHTTP] Err CDL," + threadTask.getThreadId() + " Failed body");
                return ret;
            }
            String bodyChecksum = decodeChunkBody(chunkBody);

            if (bodyChecksum.equalsIgnoreCase(chunkDownload.checksum)) {

                // write the verified chunk body to its file
                FileConnections.writeToFile(logger, mbj.getChunkDownloadsPath() + "F" + chunkDownload.fileId + "_S" + chunkDownload.shareId + "_P" + chunkDownload.pos + ".mbitdat", chunkBody, (byte) 1);

                logger.showMessage("[DownloadChunkByHTTP] CDL " + threadTask.getThreadId() + " Notify " + chunkDownload.chunkId);
                result = ((ShareRequest) mbj.getMBitCSConnect((byte) 3)).notifyChunkUrl(chunkDownload.ticketId, chunkDownload.deviceId, 0);
                try {
                    if (result.startsWith("MBITCS_ERROR")) {
                        logger.showMessage("[DownloadChunkByHTTP] CDL " + threadTask.getThreadId() + " to network problems");
                    }
                    responseObj = ((ShareXmlParser) mbj.getXMLParser((byte) 5)).parseNotifyChunk(result);
                    if (responseObj != null) {
                        if (Integer.parseInt(responseObj.code) == 1000) {
                            downFilesRS = (ChunkDownloadStore) mbj.getRS((byte) 4);
                            chunkDownload.downloadStatus = 1;
                            downFilesRS.updateChunkDownload((int) chunkDownload.rsid, chunkDownload);
                            mbj.getDataManager().incrNumOfChunkDownloaded(chunkDownload.fileId, chunkDownload.shareId);
                            ret = true;
                            logger.showMessage("[DownloadChunkByHTTP] Download Success " + threadTask.getThreadId());
                        } else {
                            logger.showMessage("[DownloadChunkByHTTP] CDL " + threadTask.getThreadId() + " Err (" + responseObj.code + ") : " + responseObj.message);
                            downFilesRS = (ChunkDownloadStore) mbj.getRS((byte) 4);
                            chunkDownload.downloadBy = 0;
                            chunkDownload.ticketId = -1L;
                            downFilesRS.updateChunkDownload((int) chunkDownload.rsid, chunkDownload);
                        }
                    } else {
                        logger.showMessage("[DownloadChunkByHTTP] CDL " + threadTask.getThreadId() + " Err parsing notify");
                    }
                } catch (Exception e) {
                    logger.showMessage("[DownloadChunkByHTTP] CDL " + threadTask.getThreadId() + " catch " + e.toString());
                }
            } //checksum for received chunk was wrong
            else {
                result = ((ShareRequest) mbj.getMBitCSConnect((byte) 3)).notifyChunkUrl(chunkDownload.ticketId, chunkDownload.deviceId, -1);
                try {
                    if (result.startsWith("MBITCS_ERROR")) {
                        logger.showMessage("[DownloadChunkByHTTP] CDL," + threadTask.getThreadId() + " Err [notifyChunk] network problems");
                    }
                    responseObj = ((ShareXmlParser) mbj.getXMLParser((byte) 5)).parseNotifyChunk(result);
                    if (responseObj != null) {
                        if (Integer.parseInt(responseObj.code) == 1000) {
                            logger.showMessage("[DownloadChunkByHTTP] CDL " + threadTask.getThreadId() + " [notifyChunk]: successful!");
                        } else {
                            logger.showMessage("[DownloadChunkByHTTP] CDL " + threadTask.getThreadId() + " Err [notifyChunk]: " + responseObj.message);
                        }
                    } else {
                        logger.showMessage("[DownloadChunkByHTTP] CDL " + threadTask.getThreadId() + " Err [notifyChunk]: Err parsing");
                    }
                } catch (Exception e) {
                    logger.showMessage("[DownloadChunkByHTTP] CDL " + threadTask.getThreadId() + " Err [notifyChunk]: catch " + e.toString());
                }
            }
        } // no chunk body received from the proxy
        else {
            logger.showMessage("[DownloadChunkByHTTP] Err CDL " + threadTask.getThreadId() + " [notifyChunk] could not GetChunk from proxy");
        }

        return ret;
    }

    private static String decodeChunkBody(byte[] body) {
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
