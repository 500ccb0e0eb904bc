package unnamed;

public final class AboutInfo {

    public static final String aboutText;

    static {
        StringBuffer sb = new StringBuffer();

        // The release label is taken from NetworkConfig.version.
        sb.append("Sharebox\nSharebox J2ME Client Release ").append(
                NetworkConfig.version).append("\n\n");
        sb.append("Copyright (c) 2004-2007 Sharebox Ltd.\n\n");
        sb.append("Contact info@sharebox.example for more details.\n\n");
        sb.append(
                "If you need help with Sharebox, and have read through the help files and user guide already, please report your troubles to the above.");

        // aboutText is final and assigned only here, so its text is fixed for as long as the class
        // is loaded.
        aboutText = sb.toString();
    }

}
