package calralia.core.layout;

import java.util.Iterator;
import java.util.List;

import calralia.Point;
import calralia.Size;
import calralia.event.ElementPropertyChangeEvent;
import calralia.event.Event;
import calralia.event.ListEventListener;
import calralia.event.Listener;
import calralia.event.PropertyChangeEvent;
import calralia.filter.IFilter;
import calralia.model.Data;
import calralia.model.Element;
import calralia.model.ElementBox;
import calralia.model.Link;
import calralia.model.Node;
import calralia.network.Network;
import calralia.network.interaction.InteractionEvent;

/**
 * Mirrors the network's visible nodes and links as a Graph2 whose origin is the centre of the
 * network view. Weak listeners keep it in step with the model, and update() writes the layout back
 * to the nodes.
 */
public final class VisibleLayoutCache extends Graph2 {

   Network network;
   List<? extends Element> movingElements;
   private ListEventListener<Element> elementListener;
   private Listener<PropertyChangeEvent> propertyListener;
   private Listener<PropertyChangeEvent> locationListener;
   private Listener<InteractionEvent> interactionListener;
   boolean applyingLayout;

   public VisibleLayoutCache(Network network) {
      this.network = network;
      this.elementListener = new ListEventListener() {
         @Override
         protected final void onClear(List list) {
            VisibleLayoutCache.this.clear();
            VisibleLayoutCache.this.movingElements = null;
         }

         @Override
         protected final void onRemove(Data o) {
            Element element = (Element)o;
            VisibleLayoutCache.this.removeElement(element);
         }

         @Override
         protected final void onAdd(Data o) {
            Element element = (Element)o;
            VisibleLayoutCache.this.addElement(element);
         }
      };
      // The listeners are held in fields, so they stay strongly reachable for as long as this
      // cache does.
      this.network.getElementListChangeDispatcher().addWeakListener(this.elementListener);
      this.propertyListener = new Listener() {
         @Override
         public final void onEvent(Event event) {
            PropertyChangeEvent propertyEvent = (PropertyChangeEvent) event;
            // Switching the subnetwork or the element box changes which elements are visible, so
            // the whole cache is rebuilt.
            if("current.subnetwork".equals(propertyEvent.propertyName) || "elementbox".equals(propertyEvent.propertyName)) {
               VisibleLayoutCache.this.refresh();
            }

         }
      };
      this.network.getPropertyChangeDispatcher().addWeakListener(this.propertyListener);
      this.locationListener = new Listener() {
         @Override
         public final void onEvent(Event event) {
            PropertyChangeEvent propertyEvent = (PropertyChangeEvent) event;
            Node2 node2;
            Node node3;
            // Changing a link's agents can make it looped or invalid. Such a link leaves the
            // graph; any other link gets new endpoints, or is added if it was not cached yet.
            if(propertyEvent.source instanceof Link && propertyEvent instanceof ElementPropertyChangeEvent && ("link.from.agent".equals(propertyEvent.propertyName) || "link.to.agent".equals(propertyEvent.propertyName))) {
               Link link = (Link)propertyEvent.source;
               if(VisibleLayoutCache.isExcludedLink(link)) {
                  VisibleLayoutCache.this.removeElement(link);
                  return;
               }

               Link2 link1;
               if((link1 = VisibleLayoutCache.this.getLink(link.getId())) == null) {
                  VisibleLayoutCache.this.addElement(link);
               } else {
                  link1.setSourceId(link.getFromAgent().getId());
                  link1.setTargetId(link.getToAgent().getId());
               }
            } else if(propertyEvent.source instanceof Node && "location".equals(propertyEvent.propertyName)) {
                node3 = (Node)propertyEvent.source;
               // Location changes made by update() itself arrive while applyingLayout is set and
               // are ignored. Otherwise the written-back positions would be fed back into the
               // graph.
               if(!VisibleLayoutCache.this.applyingLayout && (node2 = VisibleLayoutCache.this.getNode(node3.getId())) != null) {
                  node2.setLocation(VisibleLayoutCache.this.toLocalPoint(node3.getX(), node3.getY()));
               }
            }

         }
      };
      this.network.getElementPropertyChangeDispatcher().addWeakListener(this.locationListener);
      this.interactionListener = new Listener() {
         @Override
         public final void onEvent(Event event) {
            InteractionEvent interactionEvent = (InteractionEvent) event;
            if("element.move.start".equals(interactionEvent.kind)) {
               // Nodes in this list are being dragged, so update() takes their position from the
               // model instead of the layout.
               VisibleLayoutCache.this.movingElements = interactionEvent.getDatas();
            } else if("element.move.end".equals(interactionEvent.kind)) {
                Iterator iterator = interactionEvent.getDatas().iterator();

               while(iterator.hasNext()) {
                   Object o = iterator.next();
               }
               VisibleLayoutCache.this.movingElements = null;
            }

         }
      };
      this.network.getInteractionDispatcher().addWeakListener(this.interactionListener);
      this.refresh();
   }

