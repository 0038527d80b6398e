/*
 * Blocks element painting and resets the view; onDraw posts it when drawWatermark returns false.
 */
package calralia.core.layout;

final class ResetTask implements Runnable
{
	
    private NetworkView view;
    
    ResetTask(NetworkView paramNetworkView)
    {
    	this.view = paramNetworkView;
    }

    @Override
	public final void run()
    {
    	view.blocked = true;
        view.reset();
    }
}
