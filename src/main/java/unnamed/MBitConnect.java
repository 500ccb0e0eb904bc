/*
 * postWithRetry wraps doPost and repeats it while the reply carries the error prefix. uploadChunk
 * runs three steps that must stay in this order. createChunkFile writes the bytes to a uniquely
 * numbered file under the storage directory. multipartFormat builds the part header naming that
 * file. After a 200 reply, deleteChunkFile removes the file. The file name returned by
 * createChunkFile links these steps, and both file methods synchronize on the instance.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Performs HTTP POSTs and multipart chunk uploads for one base URL; every failure is returned as a
 * value starting with "MBITPS_ERROR" rather than thrown, so callers test that prefix.
 */
public class MBitConnect{

    /** logUI */
    public Logger logger;
    /** base URL of the chunk proxy */
    public String baseUrl;
    /**
     * Directory prefix for temporary chunk files; file URLs are plain concatenations of it with a
     * bare name such as chunk_file000001.txt, so it has to end in a separator.
     */
    private final String basePath = StorageConfig.photosDir;

    public MBitConnect(String baseUrl, Logger logger){
        this.baseUrl = baseUrl;
        this.logger = logger;
    }


	/**
	 * Do connection and try again up to three times if the response is an error.
	 * @param url request URL
	 * @param requestBody post Request Body
	 * @return server response (same response as {@link #doPost(String, String)})
	 */
	public final byte[] postWithRetry(String url, String requestBody) {
		// The first attempt is made outside the loop, and only an error-prefixed reply starts
		// retries, so a good first reply costs one request.
		byte[] reqResult = doPost(url, requestBody);
		if (new String(reqResult).startsWith("MBITPS_ERROR")) {
			int tryCount = 0;
			// Up to three retries follow, so at most four requests. Each failed retry is followed
			// by a 1.5 s pause, and each doPost adds its own 600 ms delay: four failures take
			// about 4 × 0.6 + 3 × 1.5 = 6.9 s plus network time.
			while (tryCount < 3) {
				reqResult = doPost(url, requestBody);
				if (!new String(reqResult).startsWith("MBITPS_ERROR")) {
					return reqResult;
				}
				try {
					Thread.sleep(1500);
				} catch (Exception xe) {
				}
				tryCount++;
			}
			// After every retry fails, the last error reply is returned, not the first.
			return reqResult;
		} else {
			return reqResult;
		}
	}

