/*
 * Drives a Network hosted in a Robolectric activity with synthetic touch events, then checks the
 * selection, pan offset, zoom, node sizes and places, links and shape points that result. The
 * helpers share one event clock, `time`: each gesture first moves it a second ahead, so separate
 * gestures never combine. After each dispatched event the main looper is idled, so work the
 * network posts runs before the next event. Three nodes are placed so that rectangles, taps and
 * link drags can hit or miss them by plain coordinates.
 */
package calralia.network.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import calralia.Defaults;
import calralia.PathSegment;
import calralia.Point;
import calralia.Rect;
import calralia.Size;
import calralia.Styles;
import calralia.core.layout.LinkRouter;
import calralia.core.layout.NetworkView;
import calralia.event.Listener;
import calralia.model.Element;
import calralia.model.Link;
import calralia.model.Node;
import calralia.model.SelectionModel;
import calralia.model.ShapeNode;
import calralia.network.LinkUI;
import calralia.network.Network;

/**
 * MotionEvents sent to a Network in each interaction mode. The view starts with scale 1 and no
 * offset, so view and model coordinates agree.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InteractionTest {

	Network network;
	NetworkView view;
	SelectionModel selection;
	Node a, b, c;
	/**
	 * Event time in milliseconds, read by every event built here and only ever increased.
	 */
	long time;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		network = new Network(activity);
		// The 400 by 400 area holds every point used below, such as the pinch line at y 200 and
		// the bitmap in the shape test.
		activity.setContentView(network, new ViewGroup.LayoutParams(400, 400));
		view = (NetworkView) network.getElementCanvas();
		selection = network.getSelectionModel();
		// a and b share y 100 and c lies below b, so a drag rectangle can take a and b but not c,
		// and the line from a to b passes through (200, 100).
		a = node(100, 100);
		b = node(300, 100);
		c = node(300, 300);
		// Runs whatever the looper holds, so each test starts from a settled view.
		idle();
	}

	Node node(float x, float y) {
		Node node = new Node();
		node.setLocation(new Point(x, y));
		network.getElementBox().add(node);
		return node;
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void send(int action, float x, float y) {
		// Down time and event time are equal; this is enough because these single-pointer tests
		// judge gestures by the clock.
		MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		network.dispatchTouchEvent(event);
		event.recycle();
		// Idling after every event lets posted handlers, such as animations, advance between
		// events.
		idle();
	}

	/**
	 * A second tap within 100 ms at the same place is a double tap.
	 */
	void tap(float x, float y) {
		time += 1000;
		send(MotionEvent.ACTION_DOWN, x, y);
		time += 50;
		send(MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * A slow drag, held still before it ends, so it is no fling.
	 */
	void drag(float x1, float y1, float x2, float y2) {
		time += 1000;
		send(MotionEvent.ACTION_DOWN, x1, y1);
		// Four moves 100 ms apart; for drag(100, 100, 160, 130) they reach (115, 107.5), (130,
		// 115), (145, 122.5) and (160, 130).
		for (int i = 1; i <= 4; i++) {
			time += 100;
			send(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		}
		// A move to the same point a second later leaves no speed at the up event.
		time += 1000;
		send(MotionEvent.ACTION_MOVE, x2, y2);
		send(MotionEvent.ACTION_UP, x2, y2);
	}

	MotionEvent pointers(int action, float... xs) {
		PointerProperties[] properties = new PointerProperties[xs.length];
		PointerCoords[] coords = new PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new PointerCoords();
			coords[i].x = xs[i];
			// Every pointer lies on y 200, so only x changes and the span between fingers is their
			// x difference.
			coords[i].y = 200;
		}
		// The arguments after the coordinates are meta state, button state, x and y precision,
		// device id, edge flags, source and flags, all zero or one.
		return MotionEvent.obtain(0, time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Two fingers on the middle line move apart from 200 to 300 pixels.
	 */
	void pinch() {
		time += 1000;
		network.dispatchTouchEvent(pointers(MotionEvent.ACTION_DOWN, 100));
		// Pointer index 1 in the action's index bits marks the second finger as the one going
		// down.
		network.dispatchTouchEvent(pointers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 300));
		for (int i = 1; i <= 5; i++) {
			time += 20;
			// Each step moves both fingers 10 px outward; after five the fingers are at 50 and
			// 350, so the span grows from 200 to 300, a factor of 1.5.
			network.dispatchTouchEvent(pointers(MotionEvent.ACTION_MOVE, 100 - 10 * i, 300 + 10 * i));
		}
		network.dispatchTouchEvent(pointers(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50, 350));
		network.dispatchTouchEvent(pointers(MotionEvent.ACTION_UP, 50));
		idle();
	}

	/**
	 * Walks the element box rather than the selection, so the list follows insertion order and
	 * compares with lists such as [a, b].
	 */
	List<Element> selected() {
		List<Element> list = new ArrayList<Element>();
		for (Element element : network.getElementBox()) {
			if (selection.contains(element)) {
				list.add(element);
			}
		}
		return list;
	}

	@Test
	public void viewModeTapSelectsAndDragPans() throws Exception {
		network.setInteractionMode("view");
		tap(100, 100);
		assertEquals(Arrays.asList(a), selected());
		drag(100, 100, 160, 130);
		// The drag moved 60 right and 30 down, and all of it went to the pan while the node
		// stayed.
		assertEquals(new Point(60, 30), network.getTranslate());
		assertEquals(new Point(100, 100), a.getLocation());
		// a fast fling along x carries the view on by PanZoomAnimator's longest way, 500 pixels
		time += 1000;
		// Four 20 px steps 10 ms apart are about 2000 px per second, well above the slow drags.
		send(MotionEvent.ACTION_DOWN, 200, 380);
		for (int i = 1; i <= 4; i++) {
			time += 10;
			send(MotionEvent.ACTION_MOVE, 200 + 20 * i, 380);
		}
		send(MotionEvent.ACTION_UP, 280, 380);
		// Waits in real time, at most five seconds: 60 from before, plus the fling's own 80 px,
		// plus the 500 px glide gives 640.
		for (int i = 0; i < 50 && network.getTranslateX() < 640; i++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals(new Point(640, 30), network.getTranslate());
		// a double tap zooms in one step about the tapped point
		Point tapped = view.toModelPoint(200, 200);
		doubleTap(200, 200);
		assertTrue(network.getZoom() > 1.2f);
		assertEquals(0, tapped.distance(view.toModelPoint(200, 200)), 0.01);
	}

	@Test
	public void defaultModeDragMovesSelectedNodeWithEvents() {
		assertEquals("default", network.getInteractionMode());
		final List<String> kinds = new ArrayList<String>();
		// Each event must carry only a; the kinds are recorded in the order they arrive.
		network.getInteractionDispatcher().addListener(new Listener<InteractionEvent>() {
			@Override
			public void onEvent(InteractionEvent event) {
				assertEquals(Arrays.asList(a), event.getDatas());
				kinds.add(event.kind);
			}
		});
		// The tap selects a first, so the drag moves the node instead of drawing a rectangle.
		tap(100, 100);
		drag(100, 100, 140, 120);
		assertEquals(new Point(140, 120), a.getLocation());
		// Only a start and an end are seen, with nothing for each move.
		assertEquals(Arrays.asList("element.move.start", "element.move.end"), kinds);
		assertEquals(new Point(0, 0), network.getTranslate());
	}

	@Test
	public void defaultModeDragOnEmptySpaceSelectsByRectangle() {
		// The rectangle from (50, 50) to (320, 200) holds a and b; c at y 300 is left out.
		drag(50, 50, 320, 200);
		assertEquals(Arrays.asList(a, b), selected());
		assertEquals(new Point(0, 0), network.getTranslate());
	}

	@Test
	public void editModeResizeHandleChangesSize() {
		network.setInteractionMode("edit");
		tap(100, 100);
		Rect body = view.getBodyBounds(a);
		// Dragging the bottom-right corner by (20, 10) is expected to grow the size by twice that,
		// with the location unchanged.
		drag(body.getRight(), body.getBottom(), body.getRight() + 20, body.getBottom() + 10);
		assertEquals(new Size(body.width + 40, body.height + 20), a.getSize());
		assertEquals(new Point(100, 100), a.getLocation());
		// the node's image is drawn at its new size
		Rect resized = view.getBodyBounds(a);
		assertEquals(body.width + 40, resized.width, 0.01);
		assertEquals(body.height + 20, resized.height, 0.01);
	}

	@Test
	public void editModeShapeNodeHasPointHandlesOnly() {
		network.setInteractionMode("edit");
		ShapeNode shape = new ShapeNode();
		// A triangle whose box runs from (150, 250) to (250, 350); the tap at (200, 280) lies
		// inside it.
		shape.setPoints(Arrays.asList(new Point(150, 250), new Point(250, 250), new Point(200, 350)));
		network.getElementBox().add(shape);
		tap(200, 280);
		assertEquals(Arrays.asList(shape), selected());
		// no resize handle on the free corner of its box
		drag(250, 350, 270, 370);
		assertNull(shape.getSize());
		// a point handle moves its point
		List<Point> points = shape.getPoints();
		Point last = points.get(2);
		drag(last.x, last.y, last.x, last.y + 30);
		// The expected list is the earlier points with only the third moved 30 down.
		points.set(2, new Point(last.x, last.y + 30));
		assertEquals(points, shape.getPoints());
	}

	@Test
	public void editModeDragsLinkOwnPoint() {
		network.setInteractionMode("edit");
		Link link = new Link(a, b);
		network.getElementBox().add(link);
		// (200, 100) is on the link halfway between a and b.
		tap(200, 100);
		assertEquals(Arrays.asList(link), selected());
		// a default link has no control-point handle halfway: the drag pans
		drag(200, 100, 200, 160);
		assertNull(link.getStyle(Styles.LINK_CONTROL_POINT));
		assertEquals(new Point(0, 60), network.getTranslate());
		// Back to scale 1 with no offset, so the coordinates below are model coordinates again.
		network.setTransform(1, 0, 0);
		// a handle on each of its own points; the dragged one moves and the link follows it
		link.setPathSegments(Arrays.<PathSegment>asList(new PathSegment.LineSegment(150, 200), new PathSegment.LineSegment(250, 200)));
		// Lets the link's UI take the new segments before the drag looks for handles.
		idle();
		drag(250, 200, 250, 260);
		assertEquals(new Point(150, 200), link.getPathSegments().get(0).getPoint());
		assertEquals(new Point(250, 260), link.getPathSegments().get(1).getPoint());
		// In the drawn path the moved point is at index 2, one place after its index among the
		// segments.
		assertEquals(new Point(250, 260), ((LinkUI) network.getElementUI(link)).getPath().get(2).getPoint());
	}

	@Test
	public void multiSelectModeTwoTapsSelectTwoNodes() {
		network.setInteractionMode("multi.select");
		tap(100, 100);
		// The second tap adds c to the selection instead of replacing a.
		tap(300, 300);
		assertEquals(Arrays.asList(a, c), selected());
	}

	@Test
	public void createLinkModeDragAddsLink() {
		network.setInteractionMode("create.link");
		// From a's centre to b's, so the link runs from a to b and nothing pans.
		drag(100, 100, 300, 100);
		Link link = null;
		for (Element element : network.getElementBox()) {
			if (element instanceof Link) {
				link = (Link) element;
			}
		}
		assertEquals(a, link.getFrom());
		assertEquals(b, link.getTo());
		assertEquals(new Point(0, 0), network.getTranslate());
	}

	/**
	 * A second tap at the place of the last, 50 ms after it.
	 */
	void doubleTap(float x, float y) {
		tap(x, y);
		time += 50;
		send(MotionEvent.ACTION_DOWN, x, y);
		send(MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void createShapeModeTapsMakeShapeNode() {
		network.setInteractionMode("create.shape");
		int size = network.getElementBox().size();
		// A double tap before any points leaves the box as it was.
		doubleTap(200, 300);
		assertEquals(size, network.getElementBox().size());
		tap(50, 50);
		tap(150, 60);
		tap(120, 180);
		// The double tap adds its point once and ends the shape, giving four points.
		doubleTap(50, 170);
		ShapeNode shape = null;
		for (Element element : network.getElementBox()) {
			if (element instanceof ShapeNode) {
				shape = (ShapeNode) element;
			}
		}
		assertEquals(Arrays.asList(new Point(50, 50), new Point(150, 60), new Point(120, 180), new Point(50, 170)), shape.getPoints());
		// drawn as the shape of its points, filled inside and not outside
		Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		network.draw(new Canvas(bitmap));
		// (115, 150) lies inside the shape; only alpha is compared.
		assertEquals(Color.alpha(Defaults.SHAPE_FILL_COLOR), Color.alpha(bitmap.getPixel(115, 150)));
		// At y 170 the edge from (150, 60) to (120, 180) is at x 122.5, so (140, 170) lies outside
		// and stays fully transparent.
		assertEquals(0, bitmap.getPixel(140, 170));
		// placed by its centre, it moves as a whole
		LinkRouter.setNodeLocation(shape, new Point(200, 300), network);
		// The points span x 50 to 150 and y 50 to 180, centre (100, 115); moving it to (200, 300)
		// adds (100, 185) to each point.
		assertEquals(Arrays.asList(new Point(150, 235), new Point(250, 245), new Point(220, 365), new Point(150, 355)), shape.getPoints());
	}

	@Test
	public void pinchZoomsInEveryMode() {
		for (String mode : new String[] { "base", "view", "default", "edit", "multi.select", "create.link", "create.shape" }) {
			network.setInteractionMode(mode);
			// Resetting before each pinch makes every mode's zoom start from 1.
			network.setTransform(1, 0, 0);
			pinch();
			assertTrue(mode, network.getZoom() > 1.2f);
		}
	}

	@Test
	public void tapOnEmptySpaceClearsSelection() {
		tap(100, 100);
		// (200, 250) hits no node, so the selection from the first tap is cleared.
		tap(200, 250);
		assertEquals(0, selected().size());
		assertEquals(new Point(0, 0), network.getTranslate());
		assertEquals(1f, network.getZoom(), 0f);
	}

	@Test
	public void unknownModeInstallsNothing() {
		// With no such mode, the tap, drag and pinch below change nothing.
		network.setInteractionMode("no.such.mode");
		tap(100, 100);
		drag(200, 250, 250, 300);
		pinch();
		assertFalse(selection.contains(a));
		assertEquals(new Point(0, 0), network.getTranslate());
		assertEquals(1f, network.getZoom(), 0f);
	}
}
