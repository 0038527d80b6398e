/*
 * Starts the example activity under Robolectric with native graphics and renders the network into
 * an ARGB bitmap, which it saves as target/example.png. It then checks that each plain node's
 * laid-out location is painted 0xFF478FCC.
 */
package calralia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import calralia.core.layout.NetworkView;
import calralia.model.Element;
import calralia.model.Group;
import calralia.model.Node;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleTest {

	@Test
	public void example() throws IOException {
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		// Idling the main looper runs everything that was posted during setup before the view's
		// size is read.
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap bitmap = Bitmap.createBitmap(activity.network.getWidth(), activity.network.getHeight(), Bitmap.Config.ARGB_8888);
		activity.network.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/example.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// every node drawn where the layout put it
		NetworkView view = (NetworkView) activity.network.getElementCanvas();
		for (Element element : activity.network.getElementBox()) {
			// Group extends Node, so groups have to be excluded explicitly; only plain nodes are
			// sampled.
			if (element instanceof Node && !(element instanceof Group)) {
				Node node = (Node) element;
				// toViewX and toViewY map model coordinates to view pixels, so the pixel sampled
				// is the node's location as it appears on screen.
				assertEquals(0xFF478FCC, bitmap.getPixel((int) view.toViewX(node.getX()), (int) view.toViewY(node.getY())));
			}
		}
	}
}
