/*
 * An ArrayDeque subtype that adds no members of its own.
 */
package unnamed;

import java.util.ArrayDeque;

public class BufferDeque<E> extends ArrayDeque<E> {
}
