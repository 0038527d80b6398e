package calralia.core.layout;

import calralia.Action;
import calralia.model.Element;
import calralia.model.Layer;
import calralia.model.LayerBox;

final class LayerElementAction implements Action<Layer>
{
	private NetworkView view;
    private final LayerBox layerBox;
    private final Action<Element> action;

    LayerElementAction(NetworkView paramNetworkView, LayerBox paramLayerBox, Action<Element> paramAction)
    {
    	this.view = paramNetworkView;
        this.layerBox = paramLayerBox;
        this.action = paramAction;
    }
    @Override
	public final boolean action(Layer paramLayer)
    {
        if (!paramLayer.isVisible())
        {
            return true;
        }
        for (int i = this.view.sortedElements.size() - 1; i >= 0; --i)
        {
            Element localElement = (Element)view.sortedElements.get(i);
            if ((!view.isElementVisible(localElement)) || ((!this.layerBox.inLayer(localElement, paramLayer)) || (this.action.action(localElement)))) 
            	continue;
            return false;
        }

        return true;
    }
}