	/**
	 * Do a http connection via POST method.
	 * @param url request URL
	 * @param requestBody post Request Body
	 * @return server response or a error message start with <code>"MBITPS_ERROR"</code>
	 */
	public final byte[] doPost(String url, String requestBody) {
        String userAgent = "Mozilla/4.0";
        String contentType = "application/x-www-form-urlencoded";
        HttpConnection httpconn = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        byte[] reqResult = null;
        ByteArrayOutputStream arrayOutput = null;

        logger.showMessage("Send Request: " + url + " " + requestBody);
        try {
        	// Every request waits 600 ms before connecting; an interrupt here lands in the generic
        	// catch and becomes an error value.
        	Thread.sleep(600);
            httpconn = (HttpConnection) Connector.open(url);
            httpconn.setRequestMethod(HttpConnection.POST);
            httpconn.setRequestProperty("User-Agent", userAgent);
            httpconn.setRequestProperty("Content-Type", contentType);
            httpconn.setRequestProperty("Content-Length", String.valueOf(requestBody.length()));
            httpconn.setRequestProperty("Connection", "close");
            outputStream = httpconn.openOutputStream();
            outputStream.write(requestBody.getBytes());

            // getResponseCode sends the request and waits for the status line. Any code other than
            // 200, redirects included, returns a value such as "MBITPS_ERROR - 404", and the
            // finally block still closes the connection.
            int resCode = httpconn.getResponseCode();
            logger.showMessage("[doConnectPost] ResponseCode " + requestBody + ": " + resCode);
            if (resCode != HttpConnection.HTTP_OK) {
                return ("MBITPS_ERROR - " + resCode).getBytes();
            }

            int chh;
            arrayOutput = null;
            arrayOutput = new ByteArrayOutputStream();
            inputStream = httpconn.openInputStream();

            int c = 0;
            int tot = 0;

            logger.showMessage("start read IOStream " + requestBody);
            logger.showMessage("httpconn.getLength() -> " + httpconn.getLength());
            // The body is read a byte at a time until end of stream, so the result does not depend
            // on getLength(), which is only logged and is -1 when the server sends no length.
            while ((chh = inputStream.read()) != -1) {
                arrayOutput.write(chh);
            }
            reqResult = arrayOutput.toByteArray();
            logger.showMessage("end read IOStream " + requestBody);

        } catch (InterruptedIOException ioe) {
            // Timeouts and other failures become the same prefixed value holding the exception
            // text, so callers can tell them apart only by that text.
            reqResult = ("MBITPS_ERROR - " + ioe.toString()).getBytes();
            if (reqResult != null) {
                logger.showMessage("doConnectPost Err: " + new String(reqResult));
            }
        } catch (Exception e) {
            reqResult = ("MBITPS_ERROR - " + e.toString()).getBytes();
            if (reqResult != null) {
                logger.showMessage("doConnectPost Err: " + new String(reqResult));
            }
        } finally {
        	logger.showMessage("finally " + requestBody);
            // Each resource is closed only if it was opened; because all closes share one try, a
            // failure while closing one skips the rest and is only logged.
            try {
                if(outputStream != null) {outputStream.close();}
                if(inputStream != null) {inputStream.close();}
                if(httpconn != null) {httpconn.close();}
                if(arrayOutput != null) {arrayOutput.close();}
            } catch (Exception e) {
            	logger.showMessage("doConnectPost f-clause " + e.toString());
            }
        }
        // Holds the full body on success or the error value set in a catch; the non-200 path has
        // already returned.
        return reqResult;
    }

