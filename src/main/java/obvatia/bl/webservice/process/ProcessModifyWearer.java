/*
 * Handles a modify-wearer web service call by reading the request body and the header XML, then
 * turning the body into a Wearer. That Wearer carries optional personal-field changes and up to
 * three employment changes, tagged 'I', 'U' and 'D'. It is passed, together with the header
 * fields, to InterfaceBOSWebSrvWearer.modifyWearer. The string that call returns becomes the
 * response body. The response header is marshalled afterwards from the same bean's
 * getABSServerResponse. The doModifyWearer field is set as a side effect of the conversion, so the
 * conversion must run before that field is read.
 */
package obvatia.bl.webservice.process;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.InterfaceBOSWebSrvWearer;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.WebServiceRequest;
import obvatia.bl.webservice.WebServiceResponse;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ABSServiceResponse;
import obvatia.webservice.generated.xmlbindings.modifywearerrequest.AddWearerEmployment;
import obvatia.webservice.generated.xmlbindings.modifywearerrequest.DeleteWearerEmployment;
import obvatia.webservice.generated.xmlbindings.modifywearerrequest.ModifyWearer;
import obvatia.webservice.generated.xmlbindings.modifywearerrequest.ModifyWearerEmployment;
import obvatia.webservice.generated.xmlbindings.modifywearerrequest.ModifyWearerRequest;
import obvatia.webservice.generated.xmlbindings.modifywearerresponse.ModifyWearerResponse;
import obvatia.webservice.generated.xmlbindings.modifywearerresponse.ObjectFactory;

import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.bind.JAXBException;

public class ProcessModifyWearer extends WebServiceProcess {
  /**
   * Becomes true only when the request contains a ModifyWearer block, and it is then passed on to
   * the modifyWearer call. Nothing in this class resets it to false.
   */
  protected boolean doModifyWearer = false;
  Boolean changedDummyForPool;
  
  /**
   * Fetched from Main.getBean at the start of each doExecute. It is shared by the modifyWearer
   * call and the later read of the response header.
   */
  InterfaceBOSWebSrvWearer interfaceBOSWearer;

  @Override
  public WebServiceResponse doExecute(Session session, ProxyCallbackProgressListener proxyPL, WebServiceRequest webServiceRequest)
      throws Exception {
    WebServiceResponse webServiceResponse = new WebServiceResponse();
    // Must be assigned before modifyWearer and getABSServerResponse use it further down.
    interfaceBOSWearer = Main.getBean(InterfaceBOSWebSrvWearer.class);
    
    //-- convert the input XML to java object
    String jaxbContext = ModifyWearerRequest.class.getPackage().getName();
    // The request body and the header are each unmarshalled with a JAXB context named after the
    // package of their generated binding class.
    ModifyWearerRequest modifyWearerRequest
      = (ModifyWearerRequest) convertXMLToObject(jaxbContext, (String) webServiceRequest.getWebServiceRequest());

    jaxbContext = ABSServiceHeader.class.getPackage().getName();
    ABSServiceHeader msgHeader = (ABSServiceHeader) convertXMLToObject(jaxbContext, (String) webServiceRequest.getWebServiceHeaderRequest());
    // The function from the header is copied onto the request object.
    webServiceRequest.setFunction(msgHeader.getFunction());

    // modifyWearer runs before the header response is built, so getABSServerResponse is read only
    // after the call.
    webServiceResponse.setWebServiceResponse(modifyWearer(msgHeader, modifyWearerRequest));

    jaxbContext = ABSServiceResponse.class.getPackage().getName();
    webServiceResponse.setWebServiceHeaderResponse(convertObjectToXML(jaxbContext, interfaceBOSWearer.getABSServerResponse()));

    return webServiceResponse;
  }

