/*
 * Holds shared constants and geometry helpers for the layout code, chiefly an incremental convex
 * hull. convexHull sorts the points, then inserts them one at a time into a linked hull. It uses
 * orientation to find which existing hull points each new point makes obsolete.
 */
package calralia.core.layout;

public final class GeometryUtil extends RuntimeException {

   public static final Point2D ORIGIN = new Point2D(0.0D, 0.0D);
   public static final Object VISITING = new Object();
   public static final Object VISITED = new Object();
   public static final ObjectSequence NO_POINTS = new ObjectSequence();
   public static final Point2D ZERO_VECTOR = new Point2D(0.0D, 0.0D);
   public static final Object SOURCE_FLAGS;
   public static final Object TARGET_FLAGS;

   /**
    * Thread.interrupted also clears the thread's interrupt flag, so the flag is consumed when this
    * throws.
    */
   public static void checkInterrupted() {
      if (Thread.interrupted()) {
         throw new RuntimeException();
      }
   }

   // 0 when the three points are collinear, otherwise 1 or -1 depending on the turn direction
   private static int orientation(Point2D a, Point2D b, Point2D c) {
      double ax = a.x;
      double ay = a.y;
      double bx = b.x;
      double by = b.y;
      double cx = c.x;
      double cy = c.y;
      double dxC = cx - ax;
      double dyC = cy - ay;
      double dxB = bx - ax;
      double dyB = by - ay;
      double cross;
      // Example: a=(0,0), b=(1,0), c=(0,1) gives dxC=0, dyC=1, dxB=1 and dyB=0, so cross is -1 and
      // the result is 1; cross values within 1e-5 of zero count as collinear.
      return Math.abs(cross = dxC * dyB - dyC * dxB) < 1.0E-5D ? 0 : (cross < 0.0D ? 1 : (cross <= 0.0D ? 0 : -1));
   }

   static {
      SOURCE_FLAGS = "A";
      TARGET_FLAGS = "B";
   }

   public static LinkedObjectList convexHull(LinkedObjectList points) {
      LinkedObjectList remaining = new LinkedObjectList(points.cursor());
      LinkedObjectList hull = new LinkedObjectList();
      // The duplicate checks below compare each point only with the one before it, so they rely on
      // the sort placing equal points side by side.
      remaining.sortNatural();
      if (remaining.isEmpty()) {
         return hull;
      } else {
         Point2D first = (Point2D)remaining.removeFirst();
         hull.addLast(first);

         while(!remaining.isEmpty() && first.equals(remaining.getFirst())) {
            remaining.removeFirst();
         }

         if (remaining.isEmpty()) {
            return hull;
         } else {
            Point2D previous = (Point2D)remaining.removeFirst();
            ChainNode lastNode = hull.addLast(previous);
            ElementCursor cursor = remaining.cursor();

            while(cursor.hasNext()) {
               Point2D point;
               if (!(point = (Point2D)cursor.current()).equals(previous)) {
                  previous = point;
                  // While the hull is still a segment, a point collinear with it replaces the last
                  // end: if the sort yields (0,0), (1,0), (2,0), the hull ends as (0,0), (2,0).
                  if (hull.size() == 2 && orientation((Point2D)hull.getFirst(), (Point2D)hull.getLast(), point) == 0) {
                     lastNode.setValue(point);
                  } else {
                     ChainNode lowerNode;
                     // Steps backward from the last inserted point while orientation is 0 or -1,
                     // and forward while it is 0 or 1. The nodes strictly between the two stopping
                     // points are then unlinked and the new point goes in their place.
                     for(lowerNode = lastNode; orientation((Point2D)hull.previousNode(lowerNode).getValue(), (Point2D)lowerNode.getValue(), point) >= 0; lowerNode = hull.previousNode(lowerNode)) {
                        ;
                     }

                     for(; orientation((Point2D)hull.nextNode(lastNode).getValue(), (Point2D)lastNode.getValue(), point) <= 0; lastNode = hull.nextNode(lastNode)) {
                        ;
                     }

                     while (lastNode != hull.nextNode(lowerNode)) {
                        hull.unlink(hull.nextNode(lowerNode));
                     }
                     lastNode = hull.insertAfter(point, lowerNode);
                  }
               }
               cursor.next();
            }
            return hull;
         }
      }
   }
}
