/*
 * Renders a Network of elements on a zoomable Android canvas, keeping one UI object and one cached
 * bounds rectangle per element, both keyed by id. Model changes arrive through the property,
 * selection and element add/remove callbacks, which mark UIs invalid and call scheduleValidate.
 * validate then collects visible elements and links, re-measures invalid UIs and rebuilds
 * sortedElements, the paint order that onDraw, hit testing and forEachVisibleElement all walk.
 * onDraw paints elements within the canvas clip, then on-top UIs, then an optional darkening mask
 * with holes cut around chosen elements. After each draw a license check decides which watermark
 * or notice appears and can block further painting.
 */
package calralia.core.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Region;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.MotionEvent;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import calralia.Action;
import calralia.Consts;
import calralia.Defaults;
import calralia.Point;
import calralia.Rect;
import calralia.Utils;
import calralia.alarm.AlarmStateChangeEvent;
import calralia.core.model.ILinkBundle;
import calralia.event.ChildRemoveEvent;
import calralia.event.ElementPropertyChangeEvent;
import calralia.event.Event;
import calralia.event.IListener;
import calralia.event.ListEvent;
import calralia.event.PropertyChangeEvent;
import calralia.model.Element;
import calralia.model.ElementBox;
import calralia.model.Group;
import calralia.model.Layer;
import calralia.model.LayerBox;
import calralia.model.Link;
import calralia.model.Node;
import calralia.model.SelectionModel;
import calralia.network.ElementUI;
import calralia.network.GroupUI;
import calralia.network.Network;
import calralia.network.interaction.ViewEvent;

/**
 * The caches are plain SparseArrays and lists without locking; validate is queued with post, so it
 * runs on the view's message thread.
 */
public final class NetworkView extends ZoomCanvas implements IListener
{
    /**
     * UI缓存
     */
    private SparseArray<ElementUI<? extends Element>> elementUIs = new SparseArray<ElementUI<? extends Element>>();
    /**
     * Bounds缓存
     */
    private SparseArray<Rect> boundsCache = new SparseArray<Rect>();
    /**
     * 是否已安排校验
     */
    private boolean invalidated = false;

    /**
     * 为true时不再绘制图元
     */
    boolean blocked = false;
    /**
     * 需要在图元上层绘制的UI
     */
    List<ElementUI<?>> topUIs = new LinkedList<ElementUI<?>>();
    /**
     * 校验时收集的可见图元
     */
    final LinkedList<Element> pendingElements = new LinkedList<Element>();
    /**
     * 校验时收集的可见link
     */
    final LinkedList<Link> pendingLinks = new LinkedList<Link>();
    /**
     * 排序后的图元
     */
    ArrayList<Element> sortedElements = new ArrayList<Element>();
    /**
     * 记录图元的先后排序
     */
    ArrayList<Element> elementOrder = new ArrayList<Element>();

    /**
     * When true, onDraw darkens the view even with no masked elements; each masked element is cut
     * out of the darkening as a rounded rectangle.
     */
    private boolean masking = false;
    private List<Element> maskedElements = new ArrayList<Element>();

    //---------------------------------------在此处加密验证------------------------------------------------//
    private static Decoder decoder = new Decoder();
    private static String noLicenseText;
    private static String watermarkText;
    private static String expiredText;
    private static String limitText;

    /**
     * Set after the first watermark pass; drawWatermark then repeats the full check only when
     * Utils.randomInt(200) returns 1.
     */
    private boolean licenseChecked = false;
    private LicenseInfo license;

    private static String signatureAlgorithm = decodeText("");
    private static String keyAlgorithm = decodeText("");
    private static String publicKeyText = "";

    public NetworkView(Context context, Network network)
    {
	super(context, network);
    }

    /**
     * 重置全部缓存
     */
    public final void reset()
    {
	// Dropping the UIs makes getUI build fresh ones through createUI on the next lookup.
	clearCaches();
	scheduleValidate();
    }

    /**
     * Leaves pendingElements, pendingLinks and topUIs alone; validate and onDraw empty those
     * themselves.
     */
    private void clearCaches()
    {
	this.elementUIs.clear();
	this.boundsCache.clear();
	this.sortedElements.clear();
	this.elementOrder.clear();
	// 设置为失效以便下次校验方法可以继续运行
	this.invalidated = false;
    }

    public final void postRedraw()
    {
	postInvalidate();
    }

    public final void onVisibleChange(PropertyChangeEvent event)
    {
	// Other properties are ignored; a visibility change only clears the network's visibility cache
	// and does not schedule validate here.
	if (!Consts.PROPERTYNAME_VISIBLE.equals(event.propertyName))
	{
	    return;
	}
	
	this.network.resetElementVisibilityCache();
    }

