/*
 * An Android container that holds an ElementBox, a SelectionModel and a link bundle manager, and
 * stacks a NetworkView for the elements under a TopCanvas for feedback. Listeners installed in the
 * constructor route model events. List changes create or drop element views and bundle links.
 * Property changes refresh visibility, link agents and bundles, and re-size the owning groups,
 * before they go out through the public dispatchers. Visibility answers are cached per element
 * until a visibility, expansion or child change clears the cache. Touch input passes through scale
 * and gesture detectors to the InteractionHandler, whose interactions come from the current
 * interaction mode.
 */
package calralia.network;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import calralia.Action;
import calralia.Consts;
import calralia.Defaults;
import calralia.Point;
import calralia.Styles;
import calralia.Utils;
import calralia.core.layout.GestureHandler;
import calralia.core.layout.LinkBundleManager;
import calralia.core.layout.LinkRouter;
import calralia.core.layout.NetworkView;
import calralia.core.model.ILinkBundle;
import calralia.event.ChildAddEvent;
import calralia.event.ChildRemoveEvent;
import calralia.event.Dispatcher;
import calralia.event.IListener;
import calralia.event.ListEvent;
import calralia.event.ListEventListener;
import calralia.event.Listener;
import calralia.event.PropertyChangeEvent;
import calralia.model.Data;
import calralia.model.Element;
import calralia.model.ElementBox;
import calralia.model.Group;
import calralia.model.ISubnetwork;
import calralia.model.Layer;
import calralia.model.Link;
import calralia.model.Node;
import calralia.model.SelectionModel;
import calralia.network.interaction.InteractionEvent;
import calralia.network.interaction.InteractionHandler;
import calralia.network.interaction.ViewEvent;

/**
 * Shows the elements of an ElementBox. The element canvas (a NetworkView) draws them; the top
 * canvas above it draws interaction feedback.
 */
public class Network extends FrameLayout {

	/**
	 * Hit tolerance in model units; the view sets it on each zoom.
	 */
	public float tolerance;

	private ElementBox elementBox = new ElementBox();
	private SelectionModel selectionModel = new SelectionModel();
	private ISubnetwork currentSubnetwork;
	private NetworkView elementCanvas;
	private TopCanvas topCanvas;
	private LinkBundleManager linkBundleManager = new LinkBundleManager();
	/**
	 * Holds each element's answer from Element.isVisible(this). It is only ever cleared as a
	 * whole, never per entry.
	 */
	private Map<Element, Boolean> visibilityCache = new HashMap<Element, Boolean>();

	private Dispatcher<ViewEvent> viewDispatcher = new Dispatcher<ViewEvent>();
	private Dispatcher<PropertyChangeEvent> propertyChangeDispatcher = new Dispatcher<PropertyChangeEvent>();
	/**
	 * Element events reach these listeners only after onElementPropertyChange has run, so they see
	 * updated visibility, agents and bundles.
	 */
	private Dispatcher<PropertyChangeEvent> elementPropertyChangeDispatcher = new Dispatcher<PropertyChangeEvent>();
	private Dispatcher<ListEvent<Element>> elementListChangeDispatcher = new Dispatcher<ListEvent<Element>>();
	private Dispatcher<InteractionEvent> interactionDispatcher = new Dispatcher<InteractionEvent>();

