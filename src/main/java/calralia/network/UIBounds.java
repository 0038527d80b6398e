/*
 * Adds the padding, outline width and selection border around a body rectangle and derives from
 * them the nested boxes used for filling, layout and painting. The outline and selection setters
 * return whether the value changed, so callers can skip work when it did not.
 */
package calralia.network;

import calralia.Insets;
import calralia.Rect;

/**
 * The measured body rectangle of a UI, together with the padding and outline around it and the
 * width of the selection halo. Each getter returns a new Rect.
 */
public class UIBounds extends Rect {

	private float outline;
	private Insets padding = new Insets();
	private float selectionBorder;

	public UIBounds() {
	}

	/**
	 * The whole shape box: the body grown by the padding and the outline.
	 */
	public Rect getContentBounds() {
		// For example, a body (10,10,100,50) with padding 5 on every side and outline 2 gives
		// (3,3,114,64).
		return new Rect(x - padding.left - outline, y - padding.top - outline, width + padding.left + padding.right + outline * 2, height + padding.top
				+ padding.bottom + outline * 2);
	}

	/**
	 * The shape box inside the outline.
	 */
	public Rect getFillBounds() {
		Rect rect = getContentBounds();
		// Removes the outline band again, leaving the padded body.
		rect.grow(-outline, -outline);
		return rect;
	}

	/**
	 * The box whose size places the anchor point.
	 */
	public Rect getLayoutBounds() {
		return getContentBounds();
	}

	/**
	 * The painted area: the shape box grown by the selection halo.
	 */
	public Rect getViewBounds() {
		Rect rect = getContentBounds();
		rect.grow(selectionBorder, selectionBorder);
		return rect;
	}

	public float getOutline() {
		return outline;
	}

	public boolean setOutline(float outline) {
		if (this.outline == outline) {
			return false;
		}
		this.outline = outline;
		return true;
	}

	public Insets getPadding() {
		return padding;
	}

	public void setPadding(Insets padding) {
		// A null padding becomes empty insets, so the bounds getters never read a null padding.
		this.padding = padding == null ? new Insets() : padding;
	}

	public float getSelectionBorder() {
		return selectionBorder;
	}

	public boolean setSelectionBorder(float selectionBorder) {
		if (this.selectionBorder == selectionBorder) {
			return false;
		}
		this.selectionBorder = selectionBorder;
		return true;
	}

	@Override
	public UIBounds clone() {
		UIBounds bounds = new UIBounds();
		bounds.set(x, y, width, height);
		bounds.outline = outline;
		// The padding Insets object is shared with the clone, not copied.
		bounds.padding = padding;
		bounds.selectionBorder = selectionBorder;
		return bounds;
	}
}
