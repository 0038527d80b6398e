package calralia.core.layout;

/**
 * Used two ways: list cursors step through entries, while NodeSlot and EdgeSlot read and write one
 * value slot of the element passed in.
 */
public interface ElementCursor {
	/**
	 * 取边缘
	 * @return 
	 */
     public abstract Edge currentEdge();//边缘

	/**
	 * 链接（Graph）
	 * @param graph 
	 * @return 
	 */
     public abstract ElementCursor bindGraph(Graph graph);//链接—(Graph)

	/**
	 * 取数据
	 * @param obj 
	 * @return 
	 */
     public abstract Object getValue(Object obj);//取数据

     /**
      * Slot implementations return 0 for an unset value and throw ClassCastException if another
      * type was stored.
      */
     public abstract int getInt(Object obj);

     /**
      * Slot implementations return 0.0 for an unset value.
      */
     public abstract double getDouble(Object obj);

	/**
	 * 取真假
	 * @param obj 
	 * @return 
	 */
     public abstract boolean getBoolean(Object obj);//取真假

	/**
	 * 定义数据
	 * @param obj
	 * @param value
	 */
     public abstract void setValue(Object obj, Object value);//定义数据

	/**
	 * 设置真假
	 * @param obj
	 * @param flag
	 */
     public abstract void setBoolean(Object obj, boolean flag);//设置真假

     public abstract void setDouble(Object obj, double d);

     public abstract void setInt(Object obj, int i);

	/**
	 * 是否有下一个
	 * @return 
	 */
     public abstract boolean hasNext();//是否有下一个

	/**
	 * 取下一个
	 */
     public abstract void next();//取下一个

	/**
	 * 上一个
	 */
     public abstract void previous();

	/**
	 * 到第一个
	 */
     public abstract void toFirst();//到第一个

	/**
	 * 到最后一个
	 */
     public abstract void toLast();
     

	/**
	 * 当前
	 * @return 
	 */
     public abstract Object current();//当前

	/**
	 * 取数量
	 * @return 数量
	 */
     public abstract int size2();//取数量

     /**
      * Casts the current entry, so calling it on an edge list throws ClassCastException.
      */
     public abstract DualChainGraph currentNode();

	/**
	 * 取当前位置
	 * @return 当前位置
	 */
     public abstract Point2D currentLocation();//取当前位置

     public abstract int index();

	/**
	 * 取第几个点
	 * @param i
	 * @return 取第几个点
	 */
     public abstract Point2D getPoint(int i);//取第几个点

	/**
	 * 设置第几个点
	 * @param i,d,d2
	 */
     public abstract void setPointAt(int i, double d, double d1);//设置第几个点

	/**
	 * 设置点
	 * @param d
	 * @param d1
	 */
     public abstract void setPoint(double d, double d2);//设置点

	/**
	 * 清除点
	 */
     public abstract void clearPoint();//清除点

	/**
	 * 开始点
	 * @return 开始点
	 */
     public abstract Point2D startPoint();//开始点

	/**
	 * 结束点
	 * @return 结束点
	 */
     public abstract Point2D endPoint();

	/**
	 * 设置起点
	 * @param point2d
	 */
     public abstract void setStartPoint(Point2D point2d);//设置起点

	/**
	 * 设置终点
	 * @param point2d  
	 */
     public abstract void setEndPoint(Point2D point2d);//设置终点

	/**
	 * 定义形体
	 * @param shapemodel
	 */
     public abstract void setShape(ShapeModel shapemodel);//定义形体

     public abstract double getLeft();

     public abstract double getTop();

     public abstract double getRight();

     public abstract double getBottom();

     public abstract void setOrigin(double d, double d1);

	/**
	 * 移动
	 * @param d, d1
	 */
     public abstract void moveBy(double d, double d1);

     /**
      * The int argument and the returned array length are not constrained here.
      */
     public abstract NodeList[] collectLinks(ShapeModel shapemodel, ElementCursor elementcursor, int i);

     public abstract int findIndex(ShapeModel shapemodel, ElementCursor elementcursor, NodeSet nodeset);
     
}
