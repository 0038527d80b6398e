/*
 * Abstract base for an element that holds a data object, measures itself, and draws an optional
 * rounded background, border, selection halo, pointer and a subclass-drawn body. Setters only
 * raise dirty flags; validate later recomputes in dependency order: measure and rebuild the shape
 * paths, derive the anchor point, lay out the location, rebuild the pointer, then render.
 * invalidateSize raises the anchor flag, which raises the location flag, which raises the render
 * flag, and validate does nothing unless render is dirty. Drawing moves and rotates the canvas to
 * the location, draws background and border shifted by the anchor point, then the body.
 */
package calralia.core.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import calralia.Defaults;
import calralia.Insets;
import calralia.Point;
import calralia.Position;
import calralia.Rect;
import calralia.RoundRect;
import calralia.Utils;
import calralia.network.UI;
import calralia.network.UIBounds;
import calralia.shader.IShader;

/**
 * 圆角矩形图元
 * 
 */
public abstract class ShapeElement<T> {

  /**
   * While null, validate and draw do nothing and isVisible reports false.
   */
  protected T data;

  /**
   * Cleared by validate once their step has run; invalidateSize, invalidateAnchorPoint and
   * invalidateLocation each end up setting invalidateRenderFlag.
   */
  protected boolean invalidateRenderFlag = true;
  protected boolean invalidateSizeFlag = true;

  protected boolean invalidateLocationFlag = true;
  protected boolean invalidateAnchorPointFlag = true;

  /**
   * Measured box; measureAnchorPosition rewrites its x, y, width and height, so after validation
   * its origin is relative to the anchor point.
   */
  protected UIBounds bounds = new UIBounds();
  private Position anchorPosition = null;
  // 图形锚点
  protected Point anchorPoint = new Point();
  /**
   * Position in the parent frame; if it is a DrawUtil.RotatablePoint its angle also rotates the
   * element.
   */
  protected Point location = new Point();
  /**
   * Used by validatePointer: the pointer tip is placed at the anchor point minus this offset.
   */
  private Point offset = new Point();

  protected boolean visible = true;

  /**
   * Built by resetShape at origin 0,0: the outer shape, the background inset by the outline width,
   * and their combination for the border.
   */
  private Path shapePath;
  private Path backgroundPath;
  private Path borderPath;

  private boolean drawBackground = false;
  private boolean drawOutline = false;
  private int backgroundColor = 0;

  private int outlineColor = 0xff000000;

  private IShader backgroundShader;

  private float cornerRadius = 0;

  /**
   * How far the measured box reached into negative x or y, set by measureAnchorPosition; drawBody
   * adds it and the intersect methods subtract it.
   */
  protected float bodyOffsetX, bodyOffsetY;
  private int renderColor;
  /**
   * MULTIPLY tint put on the paint by resetPaint; null when renderColor is not a visible color.
   */
  private PorterDuffColorFilter colorFilter;

  private boolean showOnTop = false;
  /**
   * Drawn as an extra stroke around the shape only when isDrawStateOutline holds, that is a
   * positive width and a visible color.
   */
  protected float stateOutline = Defaults.STATE_OUTLINE;
  protected int stateOutlineColor = 0;

  private boolean layoutByAnchorPoint = true;
  private boolean rotatable = true;
  private boolean selected = false;

  private int selectionBorderColor = 0xcc000000;
  private boolean pointerVisible = false;
  private float pointerWidth;
  private Point pointerPoint;
  private Path pointerPath;
  private boolean pointerInvalidated;

  public ShapeElement() {
  }

  public ShapeElement(T data) {
    setData(data);
  }

  public boolean setCornerRadius(float cornerRadius) {
    if (this.cornerRadius == cornerRadius) {
      return false;
    }
    this.cornerRadius = cornerRadius;
    invalidateSize();
    return true;
  }

  public float getCornerRadius() {
    return this.cornerRadius;
  }

  public boolean isDrawBackground() {
    return drawBackground;
  }

  public int getBackgroundColor() {
    return this.backgroundColor;
  }

