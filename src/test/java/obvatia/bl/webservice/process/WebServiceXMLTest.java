/*
 * Calls WebServiceXML.toXML with a root name, an element name and a list of records, and
 * WebServiceXML.values on a request string, checking the produced XML text.
 */
package obvatia.bl.webservice.process;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import obvatia.bl.webservice.WebServiceTransaction;

/** Response bodies of the record-returning functions: one element per record, text escaped. */
class WebServiceXMLTest {

	@Test
	void recordsBecomeElementsWithTheirValues() throws Exception {
		WebServiceTransaction t = new WebServiceTransaction(41);
		t.setWebservicetype("New & <Update>");
		t.setScanID(7);
		// The list mixes a WebServiceTransaction and a Long: the transaction's ID 41 and ScanID 7
		// become child elements, while the Long becomes a Value element.
		String xml = WebServiceXML.toXML("Resp", "Item", Arrays.asList(t, 3L));
		assertTrue(xml.contains("<Item><ID>41</ID><ScanID>7</ScanID>"), xml);
		// The ampersand and the angle brackets in the type text are escaped.
		assertTrue(xml.contains("<Webservicetype>New &amp; &lt;Update&gt;</Webservicetype>"), xml);
		assertTrue(xml.contains("<Item><Value>3</Value></Item>"), xml);
	}

	@Test
	void noRecordsGiveAnEmptyRoot() throws Exception {
		// An empty list still produces the root element, with nothing inside it.
		assertTrue(WebServiceXML.toXML("Resp", "Item", Collections.emptyList()).contains("<Resp></Resp>"));
	}

	@Test
	void requestValuesDoNotReadServerFiles() throws Exception {
		Path file = Files.createTempFile("ws96000", ".txt");
		Files.writeString(file, "secret96000");
		// The DOCTYPE declares entity e as the URI of the temp file, and element A refers to it.
		String xml = "<?xml version=\"1.0\"?><!DOCTYPE R [<!ENTITY e SYSTEM \"" + file.toUri() + "\">]><R><A>&e;</A></R>";
		// The file's text must not appear among the parsed values.
		assertFalse(WebServiceXML.values(xml).toString().contains("secret96000"));
	}
}
