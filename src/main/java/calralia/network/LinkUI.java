/*
 * Renders a link between two nodes. measure() reads the agents' body bounds, asks the link bundle
 * whether this link is drawn, and routes the path or builds a loop. It then converts the path to
 * an Android Path, computes bounds grown by the stroke and both arrow boxes, and caches segments,
 * path and arrows. onDrawBody, intersect and placePart only read that cache. isInvalidate compares
 * the bounds recorded at measure time with the agents' current ones, so moving a node forces a new
 * route. Property changes keep the label text and the bundle's expanded state in step.
 */
package calralia.network;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import calralia.Consts;
import calralia.PathSegment;
import calralia.Point;
import calralia.Rect;
import calralia.Styles;
import calralia.core.layout.DrawUtil;
import calralia.core.layout.LinkRouter;
import calralia.core.layout.ShapeRegistry;
import calralia.core.model.ILinkBundle;
import calralia.event.PropertyChangeEvent;
import calralia.model.Link;
import calralia.model.Node;
import calralia.shader.IShader;

/**
 * A link: the path LinkRouter routes between the bodies of its agents (a loop beside the body
 * when both agents are one node), drawn with the link.* styles, with its arrows (arrow.*) at the
 * ends and its label (label.*) halfway along the path. Everything is in model coordinates.
 */
public class LinkUI extends ElementUI<Link> {

	/**
	 * The name label. The constructor registers it as a part, and placePart positions it along the
	 * path.
	 */
	protected LabelUI label = new LabelUI("label");
	/**
	 * The routed path; null while the link is not drawn.
	 */
	private List<PathSegment> segments;
	private Path path;
	private Path fromArrow;
	private Path toArrow;
	/**
	 * The agents' bodies the path was routed between.
	 */
	private Rect fromBounds;
	private Rect toBounds;

	public LinkUI(Link link, Network network) {
		super(link, network);
		parts.add(label);
		setLayoutByAnchorPoint(false);
		// Run once with a null event so the label text is set from the start. A null event skips
		// the bundle step.
		onElementPropertyChange(null);
	}

	@Override
	public boolean onElementPropertyChange(PropertyChangeEvent event) {
		Link link = getData();
		label.setData(link.getName());
		if (event != null && Styles.LINK_BUNDLE_EXPANDED.equals(event.propertyName)) {
			// addLink reads the bundle's state; isEmpty turns it over and writes it to every member
			ILinkBundle bundle = getLinkBundle();
			// The bundle's state is turned over only when it differs from this link's style. When
			// the two already agree, nothing is done.
			if (bundle != null && bundle.addLink(link, network) != getBooleanStyle(Styles.LINK_BUNDLE_EXPANDED)) {
				bundle.isEmpty();
			}
		}
		return super.onElementPropertyChange(event);
	}

	/**
	 * The bundle of the link's agents, or null when the link is not bundled.
	 */
	private ILinkBundle getLinkBundle() {
		Link link = getData();
		// Bundling can be switched off per link through its LINK_BUNDLE_ENABLE style.
		if (!network.isLinkBundleEnabled(link)) {
			return null;
		}
		// The bundle is found by the link's current agents, the visible nodes it is drawn between,
		// not by its from and to nodes.
		return network.getLinkBundle(link.getFromAgent(), link.getToAgent());
	}

	/**
	 * x is the link.bundle.xoffset style and y this link's offset in its bundle; null when the
	 * link is not bundled with others or its bundle is collapsed.
	 */
	public Point getLinkBundleOffset() {
		ILinkBundle bundle = getLinkBundle();
		// attachTo tells whether the bundle holds more than one link, addLink whether it is expanded
		if (bundle == null || !bundle.attachTo(network) || !bundle.addLink(getData(), network)) {
			return null;
		}
		// createLoop reads the y of this point to move further links of a looped bundle outwards.
		return new Point(getFloatStyle(Styles.LINK_BUNDLE_XOFFSET), bundle.getOffset(this));
	}

	/**
	 * The routed path in model coordinates, null while the link is not drawn.
	 */
	public List<PathSegment> getPath() {
		return segments;
	}

	private Rect getAgentBounds(Node agent) {
		// The result is null when the agent is missing or has no UI in this network, and measure
		// then draws nothing.
		ElementUI<?> ui = agent == null ? null : network.getElementUI(agent);
		return ui == null ? null : ui.getBodyBounds();
	}