  /**
   * Builds a ModifyWearerResponse listing the ID of each employment of the wearer, in the
   * collection's iteration order. A null employment collection produces a response with no
   * WearerEmployment elements.
   */
  public static String convertWearerToXML(Wearer wearer)  throws JAXBException, IOException {
    String jaxbContext = ModifyWearerResponse.class.getPackage().getName();
    ObjectFactory objFactory = new ObjectFactory();
    ModifyWearerResponse wearerResponse = objFactory.createModifyWearerResponse();
    if(wearer.getWearerEmployments() != null) {
      Iterator itWE = wearer.getWearerEmployments().iterator();
      //No need to sort these WearerEmployments
      while(itWE.hasNext()) {
        WearerEmployment wEmpl = (WearerEmployment) itWE.next();
        wearerResponse.getWearerEmployment().add(wEmpl.getID());
      }
    }
    String convertedToXML = convertObjectToXML(jaxbContext, wearerResponse);
    //The child <WearerEmployment> elements get an explicit empty xmlns attribute
    convertedToXML = addEmptyXmlnsToABSServiceResponseXmlElements(convertedToXML, "<WearerEmployment>", "<WearerEmployment xmlns=" + "\"\"" + ">");

    return convertedToXML;
  }

  private String modifyWearer(ABSServiceHeader msgHeader, ModifyWearerRequest modifyWearerRequest)
      throws ServerArchipelException, JAXBException {
    // Java evaluates arguments left to right, so convertXMLToPersistentObject runs first. It sets
    // doModifyWearer before that field is read as a later argument of the same call.
    return interfaceBOSWearer.modifyWearer((Wearer) convertXMLToPersistentObject(modifyWearerRequest), msgHeader.getMessageID(),
        msgHeader.getFunction(), msgHeader.getApplication(), msgHeader.getCustomer(), msgHeader.getWebuser(),
        doModifyWearer, changedDummyForPool);
  }