    @Override
    protected final void onDraw (Canvas paramCanvas)
    {
	// The outer save pairs with the final restore, which also removes the mask clip paths so the
	// watermark is drawn over the whole canvas.
	paramCanvas.save();
	super.onDraw(paramCanvas);
	if (!this.blocked)
	{
	    // Validating before painting makes sortedElements and the cached bounds current for this
	    // frame.
	    validate();
	    
	    paramCanvas.save();

	    android.graphics.Rect clipBounds = null;
	    try
	    {
		// getClipBounds may throw; the exception is swallowed and the resulting null clip makes
		// ClipPaintAction paint every element.
		clipBounds = paramCanvas.getClipBounds();
	    }
	    catch (Exception e) {}
	    // ClipPaintAction refills topUIs during this pass, so last frame's entries are cleared
	    // first to avoid drawing them twice.
	    topUIs.clear();
	    Rect clip = clipBounds == null ? null : new Rect(clipBounds);
	    forEachVisibleElement(new ClipPaintAction(this, clip, paramCanvas));

	    // On-top parts are drawn after all elements so nothing later in the sorted order paints
	    // over them.
	    if (!topUIs.isEmpty())
	    {
		Iterator<ElementUI<?>> iterator = topUIs.iterator();
		while (iterator.hasNext())
		{
		    ElementUI<?> topUI = iterator.next();
		    paint.reset();
		    topUI.drawShowOnTop(paramCanvas, paint);
		}
	    }

	    paramCanvas.restore();
	    
	    // Each masked element's rounded UI bounds are removed from the clip with DIFFERENCE, so
	    // the DARKEN fill leaves those shapes undimmed; with masking on and an empty list the
	    // whole view is dimmed.
	    if (masking || !maskedElements.isEmpty())
	    {
		for (Element e : maskedElements)
		{
		    ElementUI<?> ui = getUI(e);
		    Rect rect = ui.getUIBounds();
		    
		    Path path = new Path();
		    float cr = ui.getCornerRadius();
		    // This holds the corner radius of the corners in order:
		    // top-left, top-right, bottom-right, bottom-left
		    float radii[] = {cr, cr, cr, cr, cr, cr, cr, cr};
		    path.addRoundRect(rect.toGraphicRectF(), radii, Path.Direction.CCW);
		    paramCanvas.clipPath(path, Region.Op.DIFFERENCE);
		}
		
		paramCanvas.drawColor(Defaults.MASK_COLOR, PorterDuff.Mode.DARKEN);
	    }
	}
	paramCanvas.restore();
	//---------------------------------------在此处加密验证------------------------------------------------//
	if (!drawWatermark(paramCanvas))
	{
	      // A false from drawWatermark schedules ResetTask after 30 seconds, which sets blocked so
	      // later draws skip element painting.
	      postDelayed(new ResetTask(this), 30000L);
	}
    }

    public final void postTask(Runnable task)
    {
	post(task);
    }

    public final void postTaskDelayed(Runnable task, long delayMillis)
    {
	postDelayed(task, delayMillis);
    }
    
    public final void scheduleValidate()
    {
	// Coalesces requests: only the first call fires the invalidate event and posts validate, and
	// later calls return until validate clears the flag. onDraw also calls validate, so the posted
	// run may find nothing left to do.
	if (this.invalidated)
	{
	    return;
	}
	this.invalidated = true;
	this.network.getViewDispatcher().fireEvent(new ViewEvent(this.network, "invalidate"));
	post(new Runnable()
	{
	    @Override
	    public final void run()
	    {
		NetworkView.this.validate();
	    }
	});
    }

    /**
     * <p>
     * 对界面进行校验，若需要更新则进行更新。<br/>
     * 在绘制网络时会自动调用这个方法。<br/>
     * </p>
     */
    public final void validate()
    {
	// Returns at once unless scheduleValidate set the flag, so the repeated calls from onDraw and
	// forEachVisibleElement cost little.
	if (!this.invalidated)
	{
	    return;
	}
	this.network.getViewDispatcher().fireEvent(new ViewEvent(this.network, "validate.start"));
	// VisibleCollector fills pendingElements, pendingLinks and elementOrder; elementOrder starts
	// as the depth-first visit order of visible non-link elements.
	network.getElementBox().forEachByDepthFirst(new VisibleCollector(this));
	Iterator<Element> elementIterator = this.pendingElements.iterator();
	while (true)
	{
	    if (!elementIterator.hasNext())
	    {
		break;
	    }
	    Element element = elementIterator.next();
	    // getUI may create the UI here; elements whose UI class is missing or fails to construct
	    // give null and are skipped.
	    ElementUI<?> ui = getUI(element);
	    if ((ui == null) || (!ui.isInvalidate()))
	    {
		continue;
	    }
	    updateUI(ui);
	}

	Iterator<Link> linkIterator = this.pendingLinks.iterator();
	while (true)
	{
	    if (!linkIterator.hasNext())
	    {
		break;
	    }
	    Link link = linkIterator.next();
	    ElementUI<?> ui = getUI(link);
	    if ((ui != null) && (ui.isInvalidate()))
	    {
		updateUI(ui);
	    }
	    // Each link is inserted into elementOrder relative to its end nodes, so the indexes found
	    // here already count links inserted earlier in this loop.
	    Node from = link.getFromAgent();
	    int fromIndex = this.elementOrder.indexOf(from);

	    // A looped link is inserted at its node's index, just before the node, so it paints
	    // beneath it.
	    if (link.isLooped())
	    {
		this.elementOrder.add(fromIndex, link);
		continue;
	    }
	    Node to = link.getToAgent();
	    int toIndex = this.elementOrder.indexOf(to);
	    // With exactly one end selected, the link goes at the larger index, just before the later
	    // node. Example: from at 2 and to at 5 inserts the link at 5, so it paints after from and
	    // before to, which moves to 6.
	    if (this.network.isSelected(from) != this.network.isSelected(to))
	    {
		this.elementOrder.add(Math.max(fromIndex, toIndex), link);
		continue;
	    }

	    // Ends in different expanded groups, or one inside an expanded group and one not, are
	    // placed the same way as mixed selection.
	    if (!Utils.equals(expandedGroupOf(from), expandedGroupOf(to)))
	    {
		this.elementOrder.add(Math.max(fromIndex, toIndex), link);
		continue;
	    }
	    // Otherwise the link goes at the smaller index, before both ends, so it paints under both
	    // nodes.
	    this.elementOrder.add(Math.min(fromIndex, toIndex), link);

	}

	// The lists are swapped rather than copied: the new order becomes sortedElements and the old
	// list is cleared for reuse as the next elementOrder.
	ArrayList<Element> previousOrder = this.sortedElements;
	this.sortedElements = this.elementOrder;
	this.elementOrder = previousOrder;
	
	this.elementOrder.clear();
	this.pendingElements.clear();
	this.pendingLinks.clear();

	this.invalidated = false;
	this.network.getViewDispatcher().fireEvent(new ViewEvent(this.network, "validate.end"));
    }
    
