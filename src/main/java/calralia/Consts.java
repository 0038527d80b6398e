/*
 * Central table of string and int constants shared across the package: property names, link
 * routing and corner styles, interaction mode keys, shape and arrow names, path segment codes and
 * layout codes. Every member is public static final and initialised with a literal, so each is a
 * compile-time constant. Java inlines such constants into the classes that use them, so changing a
 * value means recompiling those users as well.
 */
package calralia;

public class Consts {

	public static final String PROPERTY_TYPE_ACCESSOR = "accessor";
	public static final String PROPERTY_TYPE_STYLE = "style";
	public static final String PROPERTY_TYPE_CLIENT = "client";

	public static final String PROPERTYNAME_ELEMENTBOX = "elementbox";

	/**
	 * Property names are dot-separated lowercase strings. Each one must stay distinct from the
	 * others, since code that compares names by string equality cannot tell two equal values
	 * apart.
	 */
	public static final String PROPERTYNAME_PARENT = "parent";
	public static final String PROPERTYNAME_CHILD_ADD = "child.add";
	public static final String PROPERTYNAME_CHILD_REMOVE = "child.remove";
	public static final String PROPERTYNAME_CHILD_INDEX = "child.index";

	public static final String PROPERTYNAME_MOVABLE = "movable";
	public static final String PROPERTYNAME_VISIBLE = "visible";
	public static final String PROPERTYNAME_EDITABLE = "editable";

	public static final String PROPERTYNAME_LAYER_ID = "layer.id";

	public static final String PROPERTYNAME_ATTACHMENT_ADD = "attachment.add";
	public static final String PROPERTYNAME_ATTACHMENT_REMOVE = "attachment.remove";
	public static final String PROPERTYNAME_ATTACHMENT_CLEAR = "attachment.clear";
	public static final String PROPERTYNAME_ATTACHMENT_UPDATE = "attachment.update";

	public static final String PROPERTYNAME_ALARM_STATE = "alarm.state";
	/**
	 * Unlike ALARM_STATE and ENABLE_PROPAGATION, these three have no "alarm." prefix, so their
	 * values are the bare words acked, cleared and severity.
	 */
	public static final String PROPERTYNAME_ALARM_ACKED = "acked";
	public static final String PROPERTYNAME_ALARM_CLEARED = "cleared";
	public static final String PROPERTYNAME_ALARM_SEVERITY = "severity";
	public static final String PROPERTYNAME_ALARM_STATE_ENABLE_PROPAGATION = "enable.propagation";

	public static final String PROPERTYNAME_IMAGE = "image";
	public static final String PROPERTYNAME_NAME = "name";
	public static final String PROPERTYNAME_LOCATION = "location";
	public static final String PROPERTYNAME_SIZE = "size";
	public static final String PROPERTYNAME_ANCHOR_POSITION = "anchor.position";
	public static final String PROPERTYNAME_CONTENT_TYPE = "content.type";

	public static final String PROPERTYNAME_HOST = "host";
	public static final String PROPERTYNAME_NODE_FROM_LINK = "node.from.link";
	public static final String PROPERTYNAME_NODE_TO_LINK = "node.to.link";
	public static final String PROPERTYNAME_NODE_FROM_AGENT_LINK = "node.from.agent.link";
	public static final String PROPERTYNAME_NODE_TO_AGENT_LINK = "node.to.agent.link";

	/**
	 * Int codes for content type: 1 for image and 2 for shape. Defaults.CONTENT_TYPE starts as
	 * CONTENT_TYPE_IMAGE.
	 */
	public static final int CONTENT_TYPE_IMAGE = 1;
	public static final int CONTENT_TYPE_SHAPE = 2;

	public static final String PROPERTYNAME_FOLLOWER_ADD = "follower.add";
	public static final String PROPERTYNAME_FOLLOWER_REMOVE = "follower.remove";

	public static final String PROPERTYNAME_LINK_FROM = "link.from";
	public static final String PROPERTYNAME_LINK_TO = "link.to";
	public static final String PROPERTYNAME_LINK_FROM_AGENT = "link.from.agent";
	public static final String PROPERTYNAME_LINK_TO_AGENT = "link.to.agent";
	public static final String PROPERTYNAME_LINK_BUNDLE = "link.bundle";
	public static final String PROPERTYNAME_PATH_SEGMENTS = "link.path.segments";

