package obvatia.bl.webservices;

import obvatia.dal.AbsTransactional;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import obvatia.bl.GenericManager;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.ProcessRequestHelper;
import obvatia.bl.webservice.WebServiceRequest;
import obvatia.bl.webservice.WebServiceResponse;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.exceptions.ServerArchipelException;


/**
 * Manager of the SOAP web services (obvatia.bl.webservice): builds the session in which the calls of a web
 * service run, from the workstation that the service is configured with.
 */
@Service
@Scope("prototype")
@AbsTransactional
public class WebservicesMgr extends GenericManager implements IWebservicesMgr {

	private IPDWorkstation pdWorkstation;
	private IPDBusinessUnit pdBusinessUnit;

	/**
	 * A new session like the given one, placed at the workstation with code wsCode: its business unit and its plant
	 * department become the session's.
	 *
	 * @throws ServerArchipelException when no workstation has that code
	 */
	public Session createAndLoadWebServiceSession(Session session, String wsCode) throws ServerArchipelException {
		// The lookup fails before any session is made, so no half-built session is left behind.
		Workstation ws = (Workstation) pdWorkstation.getWorkstation(wsCode, true);
		if (ws == null)
			throw new ServerArchipelException("Workstation " + wsCode + " of the web service does not exist");
		// The caller's session is not changed; the web-service calls run in the new one.
		Session wsSession = AppServer.getInstance().createNewDummySessionFromSession(session);
		wsSession.setWorkstation(ws);
		BusinessUnit bu = ws.getBusinessUnit();
		// A business unit with an id of zero or less is neither loaded nor set. The new session
		// keeps the business unit it was created with.
		if (bu != null && bu.getID() > 0) {
			pdBusinessUnit.loadInfo(bu, true);
			wsSession.setBusinessUnit(bu);
		}
		// Without a plant department the new session keeps the plant department it was created
		// with.
		if (ws.getPlantDepartment() != null)
			wsSession.setCurrentPlantDepartmentID(ws.getPlantDepartment().getID());
		return wsSession;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public WebServiceResponse runWebService(WebServiceRequest webServiceRequest) {
		// This runs in the caller's own session, not a workstation session. Per the interface,
		// errors come back in the response rather than as exceptions.
		ProcessRequestHelper helper = new ProcessRequestHelper(getSession(), webServiceRequest);
		helper.runWebService();
		return helper.getWebServiceResponse();
	}
}
