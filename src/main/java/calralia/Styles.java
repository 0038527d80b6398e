/*
 * Holds named drawing defaults in a map from string key to a boxed value, which loadDefaultStyles
 * fills when an instance is built. Callers read with get, which hands out a clone of any IStruct
 * value so the stored default stays untouched. Callers write with set, which replaces the value of
 * an existing entry or adds a new one. getInstance offers a lazily created shared instance, while
 * the public constructor also allows separate instances with their own maps.
 */
package calralia;

import android.graphics.Paint;

import java.util.HashMap;
import java.util.Map;

import calralia.shader.Gradient;

public class Styles {

	/**
	 * Each constant is only a dotted string key into the styles map; lookups compare the text, so
	 * the same literal passed directly reaches the same entry.
	 */
	public final static String SELECTION_BORDER_COLOR = "selction.border.color";
	public final static String SELECTION_BORDER_WIDTH = "selction.border.width";

	/**
	 * Keys are grouped by what they style: selection, render, state, node, shape, shape node,
	 * label, alarm, group, link, link bundle label, and the two arrow ends.
	 */
	public final static String RENDER_COLOR = "render.color";

	public final static String STATE_OUTLINE_WIDTH = "state.outline.width";
	public final static String STATE_OUTLINE_COLOR = "state.outline.color";

	/**
	 * The node, group, label, alarm and bundle label groups repeat a similar set of keys: padding,
	 * background color or shader, corner radius, and outline width and color.
	 */
	public final static String NODE_PADDING = "node.padding";
	public final static String NODE_BACKGROUND_COLOR = "node.background.color";
	public final static String NODE_BACKGROUND_SHADER = "node.background.shader";
	public final static String NODE_CORNER_RADIUS = "node.corner.radius";
	public final static String NODE_OUTLINE_WIDTH = "node.outline.width";
	public final static String NODE_OUTLINE_COLOR = "node.outline.color";

	public final static String SHAPE_TYPE = "shape.type";
	public final static String SHAPE_FILL_COLOR = "shape.fill.color";
	public final static String SHAPE_FILL_SHADER = "shape.fill.shader";
	public final static String SHAPE_STROKE = "shape.stroke";
	public final static String SHAPE_STROKE_PATTERN = "shape.stroke.pattern";
	public final static String SHAPE_STROKE_COLOR = "shape.stroke.color";
	public final static String SHAPE_STROKE_JOIN = "shape.stroke.join";
	public final static String SHAPE_STROKE_CAP = "shape.stroke.cap";
	public final static String SHAPE_CLOSE = "shape.close";

	public final static String SHAPENODE_LAYOUT_BY_PATH = "shapenode.layout.by.path";

	public final static String LABEL_POSITION = "label.position";
	public final static String LABEL_ANCHOR_POSITION = "label.anchor.position";
	public final static String LABEL_COLOR = "label.color";
	public final static String LABEL_BACKGROUND_COLOR = "label.background.color";
	public final static String LABEL_BACKGROUND_SHADER = "label.background.shader";
	public final static String LABEL_OUTLINE_WIDTH = "label.outline.width";
	public final static String LABEL_OUTLINE_COLOR = "label.outline.color";
	public final static String LABEL_FONT = "label.font";
	public final static String LABEL_FONT_SIZE = "label.font.size";
	public final static String LABEL_FIT_NODE_WIDTH = "label.fit.node.width";
	public final static String LABEL_FIT_NODE_HEIGHT = "label.fit.node.height";
	public final static String LABEL_PADDING = "label.padding";
	public final static String LABEL_OFFSET = "label.offset";
	public final static String LABEL_CORNER_RADIUS = "label.corner.radius";
	public final static String LABEL_POINTER_VISIBLE = "label.pointer.visible";
	public final static String LABEL_POINTER_WIDTH = "label.pointer.width";
	public final static String LABEL_ON_TOP = "label.on.top";
	public final static String LABEL_ROTATABLE = "label.rotatable";

