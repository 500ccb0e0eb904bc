/*
 * Sends HTTP and HTTPS requests and returns the response body as a string, reporting failures as
 * strings that start with MBITCS_ERROR instead of throwing. fetch performs a GET through doConnect
 * or doConnectHttps. postForShare performs a form POST through doPostForShare, sending a request
 * prefix followed by a local file. Both public wrappers retry failed results. Every method logs
 * through the logger field, so it must be non-null; the constructor stores url and sessionId, but
 * these methods take their url as a parameter.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Remote Connection Class
 */

public class RemoteConnection {
  public String url;
  public Logger logger;
  public long sessionId;

  public RemoteConnection(String url, long sessionId, Logger logger) {
    this.url = url;
    this.sessionId = sessionId;
    this.logger = logger;
  } // constructor

  /**
   * Retries only when the first result starts with MBITCS_ERROR, allowing four attempts in all
   * with a 1.5 s pause after each failed retry. Four failures therefore spend 4.5 s sleeping on
   * top of connection time. The last response is returned whether or not it is an error.
   */
  public final String fetch(String url, boolean secure) {
    String connectResponse = null;

    if (secure) {
      connectResponse = this.doConnectHttps(url);
    }
    else {
      connectResponse = this.doConnect(url);
    }

    if (connectResponse.startsWith("MBITCS_ERROR")) {
      for (int i = 0; i < 3; i++) {
        if (secure) {
          connectResponse = this.doConnectHttps(url);
        }
        else {
          connectResponse = this.doConnect(url);
        }

        if (connectResponse.startsWith("MBITCS_ERROR")) {
          try {
            // An interrupt during the pause is ignored and the loop continues.
            Thread.sleep(1500L);
          }
          catch (Exception ex1) {
          }
        }
        else {
          break;
        }

      }
    }
    else {
      // OK response
    }

    return connectResponse;
  }

  /**
   * Performs a GET and reads the whole body. A non-200 status becomes "MBITCS_ERROR - " plus the
   * code, e.g. "MBITCS_ERROR - 404", and any exception becomes the same prefix plus the exception
   * text.
   */
  private String doConnect(String url) {
    InputStream is = null;
    HttpConnection huc = null;
    byte[] buffer = null;
    String resBody = "";
    String response = "";
    ByteArrayOutputStream bs = null;
    int ntries = 0;
    int responseCode = 0;

    // fetch passes the caller's original url on every attempt, so each retry encodes it afresh.
    url = StringUtils.urlEncode(url);

    response = "";
    resBody = null;

    this.logger.showMessage("[doConnect] url: " + url);
    System.out.println("[doConnect] url: " + url);

    try {
      // This 600 ms pause precedes every GET, so each retry in fetch adds it as well.
      Thread.sleep(600L);
      huc = (HttpConnection) Connector.open(url);
      // Asks the server to close the connection after this response.
      huc.setRequestProperty("Connection", "close");

      responseCode = huc.getResponseCode();
      this.logger.showMessage("[doConnect] Response Code: " + responseCode);
      if (responseCode != HttpConnection.HTTP_OK) {
        this.logger.showMessage("Error HttpConnection.HTTP_OK " + responseCode);
        response = "MBITCS_ERROR - " + responseCode;
      }
      else {
        is = huc.openInputStream();
        bs = new ByteArrayOutputStream();
        int read = 1;
        // Reads one byte per call until end of stream; the body is then decoded with the platform
        // default encoding.
        while (read != -1) {
          buffer = new byte[1];
          if ((read = is.read(buffer)) != -1) {
            bs.write(buffer, 0, read);
          }
        }

        buffer = bs.toByteArray();
        resBody = new String(buffer, 0, buffer.length);

        response = resBody;
      }
    }
    catch (NullPointerException e) {
      response = "MBITCS_ERROR - " + e.toString();

      // send exception back
      if (response != null) {
        this.logger.showMessage("[MBitCSConnect] Exception doConnect response: " + response);
      }
      else {
        this.logger.showMessage("[MBitCSConnect] Exception response null " + e.toString());
      }
    }
    catch (Exception e) {
      response = "MBITCS_ERROR - " + e.toString();

      // send exception back
      if (response != null) {
        this.logger.showMessage("[MBitCSConnect] Exception doConnect response: " + response);
      }
      else {
        this.logger.showMessage("[MBitCSConnect] Exception response null " + e.toString());
      }
    }
    finally {
      // Closes stream, connection and buffer; a failure here is only logged and leaves the
      // returned response unchanged.
      try {
        if (is != null) {
          is.close();
        }

        if (huc != null) {
          huc.close();
        }

        if (bs != null) {
          bs.close();
        }
      }
      catch (Exception fex) {
        this.logger.showMessage("[MBitCSConnect][doConnect] f-clause " +
            fex.toString());
      }
    }

    return response;
  }

