/*
 * Contract for turning a raw byte array into a String; decode may throw IOException.
 */
package unnamed;

import java.io.IOException;

public interface ByteDecoder {
	String decode(byte[] data) throws IOException;
}
