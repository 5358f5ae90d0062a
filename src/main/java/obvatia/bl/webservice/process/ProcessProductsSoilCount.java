/*
 * Handles the PRODUCTSSOILCOUNT function: the body is unmarshalled into a ProductSoilCountRequest,
 * set on an InterfaceSoilCountFrame bean, and the frame runs with the header. The frame's XML
 * answer returns together with its server response, and an ABSWebServiceException is turned into
 * the empty product-line response plus an ERROR log entry carrying the exception's message and
 * additional message.
 */
package obvatia.bl.webservice.process;

import java.io.IOException;
import java.util.ArrayList;
import obvatia.webservice.generated.xmlbindings.productsoilcountrequest.ProductSoilCountRequest;

import obvatia.bl.Main;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.WebServiceRequest;
import obvatia.bl.webservice.WebServiceResponse;
import obvatia.bl.webservice.blweb.InterfaceSoilCountFrame;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ABSServiceResponse;

/**
 * Function PRODUCTSSOILCOUNT: the products of the distribution points to count soiled. Runs through the count-frame interface (InterfaceSoilCountFrame).
 */
public class ProcessProductsSoilCount extends WebServiceProcess {

	@Override
	public WebServiceResponse doExecute(Session session, ProxyCallbackProgressListener proxyPL, WebServiceRequest webServiceRequest) throws Exception {
		ABSServiceHeader msgHeader = getHeader(webServiceRequest);
		webServiceRequest.setFunction(msgHeader.getFunction());
		InterfaceSoilCountFrame frame = Main.getBean(InterfaceSoilCountFrame.class);
		String jaxbContext = ProductSoilCountRequest.class.getPackage().getName();
		// Unmarshalling happens before the try block, so a body that does not unmarshal into a
		// ProductSoilCountRequest ends doExecute with an exception rather than an ERROR response.
		frame.setProductSoilCount((ProductSoilCountRequest) convertXMLToObject(jaxbContext, (String) webServiceRequest.getWebServiceRequest()));
		String response;
		try {
			// The frame gets the request only through setProductSoilCount, so that setter has to
			// run before processMethod.
			response = frame.processMethod(msgHeader);
			frame.setWebServiceLogAndMessageResponse(msgHeader, "", "", "OK", response);
		} catch (ABSWebServiceException e) {
			response = convertObjToXML(null);
			frame.setWebServiceLogAndMessageResponse(msgHeader, e.getMessage(), e.getAditionalErrorMessage(), "ERROR", response);
		}
		return getWebServResponse(response, frame.getABSServerResponse());
	}

	/** The product lines (PLPDP) to count, without duplicates; an empty response for none. */
	public static String convertObjToXML(ArrayList productLines) throws IOException {
		return WebServiceXML.toXML("ProductSoilCountResponse", "ProductListPerDistributionPoint", productLines);
	}
}