    /**
     * Gives the element's group only when it is expanded, so two ends in the same collapsed group,
     * or in no group, both compare as null.
     */
    private Group expandedGroupOf(Element element)
    {
	Group group = this.network.getGroup(element);
	if ((group != null) && (group.isExpanded()))
	{
	    return group;
	}
	return null;
    }

    /**
     * 重绘图元缓存范围所在的区域
     * 
     * @return the cached bounds
     */
    private Rect repaintCachedBounds(ElementUI<? extends Element> ui)
    {
	Rect bounds = findCachedBounds(ui);
	if (bounds != null)
	{
	    invalidateRect(bounds);
	}
	return bounds;
    }

    /**
     * 检查并重新计算图元大小
     */
    protected final void updateUI(ElementUI<? extends Element> ui)
    {
	// The old area is invalidated first so a moved or shrunk element has its previous pixels
	// redrawn; hidden elements stop here and keep their old cache entry.
	Rect oldBounds = findCachedBounds(ui);
	if (oldBounds != null)
	{
	    invalidateRect(oldBounds);
	}
	if (!isElementVisible(ui.getData()))
	{
	    return;
	}
	ui.validate();
	Rect newBounds = ui.getUIBounds().clone();
	
	boundsCache.put(ui.getId(), newBounds);
	if (newBounds != null)
	{
	    invalidateRect(newBounds);
	}
    }

    /**
     * Reads only the cache: null until updateUI has measured the element, and possibly stale while
     * its UI is invalid.
     */
    public final Rect getBounds(Element element)
    {
	return this.boundsCache.get(element.getId());
    }
    /**
     * @return the cached bounds
     */
    private Rect findCachedBounds(ElementUI<? extends Element> ui)
    {
	return this.boundsCache.get(ui.getId());
    }

    /**
     * Visits every cached UI in SparseArray key order and ignores the action's return value, so
     * the walk cannot stop early.
     */
    public final void forEachUI(Action<ElementUI<?>> action)
    {
	int count = elementUIs.size();
	for(int i = 0; i < count; i++)
	{
	    action.action(elementUIs.get(elementUIs.keyAt(i)));
	}
    }
    
    /**
     * Builds and caches the UI lazily; a null from createUI is not cached, so such an element
     * tries creation again on each lookup.
     */
    public final ElementUI<? extends Element> getUI(Element element)
    {
	int id = element.getId();
	ElementUI<? extends Element> ui = this.elementUIs.get(id);
	if (ui != null)
	{
	    return ui;
	}
	ui = createUI(element);
	if (ui != null)
	{
	    this.elementUIs.put(ui.getId(), ui);
	}
	return ui;
    }

    /**
     * Uses reflection on the first public constructor of the element's UI class, passing the
     * element and network; a null class, an invalid link or any construction error gives null.
     */
    private ElementUI<? extends Element> createUI(Element element)
    {
	Class<?> uiClass = element.getUIClass();
	if (uiClass == null)
	{
	    return null;
	}
	if ((element instanceof Link) && (((Link) element).isInvalid()))
	{
	    return null;
	}
	try
	{
	    Constructor<?> constructor = uiClass.getConstructors()[0];
	    return (ElementUI<? extends Element>) constructor.newInstance(new Object[] { element, this.network });
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}
	return null;
    }

    /**
     * Repaints only the area last cached for the element, without re-measuring; hidden elements
     * and elements without a UI are ignored.
     */
    public final void refreshElement(Element element)
    {
	if (!element.isVisible())
	{
	    return;
	}
	ElementUI<? extends Element> ui = getUI(element);
	if (ui == null)
	{
	    return;
	}
	repaintCachedBounds(ui);
    }

    /**
     * Marks the UI size stale and schedules validate, which re-measures it and invalidates both
     * the old and new areas.
     */
    public final void invalidateElementSize(Element element)
    {
	ElementUI<?> ui = getUI(element);
	if (ui == null)
	{
	    return;
	}
	ui.invalidateSize();
	scheduleValidate();
    }

