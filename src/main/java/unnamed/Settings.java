/*
 * Holds user preferences as public mutable fields with their starting values, plus a prompt
 * counter and a one-line text rendering.
 */
package unnamed;

/**
 * The settable user preferences.
 */
public final class Settings {

  /**
   * Connection limits start at 0 and folders start as empty strings until set.
   */
  public int maxDownloadConns = 0;
  public int maxUploadConns = 0;
  public String channelsDefaultFolder = "";
  public String picturesDefaultFolder = "";
  public String musicDefaultFolder = "";
  public String videosDefaultFolder = "";
  public long chanId = 0;
  public boolean showLog = false;
  public boolean saveLog = false;
//The version of this software
  public String softwareVersion = "";
  public long releaseDate = -1;
  /**
   * Raised by incrementUpdatePrompts, which sets no upper bound.
   */
  public int numOfSoftwareUpdatePrompts = 0;
  public byte isFirstStartUpOfApp = 1;
  public boolean https = false;
  public byte sharingMode = 1;

  /**
   * Increments the number of times the user has been prompted for updating to
   * latest software version.
   */
  public final void incrementUpdatePrompts() {
    numOfSoftwareUpdatePrompts++;
  }

  /**
   * Lists every field in declaration order, each as a label followed by its value, inside
   * brackets.
   */
  public final String toString() {
      return "[Settings : " + 
      "maxDownloadConns " + maxDownloadConns +
      ", maxUploadConns " + maxUploadConns +
      ", channelsDefaultFolder " + channelsDefaultFolder +
      ", picturesDefaultFolder " + picturesDefaultFolder +
      ", musicDefaultFolder " + musicDefaultFolder +
      ", videosDefaultFolder" + videosDefaultFolder +
      ", chanId" + chanId + ", showLog " + showLog + 
      ", saveLog " + saveLog + 
      ", softwareVersion " + softwareVersion +
      ", releaseDate " + releaseDate +
      ", numOfSoftwareUpdatePrompts " + numOfSoftwareUpdatePrompts +
      ", isFirstStartUpOfApp " + isFirstStartUpOfApp + 
      ", https " + https + 
      ", sharingMode " + sharingMode + 
      "]";
  }
}
