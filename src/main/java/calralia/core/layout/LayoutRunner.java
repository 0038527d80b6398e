/*
 * Runs one automatic layout over a network. layout picks an algorithm from the direction constant
 * and gathers the visible elements when none are given. It then lets LayoutBuilder lay out
 * expanded groups and filter the rest, and passes a BoxGraph of what remains to applyLayout.
 * applyLayout runs the algorithm and turns box centers into node locations, rotating and
 * re-anchoring them for the west, east and reverse-tree directions. The setters only change
 * settings read by later calls.
 */
package calralia.core.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import calralia.Action;
import calralia.Consts;
import calralia.Generator;
import calralia.Point;
import calralia.Size;
import calralia.model.Element;
import calralia.model.Group;
import calralia.model.Node;
import calralia.network.Network;

public class LayoutRunner {

   /**
    * Margins added to node positions in applyLayout; group layouts started by LayoutBuilder pass 0
    * instead.
    */
   private int gapX;
   private int gapY;
   private Network network;
   /**
    * Serves both as the algorithm selector and as the orientation passed to BoxGraph and
    * applyLayout.
    */
   private int direction;
   private Runnable callback;
   private LayoutBuilder builder;
   private BoxGraph graph;
   private Generator<Node, Size> sizeGenerator = null;

   public int getDirectionFor(Group group) {
      return this.direction;
   }

   public LayoutRunner(Network network, int direction, Runnable callback, int gapX, int gapY, Generator<Node, Size> sizeGenerator) {
      this.network = network;
      this.network.resetElementVisibilityCache();
      this.direction = direction;
      this.callback = callback;
      this.gapX = gapX;
      this.gapY = gapY;
      this.sizeGenerator = sizeGenerator;
   }

   public final void setDirection(int direction) {
      this.direction = direction;
   }

   public final int getDirection() {
      return this.direction;
   }

   public final void setNetwork(Network network) {
      this.network = network;
      this.network.resetElementVisibilityCache();
   }

   public final void setGapX(int gapX) {
      this.gapX = gapX;
   }

   public final void setGapY(int gapY) {
      this.gapY = gapY;
   }

   public final void setSizeGenerator(Generator<Node, Size> sizeGenerator) {
      this.sizeGenerator = sizeGenerator;
   }

   public final void setCallback(Runnable callback) {
      this.callback = callback;
   }

   public final boolean run() {
      return this.layout(null);
   }

   public final boolean layout(Iterator<Element> elements) {
      ElementCursor algorithm = null;
      int direction;
      // Symmetric uses force-directed placement with center pull, circular uses RadialLayouter,
      // hierarchic uses HierarchicalLayout, and the four tree directions share TreeLayout; any
      // other value makes layout return false without touching the network.
      if((direction = this.direction) == Consts.LAYOUT_SYMMETRIC) {
         ForceDirectedLayout forceLayout = new ForceDirectedLayout();
         forceLayout.useCenterPull();
         algorithm = forceLayout;
      } else if(direction == Consts.LAYOUT_CIRCULAR) {
         algorithm = new RadialLayouter();
      } else if(direction == Consts.LAYOUT_HIERARCHIC) {
         algorithm = new HierarchicalLayout();
      } else if(direction == Consts.LAYOUT_TREE || direction == Consts.LAYOUT_REVERSETREE || direction == Consts.LAYOUT_EAST || direction == Consts.LAYOUT_WEST) {
         algorithm = new TreeLayout();
      }

      if(algorithm == null) {
         return false;
      } else {
         // With no explicit elements, every element the network reports as visible is gathered
         // into a list first.
         if(elements == null) {
            List list = new ArrayList();
            this.network.forEachVisibleElement(new Action() {
               @Override
               public final boolean action(Object o) {
                  Element element = (Element)o;
                  list.add(element);
                  return true;
               }
            });
            elements = list.iterator();
         }

         if(elements == null) {
            return false;
         } else {
            this.builder = new LayoutBuilder(this, this.network, elements, algorithm, this.sizeGenerator);
            Iterator collected = this.builder.collectElements();
            this.graph = new BoxGraph(this.network, collected, this.sizeGenerator, this.direction);
            // Groups were already laid out inside collectElements, so the top-level layout runs
            // last.
            boolean laidOut = this.applyLayout(algorithm, this.graph, this.direction, this.gapX, this.gapY);
            // The callback runs whether or not the layout succeeded.
            if(this.callback != null) {
               this.callback.run();
            }

            return laidOut;
         }
      }
   }