  public void setBackgroundColor(int backgroundColor) {
    this.backgroundColor = backgroundColor;
    checkBackground();
  }

  /**
   * Called by both background setters so the flag tracks whichever of color or shader changed;
   * either one alone is enough to draw a background.
   */
  public void checkBackground() {
    drawBackground =
        (backgroundShader != null && !backgroundShader.isEmpty())
            || DrawUtil.isVisibleColor(backgroundColor);
  }

  public void setBackgroundShader(IShader backgroundShader) {
    this.backgroundShader = backgroundShader;
    checkBackground();
  }

  public boolean isDrawOutline() {
    return drawOutline;
  }

  public boolean setOutlineColor(int outlineColor) {
    if (Utils.equals(this.outlineColor, outlineColor)) {
      return false;
    }
    this.outlineColor = outlineColor;
    checkOutline();
    return true;
  }

  /**
   * Outline width lives in bounds and sets how far the background is inset, so a change rechecks
   * border visibility and marks size dirty to rebuild the paths.
   */
  public boolean setOutline(float outline) {
    boolean ret = bounds.setOutline(outline);
    if (ret) {
      checkOutline();
      invalidateSize();
    }
    return ret;
  }

  public int getOutlineColor() {
    return this.outlineColor;
  }

  public float getOutlineWidth() {
    return bounds.getOutline();
  }

  /**
   * border有宽度并且颜色必须有效
   */
  protected void checkOutline() {
    drawOutline = DrawUtil.isVisibleStroke(getOutlineWidth(), this.outlineColor);
  }

  public int getRenderColor() {
    return this.renderColor;
  }

  /**
   * Any visible color becomes a multiply color filter; only render is marked dirty since size and
   * layout do not depend on it.
   */
  public boolean setRenderColor(int renderColor) {
    if (this.renderColor == renderColor) {
      return false;
    }
    this.renderColor = renderColor;
    if (DrawUtil.isVisibleColor(renderColor)) {
      colorFilter = new PorterDuffColorFilter(renderColor, PorterDuff.Mode.MULTIPLY);
    } else {
      colorFilter = null;
    }
    invalidateRender();
    return true;
  }

  public Point getLocation() {
    return location.clone();
  }

  public void invalidateLocation() {
    invalidateRender();
    this.invalidateLocationFlag = true;
  }

  public boolean isInvalidateLocation() {
    return invalidateLocationFlag;
  }

  protected void validateLocation() {
  }

  public boolean setLocation(Point location) {
    return setLocation(location, false);
  }

  /**
   * With validateNow, validateLocation runs at once and no dirty flag is raised, so render is not
   * marked dirty either.
   */
  public boolean setLocation(Point location, boolean validateNow) {
    if (!Utils.equals(this.location, location)) {
      this.location = location.clone();
      if (validateNow) {
        validateLocation();
      } else {
        invalidateLocation();
      }
      return true;
    }
    return false;
  }

  public boolean setOffset(Point offset) {
    if (!Utils.equals(this.offset, offset)) {
      this.offset = offset;
      invalidateSize();
      return true;
    }
    return false;
  }

  public Point getOffset() {
    return offset;
  }

  public UIBounds getBounds() {
    return bounds;
  }

  /**
   * Maps the point into the element frame (undoing location and rotation), removes the body
   * offset, then tests it against a rounded rectangle over the content bounds with the current
   * corner radius.
   */
  public boolean intersect(Point point) {
    point = toLocalPoint(point);
    point.offset(-bodyOffsetX, -bodyOffsetY);
    Rect rect = getBounds().getContentBounds();
    RoundRect rr = new RoundRect(rect.x, rect.y, rect.width, rect.height, cornerRadius);
    return rr.intersects(point);
  }

  /**
   * Same mapping as the point test, but the rounded rectangle is first grown by grow(1, 1) before
   * the overlap test.
   */
  public boolean intersect(Rect fullRect) {
    fullRect = toLocalRect(fullRect);
    fullRect.offset(-bodyOffsetX, -bodyOffsetY);
    Rect rect = getBounds().getContentBounds();
    RoundRect rr = new RoundRect(rect.x, rect.y, rect.width, rect.height, cornerRadius);
    rr.grow(1, 1);
    return rr.intersects(fullRect);
  }

