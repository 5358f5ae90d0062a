package obvatia.bl.webservices;

import obvatia.bl.IGenericManager;
import obvatia.bl.webservice.WebServiceRequest;
import obvatia.bl.webservice.WebServiceResponse;

/**
 * The SOAP web services (obvatia.bl.webservice) as their front end calls them through the remote bridge.
 */
public interface IWebservicesMgr extends IGenericManager {

	/** Runs the web-service request (header and body XML) in the caller's session; errors come back in the response. */
	WebServiceResponse runWebService(WebServiceRequest webServiceRequest);
}
