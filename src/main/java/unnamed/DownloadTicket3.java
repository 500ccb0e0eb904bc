package unnamed;

public final class DownloadTicket3 {
    public String ticketId = "";
    public String ticketToken = "";
    public TicketInfo header = new TicketInfo();
    /**
     * Both ticket fields default to an empty string, never null.
     */
    public final String toString() {
        return "[DownloadTicketXMLSchema" + " : " + 
                ticketId + ", " + ticketToken + ", " + header + "]";
    }    
}
