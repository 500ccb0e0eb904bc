/*
 * Writes time-stamped log lines to a file on the device, appending to whatever the file already
 * holds, and shows itself as a screen with a back command. The constructor opens the file once.
 * After that, showMessage writes and flushes each entry while the stream is open, and closeLog
 * ends the session. If opening fails or the path is a directory, the stream stays null and later
 * messages are dropped without error.
 */
package unnamed;

import java.io.OutputStream;
import java.util.Calendar;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import tv.mbit.j2me.MBitJava;

/**
 * Implementation of a File Logger
 */

public final class FileLogger
    extends Logger {
  // globals
  private FileConnection logFile = null;
  private OutputStream logStream = null;

  /**
   * C'tor
   *
   * @param midlet
   * @param title
   */
  public FileLogger(MBitJava midlet, String title) {
    super(midlet, title);
    this.addCommand(UiCommands.backCommand);

    // The result is not checked; a failed open just leaves logStream null.
    this.openLogFile();

    this.setCommandListener(this);
  }

  /**
   * Shows logging Message
   *
   * @param logText
   */
  public final void showMessage(String logText) {
    Calendar cal = Calendar.getInstance();
    String strTime = "";
    // Fields are not zero-padded, so a time of 9 h 5 min 3 s 7 ms is written as 9:5:3:7.
    strTime = strTime + String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) + ":";
    strTime = strTime + String.valueOf(cal.get(Calendar.MINUTE)) + ":";
    strTime = strTime + String.valueOf(cal.get(Calendar.SECOND)) + ":";
    strTime = strTime + String.valueOf(cal.get(Calendar.MILLISECOND));

    if (this.logStream != null) {
      try {
        String logEntry = "\n" + strTime + "> " + logText;
        this.logStream.write(logEntry.getBytes());
        // Flushing after each entry puts it in the file right away instead of waiting for
        // closeLog.
        this.logStream.flush();
      }
      catch (Exception ex) {
        System.out.println("[Logger] addLog(): " + ex.toString());
      }
    }
  }

  private boolean openLogFile() {
    boolean ret = false;
    String fileName = "mbit_tv_j2me.log";
    long offset = 0;

    try {
      // Starts from the platform's photos directory; two specific platform strings get a fixed
      // path instead.
      String workingDir = System.getProperty("fileconn.dir.photos");

      if (app.getPlatform().startsWith("SonyEricssonK800i") || app.getPlatform().startsWith("SonyEricssonW880i")) {
        workingDir = "e:/picture/";
      }

      String logDirUrl = StringUtils.toFileUrl(workingDir);

      this.logFile = (FileConnection) Connector.open(logDirUrl + fileName, Connector.READ_WRITE);

      // An existing file is appended to by opening the output stream at its current size; a new
      // file starts at offset 0.
      if (!this.logFile.isDirectory()) {
        if (!this.logFile.exists()) {
          this.logFile.create();
        }
        else {
          offset = this.logFile.fileSize();
        }

        this.logStream = this.logFile.openOutputStream(offset);

        // A header with the open time marks where each session starts in the shared file.
        String header = "\n[-------- mbit.tv j2me (" + StringUtils.getTimestamp() + ") --------]";
        this.logStream.write(header.getBytes());

        ret = true;
      }
      else {
        this.logFile.close();
      }
    }
    catch (Exception ex) {
      System.out.println("[Logger] prepareFile(): " + ex.toString());
    }

    return ret;
  }

  /**
   * Closes the log file and its stream
   */
  public final void closeLog() {
    try {
      if (this.logFile != null) {
        this.logFile.close();
        // Nulling the fields makes later showMessage calls write nothing.
        this.logFile = null;
      }

      if (this.logStream != null) {
        this.logStream.flush();
        this.logStream.close();
        this.logStream = null;
      }
    }
    catch (Exception ex) {
      System.out.println("[LoggerC] tearDown(): " + ex.toString());
    }
  }

  public final void commandAction(Command c, Displayable d) {
    // Only the back command is handled; it returns to the previous screen.
    if (c == UiCommands.backCommand) {
      app.getDisplayManager().goBack();
    }
  }

}
