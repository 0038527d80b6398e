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

    ClipPaintAction(NetworkView paramNetworkView, Rect paramRect, Canvas paramCanvas)
    {
    	view = paramNetworkView;
        this.clip = paramRect;
        this.canvas = paramCanvas;
    }

    @Override
	public final boolean action(Element paramElement)
    {
        ElementUI<?> localElementUI = ((ElementUI<?>) view.getUI(paramElement));
        if ((this.clip == null) || (this.clip.intersects(localElementUI.getUIBounds())))
        {
            view.paint.reset();
            localElementUI.draw(this.canvas, view.paint);
            if (localElementUI.hasChildOnTop())
            {
                view.topUIs.add(localElementUI);
            }
        }
        return true;
    }
}