   /**
    * Clears everything and re-adds each element of the element box. Invisible elements are dropped
    * in addElement.
    */
   public final void refresh() {
      this.clear();
      ElementBox elementBox = this.network.getElementBox();
      Iterator iterator = elementBox.iterator();

      while(iterator.hasNext()) {
         Element element = (Element) iterator.next();
         this.addElement(element);
      }

   }

   private void addElement(Element element) {
      // Only elements visible when added are cached. getNodes and getLinks filter again because
      // visibility can change later.
      if(!this.network.isVisible(element)) {
      } else {
         Point point;
         Node2 node2;
         Node node3;
         if(element instanceof Node) {
             node3 = (Node)element;
            point = this.toLocalPoint(node3.getX(), node3.getY());
            // Only a non-null result from addNode is stored in nodes.
            if((node2 = this.addNode(node3.getId(), point.x, point.y, node3)) != null) {
               this.nodes.add(node2);
            }
         } else if(element instanceof Link) {
            if(!((Link)element).isInvalid()) {
               Link link2 = (Link)element;
               // Looped and invalid links are never mirrored.
               Link2 link1 = isExcludedLink(link2) ? null : new Link2(link2.getId(), this, link2.getFromAgent().getId(), link2.getToAgent().getId(), link2);
               if(link1 != null) {
                  this.links.add(link1);
               }
            }
         }

      }
   }

   private void removeElement(Element element) {
      int id;
      if(element instanceof Node) {
         id = element.getId();
         this.nodes.removeById(id);
      } else if(element instanceof Link) {
         id = element.getId();
         this.links.removeById(id);
      }

   }

   private static boolean isExcludedLink(Link link) {
      return link.isInvalid() || link.isLooped();
   }

   /**
    * Shifts so the network's centre becomes the origin. With width 800 and height 600, (400, 300)
    * maps to (0, 0).
    */
   public final Point toLocalPoint(float x, float y) {
      return new Point(x - (float)(this.network.getWidth() / 2), y - (float)(this.network.getHeight() / 2));
   }

   @Override
   public final void update() {
      // Copies layout positions back into the model, except for nodes being dragged, whose layout
      // position is reset to where the user put them.
      Iterator<Node2> iterator = this.getNodes().iterator();

      while(iterator.hasNext()) {
         Node2 element = iterator.next();
         Node node = (Node)element.data;
         if(this.movingElements != null && this.movingElements.contains(node)) {
            element.setLocation(this.toLocalPoint(node.getX(), node.getY()));
         } else {
            // The flag brackets setNodeLocation so locationListener ignores the location event
            // this write causes.
            this.applyingLayout = true;
            float x = element.getX();
            float y = element.getY();
            // Inverse of toLocalPoint: local (0, 0) goes back to (width/2, height/2).
            LinkRouter.setNodeLocation(node, new Point(x + (float)(this.network.getWidth() / 2), y + (float)(this.network.getHeight() / 2)), this.network);
            this.applyingLayout = false;
         }
      }

   }

   /**
    * Nodes not in the cache are ignored.
    */
   public final void setNodeScale(Node node, float mass) {
      Node2 node2;
      if((node2 = this.getNode(node.getId())) == null) {
      } else{
         node2.mass = mass;
      }

   }

   public final void setLinkWeight(Link link, float weight) {
      Link2 link2;
      if((link2 = this.getLink(link.getId())) == null) {
      } else{
         link2.weight = weight;
      }

   }

   @Override
   public final Node2 addNode(int id, float x, float y, Object data) {
      Node2 node2 = super.addNode(id, x, y, data);
      Size size;
      // Only a non-null, non-empty size replaces the width and height set by super.addNode.
      if((size = ((Node)node2.data).getSize()) != null && !size.isEmpty()) {
         node2.width = size.width;
         node2.height = size.height;
      }

      return node2;
   }

   @Override
   public final List<Node2> getNodes() {
      // Visibility is checked on every read, since it may have changed after the node was cached.
      return this.nodes.toDatas(new IFilter() {
         @Override
         public final boolean accept(Object o) {
            Node2 node2 = (Node2)o;
            return VisibleLayoutCache.this.network.isVisible((Element)node2.data);
         }
      });
   }

   @Override
   public final List<Link2> getLinks() {
      return this.links.toDatas(new IFilter() {
         @Override
         public final boolean accept(Object o) {
            Link2 link2 = (Link2)o;
            return VisibleLayoutCache.this.network.isVisible((Element)link2.data);
         }
      });
   }

}
