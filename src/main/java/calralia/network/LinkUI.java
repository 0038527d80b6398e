package calralia.network;

import calralia.Point;
import calralia.core.model.ILinkBundle;
import calralia.model.Link;

/**
 * The UI of a link. Drawing links is not written yet, so links have no UI class for now.
 */
public abstract class LinkUI extends ElementUI<Link> {

	public LinkUI(Link link, Network network) {
		super(link, network);
	}

	/**
	 * x is the link.bundle.xoffset style and y this link's offset in its bundle; null when the
	 * link is not bundled.
	 */
	public Point getLinkBundleOffset() {
		Link link = getData();
		if (!network.isLinkBundleEnabled(link)) {
			return null;
		}
		ILinkBundle bundle = network.getLinkBundle(link.getFromAgent(), link.getToAgent());
		if (bundle == null) {
			return null;
		}
		return new Point(getFloatStyle("link.bundle.xoffset"), bundle.getOffset(this));
	}
}