  public boolean setData(T data) {
    if (Utils.equals(this.data, data)) {
      return false;
    }
    this.data = data;
    invalidateSize();
    return true;
  }

  public final T getData() {
    return this.data;
  }

  public void invalidateRender() {
    invalidateRenderFlag = true;
  }

  public boolean isInvalidate() {
    return invalidateRenderFlag;
  }

  public void invalidateSize() {
    invalidateAnchorPoint();

    this.invalidateSizeFlag = true;
  }

  public boolean isInvalidateSize() {
    return invalidateSizeFlag;
  }

  /**
   * Returns true only when it ran. When layout is not by anchor point the anchor step is skipped
   * and its flag stays set.
   */
  public boolean validate() {
    if (data == null || !isInvalidate()) {
      return false;
    }
    // to measure requires size
    if (invalidateSizeFlag) {
      // resetShape reads the content bounds that measure has just set, so it must follow measure.
      measure();
      resetShape();
      invalidateSizeFlag = false;
    }
    if (invalidateAnchorPointFlag && isLayoutByAnchorPoint()) {
      measureAnchorPosition();
      invalidateAnchorPointFlag = false;
    }
    // to layout requires a validated anchor point
    if (invalidateLocationFlag) {
      validateLocation();
      invalidateLocationFlag = false;
    }
    if (pointerInvalidated) {
      validatePointer();
      pointerInvalidated = true;
    }

    // to render requires those all layouts are valided
    if (invalidateRenderFlag) {
      validateRender();
      invalidateRenderFlag = false;
    }
    return true;
  }

  protected void validateRender() {
  }

  /**
   * 测量图形的大小,但不包括锚点和outline 锚点是在measure后测量得出的
   */
  protected abstract void measure();

  /**
   * 重置其形状
   */
  protected void resetShape() {
    // Paths are built in a box starting at 0,0 with the content width and height;
    // drawBackgroundAndBorder translates them into place.
    Rect rect = bounds.getContentBounds();
    float outline = bounds.getOutline();

    shapePath = new Path();

    backgroundPath = null;
    borderPath = null;

    if (cornerRadius == 0) {
      shapePath.addRect(new RectF(0, 0, rect.width, rect.height), Path.Direction.CCW);
    } else {
      float[] radii = { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius,
          cornerRadius, cornerRadius, cornerRadius };
      shapePath.addRoundRect(new RectF(0, 0, rect.width, rect.height), radii, Path.Direction.CCW);
    }

    // Without an outline the else branch makes backgroundPath the same Path object as shapePath
    // and borderPath stays null.
    if (outline > 0) {
      // 如果存在边框,计算背景
      backgroundPath = new Path();
      // The inner radius shrinks by the outline so the inner curve follows the outer one: radius 6
      // with outline 2 gives 4, and radius 1 with outline 2 clamps to 0, a plain rectangle.
      float backgroundCornerRadius = Math.max(0, cornerRadius - outline);
      if (backgroundCornerRadius == 0) {
        backgroundPath.addRect(new RectF(outline, outline, rect.width - outline, rect.height
            - outline), Path.Direction.CW);
      } else {
        float[] radii = { backgroundCornerRadius, backgroundCornerRadius, backgroundCornerRadius,
            backgroundCornerRadius, backgroundCornerRadius, backgroundCornerRadius,
            backgroundCornerRadius, backgroundCornerRadius };
        backgroundPath.addRoundRect(new RectF(outline, outline, rect.width - outline, rect.height
            - outline), radii, Path.Direction.CW);
      }
      borderPath = new Path();
      // The outer path is counter-clockwise and the inner one clockwise, so the combined path
      // holds both edges of the ring with opposite windings.
      borderPath.addPath(shapePath);
      borderPath.addPath(backgroundPath);
    } else {
      // 如果不存在边框只需要设置背景
      backgroundPath = shapePath;
    }
  }

