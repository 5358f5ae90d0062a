package obvatia.bl.webservice.process;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Base64;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;

import obvatia.bl.webservice.StringZipper;

/**
 * JAXB conversions shared by the web-service processes: an XML string (plain, or zipped and Base64
 * encoded) into the binding object of a context package, and a binding object into XML (zipped and
 * encoded when the request asked for it).
 */
public abstract class WebServiceProcessCommon {

	/** Whether the XML made for the current request is zipped and Base64 encoded; each request thread has its own. */
	protected static final ThreadLocal<Boolean> encodeXML = ThreadLocal.withInitial(() -> Boolean.FALSE);

	public void setEncodeXML(boolean encode) {
		encodeXML.set(encode);
	}

	public static boolean isEncodeXML() {
		return encodeXML.get();
	}

	/**
	 * Unmarshals the message with the JAXB context of the package jaxbContextLocation. A message that
	 * does not start with '<' is taken as zipped and Base64 encoded and decoded first.
	 */
	public static Object convertXMLToObject(Logger log, String jaxbContextLocation, String message) throws Exception {
		if (message == null) {
			throw new JAXBException("No XML message for " + jaxbContextLocation);
		}
		String xml = message.trim();
		if (!xml.startsWith("<")) {
			xml = StringZipper.unzipStringFromBytes(Base64.getMimeDecoder().decode(xml));
		}
		JAXBContext context = JAXBContext.newInstance(jaxbContextLocation);
		Unmarshaller unmarshaller = context.createUnmarshaller();
		try {
			return unmarshaller.unmarshal(new StringReader(xml));
		} catch (JAXBException e) {
			if (log != null) {
				log.error("Cannot convert XML to " + jaxbContextLocation + ": " + e.getMessage());
			}
			throw e;
		}
	}

	/** Marshals the object with the JAXB context of the package jaxbContext (UTF-8). */
	public static String convertObjectToXML(String jaxbContext, Object request) throws IOException, JAXBException {
		return WebServiceProcessHelper.convertObjectToXML(jaxbContext, request, isEncodeXML(), request == null ? null : request.getClass());
	}

	/** Zips (GZIP) and Base64 encodes the XML. */
	static String zipAndEncode(String xml, String charSet) throws IOException {
		return Base64.getEncoder().encodeToString(StringZipper.zipStringToBytes(xml, charSet));
	}

	static String marshal(String jaxbContext, Object request, String charSet) throws JAXBException {
		JAXBContext context = JAXBContext.newInstance(jaxbContext);
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		if (charSet != null && !charSet.isEmpty()) {
			marshaller.setProperty(Marshaller.JAXB_ENCODING, charSet);
		}
		StringWriter writer = new StringWriter();
		marshaller.marshal(request, writer);
		return writer.toString();
	}
}
