/*
 * Draws links in a Network view under native graphics and checks the paths each LinkUI routes:
 * ends clipped at node bodies, orthogonal link types, given bends, loops, bundles of parallel
 * links, collapsed groups standing in for their children, and hit testing. Each test adds nodes
 * and links to the element box, then calls draw to run pending main-looper work and render into a
 * 300 x 300 bitmap. Only after that does it read the routed path or pixels at model points. Every
 * path or pixel check therefore follows a draw.
 */
package calralia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import calralia.PathSegment;
import calralia.Point;
import calralia.Rect;
import calralia.Styles;
import calralia.core.layout.LinkRouter;
import calralia.core.layout.NetworkView;
import calralia.model.Group;
import calralia.model.Link;
import calralia.model.Node;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinkUITest {

	/**
	 * Built fresh for each test in setUp; view is the network's element canvas, used to map model
	 * points to pixels and for hit tests.
	 */
	Network network;
	NetworkView view;

	@Before
	public void setUp() {
		// The network is attached with a fixed 300 x 300 layout, the same size as the bitmap draw
		// renders into.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		network = new Network(activity);
		activity.setContentView(network, new ViewGroup.LayoutParams(300, 300));
		view = (NetworkView) network.getElementCanvas();
	}

	/**
	 * A node with the default 32 x 32 image centred on (x, y), in the box.
	 */
	Node node(float x, float y) {
		Node node = new Node();
		node.setLocation(new Point(x, y));
		network.getElementBox().add(node);
		return node;
	}

	Link link(Node from, Node to) {
		Link link = new Link(from, to);
		network.getElementBox().add(link);
		return link;
	}

	List<PathSegment> path(Link link) {
		// Returns the path from the last routing, which is why every test reads it only after
		// draw.
		return ((LinkUI) network.getElementUI(link)).getPath();
	}

	Point end(Link link) {
		List<PathSegment> path = path(link);
		// The last segment's point is the link's end clipped at the target body.
		return path.get(path.size() - 1).getPoint();
	}

	Bitmap draw() {
		// Idling the main looper runs what is queued on it before drawing, so the pixels and paths
		// reflect the latest model changes.
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		network.draw(new Canvas(bitmap));
		return bitmap;
	}

	int pixel(Bitmap bitmap, float x, float y) {
		// Model coordinates go through the view's transform, and the casts truncate to the pixel
		// index.
		return bitmap.getPixel((int) view.toViewX(x), (int) view.toViewY(y));
	}

	/**
	 * The point lies on the border of the node's body, at most a step outside.
	 */
	void assertOnBorder(Node node, Point p) {
		Rect body = network.getElementUI(node).getBodyBounds();
		Rect outer = body.clone();
		// Growing the body by 1.5 on each side admits a clipped point just outside it, and the
		// second half of the check rejects points strictly inside.
		outer.grow(1.5, 1.5);
		assertTrue(p + " " + body, outer.intersects(p) && !(p.x > body.x && p.x < body.getRight() && p.y > body.y && p.y < body.getBottom()));
	}

	@Test
	public void drawnBetweenBodiesWithArrow() {
		Node a = node(50, 150);
		Node b = node(250, 150);
		Link link = link(a, b);
		link.setStyle(Styles.ARROW_TO, true);
		Bitmap bitmap = draw();
		assertOnBorder(a, path(link).get(0).getPoint());
		assertOnBorder(b, end(link));
		// in its link.color, with no outline under it
		assertEquals(0xAA444444, pixel(bitmap, 150, 150));
		assertEquals(0, pixel(bitmap, 150, 140));
		// the white arrow body beside the line at the target end, none at the source end
		Point end = end(link);
		// Ten back and three above the target end falls on the arrowhead; the same offset from the
		// source end is empty, as only ARROW_TO is set.
		assertEquals(0xFFFFFFFF, pixel(bitmap, end.x - 10, end.y - 3));
		assertEquals(0, pixel(bitmap, path(link).get(0).getPoint().x + 10, end.y - 3));
		// it follows a node that moves
		b.setLocation(new Point(250, 250));
		draw();
		assertOnBorder(b, end(link));
		// the target leaves the box: the view draws on, without it and without the link
		network.getElementBox().remove(b);
		bitmap = draw();
		// Both the removed node's new place and a point on the link's former route to it stay
		// blank.
		assertEquals(0, pixel(bitmap, 250, 250));
		assertEquals(0, pixel(bitmap, 150, 200));
	}

	@Test
	public void linkTypes() {
		Node a = node(50, 50);
		// closer than the flexional stubs (link.extend 20) reach, so those jog through the middle
		Node b = node(100, 150);
		Link link = link(a, b);
		for (String type : new String[] { "orthogonal", "extend.top", "flexional.horizontal" }) {
			link.setStyle(Styles.LINK_TYPE, type);
			draw();
			List<PathSegment> path = path(link);
			// Each routed type needs at least one bend, so there are at least three points.
			assertTrue(type, path.size() >= 3);
			// each piece, also each leg to and from a rounded corner's control point
			Point last = path.get(0).getPoint();
			for (PathSegment segment : path.subList(1, path.size())) {
				for (Point p : segment.points) {
					// Consecutive points, including the points inside curve segments, share x or y
					// within 0.01, so every leg is horizontal or vertical.
					assertTrue(type, Math.abs(p.x - last.x) < 0.01 || Math.abs(p.y - last.y) < 0.01);
					last = p;
				}
			}
		}
		link.setStyle(Styles.LINK_TYPE, null);
		draw();
		List<PathSegment> path = path(link);
		// With no type, the link is one straight segment: a start point and an end point.
		assertEquals(2, path.size());
		Point from = path.get(0).getPoint();
		Point to = end(link);
		assertOnBorder(a, from);
		assertOnBorder(b, to);
		// on the line between the centres
		assertEquals(Math.atan2(100, 50), Math.atan2(to.y - from.y, to.x - from.x), 0.02);
		assertEquals(Math.atan2(100, 50), Math.atan2(from.y - 50, from.x - 50), 0.05);
	}

	@Test
	public void pathMeasure() {
		Link link = link(node(50, 150), node(250, 150));
		draw();
		List<PathSegment> path = path(link);
		Point from = path.get(0).getPoint();
		Point to = end(link);
		// For a straight horizontal path, the length is just the x distance between the clipped
		// ends.
		assertEquals(to.x - from.x, LinkRouter.getPathLength(path), 0.01);
		// a link's offsets count from its end
		Point p = LinkRouter.getPathPointAt(path, false, 10, 0);
		// Called with false, 10 and 0, the point comes 10 short of the end, still on y 150.
		assertEquals(to.x - 10, p.x, 0.01);
		assertEquals(150, p.y, 0.01);
	}

	@Test
	public void ownSegments() {
		Node a = node(50, 150);
		Node b = node(250, 150);
		Link link = link(a, b);
		// Two bends at y 50 replace the straight route, and routing adds the clipped end points
		// around them.
		List<PathSegment> bends = java.util.Arrays.<PathSegment>asList(new PathSegment.LineSegment(100, 50), new PathSegment.LineSegment(200, 50));
		link.setPathSegments(bends);
		Bitmap bitmap = draw();
		// through the two points, the ends clipped at the bodies
		List<PathSegment> path = path(link);
		assertEquals(4, path.size());
		assertEquals(new Point(100, 50), path.get(1).getPoint());
		assertEquals(new Point(200, 50), path.get(2).getPoint());
		assertOnBorder(a, path.get(0).getPoint());
		assertOnBorder(b, end(link));
		assertEquals(0xAA444444, pixel(bitmap, 150, 50));
		assertEquals(0, pixel(bitmap, 150, 150));
		// measured along that route: its middle is halfway between the bends
		Point from = path.get(0).getPoint();
		// By symmetry, the route is two equal slanted legs from the clipped ends to the bends plus
		// the 100-unit run from x 100 to 200.
		assertEquals(from.distance(new Point(100, 50)) * 2 + 100, LinkRouter.getPathLength(path), 0.5);
		Point middle = LinkRouter.getPathPointAt(path, false, LinkRouter.getPathLength(path) / 2, 0);
		assertEquals(0, middle.distance(new Point(150, 50)), 0.5);
		// a last curve without an end takes the clipped end, each time it is routed
		PathSegment curve = new PathSegment.QuadSegment(200, 50, 0, 0);
		// The curve's end point is set to null, and the last assertion shows it stays null after
		// two routings, so the clipped end is not written into the given segment.
		curve.points[1] = null;
		link.setPathSegments(java.util.Arrays.asList(bends.get(0), curve));
		draw();
		b.setLocation(new Point(250, 250));
		draw();
		// Three points: the clipped start, the first bend and the curve ending on b's moved
		// border.
		assertEquals(3, path(link).size());
		assertOnBorder(b, end(link));
		assertNull(curve.points[1]);
		// cleared, it is straight again
		b.setLocation(new Point(250, 150));
		draw();
		link.setPathSegments(null);
		bitmap = draw();
		assertEquals(2, path(link).size());
		assertEquals(0xAA444444, pixel(bitmap, 150, 150));
		assertEquals(0, pixel(bitmap, 150, 50));
	}

	@Test
	public void loop() {
		Node a = node(150, 150);
		Link link = link(a, a);
		Bitmap bitmap = draw();
		assertTrue(link.isLooped());
		// out of the right side of the body (right edge 166) to 166 + 8 + 10 and back
		assertTrue(Color.alpha(pixel(bitmap, 184, 150)) > 100);
		assertEquals(0, pixel(bitmap, 176, 150));
		assertEquals(0, pixel(bitmap, 186, 150));
		assertEquals(0, pixel(bitmap, 125, 150));
	}

	/**
	 * The heights of the links' midpoints, in order.
	 */
	List<Float> middles(Link... links) {
		List<Float> result = new ArrayList<Float>();
		for (Link link : links) {
			List<PathSegment> path = path(link);
			if (path != null) {
				// Each midpoint is taken at half the path length and rounded to whole units; links
				// with no path are skipped, and sorting makes the result independent of link
				// order.
				result.add((float) Math.round(LinkRouter.getPathPointAt(path, false, LinkRouter.getPathLength(path) / 2, 0).y));
			}
		}
		Collections.sort(result);
		return result;
	}

	@Test
	public void bundles() {
		Node a = node(50, 150);
		Node b = node(250, 150);
		Link l1 = link(a, b);
		Link l2 = link(a, b);
		Link l3 = link(b, a);
		draw();
		// Three parallel links spread 20 apart around y 150 whatever their direction, two sit at
		// 140 and 160, and a collapsed bundle leaves a single path at 150.
		assertEquals(java.util.Arrays.asList(130f, 150f, 170f), middles(l1, l2, l3));
		network.getElementBox().remove(l2);
		draw();
		assertEquals(java.util.Arrays.asList(140f, 160f), middles(l1, l3));
		l1.setStyle(Styles.LINK_BUNDLE_EXPANDED, false);
		draw();
		assertEquals(java.util.Arrays.asList(150f), middles(l1, l3));
	}

	@Test
	public void collapsedGroup() {
		Node a = node(50, 150);
		Group group = new Group();
		group.setLocation(new Point(250, 100));
		Node child = new Node();
		child.setLocation(new Point(250, 200));
		group.addChild(child);
		Node inside = new Node();
		inside.setLocation(new Point(200, 200));
		group.addChild(inside);
		network.getElementBox().add(group);
		Link link = link(a, child);
		Link inner = link(inside, child);
		draw();
		assertOnBorder(child, end(link));
		group.setExpanded(false);
		draw();
		// Collapsed, the group becomes the link's target agent and the link ends on the group's
		// body; expanding hands the end back to the child.
		assertSame(group, link.getToAgent());
		assertOnBorder(group, end(link));
		// a link between two nodes of the collapsed group is hidden with them
		assertFalse(network.isVisible(inner));
		group.setExpanded(true);
		draw();
		assertSame(child, link.getToAgent());
		assertOnBorder(child, end(link));
	}

	@Test
	public void hitTest() {
		Link link = link(node(50, 150), node(250, 150));
		draw();
		assertNotNull(path(link));
		assertSame(link, view.getElementAtXY(150, 155));
		// Five units off the line still hits, while the network's tolerance plus 3 misses.
		assertNull(view.getElementAtXY(150, 150 + network.tolerance + 3));
	}

	@Test
	public void bundleMembership() {
		Node a = node(50, 150);
		Node b = node(250, 150);
		Link l1 = link(a, b);
		Link l2 = link(a, b);
		draw();
		assertEquals(java.util.Arrays.asList(140f, 160f), middles(l1, l2));
		// with one bundle-enabled link left, that link runs straight like a lone link
		l2.setStyle(Styles.LINK_BUNDLE_ENABLE, false);
		Link l3 = new Link(a, b);
		l3.setStyle(Styles.LINK_BUNDLE_ENABLE, false);
		network.getElementBox().add(l3);
		draw();
		// l2 and l3 opt out of bundling, so all three run straight at 150, and l1, alone in its
		// bundle, has just two points.
		assertEquals(2, path(l1).size());
		assertEquals(java.util.Arrays.asList(150f, 150f, 150f), middles(l1, l2, l3));
		// collapsed, the bundle shows one link; with its first link gone, the one left
		network.getElementBox().remove(l3);
		l2.setStyle(Styles.LINK_BUNDLE_ENABLE, true);
		Link l4 = link(a, b);
		l1.setStyle(Styles.LINK_BUNDLE_EXPANDED, false);
		draw();
		// Collapsed, only one of the three links has a path, at 150; after l1 and l2 are removed,
		// l4 is the one shown.
		assertEquals(java.util.Arrays.asList(150f), middles(l1, l2, l4));
		network.getElementBox().remove(l1);
		network.getElementBox().remove(l2);
		draw();
		assertEquals(java.util.Arrays.asList(150f), middles(l4));
	}

	@Test
	public void bundledOrthogonal() {
		Node a = node(50, 150);
		Node b = node(250, 150);
		Link l1 = link(a, b);
		Link l2 = link(a, b);
		for (Link link : new Link[] { l1, l2 }) {
			link.setStyle(Styles.LINK_TYPE, "flexional.horizontal");
		}
		draw();
		// each runs straight along its own side of the centre line, every point shifted once
		assertEquals(java.util.Arrays.asList(140f, 160f), middles(l1, l2));
		for (Link link : new Link[] { l1, l2 }) {
			// The y of the first point is the reference every later point, bends included, must
			// share.
			float y = path(link).get(0).getPoint().y;
			for (PathSegment segment : path(link)) {
				for (Point p : segment.points) {
					assertEquals(y, p.y, 0.01);
				}
			}
		}
	}
}