  /**
   * Same flow as doConnect over HTTPS, without the pause or the Connection header.
   */
  private String doConnectHttps(String url) {
    InputStream is = null;
    HttpsConnection huc = null;
    byte[] buffer = null;
    String uri = "";
    String resBody = "";
    String response = "";
    ByteArrayOutputStream bs = null;
    int ntries = 0;
    int responseCode = 0;

    url = StringUtils.urlEncode(url);

    uri = "https" + url.substring(4, url.length());

    response = "";
    resBody = null;

    System.out.println("[doConnect] urls: " + uri);

    try {
      // send request
      huc = (HttpsConnection) Connector.open(uri);
      responseCode = huc.getResponseCode();
      if (responseCode != HttpConnection.HTTP_OK) {
        this.logger.showMessage("Error HttpConnection.HTTP_OK " + responseCode);
        response = "MBITCS_ERROR - " + responseCode;
      }
      else {
        is = huc.openInputStream();
        bs = new ByteArrayOutputStream();
        int read = 1;
        while (read != -1) {
          buffer = new byte[1];
          if ((read = is.read(buffer)) != -1) {
            bs.write(buffer, 0, read);
          }
        }

        buffer = bs.toByteArray();
        resBody = new String(buffer, 0, buffer.length);

        // send response back
        response = resBody;
      }
    }
    catch (IOException e) {
      // IOExceptions are also printed with their stack trace to the console.
      e.printStackTrace();
      this.logger.showMessage("[MBitCSConnect] IOException: " + e.toString());
      response = "MBITCS_ERROR - " + e.toString();
      this.logger.showMessage("Response: " + response);
    }
    catch (Exception e) {
      response = "MBITCS_ERROR - " + e.toString();

      // send exception back
      if (response != null) {
        this.logger.showMessage("[MBitCSConnect] Exception doConnect response: " + response);
      }
      else {
        this.logger.showMessage("[MBitCSConnect] Exception response null " + e.toString());
      }
    }
    finally {
      try {
        if (is != null) {
          is.close();
        }

        if (huc != null) {
          huc.close();
        }

        if (bs != null) {
          bs.close();
        }

      }
      catch (Exception fex) {
        this.logger.showMessage("[MBitCSConnect] doConnect f-clause " + fex.toString());
      }
    }

    return response;
  }

  // ---[ share post ]-----------------------------------------------------------------------------------------------

  public final String postForShare(String url, String request, String filepathToMetadata) {
    String ret = null;

    ret = this.doPostForShare(url, request, filepathToMetadata);
    // A missing or directory metadata file returns null, which is returned as is, not retried.
    if (ret != null && ret.startsWith("MBITCS_ERROR")) {
      // Same retry pattern as fetch: up to three more attempts, each failed one followed by a 1.5
      // s pause.
      for (int i = 0; i < 3; i++) {
        ret = this.doPostForShare(url, request, filepathToMetadata);

        if (ret.startsWith("MBITCS_ERROR")) {
          try {
            Thread.sleep(1500L);
          }
          catch (Exception ex1) {
          }
        }
        else {
          break;
        }
      }
    }
    else {
      // OK response, or null
    }

    return ret;
  }