    public final void invalidateElementStyles(Element element)
    {
	ElementUI<?> ui = getUI(element);
	if (ui == null)
	{
	    return;
	}
	// Validation is scheduled only when invalidateStyles reports a change.
	if (ui.invalidateStyles())
	{
	    scheduleValidate();
	}
    }

    public final void onPropertyChange(PropertyChangeEvent event)
    {
	// A layer change only repaints the element's cached area; a child removal re-measures the
	// parent group; element and alarm changes schedule validate when the UI is missing or asks for
	// it.
	if (Utils.equals(Consts.PROPERTYNAME_LAYER_ID, event.propertyName))
	{
	    Element element = (Element) event.source;
	    int oldLayerId = ((Integer) event.oldValue).intValue();
	    int newLayerId = ((Integer) event.newValue).intValue();
	    refreshElement(element);
	    return;
	}
	Object source;
	if (event instanceof ChildRemoveEvent)
	{
	    source = event.source;
	    if ((source instanceof Group))
	    {
		invalidateElementSize((Group) source);
	    }
	    return;
	}
	boolean elementChange = (event instanceof ElementPropertyChangeEvent) || ((event instanceof AlarmStateChangeEvent));

	if (!elementChange)
	{
	    return;
	}
	source = event.source;

	if (!(source instanceof Element))
	{
	    return;
	}
	ElementUI<?> ui = getUI((Element) source);
	if ((ui == null) || (ui.onElementPropertyChange(event)))
	{
	    scheduleValidate();
	}
    }

    /**
     * A single-element event is handled alone, otherwise each element of the event's list is
     * updated; selection state is read back from the SelectionModel rather than the event.
     */
    public final void onSelectionChange(ListEvent<Element> event)
    {
	SelectionModel selectionModel = this.network.getSelectionModel();
	List<Element> elements = event.getDatas();
	Element element;
	if ((element = event.getData()) != null)
	{
	    setUISelected(element, selectionModel.contains(element));
	    return;
	}
	if (elements != null)
	{
	    Iterator<Element> iterator = elements.iterator();
	    while (iterator.hasNext())
	    {
		element = iterator.next();
		setUISelected(element, selectionModel.contains(element));
	    }
	    return;
	}
    }

    private void setUISelected(Element element, boolean selected)
    {
	ElementUI<?> ui = getUI(element);
	if (ui == null)
	{
	    return;
	}
	ui.setSelected(selected);
	refreshElement(element);
    }

    public final Element getElementAtEvent(MotionEvent event)
    {
	return getElementAtPoint(new Point(event.getX(), event.getY()));
    }

    public final Element getElementAtPoint(Point point)
    {
	// Converts the view point to model coordinates, which getElementAtXY expects.
	point = toModelPoint(point);
	return getElementAtXY(point.x, point.y);
    }

    /**
     * Returns the topmost hit or null: layers are walked top first and, within each, elements from
     * last painted to first, and the first hit ends the walk.
     */
    public final Element getElementAtXY(float x, float y)
    {
	Point point = new Point(x, y);
	Element[] found = new Element[1];
	forEachLayerReverse(new HitFinder(this, point, found));

	return found[0];
    }

    public final List<Element> getElementsAtPoint(Point point)
    {
	point = toModelPoint(point);
	return getElementsAtXY(point.x, point.y);
    }

    /**
     * Returns every hit, topmost first in the same walk order as getElementAtXY, or an empty list
     * when nothing is hit.
     */
    public final List<Element> getElementsAtXY(float x, float y)
    {
	Point point = new Point(x, y);
	ArrayList<Element> elements = new ArrayList<Element>();
	forEachLayerReverse(new HitCollector(this, point, elements));

	return elements;
    }

    public final boolean forEachVisibleElement(Action<Element> action)
    {
	// Validating first keeps sortedElements current. Elements are visited in paint order, layer by
	// layer in LayerBox order; a false from the action stops the walk and makes this return false.
	// With no layers nothing is visited and the result is true.
	validate();
	LayerBox layerBox = this.network.getElementBox().getLayerBox();

	/* 如果只有一个图层，则优化性能处理 */
	if (layerBox.size() == 1)
	{
	    Layer layer = layerBox.getByIndex(0);
	    if (layer.isVisible()) 
	    {
		for (Element element : sortedElements)
		{
		    if (isElementVisible(element))
		    {
			if (!action.action(element))
			{
			    return false;
			}
		    }
		}
	    }
	}
	else if (layerBox.size() > 1)
	{
	    for (Layer layer : layerBox)
	    {
		if (layer.isVisible())
		{
		    for (Element element : sortedElements)
		    {
			if ((layerBox.inLayer(element, layer)) && (isElementVisible(element)))
			{

			    if (!action.action(element))
			    {
				return false;
			    }
			}
		    }
		}
	    }
	}

	return true;
    }

    private void forEachLayerReverse(Action<Element> action)
    {
	LayerBox layerBox = this.network.getElementBox().getLayerBox();
	layerBox.forEachReverse(new LayerElementAction(this, layerBox, action));
    }

    @Override
    public final Network getNetwork()
    {
	return this.network;
    }

    public final void resetView()
    {
	// Unlike reset, this also requests a redraw of the whole view.
	clearCaches();
	scheduleValidate();
	postInvalidate();
    }