  /**
   * A null input returns null. Otherwise the Wearer is identified only by a new Customer with the
   * request's customer number and by the wearer number. Employment changes are appended in a fixed
   * order: add, modify, delete.
   */
  protected PersistentObject convertXMLToPersistentObject(Object webSrvObject) {
    if (webSrvObject == null)
      return null;

    ModifyWearerRequest modifyWearerRequest = (ModifyWearerRequest) webSrvObject;
    Wearer wearer = new Wearer();
    wearer.setCustomer(new Customer());
    wearer.getCustomer().setNumber(modifyWearerRequest.getCustomerNumber());
    wearer.setWearerNumber(modifyWearerRequest.getWearerNumber());
    ModifyWearer modifyWearer = modifyWearerRequest.getModifyWearer();
    // Without a ModifyWearer block, no personal field is set and doModifyWearer keeps its current
    // value.
    if(modifyWearer != null) {
      doModifyWearer = true;
      // The text fields go through ABSStringUtils.substr with fixed limits: 40, 20, 40, 24, 10,
      // and 300 for the remark.
      wearer.setFullName(ABSStringUtils.substr(modifyWearer.getFullName(), 40));
      wearer.setSearchName(ABSStringUtils.substr(modifyWearer.getSearchName(), 20));
      wearer.setEmblemName(ABSStringUtils.substr(modifyWearer.getEmblemName(), 40));
      wearer.setFirstName(ABSStringUtils.substr(modifyWearer.getFirstName(), 24));

      wearer.setCustomerEmployeeNumber(ABSStringUtils.substr(modifyWearer.getCustomerEmployeeNumber(), 10));
      // An absent DummyForPool element is treated as false.
      wearer.setDummyForPool(modifyWearer.isSetDummyForPool() ? modifyWearer.isDummyForPool().booleanValue() : false);
      wearer.setRemark(ABSStringUtils.substr(modifyWearer.getRemark(), 300));
      
      // Sex defaults to a blank. Only an exact "F" or "M" replaces it, so a value such as "f" or
      // "X" stays blank.
      wearer.setSex(' ');
      if(modifyWearer.getGender() != null) {
        if("F".equals(modifyWearer.getGender()))
          wearer.setSex('F');
        else
          if("M".equals(modifyWearer.getGender()))
            wearer.setSex('M');
      }       
      
      // Year, month and day are required, and each missing time part counts as 0. For example,
      // hours absent and minutes 30 give 00:30:00.000. The timestamp's milliseconds are then
      // wrapped in a java.sql.Date. An absent DateActive sets the date to null.
      if(modifyWearer.getDateActive() != null) {
        Timestamp tsDA = ABSDateUtils.getTimestamp(modifyWearer.getDateActive().getYear().intValue(), 
            modifyWearer.getDateActive().getMonth().intValue(), modifyWearer.getDateActive().getDay().intValue(), 
            modifyWearer.getDateActive().getHours() == null ? 0 : modifyWearer.getDateActive().getHours().intValue(),
                modifyWearer.getDateActive().getMinutes() == null ? 0 : modifyWearer.getDateActive().getMinutes().intValue(), 
                modifyWearer.getDateActive().getSeconds() == null ? 0 : modifyWearer.getDateActive().getSeconds().intValue(), 
                modifyWearer.getDateActive().getMilliseconds() == null ? 0 : modifyWearer.getDateActive().getMilliseconds().intValue());
        wearer.setDateActive(new Date(tsDA.getTime()));        
      }
      else
        wearer.setDateActive(null);
    }

    AddWearerEmployment addWearerEmployment = modifyWearerRequest.getAddWearerEmployment();
    if(addWearerEmployment != null) {
      // The employments list is created by whichever of the three blocks runs first. Each block
      // adds one entry, so a request yields at most three.
      if(wearer.getWearerEmployments() == null)
        wearer.setWearerEmployments(new ArrayList<WearerEmployment>());
      WearerEmployment we = new WearerEmployment();
      we.setDbFlag('I');
      if(addWearerEmployment.getSequenceNumber() != null) 
        we.setSequenceNumber(addWearerEmployment.getSequenceNumber().shortValue());
        
      // For an add, the distribution point and department are always created from the request
      // numbers, whatever those numbers are.
      we.setDistributionPoint(new DistributionPoint());
      we.getDistributionPoint().setDistributionPointNumber(addWearerEmployment.getDistributionPointNumber());
      we.getDistributionPoint().setDepartment(new Department());
      we.getDistributionPoint().getDepartment().setNumber(addWearerEmployment.getDepartmentNumber());
      
      // The delivery point, function and locker are attached only when their text is non-blank
      // after trim. Otherwise the delivery point is set to null and the other two are left unset.
      if(addWearerEmployment.getDeliveryPoint() != null && ! "".equals(addWearerEmployment.getDeliveryPoint().trim())) {
        we.setDeliveryPoint(new DeliveryPoint());
        we.getDeliveryPoint().setCode(addWearerEmployment.getDeliveryPoint());
      }
      else
        we.setDeliveryPoint(null);

      if(addWearerEmployment.getWearerFunctionCode() != null && ! "".equals(addWearerEmployment.getWearerFunctionCode().trim())) {          
        we.setWearerFunction(new WearerFunction());
        we.getWearerFunction().setCode(addWearerEmployment.getWearerFunctionCode());
      }        

      if(addWearerEmployment.getLocker() != null && ! "".equals(addWearerEmployment.getLocker().trim())) {
        we.setLocker(new Locker());
        // The bank is copied alongside the locker without a check of its own.
        we.getLocker().setBank(addWearerEmployment.getBank());
        we.getLocker().setLocker(addWearerEmployment.getLocker());
      }        

      // The dispenser code is compared to "" without trimming, so a whitespace-only code still
      // creates a GarmentDispenser.
      if(addWearerEmployment.getGarmentDispenserCode() != null && ! "".equals(addWearerEmployment.getGarmentDispenserCode())) {
        we.setGarmentDispenser(new GarmentDispenser());
        we.getGarmentDispenser().setCode(addWearerEmployment.getGarmentDispenserCode());
      } 

      we.setCardNumber(ABSStringUtils.substr(addWearerEmployment.getCardNumber(), 24));
      if(addWearerEmployment.getDispenseCredit() != null)
        we.setDispenseCredit(addWearerEmployment.getDispenseCredit().intValue());

      wearer.getWearerEmployments().add(we);
    }

    ModifyWearerEmployment modifyWearerEmployment = modifyWearerRequest.getModifyWearerEmployment();
    if(modifyWearerEmployment != null) {
      if(wearer.getWearerEmployments() == null)
        wearer.setWearerEmployments(new ArrayList<WearerEmployment>());
      WearerEmployment we = new WearerEmployment();
      we.setDbFlag('U');
      if(modifyWearerEmployment.getSequenceNumber() != null) 
        we.setSequenceNumber(modifyWearerEmployment.getSequenceNumber().shortValue());
      
      // A distribution point or department number that is unset or equal to 0 is treated as not
      // given.
      if(modifyWearerEmployment.isSetDistributionPointNumber() && modifyWearerEmployment.getDistributionPointNumber() != 0) {
        we.setDistributionPoint(new DistributionPoint());
        we.getDistributionPoint().setDistributionPointNumber(modifyWearerEmployment.getDistributionPointNumber());
      }
      if(modifyWearerEmployment.isSetDepartmentNumber() && modifyWearerEmployment.getDepartmentNumber() != 0) {
        if(we.getDistributionPoint() == null)
          we.setDistributionPoint(new DistributionPoint(-1)); //negative value --> placeholder DistributionPoint that only carries the Department
        we.getDistributionPoint().setDepartment(new Department());
        we.getDistributionPoint().getDepartment().setNumber(modifyWearerEmployment.getDepartmentNumber());
      }

      
      // There are three outcomes for the delivery point. A non-blank code gives a DeliveryPoint
      // with that code. A blank but explicitly set element gives the DeliveryPoint(-1) marker. An
      // unset element leaves the delivery point null.
      if(modifyWearerEmployment.getDeliveryPoint() != null && ! "".equals(modifyWearerEmployment.getDeliveryPoint().trim())) {
        we.setDeliveryPoint(new DeliveryPoint());
        we.getDeliveryPoint().setCode(modifyWearerEmployment.getDeliveryPoint());
      }
      else
        if(modifyWearerEmployment.isSetDeliveryPoint())
          we.setDeliveryPoint(new DeliveryPoint(-1)); //negative value --> marks that the DeliveryPoint was explicitly set empty

      if(modifyWearerEmployment.getWearerFunctionCode() != null && ! "".equals(modifyWearerEmployment.getWearerFunctionCode().trim())) {          
        we.setWearerFunction(new WearerFunction());
        we.getWearerFunction().setCode(modifyWearerEmployment.getWearerFunctionCode());
      }        

      if(modifyWearerEmployment.getLocker() != null && ! "".equals(modifyWearerEmployment.getLocker().trim())) {
        we.setLocker(new Locker());
        we.getLocker().setBank(modifyWearerEmployment.getBank());
        we.getLocker().setLocker(modifyWearerEmployment.getLocker());
      }        
      else
        modifyWearerEmployment.setLocker(null); //An empty Locker in the request is cleared

      if(modifyWearerEmployment.getGarmentDispenserCode() != null && ! "".equals(modifyWearerEmployment.getGarmentDispenserCode())) {
        we.setGarmentDispenser(new GarmentDispenser());
        we.getGarmentDispenser().setCode(modifyWearerEmployment.getGarmentDispenserCode());
      }
      else
        modifyWearerEmployment.setGarmentDispenserCode(null); //An empty GarmentDispenser code in the request is cleared

      we.setCardNumber(ABSStringUtils.substr(modifyWearerEmployment.getCardNumber(), 24));
      if(modifyWearerEmployment.getDispenseCredit() != null)
        we.setDispenseCredit(modifyWearerEmployment.getDispenseCredit().intValue());

      wearer.getWearerEmployments().add(we);
    }

    DeleteWearerEmployment deleteWearerEmployment= modifyWearerRequest.getDeleteWearerEmployment();
    if(deleteWearerEmployment != null) {
      if(wearer.getWearerEmployments() == null)
        wearer.setWearerEmployments(new ArrayList<WearerEmployment>());
      WearerEmployment we = new WearerEmployment();
      // A delete carries only the 'D' flag and the sequence number, if one was given.
      we.setDbFlag('D');
      if(deleteWearerEmployment.getSequenceNumber() != null) 
        we.setSequenceNumber(deleteWearerEmployment.getSequenceNumber().shortValue());
      wearer.getWearerEmployments().add(we);
    }

    
    return wearer;
  }  
  

}