	/**
	 * ALARM_POSITION gets no default in loadDefaultStyles, so get returns null for it until set is
	 * called; the same holds for LINK_STROKE_PATTERN and both arrow STROKE_PATTERN keys.
	 */
	public final static String ALARM_POSITION = "alarm.position";
	public final static String ALARM_ANCHOR_POSITION = "alarm.anchor.position";
	public final static String ALARM_COLOR = "alarm.color";
	public final static String ALARM_BACKGROUND_SHADER = "alarm.background.shader";
	public final static String ALARM_OUTLINE_WIDTH = "alarm.outline.width";
	public final static String ALARM_OUTLINE_COLOR = "alarm.outline.color";
	public final static String ALARM_FONT = "alarm.font";
	public final static String ALARM_FONT_SIZE = "alarm.font.size";
	public final static String ALARM_PADDING = "alarm.padding";
	public final static String ALARM_OFFSET = "alarm.offset";
	public final static String ALARM_CORNER_RADIUS = "alarm.corner.radius";
	public final static String ALARM_POINTER_VISIBLE = "alarm.pointer.visible";
	public final static String ALARM_POINTER_WIDTH = "alarm.pointer.width";
	public final static String ALARM_ON_TOP = "alarm.on.top";
	public final static String ALARM_ROTATABLE = "alarm.rotatable";

	public final static String GROUP_PADDING = "group.padding";
	public final static String GROUP_BACKGROUND_COLOR = "group.background.color";
	public final static String GROUP_BACKGROUND_SHADER = "group.background.shader";
	public final static String GROUP_CORNER_RADIUS = "group.corner.radius";
	public final static String GROUP_OUTLINE_WIDTH = "group.outline.width";
	public final static String GROUP_OUTLINE_COLOR = "group.outline.color";

	public final static String LINK_TYPE = "link.type";
	public final static String LINK_WIDTH = "link.width";
	public final static String LINK_COLOR = "link.color";
	public final static String LINK_SHADER = "link.shader";
	public final static String LINK_OUTLINE_WIDTH = "link.outline.width";
	public final static String LINK_OUTLINE_COLOR = "link.outline.color";
	public final static String LINK_STROKE_PATTERN = "link.stroke.pattern";
	public final static String LINK_STROKE_JOIN = "link.stroke.join";
	public final static String LINK_STROKE_CAP = "link.stroke.cap";
	/**
	 * The bundle label keys repeat the label key set but get their own defaults, for example a
	 * bold font where the label uses the plain one.
	 */
	public final static String LINK_BUNDLE_ENABLE = "link.bundle.enable";
	public final static String LINK_BUNDLE_EXPANDED = "link.bundle.expanded";
	public final static String LINK_BUNDLE_XOFFSET = "link.bundle.xoffset";
	public final static String LINK_BUNDLE_GAP = "link.bundle.gap";
	public final static String LINK_BUNDLE_LOOPED_GAP = "link.bundle.looped.gap";
	public final static String LINK_BUNDLE_LABEL_POSITION = "link.bundle.label.position";
	public final static String LINK_BUNDLE_LABEL_ANCHOR_POSITION = "link.bundle.label.anchor.position";
	public final static String LINK_BUNDLE_LABEL_COLOR = "link.bundle.label.color";
	public final static String LINK_BUNDLE_LABEL_BACKGROUND_COLOR = "link.bundle.label.background.color";
	public final static String LINK_BUNDLE_LABEL_BACKGROUND_SHADER = "link.bundle.label.background.shader";
	public final static String LINK_BUNDLE_LABEL_OUTLINE_WIDTH = "link.bundle.label.outline.width";
	public final static String LINK_BUNDLE_LABEL_OUTLINE_COLOR = "link.bundle.label.outline.color";
	public final static String LINK_BUNDLE_LABEL_FONT = "link.bundle.label.font";
	public final static String LINK_BUNDLE_LABEL_FONT_SIZE = "link.bundle.label.font.size";
	public final static String LINK_BUNDLE_LABEL_PADDING = "link.bundle.label.padding";
	public final static String LINK_BUNDLE_LABEL_OFFSET = "link.bundle.label.offset";
	public final static String LINK_BUNDLE_LABEL_CORNER_RADIUS = "link.bundle.label.corner.radius";
	public final static String LINK_BUNDLE_LABEL_POINTER_VISIBLE = "link.bundle.label.pointer.visible";
	public final static String LINK_BUNDLE_LABEL_POINTER_WIDTH = "link.bundle.label.pointer.width";
	public final static String LINK_BUNDLE_LABEL_ON_TOP = "link.bundle.label.on.top";
	public final static String LINK_BUNDLE_LABEL_ROTATABLE = "link.bundle.label.rotatable";
		
