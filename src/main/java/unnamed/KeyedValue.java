/*
 * Immutable pair of an int key and a ValueItem.
 */
package unnamed;

public final class KeyedValue {
  public final int key;
  public final ValueItem value;

  public KeyedValue(int key, ValueItem value) {
    this.key = key;
    this.value = value;
  }
}
