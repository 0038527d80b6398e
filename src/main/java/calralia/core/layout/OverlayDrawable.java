/*
 * Base for overlay content drawn from a shared Path onto a network's top canvas. The constructor
 * grabs the top canvas, creates an empty path and registers itself there, so it is drawable as
 * soon as it is built. action, the Action2 callback, casts its two arguments to Canvas and Paint,
 * skips drawing while the path is empty, and otherwise delegates to drawContent. The clear methods
 * reset the path and may post a redraw.
 */
package calralia.core.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import calralia.Action2;
import calralia.network.Network;
import calralia.network.TopCanvas;

/**
 * 在网络的顶层画布上绘制path内容
 */
public abstract class OverlayDrawable implements Action2 {
  protected Path path;

  private TopCanvas topCanvas;

  protected Network network;

  public OverlayDrawable(Network network) {
    this.network = network;
    this.topCanvas = network.getTopCanvas();
    path = new Path();
    topCanvas.addDrawable(this);
  }

  protected abstract void drawContent(Canvas g, Paint paint);

  /**
   * 清除当前path，不进行重绘
   * 
   * @return path是否被清除
   */
  public boolean clearPath() {
    return clearPathAndInvalidate(false);
  }

  /**
   * 是否需要更新内容
   * 
   * @return
   */
  public boolean isDirty() {
    return false;
  }

  public void removeFromCanvas() {
    topCanvas.removeDrawable(this);
  }

  public void resetAndInvalidate() {
    clearPathAndInvalidate(true);
  }

  public final boolean clearAndInvalidateIfChanged() {
    return clearPathAndInvalidate(true);
  }

  public final void postInvalidate() {
    topCanvas.postInvalidate();
  }

  /**
   * Returns true only when there was content to clear; an empty path is neither reset nor redrawn,
   * so clearing twice posts at most one invalidate.
   */
  public final boolean clearPathAndInvalidate(boolean invalidate) {
    if (!path.isEmpty()) {
      path.reset();
      if (invalidate) {
        topCanvas.postInvalidate();
      }
      return true;
    }
    return false;
  }

  @Override
  public boolean action(Object arg1, Object arg2) {
    Canvas g = (Canvas) arg1;
    Paint paint = (Paint) arg2;
    if (path.isEmpty()) {
      return false;
    }
    drawContent(g, paint);
    return true;
  }

}
