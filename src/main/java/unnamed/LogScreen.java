package unnamed;

public final class LogScreen extends MediaLibraryStoreBase {

    /**
     * Only passes the record store name and logger to the base class.
     */
    public LogScreen(String rsName, Logger logger) {
        super(rsName, logger);
    }

}
