/*
 * Checks that values written by TypeNames.serializeValue come back equal through parseTypedValue
 * under their type name. It also checks the XML and quote escaping shown and that an unknown type
 * name parses to null.
 */
package calralia.core.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import calralia.Insets;
import calralia.Point;
import calralia.Position;
import calralia.Rect;
import calralia.Size;

public class TypeNamesTest {

	private static void assertRoundTrip(Object value, String typeName) {
		assertEquals(value, TypeNames.parseTypedValue(TypeNames.serializeValue(value), typeName));
	}

	@Test
	public void typedValuesRoundTrip() {
		assertRoundTrip("plain", "String");
		assertRoundTrip(7, "int");
		assertRoundTrip(1.5f, "float");
		assertRoundTrip(true, "boolean");
		assertRoundTrip(Position.CENTER_TOP, "Position");
		assertRoundTrip(new Size(3, 4), "Size");
		assertRoundTrip(new Insets(1, 2, 3, 4), "Insets");
		assertRoundTrip(new Point(5, 6), "Point");
		// The Rect is checked field by field: 1, 2, 3 and 4 come back as 1.0, 2.0, 3.0 and 4.0, so
		// its fields hold floating values after the round trip.
		Rect rect = (Rect) TypeNames.parseTypedValue(TypeNames.serializeValue(new Rect(1, 2, 3, 4)), "Rect");
		assertEquals("1.0 2.0 3.0 4.0", rect.x + " " + rect.y + " " + rect.width + " " + rect.height);

		assertEquals("a&lt;b&gt;&#x20;&amp;&#x20;&quot;c&quot;&#x0A;&apos;d&apos;&#x09;",
				TypeNames.escapeXml("a<b> & \"c\"\n'd'\t"));
		String quoted = "it's \"x\"";
		assertEquals("it\\'s \\\"x\\\"", TypeNames.escapeQuotes(quoted));
		assertEquals(quoted, TypeNames.unescapeQuotes(TypeNames.escapeQuotes(quoted)));

		assertNull(TypeNames.parseTypedValue("1", "NoSuchType"));
	}
}
