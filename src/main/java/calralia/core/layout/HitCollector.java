/*
 * Gathers the data of every element whose UI hit-tests at a model point, for
 * NetworkView.getElementsAtXY.
 */
package calralia.core.layout;

import java.util.List;

import calralia.Action;
import calralia.Point;
import calralia.model.Element;
import calralia.network.ElementUI;

final class HitCollector implements Action<Element>
{
	private NetworkView view;
	private final Point point;
    private final List list;

  
    HitCollector(NetworkView view, Point point, List list)
    {
    	this.view = view;
        this.point = point;
        this.list = list;
    }
    @Override
	public final boolean action(Element element) 
    {
    	ElementUI<?> ui = view.getUI(element);
        if (ui.hitTest(this.point) != null)
        {
            this.list.add(ui.getData());
        }
        // Returning true keeps the walk going, so all overlapping elements land in the list,
        // topmost first.
        return true;
    }
}