  public void setBounds(Rect rect) {
    setBounds(rect.x, rect.y, rect.width, rect.height);
  }

  public void setBounds(float x, float y, float width, float height) {
    bounds.set(x, y, width, height);
  }

  /**
   * 设置测量的大小
   */
  public void setMeasuredSize(float width, float height) {
    // The measured box starts at 0,0; measureAnchorPosition later moves x and y relative to the
    // anchor point.
    setBounds(0, 0, width, height);
  }

  /**
   * 返回测量的宽度
   */
  public float getMeasuredWidth() {
    return bounds.width;
  }

  /**
   * 返回测量的高度
   */
  public float getMeasuredHeight() {
    return bounds.height;
  }

  public boolean isVisible() {
    return data != null && visible;
  }

  public boolean setVisible(boolean visible) {
    if (this.visible == visible) {
      return false;
    }
    this.visible = visible;
    return true;
  }

  /**
   * Example: bounds x -5, y 0, width 50, height 20 give bodyOffsetX 5 with width kept at 50, and
   * bodyOffsetY 0 with height 20 + 0. A non-negative origin is folded into the size instead.
   */
  protected void measureAnchorPosition() {
    // measure possible offsets
    if (bounds.x < 0) {
      bodyOffsetX = -bounds.x;
    } else {
      bounds.width += bounds.x;
      bodyOffsetX = 0;
    }
    if (bounds.y < 0) {
      bodyOffsetY = -bounds.y;
    } else {
      bounds.height += bounds.y;
      bodyOffsetY = 0;
    }

    Rect layoutBounds = bounds.getLayoutBounds();
    anchorPoint = DrawUtil.anchorPointOf(anchorPosition, layoutBounds.width, layoutBounds.height);
    // If anchorPointOf gave (25, 10) with outline 1 and left padding 2, x becomes -25 + 1 + 2 =
    // -22, so the content starts left of the anchor.
    bounds.x = -anchorPoint.x + bounds.getOutline() + bounds.getPadding().left;
    bounds.y = -anchorPoint.y + bounds.getOutline() + bounds.getPadding().top;
  }

  /**
   * Null is ignored, so once an anchor position is set it cannot be cleared here.
   */
  public void setAnchorPosition(Position anchorPosition) {
    if (anchorPosition == null || Utils.equals(this.anchorPosition, anchorPosition)) {
      return;
    }
    this.anchorPosition = anchorPosition;
    invalidateAnchorPoint();
  }

  public void invalidateAnchorPoint() {
    invalidateLocation();
    invalidateAnchorPointFlag = true;
  }

  public boolean isInvalidateAnchorPoint() {
    return invalidateAnchorPointFlag;
  }

  public Position getAnchorPosition() {
    return this.anchorPosition;
  }

  public Point getAnchorPoint() {
    return this.anchorPoint;
  }

  /**
   * save and restore keep the location translation and rotation from leaking into later drawing on
   * the same canvas.
   */
  public void draw(Canvas g, Paint paint) {
    if (data == null) {
      return;
    }
    g.save();
    transformToLocation(g);
    onDraw(g, paint);
    g.restore();
  }

  public void resetPaint(Paint paint) {
    paint.reset();
    if (colorFilter != null) {
      paint.setColorFilter(colorFilter);
    }
  }

  protected void onDraw(Canvas g, Paint paint) {

    // With a background or border, selection and state outline are drawn around that shape;
    // otherwise the body receives those modes and draws them itself.
    boolean hasBackground = isDrawBackground() || isDrawOutline();

    if (hasBackground)
      drawBackgroundAndBorder(g, paint, selected, isDrawStateOutline());
    // 绘制内容选中后的状态
    this.drawBody(g, paint, !hasBackground && selected, !hasBackground && isDrawStateOutline());
  }

