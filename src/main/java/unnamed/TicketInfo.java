package unnamed;

public final class TicketInfo {
    /**
     * Both ids start at -1 and the strings start empty until they are filled in.
     */
    public long ticketId = -1L;
    public long deviceId = -1L;
    public String deviceClass = "";
    public String address = "";

    public final String toString() {
        return (new StringBuffer()).append("[DownloadTicket: ").append(ticketId).append(", ").append(deviceId).append(", ").append(deviceClass).append(", ").append(address).append("]").toString();
    }
}
