/*
 * Turns a chosen search result into a queued download. startDownload refuses a result that is
 * already downloading, then fetches the share's metadata and parses it. On result code 1000 it
 * stores one FileDownload record, plus one ChunkDownload record per chunk, in their record stores.
 * It then registers the download with the data manager as a current download and as a pending
 * task. Failures end in an error alert and a log entry instead of an exception, and code 3009 also
 * asks the server to unshare the file.
 */
package unnamed;

import java.util.Vector;

import tv.mbit.j2me.MBitJava;

/**
 * Performs preprocessing like getting metadata before file download
 */
public final class FileDownloadPreprocessing {

    /**
     * Makes the network request, the parse and the record store writes on the caller's thread, and
     * reports to the user only through alerts.
     */
    public static void startDownload(MBitJava app,
            SearchResult searchResult) {
        Logger logger = app.getLogger();

        // A result that is already downloading is refused before any network request is made.
        if (app.isDownloadAlready(searchResult)) {
            UiCommands.showAlert("Error",
                    "You are already downloading this file.", null,
                    2);
        } else {
            if (searchResult != null) {
                String metadata = "";
                ShareRequest shareCnt = (ShareRequest) app.getMBitCSConnect((byte) 3);
                // The reply is either a string starting with MBITCS_ERROR or share XML; the prefix
                // test below tells the two apart.
                metadata = shareCnt.getShareUrl(searchResult.shareId);
                logger.log("[FileDownloadPreprocessing.doPreprocessing]" + "getShare:\n" + metadata);

                try {
                    String errorMsg = "Download could not start. Please try again.";
                    // A transport error skips parsing and shows a network-specific message.
                    if (metadata.startsWith("MBITCS_ERROR")) {
                        try {
                            //pause briefly before reporting the network error
                            Thread.sleep(500);
                        } catch (Exception ex) {
                        } //ignore
                        UiCommands.showAlert("Error", "Download cannot start due to some network problems. Please try again.", null, 2);
                    } else {
                        ShareXmlParser rsp = (ShareXmlParser) app.getXMLParser((byte) 5);
                        ShareXmlSchema result = rsp.parseShare(metadata);
                        // A null result means the metadata could not be parsed.
                        if (result != null) {
                            // The share code is carried in code; 1000 means success, and a
                            // non-numeric value falls into the generic catch.
                            int code = Integer.parseInt(result.code);
                            if (code == 1000) {
                                FileMetadata data = result.shareData;
                                if (data != null) {
                                    //only proceed when the share has chunks
                                    if (data.chunkCount() != 0) {
                                        Vector chunks = data.chunks;

                                        //add a download into rsFileDownload and rsChunkDownload
                                        FileDownloadStore fileDownloadsStore = ((FileDownloadStore) app.getRS((byte) 3));
                                        // The record id comes from getNextRecordId on the same
                                        // store the record is then added to; chunks.size() is
                                        // passed as the chunk count.
                                        FileDownload fileToDown = new FileDownload(
                                                fileDownloadsStore.getNextRecordId(),
                                                data.fileId,
                                                data.shareId,
                                                (byte) 0,
                                                data.fileName,
                                                data.mimeType,
                                                chunks.size());
                                        //add into rsFileDownloadStore
                                        fileDownloadsStore.addFileDownload(fileToDown);
                                        ChunkDownloadStore chunkDownloadsStore = ((ChunkDownloadStore) app.getRS((byte) 4));
                                        Chunk tmpChnk;
                                        // Creates one ChunkDownload per chunk, each with its
                                        // position, checksum and chunk id from the metadata; a
                                        // share with three chunks gives three records.
                                        for (int i = 0; i < chunks.size(); i++) {
                                            tmpChnk = ((Chunk) chunks.elementAt(i));
                                            // All chunks share the file id and share id of the
                                            // parent download, which links them to it.
                                            ChunkDownload chnkToDown = new ChunkDownload(chunkDownloadsStore.getNextRecordId(), data.fileId, data.shareId, tmpChnk.pos, tmpChnk.checksum, tmpChnk.chunkId);
                                            ///add chunk download into ChunkDownloadStore
                                            chunkDownloadsStore.addChunkDownload(chnkToDown);
                                        }
                                        //Add a download info into DataManager
                                        DownloadInfo dinfo = new DownloadInfo(data.fileId,
                                                data.shareId,
                                                data.fileName,
                                                data.chunkCount(),
                                                data.mimeType);
                                        // The data manager is updated only after every record has
                                        // been stored, so an exception in the loop leaves no
                                        // in-memory download entry.
                                        app.getDataManager().addCurrentDownload(dinfo);
                                        //Add file download info into DataManager
                                        app.getDataManager().addPendingTask(fileToDown);
                                        // This success alert passes 3, while the error alerts pass
                                        // 2.
                                        UiCommands.showAlert("Info", "Your file has been added to My Downloads.", null, 3);
                                    } else {
                                        // Code 1000 with zero chunks is still treated as a
                                        // failure.
                                        UiCommands.showAlert("Error", errorMsg, null, 2);
                                        logger.log(
                                                "FileDownloadPreprocessing doPreprocessing: Unable to get chunk information of share!");
                                    }
                                } else {
                                    UiCommands.showAlert("Error", errorMsg, null, 2);
                                    logger.log(
                                            "FileDownloadPreprocessing doPreprocessing: Error getting metadata of share!");
                                }
                            } else {
                                // For any code other than 1000, the code and message are logged
                                // and then the code picks which alert to show.
                                logger.log("result.getCode() : " + result.code);
                                logger.log("result.getMessage() : " + result.message);
                                // Code 3009 sends an unshare request for the result's share id and
                                // file id. Its outcome is only logged, and the user sees the
                                // generic failure alert either way.
                                if (Integer.parseInt(result.code) == 3009) {
                                    logger.log("--- Try To cancel download ---");
                                    ShareRequest shareCnntct = (ShareRequest) app.getMBitCSConnect((byte) 3);
                                    long shareId = searchResult.shareId;
                                    long fileId = searchResult.fileId;
                                    String cancel = shareCnntct.unshareUrl(shareId, fileId);
                                    if (cancel.startsWith("MBITCS_ERROR")) {
                                        logger.log("ERROR try cancel: " + cancel);
                                    } else {
                                        logger.log("Success cancel download: " + cancel);
                                    }
                                    UiCommands.showAlert(
                                            "Error",
                                            "Download could not start. Please try again.",
                                            null, 2);
                                } else if (!NetworkConfig.isMainBrand && Integer.parseInt(result.code) == 9001) {
                                    UiCommands.showAlert(
                                            "Error",
                                            "Download could not start. Sorry, we failed to charge to your account. Please contact Acme Mobile Customer Service.",
                                            null, 2);
                                } else {
                                    UiCommands.showAlert("Error", errorMsg, null, 2);
                                }
                                // Logged for every code other than 1000, after whichever alert was
                                // shown.
                                logger.log("FileDownloadPreprocessing doPreprocessing, error getting share: " + result.message);
                            }
                        } else {
                            UiCommands.showAlert("Error", errorMsg, null, 2);
                            logger.log("FileDownloadPreprocessing: Error with parsing.");
                        }
                    }
                } catch (Exception ex) {
                    // Catches anything thrown between parsing and record storage, including
                    // NumberFormatException from a non-numeric code.
                    UiCommands.showAlert("Error",
                            "Download could not start. Please try again.",
                            null, 2);

                    logger.log("FileDownloadPreprocessing doPreprocessing: " + ex.toString());
                }
            } else {
                // Reached only when searchResult is null and isDownloadAlready returned false for
                // it.
                UiCommands.showAlert("Error",
                        "Download could not start because search was unsuccessful. Please try again.",
                        null, 2);
                logger.log("FileDownloadPreprocessing doPreprocessing: searchResult == null");
            }
        }
    }

}
