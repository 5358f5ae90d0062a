/*
 * Handles an add-wearer web service call. doExecute unmarshals the request body and header, and
 * convertXMLToPersistentObject recursively turns the bound wearer tree into business objects. The
 * wearer and several header fields then go to the back office interface, whose string result
 * becomes the response body. The response header is marshalled afterwards from that same interface
 * object. The static convertWearerToXML builds the add-wearer response XML from a stored wearer,
 * reporting its IDs, first work orders and inventory IDs.
 */
package obvatia.bl.webservice.process;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Season;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.InterfaceBOSWebSrvWearer;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.WebServiceRequest;
import obvatia.bl.webservice.WebServiceResponse;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ABSServiceResponse;
import obvatia.webservice.generated.xmlbindings.addwearerrequest.AddWearerRequest;
import obvatia.webservice.generated.xmlbindings.addwearerrequest.Modification;
import obvatia.webservice.generated.xmlbindings.addwearerresponse.AddWearerResponse;
import obvatia.webservice.generated.xmlbindings.addwearerresponse.ObjectFactory;
import obvatia.webservice.generated.xmlbindings.workorderrequesttype.WorkOrderRequestType;

import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.bind.JAXBException;

/**
 * Relies on the inherited convertXMLToObject and convertObjectToXML for both unmarshalling and
 * marshalling.
 */
public class ProcessAddWearer extends WebServiceProcess {
	
	// Back office interface used to add the wearer
	InterfaceBOSWebSrvWearer interfaceBOSWearer;
	
	/**
	 * The back office bean is looked up again on every call and stored in the field first, because
	 * addWearer and the final header step both read that field; calling addWearer before this
	 * method has run would find it unset.
	 */
	@Override
	public WebServiceResponse doExecute(Session session, ProxyCallbackProgressListener proxyPL,
			WebServiceRequest webServiceRequest) throws Exception {
		WebServiceResponse webServiceResponse = new WebServiceResponse();
		interfaceBOSWearer = Main.getBean(InterfaceBOSWebSrvWearer.class);
		
		// Convert the request to objects
		String jaxbContext = AddWearerRequest.class.getPackage().getName();
		// The body and the header each need their own JAXB context, named after the package of
		// their generated binding class, so the context string is recomputed before each
		// conversion.
		AddWearerRequest addWearerRequest = (AddWearerRequest) convertXMLToObject(jaxbContext, 
				(String) webServiceRequest.getWebServiceRequest());
		
		jaxbContext = ABSServiceHeader.class.getPackage().getName();
		ABSServiceHeader msgHeader = (ABSServiceHeader) convertXMLToObject(jaxbContext, 
				(String) webServiceRequest.getWebServiceHeaderRequest());

		// The function from the parsed header is copied back onto the request object, so later
		// readers of the request see the function the caller asked for.
		webServiceRequest.setFunction(msgHeader.getFunction());
		
		webServiceResponse.setWebServiceResponse(this.addWearer(msgHeader, addWearerRequest));
		
		// The header response is read from the interface only after addWearer has returned, so it
		// carries whatever state the interface holds after the add.
		jaxbContext = ABSServiceResponse.class.getPackage().getName();
		webServiceResponse.setWebServiceHeaderResponse(convertObjectToXML(jaxbContext, 
				interfaceBOSWearer.getABSServerResponse()));		
		
		return webServiceResponse;
	}

