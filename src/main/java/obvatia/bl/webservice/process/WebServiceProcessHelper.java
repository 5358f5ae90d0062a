package obvatia.bl.webservice.process;

import java.io.IOException;

import javax.xml.bind.JAXBException;

/** Marshalling helpers behind WebServiceProcess.convertObjectToXML. */
public final class WebServiceProcessHelper {

	private WebServiceProcessHelper() {
	}

	/** Marshals request; zips and Base64 encodes the XML when encode is set. */
	public static String convertObjectToXML(String jaxbContext, Object request, boolean encode, Class classRequest) throws IOException, JAXBException {
		if (request == null) {
			return null;
		}
		String xml = WebServiceProcessCommon.marshal(jaxbContext, request, "UTF-8");
		return encode ? WebServiceProcessCommon.zipAndEncode(xml, "UTF-8") : xml;
	}

	/** Marshals request in the given character set; saveTest keeps the plain XML (no encoding). */
	public static String convertObjectToXML(String jaxbContext, Object request, String charSet, boolean saveTest) throws IOException, JAXBException {
		if (request == null) {
			return null;
		}
		String xml = WebServiceProcessCommon.marshal(jaxbContext, request, charSet);
		return (WebServiceProcessCommon.isEncodeXML() && !saveTest) ? WebServiceProcessCommon.zipAndEncode(xml, charSet) : xml;
	}

	/** Replaces textToReplace by textToReplaceWith in the response XML (e.g. to add xmlns="" to elements). */
	public static String addEmptyXmlnsToABSServiceResponseXmlElements(String absServiceResponse, String textToReplace, String textToReplaceWith) {
		if (absServiceResponse == null || textToReplace == null) {
			return absServiceResponse;
		}
		return absServiceResponse.replace(textToReplace, textToReplaceWith == null ? "" : textToReplaceWith);
	}
}
