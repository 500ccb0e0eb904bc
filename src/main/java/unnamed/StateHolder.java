package unnamed;

/**
 * Holds a single RecordStoreManager reference.
 */
public class StateHolder {

    public RecordStoreManager context;

    public StateHolder(RecordStoreManager context) {
        this.context = context;
    }
}
