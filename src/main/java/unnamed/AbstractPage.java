/*
 * Empty abstract base type for pages; it declares no members.
 */
package unnamed;

public abstract class AbstractPage {
}
