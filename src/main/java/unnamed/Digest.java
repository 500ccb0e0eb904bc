package unnamed;

/**
 * Adds no members of its own; it only groups Hash under this name.
 */
public interface Digest extends Hash {
}
