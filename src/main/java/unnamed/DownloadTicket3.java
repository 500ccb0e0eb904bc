package unnamed;

public final class DownloadTicket3 {
    public String ticketId = "";
    public String ticketToken = "";
    public DownloadTicket2 header = new DownloadTicket2();
    /**
     * Both ticket fields default to an empty string, never null.
     */
    public final String toString() {
        return "[DownloadTicketXMLSchema" + " : " + 
                ticketId + ", " + ticketToken + ", " + header + "]";
    }    
}