    public final boolean updateVisibility(Element element)
    {
	// invalidateVisibility reports whether visibility changed, and only then is the element's
	// cached area repainted.
	if (element.invalidateVisibility())
	{
	    refreshElement(element);
	    return true;
	}
	return false;
    }

    public static boolean checkVisibility(Element element)
    {
	return element.invalidateVisibility();
    }

    public final void onElementAdded(Element element)
    {
	// The new element is measured on the next validate and its visibility is recomputed.
	invalidateElementSize(element);
	element.invalidateVisibility();
    }

    public final void onElementRemoved(Element element)
    {
	int id = element.getId();
	// The UI is looked up only when already cached, so removal never creates one; its last cached
	// area is repainted before both caches drop the id.
	if (this.elementUIs.get(id) != null)
	{
	    ElementUI<?> ui = getUI(element);
	    this.repaintCachedBounds(ui);
	    this.elementUIs.remove(id);
	}
	this.boundsCache.remove(element.getId());
	// For a bundled link, the bundle between its previous end nodes lays itself out again once the
	// link is gone.
	if ((element instanceof Link) && (this.network.isLinkBundleEnabled((Link) element)))
	{
	    Link link = (Link) element;
	    Node oldFrom = link.getOldFrom();
	    Node oldTo = link.getOldTo();
	    if ((oldFrom != null) && (oldTo != null))
	    {
		ILinkBundle bundle = this.network.getLinkBundle(oldFrom, oldTo);
		if (bundle == null)
		{
		    return;
		}
		bundle.updateLayout(this.network);
		return;
	    }
	    return;
	}
    }

    public final boolean isElementVisible(Element element)
    {
	return element.isVisible(this.network);
    }

    public final void setMasking(boolean mask)
    {
	if (masking == mask) {
	    return;
	}
	masking = mask;
	postInvalidate();
    }

    /**
     * The same element can be added more than once; a duplicate just clips the same shape again.
     */
    public final void addMaskedElement(Element element)
    {
	if (element != null)
	{
	    maskedElements.add(element);
	    postInvalidate();
	}
    }

    /**
     * Turns masking off and empties the list; the result is true only if there were masked
     * elements, while setMasking already requests a redraw when masking was on.
     */
    public final boolean clearMask()
    {
	setMasking(false);
	if(maskedElements.isEmpty()){
	    return false;
	}
	// 清空遮罩列表
	maskedElements.clear();
	postInvalidate();
	return true;
    }

    /**
     * Counts masked elements only; the masking flag alone does not make this true.
     */
    public final boolean hasMask()
    {
	if (maskedElements.isEmpty()) {
	    return false;
	}
	return true;
    }

    @Override
    public final boolean setTransform(float newScale, float newOffsetX, float newOffsetY)
    {
	// The old values are kept as offsetX, offsetY, scale so the NETWORK_TRANSFORM event carries
	// old and new arrays in the same order; NETWORK_ZOOM fires as well only when the scale
	// changed.
	float[] oldTransform = { this.offsetX, this.offsetY, this.scale };
	if (super.setTransform(newScale, newOffsetX, newOffsetY))
	{
	    this.network.getPropertyChangeDispatcher().fireEvent(new PropertyChangeEvent(this, Consts.NETWORK_TRANSFORM, oldTransform, new float[] { newOffsetX, newOffsetY, newScale }));

	    // scale
	    if (oldTransform[2] != newScale)
	    {
		this.network.getPropertyChangeDispatcher().fireEvent(new PropertyChangeEvent(this, Consts.NETWORK_ZOOM, oldTransform[2], newScale));
	    }
	    return true;
	}
	return false;
    }

    public final boolean fitToView()
    {
	// Fits content at the smaller of the two ratios and centres it. Example: a 400x300 view and
	// content at (100,50) sized 200x100 give scale min(2,3)=2, offsetX -200+(400-400)/2=-200 and
	// offsetY -100+(300-200)/2=-50. A zero-size view returns false; empty content resets to scale
	// 1 at the origin.
	float viewWidth = this.getWidth();
	float viewHeight = this.getHeight();
	if ((viewWidth != 0.0F) && (viewHeight != 0.0F))
	{
	    Rect content = getContentBounds();
	    if ((content == null) || (content.isEmpty()))
	    {
		return setTransform(1.0F, 0.0F, 0.0F);
	    }
	    float fitScale = Math.min(viewWidth / content.width, viewHeight / content.height);
	    float fitOffsetX = -content.x * fitScale + (viewWidth - content.width * fitScale) / 2.0F;
	    float fitOffsetY = -content.y * fitScale + (viewHeight - content.height * fitScale) / 2.0F;
	    return setTransform(fitScale, fitOffsetX, fitOffsetY);
	}
	return false;
    }

    public final Rect getContentBounds()
    {
	// Adds the cached bounds of each visible element into a fresh Rect; elements with no cached
	// bounds are left out.
	Rect bounds = null;
	Rect result = new Rect();
	ElementBox elementBox = this.network.getElementBox();
	for (Element element : elementBox)
	{
	    if (isElementVisible(element))
	    {
		bounds = getBounds(element);
		if (bounds != null)
		{
		    result.add(bounds);
		}
	    }
	}
	return result;
    }

