/*
 * Holds the state of one chunk of a file being downloaded: its file, share and position
 * identifiers, checksum, status, and where and how it is fetched. Every constructor sets unknown
 * ids and the two byte fields to -1, downloadStatus to 0 and the strings to empty. As a result, -1
 * marks a field that has not been set yet.
 */
package unnamed;

public final class ChunkDownload {

  public long rsid;
  public long fileId;
  public long shareId;
  public int pos;
  public String checksum = "";
  public int downloadStatus;
  public long ticketId;
  public long deviceId;
  public long chunkId;
  public String addr = "";
  public byte downloadBy;
  public byte sourceAvailability;

  /**
   * Creates a fully unset record; callers fill the public fields afterward.
   */
  public ChunkDownload() {
    this.rsid = -1;
    this.fileId = -1;
    this.shareId = -1;
    this.pos = -1;
    this.checksum = "";
    this.downloadStatus = 0;
    this.ticketId = -1;
    this.deviceId = -1;
    this.chunkId = -1;
    this.addr = "";
    this.downloadBy = -1;
    this.sourceAvailability = -1;
  }

  /**
   * Takes the identity of a chunk and starts it at status 0; ticketId, deviceId, addr, downloadBy
   * and sourceAvailability stay unset until assigned.
   */
  public ChunkDownload(long rsid, long fileId, long shareId, int pos, String checksum, long chunkId) {
    this.rsid = rsid;
    this.fileId = fileId;
    this.shareId = shareId;
    this.pos = pos;
    this.checksum = checksum;
    this.downloadStatus = 0;
    this.ticketId = -1;
    this.deviceId = -1;
    this.chunkId = chunkId;
    this.addr = "";
    this.downloadBy = -1;
    this.sourceAvailability = -1;
  }

  /**
   * Same as the six-argument constructor, except the caller sets downloadStatus directly instead
   * of it starting at 0.
   */
  public ChunkDownload(long rsid, long fileId, long shareId, int pos, String checksum, int downloadStatus, long chunkId) {
    this.rsid = rsid;
    this.fileId = fileId;
    this.shareId = shareId;
    this.pos = pos;
    this.checksum = checksum;
    this.downloadStatus = downloadStatus;
    this.ticketId = -1;
    this.deviceId = -1;
    this.chunkId = chunkId;
    this.addr = "";
    this.downloadBy = -1;
    this.sourceAvailability = -1;
  }

  /**
   * Lists every field in declaration order as name:value pairs, e.g. "[ChunkDownload : rsid:-1,
   * fileId:-1, ... sourceAvailability:-1]" for a default instance.
   */
  public final String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("[ChunkDownload : ");
    sb.append("rsid:").append(this.rsid).append(", ");
    sb.append("fileId:").append(this.fileId).append(", ");
    sb.append("shareId:").append(this.shareId).append(", ");
    sb.append("pos:").append(this.pos).append(", ");
    sb.append("checksum:").append(this.checksum).append(", ");
    sb.append("downloadStatus:").append(this.downloadStatus).append(", ");
    sb.append("ticketId:").append(this.ticketId).append(", ");
    sb.append("deviceId:").append(this.deviceId).append(", ");
    sb.append("chunkId:").append(this.chunkId).append(", ");
    sb.append("addr:").append(this.addr).append(", ");
    sb.append("downloadBy:").append(this.downloadBy).append(", ");
    sb.append("sourceAvailability:").append(this.sourceAvailability);
    sb.append("]");

    return sb.toString();
  }

}
