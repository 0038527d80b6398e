/*
 * Collects the visible elements of a depth-first walk for NetworkView.validate, keeping links
 * apart because validate places them separately.
 */
package calralia.core.layout;

import calralia.Action;
import calralia.model.Data;
import calralia.model.Element;
import calralia.model.Link;

final class VisibleCollector implements Action<Data>
{
	private NetworkView view;
	
	VisibleCollector(NetworkView view)
	{
		this.view = view;
	}

	@Override
	public final boolean action(Data data)
    {
        if (!(data instanceof Element))
        {
            return true;
        }
        if (!((Element) data).isVisible(view.network))
        {
            return true;
        }
        if ((data instanceof Link))
        {
            view.pendingLinks.add((Link) data);
            return true;
        }
        // addFirst leaves pendingElements in reverse visit order, while elementOrder keeps visit
        // order as the base that validate inserts links into.
        view.pendingElements.addFirst((Element) data);
        view.elementOrder.add((Element) data);
        return true;
     }
}