    public final Rect getBodyBounds(Element element)
    {
	// Brings the UI up to date, children first for group UIs, before its body bounds are read.
	ElementUI<?> ui = getUI(element);
	if (ui == null)
	{
	    return null;
	}
	validateWithChildren(element, ui);
	return ui.getBodyBounds();
    }

    public final Rect getElementBounds(Element element)
    {
	// Like getBodyBounds, but returns the element bounds that updateUI stores in the cache.
	ElementUI<?> ui = getUI(element);
	if (ui == null)
	{
	    return null;
	}
	validateWithChildren(element, ui);
	return boundsCache.get(element.getId());
    }

    private void validateWithChildren(Element element, ElementUI<? extends Element> ui)
    {
	// Acts only on an invalid UI: for a group UI with children, invalid descendants are updated
	// first in reverse depth-first order, then the group itself, so the group sees its children's
	// current bounds.
	if (!ui.isInvalidate())
	{
	    return;
	}
	if (((ui instanceof GroupUI)) && (element.hasChildren()))
	{
	    List<Element> children = element.getChildren();
	    Utils.forEachByDepthFirstReverse(children, new InvalidateChildAction(this));
	}
	this.updateUI(ui);
    }
    
    ///////////////////////////加密验证信息处理////////////////////////////////////////
    
    final class LicenseVerifier
    {
    	private LicenseInfo license;
    	/**
    	 * Holds version, name, description, type and count concatenated at verification; the
    	 * delayed task in drawWatermark compares it with the live LicenseInfo fields.
    	 */
    	private String licenseKey;
    	private PublicKey publicKey;

    	private LicenseVerifier()
    	{
    	}

    	/**
    	 * Expects text shaped as body[signature]: the last '[' splits the body from the signature,
    	 * and the text must end with ']'. Example: a=1 followed by CRLF and [xyz] gives that body
    	 * line and signature xyz. A parse error, a bad signature or a device id missing from a
    	 * non-empty tag list gives false.
    	 */
    	public final boolean verifyLicense(String licenseText)
    	{
    		if(licenseText.length() <= 0)
    		{
    			return false;
    		}
    		try
    		{
	    	    if (']' != licenseText.charAt(licenseText.length() - 1))
	    	    {
	    	      return false;
	    	    }
	    	    int i = licenseText.lastIndexOf("[");
	    	    if (i < 0) {
	    	      return false;
	    	    }
	    	    String str = licenseText.substring(0, i);
	    	    String sign = licenseText.substring(i + 1, licenseText.length() - 1);
	    	    if (!verifySignature(str, sign)) {
	    	      return false;
	    	    }
	    	    license = new LicenseInfo(str);
	    	    
	    	    // A non-empty tag list limits the license to devices whose secure android_id is
	    	    // listed; otherwise the parsed license is dropped.
	    	    if ((this.license.tags != null) && (!this.license.tags.isEmpty()))
	    	    {
	    	      String androidId = Settings.Secure.getString(Utils.getContext().getContentResolver(),
	    	        "android_id");
	    	      if (!this.license.tags.contains(androidId))
	    	      {
	    	        this.license = null;
	    	        return false;
	    	      }
	    	    }
	    	    licenseKey = (license.version + license.name + license.description 
	    	    		+ license.type + license.count);
	    	    return true;
    		}
    	    catch (Exception ex)
    	    {
    	      return false;
    	    }
    	}

    	private boolean verifySignature(String text, String key)
    	{
    		try
    		{
	    	    // The signature text is decoded to bytes and checked against the body's UTF-8
	    	    // bytes; any exception is printed and counts as a failed check.
	    	    byte[] arrayOfByte = NetworkView.decoder.decode(key);
	    	    Signature signature = Signature.getInstance(NetworkView.signatureAlgorithm);
	    	    signature.initVerify(loadPublicKey());
	    	    signature.update(text.getBytes("utf-8"));
	    	    return signature.verify(arrayOfByte);
    		}
    	    catch (Exception e)
    	    {
	    	      e.printStackTrace();
    	    }
    		return false;
    	  }

    	private PublicKey loadPublicKey()
    	{
    		// The X.509 key is built once and reused; a failure leaves it null, so the next call
    		// tries again.
    		if (publicKey == null) {
    	      try
    	      {
    	        byte[] arrayOfByte = publicKeyText.getBytes("utf-8");
    	        X509EncodedKeySpec localX509EncodedKeySpec = new X509EncodedKeySpec(NetworkView.decoder.decode(new String(arrayOfByte)));
    	        KeyFactory localKeyFactory = KeyFactory.getInstance(NetworkView.keyAlgorithm);
    	        publicKey = localKeyFactory.generatePublic(localX509EncodedKeySpec);
    	      }
    	      catch (Exception localException) {}
    	    }
    	    return publicKey;
    	  }
    }

	/**
	 * License information, parsed from the license text on construction.
	 */
    static final class LicenseInfo extends Metadata {
        private StringBuffer dataBuffer;
        private SimpleDateFormat dateFormat;