   final boolean applyLayout(ElementCursor algorithm, BoxGraph graph,
      int direction, int gapX, int gapY) {
      try {
         // Any exception from the algorithm or the later steps makes the method return false;
         // location writes already done by then stay in place.
         algorithm.runLayout(graph);
         Map centers = new HashMap();
         Iterator iterator = graph.getBoxes().keySet().iterator();

         while(iterator.hasNext()) {
            Node key = (Node)iterator.next();
            Point2D location;
            // Centers are read per node from the graph and shifted by the gap before any rotation.
            centers.put(key, new Point((location = graph.getCenter(graph.getBox(key))).x + gapX, location.y + gapY));
         }

         Rotation rotation;
         // These three directions rotate the tree result: west by 90 degrees, east by -90 and
         // reverse tree by 180.
         if(direction == Consts.LAYOUT_WEST || direction == Consts.LAYOUT_EAST || direction == Consts.LAYOUT_REVERSETREE) {
            rotation = null;
            if(direction == Consts.LAYOUT_WEST) {
                (rotation = new Rotation()).reset();
               rotation.setAngle(90D);
            } else if(direction == Consts.LAYOUT_EAST) {
                (rotation = new Rotation()).reset();
               rotation.setAngle(-90D);
            } else if(direction == Consts.LAYOUT_REVERSETREE) {
                (rotation = new Rotation()).reset();
               rotation.setAngle(180D);
            }

            // minX and minY track the smallest left and top edge over all rotated boxes, using
            // half the box width and height; for west and east the width and height swap roles
            // because the box is turned a quarter.
            double minX = Double.MAX_VALUE;
            double minY = Double.MAX_VALUE;
            Iterator keyIterator = centers.keySet().iterator();

            while(true) {
               while(keyIterator.hasNext()) {
                  Object o = keyIterator.next();
                  Point point = (Point)centers.get(o);
                  Point rotated = DrawUtil.transformPoint(new Point(point.x, point.y), rotation.transform);
                  point.set(rotated);
                  DualChainGraph box = graph.getBox(o);
                  if(direction != Consts.LAYOUT_WEST && direction != Consts.LAYOUT_EAST) {
                     if(rotated.x - graph.getWidth(box) / 2.0D < minX) {
                        minX = rotated.x - graph.getWidth(box) / 2.0D;
                     }

                     if(rotated.y - graph.getHeight(box) / 2.0D < minY) {
                        minY = rotated.y - graph.getHeight(box) / 2.0D;
                     }
                  } else {
                     if(rotated.x - graph.getHeight(box) / 2.0D < minX) {
                        minX = rotated.x - graph.getHeight(box) / 2.0D;
                     }

                     if(rotated.y - graph.getWidth(box) / 2.0D < minY) {
                        minY = rotated.y - graph.getWidth(box) / 2.0D;
                     }
                  }
               }

               // Shifting by minus the minimum plus the gap puts the leftmost edge at gapX and the
               // topmost at gapY: with minX -40 and gapX 10, every x grows by 50. This also
               // cancels the gap added before rotating.
               iterator = centers.keySet().iterator();

               while(iterator.hasNext()) {
                  Node key = (Node)iterator.next();
                  Point point;
                  (point = (Point)centers.get(key)).set(point.x - minX + gapX, point.y - minY + gapY);
               }
               break;
            }
         }

         iterator = centers.keySet().iterator();

         while(iterator.hasNext()) {
            Node key = (Node)iterator.next();
            LinkRouter.setNodeLocation(key, (Point)centers.get(key),
               this.network);
         }
      } catch (Exception exception) {
         return false;
      }

      return true;
   }

}
