/*
 * Base class for web service processes: subclasses implement doExecute. The static helpers here
 * pass XML marshalling on to WebServiceProcessCommon and WebServiceProcessHelper, and pack or
 * unpack strings as zip plus Base64. Per-call sessions are built from a static cache keyed by web
 * service code. The first request for a code loads a session inside a nested session, and later
 * requests reuse it. createWebServiceSession copies the cached business unit, workstation, user
 * profile and plant department onto a fresh dummy session.
 */
package obvatia.bl.webservice.process;

import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.StringZipper;
import obvatia.bl.webservice.WebServiceRequest;
import obvatia.bl.webservice.WebServiceResponse;
import obvatia.bl.webservices.WebservicesMgr;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ExceptionHandler;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ABSServiceResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBException;

public abstract class WebServiceProcess extends WebServiceProcessCommon {
  /**
   * Shared by all subclasses and threads, and reached only through the synchronized
   * getSessionFromCache. The shown code never removes entries.
   */
  private static Map<String, Session> cachedSessions = new HashMap<String, Session>();

  public abstract WebServiceResponse doExecute(Session session, ProxyCallbackProgressListener proxyPL, WebServiceRequest webServiceRequest)
      throws Exception;

  public static Object convertXMLToObject(String jaxbContextLocation, String message) throws Exception {
    // Unmarshalling uses the server error log from ExceptionHandlerServer.
    return WebServiceProcessCommon.convertXMLToObject(ExceptionHandlerServer.getErrorLog(), jaxbContextLocation, message);
  }

  public static String convertObjectToXML(String jaxbContext, Object request, Class classRequest) throws IOException, JAXBException {
    // Whether the XML is encoded is decided by isEncodeXML().
    return WebServiceProcessHelper.convertObjectToXML(jaxbContext, request, isEncodeXML(), classRequest);
  }
  
  public static String addEmptyXmlnsToABSServiceResponseXmlElements(String absServiceResponse, String textToReplace, String textToReplaceWith) {
    return WebServiceProcessHelper.addEmptyXmlnsToABSServiceResponseXmlElements(absServiceResponse, textToReplace, textToReplaceWith);
  }

  public static String convertObjectToXML(String jaxbContext, Object request, String charSet, boolean saveTest) throws IOException, JAXBException {
    return WebServiceProcessHelper.convertObjectToXML(jaxbContext, request, charSet, saveTest);
  }

  /**
   * A null input is returned as it is. Otherwise the string is zipped using the given charset, and
   * the bytes are encoded with the standard Base64 encoder.
   */
  public static String zipAndEncode(String decodedUnzipped, String charSetName) throws IOException {
    if(decodedUnzipped != null) {
        byte[] zipped = null;
        zipped = StringZipper.zipStringToBytes(decodedUnzipped, charSetName);
        return Base64.getEncoder().encodeToString(zipped);
    }
    else
        return decodedUnzipped;
    
  }

  public static String decodeAndUnzip(String encodedZipped) {
    if(encodedZipped != null) {
        return base64DecryptAndUnzip(encodedZipped);
    }
    else
        return encodedZipped;
    
  }

