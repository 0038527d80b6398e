/*
 * Draws a network node as a body plus two parts, a name label and an alarm text. Whenever the
 * node's properties change, onElementPropertyChange copies the name, alarm text, image and anchor
 * into the parts and invalidates the location. invalidateStyles reads the body's padding,
 * background and outline from styles under the getBodyStyle() prefix. measure() picks one of three
 * bodies and builds the path that onDrawBody and intersect then read: a polyline for a ShapeNode,
 * a registry shape for shape content, or no path for an image.
 */
package calralia.network;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;

import java.util.List;

import calralia.Consts;
import calralia.Defaults;
import calralia.Insets;
import calralia.Point;
import calralia.Rect;
import calralia.Size;
import calralia.Styles;
import calralia.core.layout.DrawUtil;
import calralia.core.layout.ShapeRegistry;
import calralia.event.PropertyChangeEvent;
import calralia.model.Node;
import calralia.model.ShapeNode;
import calralia.shader.IShader;

/**
 * A node: its body is its image, or the ShapeRegistry shape of its shape.type when its content
 * type is shape, with the node.* background around it; below it a label with its name, and an
 * alarm bubble while it has an alarm state.
 */
public class NodeUI extends ElementUI<Node> {

	/**
	 * Not added to parts: onDrawBody and intersect draw and hit-test the image themselves.
	 */
	protected ImageUI imageUI = new ImageUI(this);
	protected LabelUI label = new LabelUI("label");
	protected LabelUI alarm = new LabelUI("alarm");
	/**
	 * Built by measure(); it stays null while the body is an image, and intersect then falls back
	 * to the image's pixels.
	 */
	private Path shape;

	public NodeUI(Node node, Network network) {
		super(node, network);
		parts.add(label);
		parts.add(alarm);
		// Called once with a null event, so the parts hold the node's values before the first
		// layout; an override must accept a null event here.
		onElementPropertyChange(null);
	}

	@Override
	public boolean onElementPropertyChange(PropertyChangeEvent event) {
		Node node = getData();
		label.setData(node.getName());
		// With no alarm state, the alarm label gets null data.
		alarm.setData(node.getAlarmState() == null ? null : node.getAlarmState().getText());
		// A node without an image falls back to getDefaultImage(), which subclasses can override.
		imageUI.setData(node.getImage() == null ? getDefaultImage() : node.getImage());
		setAnchorPosition(node.getAnchorPosition());
		// The anchor position may have changed, so the location is recomputed at the next
		// validation.
		invalidateLocation();
		return super.onElementPropertyChange(event);
	}

	protected Object getDefaultImage() {
		return Defaults.NODE_IMAGE;
	}

	/**
	 * The prefix of the body's background styles.
	 */
	protected String getBodyStyle() {
		return "node";
	}

	@Override
	public boolean invalidateStyles() {
		// Every key is built from the prefix: with the default prefix they are "node.padding",
		// "node.background.color" and so on.
		String prefix = getBodyStyle();
		setPadding((Insets) getStyle(prefix + ".padding"));
		setBackgroundColor(getIntStyle(prefix + ".background.color"));
		setBackgroundShader((IShader) getStyle(prefix + ".background.shader"));
		setCornerRadius(getFloatStyle(prefix + ".corner.radius"));
		setOutline(getFloatStyle(prefix + ".outline.width"));
		setOutlineColor(getIntStyle(prefix + ".outline.color"));
		return super.invalidateStyles();
	}