    /*
     * Convert Wearer to XML string
     */
    public static String convertWearerToXML(Wearer addedWearer) throws JAXBException, IOException {
    	// Builds the response through the generated ObjectFactory: the wearer ID and number first,
    	// then one entry per employment in iteration order. A wearer with a null employment
    	// collection yields a response with only those two fields.
    	String jaxbContext = AddWearerResponse.class.getPackage().getName();
    	ObjectFactory objFactory = new ObjectFactory();
    	AddWearerResponse addWearerResponse = objFactory.createAddWearerResponse();
    	addWearerResponse.setWearerID(addedWearer.getID());
    	addWearerResponse.setWearerNumber(addedWearer.getWearerNumber());
    
    	if (addedWearer.getWearerEmployments() != null) {
    		Iterator itWE = addedWearer.getWearerEmployments().iterator();
    		while (itWE.hasNext()) {
    			WearerEmployment wEmpl = (WearerEmployment) itWE.next();
    			obvatia.webservice.generated.xmlbindings.addwearerresponse.WearerEmployment xmlWearerEmpl = objFactory.createWearerEmployment();
    			WorkOrder workOrder = null;
    			// Only the first work order of an employment is reported; with a null or empty
    			// list, the entry has no work order ID or number.
    			if (wEmpl.getWorkOrderList() != null && wEmpl.getWorkOrderList().size() >= 1)
    				workOrder = wEmpl.getWorkOrderList().get(0);
    			
    			xmlWearerEmpl.setWearerEmploymentID(wEmpl.getID());
    			if (workOrder != null) {
    				xmlWearerEmpl.setWorkOrderID(workOrder.getID());
    				xmlWearerEmpl.setWorkOrderNumber(workOrder.getWorkOrderNumber());
    			}
    			
    			// Each inventory of the employment adds its ID to a repeated list, in the
    			// collection's iteration order.
    			if (wEmpl.getWearerInventories() != null) {
    				Iterator itWI = wEmpl.getWearerInventories().iterator();
    				while (itWI.hasNext()) {
    					WearerInventory wi = (WearerInventory) itWI.next();
    					xmlWearerEmpl.getWearerInventoryID().add(wi.getID());
    				}
    			}
    			
    			addWearerResponse.getWearerEmployment().add(xmlWearerEmpl);
    		}
    	}
    
    	String convertedToXML = convertObjectToXML(jaxbContext, addWearerResponse);
    	// After marshalling, each of the three opening tags is passed along with a variant
    	// carrying an empty xmlns attribute, so that, for example, <Wearer_ID> is meant to become
    	// <Wearer_ID xmlns="">.
    	convertedToXML = addEmptyXmlnsToABSServiceResponseXmlElements(convertedToXML, 
				"<WearerNumber>", "<WearerNumber xmlns=\"\">");
    	convertedToXML = addEmptyXmlnsToABSServiceResponseXmlElements(convertedToXML, 
				"<Wearer_ID>", "<Wearer_ID xmlns=\"\">");
    	convertedToXML = addEmptyXmlnsToABSServiceResponseXmlElements(convertedToXML, 
				"<WearerEmployment>", "<WearerEmployment xmlns=\"\">");
		
    	return convertedToXML;
    	
    }
      
	/*
	 * Add a wearer
	 */
	private String addWearer(ABSServiceHeader msgHeader, AddWearerRequest addWearerRequest) throws ServerArchipelException, JAXBException {
		// The request's wearer is converted to a persistent Wearer and passed with the header's
		// message ID, function, application, customer and web user; the back office's returned
		// string is used unchanged as the response body.
		return interfaceBOSWearer.addWearer((Wearer) convertXMLToPersistentObject(addWearerRequest.getWearer()),
				msgHeader.getMessageID(), msgHeader.getFunction(), msgHeader.getApplication(), msgHeader.getCustomer(), msgHeader.getWebuser());
	}
	