  public void drawBackgroundAndBorder(Canvas g, Paint paint, boolean isSelectedMode,
      boolean isOutlineMode) {
    if (shapePath == null) {
      return;
    }

    g.save();
    // Background paths sit at 0,0, so under anchor layout the canvas moves by minus the anchor
    // point, putting the anchor on the element location; otherwise the paths start at the content
    // bounds origin.
    if (isLayoutByAnchorPoint()) {
      g.translate(-anchorPoint.x, -anchorPoint.y);
    } else {
      Rect rect = bounds.getContentBounds();
      g.translate(rect.x, rect.y);
    }
    onDrawBackgroundAndBorder(g, paint, isSelectedMode, isOutlineMode);
    g.restore();
  }

  protected void onDrawBackgroundAndBorder(Canvas g, Paint paint, boolean isSelectedMode,
      boolean isOutlineMode) {
    boolean hasPointer = pointerPath != null && !pointerPath.isEmpty();

    if (isOutlineMode) {
      resetPaint(paint);
      drawStateOutline(g, paint);
    }

    // The selection halo comes from the paint's shadow layer; clipping out the shape, and the
    // pointer when present, leaves only the glow outside them visible.
    if (isSelectedMode) {
      paint.reset();
      styleSelectionPaint(paint);
      g.save();
      g.clipPath(shapePath, Region.Op.DIFFERENCE);
      paint.setStyle(Paint.Style.FILL);
      if (hasPointer) {
        g.clipPath(pointerPath, Region.Op.DIFFERENCE);
        g.drawPath(pointerPath, paint);
      }
      g.drawPath(shapePath, paint);
      g.restore();
    }

    resetPaint(paint);
    // Each outline is clipped by the other shape: the border skips the pointer area, then the
    // pointer outline skips the shape.
    if (hasPointer) {
      paint.setStrokeJoin(Paint.Join.ROUND);
      paint.setStrokeCap(Paint.Cap.ROUND);
      if (isDrawOutline()) {
        g.save();
        // exclude pointer from outline drawing
        g.clipPath(pointerPath, Region.Op.DIFFERENCE);
        DrawUtil.strokePath(borderPath, g, paint, outlineColor, 0, 0);
        g.clipPath(shapePath, Region.Op.DIFFERENCE);
        DrawUtil.strokePath(pointerPath, g, paint, 0, getOutlineWidth() * 2, outlineColor);
        g.restore();
      }
      // The background is filled first, then clipped out, so the pointer fill with the same color
      // and shader only covers area outside the background.
      if (isDrawBackground()) {
        Shader shader = null;
        if (backgroundShader != null) {
          shader = backgroundShader.getShader(getBounds().getContentBounds());
        }
        g.save();
        DrawUtil.fillPath(backgroundPath, g, paint, backgroundColor, 0, 0, 0, 0, 0, shader, null,
            null);
        g.clipPath(backgroundPath, Region.Op.DIFFERENCE);
        // Restores a fresh paint with the tint filter before the second fill.
        resetPaint(paint);
        DrawUtil.fillPath(pointerPath, g, paint, backgroundColor, 0, 0, 0, 0, 0, shader, null,
            null);
        g.restore();
      }
    } else {
      if (isDrawOutline()) {
        DrawUtil.strokePath(borderPath, g, paint, this.outlineColor, 0, 0);
      }
      if (isDrawBackground()) {
        Shader shader = null;
        if (backgroundShader != null) {
          shader = backgroundShader.getShader(getBounds().getContentBounds());
        }

        DrawUtil.fillPath(backgroundPath, g, paint, backgroundColor, 0, 0, 0, 0, 0, shader, null,
            null);
      }
    }
  }

  /**
   * Under anchor layout the body is shifted by the anchor-relative bounds origin plus the body
   * offset; otherwise the canvas stays at the location.
   */
  public void drawBody(Canvas g, Paint paint, boolean isSelectedMode, boolean isOutlineMode) {
    g.save();
    if (isLayoutByAnchorPoint()) {
      g.translate(bounds.x, bounds.y);
      g.translate(bodyOffsetX, bodyOffsetY);
    }
    onDrawBody(g, paint, isSelectedMode, isOutlineMode);
    g.restore();
  }

