package unnamed;

/**
 * Declares an empty class holding no fields.
 */
public class ValueItem {
}