	/**
	 * Link type names. The H.V and V.H variants still start with "orthogonal." in their values,
	 * even though their constant names do not.
	 */
	public static final String LINK_TYPE_DEFAULT = "default";
	public static final String LINK_TYPE_FLEXIONAL = "flexional";
	public static final String LINK_TYPE_ORTHOGONAL = "orthogonal";
	public static final String LINK_TYPE_FLEXIONAL_HORIZONTAL = "flexional.horizontal";
	public static final String LINK_TYPE_FLEXIONAL_VERTICAL = "flexional.vertical";
	public static final String LINK_TYPE_ORTHOGONAL_HORIZONTAL = "orthogonal.horizontal";
	public static final String LINK_TYPE_ORTHOGONAL_VERTICAL = "orthogonal.vertical";
	public static final String LINK_TYPE_HORIZONTAL_VERTICAL = "orthogonal.H.V";
	public static final String LINK_TYPE_VERTICAL_HORIZONTAL = "orthogonal.V.H";
	public static final String LINK_TYPE_EXTEND_TOP = "extend.top";
	public static final String LINK_TYPE_EXTEND_LEFT = "extend.left";
	public static final String LINK_TYPE_EXTEND_BOTTOM = "extend.bottom";
	public static final String LINK_TYPE_EXTEND_RIGHT = "extend.right";

	public static final String LINK_CORNER_NONE = "none";
	public static final String LINK_CORNER_ROUND = "round";
	public static final String LINK_CORNER_BEVEL = "bevel";

	public static final String PROPERTYNAME_GROUP_EXPANDED = "group.expanded";
	/**
	 * The value is "group.size", not a string that mirrors MIN_SIZE, so anything stored or
	 * compared must use this value rather than the constant name.
	 */
	public static final String PROPERTYNAME_GROUP_MIN_SIZE = "group.size";

	public static final String NETWORK_INTERACTION_MODE = "interaction.mode";
	public static final String NETWORK_CURRENT_SUBNETWORK = "current.subnetwork";
	public static final String NETWORK_TRANSFORM = "transform";
	public static final String NETWORK_ZOOM = "zoom";

	/**
	 * Mode keys that the Defaults registry looks up. INTERACTION_MODE_DEFAULT shares the word
	 * "default" with LINK_TYPE_DEFAULT, but the two belong to separate vocabularies.
	 */
	public static final String INTERACTION_MODE_BASE = "base";
	public static final String INTERACTION_MODE_VIEW = "view";
	public static final String INTERACTION_MODE_DEFAULT = "default";
	public static final String INTERACTION_MODE_EDIT = "edit";
	public static final String INTERACTION_MODE_CREATE_LINK = "create.link";
	public static final String INTERACTION_MODE_CREATE_SHAPE = "create.shape";
	public static final String INTERACTION_MODE_MULTI_SELECT = "multi.select";

	/**
	 * Node shape names. SHAPE_CIRCLE's value is "oval".
	 */
	public static final String SHAPE_CIRCLE = "oval";
	public static final String SHAPE_RECT = "rect";
	public static final String SHAPE_ROUNDRECT = "roundrect";
	public static final String SHAPE_STAR = "star";
	public static final String SHAPE_TRIANGLE = "triangle";
	public static final String SHAPE_HEXAGON = "hexagon";
	public static final String SHAPE_PENTAGON = "pentagon";
	public static final String SHAPE_DIAMOND = "diamond";

	public static final String SHAPE_ARROW_STANDARD = "arrow.standard";
	public static final String SHAPE_ARROW_SHORT = "arrow.short";
	public static final String SHAPE_ARROW_SLANT = "arrow.slant";
	public static final String SHAPE_ARROW_T = "arrow.t";
	public static final String SHAPE_ARROW_STANDARD_OPEN = "arrow.standard.open";

	/**
	 * These three arrow names equal SHAPE_TRIANGLE, SHAPE_DIAMOND and SHAPE_CIRCLE by value, so a
	 * string test alone cannot tell an arrow delta from a triangle shape.
	 */
	public static final String SHAPE_ARROW_DELTA = "triangle";
	public static final String SHAPE_ARROW_DIAMOND = "diamond";
	public static final String SHAPE_ARROW_OVAL = "oval";

	/**
	 * Segment codes run from 0 to 2, whereas the layout codes below start at 1.
	 */
	public static final int SEGMENT_MOVETO = 0;
	public static final int SEGMENT_LINETO = 1;
	public static final int SEGMENT_QUADTO = 2;

	/**
	 * Layout codes run from 1 through 7 and none uses 0, so a zero int can be told apart from
	 * every layout.
	 */
	public static final int LAYOUT_CIRCULAR = 1;
	public static final int LAYOUT_TREE = 2;
	public static final int LAYOUT_REVERSETREE = 3;
	public static final int LAYOUT_SYMMETRIC = 4;
	public static final int LAYOUT_EAST = 5;
	public static final int LAYOUT_WEST = 6;
	public static final int LAYOUT_HIERARCHIC = 7;

}
