/*
 * Maps short type names to classes in both directions and turns values into strings and back.
 * Writing tries, in order, String (XML-escaped), Enum name, a serializer registered for the exact
 * class, ISerializable, then Number or Boolean; reading resolves a type name through classOf and
 * then tries serializer, ISerializable, Enum, String and the parsable primitives. Unregistered
 * names fall back to fully qualified class names.
 */
package calralia.core.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import calralia.Insets;
import calralia.PathSegment;
import calralia.Point;
import calralia.Position;
import calralia.Rect;
import calralia.RoundRect;
import calralia.Size;
import calralia.alarm.Alarm;
import calralia.alarm.AlarmState;
import calralia.model.Data;
import calralia.model.Element;
import calralia.model.Group;
import calralia.model.Layer;
import calralia.model.Link;
import calralia.model.LinkSubnetwork;
import calralia.model.Node;
import calralia.model.ShapeNode;
import calralia.model.ShapeSubnetwork;
import calralia.model.Subnetwork;
import calralia.model.io.ISerializable;
import calralia.model.io.ISerializer;
import calralia.shader.Gradient;

public final class TypeNames {
	public static String licenseName;
	public static String licenseStatus;

	/**
	 * Kept in step by register so nameOf and classOf are inverses for the classes listed below.
	 */
	private static Map<String, Class> classesByName = new HashMap<String, Class>();
	private static Map<Class, String> namesByClass = new HashMap<Class, String>();

	private static boolean register(Class clazz, String name) {
		// The first class registered under a name keeps it; a later one with the same name is
		// ignored and false is returned.
		if (classesByName.containsKey(name)) return false;
		classesByName.put(name, clazz);
		namesByClass.put(clazz, name);
		return true;
	}

	static {
		register(String.class, "String");
		register(int.class, "int");
		register(Integer.class, "Integer");
		register(boolean.class, "boolean");
		register(Boolean.class, "Boolean");
		register(float.class, "float");
		register(Float.class, "Float");
		register(double.class, "double");
		register(Double.class, "Double");
		register(ArrayList.class, "ArrayList");
		register(HashMap.class, "HashMap");
		register(Point.class, "Point");
		register(Size.class, "Size");
		register(Rect.class, "Rect");
		register(RoundRect.class, "RoundRect");
		register(Insets.class, "Insets");
		register(Position.class, "Position");
		register(PathSegment.class, "PathSegment");
		register(Gradient.class, "Gradient");
		register(Data.class, "Data");
		register(Layer.class, "Layer");
		register(Alarm.class, "Alarm");
		register(Element.class, "Element");
		register(Node.class, "Node");
		register(Link.class, "Link");
		register(Group.class, "Group");
		register(ShapeNode.class, "ShapeNode");
		register(Subnetwork.class, "Subnetwork");
		register(ShapeSubnetwork.class, "ShapeSubnetwork");
		register(LinkSubnetwork.class, "LinkSubnetwork");
		register(AlarmState.class, "AlarmState");
	}

	// -----------------------------------------------------------------------------

	public static String nameOf(Class clazz) {
		// Unregistered classes use getName, which classOf can resolve back through Class.forName.
		return namesByClass.containsKey(clazz) ? namesByClass.get(clazz) : clazz.getName();
	}

	public static Class classOf(String name) throws ClassNotFoundException {
		return classesByName.containsKey(name) ? classesByName.get(name) : Class.forName(name);
	}

	// -----------------------------------------------------------------------------

	private static Map<Class, ISerializer> serializers = new HashMap<Class, ISerializer>();

	/**
	 * Lookup is by exact class, so a serializer set for a class is not used for its subclasses.
	 */
	public static void setSerializer(Class clazz, ISerializer<?> serializer) {
		serializers.put(clazz, serializer);
	}

	private static ISerializer getSerializer(Class clazz) {
		return serializers.get(clazz);
	}

	// -----------------------------------------------------------------------------

