/*
 * Uploads one queued chunk over HTTP. It queues the chunk, looks up the chunk's stored descriptor,
 * reads the chunk bytes, sends them, parses the server reply and reports the outcome to the server
 * through notifyCacheUrl. The chunk leaves the queue after a successful reply and after a parse
 * exception, while the early returns leave it queued.
 */
package unnamed;

import java.util.Vector;

import tv.mbit.j2me.MBitJava;

public final class ChunkUploader {
	public static boolean uploadChunk(final MBitJava app, final Chunk chunk) {
		boolean success = true;

		final Logger logger = app.getLogger();

		// Queued first, so the chunk stays queued on each early return below.
		app.getDataManager().addQueuedItem(chunk);
		ChunkHttpClient chunkHttpConnect = (ChunkHttpClient) app.getMBitPSConnect((byte) 0);
		SharedChunksStore sharedChunksStore = ((SharedChunksStore) app.getRS((byte) 5));
		
		String chunkDescriptor = null;
		
		chunkDescriptor = sharedChunksStore.getChunkInfo(chunk.checksum, "|");
		

		// A missing descriptor returns before the server is notified and before removeQueuedItem
		// runs.
		if (chunkDescriptor == null || chunkDescriptor.trim().equals("")) {
			logger.showMessage("[UploadChunkByHTTP] the chunkinfo is null!!");
			return false;
		}

		// The descriptor is split on '|'; element 0 is passed to getChunkStream along with element
		// 2 parsed as an int, so a descriptor with fewer than three parts throws here.
		Vector desc = StringUtils.split(chunkDescriptor, "|");

		byte[] chunkData = FileConnections.getChunkStream(logger, (String) desc.elementAt(0),
				Integer.parseInt((String) desc.elementAt(2)));

		logger.showMessage("Uploaded ChunkId: " + chunk.chunkId);
		String response = chunkHttpConnect.uploadChunk(chunk.chunkId, chunkData, chunk.checksum);

		ShareRequest shareRequest = (ShareRequest) app.getMBitCSConnect((byte) 3);

		// A transport error returns before any notify, leaving the chunk queued.
		if (response.startsWith("MBITPS_ERROR")) {
			logger.showMessage("ERROR [UploadChunkByHTTP] could not upload chunk due to network problems: "
					+ response);
			return false;
		}

		try {
			ShareXmlParser shareXMLParser = (ShareXmlParser) app.getXMLParser((byte) 5);

			SimpleResponse uploadResponse = shareXMLParser.parseUploadChunk(response);

			int notifyCode = 0;
			// A null parse result is a failure, like an error code: -1 is notified and
			// removeQueuedItem does not run.
			if (uploadResponse != null) {
				// parseInt throws on a non-numeric code, which lands in the catch below.
				if (Integer.parseInt(uploadResponse.code) == ApiStatus.successCode) {
					logger.showMessage(chunk.chunkId + " successful");
					notifyCode = 0;
					success = true;
				} else {
					logger.showMessage(chunk.toString());
					logger.showMessage("[UploadChunkByHTTP] error Upload " + uploadResponse);
					notifyCode = -1;
					success = false;
				}
			} else {
				logger.showMessage(chunk.toString());
				logger.showMessage("[UploadChunkByHTTP] Error parsing uploadChunk: " + uploadResponse);
				notifyCode = -1;
				success = false;
			}
			logger.showMessage("Notify");
			shareRequest.notifyCacheUrl(chunk.chunkId,notifyCode);

			if (success) {
				app.getDataManager().removeQueuedItem(chunk);
			}

		} catch (Exception e) {

			logger.showMessage("[UploadChunkByHTTP] start chunk upload: "
				+ "Error parsing uploadChunk response: " + e.toString());

			// The exception path notifies -1 like a failed reply, but unlike that path it also
			// removes the chunk from the queue.
			shareRequest.notifyCacheUrl(chunk.chunkId, -1);

			app.getDataManager().removeQueuedItem(chunk);

			success = false;
		}

		return success;
	}
}
