package unnamed;

/**
 * Adds no members of its own; it only groups DataCodec under this name.
 */
public interface Storage extends DataCodec {
}
