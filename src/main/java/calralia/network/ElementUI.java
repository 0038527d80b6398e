/*
 * Turns one model Element into something drawable on an Android Canvas. The UI superclass draws
 * the body, and LabelUI parts (text bubbles configured from prefixed style keys) are placed around
 * the body's content box. Styles are resolved through the Network, where the element's own value
 * wins over the default. invalidateStyles reloads them into the body and every part and then
 * invalidates the size, and validateRender places each part and unions the drawn rectangles into
 * uiBounds. Drawing takes two passes: onDraw paints the body and the parts not shown on top, and
 * drawShowOnTop paints the rest later so they stay above other elements.
 */
package calralia.network;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import calralia.Defaults;
import calralia.Insets;
import calralia.Point;
import calralia.Position;
import calralia.Rect;
import calralia.Styles;
import calralia.core.layout.DrawUtil;
import calralia.event.PropertyChangeEvent;
import calralia.model.Element;
import calralia.shader.IShader;

/**
 * The UI of an element in a network: the element's body plus the parts placed around it, such as
 * its label and its alarm bubble. Parts are placed relative to the body's location.
 */
public abstract class ElementUI<T extends Element> extends UI<T> {

	protected Network network;
	protected List<LabelUI> parts = new ArrayList<LabelUI>();
	/**
	 * Everything painted, in model coordinates; set by validate().
	 */
	private Rect uiBounds;

	public ElementUI(T element, Network network) {
		super(element);
		this.network = network;
	}

	public Network getNetwork() {
		return network;
	}

	public int getId() {
		return getData().getId();
	}

	public Rect getUIBounds() {
		return uiBounds;
	}

	/**
	 * The body without label or alarm, in model coordinates.
	 */
	public Rect getBodyBounds() {
		return toAbsoluteRect(bounds.getContentBounds());
	}

	/**
	 * The element's own style, else the default from Styles.
	 */
	public Object getStyle(String key) {
		return network.getStyle(getData(), key);
	}

	public float getFloatStyle(String key) {
		return network.getFloatStyle(getData(), key);
	}

	public boolean getBooleanStyle(String key) {
		return network.getBooleanStyle(getData(), key);
	}

	public String getStringStyle(String key) {
		// A cast, so a style value that is not a String throws ClassCastException.
		return (String) getStyle(key);
	}

	/**
	 * Colors; a missing style is 0, which is transparent.
	 */
	public int getIntStyle(String key) {
		Object value = getStyle(key);
		// Any Number is accepted and truncated by intValue; a value that is not a Number throws
		// ClassCastException.
		return value == null ? 0 : ((Number) value).intValue();
	}

	/**
	 * Reads the styles again; returns true when the UI must be validated again.
	 */
	public boolean invalidateStyles() {
		setSelectionBorder(getFloatStyle(Styles.SELECTION_BORDER_WIDTH));
		setSelectionBorderColor(getIntStyle(Styles.SELECTION_BORDER_COLOR));
		setRenderColor(getIntStyle(Styles.RENDER_COLOR));
		setStateOutline(getFloatStyle(Styles.STATE_OUTLINE_WIDTH));
		setStateOutlineColor(getIntStyle(Styles.STATE_OUTLINE_COLOR));
		for (LabelUI part : parts) {
			part.loadStyles(this);
		}
		invalidateSize();
		// Always true, so every style reload leads to a new validation.
		return true;
	}

	/**
	 * Takes in a change of the element; returns true when the UI must be validated again.
	 */
	public boolean onElementPropertyChange(PropertyChangeEvent event) {
		// Every property change reloads all styles, whichever property changed.
		return invalidateStyles();
	}

	/**
	 * The part under the point (model coordinates), this UI for the body, or null.
	 */
	public Object hitTest(Point point) {
		// Parts are tested in local coordinates while the body test uses the model point. The last
		// part is tested first, matching the order in which parts are drawn over each other.
		Point local = toLocalPoint(point);
		for (int i = parts.size() - 1; i >= 0; i--) {
			LabelUI part = parts.get(i);
			if (part.isVisible() && part.intersect(local)) {
				return part;
			}
		}
		return intersect(point) ? this : null;
	}

	@Override
	protected void onDraw(Canvas g, Paint paint) {
		super.onDraw(g, paint);
		for (LabelUI part : parts) {
			if (part.isVisible() && !part.isShowOnTop()) {
				part.draw(g, paint);
			}
		}
	}