	public static void serialize(Object value, StringBuffer sb) {
		if (value instanceof String) {
			sb.append(escapeXml((String) value));
			return;
		}
		if (value instanceof Enum) {
			sb.append(((Enum) value).name());
			return;
		}
		// A null value reaches getClass here and throws NullPointerException; a type matching none
		// of the branches appends nothing.
		ISerializer serializer = getSerializer(value.getClass());
		if (serializer != null) {
			serializer.serialize(value, sb);
			return;
		}
		if (value instanceof ISerializable) {
			sb.append(((ISerializable) value).serialize());
			return;
		}
		if (value instanceof Number || value instanceof Boolean) {
			sb.append(value);
			return;
		}
	}

	/**
	 * Same precedence as serialize. Returns null for types it cannot write.
	 */
	public static String serializeValue(Object value) {
		if (value instanceof String) return escapeXml((String) value);
		if (value instanceof Enum) return ((Enum) value).name();
		ISerializer serializer = getSerializer(value.getClass());
		if (serializer != null) {
			StringBuffer sb = new StringBuffer();
			serializer.serialize(value, sb);
			return sb.toString();
		}
		if (value instanceof ISerializable) return ((ISerializable) value).serialize();
		if (value instanceof Number || value instanceof Boolean) return value.toString();
		return null;
	}

	public static Object parseTypedValue(String valueString, String typeName) {
		// Without a type name the raw string is the value; an unresolvable name prints the stack
		// trace and gives null.
		if (typeName == null) return valueString;
		Class clazz;
		try {
			clazz = TypeNames.classOf(typeName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return parseValue(valueString, clazz);
	}

	public static Object parseValue(String valueString, Class clazz) {
		// Checked in this order, so a registered serializer overrides ISerializable or built-in
		// parsing for that class.
		ISerializer serializer = getSerializer(clazz);
		if (serializer != null) {
			return serializer.deserialize(valueString, clazz);
		}
		// ISerializable types are built with newInstance, so they need an accessible no-argument
		// constructor; any failure prints the trace and gives null.
		if (ISerializable.class.isAssignableFrom(clazz)) {
			Object result;
			try {
				ISerializable serializable = (ISerializable) (result = clazz.newInstance());
				serializable.deserialize(valueString);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}
		if (Enum.class.isAssignableFrom(clazz)) {
			// Enum.valueOf throws IllegalArgumentException for a name the enum lacks, and the
			// number parsers below throw NumberFormatException on bad text.
			return Enum.valueOf(clazz, valueString);
		}
		if (String.class.isAssignableFrom(clazz)) return valueString;
		if (clazz == int.class || clazz == Integer.class) return Integer.parseInt(valueString);
		if (clazz == float.class || clazz == Float.class) return Float.parseFloat(valueString);
		if (clazz == double.class || clazz == Double.class) return Double.parseDouble(valueString);
		// Boolean.parseBoolean gives true only for "true" in any case, and false otherwise.
		if (clazz == boolean.class || clazz == Boolean.class) return Boolean.parseBoolean(valueString);
		return null;
	}

	// -----------------------------------------------------------------------------

	public static String escapeXml(String text) {
		// & is replaced first so the & of entities added by later replacements is not escaped
		// again; for example a<b c becomes a&lt;b&#x20;c. The backslashes only make & and ;
		// literal in each replacement.
		return text
				.replaceAll("&", "\\&amp\\;")
				.replaceAll(">", "\\&gt\\;")
				.replaceAll("<", "\\&lt\\;")
				.replaceAll("\"", "\\&quot\\;")
				.replaceAll("'", "\\&apos\\;")
				.replaceAll("\n", "\\&#x0A\\;")
				.replaceAll(" ", "\\&#x20\\;")
				.replaceAll("\t", "\\&#x09\\;")
				.replaceAll("\r", "\\&#x0D\\;");
	}

	// -----------------------------------------------------------------------------

	public static String escapeQuotes(String text) {
		// Puts a backslash before each quote: it's becomes it\'s.
		return text.replaceAll("'", "\\\\'").replaceAll("\"", "\\\\\"");
	}

	public static String unescapeQuotes(String text) {
		// Removes the backslash before each quote, so it reverses escapeQuotes.
		return text.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
	}

	// -----------------------------------------------------------------------------

	static {
		new Decoder();
		licenseStatus = "License not verified";
	}
}
