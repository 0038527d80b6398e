package calralia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import calralia.Point;
import calralia.core.layout.NetworkView;
import calralia.model.Element;
import calralia.model.Group;
import calralia.model.Layer;
import calralia.model.Node;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkTest {

	static final int NODE_COLOR = 0xFF478FCC;

	Network network;
	NetworkView view;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		network = new Network(activity);
		activity.setContentView(network, new ViewGroup.LayoutParams(300, 300));
		view = (NetworkView) network.getElementCanvas();
	}

	Node node(String name, float x, float y) {
		Node node = new Node();
		node.setName(name);
		node.setLocation(new Point(x, y));
		return node;
	}

	Bitmap draw() {
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		network.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * The color at the model point.
	 */
	int pixel(Bitmap bitmap, float x, float y) {
		return bitmap.getPixel((int) view.toViewX(x), (int) view.toViewY(y));
	}

	/**
	 * Whether some pixel of the model rectangle is opaque and dark, as text is.
	 */
	boolean hasDark(Bitmap bitmap, float x, float y, float w, float h) {
		for (int i = (int) view.toViewX(x); i < view.toViewX(x + w); i++) {
			for (int j = (int) view.toViewY(y); j < view.toViewY(y + h); j++) {
				int c = bitmap.getPixel(i, j);
				if (Color.alpha(c) > 200 && Color.red(c) < 80 && Color.green(c) < 80 && Color.blue(c) < 80) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void show() {
		Node a = node("A", 50, 50);
		Node b = node("B", 150, 50);
		Group group = new Group();
		Node c = node("C", 100, 200);
		group.addChild(c);
		Node hidden = node("H", 250, 50);
		Node inHiddenLayer = node("L", 250, 200);
		Layer layer = new Layer();
		network.getElementBox().getLayerBox().add(layer);
		inHiddenLayer.setLayerId(layer.getId());
		for (Element e : new Element[] { a, b, group, hidden, inHiddenLayer }) {
			network.getElementBox().add(e);
		}
		hidden.setVisible(false);
		layer.setVisible(false);
		Bitmap bitmap = draw();

		// each node's image where its location says, its label below it
		assertEquals(NODE_COLOR, pixel(bitmap, 50, 50));
		assertEquals(NODE_COLOR, pixel(bitmap, 150, 50));
		assertEquals(NODE_COLOR, pixel(bitmap, 100, 200));
		assertTrue(hasDark(bitmap, 40, 67, 20, 16));
		assertFalse(hasDark(bitmap, 40, 17, 20, 16));
		// the expanded group's background around its child, and nothing far outside it
		int background = pixel(bitmap, 100 - 19, 200);
		assertTrue(Color.alpha(background) > 100 && Color.red(background) > 150);
		assertEquals(0, pixel(bitmap, 100 - 50, 200));
		// not drawn: the invisible node and the node in the hidden layer
		assertEquals(0, pixel(bitmap, 250, 50));
		assertEquals(0, pixel(bitmap, 250, 200));
	}
}
