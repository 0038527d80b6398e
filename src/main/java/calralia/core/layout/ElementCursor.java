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
     public default Edge currentEdge() { throw new UnsupportedOperationException(); }//边缘

	/**
	 * 链接（Graph）
	 * @param graph 
	 * @return 
	 */
     public default ElementCursor orderNodes(Graph graph) { throw new UnsupportedOperationException(); }//链接—(Graph)

	/**
	 * 取数据
	 * @param obj 
	 * @return 
	 */
     public default Object getValue(Object obj) { throw new UnsupportedOperationException(); }//取数据

     /**
      * Slot implementations return 0 for an unset value and throw ClassCastException if another
      * type was stored.
      */
     public default int getInt(Object obj) { throw new UnsupportedOperationException(); }

     /**
      * Slot implementations return 0.0 for an unset value.
      */
     public default double getDouble(Object obj) { throw new UnsupportedOperationException(); }

	/**
	 * 取真假
	 * @param obj 
	 * @return 
	 */
     public default boolean getBoolean(Object obj) { throw new UnsupportedOperationException(); }//取真假

	/**
	 * 定义数据
	 * @param obj
	 * @param value
	 */
     public default void setValue(Object obj, Object value) { throw new UnsupportedOperationException(); }//定义数据

	/**
	 * 设置真假
	 * @param obj
	 * @param flag
	 */
     public default void setBoolean(Object obj, boolean flag) { throw new UnsupportedOperationException(); }//设置真假

     public default void setDouble(Object obj, double value) { throw new UnsupportedOperationException(); }

     public default void setInt(Object obj, int value) { throw new UnsupportedOperationException(); }

	/**
	 * 是否有下一个
	 * @return 
	 */
     public default boolean hasNext() { throw new UnsupportedOperationException(); }//是否有下一个

	/**
	 * 取下一个
	 */
     public default void next() { throw new UnsupportedOperationException(); }//取下一个

	/**
	 * 上一个
	 */
     public default void previous() { throw new UnsupportedOperationException(); }

	/**
	 * 到第一个
	 */
     public default void toFirst() { throw new UnsupportedOperationException(); }//到第一个

	/**
	 * 到最后一个
	 */
     public default void toLast() { throw new UnsupportedOperationException(); }
     

	/**
	 * 当前
	 * @return 
	 */
     public default Object current() { throw new UnsupportedOperationException(); }//当前

	/**
	 * 取数量
	 * @return 数量
	 */
     public default int size() { throw new UnsupportedOperationException(); }//取数量

     /**
      * Casts the current entry, so calling it on an edge list throws ClassCastException.
      */
     public default DualChainGraph currentNode() { throw new UnsupportedOperationException(); }

	/**
	 * 取当前位置
	 * @return 当前位置
	 */
     public default Point2D currentLocation() { throw new UnsupportedOperationException(); }//取当前位置

	/**
	 * 取第几个点
	 * @param index
	 * @return 取第几个点
	 */
     public default Point2D getPoint(int index) { throw new UnsupportedOperationException(); }//取第几个点

	/**
	 * 设置第几个点
	 * @param index,x,y
	 */
     public default void setPointAt(int index, double x, double y) { throw new UnsupportedOperationException(); }//设置第几个点

	/**
	 * 设置点
	 * @param x
	 * @param y
	 */
     public default void addPoint(double x, double y) { throw new UnsupportedOperationException(); }//设置点

	/**
	 * 清除点
	 */
     public default void clearPoint() { throw new UnsupportedOperationException(); }//清除点

	/**
	 * 开始点
	 * @return 开始点
	 */
     public default Point2D startOffset() { throw new UnsupportedOperationException(); }//开始点

	/**
	 * 结束点
	 * @return 结束点
	 */
     public default Point2D endOffset() { throw new UnsupportedOperationException(); }

	/**
	 * 设置起点
	 * @param point
	 */
     public default void setStartOffset(Point2D point) { throw new UnsupportedOperationException(); }//设置起点

	/**
	 * 设置终点
	 * @param point  
	 */
     public default void setEndOffset(Point2D point) { throw new UnsupportedOperationException(); }//设置终点

	/**
	 * 定义形体
	 * @param graph
	 */
     public default void runLayout(ShapeModel graph) { throw new UnsupportedOperationException(); }//定义形体

     public default double getLeft() { throw new UnsupportedOperationException(); }

     public default double getTop() { throw new UnsupportedOperationException(); }

     public default double getWidth() { throw new UnsupportedOperationException(); }

     public default double getHeight() { throw new UnsupportedOperationException(); }

     public default void setOrigin(double x, double y) { throw new UnsupportedOperationException(); }

	/**
	 * 移动
	 * @param width, height
	 */
     public default void setSize(double width, double height) { throw new UnsupportedOperationException(); }

     /**
      * The layer count and the returned array length are not constrained here.
      */
     public default NodeList[] orderLayers(ShapeModel graph, ElementCursor layerMap, int layerCount) { throw new UnsupportedOperationException(); }

     public default int assignLayers(ShapeModel graph, ElementCursor layerMap, NodeSet reversedEdges) { throw new UnsupportedOperationException(); }
     
}