	/**
	 * Upload the chunk to the portal as multipart form data.
	 * @param url Chunk upload URL
	 * @param chunk chunk data
	 * @return server response, else an error message starting with "MBITPS_ERROR".
	 */
	public final String uploadChunk(String url, byte[] chunk) {
		HttpConnection httpconn = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        String reqResult = null;
        String userAgent = "Mozilla/4.0";
        // Default temporary name; its characters 10 to 15 are the counter createChunkFile
        // increments, so the name must keep the form chunk_file plus six digits.
        String chunkName = "chunk_file000001.txt";
        String chunkField = "ChunkBody";
        Vector chunkParamVector = new Vector();
        // The only form parameter has an empty value; as the last element it becomes the file
        // part, so the raw chunk bytes written later are its content.
        chunkParamVector.addElement(new String(chunkField + "="));
        // The delimiter lines in the body and in finish are two dashes followed by this boundary,
        // so these strings must change together.
        String contentType = "multipart/form-data; boundary=---------------------------7d4a6d158c9";
        // Closing delimiter: a CRLF ending the chunk content, then the delimiter line with a
        // trailing "--".
        byte[] finish = "\r\n-----------------------------7d4a6d158c9--\r\n".getBytes();
        int contentLength = 0;

        try {
        	// The chunk is written to a file first. The returned name differs from
        	// chunk_file000001.txt when that file already exists, and this name is what the header
        	// carries and what deleteChunkFile removes.
        	chunkName = createChunkFile(chunk, chunkName);
            String head = multipartFormat(chunkParamVector, chunkName);
            byte[] headBytes = head.getBytes();
            httpconn = (HttpConnection) Connector.open(url);
            httpconn.setRequestMethod(HttpConnection.POST);
            httpconn.setRequestProperty("User-Agent", userAgent);
            httpconn.setRequestProperty("Content-Type", contentType);

	        // Content-Length is the exact sum of the three arrays written below, e.g. a 1000-byte
	        // chunk gives headBytes.length + 1000 + finish.length; writing anything else in
	        // between would break it.
	        contentLength = headBytes.length + chunk.length + finish.length;
            httpconn.setRequestProperty("Content-Length", String.valueOf(contentLength));
            outputStream = httpconn.openOutputStream();

            outputStream.write(headBytes);
            outputStream.write(chunk);
            outputStream.write(finish);

            int resCode = httpconn.getResponseCode();
            if (resCode == HttpConnection.HTTP_OK) {
                StringBuffer response;
                response = new StringBuffer();
                // Each reply byte is cast to a char, so a byte above 127 becomes the Latin-1
                // character of the same value.
                inputStream = httpconn.openDataInputStream();
                int ch;

                while ((ch = inputStream.read()) != -1) {
                    response.append((char) ch);
                }

                reqResult = response.toString();
                // The temporary file is removed only on this path, after a 200 reply has been
                // read; the other return and exception paths leave it in place.
                deleteChunkFile(chunkName);
                if (reqResult != null) {
                    return reqResult;
                } else {
                	logger.showMessage("ERROR Response Upload Chunk isNull");
                    throw new Exception("http not ok");
                }

            } else {
            	logger.showMessage("ERROR HttpConnection.HTTP_OK, Code: " + resCode);
                // Returned from inside try, so the finally block still closes the connection and
                // streams.
                return ("MBITPS_ERROR - " + resCode);
            }
        } catch (Exception e) {
            // An exception while opening the connection, writing or reading becomes the prefixed
            // error text returned at the end.
            reqResult = ("MBITPS_ERROR - " + e.toString());
            if (reqResult != null) {
            	logger.showMessage("[MBitPSConnect] connectMultipart response: " + reqResult);
            }
        } finally {
            try {
                if(outputStream != null) {outputStream.close();}
                if(inputStream != null) {inputStream.close();}
                if(httpconn != null) {httpconn.close();}
            } catch (Exception e) {
            	logger.showMessage("[MBitPSConnect] connectMultipart f-clause " + e.toString());
            }
        }
        return reqResult;
	}
	
	
	/**
	 * temporary chunk file must be deleted after uploading the chunk.
	 * and a file name should be diffrent from others, if chunk file is existed, then
	 * the number in the name is increased until a free name is found.
	 * @param fileContent chunk data
	 * @param fileName a name of temporary chunk file
	 * @return a filename of temporary chunk file
	 */
	private synchronized String createChunkFile(byte[] fileContent, String fileName) {
        FileConnection conn = null;
        DataOutputStream outStream = null;
        try {
        	// Connector.open without a mode opens the file for reading and writing.
        	conn = (FileConnection) Connector.open(basePath + fileName);
            // Probes names until one is free. Each pass closes the existing file, bumps the
            // counter and reopens: with chunk_file000001.txt and chunk_file000002.txt present, the
            // result is chunk_file000003.txt.
            while (conn.exists()) {
            	conn.close();
                // Characters 10 to 15 are the digits after the ten-character prefix chunk_file; a
                // name of another shape makes substring or parseInt throw, which the catch below
                // logs.
                String str = fileName.substring(10, 16);
                int chunkNum = Integer.parseInt(str);
                chunkNum++;
                fileName = "chunk_file";

                // Left-pads with zeros to six digits: for chunkNum 12 the loop runs for index 6
                // down to 3, adding four zeros, giving 000012.
                for (int index = 6; index > Integer.toString(chunkNum).length(); index--) {
                    fileName = fileName + "0";
                }

                fileName = fileName + chunkNum + "";
                fileName = fileName + ".txt";
                conn = (FileConnection) Connector.open(basePath + fileName, Connector.READ_WRITE);
            }

            if (!conn.exists()) {
            	conn.create();
            }

            if (!conn.canWrite()) {
            	conn.setWritable(true);
            }

            if (!conn.exists()) {
                conn.create();
            }

            // The whole chunk is written and flushed, and stream and connection are closed here on
            // success; the catch below closes them on failure.
            outStream = conn.openDataOutputStream();
            int fileLen = fileContent.length;
            outStream.write(fileContent, 0, fileLen);
            outStream.flush();
            outStream.close();

            conn.close();


        } catch (Exception e) {
            // Errors are logged and the file is closed; the returned name is used for upload even
            // if the file was not written.
            logger.showMessage("[MBitPSConnect] createChunkFile: " + e.toString());
            try {
                if (outStream != null) {
                    outStream.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ce) {
            	logger.showMessage("[MBitPSConnect] createChunkFile f-clause " + ce.toString());
            }
        }
        // The possibly renumbered name goes back to uploadChunk, which uses it for both the header
        // and deleteChunkFile.
        return fileName;
    }

	/**
	 * Format a multipart chunk file.
	 * @param paramVector original chunk data
	 * @param fName a name of chunk file
	 * @return multipart chunk file
	 */
	private String multipartFormat(Vector paramVector, String fName) {
        StringBuffer httpBody = new StringBuffer("");
        if (fName.startsWith("/")) {
            fName = fName.substring(1, fName.length());
        }

        String boundary = "-----------------------------7d4a6d158c9";
        try {
            // Each element must have the form name=value; the text before the first '=' names the
            // part and the rest is its content. A missing '=' makes substring throw, and the body
            // built so far is returned after logging.
            for (int index = 0; index < paramVector.size(); index++) {
                String str = (String) paramVector.elementAt(index);
                httpBody.append("\r\n" + boundary + "\r\n");
                httpBody.append("Content-Disposition: form-data; name=\"");

                //the last parameter in the vector is the file part, unless it is a copyright field
                if (index == paramVector.size() - 1){ 
                	// Only the last element can become a file part, and only when it does not
                	// start with ChCopyright; that case and all earlier elements are written as
                	// text/plain parts.
                	if (!((String) paramVector.elementAt(index)).startsWith("ChCopyright")) {
                		httpBody.append(str.substring(0, str.indexOf('=')));
                		httpBody.append("\"");
                		httpBody.append("; filename=\"");
                		httpBody.append(fName + "\"");
                		httpBody.append("\r\n");
                		httpBody.append("Content-Type: ");

                		String ext = "";
                		// The extension is the text after the last dot, e.g. chunk_file000002.txt
                		// gives txt; a name without a dot yields the whole name.
                		int l_pos = fName.lastIndexOf('.');
                		ext = fName.substring(l_pos + 1, fName.length());

                		// The MIME table is initialized on every call before the lookup; an
                		// extension not in it appends the text null, as StringBuffer does for a
                		// null String.
                		MimeTypes.initMimeTypes();
                		Hashtable mimeList = MimeTypes.getMimeTypes();
                		String mimeType = (String) mimeList.get(ext);

                		httpBody.append(mimeType);
                		httpBody.append("\r\n");
                		httpBody.append("Content-Transfer-Encoding: binary\r\n\r\n");
                		// For the upload's ChunkBody= this appends nothing, so the header ends on
                		// the blank line and the caller's raw bytes follow directly.
                		httpBody.append(str.substring(str.indexOf('=') + 1, str.length()));
                	}else{
                		httpBody.append(str.substring(0, str.indexOf('=')));
                		httpBody.append("\"\r\n");
                		httpBody.append("Content-type: text/plain");
                		httpBody.append("\r\n\r\n");
                		httpBody.append(str.substring(str.indexOf('=') + 1, str.length()));
                	}
                //...else use a string
                } else{
                    httpBody.append(str.substring(0, str.indexOf('=')));
                    httpBody.append("\"\r\n");
                    httpBody.append("Content-type: text/plain");
                    httpBody.append("\r\n\r\n");
                    httpBody.append(str.substring(str.indexOf('=') + 1, str.length()));
                }
            }
        } catch (Exception e) {
        	logger.showMessage("[MBitPSConnect] multipartFormat error: " + e.toString());
        }
        // The body begins with a CRLF before the first delimiter and has no closing delimiter;
        // uploadChunk appends that after the chunk.
        return httpBody.toString();
    }
	
	/**
	 * Removes the temporary file if present; errors are only logged, so a failed delete does not
	 * change the upload result.
	 */
	private synchronized void deleteChunkFile(String chunkName) {
        FileConnection conn = null;
        try {
        	conn = (FileConnection) Connector.open(basePath + chunkName);
            if (conn.exists()) {
                conn.delete();
            }
            conn.close();
        } catch (Exception e) {
            logger.showMessage("[MBitPSConnect] deleteChunkFile: " + e.toString());
        }
    }

}
