/*
 * Keeps a Graph2 copy of the network's visible nodes and links, in coordinates centered on the
 * network. Listeners on the network keep it current. List changes add or remove entries, and a
 * change of current subnetwork or element box rebuilds it through refresh. Link endpoint changes
 * patch cached ids, and node moves update cached positions. update writes cached positions back to
 * the nodes, except for nodes being dragged, whose cached position is taken from the node instead.
 */
package calralia.core.layout;

import java.util.Iterator;
import java.util.List;

import calralia.Consts;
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

public final class VisibleLayoutCache extends Graph2 {

   Network network;
   /**
    * Set from an element.move.start interaction and cleared on element.move.end or when the
    * element list is cleared; null means nothing is being dragged.
    */
   List<? extends Element> movingElements;
   private ListEventListener<Element> elementListener;
   private Listener<PropertyChangeEvent> networkPropertyListener;
   private Listener<PropertyChangeEvent> elementPropertyListener;
   private Listener<InteractionEvent> interactionListener;
   boolean applyingLayout;

   public VisibleLayoutCache(Network network) {
      this.network = network;
      // Each listener is also stored in a field, so it stays referenced for as long as the cache.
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
      this.network.getElementListChangeDispatcher().addWeakListener(this.elementListener);
      this.networkPropertyListener = new Listener() {
         @Override
         public final void onEvent(Event event) {
            PropertyChangeEvent propertyEvent = (PropertyChangeEvent) event;
            if(Consts.NETWORK_CURRENT_SUBNETWORK.equals(propertyEvent.propertyName) || Consts.PROPERTYNAME_ELEMENTBOX.equals(propertyEvent.propertyName)) {
               VisibleLayoutCache.this.refresh();
            }

         }
      };
      this.network.getPropertyChangeDispatcher().addWeakListener(this.networkPropertyListener);
      this.elementPropertyListener = new Listener() {
         @Override
         public final void onEvent(Event event) {
            PropertyChangeEvent propertyEvent = (PropertyChangeEvent) event;
            Node2 cached;
            Node node;
            // Only endpoint changes matter for links: a link that has become invalid or looped is
            // dropped, one not cached yet is added (addElement still checks visibility), and a
            // cached one gets its new endpoint ids.
            if(propertyEvent.source instanceof Link && propertyEvent instanceof ElementPropertyChangeEvent && (Consts.PROPERTYNAME_LINK_FROM_AGENT.equals(propertyEvent.propertyName) || Consts.PROPERTYNAME_LINK_TO_AGENT.equals(propertyEvent.propertyName))) {
               Link link = (Link)propertyEvent.source;
               if(VisibleLayoutCache.isExcludedLink(link)) {
                  VisibleLayoutCache.this.removeElement(link);
                  return;
               }

               Link2 cachedLink;
               if((cachedLink = VisibleLayoutCache.this.getLink(link.getId())) == null) {
                  VisibleLayoutCache.this.addElement(link);
               } else {
                  cachedLink.setSourceId(link.getFromAgent().getId());
                  cachedLink.setTargetId(link.getToAgent().getId());
               }
            } else if(propertyEvent.source instanceof Node && Consts.PROPERTYNAME_LOCATION.equals(propertyEvent.propertyName)) {
                node = (Node)propertyEvent.source;
               // Nodes not in the cache, such as invisible ones, are ignored.
               if(!VisibleLayoutCache.this.applyingLayout && (cached = VisibleLayoutCache.this.getNode(node.getId())) != null) {
                  cached.setLocation(VisibleLayoutCache.this.toLocalPoint(node.getX(), node.getY()));
               }
            }

         }
      };
      this.network.getElementPropertyChangeDispatcher().addWeakListener(this.elementPropertyListener);
      this.interactionListener = new Listener() {
         @Override
         public final void onEvent(Event event) {
            InteractionEvent interactionEvent = (InteractionEvent) event;
            // The dragged elements are kept so update can leave them where the user puts them.
            if("element.move.start".equals(interactionEvent.kind)) {
               VisibleLayoutCache.this.movingElements = interactionEvent.getDatas();
            } else if("element.move.end".equals(interactionEvent.kind)) {
               VisibleLayoutCache.this.movingElements = null;
            }

         }
      };
      this.network.getInteractionDispatcher().addWeakListener(this.interactionListener);
      // The initial fill goes through refresh, the same path used when the subnetwork or element
      // box changes.
      this.refresh();
   }