  protected abstract void onDrawBody(Canvas g, Paint paint, boolean isSelectedMode,
      boolean isOutlineMode);

  /**
   * The halo is a centred shadow with no dx or dy, whose blur radius equals the selection border
   * width.
   */
  protected void styleSelectionPaint(Paint paint) {
    paint.setShadowLayer(getSelectionBorder(), 0, 0, selectionBorderColor);
  }

  public boolean setLayoutByAnchorPoint(boolean layoutByAnchorPoint) {
    if (this.layoutByAnchorPoint == layoutByAnchorPoint) {
      return false;
    }
    this.layoutByAnchorPoint = layoutByAnchorPoint;
    invalidateSize();
    return true;
  }

  public boolean isLayoutByAnchorPoint() {
    return layoutByAnchorPoint;
  }

  /**
   * Inverse of transformToLocation: translate by minus location, then rotate by minus the angle
   * around the origin. Location (10, 0), angle 0 and point (15, 5) give (5, 5).
   */
  public Point toLocalPoint(Point point) {
    point = point.clone();
    if (!isRelativeLocation()) {
      return point;
    }
    point.offset(-location.x, -location.y); // relocation
    if (isRotatable()) {
      point = DrawUtil.rotatePoint(point, -getAngle(), 0.0, 0.0);
    }
    return point;
  }

  public Rect toLocalRect(Rect rect) {
    rect = rect.clone();
    if (!isRelativeLocation()) {
      return rect;
    }
    rect.offset(-location.x, -location.y); // relocation
    if (isRotatable()) {
      rect = DrawUtil.rotateRect(rect, -getAngle());
    }
    return rect;
  }

  /**
   * Forward transform in the reverse order of toLocalRect: rotate first, then translate by the
   * location.
   */
  public Rect toAbsoluteRect(Rect rect) {
    rect = rect.clone();
    if (isRotatable()) {
      rect = DrawUtil.rotateRect(rect, getAngle());
    }
    if (!isRelativeLocation()) {
      return rect;
    }
    rect.offset(location.x, location.y); // relocation
    return rect;
  }

  /**
   * Canvas.rotate takes degrees while getAngle is converted with toDegrees, so the angle is in
   * radians.
   */
  protected void transformToLocation(Canvas g) {
    if (!isRelativeLocation()) {
      return;
    }
    g.translate(location.x, location.y);
    if (isRotatable()) {
      g.rotate((float) Math.toDegrees(getAngle()), 0, 0);
    }
  }

  /**
   * Only a RotatablePoint location carries an angle; any other Point means no rotation.
   */
  public float getAngle() {
    if (!(location instanceof DrawUtil.RotatablePoint)) {
      return 0;
    }
    return ((DrawUtil.RotatablePoint) location).getAngle();
  }

  /**
   * Returns whether rotatability changed and raises no dirty flag.
   */
  public boolean setRotatable(boolean rotatable) {
    if (this.rotatable == rotatable) {
      return false;
    }
    boolean old = isRotatable();
    this.rotatable = rotatable;
    return old ^ isRotatable();
  }

  public boolean isRotatable() {
    return this.rotatable;
  }

  public void setPadding(Insets padding) {
    bounds.setPadding(padding);
    invalidateSize();
  }

  public int getSelectionBorderColor() {
    return this.selectionBorderColor;
  }

  public boolean setSelectionBorderColor(int selectionBorderColor) {
    if (this.selectionBorderColor == selectionBorderColor) {
      return false;
    }
    this.selectionBorderColor = selectionBorderColor;
    invalidateRender();
    return true;
  }

  public float getSelectionBorder() {
    return bounds.getSelectionBorder();
  }

  public boolean setSelectionBorder(float selectionBorder) {
    if (bounds.setSelectionBorder(selectionBorder)) {
      invalidateSize();

      return true;
    }
    return false;
  }

  public boolean isSelected() {
    return this.selected;
  }

  /**
   * Selection is read at draw time in onDraw, so no dirty flag is raised.
   */
  public boolean setSelected(boolean selected) {
    if (this.selected == selected) {
      return false;
    }
    this.selected = selected;
    return true;
  }