    	/**
    	* Parses the license text; throws if it cannot be parsed.
    	*/
    	public LicenseInfo(String licenseText) throws Exception {
    		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    		if(!parseLicense(licenseText)) {
    			throw  new Exception("error");
    		}
    	}
    	private static boolean isNonEmpty(String text) {
    		if (text != null && text.length() > 0) {
    			return true;
    		}
    		return false;
    	}
    	/**
    	 * Reads key=value lines, each taken only when a CRLF follows it, so text after the last
    	 * CRLF is ignored. An empty line, a line not splitting into exactly two parts on '=' such
    	 * as name=x=y, or an empty key or value fails the whole parse; unknown keys go into
    	 * properties.
    	 */
    	private boolean parseLicense(String licenseText) {
    		try {
    			String name;
  
    			String keyVersion = decodeText("");
    			String keyFrom = decodeText("");
    			String keyTo = decodeText("");
    			String keyName = decodeText("");
    			String keyDescription = decodeText("");
    			String keyType = decodeText("");
    			String keyCount = decodeText("");
    			String keyTags = decodeText("");
   
    			int i = 0;
    			int j = licenseText.indexOf("\r\n", 0);
    			while ((j > 0) && (i < licenseText.length())) {
    				String s_line = licenseText.substring(i, j);
    				i = j + 2;
    				j = licenseText.indexOf("\r\n", i);
    				if (!isNonEmpty(s_line)) {
    					return false;
    				}
    				String[] s_line1 = s_line.split("="); 
    				if (s_line1.length != 2) {
    					return false;
    				}
    	      			
    				String key = s_line1[0]; 
    				String value = s_line1[1]; 
    				if ((!isNonEmpty(key)) || (!isNonEmpty(value))) {
    					return false;
    				}
    				if (keyVersion.equals(key)) {
    					this.version = Integer.valueOf(value);
    	        			continue;
    	        		}
    				if (keyFrom.equals(key)) {
    					this.startDate = dateFormat.parse(value);
    	        			continue;
    	        		}
    				if (keyTo.equals(key)) {
    					this.endDate = dateFormat.parse(value);
    	        			continue;
    	        		}
    				if (keyName.equals(key)) {
    					this.name = value;
    	        			continue;
    	        		}
    				if (keyDescription.equals(key)) {
    					this.description = value;
    	        			continue;
    	        		}
    				if (keyType.equals(key)) {
    					this.type = value;
    	        			continue;
    	        		}
    				if (keyCount.equals(key)) {
    					this.count = Integer.valueOf(value);
    	        			continue;
    	        		}
    				if (keyTags.equals(key)) {
    					// Tags are split on commas with empty and repeated entries dropped, so
    					// a,,a,b yields [a, b].
    					String[] arrayOfString = value.split(",");
    					ArrayList localArrayList = null;
    					if ((arrayOfString != null) && (arrayOfString.length != 0)) {
    						localArrayList = new ArrayList();
    						String[] arrayOfString2 = arrayOfString;
    						int i1 = arrayOfString.length;
    						for (int i2 = 0; i2 < i1; i2++) {
	      							name = arrayOfString2[i2];
	      							if ((!isNonEmpty(name)) || (localArrayList.contains(name))) {
	      								continue;
	      							}
	      							localArrayList.add(name);
	      						}
    					}

    					this.tags = localArrayList;
    					continue;
    				}

    				if (properties == null) {
    					properties = new HashMap();
	    				}
    				properties.put(key, value);
	    			}

    			// dataBuffer holds the end date, or the current date when none is given, in the
    			// yyyy-MM-dd format.
    			dataBuffer = new StringBuffer();
    			Date date;
    			if (endDate != null) {
    				date = endDate;
    	    			}
    			else {
    				date = new Date();
    	    			}

    			dataBuffer.append(dateFormat.format(date));
    			return true;
    	    		}
    		catch (Exception ex) {
    			return false;
    	    		}
    		}

    	/**
    	 * Null values and an Integer zero give an empty string, so unset fields drop out of
    	 * toString; dates use the license date format.
    	 */
    	private String formatField(String name, Object value) {
    		if (value == null) {
    			return "";
    	    		}

    		if (((value instanceof Integer)) && (((Integer)value).intValue() == 0)) {
    			return "";
    	    		}

    		if ((value instanceof Date)) {
    			value = dateFormat.format((Date)value);
    	    		}
    		return "\n" + name + ": " + value.toString();
    	    	}

    	@Override
    	public String toString() {
    		  // Versions 1, 2 and 3 map to evaluation, development and runtime, anything else to
    		  // error, followed by each set field on its own line.
    		  StringBuilder localStringBuilder = new StringBuilder("License Type: ");
    		  String str;
    		  switch (version) {

    		  case 1:
    			  str = "evaluation";
    			  break;
    		  case 2:
    			  str = "development";
    			  break;

    		  case 3:
    			  str = "runtime";
    			  break;
    		  default:
    			  str = "error";
    		  }

    		  localStringBuilder.append(str);
    		  localStringBuilder.append(formatField("From", startDate));
    		  localStringBuilder.append(formatField("To", endDate));
    		  localStringBuilder.append(formatField("Info", name));
    		  localStringBuilder.append(formatField("Description", description));
    		  localStringBuilder.append(formatField("Data Count Limit", Integer.valueOf(count)));

    		  return localStringBuilder.toString();
    	}
    }
    
