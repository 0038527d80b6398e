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

    private boolean masking = false;
    private List<Element> maskedElements = new ArrayList<Element>();

    //---------------------------------------在此处加密验证------------------------------------------------//
    private static Decoder decoder = new Decoder();
    private static String noLicenseText;
    private static String watermarkText;
    private static String expiredText;
    private static String limitText;

    private boolean licenseChecked = false;
    private LicenseInfo license;

    private static String signatureAlgorithm = decodeText("");
    private static String keyAlgorithm = decodeText("");
    private static String publicKeyText = "";

    public NetworkView(Context paramContext, Network paramNetwork)
    {
	super(paramContext, paramNetwork);
    }

    /**
     * 重置全部缓存
     */
    public final void reset()
    {
	clearCaches();
	scheduleValidate();
    }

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

    public final void onVisibleChange(PropertyChangeEvent paramPropertyChangeEvent)
    {
	if (!"visible".equals(paramPropertyChangeEvent.propertyName))
	{
	    return;
	}
	
	this.network.resetElementVisibilityCache();
    }

    @Override
    protected final void onDraw (Canvas paramCanvas)
    {
	paramCanvas.save();
	super.onDraw(paramCanvas);
	if (!this.blocked)
	{
	    validate();
	    
	    paramCanvas.save();

	    android.graphics.Rect localRect = null;
	    try
	    {
		localRect = paramCanvas.getClipBounds();
	    }
	    catch (Exception localException) {}
	    topUIs.clear();
	    Rect localRect1 = localRect == null ? null : new Rect(localRect);
	    forEachVisibleElement(new ClipPaintAction(this, localRect1, paramCanvas));

	    if (!topUIs.isEmpty())
	    {
		Iterator<ElementUI<?>> localIterator = topUIs.iterator();
		while (localIterator.hasNext())
		{
		    ElementUI<?> localElementUI = localIterator.next();
		    paint.reset();
		    localElementUI.drawShowOnTop(paramCanvas, paint);
		}
	    }

	    paramCanvas.restore();
	    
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
	      postDelayed(new ResetTask(this), 30000L);
	}
    }

    public final void postTask(Runnable paramRunnable)
    {
	post(paramRunnable);
    }

    public final void postTaskDelayed(Runnable paramRunnable, long paramLong)
    {
	postDelayed(paramRunnable, paramLong);
    }
    
    public final void scheduleValidate()
    {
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
	if (!this.invalidated)
	{
	    return;
	}
	this.network.getViewDispatcher().fireEvent(new ViewEvent(this.network, "validate.start"));
	network.getElementBox().forEachByDepthFirst(new VisibleCollector(this));
	Iterator<Element> localIterator1 = this.pendingElements.iterator();
	while (true)
	{
	    if (!localIterator1.hasNext())
	    {
		break;
	    }
	    Element localElement = (Element) localIterator1.next();
	    ElementUI<?> localElementUI2 = getUI(localElement);
	    if ((localElementUI2 == null) || (!localElementUI2.isInvalidate()))
	    {
		continue;
	    }
	    updateUI(localElementUI2);
	}

	Iterator<Link> localIterator2 = this.pendingLinks.iterator();
	while (true)
	{
	    if (!localIterator2.hasNext())
	    {
		break;
	    }
	    Link localLink = (Link) localIterator2.next();
	    ElementUI<?> localElementUI1 = getUI(localLink);
	    if ((localElementUI1 != null) && (localElementUI1.isInvalidate()))
	    {
		updateUI(localElementUI1);
	    }
	    Node localNode1 = localLink.getFromAgent();
	    int i = this.elementOrder.indexOf(localNode1);

	    if (localLink.isLooped())
	    {
		this.elementOrder.add(i, localLink);
		continue;
	    }
	    Node localNode2 = localLink.getToAgent();
	    int j = this.elementOrder.indexOf(localNode2);
	    if (this.network.isSelected(localNode1) != this.network.isSelected(localNode2))
	    {
		this.elementOrder.add(Math.max(i, j), localLink);
		continue;
	    }

	    if (!Utils.equals(expandedGroupOf(localNode1), expandedGroupOf(localNode2)))
	    {
		this.elementOrder.add(Math.max(i, j), localLink);
		continue;
	    }
	    this.elementOrder.add(Math.min(i, j), localLink);

	}

	ArrayList<Element> localArrayList = this.sortedElements;
	this.sortedElements = this.elementOrder;
	this.elementOrder = localArrayList;
	
	this.elementOrder.clear();
	this.pendingElements.clear();
	this.pendingLinks.clear();

	this.invalidated = false;
	this.network.getViewDispatcher().fireEvent(new ViewEvent(this.network, "validate.end"));
    }
    
    private Group expandedGroupOf(Element paramElement)
    {
	Group localGroup = this.network.getGroup(paramElement);
	if ((localGroup != null) && (localGroup.isExpanded()))
	{
	    return localGroup;
	}
	return null;
    }

    /**
     * 重绘图元缓存范围所在的区域
     * 
     * @return the cached bounds
     */
    private Rect cachedBoundsOf(ElementUI<? extends Element> paramElementUI)
    {
	Rect localRect = findCachedBounds(paramElementUI);
	if (localRect != null)
	{
	    invalidateRect(localRect);
	}
	return localRect;
    }

    /**
     * 检查并重新计算图元大小
     */
    protected final void updateUI(ElementUI<? extends Element> paramElementUI)
    {
	Rect localRect1 = findCachedBounds(paramElementUI);
	if (localRect1 != null)
	{
	    invalidateRect(localRect1);
	}
	if (!isElementVisible((Element) paramElementUI.getData()))
	{
	    return;
	}
	paramElementUI.validate();
	Rect localRect2 = paramElementUI.getUIBounds().clone();
	
	boundsCache.put(paramElementUI.getId(), localRect2);
	if (localRect2 != null)
	{
	    invalidateRect(localRect2);
	}
    }

    public final Rect getBounds(Element paramElement)
    {
	return (Rect) this.boundsCache.get(paramElement.getId());
    }
    /**
     * @return the cached bounds
     */
    private Rect findCachedBounds(ElementUI<? extends Element> paramElementUI)
    {
	return (Rect) this.boundsCache.get(paramElementUI.getId());
    }

    public final void forEachUI(Action<ElementUI<?>> paramAction)
    {
	int count = elementUIs.size();
	for(int i = 0; i < count; i++)
	{
	    paramAction.action(elementUIs.get(elementUIs.keyAt(i)));
	}
    }
    
    public final ElementUI<? extends Element> getUI(Element paramElement)
    {
	int i = paramElement.getId();
	ElementUI<? extends Element> localElementUI = this.elementUIs.get(i);
	if (localElementUI != null)
	{
	    return localElementUI;
	}
	localElementUI = createUI(paramElement);
	if (localElementUI != null)
	{
	    this.elementUIs.put(localElementUI.getId(), localElementUI);
	}
	return localElementUI;
    }

    private ElementUI<? extends Element> createUI(Element paramElement)
    {
	Class<?> localClass = paramElement.getUIClass();
	if (localClass == null)
	{
	    return null;
	}
	if ((paramElement instanceof Link) && (((Link) paramElement).isInvalid()))
	{
	    return null;
	}
	try
	{
	    Constructor<?> localConstructor = localClass.getConstructors()[0];
	    return (ElementUI<? extends Element>) localConstructor.newInstance(new Object[] { paramElement, this.network });
	}
	catch (Exception localException)
	{
	    localException.printStackTrace();
	}
	return null;
    }

    public final void refreshElement(Element paramElement)
    {
	if (!paramElement.isVisible())
	{
	    return;
	}
	ElementUI<? extends Element> localElementUI = getUI(paramElement);
	if (localElementUI == null)
	{
	    return;
	}
	cachedBoundsOf(localElementUI);
    }

    public final void invalidateElementSize(Element paramElement)
    {
	ElementUI<?> localElementUI = getUI(paramElement);
	if (localElementUI == null)
	{
	    return;
	}
	localElementUI.invalidateSize();
	scheduleValidate();
    }

    public final void invalidateElementStyles(Element paramElement)
    {
	ElementUI<?> localElementUI = getUI(paramElement);
	if (localElementUI == null)
	{
	    return;
	}
	if (localElementUI.invalidateStyles())
	{
	    scheduleValidate();
	}
    }

    public final void onPropertyChange(PropertyChangeEvent paramPropertyChangeEvent)
    {
	if (Utils.equals("layer.id", paramPropertyChangeEvent.propertyName))
	{
	    Element localElement = (Element) paramPropertyChangeEvent.source;
	    int i = ((Integer) paramPropertyChangeEvent.oldValue).intValue();
	    int j = ((Integer) paramPropertyChangeEvent.newValue).intValue();
	    refreshElement(localElement);
	    return;
	}
	Object localObject;
	if (paramPropertyChangeEvent instanceof ChildRemoveEvent)
	{
	    localObject = ((ChildRemoveEvent) paramPropertyChangeEvent).source;
	    if ((localObject instanceof Group))
	    {
		invalidateElementSize((Group) localObject);
	    }
	    return;
	}
	boolean bool = (paramPropertyChangeEvent instanceof ElementPropertyChangeEvent) || ((paramPropertyChangeEvent instanceof AlarmStateChangeEvent));

	if (!bool)
	{
	    return;
	}
	localObject = paramPropertyChangeEvent.source;

	if (!(localObject instanceof Element))
	{
	    return;
	}
	ElementUI<?> localElementUI = getUI((Element) localObject);
	if ((localElementUI == null) || (localElementUI.onElementPropertyChange(paramPropertyChangeEvent)))
	{
	    scheduleValidate();
	}
    }

    public final void onSelectionChange(ListEvent<Element> paramListEvent)
    {
	SelectionModel localSelectionModel = this.network.getSelectionModel();
	List<Element> localCollection = paramListEvent.getDatas();
	Element localElement;
	if ((localElement = paramListEvent.getData()) != null)
	{
	    setUISelected(localElement, localSelectionModel.contains(localElement));
	    return;
	}
	if (localCollection != null)
	{
	    Iterator<Element> localIterator = localCollection.iterator();
	    while (localIterator.hasNext())
	    {
		localElement = localIterator.next();
		setUISelected(localElement, localSelectionModel.contains(localElement));
	    }
	    return;
	}
    }

    private void setUISelected(Element paramElement, boolean paramBoolean)
    {
	ElementUI<?> localElementUI = getUI(paramElement);
	if (localElementUI == null)
	{
	    return;
	}
	localElementUI.setSelected(paramBoolean);
	refreshElement(paramElement);
    }

    public final Element getElementAtEvent(MotionEvent paramMotionEvent)
    {
	return getElementAtPoint(new Point(paramMotionEvent.getX(), paramMotionEvent.getY()));
    }

    public final Element getElementAtPoint(Point paramPoint)
    {
	paramPoint = toModelPoint(paramPoint);
	return getElementAtXY(paramPoint.x, paramPoint.y);
    }

    public final Element getElementAtXY(float paramFloat1, float paramFloat2)
    {
	Point localPoint = new Point(paramFloat1, paramFloat2);
	Element[] arrayOfElement = new Element[1];
	forEachLayerReverse(new HitFinder(this, localPoint, arrayOfElement));

	return arrayOfElement[0];
    }

    public final List<Element> getElementsAtPoint(Point paramPoint)
    {
	paramPoint = toModelPoint(paramPoint);
	return getElementsAtXY(paramPoint.x, paramPoint.y);
    }

    public final List<Element> getElementsAtXY(float paramFloat1, float paramFloat2)
    {
	Point localPoint = new Point(paramFloat1, paramFloat2);
	ArrayList<Element> localArrayList = new ArrayList<Element>();
	forEachLayerReverse(new HitCollector(this, localPoint, localArrayList));

	return localArrayList;
    }

    public final boolean forEachVisibleElement(Action<Element> paramAction)
    {
	validate();
	LayerBox localLayerBox = this.network.getElementBox().getLayerBox();

	/* 如果只有一个图层，则优化性能处理 */
	if (localLayerBox.size() == 1)
	{
	    Layer localLayer = localLayerBox.getByIndex(0);
	    if (localLayer.isVisible()) 
	    {
		for (Element localElement : sortedElements)
		{
		    if (isElementVisible(localElement))
		    {
			if (!paramAction.action(localElement))
			{
			    return false;
			}
		    }
		}
	    }
	}
	else if (localLayerBox.size() > 1)
	{
	    for (Layer localLayer : localLayerBox)
	    {
		if (localLayer.isVisible())
		{
		    for (Element localElement : sortedElements)
		    {
			if ((localLayerBox.inLayer(localElement, localLayer)) && (isElementVisible(localElement)))
			{

			    if (!paramAction.action(localElement))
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

    private void forEachLayerReverse(Action<Element> paramAction)
    {
	LayerBox localLayerBox = this.network.getElementBox().getLayerBox();
	localLayerBox.forEachReverse(new LayerElementAction(this, localLayerBox, paramAction));
    }

    @Override
    public final Network getNetwork()
    {
	return this.network;
    }

    public final void resetView()
    {
	clearCaches();
	scheduleValidate();
	postInvalidate();
    }

    public final boolean updateVisibility(Element paramElement)
    {
	if (paramElement.invalidateVisibility())
	{
	    refreshElement(paramElement);
	    return true;
	}
	return false;
    }

    public static boolean checkVisibility(Element paramElement)
    {
	return paramElement.invalidateVisibility();
    }

    public final void onElementAdded(Element paramElement)
    {
	invalidateElementSize(paramElement);
	paramElement.invalidateVisibility();
    }

    public final void onElementRemoved(Element paramElement)
    {
	int i = paramElement.getId();
	if (this.elementUIs.get(i) != null)
	{
	    ElementUI<?> localElementUI = getUI(paramElement);
	    this.cachedBoundsOf(localElementUI);
	    this.elementUIs.remove(i);
	}
	this.boundsCache.remove(paramElement.getId());
	if ((paramElement instanceof Link) && (this.network.isLinkBundleEnabled((Link) paramElement)))
	{
	    Link localLink = (Link) paramElement;
	    Node localNode1 = localLink.getOldFrom();
	    Node localNode2 = localLink.getOldTo();
	    if ((localNode1 != null) && (localNode2 != null))
	    {
		ILinkBundle localILinkBundle = this.network.getLinkBundle(localNode1, localNode2);
		if (localILinkBundle == null)
		{
		    return;
		}
		localILinkBundle.updateLayout(this.network);
		return;
	    }
	    return;
	}
    }

    public final boolean isElementVisible(Element paramElement)
    {
	return paramElement.isVisible(this.network);
    }

    public final void setMasking(boolean mask)
    {
	if (masking == mask) {
	    return;
	}
	masking = mask;
	postInvalidate();
    }

    public final void addMaskedElement(Element element)
    {
	if (element != null)
	{
	    maskedElements.add(element);
	    postInvalidate();
	}
    }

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

    public final boolean hasMask()
    {
	if (maskedElements.isEmpty()) {
	    return false;
	}
	return true;
    }

    @Override
    public final boolean setTransform(float paramFloat1, float paramFloat2, float paramFloat3)
    {
	float[] arrayOfFloat = { this.offsetX, this.offsetY, this.scale };
	if (super.setTransform(paramFloat1, paramFloat2, paramFloat3))
	{
	    this.network.getPropertyChangeDispatcher().fireEvent(new PropertyChangeEvent(this, "transform", arrayOfFloat, new float[] { paramFloat2, paramFloat3, paramFloat1 }));

	    // scale
	    if (arrayOfFloat[2] != paramFloat1)
	    {
		this.network.getPropertyChangeDispatcher().fireEvent(new PropertyChangeEvent(this, "zoom", arrayOfFloat[2], paramFloat1));
	    }
	    return true;
	}
	return false;
    }

    public final boolean fitToView()
    {
	float f1 = this.getWidth();
	float f2 = this.getHeight();
	if ((f1 != 0.0F) && (f2 != 0.0F))
	{
	    Rect localRect = getContentBounds();
	    if ((localRect == null) || (localRect.isEmpty()))
	    {
		return setTransform(1.0F, 0.0F, 0.0F);
	    }
	    float f3 = Math.min(f1 / localRect.width, f2 / localRect.height);
	    float f4 = -localRect.x * f3 + (f1 - localRect.width * f3) / 2.0F;
	    float f5 = -localRect.y * f3 + (f2 - localRect.height * f3) / 2.0F;
	    return setTransform(f3, f4, f5);
	}
	return false;
    }

    public final Rect getContentBounds()
    {
	Rect localRect1 = null;
	Rect localRect2 = new Rect();
	ElementBox localElementBox = this.network.getElementBox();
	for (Element localElement : localElementBox)
	{
	    if (isElementVisible(localElement))
	    {
		localRect1 = getBounds(localElement);
		if (localRect1 != null)
		{
		    localRect2.add(localRect1);
		}
	    }
	}
	return localRect2;
    }

    public final Rect getBodyBounds(Element paramElement)
    {
	ElementUI<?> localElementUI = getUI(paramElement);
	if (localElementUI == null)
	{
	    return null;
	}
	validateWithChildren(paramElement, localElementUI);
	return localElementUI.getBodyBounds();
    }

    public final Rect getElementBounds(Element paramElement)
    {
	ElementUI<?> localElementUI = getUI(paramElement);
	if (localElementUI == null)
	{
	    return null;
	}
	validateWithChildren(paramElement, localElementUI);
	return (Rect) boundsCache.get(paramElement.getId());
    }

    private void validateWithChildren(Element paramElement, ElementUI<? extends Element> paramElementUI)
    {
	if (!paramElementUI.isInvalidate())
	{
	    return;
	}
	if (((paramElementUI instanceof GroupUI)) && (paramElement.hasChildren()))
	{
	    List<Element> localList = paramElement.getChildren();
	    Utils.forEachByDepthFirstReverse(localList, new InvalidateChildAction(this));
	}
	this.updateUI(paramElementUI);
    }
    
    ///////////////////////////加密验证信息处理////////////////////////////////////////
    
    final class LicenseVerifier
    {
    	private LicenseInfo license;
    	private String licenseKey;
    	private PublicKey publicKey;

    	private LicenseVerifier()
    	{
    	}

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
    
    private boolean drawWatermark(Canvas paramCanvas)
    {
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
	if ((license.count > 0) && (license.count < elementUIs.size()))
	{
	    DrawUtil.drawText(paramCanvas, limitText, Utils.dpToPixels(26.0F), network.getWidth() / 2, network.getHeight() / 2);
	}

	Paint localPaint = DrawUtil.getPaint();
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
	public final boolean beforeEvent(Event paramEvent) 
	{
		return true;
	}
	
	// 当前子网变化时重置可见性缓存并重新校验
	@Override
	public final void onEvent(Event paramEvent) 
	{
		PropertyChangeEvent localPropertyChangeEvent = (PropertyChangeEvent)paramEvent;
	    if (!Utils.equals("current.subnetwork", localPropertyChangeEvent.propertyName))
	    {
		return;
	    }
		this.network.resetElementVisibilityCache();
		scheduleValidate();
	}
}