	public final static String LINK_LOOPED_EXTAND = "link.looped.extand";
	public final static String LINK_EXTEND = "link.extend";
	public final static String LINK_CONTROL_POINT = "link.control.point";
	public final static String LINK_SPLIT_BY_PERCENT = "link.split.by.percent";
	public final static String LINK_SPLIT_PERCENT = "link.split.percent";
	public final static String LINK_SPLIT_VALUE = "link.split.value";
	public final static String LINK_CORNER = "link.corner";
	public final static String LINK_CORNER_XRADIUS = "link.corner.xradius";
	public final static String LINK_CORNER_YRADIUS = "link.corner.yradius";

	/**
	 * The from and to arrow groups have the same suffixes and the same defaults, and both are
	 * switched off with false.
	 */
	public final static String ARROW_FROM = "arrow.from";
	public final static String ARROW_FROM_FILL_COLOR = "arrow.from.fill.color";
	public final static String ARROW_FROM_FILL_SHADER = "arrow.from.fill.shader";
	public final static String ARROW_FROM_SHAPE = "arrow.from.shape";
	public final static String ARROW_FROM_XOFFSET = "arrow.from.xoffset";
	public final static String ARROW_FROM_YOFFSET = "arrow.from.yoffset";
	public final static String ARROW_FROM_WIDTH = "arrow.from.width";
	public final static String ARROW_FROM_HEIGHT = "arrow.from.height";
	public final static String ARROW_FROM_STROKE_COLOR = "arrow.from.stroke.color";
	public final static String ARROW_FROM_STROKE = "arrow.from.stroke";
	public final static String ARROW_FROM_STROKE_PATTERN = "arrow.from.stroke.pattern";
	public final static String ARROW_FROM_STROKE_JOIN = "arrow.from.stroke.join";
	public final static String ARROW_FROM_STROKE_CAP = "arrow.from.stroke.cap";

	public final static String ARROW_TO = "arrow.to";
	public final static String ARROW_TO_FILL_COLOR = "arrow.to.fill.color";
	public final static String ARROW_TO_FILL_SHADER = "arrow.to.fill.shader";
	public final static String ARROW_TO_SHAPE = "arrow.to.shape";
	public final static String ARROW_TO_XOFFSET = "arrow.to.xoffset";
	public final static String ARROW_TO_YOFFSET = "arrow.to.yoffset";
	public final static String ARROW_TO_WIDTH = "arrow.to.width";
	public final static String ARROW_TO_HEIGHT = "arrow.to.height";
	public final static String ARROW_TO_STROKE_COLOR = "arrow.to.stroke.color";
	public final static String ARROW_TO_STROKE = "arrow.to.stroke";
	public final static String ARROW_TO_STROKE_PATTERN = "arrow.to.stroke.pattern";
	public final static String ARROW_TO_STROKE_JOIN = "arrow.to.stroke.join";
	public final static String ARROW_TO_STROKE_CAP = "arrow.to.stroke.cap";

	/**
	 * Created on the first getInstance call and then reused; a Styles made with new is a separate
	 * map that does not affect this one.
	 */
	private static Styles instance = null;

	public static Styles getInstance() {
		if (instance == null) {
			instance = new Styles();
		}
		return instance;
	}

	/**
	 * Mutable holder for one value; set overwrites its value in place, and null is stored like any
	 * other value.
	 */
	final class StyleValue {
		StyleValue(Object value) {
			this.value = value;
		}

