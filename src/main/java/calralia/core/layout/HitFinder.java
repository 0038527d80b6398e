package calralia.core.layout;

import calralia.Action;
import calralia.Point;
import calralia.model.Element;
import calralia.network.ElementUI;

final class HitFinder implements Action<Element>{
	
    private NetworkView view;
	private final Point point;
    private final Element[] elements;
	
    HitFinder(NetworkView paramNetworkView, Point paramPoint, Element[] paramArrayOfElement)
    {
    	view = paramNetworkView;
    	this.point = paramPoint;
    	this.elements = paramArrayOfElement;
    }
    @Override
	public final boolean action(Element paramElement)
    {
        ElementUI<?> localElementUI = view.getUI(paramElement);
        if (localElementUI.hitTest(point) != null)
        {
            elements[0] = (Element)localElementUI.getData();
            return false;
        }
        return true;
    }
}
