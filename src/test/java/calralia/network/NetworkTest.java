/*
 * Renders a Network view under native graphics and checks what appears at model points. The checks
 * cover node images and labels, group and subnetwork display, hidden elements and layers, styles
 * and shapes, the node anchor, and layer order. They also cover selection, hit testing, zoom, pan
 * and fit, masking, alarms, images including an animated GIF, and corner radius. Every test builds
 * elements, idles the main looper and draws into a 300 x 300 bitmap. It then compares pixels read
 * through the view's model-to-view transform, so zoom and pan are accounted for.
 */
package calralia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import calralia.Consts;
import calralia.Defaults;
import calralia.Point;
import calralia.Position;
import calralia.Rect;
import calralia.Size;
import calralia.Styles;
import calralia.alarm.Alarm;
import calralia.alarm.AlarmState;
import calralia.core.layout.ImageCache;
import calralia.core.layout.LinkRouter;
import calralia.core.layout.NetworkView;
import calralia.event.Listener;
import calralia.event.PropertyChangeEvent;
import calralia.model.Element;
import calralia.model.Group;
import calralia.model.Layer;
import calralia.model.LayerBox;
import calralia.model.Node;
import calralia.model.Subnetwork;
import calralia.network.interaction.ViewEvent;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkTest {

	/**
	 * The pixel value the tests expect at the centre of the default node image.
	 */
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

	/**
	 * Builds a named node at a location but leaves adding it to the element box to the caller, so
	 * a test can configure it first.
	 */
	Node node(String name, float x, float y) {
		Node node = new Node();
		node.setName(name);
		node.setLocation(new Point(x, y));
		return node;
	}

	Bitmap draw() {
		// Runs pending main-looper work first, so the drawing reflects every model change made
		// before the call.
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
		// The bounds are converted to view pixels, so the scan covers the same model area at any
		// zoom; it returns at the first matching pixel.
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
		// Only the group is added, not c, whose membership comes through the group; the layer id
		// is set before the nodes are added.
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
		// The area 17 to 33 below the node's centre holds dark label text, and the same area above
		// the node holds none.
		assertTrue(hasDark(bitmap, 40, 67, 20, 16));
		assertFalse(hasDark(bitmap, 40, 17, 20, 16));
		// the expanded group's background around its child, and nothing far outside it
		int background = pixel(bitmap, 100 - 19, 200);
		assertTrue(Color.alpha(background) > 100 && Color.red(background) > 150);
		assertEquals(0, pixel(bitmap, 100 - 50, 200));
		// not drawn: the invisible node and the node in the hidden layer
		assertEquals(0, pixel(bitmap, 250, 50));
		assertEquals(0, pixel(bitmap, 250, 200));
		// collapsed, the group shows its image instead of its child; the hidden node shows again
		group.setLocation(new Point(100, 100));
		group.setExpanded(false);
		hidden.setVisible(true);
		bitmap = draw();
		// Collapsed at (100, 100), the group draws its image there and c's place at (100, 200) is
		// empty; H, visible again, draws.
		assertEquals(0xFFF09030, pixel(bitmap, 100, 100));
		assertEquals(0, pixel(bitmap, 100, 200));
		assertEquals(NODE_COLOR, pixel(bitmap, 250, 50));
		group.setExpanded(true);
		bitmap = draw();
		assertEquals(NODE_COLOR, pixel(bitmap, 100, 200));
		// expanded again, the group image is gone from the background's corner
		Rect body = network.getElementUI(group).getBodyBounds();
		// A pixel just inside the body's top-left corner must show the background again, not the
		// group image.
		assertTrue(Color.blue(pixel(bitmap, body.x + 4, body.y + 4)) > 150);
		// a subnetwork's child shows only while the subnetwork is the current one
		Subnetwork subnetwork = new Subnetwork();
		subnetwork.setLocation(new Point(200, 250));
		Node inside = node("I", 150, 250);
		subnetwork.addChild(inside);
		network.getElementBox().add(subnetwork);
		bitmap = draw();
		// Until the subnetwork is current, its child is not drawn and the subnetwork's own image
		// is; once current, the child shows and A outside it does not.
		assertEquals(0, pixel(bitmap, 150, 250));
		assertEquals(0xFF40A050, pixel(bitmap, 200, 250));
		network.setCurrentSubnetwork(subnetwork);
		bitmap = draw();
		assertEquals(NODE_COLOR, pixel(bitmap, 150, 250));
		assertEquals(0, pixel(bitmap, 50, 50));
	}

	@Test
	public void styles() {
		Styles styles = Styles.getInstance();
		assertEquals("oval", styles.get(Styles.SHAPE_TYPE));
		assertEquals(Defaults.SHAPE_FILL_COLOR, styles.get(Styles.SHAPE_FILL_COLOR));
		styles.set("my.style", 7);
		assertEquals(7, styles.get("my.style"));
		Node a = node("A", 50, 50);
		// Without its own style, the node gets the global default through the network; a style set
		// on the node takes precedence.
		assertEquals("oval", network.getStyle(a, Styles.SHAPE_TYPE));
		a.setStyle(Styles.SHAPE_TYPE, "star");
		assertEquals("star", network.getStyle(a, Styles.SHAPE_TYPE));
	}

	@Test
	public void shapes() {
		Node a = node("A", 50, 50);
		Node b = node("B", 150, 50);
		for (Node n : new Node[] { a, b }) {
			n.setContentType(Consts.CONTENT_TYPE_SHAPE);
			n.setStyle(Styles.SHAPE_FILL_COLOR, 0xFFFF0000);
			network.getElementBox().add(n);
		}
		b.setStyle(Styles.SHAPE_TYPE, "rect");
		Bitmap bitmap = draw();
		// Both shapes fill their centre; 13 up and left of centre, the rect's corner is filled and
		// the oval's is not.
		assertEquals(0xFFFF0000, pixel(bitmap, 50, 50));
		assertEquals(0xFFFF0000, pixel(bitmap, 150, 50));
		// a rect fills its corner, the default oval does not
		assertEquals(0xFFFF0000, pixel(bitmap, 150 - 13, 50 - 13));
		assertEquals(0, pixel(bitmap, 50 - 13, 50 - 13));
		// selected, a translucent fill keeps its colour inside the halo
		b.setStyle(Styles.SHAPE_FILL_COLOR, 0x80FF0000);
		// The unselected fill is read first, so the selected drawing is compared against the same
		// translucent colour.
		int fill = pixel(draw(), 150, 50);
		network.getSelectionModel().select(b);
		assertEquals(fill, pixel(draw(), 150, 50));
	}

	@Test
	public void anchor() {
		// NODE_ANCHOR_POSITION is a static default read for every node, so it is saved and
		// restored in finally to leave other tests unaffected.
		Position old = Defaults.NODE_ANCHOR_POSITION;
		Defaults.NODE_ANCHOR_POSITION = Position.LEFT_TOP;
		try {
			Node a = node("A", 100, 100);
			a.setSize(new Size(40, 40));
			network.getElementBox().add(a);
			Bitmap bitmap = draw();
			// the location is the body's top left
			Rect body = view.getBodyBounds(a);
			// With LEFT_TOP and size 40 x 40, the body spans 100 to 140, so its centre (120, 120)
			// shows the node colour.
			assertEquals(new Point(100, 100), new Point(body.x, body.y));
			assertEquals(NODE_COLOR, pixel(bitmap, 120, 120));
			// a layout or a move places the node by its centre all the same
			LinkRouter.setNodeLocation(a, new Point(200, 200), network);
			draw();
			assertEquals(new Point(200, 200), view.getBodyBounds(a).getCenter());
		} finally {
			Defaults.NODE_ANCHOR_POSITION = old;
		}
	}

	@Test
	public void layerOrder() {
		LayerBox layers = network.getElementBox().getLayerBox();
		Layer bottom = layers.getByIndex(0);
		Layer top = new Layer();
		layers.add(top);
		Node a = node("A", 100, 100);
		Node b = node("B", 100, 100);
		for (Node n : new Node[] { a, b }) {
			n.setContentType(Consts.CONTENT_TYPE_SHAPE);
			network.getElementBox().add(n);
		}
		a.setStyle(Styles.SHAPE_FILL_COLOR, 0xFFFF0000);
		a.setLayerId(bottom.getId());
		b.setStyle(Styles.SHAPE_FILL_COLOR, 0xFF0000FF);
		b.setLayerId(top.getId());
		// Both nodes overlap at (100, 100), and the node in the later layer is drawn on top.
		assertEquals(0xFF0000FF, pixel(draw(), 100, 100));
		final List<String> kinds = new ArrayList<String>();
		network.getViewDispatcher().addListener(new Listener<ViewEvent>() {
			@Override
			public void onEvent(ViewEvent event) {
				kinds.add(event.kind);
			}
		});
		// the bottom layer taken out and added back on top
		layers.remove(bottom);
		layers.add(bottom);
		// Removing and re-adding the layer dispatches an invalidate view event, and the re-added
		// layer, now last, is painted over the other.
		assertTrue(kinds.contains("invalidate"));
		assertEquals(0xFFFF0000, pixel(draw(), 100, 100));
	}

	@Test
	public void select() {
		Node a = node("A", 50, 50);
		network.getElementBox().add(a);
		// 19 right of centre is just past the 32-wide image; selection adds dark marks around 17
		// to 21 right of centre, and clearing it removes them.
		assertEquals(0, pixel(draw(), 50 + 19, 50));
		network.getSelectionModel().select(a);
		assertTrue(hasDark(draw(), 50 + 17, 50 - 2, 4, 4));
		network.getSelectionModel().clear();
		assertEquals(0, pixel(draw(), 50 + 19, 50));
	}

	@Test
	public void hitTest() {
		Node a = node("A", 50, 50);
		Node b = node("B", 60, 50);
		network.getElementBox().add(a);
		network.getElementBox().add(b);
		draw();
		// b, added after a and overlapping it at x 55, is found first, and getElementsAtXY lists
		// the hits in that order, b then a.
		assertSame(b, view.getElementAtPoint(new Point(view.toViewX(55), view.toViewY(50))));
		assertSame(a, view.getElementAtPoint(new Point(view.toViewX(40), view.toViewY(50))));
		assertEquals(Arrays.asList(b, a), view.getElementsAtXY(55, 50));
		assertNull(view.getElementAtPoint(new Point(view.toViewX(200), view.toViewY(200))));
		assertTrue(view.getElementsAtXY(200, 200).isEmpty());
	}

	@Test
	public void zoomAndFit() {
		Node a = node("A", 50, 50);
		network.getElementBox().add(a);
		final List<String> heard = new ArrayList<String>();
		network.getPropertyChangeDispatcher().addListener(new Listener<PropertyChangeEvent>() {
			@Override
			public void onEvent(PropertyChangeEvent event) {
				heard.add(event.propertyName);
			}
		});
		float scale = view.getScale();
		// zoomIn multiplies the scale by 1.3 and reports a transform change and then a zoom
		// change; zooming about (0, 0), model point 50 lands at 50 times the new scale.
		assertTrue(view.zoomIn(0, 0));
		assertEquals(Arrays.asList("transform", "zoom"), heard);
		assertEquals(scale * 1.3f, network.getZoom(), 1e-4);
		Bitmap bitmap = draw();
		assertEquals(NODE_COLOR, bitmap.getPixel((int) (50 * scale * 1.3f), (int) (50 * scale * 1.3f)));
		assertTrue(view.zoomOut(0, 0));
		assertEquals(scale, view.getScale(), 1e-4);
		// panBy shifts the drawing by view pixels, moving the node from 50*scale to 100 further
		// right and 20 further down.
		assertTrue(view.panBy(100, 20));
		assertEquals(0, draw().getPixel((int) (50 * scale), (int) (50 * scale)));
		assertEquals(NODE_COLOR, draw().getPixel((int) (50 * scale + 100), (int) (50 * scale + 20)));
		assertTrue(view.setScaleAt(2 * scale, 150, 150));
		// setScaleAt keeps view point (150, 150) fixed, so converting it to model and back gives
		// 150.
		assertEquals(150, view.toViewX(view.toModelX(150)), 1e-3);
		assertEquals(2 * scale, network.getZoom(), 1e-4);

		Node far = node("F", 1000, 800);
		network.getElementBox().add(far);
		draw();
		// fitToView brings both (50, 50) and the far node at (1000, 800) inside the 300 x 300
		// bitmap.
		assertTrue(network.fitToView());
		bitmap = draw();
		assertEquals(NODE_COLOR, pixel(bitmap, 50, 50));
		assertEquals(NODE_COLOR, pixel(bitmap, 1000, 800));
	}

	@Test
	public void mask() {
		Node a = node("A", 50, 50);
		Node b = node("B", 150, 50);
		network.getElementBox().add(a);
		network.getElementBox().add(b);
		view.addMaskedElement(a);
		Bitmap bitmap = draw();
		// The masked element draws unchanged, while empty space at (250, 250) gets a
		// non-transparent overlay and B's blue and green channels drop.
		assertEquals(NODE_COLOR, pixel(bitmap, 50, 50));
		int masked = pixel(bitmap, 150, 50);
		assertTrue(Color.blue(masked) < Color.blue(NODE_COLOR) && Color.green(masked) < Color.green(NODE_COLOR));
		assertTrue(Color.alpha(pixel(bitmap, 250, 250)) > 0);
		view.clearMask();
		assertEquals(NODE_COLOR, pixel(draw(), 150, 50));
	}

	@Test
	public void alarm() {
		Node a = node("A", 50, 50);
		network.getElementBox().add(a);
		// The area above the node, about y 20 to 40, stays free of dark pixels until an alarm
		// state is set, and again after it is cleared.
		assertFalse(hasDark(draw(), 45, 20, 40, 20));
		a.setAlarmState(new AlarmState(new Alarm("Critical")));
		assertTrue(hasDark(draw(), 45, 20, 40, 20));
		a.setAlarmState(null);
		assertFalse(hasDark(draw(), 45, 20, 40, 20));
	}

	@Test
	public void licence() {
		Node a = node("A", 50, 50);
		network.getElementBox().add(a);
		assertEquals(NODE_COLOR, pixel(draw(), 50, 50));
		// Idling the looper advances its clock: after 29 seconds the node still draws, and after
		// 31 nothing is drawn at its place.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertEquals(NODE_COLOR, pixel(draw(), 50, 50));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, pixel(draw(), 50, 50));
	}

	@Test
	public void images() throws Exception {
		ImageCache cache = ImageCache.getInstance();
		for (String key : new String[] { Defaults.NODE_IMAGE, Defaults.GROUP_IMAGE, Defaults.SUBNETWORK_IMAGE }) {
			// The images behind the three default image keys are each 32 pixels wide.
			assertEquals(32, cache.getImage(key).getWidth(), 0);
		}
		Group group = new Group();
		group.setLocation(new Point(50, 150));
		group.setExpanded(false);
		Node fromBitmap = node("B", 150, 50);
		Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		red.eraseColor(0xFFFF0000);
		fromBitmap.setImage(red);
		Node fromResource = node("R", 250, 50);
		fromResource.setImage(android.R.drawable.star_big_on);
		Node fromStream = node("S", 150, 150);
		InputStream in = getClass().getResourceAsStream("two-frames.gif");
		// The stream is closed right after loading, before any draw, and the image is still found
		// by its key afterwards.
		cache.loadImageStream("two-frames", in);
		in.close();
		fromStream.setImage("two-frames");
		for (Element e : new Element[] { group, fromBitmap, fromResource, fromStream }) {
			network.getElementBox().add(e);
		}
		Bitmap bitmap = draw();
		assertEquals(0xFFF09030, pixel(bitmap, 50, 150));
		assertEquals(0xFFFF0000, pixel(bitmap, 150, 50));
		assertTrue(Color.alpha(pixel(bitmap, 250, 50)) > 0);
		// the GIF's timer shows its frames in turn: red, green, red, ...
		int frame = pixel(bitmap, 150, 150);
		assertTrue(frame == 0xFFFF0000 || frame == 0xFF00FF00);
		// Redraws every 20 ms, up to 100 times, until the pixel changes, then checks it switched
		// to the other frame's colour.
		for (int i = 0; i < 100 && pixel(bitmap, 150, 150) == frame; i++) {
			Thread.sleep(20);
			bitmap = draw();
		}
		assertEquals(frame == 0xFFFF0000 ? 0xFF00FF00 : 0xFFFF0000, pixel(bitmap, 150, 150));
		network.getElementBox().clear();
	}

	@Test
	public void hitTestZoomed() {
		Node a = node("A", 50, 50);
		Node b = node("B", 60, 50);
		network.getElementBox().add(a);
		network.getElementBox().add(b);
		draw();
		// Zooms 2x about the origin and then pans, so the view points below differ from the model
		// points and exercise the inverse transform.
		view.setScaleAt(2 * view.getScale(), 0, 0);
		view.panBy(30, 20);
		draw();
		// a point in the view, as a touch gives it, finds what is drawn under it
		assertEquals(Arrays.asList(b, a), view.getElementsAtPoint(new Point(view.toViewX(55), view.toViewY(50))));
		assertEquals(Arrays.asList(a), view.getElementsAtPoint(new Point(view.toViewX(40), view.toViewY(50))));
	}

	@Test
	public void gifReadInPieces() throws Exception {
		// a stream that hands over one byte per read, as a slow connection may
		InputStream in = new java.io.FilterInputStream(getClass().getResourceAsStream("two-frames.gif")) {
			@Override
			public int read(byte[] b, int off, int len) throws java.io.IOException {
				return super.read(b, off, Math.min(len, 1));
			}
		};
		// Even fed one byte per read, the decoder must assemble both frames to report the GIF as
		// animated.
		assertTrue(new calralia.core.layout.GifAnimation(in).isAnimated());
	}

	@Test
	public void cornerRadius() {
		Node a = node("A", 100, 100);
		a.setSize(new Size(40, 40));
		Bitmap clear = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		a.setImage(clear);
		a.setStyle(Styles.NODE_BACKGROUND_COLOR, 0xFFFF0000);
		network.getElementBox().add(a);
		Bitmap bitmap = draw();
		Rect body = view.getBodyBounds(a);
		// A 1 x 1 bitmap that was never filled is drawn as the image, so the red background shows
		// at the body's corner.
		assertEquals(0xFFFF0000, pixel(bitmap, body.x + 1, body.y + 1));
		// set on the drawn body, the round corner is drawn on the next validation
		network.getElementUI(a).setCornerRadius(15);
		// invalidateNetwork triggers the validation; afterwards the corner pixel is empty while
		// the middle of the top edge stays red.
		network.invalidateNetwork();
		bitmap = draw();
		assertEquals(0, pixel(bitmap, body.x + 1, body.y + 1));
		assertEquals(0xFFFF0000, pixel(bitmap, body.getCenter().x, body.y + 1));
	}
}
