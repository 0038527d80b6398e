/*
 * Holds package-wide default values for appearance, sizes, timing and selection, plus a registry
 * of the Interaction classes that make up each interaction mode. The non-final static fields can
 * be reassigned at runtime, and any code that reads them afterwards sees the new value; the final
 * ones cannot be reassigned. The static block fills the registry when the class loads.
 * getInteractions then builds new Interaction objects for a mode by calling each class's
 * constructor that takes a Network.
 */
package calralia;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calralia.network.Network;
import calralia.network.interaction.CreateLinkInteraction;
import calralia.network.interaction.CreateShapeInteraction;
import calralia.network.interaction.DoubleTabInteraction;
import calralia.network.interaction.Interaction;
import calralia.network.interaction.MoveInteraction;
import calralia.network.interaction.MultiSelectionInteraction;
import calralia.network.interaction.PanInteraction;
import calralia.network.interaction.PointsInteraction;
import calralia.network.interaction.RectangleSelectionInteraction;
import calralia.network.interaction.ResizeInteraction;
import calralia.network.interaction.SelectionInteraction;
import calralia.network.interaction.ZoomInteraction;

public class Defaults {

	public static String NODE_IMAGE = "node.image";
	public static String GROUP_IMAGE = "group.image";
	public static String SUBNETWORK_IMAGE = "subnetwork.image";
	public static String NODE_SHAPE = Consts.SHAPE_CIRCLE;
	/**
	 * Colors are ints in Android's 0xAARRGGBB layout: 0xFF000000 is opaque black, and
	 * SHAPE_FILL_COLOR below has alpha 0xDD.
	 */
	public static int LABEL_COLOR = 0xFF000000;

	public static boolean POINTER_VISIBLE = false;
	public static float POINTER_WIDTH = 10.0f;
	public static float STATE_OUTLINE = 1f;

	public static Size SHAPE_SIZE = new Size(32.0, 32.0);
	public static int SHAPE_FILL_COLOR = 0xDD478FCC;
	public static float SHAPE_STROKE = 2.0f;
	public static int SHAPE_STROKE_COLOR = 0xFF000000;

	public static boolean GROUP_EXPANDED = true;
	public static Size GROUP_MIN_SIZE = new Size(60.0, 60.0);

	public static boolean LINK_BUNDLE_EXPANDED = true;
	public static float LINK_BUNDLE_XOFFSET = 10.0f;
	public static float LINK_BUNDLE_GAP = 20.0f;
	public static float LINK_BUNDLE_LOOPED_GAP = 10.0f;
	public static float LINK_LOOPED_EXTAND = 10.0f;

	public static Position UI_POSITION = Position.CENTER_MIDDLE;
	public static Position UI_ANCHOR_POSITION = Position.CENTER_MIDDLE;
	public static Position NODE_ANCHOR_POSITION = Position.CENTER_MIDDLE;

	public static int OUTLINE_COLOR = 0xFF000000;
	public static float UI_CORNER_RADIUS = 5.0f;
	public static int CONTENT_TYPE = Consts.CONTENT_TYPE_IMAGE;

	public static Typeface FONT = Typeface.DEFAULT;
	public static Typeface FONT_BOLD = Typeface.DEFAULT_BOLD;

	public static float FONT_SIZE = 13.0f;

	/**
	 * Arguments are top, left, bottom, right, so labels get 2 on the left and right and 0 above
	 * and below. final fixes only the reference; because Insets fields are public, the contents
	 * can still change.
	 */
	public final static Insets LABEL_PADDING = new Insets(0, 2, 0, 2);
	public final static Insets ALARM_PADDING = new Insets(1,2,1,2);
	public final static Position LINK_LABEL_POSITION = Position.CENTER_BOTTOM;
	public final static Position LINK_LABEL_ANCHOR_POSITION = Position.CENTER_TOP;

	public final static float ARROW_WIDTH = 15.0f;
	public final static float ARROW_HEIGHT = 12f;

	public final static int GROUP_BACKGROUND_COLOR = 0xDDDDDDDD;