    /**
     * Returns false when no license text is set or the license is missing or expired, after
     * drawing the matching notice centred on the network. Otherwise it draws the count-limit
     * notice when exceeded, the evaluation watermark and the licensee name, and returns true.
     */
    private boolean drawWatermark(Canvas paramCanvas)
    {
	// The full check runs on the first draw and afterwards whenever Utils.randomInt(200) returns
	// 1.
	if(!licenseChecked || (Utils.randomInt(200) == 1))
	{
	    licenseChecked = true;
	    if (TypeNames.licenseName == null)
	    {
		noLicenseText = decodeText("");
		DrawUtil.drawText(paramCanvas, noLicenseText, Utils.dpToPixels(26.0F), this.network.getWidth() / 2, this.network.getHeight() / 2);
		return false;
	    }
	    decoder = new Decoder();
	    LicenseVerifier verifier = new LicenseVerifier();

	    // A failed verification and a missing license each end the process with System.exit(0),
	    // called through reflection; exceptions from that call are ignored.
	    if (!verifier.verifyLicense(TypeNames.licenseName))
	    {
		try
		{
		    System.class.getMethod("exit", new Class[] { Integer.TYPE }).invoke(null, new Object[] { Integer.valueOf(0) });
		}
		catch (Exception e)
		{
		}
	    }
	    license = verifier.license;
	    TypeNames.licenseStatus = (license == null ? "Invalid license" : license.toString());
	    if (license == null)
	    {
		try
		{
		    System.class.getMethod("exit", new Class[] { Integer.TYPE }).invoke(null, new Object[] { Integer.valueOf(0) });
		}
		catch (Exception e)
		{
		}
	    }
	    
	    // After a delay from Utils.randomInt(10000), the task exits the process if the license
	    // fields no longer match the recorded key, and sets blocked once cached UIs exceed twice
	    // count: with count 50, 101 UIs block painting.
	    new DelayedTask(new Runnable()
	    {
		@Override
		public final void run()
		{
		    if (!(license.version + license.name + license.description + license.type + license.count).equals(verifier.licenseKey))
		    {
			try
			{
			    System.class.getMethod("exit", new Class[] { Integer.TYPE }).invoke(null, new Object[] { Integer.valueOf(0) });
			}
			catch (Exception e)
			{
			}
		    }
		    if ((license.count > 0) && (license.count << 1 < elementUIs.size()))
		    {
			blocked = true;
		    }
		}
	    }, Utils.randomInt(10000));
	    watermarkText = decodeText("");

	    noLicenseText = decodeText("");
	    expiredText = decodeText("");
	    limitText = decodeText("");
	}
	if (license == null)
	{
	    DrawUtil.drawText(paramCanvas, noLicenseText, Utils.dpToPixels(26.0F), network.getWidth() / 2, network.getHeight() / 2);
	    return false;
	}
	if (license.endDate != null)
	{
	    Date localDate = new Date();
	    if (localDate.after(license.endDate))
	    {
		DrawUtil.drawText(paramCanvas, expiredText, Utils.dpToPixels(26.0F), this.network.getWidth() / 2, this.network.getHeight() / 2);
		return false;
	    }
	}
	// The limit notice appears as soon as cached UIs exceed count, but painting goes on; only the
	// delayed task blocks it.
	if ((license.count > 0) && (license.count < elementUIs.size()))
	{
	    DrawUtil.drawText(paramCanvas, limitText, Utils.dpToPixels(26.0F), network.getWidth() / 2, network.getHeight() / 2);
	}

	Paint localPaint = DrawUtil.getPaint();
	// Each text is drawn twice, in black offset by one pixel under a grey copy, giving a shadow;
	// the name uses a lighter grey.
	if (license.version == 1)
	{
	    localPaint.setTextSize(Utils.dpToPixels(20.0F));
	    localPaint.setColor(-16777216);
	    paramCanvas.drawText(watermarkText, 21.0F, 46.0F, localPaint);
	    localPaint.setColor(-7829369);
	    paramCanvas.drawText(watermarkText, 20.0F, 45.0F, localPaint);
	}
	if (license.name != null)
	{
	    localPaint.setTextSize(Utils.dpToPixels(13.0F));
	    localPaint.setColor(-16777216);
	    paramCanvas.drawText(license.name, 21.0F, 20.0F, localPaint);
	    localPaint.setColor(-2236961);
	    paramCanvas.drawText(license.name, 20.0F, 19.0F, localPaint);
	}
	return true;
    }
    
    /**
     * Gives the decoded bytes as a String in the platform charset, or the input unchanged if
     * decoding throws IOException.
     */
    private static String decodeText(String text)
    {
	try
	{
	    return new String(decoder.decode(text));
	}
	catch (IOException localIOException)
	{
	}
	return text;
    }
    
	@Override
	public final boolean beforeEvent(Event event) 
	{
		// This listener never vetoes an event.
		return true;
	}
	
	// 当前子网变化时重置可见性缓存并重新校验
	@Override
	public final void onEvent(Event event) 
	{
		// Events are handled as PropertyChangeEvents, and only a change of
		// NETWORK_CURRENT_SUBNETWORK acts.
		PropertyChangeEvent propertyEvent = (PropertyChangeEvent)event;
	    if (!Utils.equals(Consts.NETWORK_CURRENT_SUBNETWORK, propertyEvent.propertyName))
	    {
		return;
	    }
		this.network.resetElementVisibilityCache();
		scheduleValidate();
	}
}