   public final void refresh() {
      // Clears all entries first, so refresh rebuilds the cache from scratch.
      this.clear();
      ElementBox elementBox = this.network.getElementBox();
      Iterator iterator = elementBox.iterator();

      while(iterator.hasNext()) {
         Element element = (Element) iterator.next();
         this.addElement(element);
      }

   }

   private void addElement(Element element) {
      // Invisible elements are not cached at all; getNodes and getLinks also filter by visibility
      // at read time, for elements hidden after they were added.
      if(!this.network.isVisible(element)) {
      } else {
         Point point;
         Node2 cached;
         Node node;
         if(element instanceof Node) {
             node = (Node)element;
            point = this.toLocalPoint(node.getX(), node.getY());
            // addNode is the override below, which also copies the node's size.
            if((cached = this.addNode(node.getId(), point.x, point.y, node)) != null) {
               this.nodes.add(cached);
            }
         } else if(element instanceof Link) {
            if(!((Link)element).isInvalid()) {
               Link link = (Link)element;
               // Links are cached by id together with the ids of both endpoint nodes, not the
               // nodes themselves.
               Link2 cachedLink = isExcludedLink(link) ? null : new Link2(link.getId(), this, link.getFromAgent().getId(), link.getToAgent().getId(), link);
               if(cachedLink != null) {
                  this.links.add(cachedLink);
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

   public final Point toLocalPoint(float x, float y) {
      // Example: in an 800 by 600 network, a node at (500, 100) maps to (100, -200); update adds
      // the same half sizes back.
      return new Point(x - this.network.getWidth() / 2, y - this.network.getHeight() / 2);
   }

   @Override
   public final void update() {
      Iterator<Node2> iterator = this.getNodes().iterator();

      while(iterator.hasNext()) {
         Node2 cached = iterator.next();
         Node node = (Node)cached.data;
         // A node in the current drag keeps the user's position: the cache takes the node's
         // location instead of overwriting it.
         if(this.movingElements != null && this.movingElements.contains(node)) {
            cached.setLocation(this.toLocalPoint(node.getX(), node.getY()));
         } else {
            // The flag brackets setNodeLocation so elementPropertyListener ignores the location
            // event this write causes.
            this.applyingLayout = true;
            float x = cached.getX();
            float y = cached.getY();
            LinkRouter.setNodeLocation(node, new Point(x + this.network.getWidth() / 2, y + this.network.getHeight() / 2), this.network);
            this.applyingLayout = false;
         }
      }

   }

   /**
    * Stores the value as the cached node's mass; nodes not in the cache are ignored.
    */
   public final void setNodeScale(Node node, float mass) {
      Node2 cached;
      if((cached = this.getNode(node.getId())) == null) {
      } else{
         cached.mass = mass;
      }

   }

   /**
    * Stores the weight on the cached link; links not in the cache are ignored.
    */
   public final void setLinkWeight(Link link, float weight) {
      Link2 cached;
      if((cached = this.getLink(link.getId())) == null) {
      } else{
         cached.weight = weight;
      }

   }

   @Override
   public final Node2 addNode(int id, float x, float y, Object data) {
      Node2 node = super.addNode(id, x, y, data);
      Size size;
      // A null or empty model size leaves the width and height that the base addNode gave.
      if((size = ((Node)node.data).getSize()) != null && !size.isEmpty()) {
         node.width = size.width;
         node.height = size.height;
      }

      return node;
   }

   @Override
   public final List<Node2> getNodes() {
      // Filtering happens on each call, so the result reflects visibility at the time of the call.
      return this.nodes.toDatas(new IFilter() {
         @Override
         public final boolean accept(Object o) {
            Node2 node = (Node2)o;
            return VisibleLayoutCache.this.network.isVisible((Element)node.data);
         }
      });
   }

   @Override
   public final List<Link2> getLinks() {
      return this.links.toDatas(new IFilter() {
         @Override
         public final boolean accept(Object o) {
            Link2 link = (Link2)o;
            return VisibleLayoutCache.this.network.isVisible((Element)link.data);
         }
      });
   }

}
