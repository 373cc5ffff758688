// Stand-in for the JS page engine's bundled ArrayMap: androidx's ArrayMap under the engine's name.
package android.support.ajx3.util;

public class ArrayMap<K, V> extends androidx.collection.ArrayMap<K, V> {
}