		Object value;
	}

	/**
	 * HashMap allows null values, so keys that default to null, such as NODE_BACKGROUND_SHADER,
	 * exist as entries yet still read as null.
	 */
	private Map<String, StyleValue> styles = new HashMap<String, StyleValue>();

	/**
	 * Each new instance starts with its own full set of defaults.
	 */
	public Styles() {
		loadDefaultStyles();
	}

	/**
	 * Writes every default through put, replacing any holder already there; calling it again
	 * restores the defaulted keys but keeps keys that were added only through set.
	 */
	public void loadDefaultStyles() {
		put(SELECTION_BORDER_COLOR, 0xFF000000);
		put(SELECTION_BORDER_WIDTH, 6f);

		// The boxed type follows the literal: 0 is stored as Integer and 0f as Float, so a caller
		// casting a value must use the stored type. For example, NODE_CORNER_RADIUS holds an
		// Integer while GROUP_CORNER_RADIUS holds a Float.
		put(RENDER_COLOR, 0);

		put(STATE_OUTLINE_WIDTH, Defaults.STATE_OUTLINE);
		put(STATE_OUTLINE_COLOR, 0);

		// Mutable objects such as Insets and Point are created on each call, so each Styles
		// instance owns separate ones.
		put(NODE_PADDING, new Insets());
		put(NODE_BACKGROUND_COLOR, 0);
		put(NODE_BACKGROUND_SHADER, null);
		put(NODE_CORNER_RADIUS, 0);
		put(NODE_OUTLINE_WIDTH, 0f);
		put(NODE_OUTLINE_COLOR, Defaults.OUTLINE_COLOR);

		put(SHAPE_TYPE, Consts.SHAPE_CIRCLE);
		put(SHAPE_FILL_COLOR, Defaults.SHAPE_FILL_COLOR);
		put(SHAPE_FILL_SHADER, null);
		put(SHAPE_STROKE, Defaults.SHAPE_STROKE);
		put(SHAPE_STROKE_PATTERN, null);
		put(SHAPE_STROKE_COLOR, Defaults.SHAPE_STROKE_COLOR);
		put(SHAPE_STROKE_JOIN, Paint.Join.ROUND);
		put(SHAPE_STROKE_CAP, Paint.Cap.ROUND);
		put(SHAPE_CLOSE, false);

		put(SHAPENODE_LAYOUT_BY_PATH, false);

		// Labels are placed by a position and an anchor position, both Position values; the bundle
		// label defaults swap the two.
		put(LABEL_POSITION, Position.CENTER_BOTTOM);
		put(LABEL_ANCHOR_POSITION, Position.CENTER_TOP);
		put(LABEL_COLOR, Defaults.LABEL_COLOR);
		put(LABEL_BACKGROUND_COLOR, 0);
		put(LABEL_BACKGROUND_SHADER, null);
		// Stored as an Integer, while NODE_OUTLINE_WIDTH above is a Float; the alarm outline width
		// below is an Integer too.
		put(LABEL_OUTLINE_WIDTH, 0);
		put(LABEL_OUTLINE_COLOR, Defaults.OUTLINE_COLOR);
		put(LABEL_FONT, Defaults.FONT);
		put(LABEL_FONT_SIZE, Defaults.FONT_SIZE);
		put(LABEL_FIT_NODE_WIDTH, false);
		put(LABEL_FIT_NODE_HEIGHT, false);
		put(LABEL_PADDING, Defaults.LABEL_PADDING);
		put(LABEL_OFFSET, new Point());
		put(LABEL_CORNER_RADIUS, Defaults.UI_CORNER_RADIUS);
		put(LABEL_POINTER_VISIBLE, true);
		put(LABEL_POINTER_WIDTH, Defaults.POINTER_WIDTH);
		put(LABEL_ON_TOP, false);
		put(LABEL_ROTATABLE, true);

		// The alarm defaults differ from the label ones in anchor, shader, outline width, padding,
		// offset, on-top and rotatable values.
		put(ALARM_ANCHOR_POSITION, Position.LEFT_BOTTOM);
		put(ALARM_COLOR, Defaults.LABEL_COLOR);
		put(ALARM_BACKGROUND_SHADER, Gradient.LINEAR_GRADIENT_VERTICAL);
		put(ALARM_OUTLINE_WIDTH, 1);
		put(ALARM_OUTLINE_COLOR, Defaults.OUTLINE_COLOR);
		put(ALARM_FONT, Defaults.FONT);
		put(ALARM_FONT_SIZE, Defaults.FONT_SIZE);
		put(ALARM_PADDING, Defaults.ALARM_PADDING);
		put(ALARM_OFFSET, new Point(-5f, -10f));
		put(ALARM_CORNER_RADIUS, Defaults.UI_CORNER_RADIUS);
		put(ALARM_POINTER_VISIBLE, true);
		put(ALARM_POINTER_WIDTH, Defaults.POINTER_WIDTH);
		put(ALARM_ON_TOP, true);
		put(ALARM_ROTATABLE, false);

		put(GROUP_PADDING, new Insets());
		put(GROUP_BACKGROUND_COLOR, Defaults.GROUP_BACKGROUND_COLOR);
		// This Gradient object is built once per call with four colors matched by four stop
		// fractions; get clones it only if Gradient implements IStruct, and otherwise every caller
		// shares this one instance.
		put(GROUP_BACKGROUND_SHADER, new Gradient("linear", new int[] { 0x44CCCCCC, 0x88FFFFFF, 0x44FFFFFF, 0x44CCCCCC }, new float[] { 0.1f, 0.3f, 0.7f, 0.9f }, (float) (Math.PI / 2)));
		put(GROUP_CORNER_RADIUS, 0f);
		put(GROUP_OUTLINE_WIDTH, 1f);
		put(GROUP_OUTLINE_COLOR, Defaults.OUTLINE_COLOR);

		// LINK_TYPE, SHAPE_TYPE, LINK_CORNER and the arrow shapes take constants from Consts
		// rather than from this class.
		put(LINK_TYPE, Consts.LINK_TYPE_DEFAULT);
		put(LINK_WIDTH, 2f);
		put(LINK_COLOR, 0xAA444444);
		put(LINK_SHADER, null);
		put(LINK_OUTLINE_WIDTH, 0f);
		put(LINK_OUTLINE_COLOR, Defaults.OUTLINE_COLOR);
		put(LINK_STROKE_JOIN, Paint.Join.ROUND);
		put(LINK_STROKE_CAP, Paint.Cap.BUTT);
		put(LINK_BUNDLE_ENABLE, true);
		put(LINK_BUNDLE_EXPANDED, true);
		put(LINK_BUNDLE_GAP, Defaults.LINK_BUNDLE_GAP);
		put(LINK_BUNDLE_XOFFSET, Defaults.LINK_BUNDLE_XOFFSET);
		put(LINK_BUNDLE_LOOPED_GAP, Defaults.LINK_BUNDLE_LOOPED_GAP);
		put(LINK_BUNDLE_LABEL_POSITION, Position.CENTER_TOP);
		put(LINK_BUNDLE_LABEL_ANCHOR_POSITION, Position.CENTER_BOTTOM);
		put(LINK_BUNDLE_LABEL_COLOR, Defaults.LABEL_COLOR);
		put(LINK_BUNDLE_LABEL_BACKGROUND_COLOR, 0);
		put(LINK_BUNDLE_LABEL_BACKGROUND_SHADER, null);
		put(LINK_BUNDLE_LABEL_OUTLINE_WIDTH, 0);
		put(LINK_BUNDLE_LABEL_OUTLINE_COLOR, Defaults.OUTLINE_COLOR);
		put(LINK_BUNDLE_LABEL_FONT, Defaults.FONT_BOLD);
		put(LINK_BUNDLE_LABEL_FONT_SIZE, Defaults.FONT_SIZE);
		put(LINK_BUNDLE_LABEL_PADDING, Defaults.LABEL_PADDING);
		put(LINK_BUNDLE_LABEL_OFFSET, new Point());
		put(LINK_BUNDLE_LABEL_CORNER_RADIUS, Defaults.UI_CORNER_RADIUS);
		put(LINK_BUNDLE_LABEL_POINTER_VISIBLE, true);
		put(LINK_BUNDLE_LABEL_POINTER_WIDTH, Defaults.POINTER_WIDTH);
		put(LINK_BUNDLE_LABEL_ON_TOP, false);
		put(LINK_BUNDLE_LABEL_ROTATABLE, true);
		put(LINK_LOOPED_EXTAND, Defaults.LINK_LOOPED_EXTAND);
		put(LINK_CORNER_XRADIUS, 8f);
		put(LINK_CORNER_YRADIUS, 8f);
		put(LINK_CORNER, Consts.LINK_CORNER_ROUND);
		put(LINK_SPLIT_BY_PERCENT, true);
		put(LINK_CONTROL_POINT, null);
		put(LINK_EXTEND, 20f);
		put(LINK_SPLIT_PERCENT, 0.5f);
		put(LINK_SPLIT_VALUE, 20f);

		put(ARROW_FROM, false);
		put(ARROW_FROM_FILL_COLOR, 0xFFFFFFFF);
		put(ARROW_FROM_FILL_SHADER, null);
		put(ARROW_FROM_SHAPE, Consts.SHAPE_ARROW_STANDARD);
		put(ARROW_FROM_XOFFSET, 0f);
		put(ARROW_FROM_YOFFSET, 0f);
		put(ARROW_FROM_WIDTH, Defaults.ARROW_WIDTH);
		put(ARROW_FROM_HEIGHT, Defaults.ARROW_HEIGHT);
		put(ARROW_FROM_STROKE_COLOR, 0xFF000000);
		put(ARROW_FROM_STROKE, 1f);
		put(ARROW_FROM_STROKE_JOIN, Paint.Join.ROUND);
		put(ARROW_FROM_STROKE_CAP, Paint.Cap.ROUND);

		put(ARROW_TO, false);
		put(ARROW_TO_FILL_COLOR, 0xFFFFFFFF);
		put(ARROW_TO_FILL_SHADER, null);
		put(ARROW_TO_SHAPE, Consts.SHAPE_ARROW_STANDARD);
		put(ARROW_TO_XOFFSET, 0f);
		put(ARROW_TO_YOFFSET, 0f);
		put(ARROW_TO_WIDTH, Defaults.ARROW_WIDTH);
		put(ARROW_TO_HEIGHT, Defaults.ARROW_HEIGHT);
		put(ARROW_TO_STROKE_COLOR, 0xFF000000);
		put(ARROW_TO_STROKE, 1f);
		put(ARROW_TO_STROKE_JOIN, Paint.Join.ROUND);
		put(ARROW_TO_STROKE_CAP, Paint.Cap.ROUND);
	}

	/**
	 * Always wraps the value in a new holder and replaces any earlier entry; it is called only
	 * while loading defaults and by set for keys not yet present.
	 */
	private void put(String name, Object value) {
		styles.put(name, new StyleValue(value));
	}

	/**
	 * Stores the object itself, not a copy, so an IStruct passed here stays linked to the caller:
	 * later edits to it change the stored style, even though get still returns clones. A key with
	 * no entry is added, so any string is accepted.
	 */
	public void set(String name, Object value) {
		StyleValue styleValue;
		if ((styleValue = styles.get(name)) != null) {
			styleValue.value = value;
		} else {
			put(name, value);
		}
	}

	/**
	 * Unknown keys and null-valued entries both give null. IStruct values come back as a fresh
	 * clone on each call, so two gets of the same key return two distinct objects and editing one
	 * leaves the default unchanged. Any other value is returned as the stored object.
	 */
	public Object get(String name) {
		StyleValue styleValue;
		if ((styleValue = styles.get(name)) == null) {
			return null;
		}
		if (styleValue.value instanceof IStruct) {
			return ((IStruct) styleValue.value).clone();
		} else {
			return styleValue.value;
		}
	}

}
