/*
 * Handles the CHECKUSER function: the header's web user is set on an InterfaceSoilCountFrame bean,
 * the frame runs with the header, and its XML answer is returned with the frame's server response.
 * An ABSWebServiceException from the frame still yields a response, with the empty user body and
 * an ERROR log entry; any other exception leaves doExecute.
 */
package obvatia.bl.webservice.process;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import obvatia.bl.applicationaccess.SysUserProfile;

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
 * Function CHECKUSER: checks that the web user of the header is a system user. Runs through the count-frame interface (InterfaceSoilCountFrame).
 */
public class ProcessCheckUser extends WebServiceProcess {

	@Override
	public WebServiceResponse doExecute(Session session, ProxyCallbackProgressListener proxyPL, WebServiceRequest webServiceRequest) throws Exception {
		ABSServiceHeader msgHeader = getHeader(webServiceRequest);
		webServiceRequest.setFunction(msgHeader.getFunction());
		InterfaceSoilCountFrame frame = Main.getBean(InterfaceSoilCountFrame.class);
		SysUserProfile user = null;
		// A null or empty web user gives the frame a null user instead of one with an empty name.
		if (msgHeader.getWebuser() != null && !msgHeader.getWebuser().isEmpty()) {
			user = new SysUserProfile();
			user.setName(msgHeader.getWebuser());
		}
		frame.setUser(user);
		String response;
		try {
			response = frame.processMethod(msgHeader);
			frame.setWebServiceLogAndMessageResponse(msgHeader, "", "", "OK", response);
		} catch (ABSWebServiceException e) {
			response = convertUserToXML(null);
			frame.setWebServiceLogAndMessageResponse(msgHeader, e.getMessage(), e.getAditionalErrorMessage(), "ERROR", response);
		}
		return getWebServResponse(response, frame.getABSServerResponse());
	}

	/** The checked user (id and name); an empty response for none. */
	public static String convertUserToXML(SysUserProfile user) throws IOException {
		// Map.of rejects null values, so a user whose ID or name is null throws
		// NullPointerException here.
		return WebServiceXML.toXML("CheckUserResponse", "User", user == null ? null : List.of(Map.of("ID", user.getID(), "Name", user.getName())));
	}
}
