/*
 * Turns a string into bytes using the platform default charset and feeds them to encodeBlock
 * through a pushback stream. Whatever encodeBlock writes is collected into the returned array. The
 * base encodeBlock throws StopException at once, so the result is empty unless a subclass
 * overrides it and throws StopException when its input runs out.
 */
package calralia.core.layout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

public abstract class Base64Encoder {

    protected void encodeBlock(PushbackInputStream in, OutputStream out, int length)
            throws IOException {
        throw new StopException();
    }

    // Feeds blocks in groups totalling 72 until encodeBlock signals the end with StopException.
    private void encodeStream(InputStream input, OutputStream out)
            throws IOException {
        PushbackInputStream in = new PushbackInputStream(input);
        try {
            do {
                int i;
                // The loop runs for i = 0, 4, …, 64, which is 17 blocks of 4, and leaves with i =
                // 68, so the branch below adds an 18th block of 4.
                for (i = 0; i + 4 < 72; i += 4)
                    encodeBlock(in, out, 4);
                if (i + 4 == 72)
                    encodeBlock(in, out, 4);
                else
                    encodeBlock(in, out, 72 - i);
            } while (true);
        } catch (StopException e) {
            // StopException is the normal way out of the loop, while any other IOException reaches
            // encode's caller.
            return;
        }
    }

    public final byte[] encode(String s)
            throws IOException {
        byte[] bytes = s.getBytes();
        InputStream in = new ByteArrayInputStream(bytes);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encodeStream(in, out);
        return out.toByteArray();
    }
}
