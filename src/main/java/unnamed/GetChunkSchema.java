package unnamed;

public final class GetChunkSchema {
    public String code = "";
    public String message = "";
    /**
     * ticket is created by default, so toString never prints null for it.
     */
    public TicketInfo ticket = new TicketInfo();
    /**
     * Code and message default to an empty string, never null.
     */
    public final String toString() {
        return "[DownloadTicketXMLSchema" + " : " + 
                code + ", " + message + ", " + ticket + "]";
    }    
}
