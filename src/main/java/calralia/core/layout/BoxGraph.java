/*
 * Builds a layout graph from a mix of nodes and links. Each node that has bounds becomes a box,
 * sized by the size generator or, failing that, by its bounds. Each link between two distinct
 * boxed nodes becomes an edge. Nodes are gathered in a first pass and links in a second, so a link
 * may come before its endpoints in the input.
 */
package calralia.core.layout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import calralia.Generator;
import calralia.Rect;
import calralia.Size;
import calralia.model.Element;
import calralia.model.Link;
import calralia.model.Node;
import calralia.network.Network;

final class BoxGraph extends ElementGraph {
   /**
    * Keyed by model node; only nodes for which LinkRouter returned bounds get an entry.
    */
   private Map<Node, DualChainGraph> boxes = new HashMap<>();

   public final Map<Node, DualChainGraph> getBoxes() {
      return this.boxes;
   }

   public final DualChainGraph getBox(Object key) {
      return this.boxes.get(key);
   }

   public BoxGraph(Network network, Iterator<Element> subNetwork, Generator<Node, Size> sizeGenerator, int direction) {
      List list = new LinkedList();

      Element element;
      Rect bounds;
      while(subNetwork.hasNext()) {
         if((element = subNetwork.next()) instanceof Link) {
            Link link = (Link)element;
            list.add(link);
         } else if(element instanceof Node) {
            Node node = (Node)element;
            if((bounds = LinkRouter.getNodeBounds(node, network)) != null) {
               DualChainGraph box = this.createNode();
               Size size = null;
               if(sizeGenerator != null) {
                  size = sizeGenerator.generate(node);
               }

               if(size != null) {
                  // Direction 5 or 6 stores the box transposed, with height as width, for
                  // generated sizes and for bounds alike.
                  if(direction != 6 && direction != 5) {
                     this.setSize(box, size.width, size.height);
                  } else {
                     this.setSize(box, size.height, size.width);
                  }
               } else if(direction != 6 && direction != 5) {
                  this.setSize(box, bounds.width, bounds.height);
               } else {
                  this.setSize(box, bounds.height, bounds.width);
               }

               this.boxes.put(node, box);
            }
         }
      }

      for(int index = 0; index < list.size(); ++index) {
         Link link = (Link)list.get(index);
         Node fromAgent = link.getFromAgent();
         Node toAgent = link.getToAgent();
         DualChainGraph fromBox = this.boxes.get(fromAgent);
         DualChainGraph toBox = this.boxes.get(toAgent);
         // Links whose endpoint was never boxed, because it lay outside the input or had no
         // bounds, are dropped, as are links from a box to itself.
         if(fromBox != null && toBox != null && fromBox != toBox) {
            this.connect(fromBox, toBox);
         }
      }

   }

}