	private static boolean isSame(Rect r1, Rect r2) {
		// A value comparison of two boxes that may be null. Two nulls count as equal, and one null
		// never equals a box.
		return r1 == null ? r2 == null : r2 != null && r1.x == r2.x && r1.y == r2.y && r1.width == r2.width && r1.height == r2.height;
	}

	/**
	 * Also true when an agent's body has changed since the path was routed.
	 */
	@Override
	public boolean isInvalidate() {
		Link link = getData();
		// This check is only made while not already invalid. If an agent body moved, appeared or
		// vanished since the last measure, the size is marked invalid so the next layout routes
		// again.
		if (!super.isInvalidate() && !(isSame(fromBounds, getAgentBounds(link.getFromAgent())) && isSame(toBounds, getAgentBounds(link.getToAgent())))) {
			invalidateSize();
		}
		return super.isInvalidate();
	}

	@Override
	protected void measure() {
		Link link = getData();
		fromBounds = getAgentBounds(link.getFromAgent());
		toBounds = getAgentBounds(link.getToAgent());
		// All cached drawing data is cleared first, so a link that cannot be drawn leaves no old
		// path for drawing or hit tests.
		segments = null;
		path = null;
		fromArrow = null;
		toArrow = null;
		ILinkBundle bundle = getLinkBundle();
		// a collapsed bundle draws only its first link; removeLink tells whether this is that one
		boolean hidden = bundle != null && !bundle.addLink(link, network) && !bundle.removeLink(link);
		// Both agent bodies are required, even though a loop only uses the source body.
		if (fromBounds != null && toBounds != null && !hidden) {
			segments = link.isLooped() ? createLoop(fromBounds) : LinkRouter.routeLink(this, fromBounds, toBounds, new ArrayList<PathSegment>());
		}
		// Fewer than two segments cannot make a line (a move plus at least one drawn piece), so
		// such a route counts as not drawn.
		if (segments == null || segments.size() < 2) {
			segments = null;
			// an empty box on the source, so the link adds no area to the network's content
			Point center = fromBounds == null ? new Point() : fromBounds.getCenter();
			setBounds(center.x, center.y, 0, 0);
			return;
		}
		path = new Path();
		Matrix identity = new Matrix();
		// The bounds start inverted, so the first point sets them. They then cover all points of
		// all segments.
		float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
		for (PathSegment segment : segments) {
			segment.draw(path, identity);
			for (Point point : segment.points) {
				left = Math.min(left, point.x);
				top = Math.min(top, point.y);
				right = Math.max(right, point.x);
				bottom = Math.max(bottom, point.y);
			}
		}
		Rect rect = new Rect(left, top, right - left, bottom - top);
		// The box grows by the widest stroke drawn, half the line plus the outline. For example,
		// width 2 and outline 1 grow each side by 2.
		rect.grow(getFloatStyle(Styles.LINK_WIDTH) / 2 + getFloatStyle(Styles.LINK_OUTLINE_WIDTH), getFloatStyle(Styles.LINK_WIDTH) / 2 + getFloatStyle(Styles.LINK_OUTLINE_WIDTH));
		PathSegment first = segments.get(1);
		// At the start, the direction comes from the next control point or end point toward the
		// first point, so the arrow points out of the path's first end.
		fromArrow = createArrow(Styles.ARROW_FROM, segments.get(0).getPoint(), first.isCurve() ? first.getControlPoint() : first.getPoint(), rect);
		PathSegment last = segments.get(segments.size() - 1);
		// At the end, a curve's control point gives the direction. A straight last piece uses the
		// previous segment's end instead.
		toArrow = createArrow(Styles.ARROW_TO, last.getPoint(), last.isCurve() ? last.getControlPoint() : segments.get(segments.size() - 2).getPoint(), rect);
		setBounds(rect);
	}