	public static boolean ANTIALIAS = true;
	public static int MASK_COLOR = 0x88000000;

	public static int SELECTION_RECTANGLE_STROKE = 3;
	public static int SELECTION_RECTANGLE_STROKE_COLOR = 0xBBFFFFFF;
	public static int SELECTION_RECTANGLE_FILL_COLOR = 0xAA478FCC;

	public static float SELECTION_TOLERANCE = 15.0f;

	public static float INTERACTION_ANCHOR_POINTER_SIZE = 5.0f;
	public static float INTERACTION_POINTER_SIZE = 10.0f;
	public static float INTERACTION_RESIZE_POINTER_SIZE = 9.0f;

	public static int TIMER_INTERVAL = 100;
	public static int TIMER_INTERVAL_MIN = 50;

	/**
	 * Maps each mode name to the classes instantiated for it. The array is stored as passed, so
	 * later edits to that array change what the mode builds.
	 */
	private static Map<String, Class<? extends Interaction>[]> interactionModes = new HashMap<String, Class<? extends Interaction>[]>(10);
	static {
		// Runs once at class load. Array order becomes the order of the instances getInteractions
		// returns, and multi.select is the only mode here without PanInteraction.
		registerInteractionMode(Consts.INTERACTION_MODE_BASE, new Class[] { PanInteraction.class, ZoomInteraction.class });
		registerInteractionMode(Consts.INTERACTION_MODE_VIEW, new Class[] { SelectionInteraction.class, PanInteraction.class, ZoomInteraction.class, DoubleTabInteraction.class });
		registerInteractionMode(Consts.INTERACTION_MODE_DEFAULT, new Class[] { SelectionInteraction.class, PanInteraction.class, ZoomInteraction.class, DoubleTabInteraction.class, MoveInteraction.class,
				RectangleSelectionInteraction.class });
		registerInteractionMode(Consts.INTERACTION_MODE_EDIT, new Class[] { SelectionInteraction.class, PointsInteraction.class, ResizeInteraction.class, PanInteraction.class, DoubleTabInteraction.class, ZoomInteraction.class,
				MoveInteraction.class,RectangleSelectionInteraction.class });
		registerInteractionMode(Consts.INTERACTION_MODE_MULTI_SELECT,new Class[] {ZoomInteraction.class,MultiSelectionInteraction.class,RectangleSelectionInteraction.class});
		registerInteractionMode(Consts.INTERACTION_MODE_CREATE_LINK, new Class[] { CreateLinkInteraction.class, SelectionInteraction.class,PanInteraction.class, ZoomInteraction.class, DoubleTabInteraction.class });
		registerInteractionMode(Consts.INTERACTION_MODE_CREATE_SHAPE, new Class[] { CreateShapeInteraction.class,PanInteraction.class, ZoomInteraction.class });
	}

	/**
	 * Registering an existing mode name replaces its classes outright; nothing is merged.
	 */
	public static void registerInteractionMode(String interactionMode, Class<? extends Interaction>[] interactionClasses) {
		interactionModes.put(interactionMode, interactionClasses);
	}

	/**
	 * A null mode returns null and an unknown mode returns an empty list. If a class has no
	 * (Network) constructor, or its construction throws, its stack trace is printed and it is
	 * skipped. So edit, which lists eight classes, yields fewer than eight objects whenever one
	 * fails.
	 */
	public static List<Interaction> getInteractions(String interactionMode, Network network) {
		if (interactionMode == null) {
			return null;
		}
		List<Interaction> result = new ArrayList<Interaction>();
		Class<? extends Interaction>[] interactionClasses;
		if ((interactionClasses = interactionModes.get(interactionMode)) != null) {
			for (Class<? extends Interaction> interactionClass : interactionClasses) {
				try {
					// Creates fresh instances on every call, so no two calls share Interaction
					// objects built here.
					Interaction interaction = interactionClass.getDeclaredConstructor(Network.class).newInstance(network);
					result.add(interaction);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