	@Override
	protected void measure() {
		// Checked before the content type, so a ShapeNode's points take precedence over any
		// registry shape type.
		if (getData() instanceof ShapeNode) {
			// the points, drawn from the top left of their bounds
			List<Point> points = ((ShapeNode) getData()).getPoints();
			// Subtracting the bounds origin makes the path local. For example, points (10,20) and
			// (30,50) with bounds at (10,20) give a path from (0,0) to (20,30).
			Rect box = getData().calculateBounds();
			shape = new Path();
			for (int i = 0; i < points.size(); i++) {
				if (i == 0) {
					shape.moveTo(points.get(i).x - box.x, points.get(i).y - box.y);
				} else {
					shape.lineTo(points.get(i).x - box.x, points.get(i).y - box.y);
				}
			}
			// Without the close style, the points stay an open polyline.
			if (getBooleanStyle(Styles.SHAPE_CLOSE)) {
				shape.close();
			}
			setMeasuredSize(box == null ? 0 : box.width, box == null ? 0 : box.height);
		} else if (getData().getContentType() == Consts.CONTENT_TYPE_SHAPE) {
			Size size = getData().getSize();
			// A missing or empty size falls back to Defaults.SHAPE_SIZE, for both the path and the
			// measured size.
			if (size == null || size.isEmpty()) {
				size = Defaults.SHAPE_SIZE;
			}
			shape = ShapeRegistry.createPath(getStringStyle(Styles.SHAPE_TYPE), size);
			setMeasuredSize(size.width, size.height);
		} else {
			// Clearing the path makes intersect treat the body as an image.
			shape = null;
			// The image is measured first, so its natural size is known when the node sets no
			// size.
			imageUI.validate();
			// a size set on the node scales its image
			Size size = getData().getSize();
			if (size != null && !size.isEmpty()) {
				imageUI.setMeasuredSize(size.width, size.height);
			}
			// The body takes the image's size, whether natural or scaled.
			setMeasuredSize(imageUI.getMeasuredWidth(), imageUI.getMeasuredHeight());
		}
	}

	@Override
	protected void validateLocation() {
		// A ShapeNode is placed by its x and y, other nodes by their location; a missing location
		// falls back to new Point().
		Point point = getData() instanceof ShapeNode ? new Point(getData().getX(), getData().getY()) : getData().getLocation();
		location = point == null ? new Point() : point;
	}

	@Override
	protected void onDrawBody(Canvas g, Paint paint, boolean isSelectedMode, boolean isOutlineMode) {
		// Any content other than a shape draws only the image, with a freshly reset paint.
		if (getData().getContentType() != Consts.CONTENT_TYPE_SHAPE) {
			resetPaint(paint);
			imageUI.drawBody(g, paint, isSelectedMode, isOutlineMode);
			return;
		}
		if (shape == null) {
			return;
		}
		if (isSelectedMode) {
			paint.reset();
			styleSelectionPaint(paint);
			// only the halo outside the shape, as under a translucent fill it would darken it
			g.save();
			g.clipPath(shape, Region.Op.DIFFERENCE);
			g.drawPath(shape, paint);
			// Restoring drops the DIFFERENCE clip, so the fill and the stroke below cover the
			// shape itself.
			g.restore();
		}
		resetPaint(paint);
		// The shader is sized to the measured body box at the origin, the same local space the
		// path uses.
		IShader shader = (IShader) getStyle(Styles.SHAPE_FILL_SHADER);
		DrawUtil.fillPath(shape, g, paint, getIntStyle(Styles.SHAPE_FILL_COLOR), 0, 0, 0, 0, 0,
				shader == null ? null : shader.getShader(new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight())), null, null);
		paint.setStrokeJoin((Paint.Join) getStyle(Styles.SHAPE_STROKE_JOIN));
		paint.setStrokeCap((Paint.Cap) getStyle(Styles.SHAPE_STROKE_CAP));
		float[] pattern = (float[]) getStyle(Styles.SHAPE_STROKE_PATTERN);
		if (pattern != null) {
			// The dash pattern starts at phase 0, so dashes begin at the path's first point.
			paint.setPathEffect(new DashPathEffect(pattern, 0));
		}
		DrawUtil.strokePath(shape, g, paint, 0, getFloatStyle(Styles.SHAPE_STROKE), getIntStyle(Styles.SHAPE_STROKE_COLOR));
	}

	/**
	 * An image body without background or outline is hit on its opaque pixels only.
	 */
	@Override
	public boolean intersect(Point point) {
		// A shape, a background or an outline makes the whole box hit-testable through the
		// inherited test.
		if (shape != null || isDrawBackground() || isDrawOutline()) {
			return super.intersect(point);
		}
		// Removes the bounds origin and the body offset so the point lies in the image's own
		// space.
		Point local = toLocalPoint(point).offset(-bounds.x - bodyOffsetX, -bounds.y - bodyOffsetY);
		return imageUI.intersect(local);
	}
}
