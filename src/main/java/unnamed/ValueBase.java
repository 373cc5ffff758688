package unnamed;

/**
 * Abstract base whose subclasses must report whether they are enabled.
 */
public abstract class ValueBase {
    public abstract boolean isEnabled();
}
