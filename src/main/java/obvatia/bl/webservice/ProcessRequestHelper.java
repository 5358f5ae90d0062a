/*
 * Runs one web-service request for a session and keeps the resulting response for the caller to
 * read afterwards. runWebService calls processWebServiceRequest, which first checks that the
 * server is running and then calls executeRequest. executeRequest parses the header XML to get the
 * function name and does the shared printing-engine setup under a class-wide semaphore. It then
 * starts a nested session, gets the process for that function from the factory, checks the plant's
 * modules and runs the process. Most failures become an ERROR header response, and the nested
 * session is ended in a finally only if it was started.
 */
package obvatia.bl.webservice;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.blweb.InterfaceBOSBasicWebSrvNoInit;
import obvatia.bl.webservice.errors.ErrorMessages;
import obvatia.bl.webservice.process.ProcessCheckUser;
import obvatia.bl.webservice.process.ProcessCustomer;
import obvatia.bl.webservice.process.ProcessDepartment;
import obvatia.bl.webservice.process.ProcessDistributionPoint;
import obvatia.bl.webservice.process.ProcessFactory;
import obvatia.bl.webservice.process.ProcessProductsSoilCount;
import obvatia.bl.webservice.process.ProcessTransferSoil;
import obvatia.bl.webservice.process.WebServiceProcess;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.util.ABSSystemUtils;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ABSServiceResponse;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ObjectFactory;

import java.io.IOException;
import java.util.concurrent.Semaphore;

import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshalException;

public class ProcessRequestHelper {


	/**
	 * Holds the latest response. executeRequest writes it on success and in each handled error
	 * branch, then returns it through getWebServiceResponse, so the field and the returned value
	 * match.
	 */
	private WebServiceResponse webServiceResponse = null;
	private Session session = null;
	private WebServiceRequest  webServiceRequest = null;
	/**
	 * A single permit shared by all instances, so only one thread at a time checks and fills the
	 * printing engine's report-server clusters.
	 */
	private static Semaphore lock = new Semaphore(1);


	public ProcessRequestHelper(Session session, WebServiceRequest  webServiceRequest) {
		this.session = session;
		this.webServiceRequest = webServiceRequest;
	}


	/**
	 * Errors caught here go into the response body with code "Error", while executeRequest puts
	 * its errors into the header XML.
	 */
	private WebServiceResponse processWebServiceRequest()  {

		ABSSystemUtils.tryToRunGc();
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(null);
		webServiceResponse = new WebServiceResponse();

		try {

			// Checked before any parsing, so a request arriving during startup is refused without
			// touching the printing engine or sessions.
			if (ServerMgr.getInstance().getServerState() != ServerMgr.STATE_RUNNING) {
				throw new AbsWebServiceProcessCreationException("Server does not started (yet). Server state = " + ServerMgr.getInstance().getServerState());
			}


			webServiceResponse  = executeRequest(session, webServiceRequest, proxyPL);

		} catch (Exception e) {
			// Reached for a server that is not running, for a creation exception rethrown by
			// executeRequest, for a header that fails to parse (parsing runs outside
			// executeRequest's try), and for failures inside executeRequest's own catch blocks.
			ObjectFactory objFactory = new ObjectFactory();
			ABSServiceResponse msgResponse = objFactory.createABSServiceResponse();
			msgResponse.setCode("Error");
			msgResponse.setMessage(e.getMessage());
			webServiceResponse.setWebServiceResponse(msgResponse);
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
		}

		ABSSystemUtils.tryToRunGc();

		return webServiceResponse;

	}


