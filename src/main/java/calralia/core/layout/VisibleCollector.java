package calralia.core.layout;

import calralia.Action;
import calralia.model.Data;
import calralia.model.Element;
import calralia.model.Link;

final class VisibleCollector implements Action<Data>
{
	private NetworkView view;
	
	VisibleCollector(NetworkView paramNetworkView)
	{
		view = paramNetworkView;
	}

	@Override
	public final boolean action(Data paramData)
    {
        if (!(paramData instanceof Element))
        {
            return true;
        }
        if (!((Element) paramData).isVisible(view.network))
        {
            return true;
        }
        if ((paramData instanceof Link))
        {
            view.pendingLinks.add((Link) paramData);
            return true;
        }
        view.pendingElements.addFirst((Element) paramData);
        view.elementOrder.add((Element) paramData);
        return true;
     }
}
