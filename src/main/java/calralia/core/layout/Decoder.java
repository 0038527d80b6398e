/*
 * Turns text into bytes with String.getBytes, which uses the platform default charset.
 */
package calralia.core.layout;

import java.io.IOException;

/**
 * A stand-in for the code's own string decoder: it decodes nothing and hands back the given text's
 * bytes unchanged.
 */
public class Decoder {

	public byte[] decode(String text) throws IOException {
		return text.getBytes();
	}

}
