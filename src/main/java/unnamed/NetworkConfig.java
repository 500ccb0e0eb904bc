/*
 * Holds app-wide static settings that configure chooses from a version string and a brand flag.
 * The brand flag also selects which invite text is built.
 */
package unnamed;

public final class NetworkConfig {
    public static boolean isMainBrand;
    // true when new accounts need no activation link (no brand sets it yet)
    public static boolean skipActivation;
    
    public static String siteName = "";
    public static String version = "";
    public static String networkName = "";
    
    public static int minKeywordLength = 1;
    
    /**
     * The text depends on isMainBrand, so configure must run first. Before that the flag is false
     * and the second message is used.
     */
    public static String buildInviteMessage(String username) {
        if(NetworkConfig.isMainBrand) {
            return "Hey, ur friend " + username + " has invited u to join " +
                        "the Nexo network fr http://wap.nexo.example now to join " + 
                        "the fun on content sharing n more!!";
        }
        
        return "Hey, I signed up as " + username + " in Lumo Hub for " +
                "content sharing n more. Interested? " +
                "Simply send \"GET LUMO\" to 55555 ya!";
    }
    
    /**
     * Sets the site and network names as a pair for the chosen brand. minKeywordLength and
     * skipActivation are left unchanged.
     */
    public static void configure(String version, boolean isMainBrand) {
        NetworkConfig.version = version;
        NetworkConfig.isMainBrand = isMainBrand;
        
        if(NetworkConfig.isMainBrand) {
            NetworkConfig.siteName = "nexo.example";
            NetworkConfig.networkName = "nexo.example";
        } else {
            NetworkConfig.siteName = "Lumo";
            NetworkConfig.networkName = "Lumo Hub";
        }
    }
}
