/*
 * A Paint whose reset re-applies the anti-alias setting read from its NetworkCanvas, so a reset
 * keeps that choice.
 */
package calralia.core.layout;

import android.graphics.Paint;

import calralia.network.NetworkCanvas;

public final class AntiAliasPaint extends Paint {

  private NetworkCanvas canvas;

  public AntiAliasPaint(NetworkCanvas canvas) {
    super();
    this.canvas = canvas;
  }

  @Override
  public final void reset() {
    super.reset();
    setAntiAlias(canvas.isAntialias());
  }
}
