package unnamed;

/**
 * Declares an empty class with no members.
 */
public class Tier {
}
