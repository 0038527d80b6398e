package calralia.core.layout;

import calralia.Action;
import calralia.model.Data;
import calralia.model.Element;
import calralia.network.ElementUI;

final class InvalidateChildAction implements Action<Data>
{
    private NetworkView view;
    
	InvalidateChildAction(NetworkView paramNetworkView)
	{
		view = paramNetworkView;
	}
	
    @Override
	public final boolean action(Data paramData)
    {
    	ElementUI<?> localElementUI = null;
        if (!((paramData instanceof Element)) || ((localElementUI = view.getUI((Element)paramData)) == null) || (!localElementUI.isInvalidate()))
        {
            return true;
        }
        view.updateUI(localElementUI);
        return true;
    }
}
