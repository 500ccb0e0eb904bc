package unnamed;

/**
 * Menu and screen titles. Rows 0, 1 and 2 are images, music and videos; column 1 holds the
 * library list titles and column 8 the search result titles.
 */
public final class MenuLabels {
    /**
     * Read once at class load, so later changes to NetworkConfig are not seen here.
     */
    public static String appName = NetworkConfig.networkName;
    public static String aboutTitle = "About " + NetworkConfig.siteName;
    /**
     * Only columns 1 and 8 are filled below; every other entry stays null.
     */
    public static String[][] menuLabels = new String[3][9];

    static {
        menuLabels[0][1] = "My Images";
        menuLabels[1][1] = "My Music";
        menuLabels[2][1] = "My Videos";
        menuLabels[0][8] = "Search Images Online";
        menuLabels[1][8] = "Search Music Online";
        menuLabels[2][8] = "Search Videos Online";
    }
}
