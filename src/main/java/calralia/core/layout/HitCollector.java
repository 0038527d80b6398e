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

  
    HitCollector(NetworkView paramNetworkView, Point paramPoint, List paramList)
    {
    	view = paramNetworkView;
        this.point = paramPoint;
        this.list = paramList;
    }
    @Override
	public final boolean action(Element paramElement) 
    {
    	ElementUI<?> localElementUI = view.getUI(paramElement);
        if (localElementUI.hitTest(this.point) != null)
        {
            this.list.add((Element)localElementUI.getData());
        }
        return true;
    }
}
