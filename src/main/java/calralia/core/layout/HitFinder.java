/*
 * Finds the single topmost element whose UI hit-tests at a model point, for
 * NetworkView.getElementAtXY.
 */
package calralia.core.layout;

import calralia.Action;
import calralia.Point;
import calralia.model.Element;
import calralia.network.ElementUI;

final class HitFinder implements Action<Element>{
	
    private NetworkView view;
	private final Point point;
    private final Element[] elements;
	
    HitFinder(NetworkView view, Point point, Element[] elements)
    {
    	this.view = view;
    	this.point = point;
    	this.elements = elements;
    }
    @Override
	public final boolean action(Element element)
    {
        ElementUI<?> ui = view.getUI(element);
        if (ui.hitTest(point) != null)
        {
            // The result goes into slot 0 of the caller's one-element array, and returning false
            // stops the layer walk at the first hit.
            elements[0] = ui.getData();
            return false;
        }
        return true;
    }
}