  /**
   * Posts request followed by the raw bytes of the file at filepathToMetadata as one form-encoded
   * body. It returns the response body or an MBITCS_ERROR string, or null when the file is missing
   * or a directory; no request is sent in that case.
   */
  public final String doPostForShare(String url_, String request, String filepathToMetadata) {
    InputStream is = null;
    OutputStream os = null;
    HttpConnection huc = null;
    byte[] buffer = null;
    String uri = "";
    String resBody = "";
    String response = "";
    ByteArrayOutputStream bs = null;
    FileConnection metaDataFile = null;
    InputStream fis = null;
    long fileLength = 0;
    int readBytes = 0;
    int responseCode = 0;
    String reqMethod = null;
    String userAgent = null;
    String contentType = null;

    this.logger.showMessage("[doConnectPostForShare] url:\n" + url_);
    this.logger.showMessage("[doConnectPostForShare] request:\n" + request);
    this.logger.showMessage("[doConnectPostForShare] filepathToMetadata:\n" + filepathToMetadata);

    uri = url_;
    reqMethod = "POST";
    userAgent = "Mozilla/4.0";
    contentType = "application/x-www-form-urlencoded";

    response = null;

    try {
      // fetch file and read length
      metaDataFile = (FileConnection) Connector.open(filepathToMetadata, Connector.READ);
      if ((!metaDataFile.exists()) || (metaDataFile.isDirectory())) {
        // TODO: what if file does not exist?
        // just finish, just like that?
      }
      else {
        // collect data
        fileLength = metaDataFile.fileSize();

        // send request
        huc = (HttpConnection) Connector.open(uri);
        huc.setRequestMethod(reqMethod);
        huc.setRequestProperty("User-Agent", userAgent);
        huc.setRequestProperty("Content-Type", contentType);
        // Content-Length is declared before anything is written, as request length plus file size,
        // e.g. 20 + 1000 = 1020.
        huc.setRequestProperty("Content-Length",
            String.valueOf(request.length() + fileLength));

        os = huc.openOutputStream();
        os.write(request.getBytes());

        fis = metaDataFile.openInputStream();
        int read = 1;
        byte[] fileData = null;
        while (read != -1) {
          // Copies the file in 32 KB blocks, allocating a fresh block for each read.
          if ((read = fis.read((fileData = new byte[0x8000]))) != -1) {
            os.write(fileData, 0, read);
          }
        }

        // The status is read only after the whole file has been written to the output stream.
        responseCode = huc.getResponseCode();
        String responseMessage = huc.getResponseMessage();
        this.logger.showMessage("[MBitCSConnect] response msg : " + responseMessage);

        if (responseCode != HttpConnection.HTTP_OK) {
          response = "MBITCS_ERROR - " + responseCode;
        }
        else {
          // read data back
          bs = new ByteArrayOutputStream();
          is = huc.openInputStream();
          read = 1;
          while (read != -1) {
            buffer = new byte[1];
            if ((read = is.read(buffer)) != -1) {
              bs.write(buffer, 0, read);
            }
          }

          buffer = bs.toByteArray();
          resBody = new String(buffer, 0, buffer.length);

          // send response back
          response = resBody;
        }
      }
    }
    catch (OutOfMemoryError e) {
      response = "MBITCS_ERROR - " + e.toString();

      // send exception back
      if (response != null) {
        this.logger.showMessage("[MBitCSConnect] doConnectPostForShare response: " + response);
      }
    }
    catch (NullPointerException e) {
      response = "MBITCS_ERROR - " + e.toString();

      // send exception back
      if (response != null) {
        this.logger.showMessage("[MBitCSConnect] doConnectPostForShare response: " + response);
      }
    }
    catch (Exception e) {
      response = "MBITCS_ERROR - " + e.toString();

      // send exception back
      if (response != null) {
        this.logger.showMessage("[MBitCSConnect] doConnectPostForShare response: " + response);
      }
    }
    finally {
      // All six resources share one try, so an exception while closing one skips the closes after
      // it and is only logged.
      try {
        if (os != null) {
          os.close();
        }

        if (is != null) {
          is.close();
        }

        if (huc != null) {
          huc.close();
        }

        if (bs != null) {
          bs.close();
        }

        if (fis != null) {
          fis.close();
        }

        if (metaDataFile != null) {
          metaDataFile.close();
        }

      }
      catch (Exception fex) {
        this.logger.showMessage("[MBitCSConnect] doConnectPostForShare f-clause " + fex.toString());
      }
    }

    return response;
  }

}
