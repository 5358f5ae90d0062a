/*
 * Handles the TRANSFERSOIL function: the request body is unmarshalled into a TransferSoilRequest
 * and set on an InterfaceSoilCountFrame bean, which then runs with the header. Its XML answer
 * returns with the frame's server response; an ABSWebServiceException becomes the empty status
 * response and an ERROR log entry with the exception's message and additional message.
 */
package obvatia.bl.webservice.process;

import java.io.IOException;
import java.util.ArrayList;
import obvatia.webservice.generated.xmlbindings.transfersoilrequest.TransferSoilRequest;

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
 * Function TRANSFERSOIL: transfers counted soil quantities. Runs through the count-frame interface (InterfaceSoilCountFrame).
 */
public class ProcessTransferSoil extends WebServiceProcess {

	@Override
	public WebServiceResponse doExecute(Session session, ProxyCallbackProgressListener proxyPL, WebServiceRequest webServiceRequest) throws Exception {
		ABSServiceHeader msgHeader = getHeader(webServiceRequest);
		webServiceRequest.setFunction(msgHeader.getFunction());
		InterfaceSoilCountFrame frame = Main.getBean(InterfaceSoilCountFrame.class);
		String jaxbContext = TransferSoilRequest.class.getPackage().getName();
		// This unmarshal sits outside the try block, so a body that is not a valid
		// TransferSoilRequest ends doExecute with an exception instead of an ERROR response.
		frame.setTransferSoil((TransferSoilRequest) convertXMLToObject(jaxbContext, (String) webServiceRequest.getWebServiceRequest()));
		String response;
		try {
			// The frame receives the transfer only through setTransferSoil, so that call must
			// precede processMethod.
			response = frame.processMethod(msgHeader);
			frame.setWebServiceLogAndMessageResponse(msgHeader, "", "", "OK", response);
		} catch (ABSWebServiceException e) {
			response = convertObjToXML(null);
			frame.setWebServiceLogAndMessageResponse(msgHeader, e.getMessage(), e.getAditionalErrorMessage(), "ERROR", response);
		}
		return getWebServResponse(response, frame.getABSServerResponse());
	}

	/** One status per transfer line, in request order; an empty response for none. */
	public static String convertObjToXML(ArrayList statuses) throws IOException {
		return WebServiceXML.toXML("TransferSoilResponse", "Status", statuses);
	}
}
