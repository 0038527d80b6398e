/*
 * A base Android view that carries the Network and one shared Paint. The Paint is an
 * AntiAliasPaint tied to this view, so it follows isAntialias(), which returns Defaults.ANTIALIAS
 * unless a subclass overrides it.
 */
package calralia.network;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import calralia.Defaults;
import calralia.core.layout.AntiAliasPaint;

/**
 * A view of a network; the element canvas, NetworkView, builds on it.
 */
public class NetworkCanvas extends View {

	public Network network;
	/**
	 * Reset before each element is drawn; the reset keeps anti-aliasing as isAntialias() says.
	 */
	public Paint paint;

	public NetworkCanvas(Context context, Network network) {
		super(context);
		this.network = network;
		this.paint = new AntiAliasPaint(this);
	}

	public boolean isAntialias() {
		return Defaults.ANTIALIAS;
	}

	public Network getNetwork() {
		return network;
	}
}