	public Network(Context context) {
		super(context);
		Utils.setContext(context);
		tolerance = Defaults.SELECTION_TOLERANCE;
		elementCanvas = new NetworkView(context, this);
		topCanvas = new TopCanvas(context);
		addView(elementCanvas);
		addView(topCanvas);
		// The network's own property events, such as a subnetwork or mode change, also go to the
		// element view.
		propertyChangeDispatcher.addListener(elementCanvas);

		elementBox.setListener(new ListEventListener<Element>() {
			@Override
			public boolean beforeEvent(ListEvent<Element> event) {
				// The list listeners' beforeEvent answer is handed back to the box unchanged.
				return elementListChangeDispatcher.beforeEvent(event);
			}

			@Override
			public void onEvent(ListEvent<Element> event) {
				// The base handling runs first, then the outside list listeners hear of the
				// change.
				super.onEvent(event);
				elementListChangeDispatcher.onEvent(event);
			}

			@Override
			protected void onAdd(Element element) {
				// The view exists before the link is bundled and given its agents.
				elementCanvas.onElementAdded(element);
				if (element instanceof Link) {
					onLinkAdded((Link) element);
				}
			}

			@Override
			protected void onRemove(Element element) {
				if (element instanceof Link) {
					// The link leaves its bundle before its view is dropped.
					linkBundleManager.removeLink((Link) element);
				}
				elementCanvas.onElementRemoved(element);
				// the view draws the elements it ordered last, so it orders them again
				invalidateNetwork();
			}
		});
		elementBox.setPropertyChangeListener(new IListener<PropertyChangeEvent>() {
			@Override
			public boolean beforeEvent(PropertyChangeEvent event) {
				return elementPropertyChangeDispatcher.beforeEvent(event);
			}

			@Override
			public void onEvent(PropertyChangeEvent event) {
				onElementPropertyChange(event);
				elementPropertyChangeDispatcher.onEvent(event);
			}
		});
		elementBox.getLayerBox().setPropertyChangeListener(new Listener<PropertyChangeEvent>() {
			@Override
			public void onEvent(PropertyChangeEvent event) {
				invalidateNetwork();
			}
		});
		// a layer added or removed, which is how layers are reordered
		elementBox.getLayerBox().setListener(new Listener<ListEvent<Layer>>() {
			@Override
			public void onEvent(ListEvent<Layer> event) {
				invalidateNetwork();
			}
		});
		selectionModel.setListener(new Listener<ListEvent<Element>>() {
			@Override
			public void onEvent(ListEvent<Element> event) {
				elementCanvas.onSelectionChange(event);
			}
		});
		// Installed last, after the canvases and listeners exist, so the default interactions are
		// created for a network that is fully set up.
		setInteractionMode(Consts.INTERACTION_MODE_DEFAULT);
	}

	private void onElementPropertyChange(PropertyChangeEvent event) {
		// Visibility and expansion changes affect everything below the source. Child add and
		// remove events carry the child in newValue, so the child's subtree is refreshed.
		if (Consts.PROPERTYNAME_VISIBLE.equals(event.propertyName) || Consts.PROPERTYNAME_GROUP_EXPANDED.equals(event.propertyName)) {
			invalidateVisibility((Data) event.source);
		} else if (event instanceof ChildAddEvent || event instanceof ChildRemoveEvent) {
			invalidateVisibility((Data) event.newValue);
		}
		// Expanding or collapsing changes which node stands in for the links inside a group, so
		// those links get new agents. An agent change on a link moves it between bundles.
		if (Consts.PROPERTYNAME_GROUP_EXPANDED.equals(event.propertyName)) {
			updateLinkAgents((Data) event.source);
		} else if (event instanceof ChildAddEvent || event instanceof ChildRemoveEvent) {
			updateLinkAgents((Data) event.newValue);
		} else if (Consts.PROPERTYNAME_LINK_FROM_AGENT.equals(event.propertyName) || Consts.PROPERTYNAME_LINK_TO_AGENT.equals(event.propertyName)) {
			onLinkAgentChange(event);
		}
		elementCanvas.onVisibleChange(event);
		elementCanvas.onPropertyChange(event);
		// an expanded group's body lies around its children
		if (event.source instanceof Element) {
			// Walks up every owning group, so nested groups all re-measure. For example, a node in
			// group B inside group A invalidates B and then A.
			for (Group group = getGroup((Element) event.source); group != null; group = getGroup(group)) {
				elementCanvas.invalidateElementSize(group);
			}
		}
	}

	/**
	 * Finds again the visibility of the data and its descendants.
	 */
	private void invalidateVisibility(Data data) {
		// The whole cache is cleared at every level of the recursion, so updateVisibility always
		// recomputes from the current model.
		resetElementVisibilityCache();
		if (data instanceof Element) {
			elementCanvas.updateVisibility((Element) data);
		}
		// Recurses through all descendants, each of which is updated in turn.
		for (Object child : data.getChildren()) {
			invalidateVisibility((Data) child);
		}
	}