	/**
	 * A loop out of the right side of the body and back, link.looped.extand wide plus a quarter
	 * of the body's height; each further link of a looped bundle lies its offset further out.
	 */
	private List<PathSegment> createLoop(Rect body) {
		Point offset = getLinkBundleOffset();
		// Worked loop: for a body at x 0 to 100 and y 0 to 40, with extand 20 and no offset, d is
		// 10 and w is 30. The loop starts at (100,10), turns at (130,20) and ends at (100,30).
		float d = body.height / 4;
		float x = body.getRight();
		float y = body.getCenter().y;
		float w = d + getFloatStyle(Styles.LINK_LOOPED_EXTAND) + (offset == null ? 0 : offset.y);
		List<PathSegment> list = new ArrayList<PathSegment>();
		list.add(new PathSegment.MoveSegment(x, y - d));
		list.add(new PathSegment.QuadSegment(x + w, y - d, x + w, y));
		list.add(new PathSegment.QuadSegment(x + w, y + d, x, y + d));
		return list;
	}

	/**
	 * The arrow shape with its tip on the end, turned to point away from the point before it; null
	 * when the arrow is off. Its bounds are added to rect.
	 */
	private Path createArrow(String prefix, Point end, Point before, Rect rect) {
		// The prefix key itself is the on/off switch, and the sub-keys such as ".shape", ".width"
		// and ".stroke" are built from it.
		if (!getBooleanStyle(prefix)) {
			return null;
		}
		Path arrow = ShapeRegistry.createCenteredPath(getStringStyle(prefix + ".shape"), getFloatStyle(prefix + ".width"), getFloatStyle(prefix + ".height"));
		if (arrow == null) {
			return null;
		}
		// the shapes point to -x
		Matrix matrix = new Matrix();
		matrix.setTranslate(getFloatStyle(prefix + ".xoffset"), getFloatStyle(prefix + ".yoffset"));
		// The offsets apply in the shape's own frame before rotation. Adding PI turns the -x shape
		// to the travel direction: a path heading +x (angle 0) rotates 180 degrees, so the tip
		// faces +x at the end point.
		matrix.postRotate((float) Math.toDegrees(Math.atan2(end.y - before.y, end.x - before.x) + Math.PI));
		matrix.postTranslate(end.x, end.y);
		arrow.transform(matrix);
		RectF box = new RectF();
		arrow.computeBounds(box, true);
		float stroke = getFloatStyle(prefix + ".stroke");
		// The box grows by the arrow's stroke so that its outline also stays inside the element's
		// bounds.
		box.inset(-stroke, -stroke);
		float left = Math.min(rect.x, box.left);
		float top = Math.min(rect.y, box.top);
		// rect is widened in place to the union of itself and the arrow box, and measure then uses
		// it as the bounds.
		rect.set(left, top, Math.max(rect.getRight(), box.right) - left, Math.max(rect.getBottom(), box.bottom) - top);
		return arrow;
	}

	@Override
	protected void placePart(LabelUI part, Rect box) {
		if (segments == null) {
			// With no path the label is hidden rather than placed.
			part.setVisible(false);
			return;
		}
		part.setVisible(true);
		// halfway along the path, moved by the offset along and across it
		Point offset = part.getOffset();
		// The distance along the path is half its length plus offset.x, and offset.y moves the
		// label across the path.
		DrawUtil.RotatablePoint point = LinkRouter.getPathPointAt(segments, getData().isLooped(), LinkRouter.getPathLength(segments) / 2 + offset.x, offset.y);
		double angle = point.getAngle();
		// keep the text upright
		if (angle > Math.PI / 2) {
			angle -= Math.PI;
		} else if (angle < -Math.PI / 2) {
			angle += Math.PI;
		}
		part.setLocation(new DrawUtil.RotatablePoint(point, angle));
	}