  /**
   * Accepts several Base64 chunks joined together, each ending in its own padding. It splits at
   * "==" and then at "=". Each piece is re-padded to a multiple of 4, decoded, and appended, and
   * the joined bytes are unzipped as one. For example, a piece of length 10 gets "==", length 11
   * gets "=", and length 12 gets nothing. A piece of length 9 gets no padding, and the decoder's
   * IllegalArgumentException is not caught here.
   */
  public static String base64DecryptAndUnzip(String input) {
      //The input string could be too long, e.g. too many "=" at the end (depending on how many
      //characters are padded to the base64 encoded chars sequence)
      String inputsWith2Equals[] = input.split("==");
      
      try(ByteArrayOutputStream byteStream = new ByteArrayOutputStream()) {        
          int nrEqualsToAppend;
          for(int i = 0; i < inputsWith2Equals.length; i++) {
              String inputsWith1Equal[] = inputsWith2Equals[i].split("=");              
              for(int j = 0; j < inputsWith1Equal.length; j++) {
                  nrEqualsToAppend = 4 - (inputsWith1Equal[j].length() % 4);
                  if(nrEqualsToAppend == 1 || nrEqualsToAppend == 2)
                      inputsWith1Equal[j] = nrEqualsToAppend == 2 ? inputsWith1Equal[j] + "==" : inputsWith1Equal[j] + "=";
                  
                  byteStream.write(Base64.getDecoder().decode(inputsWith1Equal[j]));
              }
          }                
      
          // An IOException from decoding or unzipping is only logged, and the method then returns
          // "".
          return StringZipper.unzipStringFromBytes(byteStream.toByteArray());
          
      } catch (IOException e) {
          ExceptionHandler.handleWithLogOnly(e, e.getMessage());
      }
      
      return "";      
  }

  
  public ABSServiceHeader getHeader(WebServiceRequest webServiceRequest) throws Exception {
    String jaxbContext = ABSServiceHeader.class.getPackage().getName();
    return (ABSServiceHeader) convertXMLToObject(jaxbContext, (String) webServiceRequest.getWebServiceHeaderRequest());

  }

  /**
   * The body string is stored unchanged, and only the header object is marshalled to XML.
   */
  public WebServiceResponse getWebServResponse(String response, ABSServiceResponse msgHeaderResponse) throws Exception {
    WebServiceResponse webServiceResponse = new WebServiceResponse();
    webServiceResponse.setWebServiceResponse(response);

    // convert the java object to XML
    String jaxbContext = ABSServiceResponse.class.getPackage().getName();
    webServiceResponse.setWebServiceHeaderResponse(convertObjectToXML(jaxbContext, msgHeaderResponse));
    return webServiceResponse;
  }

  public Object getObjectBodyRequest(String contextName, WebServiceRequest webServiceRequest) throws Exception {
    return convertXMLToObject(contextName, (String) webServiceRequest.getWebServiceRequest());
  }

  /**
   * Being synchronized makes concurrent calls for the same code load only once. A load that yields
   * null is stored as null, which get treats like a missing key, so the next call for that code
   * loads again.
   */
  private synchronized static Session getSessionFromCache(Session session, String wsCode) throws ServerArchipelException {
    Session cachedSession = cachedSessions.get(wsCode);

    if (cachedSession == null) {
      cachedSession = loadSessionInfoForWebServiceCalls(session, wsCode);
      cachedSessions.put(wsCode, cachedSession);
    }
    
    return cachedSession;
  }

  // create a dummy session based on the cached session for the given web service code
  public static Session createWebServiceSession(Session session, String wsCode) throws ServerArchipelException {
    // The cached session is not handed out directly; it serves as a template for a new dummy
    // session on each call.
    Session cachedSession = getSessionFromCache(session, wsCode);

    Session webserviceSession = AppServer.getInstance().createNewDummySessionFromSession(cachedSession);
    webserviceSession.setBusinessUnit(cachedSession.getCurrentBusinessUnit());
    webserviceSession.setWorkstation(cachedSession.getWorkstation());
    webserviceSession.setSysUserProfile(cachedSession.getSysUserProfile());

    // This line requires the cached session's workstation and its plant department to be present.
    webserviceSession.setCurrentPlantDepartmentID(cachedSession.getWorkstation().getPlantDepartment().getID());

    return webserviceSession;
  }

  private static Session loadSessionInfoForWebServiceCalls(Session session, String wsCode) throws ServerArchipelException {
    Session webserviceSession = null;

    try {
      // The nested session opened here is closed in the finally block, so endNestedSession runs on
      // success, on a handled exception, and on the early return. Any exception is passed to
      // ExceptionHandlerServer.handle, and null is returned.
      AppServer.startNestedSession(session);
      WebservicesMgr mgr = Main.getBean(WebservicesMgr.class);

      webserviceSession = mgr.createAndLoadWebServiceSession(session, wsCode);
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
      return webserviceSession;
    }

    finally {
      AppServer.endNestedSession();
    }

    return webserviceSession;
  }
}
