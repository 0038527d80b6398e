/*
 * Draws one element per traversal step when its UI bounds meet the canvas clip, and queues UIs
 * with on-top children for the second painting pass in NetworkView.onDraw.
 */
package calralia.core.layout;

import android.graphics.Canvas;

import calralia.Action;
import calralia.Rect;
import calralia.model.Element;
import calralia.network.ElementUI;

final class ClipPaintAction implements Action<Element>
{
    private NetworkView view;
	private final Rect clip;
    private final Canvas canvas;

    ClipPaintAction(NetworkView view, Rect clip, Canvas canvas)
    {
    	this.view = view;
        this.clip = clip;
        this.canvas = canvas;
    }

    @Override
	public final boolean action(Element element)
    {
        ElementUI<?> ui = view.getUI(element);
        // A null clip means onDraw could not read the canvas clip bounds, so every visited element
        // is painted.
        if ((this.clip == null) || (this.clip.intersects(ui.getUIBounds())))
        {
            view.paint.reset();
            ui.draw(this.canvas, view.paint);
            if (ui.hasChildOnTop())
            {
                view.topUIs.add(ui);
            }
        }
        return true;
    }
}