	private WebServiceResponse executeRequest(Session session, WebServiceRequest  webServiceRequest, ProxyCallbackProgressListener proxyPL) throws Exception {
		
		String jaxbContext = ABSServiceHeader.class.getPackage().getName();
		// Parsed before the try, so a malformed header is not answered with ABS007 but fails up to
		// processWebServiceRequest. It also means msgHeader is non-null in every catch below,
		// because reaching the try needs getFunction to succeed.
		ABSServiceHeader msgHeader = (ABSServiceHeader) WebServiceProcess.convertXMLToObject(jaxbContext, (String) webServiceRequest.getWebServiceHeaderRequest());
		// Stored on the request because the factory lookup, the module check and the empty-body
		// choice all read the function back from it.
		webServiceRequest.setFunction(msgHeader.getFunction());

		
		Session webServiceSession = null;
		String msgError = "";
		boolean nestedSessionStarted = false;
		WebServiceProcess webServiceProcess = null;

		try {

	
			boolean acquired = false;
			try {
				// If the wait is interrupted, the flag is restored and the setup is skipped, so the
				// request continues without the one-time setup.
				lock.acquire();
				acquired = true;
				PrintingEngineManager.getInstance().setAppServer(AppServer.getInstance());
				// setAppServer runs on every request, but the cluster list is built and settings
				// are read only while the clusters are still null. Holding the semaphore stops two
				// first requests from both doing it.
				if (PrintingEngineManager.getInstance().getAllReportServerClusters() == null) {
					PrintingEngineManager.getInstance().setAllReportServerClusters(AppServer.getInstance().buildListOfReportServers());
		 			PrintingEngineManager.getInstance().readSystemSettings();
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} finally {
				// An interrupted acquire holds no permit, and releasing anyway would add a second
				// permit and let two threads in at once.
				if (acquired)
					lock.release();
			}
			   
			// create Session
			webServiceSession = WebServiceProcess.createWebServiceSession(session, session.getWorkstation().getCode());
			webServiceSession.setSysUserProfile(session.getSysUserProfile());

			AppServer.startNestedSession(webServiceSession);
			// Set right after the start succeeds, so the finally ends only a nested session that
			// actually began.
			nestedSessionStarted = true;
			
			webServiceProcess = ProcessFactory.getInstance().createProcess(webServiceRequest.getFunction());
			// An unknown function becomes a creation exception. The catch below rethrows it
			// instead of building an ABS999 header.
			if (webServiceProcess == null) {
				throw new AbsWebServiceProcessCreationException("Could not find webServiceProcess for function: " + webServiceRequest.getFunction());
			}
			
			// decide if xml files need to be encoded
			webServiceProcess.setEncodeXML(webServiceRequest.getEncodeXML());

			// The module check uses the caller's plant; a refusal raises ABS008 with that plant's
			// code and id as the extra text.
			if (!moduleAvailability(webServiceRequest.getFunction(), session)) {
				throw new ABSWebServiceException("ABS008", "", " code = " +session.getCurrentBusinessUnit().getPlant().getCode() + ", id = "+session.getCurrentBusinessUnit().getPlant().getID());
			}


			webServiceResponse = webServiceProcess.doExecute(webServiceSession, proxyPL, webServiceRequest);

			
		} catch (UnmarshalException ue) {
			// Unmarshalling errors from inside the process, such as in the request body, are
			// answered with ABS007 and the JAXB linked exception in the text.
			jaxbContext = ABSServiceResponse.class.getPackage().getName();
			ABSServiceResponse msgResponse = getMsgErrorResponse(msgHeader.getMessageID(), "ERROR", "ABS007", "XML request is not correct, please check against XSD! " + " \n Message :" + ue.getMessage()+ "\n LinkedException :" +ue.getLinkedException());
			ExceptionHandlerServer.handleWithLogOnly(ue, "Parsing error "+ msgResponse);
			webServiceResponse = new WebServiceResponse();
			webServiceResponse.setWebServiceHeaderResponse(WebServiceProcess.convertObjectToXML(jaxbContext, msgResponse));


		} catch (ABSWebServiceException exABS) { 
			jaxbContext = ABSServiceResponse.class.getPackage().getName();
			// The exception message is an error code. It is looked up in ErrorMessages and
			// followed by the additional text, and the body is set to the function's empty XML so
			// callers still receive a well-formed body.
			msgError = ErrorMessages.getInstance().getMessage(exABS.getMessage()) + " " + exABS.getAditionalErrorMessage();
			ABSServiceResponse msgResponse = getMsgErrorResponse(msgHeader.getMessageID(),"ERROR", exABS.getMessage(), msgError);
			webServiceResponse = new WebServiceResponse();
			webServiceResponse.setWebServiceHeaderResponse(WebServiceProcess.convertObjectToXML(jaxbContext, msgResponse));
			webServiceResponse.setWebServiceResponse(getObjNULToXml(webServiceRequest.getFunction()));

			InterfaceBOSBasicWebSrvNoInit interfaceBasicWS = Main.getBean(InterfaceBOSBasicWebSrvNoInit.class);
			// The error is also written through the web-service log bean, using the same code,
			// additional text and body XML as the response.
			interfaceBasicWS.setWebServiceLogAndMessageResponse(msgHeader, exABS.getMessage(), exABS.getAditionalErrorMessage(), "ERROR", (String) webServiceResponse.getWebServiceResponse());


	} catch (AbsWebServiceProcessCreationException awpce) {
			// Rethrown unchanged so processWebServiceRequest reports it as an "Error" body instead
			// of an ABS999 header.
			throw awpce;

	} catch (Exception ex) {
			jaxbContext = ABSServiceResponse.class.getPackage().getName();
			// Any other failure becomes ABS999 and is logged twice, once with the built response
			// and once with the plain message.
			ABSServiceResponse msgResponse = getMsgErrorResponse(msgHeader.getMessageID(), "ERROR", "ABS999", "Error when processing xml... \n Message :" + ex.getMessage()); 
			ExceptionHandlerServer.handleWithLogOnly(ex, "Parsing error "+	msgResponse);
			webServiceResponse = new WebServiceResponse();
			webServiceResponse.setWebServiceHeaderResponse(WebServiceProcess.convertObjectToXML(jaxbContext, msgResponse));
			ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());

	} finally {

			if (nestedSessionStarted) {
				AppServer.endNestedSession();
			}

		}
		
		
		return getWebServiceResponse();
		
	}
	
	
	/**
	 * Public entry point; it returns nothing, and the caller reads the result with
	 * getWebServiceResponse afterwards.
	 */
	public void runWebService() {
		try {
			webServiceResponse  = processWebServiceRequest();
		} catch (Exception e) {
			// if there are any errors than should get at this point... else look into webServiceResponse !
			   ExceptionHandlerServer.addToLog(e.getMessage());
		}
	}
	
	
	public WebServiceResponse getWebServiceResponse() { 
			return webServiceResponse;
	}
	
	
	/**
	 * Fills the four fields that every error header in executeRequest uses.
	 */
	private ABSServiceResponse getMsgErrorResponse(String messageID, String responceCode, String code, String message) {
		ObjectFactory objFactory = new ObjectFactory();
		ABSServiceResponse msgResponse = objFactory.createABSServiceResponse();
		
		msgResponse.setMessageID(messageID);
		msgResponse.setResponseCode(responceCode);
		msgResponse.setCode(code);
		msgResponse.setMessage(message);
		
		return msgResponse;
	}
	
	
	