  /**
   * Only flags the pointer; validate rebuilds it on its next run, which happens only while render
   * is dirty.
   */
  public boolean setPointerVisible(boolean visible) {
    if (pointerVisible == visible) {
      return false;
    }
    pointerVisible = visible;

    invalidatePointer();
    return true;
  }

  public boolean setPointerWidth(float pointerWidth) {
    if (this.pointerWidth == pointerWidth) {
      return false;
    }
    this.pointerWidth = pointerWidth;
    invalidatePointer();
    return true;
  }

  public void invalidatePointer() {
    pointerInvalidated = true;
  }

  /**
   * A pointer needs visibility, a positive width and a background or border to attach to. A null
   * or zero offset, or an element that is not a UI, returns and leaves any earlier pointer path as
   * it was.
   */
  protected void validatePointer() {
    boolean available =
        pointerVisible && pointerWidth > 0 && (isDrawBackground() || isDrawOutline());
    if (!available) {
      pointerPath = null;
      return;
    }
    Point offset = getOffset();
    if (offset == null || offset.x == 0 && offset.y == 0 || !(this instanceof UI)) {
      return;
    }

    Rect rect = bounds.getFillBounds();
    if (rect.isEmpty()) {
      pointerPath = null;
      return;
    }
    // The tip sits at the anchor minus the offset: anchor (25, 10) and offset (0, -30) put it at
    // (25, 40).
    pointerPoint = new Point(-offset.x, -offset.y).offset(anchorPoint);

    // Moves the fill rect to start inside the outline so the pointer base lines up with the inset
    // background path.
    rect.x = getOutlineWidth();
    rect.y = getOutlineWidth();
    pointerPath = DrawUtil.createPointerPath(pointerPoint, rect, pointerWidth, cornerRadius);
  }

  protected boolean intersectPointer(Point point) {
    if (pointerPath == null) {
      return false;
    }
    return false;
  }

  /**
   * Returning false makes toLocalPoint, toLocalRect and transformToLocation leave coordinates as
   * given.
   */
  public boolean isRelativeLocation() {
    return true;
  }

  public boolean isShowOnTop() {
    return this.showOnTop;
  }

  public boolean setShowOnTop(boolean showOnTop) {
    if (this.showOnTop == showOnTop) {
      return false;
    }
    this.showOnTop = showOnTop;
    return true;
  }

  public boolean setStateOutline(float stateOutline) {
    if (this.stateOutline == stateOutline) {
      return false;
    }
    this.stateOutline = stateOutline;
    invalidateRender();
    return true;
  }

  public boolean setStateOutlineColor(int stateOutlineColor) {
    if (this.stateOutlineColor == stateOutlineColor) {
      return false;
    }
    this.stateOutlineColor = stateOutlineColor;
    invalidateRender();
    return true;
  }

  public float getStateOutline() {
    return this.stateOutline;
  }

  public int getStateOutlineColor() {
    return this.stateOutlineColor;
  }

  /**
   * Both a positive width and a visible color are needed; either alone draws nothing.
   */
  public boolean isDrawStateOutline() {
    return stateOutline > 0 && DrawUtil.isVisibleColor(stateOutlineColor);
  }

  protected void drawStateOutline(Canvas g, Paint paint) {
    drawStateOutline(g, paint, stateOutlineColor, stateOutline);
  }

  /**
   * Strokes the outer shape path centred on its edge; nothing is drawn until resetShape has built
   * the paths.
   */
  protected void drawStateOutline(Canvas g, Paint paint, int color, float width) {
    if (shapePath == null) {
      return;
    }
    paint.setColor(color);
    paint.setStrokeWidth(width);
    paint.setStyle(Paint.Style.STROKE);
    g.drawPath(shapePath, paint);
  }

  /**
   * Untyped bridge that casts to Canvas and Paint; other argument types throw ClassCastException.
   */
  public void draw(Object g, Object paint) {
    draw((Canvas) g, (Paint) paint);
  }

}
