package unnamed;

public final class DownloadTicket2 {
    public long ticketId = -1L;
    public long expiresAt = -1L;
    public String url = "";
    public String token = "";

    public final String toString() {
        return (new StringBuffer()).append("[DownloadTicket: ").append(ticketId).append(", ").append(expiresAt).append(", ").append(url).append(", ").append(token).append("]").toString();
    }
}
