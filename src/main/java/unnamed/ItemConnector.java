/*
 * Publishes an item to a channel with a multipart POST that carries form fields and the item's
 * local file, and removes an item with a GET. Server replies are XML, scanned for a response code
 * and, on error, a message. The connection and stream fields are shared by the request methods and
 * the callers' finally blocks. Callers learn the outcome only through errorCode, getErrorMessage
 * and pendingItem after each call. Only the constructor clears these, so stale values remain until
 * a later call overwrites them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.file.FileConnection;

import tv.mbit.j2me.MBitJava;

public final class ItemConnector extends RemoteConnection {
   
   private HttpConnection httpConnection;
   
   private SocketConnection socketConnection;
   private FileConnection fileConnection = null;
   private ByteArrayOutputStream byteStream;
   private DataInputStream responseStream;
   private DataInputStream fileInputStream;
   private InputStream inputStream;
   private OutputStream outputStream;
   
   /**
    * The server reports success as 20000. This class sets 50000 itself for local failures. Callers
    * read this field after addItem or removeItem.
    */
   public int errorCode;
   private String errorDescription;
   // Holds the item last added successfully.
   public Object pendingItem;
   
   public ItemConnector(String baseUrl, long id, Logger logger) {
      super(baseUrl, id, logger);
      this.reset();
   }
   
   private void reset() {
      this.errorCode = 0;
      this.errorDescription = null;
      this.pendingItem = null;
   }
   
   /**
    * Moves the reader past the responsecode tag and reads the next token. Returns false only for a
    * code of 20000 or a code of zero or less. Any exception is printed and rethrown to the caller.
    */
   private boolean hasResponseError(XmlReader xmlReader) throws Exception {
      StringUtils.seekXmlTag(xmlReader, "responsecode");
      
      try {
         ParseEvent xmlEvent;
         // Only a token of type 128 is parsed as the code. Any other token counts as an error, but
         // errorCode is left unchanged.
         if ((xmlEvent = xmlReader.nextToken()).type == 128) {
            this.errorCode = Integer.parseInt(xmlEvent.text);
            // For example, 40001 is stored, the errormessage text is read into errorDescription,
            // and the result is true. For 20000 the result is false and no message is read.
            if (this.errorCode != 20000 && this.errorCode > 0) {
               StringUtils.seekXmlTag(xmlReader, "errormessage");
               this.errorDescription = xmlReader.nextToken().text;
               debug("connection has failed: " + this.errorCode + " err msg: " + this.errorDescription);
               return true;
            }
            
            return false;
         }

         debug("Error in ResponseCode part");
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         throw e;
      }
   }
   
   /**
    * Sends the login details, channel and item details as form fields, with the item's file as the
    * last part. On success it stores the server's new item id in the item and sets pendingItem to
    * that item.
    */
   public final void addItem(long channelId, PublishedItem item, MBitJava app) {
      StringBuffer urlBuffer;
      (urlBuffer = new StringBuffer(this.url)).append("pwi/AddItem.do");
      Vector params = new Vector();
      XmlReader reader = null; InputStreamReader streamReader = null; String response = null;
      this.fileInputStream = null;
      this.byteStream = null;
      long itemId = -1L;
      
      params.addElement(new String("Username=" + app.getLoginDetails().username));
      params.addElement(new String("Password=" + app.getLoginDetails().password));
      params.addElement(new String("ChannelId=" + channelId));
      params.addElement(new String("ItmTitle=" + item.details.title));
      params.addElement(new String("ItmDescription=" + item.details.description));
      params.addElement(new String("ItmAuthor=" + app.getLoginDetails().username));
      params.addElement(new String("ItmCommentsUrl=" + item.details.commentsUrl));
      // This empty field must stay last: multipartFormat turns the last parameter into the file
      // part, and connectMultipart then streams the file bytes right after it.
      params.addElement(new String("ItmFile="));

      try {
         // The item's key is used as the local file path. The file name goes into the part header.
         response = this.connectMultipart(params, urlBuffer.toString(), item.details.fileName, item.getKey());
         this.logger.log("addItem response = " + response);
         // connectMultipart returns null on most failures. Calling getBytes on null then throws,
         // and the general catch below turns that into errorCode 50000.
         streamReader = new InputStreamReader(new ByteArrayInputStream(response.getBytes()));
         if (!this.hasResponseError(reader = new XmlReader(streamReader))) {
            StringUtils.seekXmlTag(reader, "itemid");
            itemId = Long.parseLong(reader.nextToken().text);
            this.logger.log("itemId = " + itemId);
         } else {
            this.pendingItem = null;
            return;
         }
      } catch (SecurityException e) {
         this.errorCode = 50000;
         return;
      } catch (Exception e) {
         this.logger.log("addItem error: " + e);
         this.errorCode = 50000;
         return;
      } finally {
         // Closes streams that connectMultipart stored in shared fields. It runs on every path,
         // including the early returns above.
         try {
            if (this.responseStream != null) {
               this.responseStream.close();
            }

            if (this.fileConnection != null) {
               this.fileConnection.close();
            }
         } catch (Exception closeError) {
            System.out.println("addItem closing error: " + closeError);
         }

      }

      item.details.itemId = itemId;
      this.pendingItem = item;
   }
   
   /**
    * Credentials are URL-encoded here because they travel in the query string. The outcome is
    * visible only through errorCode and getErrorMessage.
    */
   public final void removeItem(long itemId, MBitJava app) {
      StringBuffer urlBuffer;
      (urlBuffer = new StringBuffer(this.url)).append("pwi/RemoveItem.do?");
      urlBuffer.append("Username=");
      urlBuffer.append(StringUtils.encodeParam(app.getLoginDetails().username));
      urlBuffer.append("&Password=");
      urlBuffer.append(StringUtils.encodeParam(app.getLoginDetails().password));
      urlBuffer.append("&ItemId=");
      urlBuffer.append(itemId);

      XmlReader reader = null;
      InputStreamReader streamReader = null;
      String response = null;

      try {
         response = this.connectGet(urlBuffer.toString(), null);
         // A null reply, or one that starts with an HTTP status line, sets errorCode 50000 before
         // any XML parsing.
         if (this.isBadConnection(response)) {
            return;
         }
         
         streamReader = new InputStreamReader(new ByteArrayInputStream(response.getBytes()));
         reader = new XmlReader(streamReader);
         debug(response.toString());
         if (this.hasResponseError(reader)) {
            return;
         }
      } catch (Exception e) {
         System.out.println("removeItem error: " + e);
      }

   }
   
   /**
    * Returns the response body as a string. When filePath is given, it writes the body to that
    * file and returns "20000" instead. Returns null on failure.
    */
   private String connectGet(String address, String filePath) {
      // The query string may carry credentials, so it is left out of the log.
      int queryStart = address != null ? address.indexOf('?') : -1;
      debug("Connecting by GET at " + (queryStart >= 0 ? address.substring(0, queryStart) : address));
      this.httpConnection = null;
      this.inputStream = null;
      String result = null;
      // Starts at 1 so the read loop runs at least once.
      int readCount = 1;
      OutputStream fileOutput = null;
      boolean toFile = filePath != null;

      try {
         
         this.httpConnection = (HttpConnection)Connector.open(address.trim());
         this.httpConnection.setRequestProperty("Connection", "keep-alive");
         this.httpConnection.setRequestProperty("Keep-Alive", "300");
         this.httpConnection.setRequestProperty("User-Agent",
                 "Profile/MIDP-2.0 Configuration/CLDC-1.1");
         
         int responseCode;
         // A redirect status makes the method close this connection and call itself with the
         // Location header. A missing header gives a null address, which fails in the recursive
         // call and returns null with errorCode 50000.
         if ((responseCode = this.httpConnection.getResponseCode()) != HttpConnection.HTTP_OK) {
            debug("rc = " + responseCode);
            if (responseCode == HttpConnection.HTTP_MOVED_PERM || responseCode == HttpConnection.HTTP_MOVED_TEMP || responseCode == HttpConnection.HTTP_SEE_OTHER || responseCode == HttpConnection.HTTP_TEMP_REDIRECT) {
               String location = this.httpConnection.getHeaderField("Location");
               if (this.httpConnection != null) {
                  this.httpConnection.close();
               }
               
               this.httpConnection = null;
               result = this.connectGet(location, filePath);
               return result;
            }

            throw new Exception("http not ok");
         }

         System.gc();
         
         this.inputStream = this.httpConnection.openInputStream();
         if (toFile) {
            this.fileConnection = (FileConnection)Connector.open("file:///" + filePath);
            this.fileConnection.create();
            fileOutput = this.fileConnection.openOutputStream();
         } else {
            this.byteStream = new ByteArrayOutputStream();
         }

         // Reads 8192-byte chunks until read returns -1. Memory mode collects every chunk in one
         // buffer.
         while(readCount != -1) {
            byte[] chunk = new byte[8192];
            if ((readCount = this.inputStream.read(chunk)) != -1) {
               if (toFile) {
                  this.byteStream = new ByteArrayOutputStream();
                  this.byteStream.write(chunk, 0, readCount);
                  this.byteStream.flush();
                  fileOutput.write(this.byteStream.toString().getBytes());
                  this.byteStream.close();
                  this.byteStream = null;
                  System.gc();
                  fileOutput.flush();
               } else {
                  this.byteStream.write(chunk, 0, readCount);
               }
            }
         }

         if (toFile) {
            // Returns the same value the server uses for success, so file downloads can be checked
            // like server codes.
            result = (new Integer(20000)).toString();
            fileOutput.close();
         } else {
            result = this.byteStream.toString();
         }

         debug(result);
      } catch (IOException e) {
         debug("error: " + e);
      } catch (Throwable e) {
         System.out.println("PodcastCSConnect connect: " + e.toString());
         this.errorCode = 50000;
         this.errorDescription = "Error downloading resource.";
      } finally {
         try {
            if (this.httpConnection != null) {
                this.httpConnection.close();
            }
            
            if (this.inputStream != null) {
                this.inputStream.close();
            }
            
            this.httpConnection = null;
            this.inputStream = null;
         } catch (Exception e) {
            System.out.println("csconnect closing streams and connections: " + e);
         }

      }

      return result;
   }
   
   /**
    * Builds a request body from the form preamble, the raw file bytes and a closing delimiter. The
    * declared length must equal exactly what gets written. Returns the reply from its XML
    * declaration onward, or null if no reply was read.
    */
   private String connectMultipart(Vector parameters, String url, String fileName, String fileUrl) {
      String response = null;
      int index = this.url.indexOf("//");
      // Host part of the base URL; the result is not used.
      this.url.substring(index + 2, this.url.indexOf(47, index + 2));
      
      this.responseStream = null;
      this.socketConnection = null;
      String data;
      byte[] dataBytes;
      byte[] endBytes;
      try {
         data = this.multipartFormat(parameters, fileName);
         dataBytes = data.getBytes();
         // The header below declares the boundary with two leading dashes, so each delimiter line
         // in the body adds two more, and the closing line adds a trailing "--". This string, the
         // header and the one in multipartFormat must change together.
         endBytes = "\r\n----AaB03xrh34ihfheUEFu66558--\r\n".getBytes();
         this.logger.log("url: " + url);
         this.httpConnection = (HttpConnection)Connector.open(url);
         this.httpConnection.setRequestMethod("POST");
         this.httpConnection.setRequestProperty("User-Agent",
                 "Profile/MIDP-2.0 Configuration/CLDC-1.1");
         this.httpConnection.setRequestProperty("Content-Type",
                 "multipart/form-data; boundary=--AaB03xrh34ihfheUEFu66558");
         if (fileUrl.startsWith("file://")) {
            this.fileConnection = (FileConnection) Connector.open(fileUrl);
         } else {
            this.fileConnection = (FileConnection) Connector.open("file://" + fileUrl);
         }
         // Worked example: a 600-byte preamble, a 10000-byte file and the 34-byte closing line
         // give a Content-Length of 10634.
         this.httpConnection.setRequestProperty("Content-Length", String.valueOf(dataBytes.length + this.fileConnection.fileSize() + endBytes.length));
         this.httpConnection.setRequestProperty("connection", "close");
         this.httpConnection.setRequestProperty("Hallo", "melbu");
         System.out.println(this.httpConnection);
         this.logger.log(this.httpConnection.toString());
         this.logger.log("dataLen: " + dataBytes.length + "; File:" + this.fileConnection.fileSize() + "; END:" + endBytes.length);
         this.logger.log("Content-Length" + String.valueOf(dataBytes.length + this.fileConnection.fileSize() + endBytes.length));
         this.logger.log("Path Upload: " + fileUrl);
         this.outputStream = this.httpConnection.openOutputStream();
         this.outputStream.write(dataBytes);
         this.fileInputStream = this.fileConnection.openDataInputStream();
         
         int size = 1;
         try {
            int max = 0;
            // Copies the file in 32 KB chunks straight into the request stream, so the whole file
            // is never held in memory.
            while (size != -1) {
               this.logger.log(max + " Mem: " + Runtime.getRuntime().freeMemory());
               byte[] buffer = new byte[32768];
               if ((size = this.fileInputStream.read(buffer)) != -1) {
                  this.outputStream.write(buffer, 0, size);
                  this.logger.log("publish test 3-11-17... (" + size + ")");
               }
            }
            
            this.fileInputStream.close();
         } catch (Exception e) {
            this.logger.log("PodcastMBitCSConnect connectMultipart: " + e.toString());
         } finally {
            this.logger.log("Upload finish");
         }
         
         this.outputStream.write(endBytes);

         try {
            StringBuffer stringBuffer = new StringBuffer();
            this.responseStream = this.httpConnection.openDataInputStream();
            
            int nextByte;
            // Each byte becomes one char, so the reply is not decoded as a multi-byte charset.
            while((nextByte = this.responseStream.read()) != -1) {
               stringBuffer.append((char) nextByte);
            }

            response = stringBuffer.toString();
         } catch (IOException e) {
         } catch (Throwable e) {
            this.logger.log("receive input: " + e);
         }

         if (response == null) {
            throw new Exception("http not ok");
         }

         // Drops anything before the XML declaration. If there is none, substring throws before
         // the assignment, and the raw reply is returned unchanged.
         response = response.substring(response.indexOf("<?xml"));
      } catch (NullPointerException e) {
      } catch (OutOfMemoryError e) {
      } catch (IOException e) {
      } catch (Exception e) {
      } finally {
         try {
            if(this.socketConnection != null) {
               this.socketConnection.close();
            }

            if(this.responseStream != null) {
               this.responseStream.close();
            }

            if(this.outputStream != null) {
               this.outputStream.close();
            }

            if(this.httpConnection != null) {
               this.httpConnection.close();
            }

            this.socketConnection = null;
            this.outputStream = null;
            this.httpConnection = null;
         } catch (Exception e) {
            System.out.println("connectMultipart finally block: " + e);
         }

      }
      
      return response;
   }
   
   /**
    * Turns each "name=value" string into one form-data part, split at the first '='. It returns
    * whatever was built before any error.
    */
   private String multipartFormat(Vector parameters, String clientFileName) {
      StringBuffer stringBuffer = new StringBuffer("");
      // A leading slash is removed so the file name in the part header is relative.
      if (clientFileName.startsWith("/")) {
         clientFileName = clientFileName.substring(1, clientFileName.length());
      }

      String boundary;
      int index = 0;
      boundary = "\r\n----AaB03xrh34ihfheUEFu66558\r\n";

      try {
         // For example, "ChannelId=42" becomes a text/plain part named ChannelId with body "42".
         // Every part starts with a CRLF and a delimiter line.
         while(index < parameters.size()) {
            String parameter = (String)parameters.elementAt(index);
            stringBuffer.append(boundary);
            stringBuffer.append("Content-Disposition: form-data; name=\"");
            // The last parameter carries the file, unless it is a copyright field.
            if (index != parameters.size() - 1 ||
               ((String)parameters.elementAt(index)).startsWith("ChCopyright")) {
               stringBuffer.append(parameter.substring(0, parameter.indexOf(61)) + "\"\r\n");
               stringBuffer.append("Content-type: text/plain");
               stringBuffer.append("\r\n\r\n");
               stringBuffer.append(parameter.substring(parameter.indexOf(61) + 1, parameter.length()));
            } else {
               // The file part header gets the client file name and a content type looked up from
               // the extension after the last '.'. For "a.mp3" the lookup key is "mp3". The file
               // bytes are appended later by connectMultipart.
               stringBuffer.append(parameter.substring(0, parameter.indexOf(61)));
               stringBuffer.append("\"");
               stringBuffer.append("; filename=\"");
               stringBuffer.append(clientFileName + "\"");
               stringBuffer.append("\r\n");
               stringBuffer.append("Content-Type: ");
               MimeTypes.initMimeTypes();
               stringBuffer.append((String)MimeTypes.getMimeTypes().get(clientFileName.substring(clientFileName.lastIndexOf(46) + 1, clientFileName.length())));
               stringBuffer.append("\r\n");
               stringBuffer.append("Content-Transfer-Encoding: binary\r\n\r\n");
               stringBuffer.append(parameter.substring(parameter.indexOf(61) + 1, parameter.length()));

            }

            ++index;
         }
      } catch (NullPointerException e) {
         this.logger.log("multipartFormat error: " + e);
      } catch (OutOfMemoryError e) {
         this.logger.log("multipartFormat error: " + e);
      } catch (Exception e) {
         this.logger.log("multipartFormat error: " + e);
      }

      return stringBuffer.toString();
   }
   
   /**
    * A null reply, or one that starts with "HTTP" after trimming, is treated as bad. For example,
    * "HTTP/1.1 500" returns true, while "<?xml ..." returns false.
    */
   private boolean isBadConnection(String response) {
      if (response != null) {
         if (!response.trim().startsWith("HTTP")) {
            return false;
         }
      }

      debug("Detected error. isBadConn");
      this.errorCode = 50000;
      this.errorDescription = "Error connecting with server";
      return true;
   }
   
   /**
    * Failures that set only errorCode, such as those in addItem, leave the description null, so
    * the fallback text is shown.
    */
   public final String getErrorMessage() {
      return this.errorDescription == null ? "Undefined error" : this.errorDescription;
   }
   
   private static void debug(String message) {
      System.out.println(message);
   }
}
