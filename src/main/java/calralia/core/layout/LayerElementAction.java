/*
 * Adapts an element action to a per-layer walk, visiting a visible layer's visible elements from
 * the top of the paint order down.
 */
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

    LayerElementAction(NetworkView view, LayerBox layerBox, Action<Element> action)
    {
    	this.view = view;
        this.layerBox = layerBox;
        this.action = action;
    }
    @Override
	public final boolean action(Layer layer)
    {
        if (!layer.isVisible())
        {
            return true;
        }
        // Walking sortedElements backwards reaches the last-painted, topmost element first, so hit
        // tests find what is drawn on top.
        for (int i = this.view.sortedElements.size() - 1; i >= 0; --i)
        {
            Element element = view.sortedElements.get(i);
            // Only a false from the wrapped action ends the loop, and that false is passed up to
            // stop the layer walk too.
            if ((!view.isElementVisible(element)) || ((!this.layerBox.inLayer(element, layer)) || (this.action.action(element)))) 
            	continue;
            return false;
        }

        return true;
    }
}