	public ElementBox getElementBox() {
		return elementBox;
	}

	public SelectionModel getSelectionModel() {
		return selectionModel;
	}

	public boolean isSelected(Element element) {
		return selectionModel.contains(element);
	}

	public ISubnetwork getCurrentSubnetwork() {
		return currentSubnetwork;
	}

	/**
	 * Shows the elements inside the subnetwork; null shows the top level.
	 */
	public void setCurrentSubnetwork(ISubnetwork currentSubnetwork) {
		ISubnetwork old = this.currentSubnetwork;
		// Setting the same subnetwork again fires nothing.
		if (old == currentSubnetwork) {
			return;
		}
		this.currentSubnetwork = currentSubnetwork;
		propertyChangeDispatcher.fireEvent(new PropertyChangeEvent(this, Consts.NETWORK_CURRENT_SUBNETWORK, old, currentSubnetwork));
	}

	/**
	 * The NetworkView that draws the elements.
	 */
	public NetworkCanvas getElementCanvas() {
		return elementCanvas;
	}

	public TopCanvas getTopCanvas() {
		return topCanvas;
	}

	public ElementUI<? extends Element> getElementUI(Element element) {
		return elementCanvas.getUI(element);
	}

	public Dispatcher<ViewEvent> getViewDispatcher() {
		return viewDispatcher;
	}

	/**
	 * The network's own properties: "transform", "zoom", "current.subnetwork".
	 */
	public Dispatcher<PropertyChangeEvent> getPropertyChangeDispatcher() {
		return propertyChangeDispatcher;
	}

	public Dispatcher<PropertyChangeEvent> getElementPropertyChangeDispatcher() {
		return elementPropertyChangeDispatcher;
	}

	public Dispatcher<ListEvent<Element>> getElementListChangeDispatcher() {
		return elementListChangeDispatcher;
	}

	public Dispatcher<InteractionEvent> getInteractionDispatcher() {
		return interactionDispatcher;
	}

	/**
	 * Whether the element is shown here; kept until resetElementVisibilityCache().
	 */
	public boolean isVisible(Element element) {
		Boolean visible = visibilityCache.get(element);
		if (visible == null) {
			// The first call for an element computes and stores the answer, and later calls return
			// it until the cache is reset.
			visible = element.isVisible(this);
			visibilityCache.put(element, visible);
		}
		return visible;
	}

	public void resetElementVisibilityCache() {
		visibilityCache.clear();
	}

	public boolean forEachVisibleElement(Action<Element> action) {
		return elementCanvas.forEachVisibleElement(action);
	}

	/**
	 * The group that owns the element.
	 */
	public Group getGroup(Element element) {
		return LinkRouter.getOwnerGroup(element);
	}

	/**
	 * The element's own style, else the default in Styles.
	 */
	public Object getStyle(Element element, String key) {
		Object value = element.getStyle(key);
		// A null own value falls back to the shared default. The typed getters below cast the
		// result, so a key with neither value fails there.
		return value != null ? value : Styles.getInstance().get(key);
	}

	public float getFloatStyle(Element element, String key) {
		return ((Number) getStyle(element, key)).floatValue();
	}

	public boolean getBooleanStyle(Element element, String key) {
		return (Boolean) getStyle(element, key);
	}

	public boolean isLinkBundleEnabled(Link link) {
		return getBooleanStyle(link, Styles.LINK_BUNDLE_ENABLE);
	}

	public ILinkBundle getLinkBundle(Node node1, Node node2) {
		return linkBundleManager.findBundle(node1, node2);
	}

	/**
	 * Bundles a link added to the box and attaches it to the visible stand-ins of its ends.
	 */
	private void onLinkAdded(Link link) {
		linkBundleManager.addLink(link);
		// The bundle is laid out again with its new member before the link's agents are set.
		updateLayout(linkBundleManager.getBundle(link));
		updateAgents(link);
	}

	/**
	 * Attaches the links of the data and of its descendants to the visible stand-ins of their
	 * ends: a collapsed group stands in for the nodes inside it.
	 */
	private void updateLinkAgents(Data data) {
		if (data instanceof Node) {
			for (Link link : ((Node) data).getLinks()) {
				updateAgents(link);
			}
		}
		for (Object child : data.getChildren()) {
			updateLinkAgents((Data) child);
		}
	}