	/**
	 * Starts at true, so a function not listed here needs no module. CUSTOMER needs WS_CUSTOMER or
	 * WS_COUNTFRAME, DEPARTMENT and DISTRIBUTIONPOINT need WS_DEPARTMENT or WS_COUNTFRAME, and the
	 * other three need WS_COUNTFRAME. For example, DISTRIBUTIONPOINT with only WS_COUNTFRAME fails
	 * the first check, passes the fallback and is allowed.
	 */
	private boolean moduleAvailability(String functionID, Session session) {
		Plant plant = session.getCurrentBusinessUnit().getPlant();
		boolean moduleAvailable = true;
		

		if (functionID.equals("CUSTOMER")) {
			moduleAvailable = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.WS_CUSTOMER);

			if (!moduleAvailable) {
				moduleAvailable = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.WS_COUNTFRAME);
			}

		}
		
		if (functionID.equals("DEPARTMENT")) {
			moduleAvailable = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.WS_DEPARTMENT);

			if (!moduleAvailable) {
				moduleAvailable = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.WS_COUNTFRAME);
			}

		}
		
		if (functionID.equals("DISTRIBUTIONPOINT")) {
			
			moduleAvailable = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.WS_DEPARTMENT);

			if (!moduleAvailable) {
				moduleAvailable = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.WS_COUNTFRAME);
			}
		}

		if (functionID.equals("CHECKUSER")) {
			moduleAvailable = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.WS_COUNTFRAME);
		}

		if (functionID.equals("PRODUCTSSOILCOUNT")) {
			moduleAvailable = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.WS_COUNTFRAME);
		}

		if (functionID.equals("TRANSFERSOIL")) {
			moduleAvailable = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.WS_COUNTFRAME);
		}

		return moduleAvailable;
	}	

	
	
	/**
	 * Returns the function's XML built from a null object, or an empty string for functions not
	 * listed here.
	 */
	private String getObjNULToXml(String functionID) throws JAXBException, IOException {
		String response = "";

		if (functionID.equals("CUSTOMER")) {
			response = ProcessCustomer.convertNULLToXML();
		}

		if (functionID.equals("CHECKUSER")) {
			response = ProcessCheckUser.convertUserToXML(null);
		}
		
		if (functionID.equals("DISTRIBUTIONPOINT")) {
			response =  ProcessDistributionPoint.convertToXML(null, false);
		}

		if (functionID.equals("PRODUCTSSOILCOUNT")) {
			response =  ProcessProductsSoilCount.convertObjToXML(null);
		}

		if (functionID.equals("TRANSFERSOIL")) {
			response =  ProcessTransferSoil.convertObjToXML(null);
		}
		
		if (functionID.equals("DEPARTMENT")) {
			response =  ProcessDepartment.convertToXML(null, false);
		}
		
		
		
		
		return response;
	}
	

	
	
	/**
	 * A private checked exception for failures before processing starts, which executeRequest lets
	 * through unwrapped.
	 */
	private static final class AbsWebServiceProcessCreationException extends Exception {
		AbsWebServiceProcessCreationException(String message) {
			super(message);
		}
	}
	
	
	
	
}
