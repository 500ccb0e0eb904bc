/*
 * photosDir reads the device's photos directory property, which is null where the device does not
 * define it.
 */
package unnamed;

public final class StorageConfig {
    private static final char[] sep = new char[] { ':', '@', '.' };
    public static final String photosDir = System.getProperty("fileconn.dir.photos");
}
