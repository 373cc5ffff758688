package unnamed;

/**
 * Declares an empty interface with no methods.
 */
public interface WritableChannel {
}
