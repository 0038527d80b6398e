/*
 * Checks that Base64Encoder.encode passes the block encoder the platform-default bytes of a string
 * that contains non-ASCII characters.
 */
package calralia.core.layout;

import static org.junit.Assert.assertArrayEquals;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;

import org.junit.Test;

public class Base64EncoderTest {

	@Test
	public void nonAsciiText() throws IOException {
		// an encoder that copies its input, so the bytes handed to it show
		Base64Encoder copier = new Base64Encoder() {
			@Override
			protected void encodeBlock(PushbackInputStream in, OutputStream out, int length) throws IOException {
				// Each call copies a single byte; at end of input, read returns -1 and
				// StopException is thrown to signal that there is nothing left.
				int b = in.read();
				if (b == -1) {
					throw new StopException();
				}
				out.write(b);
			}
		};
		assertArrayEquals("grün €".getBytes(), copier.encode("grün €"));
	}
}
