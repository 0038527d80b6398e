/*
 * Re-measures invalid child element UIs during NetworkView.validateWithChildren, before the parent
 * group UI itself is updated.
 */
package calralia.core.layout;

import calralia.Action;
import calralia.model.Data;
import calralia.model.Element;
import calralia.network.ElementUI;

final class InvalidateChildAction implements Action<Data>
{
    private NetworkView view;
    
	InvalidateChildAction(NetworkView view)
	{
		this.view = view;
	}
	
    @Override
	public final boolean action(Data data)
    {
    	ElementUI<?> ui = null;
        // Non-elements, elements without a UI and UIs that are already valid are skipped; the
        // assignment inside the condition fetches the UI only once.
        if (!((data instanceof Element)) || ((ui = view.getUI((Element)data)) == null) || (!ui.isInvalidate()))
        {
            return true;
        }
        view.updateUI(ui);
        return true;
    }
}