	private void updateAgents(Link link) {
		link.setFromAgent(LinkRouter.getVisibleAgent(link, link.getFrom()));
		link.setToAgent(LinkRouter.getVisibleAgent(link, link.getTo()));
	}

	/**
	 * Moves a link whose agent changed to the bundle of its new agents.
	 */
	private void onLinkAgentChange(PropertyChangeEvent event) {
		Link link = (Link) event.source;
		Node old = (Node) event.oldValue;
		// other is the end of the link that did not change.
		Node other = Consts.PROPERTYNAME_LINK_FROM_AGENT.equals(event.propertyName) ? link.getToAgent() : link.getFromAgent();
		linkBundleManager.updateBundle(link, old, (Node) event.newValue, other);
		if (old != null && other != null) {
			// The bundle the link left is laid out again, but only when both of its old ends are
			// known.
			updateLayout(linkBundleManager.findBundle(old, other));
		}
		updateLayout(linkBundleManager.getBundle(link));
	}

	private void updateLayout(ILinkBundle bundle) {
		if (bundle != null) {
			bundle.updateLayout(this);
		}
	}

	public void invalidateElementSize(Element element) {
		elementCanvas.invalidateElementSize(element);
	}

	public void invalidateElement(Element element) {
		elementCanvas.refreshElement(element);
	}

	public void invalidateNetwork() {
		// Schedules a validation pass and a redraw. postInvalidate may be called from any thread.
		elementCanvas.scheduleValidate();
		elementCanvas.postInvalidate();
	}

	public Point getTranslate() {
		return new Point(elementCanvas.getOffsetX(), elementCanvas.getOffsetY());
	}

	public float getTranslateX() {
		return elementCanvas.getOffsetX();
	}

	public float getTranslateY() {
		return elementCanvas.getOffsetY();
	}

	public float getZoom() {
		return elementCanvas.getScale();
	}

	public boolean setTransform(float zoom, float translateX, float translateY) {
		return elementCanvas.setTransform(zoom, translateX, translateY);
	}

	public boolean setTranslate(float translateX, float translateY) {
		return elementCanvas.setOffset(translateX, translateY);
	}

	/**
	 * Zooms and pans so that all visible elements fit into the view.
	 */
	public boolean fitToView() {
		return elementCanvas.fitToView();
	}

	// Touch: the gestures go to the interactions of the interaction mode.

	private String interactionMode;
	private InteractionHandler interactionHandler = new InteractionHandler();
	/**
	 * Field initializers run before the constructor body, so these handlers exist when the
	 * constructor calls setInteractionMode.
	 */
	private GestureHandler gestureHandler = new GestureHandler(getContext(), interactionHandler);
	private ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(getContext(), interactionHandler);
	{
		// a drag may start after a long press
		gestureHandler.setIsLongpressEnabled(false);
	}

	public String getInteractionMode() {
		return interactionMode;
	}

	/**
	 * Installs Defaults.getInteractions(mode) in place of the previous interactions; a mode that
	 * is not registered installs none. Fires "interaction.mode".
	 */
	public void setInteractionMode(String interactionMode) {
		String old = this.interactionMode;
		this.interactionMode = interactionMode;
		// There is no equality check, so setting the same mode again reinstalls the interactions
		// and fires again.
		interactionHandler.setInteractions(Defaults.getInteractions(interactionMode, this));
		propertyChangeDispatcher.fireEvent(new PropertyChangeEvent(this, Consts.NETWORK_INTERACTION_MODE, old, interactionMode));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees each event before the gesture handler does.
		scaleGestureDetector.onTouchEvent(event);
		gestureHandler.onTouchEvent(event);
		// A cancel is handled like a finger lift, so an interaction in progress is ended.
		if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			interactionHandler.onUp(event);
		}
		// the overlays show the interactions' state, as handles on the selection
		topCanvas.postInvalidate();
		// Always consumed, so this view keeps receiving the rest of each gesture.
		return true;
	}
}