	/*
	 * convertXMLToPersistentObject: convert an xml binded wearer request object to a persistent Wearer object for Add A Wearer
	 */
	protected PersistentObject convertXMLToPersistentObject(Object webSrvObject) {
		// Dispatches on the concrete binding type and calls itself for nested parts: a wearer
		// converts its work order request and employments, an employment its inventories, and an
		// inventory its modifications. Referenced entities such as Customer or Product are new
		// objects holding only a code or number.
		if (webSrvObject == null)
			return null;
		if (webSrvObject instanceof obvatia.webservice.generated.xmlbindings.addwearerrequest.Wearer) {
			obvatia.webservice.generated.xmlbindings.addwearerrequest.Wearer wearerWebSrv = 
				(obvatia.webservice.generated.xmlbindings.addwearerrequest.Wearer) webSrvObject;
			Wearer wearer = new Wearer();
			wearer.setCustomer(new Customer());
			wearer.getCustomer().setNumber(wearerWebSrv.getCustomerNumber());
			// A wearer number absent from the request is stored as 0.
			wearer.setWearerNumber(wearerWebSrv.isSetWearerNumber() ? wearerWebSrv.getWearerNumber().longValue() : 0);
			// Each text field goes through ABSStringUtils.substr with its own length: 40 for full
			// and emblem name, 20 for search name, 24 for first name and 10 for employee number.
			wearer.setFullName(ABSStringUtils.substr(wearerWebSrv.getFullName(), 40));
			wearer.setSearchName(ABSStringUtils.substr(wearerWebSrv.getSearchName(), 20));
			// A missing search name falls back to the full name, passed through substr with the
			// search-name length of 20 rather than 40.
			if (wearer.getSearchName() == null)
				wearer.setSearchName(ABSStringUtils.substr(wearerWebSrv.getFullName(), 20));
			wearer.setEmblemName(ABSStringUtils.substr(wearerWebSrv.getEmblemName(), 40));
			wearer.setFirstName(ABSStringUtils.substr(wearerWebSrv.getFirstName(), 24));
			wearer.setCustomerEmployeeNumber(ABSStringUtils.substr(wearerWebSrv.getCustomerEmployeeNumber(), 10));
			// The pool flag and the remark are copied only when the request carries them, so the
			// Wearer keeps its own defaults otherwise.
			if (wearerWebSrv.isSetDummyForPool()) wearer.setDummyForPool(wearerWebSrv.isDummyForPool());
			if (wearerWebSrv.getRemark() != null) wearer.setRemark(ABSStringUtils.substr(wearerWebSrv.getRemark(), 300));
			
			// Sex
			wearer.setSex('M');
			// The sex defaults to 'M' and becomes 'F' only for the exact string "F"; a gender of
			// "f", "female" or null stays 'M'.
			if (wearerWebSrv.getGender() != null && "F".equals(wearerWebSrv.getGender()))
				wearer.setSex('F');
			
			// Date active
			if (wearerWebSrv.getDateActive() != null) {
				// Missing time parts are treated as 0, so a date given with only year, month and
				// day becomes midnight of that day before it is narrowed to a java.sql.Date.
				Timestamp tsDA = ABSDateUtils.getTimestamp(wearerWebSrv.getDateActive().getYear().intValue(), 
						wearerWebSrv.getDateActive().getMonth().intValue(), 
						wearerWebSrv.getDateActive().getDay().intValue(), 
						(wearerWebSrv.getDateActive().getHours() == null) ? 0 : wearerWebSrv.getDateActive().getHours().intValue(), 
						(wearerWebSrv.getDateActive().getMinutes() == null) ? 0 : wearerWebSrv.getDateActive().getMinutes().intValue(), 
						(wearerWebSrv.getDateActive().getSeconds() == null) ? 0 : wearerWebSrv.getDateActive().getSeconds().intValue(), 
						(wearerWebSrv.getDateActive().getMilliseconds() == null) ? 0 : wearerWebSrv.getDateActive().getMilliseconds().intValue());
				wearer.setDateActive(new Date(tsDA.getTime()));
			}
			
			// Date inactive
			if (wearerWebSrv.getDateInactive() != null) {
				// Built the same way as the active date, with hours, minutes, seconds and
				// milliseconds defaulting to 0.
				Timestamp tsDA = ABSDateUtils.getTimestamp(wearerWebSrv.getDateInactive().getYear().intValue(), 
						wearerWebSrv.getDateInactive().getMonth().intValue(), 
						wearerWebSrv.getDateInactive().getDay().intValue(), 
						(wearerWebSrv.getDateInactive().getHours() == null) ? 0 : wearerWebSrv.getDateInactive().getHours().intValue(), 
						(wearerWebSrv.getDateInactive().getMinutes() == null) ? 0 : wearerWebSrv.getDateInactive().getMinutes().intValue(), 
						(wearerWebSrv.getDateInactive().getSeconds() == null) ? 0 : wearerWebSrv.getDateInactive().getSeconds().intValue(), 
						(wearerWebSrv.getDateInactive().getMilliseconds() == null) ? 0 : wearerWebSrv.getDateInactive().getMilliseconds().intValue());
				wearer.setDateInactive(new Date(tsDA.getTime()));
			}
							
			// Work order request
		    WorkOrderRequestType woRequest = wearerWebSrv.getWorkOrderRequest();
		    // The work order request is converted once, before the employments, so it is ready to
		    // attach to them.
		    WorkOrder wo = null;
		    if (woRequest != null)
		    	wo = (WorkOrder) convertXMLToPersistentObject(woRequest);  
			
			// Add work order request to each wearer employment object
			if (wearerWebSrv.getWearerEmployment() != null) {
				// Each employment gets its own new list, but the single converted WorkOrder
				// instance is added to every one of them, so all employments share that one
				// object. Without a work order request the lists stay empty.
				ArrayList<WearerEmployment> wEmpl = new ArrayList<WearerEmployment>();
				Iterator it = wearerWebSrv.getWearerEmployment().iterator();
				while (it.hasNext()) {
					WearerEmployment we = (WearerEmployment) convertXMLToPersistentObject(it.next());
					we.setWorkOrderList(new ArrayList<WorkOrder>());
					if (wo != null)
						we.getWorkOrderList().add(wo);
					wEmpl.add(we);
				}
				wearer.setWearerEmployments(wEmpl);
			}
			return wearer;
		}
		else if (webSrvObject instanceof obvatia.webservice.generated.xmlbindings.addwearerrequest.WearerEmployment) {
			obvatia.webservice.generated.xmlbindings.addwearerrequest.WearerEmployment weWebSrv = 
				(obvatia.webservice.generated.xmlbindings.addwearerrequest.WearerEmployment) webSrvObject;
			WearerEmployment we = new WearerEmployment();
			// The card number is set again further down through substr with length 24, and that
			// later value is the one the employment keeps.
			we.setCardNumber(weWebSrv.getCardNumber());
			if (weWebSrv.getSequenceNumber() != null)
				we.setSequenceNumber(weWebSrv.getSequenceNumber().shortValue());
			// A distribution point and its department are always created, even when the request
			// leaves their numbers null.
			we.setDistributionPoint(new DistributionPoint());
			we.getDistributionPoint().setDistributionPointNumber(weWebSrv.getDistributionPointNumber());
			we.getDistributionPoint().setDepartment(new Department());
			we.getDistributionPoint().getDepartment().setNumber(weWebSrv.getDepartmentNumber());
			
			// Delivery point
			if (weWebSrv.getDeliveryPoint() != null && !"".equals(weWebSrv.getDeliveryPoint().trim())) {
				// The delivery point, wearer function and locker are created only when their code
				// is non-null and not blank after trimming; "  " counts as absent.
				we.setDeliveryPoint(new DeliveryPoint());
				we.getDeliveryPoint().setCode(weWebSrv.getDeliveryPoint());
			}
			// Wearer function
			if (weWebSrv.getWearerFunctionCode() != null && !"".equals(weWebSrv.getWearerFunctionCode().trim())) {
				we.setWearerFunction(new WearerFunction());
				we.getWearerFunction().setCode(weWebSrv.getWearerFunctionCode());
			}
			// Locker bank
			if (weWebSrv.getLocker() != null && !"".equals(weWebSrv.getLocker().trim())) {
				// The bank is copied only when a locker code is present, and it is taken as given
				// without any blank check.
				we.setLocker(new Locker());
				we.getLocker().setBank(weWebSrv.getBank());
				we.getLocker().setLocker(weWebSrv.getLocker());
			}
			if (weWebSrv.getGarmentDispenserCode() != null && !"".equals(weWebSrv.getGarmentDispenserCode())) {
				// Here only the exact empty string is skipped, so a whitespace-only dispenser code
				// still creates a GarmentDispenser.
				we.setGarmentDispenser(new GarmentDispenser());
				we.getGarmentDispenser().setCode(weWebSrv.getGarmentDispenserCode());
			}
			we.setCardNumber(ABSStringUtils.substr(weWebSrv.getCardNumber(), 24));
			
			if (weWebSrv.getDispenseCredit() != null)
				we.setDispenseCredit(weWebSrv.getDispenseCredit().intValue());
			
			// Set wearer inventory
			if (weWebSrv.getWearerInventory() != null) {
				// The inventories are converted in request order; each element must be an
				// inventory binding, since the cast follows the recursive call.
				ArrayList<WearerInventory> wInv = new ArrayList<WearerInventory>();
				Iterator it = weWebSrv.getWearerInventory().iterator();
				while (it.hasNext())
				    wInv.add((WearerInventory) convertXMLToPersistentObject(it.next()));
			    we.setWearerInventories(wInv);
			}
			return we;
		}
		else if (webSrvObject instanceof obvatia.webservice.generated.xmlbindings.addwearerrequest.WearerInventory) {
			obvatia.webservice.generated.xmlbindings.addwearerrequest.WearerInventory wiWebSrv = 
				(obvatia.webservice.generated.xmlbindings.addwearerrequest.WearerInventory) webSrvObject;
			WearerInventory wi = new WearerInventory();
			
			// Emblem template
			String emblemTemplateCode = wiWebSrv.getEmblemTemplate();
			// An emblem template is attached only for a code that is not blank after trimming.
			if (emblemTemplateCode != null && !"".equals(emblemTemplateCode.trim())) {
				wi.setEmblemTemplate(new EmblemTemplate());
				wi.getEmblemTemplate().setCode(emblemTemplateCode);
			}
			wi.setRemark(ABSStringUtils.substr(wiWebSrv.getRemark(), 40));
			wi.setMaxInventory(wiWebSrv.getMaxInventory().intValue());
			wi.setProduct(new Product());
			wi.getProduct().setCode(wiWebSrv.getProductCode());
			wi.setSizeDefinition(new SizeDefinition());
			wi.getSizeDefinition().setCode(wiWebSrv.getSizeCode());
			// Seasoncode
			String seasonCode = wiWebSrv.getSeasonCode();
			// Any non-null season code creates a Season, including an empty string.
			if (seasonCode != null) {
				wi.setSeason(new Season());
				wi.getSeason().setCode(seasonCode);
			}
			// Quality grade
			String specialGrageCode = wiWebSrv.getSpecialGrade();
			// The special grade is skipped for null or exactly empty codes, but whitespace is not
			// trimmed.
			if (specialGrageCode != null && !"".equals(specialGrageCode)) {
				wi.setSpecialGrade(new QualityGrade());
				wi.getSpecialGrade().setCode(specialGrageCode);
			}
			if (wiWebSrv.getChangesPerWeek() != null)
				wi.setChangesPerWeek(wiWebSrv.getChangesPerWeek().intValue());
			// A finishing method is always created, carrying the request code even when that code
			// is null.
			wi.setFinishingMethod(new FinishingMethod());
			wi.getFinishingMethod().setCode(wiWebSrv.getFinishingMethodCode());
			if (wiWebSrv.getDispenseCredit() != null)
				wi.setDispenseCredit(wiWebSrv.getDispenseCredit().intValue());
			
			// The inventory dates use ABSDateUtils.getDate directly, with the same rule that
			// absent time parts become 0.
			if (wiWebSrv.getDateActive() != null)
				wi.setDateActive(ABSDateUtils.getDate(wiWebSrv.getDateActive().getYear().intValue(), 
						wiWebSrv.getDateActive().getMonth().intValue(), 
						wiWebSrv.getDateActive().getDay().intValue(), 
						(wiWebSrv.getDateActive().getHours() == null) ? 0 : wiWebSrv.getDateActive().getHours().intValue(), 
						(wiWebSrv.getDateActive().getMinutes() == null) ? 0 : wiWebSrv.getDateActive().getMinutes().intValue(), 
						(wiWebSrv.getDateActive().getSeconds() == null) ? 0 : wiWebSrv.getDateActive().getSeconds().intValue(), 
						(wiWebSrv.getDateActive().getMilliseconds() == null) ? 0 : wiWebSrv.getDateActive().getMilliseconds().intValue()));
			
			if (wiWebSrv.getDateInactive() != null)
				wi.setDateInActive(ABSDateUtils.getDate(wiWebSrv.getDateInactive().getYear().intValue(), 
						wiWebSrv.getDateInactive().getMonth().intValue(), 
						wiWebSrv.getDateInactive().getDay().intValue(), 
						(wiWebSrv.getDateInactive().getHours() == null) ? 0 : wiWebSrv.getDateInactive().getHours().intValue(), 
						(wiWebSrv.getDateInactive().getMinutes() == null) ? 0 : wiWebSrv.getDateInactive().getMinutes().intValue(), 
						(wiWebSrv.getDateInactive().getSeconds() == null) ? 0 : wiWebSrv.getDateInactive().getSeconds().intValue(), 
						(wiWebSrv.getDateInactive().getMilliseconds() == null) ? 0 : wiWebSrv.getDateInactive().getMilliseconds().intValue()));
			
			// Modifications are converted in order and replace the inventory's modification list
			// in a single set call.
			if (wiWebSrv.getModification() != null) {
				ArrayList<WearerInventoryModification> modifications = new ArrayList<WearerInventoryModification>();
				Iterator it = wiWebSrv.getModification().iterator();
				while (it.hasNext())
					modifications.add((WearerInventoryModification) convertXMLToPersistentObject(it.next()));
				wi.setAllModifications(modifications);
			}
			return wi;
		}
		else if (webSrvObject instanceof Modification) {
			Modification modWebSrv = (Modification) webSrvObject;
			// The request's modification group code is stored as the legacy modification code.
			WearerInventoryModification wim = new WearerInventoryModification();
			wim.setCode(modWebSrv.getModificationCode());
			wim.setLegacyModificationCode(modWebSrv.getModificationGroupCode());
			return wim;
		}
		else if (webSrvObject instanceof WorkOrderRequestType) {
            WorkOrderRequestType woWebSrv = (WorkOrderRequestType) webSrvObject;
            WorkOrder wo = new WorkOrder();
            wo.setAllowPhasedDelivery(woWebSrv.isAllowPhasedDelivery());
            // The phased-delivery flag is copied along with a second flag recording whether the
            // request set it at all, so an absent value can be told apart from an explicit false.
            wo.setPhasedDeliveryNotNull(woWebSrv.isSetAllowPhasedDelivery());
            wo.setCustomerOwned(woWebSrv.isCustomerOwned());
            // The request's date needed is stored as the work order's entry date, with absent time
            // parts treated as 0.
            wo.setEntryDate(ABSDateUtils.getDate(woWebSrv.getDateNeeded().getYear().intValue(), 
            		woWebSrv.getDateNeeded().getMonth().intValue(), woWebSrv.getDateNeeded().getDay().intValue(), 
					(woWebSrv.getDateNeeded().getHours() == null) ? 0 : woWebSrv.getDateNeeded().getHours().intValue(), 
		            (woWebSrv.getDateNeeded().getMinutes() == null) ? 0 : woWebSrv.getDateNeeded().getMinutes().intValue(), 
		            (woWebSrv.getDateNeeded().getSeconds() == null) ? 0 : woWebSrv.getDateNeeded().getSeconds().intValue(), 
		            (woWebSrv.getDateNeeded().getMilliseconds() == null) ? 0 : woWebSrv.getDateNeeded().getMilliseconds().intValue()));
            wo.setReasonCode(new ReasonCode());
            wo.getReasonCode().setCode(woWebSrv.getReasonCode());
            wo.setReferenceNumber(woWebSrv.getReferenceNumber());
            wo.setRemark(woWebSrv.getRemark());
            // When the request omits the deliver-from value, 2 is used.
            wo.setDeliverFrom(woWebSrv.isSetDeliverFrom() ? woWebSrv.getDeliverFrom().longValue() : 2L);
            
    	   return wo;
        }
			
		// Null input and any binding type not matched above both yield null.
		return null;
	}


}
