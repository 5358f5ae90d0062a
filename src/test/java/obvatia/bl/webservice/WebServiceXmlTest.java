/*
 * Tests WebServiceProcessCommon's static converters between generated XML-binding objects and
 * text. Each call names its binding context by the package of the generated class. Reading accepts
 * both plain XML and XML that was zipped and then Base64-encoded. Writing is plain or encoded
 * depending on a flag that the last test sets through throwaway instances and expects to hold per
 * thread, so it resets the flag to false on its way out.
 */
package obvatia.bl.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Base64;

import javax.xml.bind.UnmarshalException;

import org.junit.jupiter.api.Test;

import obvatia.bl.webservice.process.WebServiceProcessCommon;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ABSServiceResponse;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ObjectFactory;

/** The XML side of a web-service call: header in, response header out (plain or zipped + Base64). */
class WebServiceXmlTest {

	/**
	 * One header with five fields, used both as plain input and, zipped, as encoded input.
	 */
	private static final String HEADER = "<ABSServiceHeader><MessageID>M-1</MessageID><Function>CHECKUSER</Function>"
			+ "<Application>APP</Application><TransactionType>Retrieve</TransactionType><Webuser>jdoe</Webuser></ABSServiceHeader>";

	/**
	 * The context path is the package name, e.g. ABSServiceHeader gives
	 * "obvatia.webservice.generated.xmlbindings.absserviceheader".
	 */
	private static String ctx(Class<?> c) {
		return c.getPackage().getName();
	}

	@Test
	void headerIsReadFromPlainXml() throws Exception {
		ABSServiceHeader h = (ABSServiceHeader) WebServiceProcessCommon.convertXMLToObject(null, ctx(ABSServiceHeader.class), HEADER);
		assertEquals("M-1", h.getMessageID());
		assertEquals("CHECKUSER", h.getFunction());
		assertEquals("Retrieve", h.getTransactionType());
		assertEquals("jdoe", h.getWebuser());
	}

	@Test
	void headerIsReadFromZippedBase64() throws Exception {
		// Zipped with UTF-8 and then Base64-encoded, so the text no longer starts with a tag and
		// the reader has to decode it before unmarshalling.
		String encoded = Base64.getEncoder().encodeToString(StringZipper.zipStringToBytes(HEADER, "UTF-8"));
		ABSServiceHeader h = (ABSServiceHeader) WebServiceProcessCommon.convertXMLToObject(null, ctx(ABSServiceHeader.class), encoded);
		assertEquals("APP", h.getApplication());
	}

	@Test
	void malformedXmlIsAnUnmarshalError() {
		// A truncated document must surface as JAXB's UnmarshalException and not as some other
		// failure.
		assertThrows(UnmarshalException.class,
				() -> WebServiceProcessCommon.convertXMLToObject(null, ctx(ABSServiceHeader.class), "<ABSServiceHeader><MessageID>"));
	}

	@Test
	void responseHeaderIsWrittenAsXml() throws Exception {
		ABSServiceResponse r = new ObjectFactory().createABSServiceResponse();
		r.setMessageID("M-1");
		r.setResponseCode("ERROR");
		r.setCode("ABS002");
		r.setMessage("Record does not exist.");
		String xml = WebServiceProcessCommon.convertObjectToXML(ctx(ABSServiceResponse.class), r);
		assertTrue(xml.contains("<ResponseCode>ERROR</ResponseCode>"), xml);
		// A round trip: the written text must read back into an equal code.
		ABSServiceResponse back = (ABSServiceResponse) WebServiceProcessCommon.convertXMLToObject(null, ctx(ABSServiceResponse.class), xml);
		assertEquals("ABS002", back.getCode());
	}

	@Test
	void eachRequestKeepsItsOwnZipChoice() throws Exception {
		ABSServiceResponse r = new ObjectFactory().createABSServiceResponse();
		r.setMessageID("M-2");
		String[] zipped = new String[1];
		try {
			// This thread starts with the flag off, and the thread below turns it on for itself
			// only.
			new WebServiceProcessCommon() {}.setEncodeXML(false);
			Thread other = new Thread(() -> {
				new WebServiceProcessCommon() {}.setEncodeXML(true);
				try {
					zipped[0] = WebServiceProcessCommon.convertObjectToXML(ctx(ABSServiceResponse.class), r);
				} catch (Exception e) {
					// The exception is kept as text so that the assertions on the main thread
					// report it.
					zipped[0] = e.toString();
				}
			});
			other.start();
			// Joining makes the other thread's result in zipped[0] visible here before it is read.
			other.join();
			// This thread still has the flag off, so it must get plain XML even though the other
			// thread switched it on.
			String plain = WebServiceProcessCommon.convertObjectToXML(ctx(ABSServiceResponse.class), r);
			assertTrue(plain.contains("<MessageID>M-2</MessageID>"), plain);
			// Encoded output does not begin with "<"; the same reader must still decode it back to
			// the message ID.
			assertFalse(zipped[0].startsWith("<"), zipped[0]);
			ABSServiceResponse back = (ABSServiceResponse) WebServiceProcessCommon.convertXMLToObject(null, ctx(ABSServiceResponse.class), zipped[0]);
			assertEquals("M-2", back.getMessageID());
		} finally {
			// Turns the flag off again so that later tests on this thread write plain XML.
			new WebServiceProcessCommon() {}.setEncodeXML(false);
		}
	}
}
