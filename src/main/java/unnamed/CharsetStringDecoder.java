/*
 * Turns byte arrays into strings with one fixed charset, failing on bad bytes instead of
 * substituting characters.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

public class CharsetStringDecoder implements ByteDecoder {

	public final Charset charset;

	public CharsetStringDecoder(Charset charset) {
		this.charset = charset;
	}

	@Override
	public String decode(byte[] payload) throws IOException {
		// Each call builds a new decoder, and REPORT makes malformed or unmappable input throw a
		// CharacterCodingException, which is an IOException.
		return this.charset.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(payload)).toString();
	}
}
