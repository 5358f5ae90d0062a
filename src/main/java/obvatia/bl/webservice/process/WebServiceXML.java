package obvatia.bl.webservice.process;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import obvatia.bl.PersistentObject;
import obvatia.bl.webservice.StringZipper;

/**
 * Writes the response XML of the web-service functions that answer with plain records: a root
 * element holding one element per record, each with the record's simple properties (text, numbers,
 * dates, flags) as child elements and the ids of the objects it refers to (as XxxID), or with the
 * entries of a map. Zipped and Base64 encoded when the request asked for it.
 */
public final class WebServiceXML {

	private WebServiceXML() {
	}

	public static String toXML(String root, String item, Collection<?> records) throws IOException {
		// root and item are appended unescaped, so both must be valid XML element names.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<").append(root).append('>');
		if (records != null) {
			for (Object r : records) {
				sb.append('<').append(item).append('>');
				appendRecord(sb, r);
				sb.append("</").append(item).append('>');
			}
		}
		sb.append("</").append(root).append(">\n");
		// Example: toXML("Rows", "Row", [a map {B=2, A=1}]) gives
		// <Rows><Row><A>1</A><B>2</B></Row></Rows> after the declaration. It is zipped and encoded
		// if the flag is on.
		return finish(sb.toString());
	}

	/** A root element with the given child values (name -> value), in the map's order. */
	public static String toXML(String root, Map<String, ?> values) throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<").append(root).append('>');
		if (values != null) {
			for (Map.Entry<String, ?> e : values.entrySet()) {
				// The map's own iteration order sets the element order. A HashMap gives no fixed
				// order.
				element(sb, e.getKey(), e.getValue());
			}
		}
		sb.append("</").append(root).append(">\n");
		return finish(sb.toString());
	}

	/** The text of each child element of the request's root: the values of a request that has no binding of its own. */
	public static Map<String, String> values(String message) throws Exception {
		// message must not be null, because trim would throw a NullPointerException. Decoding
		// follows the same '<' rule as convertXMLToObject.
		String xml = message.trim();
		if (!xml.startsWith("<")) {
			xml = StringZipper.unzipStringFromBytes(Base64.getMimeDecoder().decode(xml));
		}
		Map<String, String> values = new HashMap<>();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// External entities and external DTDs are not loaded, so the parse reads only the message
		// text.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setXIncludeAware(false);
		NodeList nodes = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement().getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			// Only element children count; text and comments between them are skipped. A repeated
			// element name keeps the last one's text, because put overwrites.
			if (nodes.item(i) instanceof Element) {
				values.put(nodes.item(i).getNodeName(), nodes.item(i).getTextContent().trim());
			}
		}
		return values;
	}

	static String finish(String xml) throws IOException {
		return WebServiceProcessCommon.isEncodeXML() ? WebServiceProcessCommon.zipAndEncode(xml, "UTF-8") : xml;
	}

	static void element(StringBuilder sb, String name, Object value) {
		// A null value or the NUL char (the default of a char field) writes no element, so the
		// reader sees the element missing, not empty.
		if (value == null || (value instanceof Character && (Character) value == '\0')) {
			return;
		}
		// Values are written with String.valueOf, so dates come out in Date.toString form.
		sb.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
	}

	@SuppressWarnings("unchecked")
	private static void appendRecord(StringBuilder sb, Object r) {
		if (r == null) {
			return;
		}
		if (r instanceof Map) {
			// The TreeMap copy sorts the entries by name. A null key would throw a
			// NullPointerException here.
			new TreeMap<>((Map<String, ?>) r).forEach((name, value) -> element(sb, name, value));
			return;
		}
		if (!(r instanceof PersistentObject)) {
			element(sb, "Value", r);
			return;
		}
		// Sorted by property name so the element order is stable. getMethods returns methods in no
		// fixed order.
		Map<String, Object> props = new TreeMap<>();
		for (Method m : r.getClass().getMethods()) {
			// getMethods yields public methods only, inherited ones included. Statics and Object's
			// getClass are skipped.
			if (m.getParameterCount() != 0 || Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) {
				continue;
			}
			String n = m.getName();
			String prop;
			if (n.startsWith("get") && n.length() > 3) {
				prop = n.substring(3);
			} else if (n.startsWith("is") && n.length() > 2 && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
				prop = n.substring(2);
			} else {
				continue;
			}
			if ("DbFlag".equals(prop)) {
				continue; // internal change marker of the object, not data
			}
			Class<?> t = m.getReturnType();
			try {
				if (isSimple(t)) {
					props.put(prop, m.invoke(r));
				} else if (PersistentObject.class.isAssignableFrom(t)) {
					Object ref = m.invoke(r);
					if (ref != null) {
						// A reference is written as its id, with ID added once: Customer becomes
						// CustomerID, and CustomerID stays. If a getter of that name also exists,
						// one value overwrites the other.
						props.put(prop.endsWith("ID") ? prop : prop + "ID", ((PersistentObject) ref).getID());
					}
				}
			} catch (ReflectiveOperationException | RuntimeException e) {
				// a getter that cannot answer is left out
			}
		}
		for (Map.Entry<String, Object> e : props.entrySet()) {
			element(sb, e.getKey(), e.getValue());
		}
	}

	private static boolean isSimple(Class<?> t) {
		// Primitives except void, numbers, Boolean, Character, String and dates count as simple.
		// Any other type is written only when it is a persistent object.
		return t.isPrimitive() && t != void.class || t == String.class || Number.class.isAssignableFrom(t) || t == Boolean.class
				|| java.util.Date.class.isAssignableFrom(t) || t == Character.class;
	}

	/**
	 * Quotes and apostrophes are escaped too, so the text is also valid inside attribute values.
	 */
	static String escape(String s) {
		StringBuilder out = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '&': out.append("&amp;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
}
