package unnamed;

/**
 * The ChunkHttpClient is a MBitConnect implementation for chunk upload and
 * download.
 *
 */
public final class ChunkHttpClient extends MBitConnect {

    /**
     * Creates chunk client with given base URL and logger.
     *
     * @param baseUrl base URL of the chunk proxy
     * @param logger logger
     */
    public ChunkHttpClient(String baseUrl, Logger logger) {
        super(baseUrl, logger);
    }

    //////////////////////////////////////////////////////////////////////////
    // CHUNK  operations to perform
    //////////////////////////////////////////////////////////////////////////
    /**
     * Uploads chunk data
     *
     * @param id chunk id
     * @param data data
     * @param hash chunk checksum
     * @return result
     */
    public final String uploadChunk(long id, byte[] data, String hash) {
        // The id and checksum go in the query string and the chunk bytes go in the request body;
        // the hash is appended without URL encoding.
        String url = this.baseUrl + "UploadChunk?" + "ChunkId=" + id
                + "&" + "ChunkChecksum=" + hash;
        return uploadChunk(url, data);
    }

    /**
     * Retrieves bit stream representing chunk given by id
     *
     * @param id chunk
     * @return bit stream
     */
    public final byte[] getChunk(long id) {
        // Unlike uploadChunk, the id is sent as a POST body and the request is retried.
        String url = this.baseUrl + "GetChunk";
        String requestString = "ChunkId=" + id;
        return postWithRetry(url, requestString);
    }
}