	public boolean hasChildOnTop() {
		for (LabelUI part : parts) {
			if (part.isVisible() && part.isShowOnTop()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Draws the parts that show on top of all elements.
	 */
	public void drawShowOnTop(Canvas g, Paint paint) {
		// save and restore bracket the move to the element's location, so the canvas transform
		// does not carry over to whatever is drawn next.
		g.save();
		transformToLocation(g);
		for (LabelUI part : parts) {
			if (part.isVisible() && part.isShowOnTop()) {
				part.draw(g, paint);
			}
		}
		g.restore();
	}

	/**
	 * Places each part and takes the union of everything painted.
	 */
	@Override
	protected void validateRender() {
		// box is in local coordinates and is where parts are anchored, while rect starts from the
		// body's drawn area in model coordinates.
		Rect box = bounds.getContentBounds();
		Rect rect = toAbsoluteRect(bounds.getViewBounds());
		for (LabelUI part : parts) {
			placePart(part, box);
			part.validate();
			if (part.isVisible()) {
				// A part's rectangle is converted twice: from the part's own space into this UI's
				// local space, then into model coordinates.
				rect.add(toAbsoluteRect(part.toAbsoluteRect(part.getBounds().getViewBounds())));
			}
		}
		uiBounds = rect;
	}

	/**
	 * Places the part at its position on the body box, moved by its offset.
	 */
	protected void placePart(LabelUI part, Rect box) {
		// Example: if anchorPointOf gives (20, 20) for the part's position on a box at (-20, -10)
		// sized 40 x 20, an offset of (0, 5) places the part at (0, 15) in local coordinates.
		Point point = DrawUtil.anchorPointOf(part.position, box.width, box.height);
		part.setLocation(point.offset(box.x, box.y).offset(part.getOffset()));
	}

	/**
	 * A text bubble: the label (styles label.*) or the alarm bubble (styles alarm.*). It is hidden
	 * while its text is null.
	 */
	protected static class LabelUI extends UI<String> {

		/**
		 * Style key prefix, such as label or alarm, put in front of every key that loadStyles
		 * reads.
		 */
		private String prefix;
		Position position;
		private int color;
		private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		LabelUI(String prefix) {
			this.prefix = prefix;
		}

		void loadStyles(ElementUI<?> ui) {
			Object value = ui.getStyle(prefix + ".position");
			// A missing position falls back to Defaults.UI_POSITION; the other keys pass a
			// possibly null value straight to their setters.
			position = value == null ? Defaults.UI_POSITION : (Position) value;
			setAnchorPosition((Position) ui.getStyle(prefix + ".anchor.position"));
			color = ui.getIntStyle(prefix + ".color");
			setBackgroundColor(ui.getIntStyle(prefix + ".background.color"));
			setBackgroundShader((IShader) ui.getStyle(prefix + ".background.shader"));
			setOutline(ui.getFloatStyle(prefix + ".outline.width"));
			setOutlineColor(ui.getIntStyle(prefix + ".outline.color"));
			textPaint.setTypeface((Typeface) ui.getStyle(prefix + ".font"));
			textPaint.setTextSize(ui.getFloatStyle(prefix + ".font.size"));
			setPadding((Insets) ui.getStyle(prefix + ".padding"));
			setOffset((Point) ui.getStyle(prefix + ".offset"));
			setCornerRadius(ui.getFloatStyle(prefix + ".corner.radius"));
			setPointerVisible(ui.getBooleanStyle(prefix + ".pointer.visible"));
			setPointerWidth(ui.getFloatStyle(prefix + ".pointer.width"));
			setShowOnTop(ui.getBooleanStyle(prefix + ".on.top"));
			setRotatable(ui.getBooleanStyle(prefix + ".rotatable"));
			invalidateSize();
		}

		@Override
		protected void measure() {
			// Width is the measured advance of the text, and height is the span from ascent to
			// descent (ascent is negative, so the difference is positive).
			setMeasuredSize(textPaint.measureText(data), textPaint.descent() - textPaint.ascent());
		}

		@Override
		protected void onDrawBody(Canvas g, Paint paint, boolean isSelectedMode, boolean isOutlineMode) {
			resetPaint(paint);
			paint.setColor(color);
			paint.setTypeface(textPaint.getTypeface());
			paint.setTextSize(textPaint.getTextSize());
			// The baseline sits at -ascent, so the top of the text lines up with the part's y = 0.
			g.drawText(data, 0, -textPaint.ascent(), paint);
		}
	}
}