	@Override
	protected void onDrawBody(Canvas g, Paint paint, boolean isSelectedMode, boolean isOutlineMode) {
		if (path == null) {
			return;
		}
		float width = getFloatStyle(Styles.LINK_WIDTH);
		float outline = getFloatStyle(Styles.LINK_OUTLINE_WIDTH);
		if (isSelectedMode) {
			paint.reset();
			styleSelectionPaint(paint);
			// The halo is drawn first, so the outline and line are painted over it.
			DrawUtil.strokePath(path, g, paint, 0, width + outline * 2, getSelectionBorderColor());
		}
		resetPaint(paint);
		paint.setStrokeJoin((Paint.Join) getStyle(Styles.LINK_STROKE_JOIN));
		paint.setStrokeCap((Paint.Cap) getStyle(Styles.LINK_STROKE_CAP));
		float[] pattern = (float[]) getStyle(Styles.LINK_STROKE_PATTERN);
		if (pattern != null) {
			paint.setPathEffect(new DashPathEffect(pattern, 0));
		}
		if (outline > 0) {
			// The outline is a wider stroke painted under the main line, so it shows by outline
			// width on each side.
			DrawUtil.strokePath(path, g, paint, 0, width + outline * 2, getIntStyle(Styles.LINK_OUTLINE_COLOR));
		}
		IShader shader = (IShader) getStyle(Styles.LINK_SHADER);
		if (shader != null) {
			// The link shader is sized to the body bounds, which for a link are its whole path
			// area.
			paint.setShader(shader.getShader(getBodyBounds()));
		}
		DrawUtil.strokePath(path, g, paint, 0, width, getIntStyle(Styles.LINK_COLOR));
		drawArrow(g, paint, fromArrow, Styles.ARROW_FROM);
		drawArrow(g, paint, toArrow, Styles.ARROW_TO);
	}

	private void drawArrow(Canvas g, Paint paint, Path arrow, String prefix) {
		if (arrow == null) {
			return;
		}
		resetPaint(paint);
		paint.setStrokeJoin((Paint.Join) getStyle(prefix + ".stroke.join"));
		paint.setStrokeCap((Paint.Cap) getStyle(prefix + ".stroke.cap"));
		float[] pattern = (float[]) getStyle(prefix + ".stroke.pattern");
		if (pattern != null) {
			paint.setPathEffect(new DashPathEffect(pattern, 0));
		}
		IShader shader = (IShader) getStyle(prefix + ".fill.shader");
		RectF box = new RectF();
		arrow.computeBounds(box, true);
		// The arrow's fill shader is fitted to the arrow's own box, not to the link's bounds.
		DrawUtil.fillPath(arrow, g, paint, getIntStyle(prefix + ".fill.color"), 0, 0, 0, 0, 0,
				shader == null ? null : shader.getShader(new Rect(box.left, box.top, box.width(), box.height())), null, null);
		DrawUtil.strokePath(arrow, g, paint, 0, getFloatStyle(prefix + ".stroke"), getIntStyle(prefix + ".stroke.color"));
	}

	/**
	 * The point lies within network.tolerance of the drawn line.
	 */
	@Override
	public boolean intersect(Point point) {
		if (segments == null) {
			return false;
		}
		// Half the line width is added, so a point anywhere on the drawn stroke counts as a hit.
		double limit = network.tolerance + getFloatStyle(Styles.LINK_WIDTH) / 2;
		Point last = null;
		for (PathSegment segment : segments) {
			Point end = segment.getPoint();
			// A move segment starts a new piece and is not tested itself; its point becomes the
			// start of the next piece.
			if (last != null && segment.type != Consts.SEGMENT_MOVETO) {
				if (segment.isCurve()) {
					// the curve as eight lines
					Point c = segment.getControlPoint();
					Point previous = last;
					for (int i = 1; i <= 8; i++) {
						double t = i / 8.0;
						// Quadratic Bezier points at t = 1/8 to 1. For example, t = 0.5 gives 0.25
						// of the start plus 0.5 of the control point plus 0.25 of the end.
						Point p = new Point((1 - t) * (1 - t) * last.x + 2 * t * (1 - t) * c.x + t * t * end.x, (1 - t) * (1 - t) * last.y + 2 * t * (1 - t) * c.y + t * t * end.y);
						if (distance(point, previous, p) <= limit) {
							return true;
						}
						previous = p;
					}
				} else if (distance(point, last, end) <= limit) {
					return true;
				}
			}
			last = end;
		}
		return false;
	}

	/**
	 * The distance from p to the line piece from a to b.
	 */
	private static double distance(Point p, Point a, Point b) {
		double dx = b.x - a.x;
		double dy = b.y - a.y;
		double length = dx * dx + dy * dy;
		// t is the projection of p on the line, clamped to 0..1, so points past either end measure
		// to that end, and a zero-length piece measures to a. For example, a=(0,0), b=(10,0) and
		// p=(14,3) give t=1 and a distance of 5.
		double t = length == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / length));
		return Math.hypot(p.x - a.x - t * dx, p.y - a.y - t * dy);
	}
}
