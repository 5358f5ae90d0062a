/*
 * Maps web-service function codes to factories of WebServiceProcess objects and hands out a fresh
 * process per lookup. The singleton fills one HashMap in its constructor: a few codes get
 * dedicated process classes, most get a ProcessInterfaceBOSFunction that pairs a request type, an
 * InterfaceBOS* bean type and a lambda calling the bean's entry method, and
 * CUSTOMERWEBORDERSETTINGS gets an inline process. createProcess normalises the code and looks it
 * up; after construction the map is only read.
 */
package obvatia.bl.webservice.process;

import obvatia.bl.Main;
import obvatia.bl.customer.InterfaceBOSGeneralPriceList;
import obvatia.bl.delivery.InterfaceBOSWebSrvSync;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.WebServiceRequest;
import obvatia.bl.webservice.WebServiceResponse;
import obvatia.bl.webservice.blweb.InterfaceBOSCompleteSoilCount;
import obvatia.bl.webservice.blweb.InterfaceBOSCustomerServiceDays;
import obvatia.bl.webservice.blweb.InterfaceBOSCustomerSpecialCharge;
import obvatia.bl.webservice.blweb.InterfaceBOSExtServiceDays;
import obvatia.bl.webservice.blweb.InterfaceBOSOnSiteInventoryAdjustment;
import obvatia.bl.webservice.blweb.InterfaceBOSPrintClientDeliveryNote;
import obvatia.bl.webservice.blweb.InterfaceBOSPrintReport;
import obvatia.bl.webservice.blweb.InterfaceBOSRentalQtyAdjustment;
import obvatia.bl.webservice.blweb.InterfaceBOSRetrieve;
import obvatia.bl.webservice.blweb.InterfaceBOSRouteStopTime;
import obvatia.bl.webservice.blweb.InterfaceBOSStandardDelivery;
import obvatia.bl.webservice.blweb.InterfaceBOSStandardDeliveryLineDeliveryStop;
import obvatia.bl.webservice.blweb.InterfaceBOSStandardDeliveryLineInstructions;
import obvatia.bl.webservice.blweb.InterfaceBOSWearerInventoryModificationChange;
import obvatia.bl.webservice.blweb.InterfaceBOSWebSrvInactivateCustomer;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.cplstandarddeliveryrequest.CPLStandardDeliveryRequest;
import obvatia.webservice.generated.xmlbindings.customerservicedaysrequest.CustomerServiceDaysRequest;
import obvatia.webservice.generated.xmlbindings.customerspecialchargerequest.CustomerSpecialChargeRequest;
import obvatia.webservice.generated.xmlbindings.extservicedaysrequest.ExtServiceDaysRequest;
import obvatia.webservice.generated.xmlbindings.generalpricelistrequest.GeneralPriceListRequest;
import obvatia.webservice.generated.xmlbindings.inactivatecustomerrequest.InactivateCustomerRequest;
import obvatia.webservice.generated.xmlbindings.onsiteinventoryadjustmentrequest.OnSiteInventoryAdjustmentRequest;
import obvatia.webservice.generated.xmlbindings.printclientdeliverynoterequest.PrintClientDeliveryNoteRequest;
import obvatia.webservice.generated.xmlbindings.printreportrequest.PrintReportRequest;
import obvatia.webservice.generated.xmlbindings.productrequest.ProductRequest;
import obvatia.webservice.generated.xmlbindings.rentalqtyadjustmentrequest.RentalQtyAdjustmentRequest;
import obvatia.webservice.generated.xmlbindings.routestoptimerequest.RouteStopTimeRequest;
import obvatia.webservice.generated.xmlbindings.standarddeliverylinedeliverystoprequest.StandardDeliveryLineDeliveryStopRequest;
import obvatia.webservice.generated.xmlbindings.standarddeliverylineinstructionrequest.StandardDeliveryLineInstructionRequest;
import obvatia.webservice.generated.xmlbindings.wearerinventorymodificationchangerequest.WearerInventoryModificationChangeRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Picks the web-service process of a function code (the Function element of ABSServiceHeader).
 * Unknown functions give null.
 */
public final class ProcessFactory {

	/**
	 * Created eagerly when the class loads, so the map is complete before any getInstance call
	 * returns.
	 */
	private static final ProcessFactory INSTANCE = new ProcessFactory();
	/**
	 * Keys are upper case without surrounding blanks, because createProcess trims and upper-cases
	 * the code before lookup; a key with lower-case letters could never be found. Suppliers rather
	 * than instances are stored so each request gets its own process object.
	 */
	private final Map<String, Supplier<WebServiceProcess>> processes = new HashMap<>();

	/**
	 * Putting a code a second time would replace its earlier supplier, since a HashMap keeps one
	 * value per key.
	 */
	private ProcessFactory() {
		processes.put("CUSTOMER", ProcessCustomer::new);
		processes.put("ADDWEARER", ProcessAddWearer::new);
		processes.put("MODIFYWEARER", ProcessModifyWearer::new);
		processes.put("DISTRICT", ProcessDistrict::new);
		processes.put("EMPLOYEE", ProcessEmployee::new);
		processes.put("EMPLOYEEFUNCTIONLIST", ProcessEmployeeFunctionList::new);
		// CHECKUSER, PRODUCTSSOILCOUNT and TRANSFERSOIL run through InterfaceSoilCountFrame in
		// their own classes rather than through an InterfaceBOS* bean.
		processes.put("CHECKUSER", ProcessCheckUser::new);
		processes.put("PRODUCTSSOILCOUNT", ProcessProductsSoilCount::new);
		processes.put("TRANSFERSOIL", ProcessTransferSoil::new);
		// the functions that an InterfaceBOS* bean serves
		processes.put("STANDARDDELIVERY", () -> new ProcessInterfaceBOSFunction<>(CPLStandardDeliveryRequest.class, InterfaceBOSStandardDelivery.class,
				(bean, session, request, header) -> bean.processStandardDelivery(request, header)));
		// Each lambda gets the bean, session, parsed request and header; most entries ignore the
		// session, while CUSTOMERSPECIALCHARGE, ROUTESTOPTIME, PRODUCT, DEPARTMENT and
		// DISTRIBUTIONPOINT pass it to the bean.
		processes.put("STANDARDDELIVERYLINEDELIVERYSTOP", () -> new ProcessInterfaceBOSFunction<>(StandardDeliveryLineDeliveryStopRequest.class,
				InterfaceBOSStandardDeliveryLineDeliveryStop.class, (bean, session, request, header) -> bean.processStandardDeliveryLineDeliveryStop(request, header)));
		processes.put("STANDARDDELIVERYLINEINSTRUCTION", () -> new ProcessInterfaceBOSFunction<>(StandardDeliveryLineInstructionRequest.class,
				InterfaceBOSStandardDeliveryLineInstructions.class, (bean, session, request, header) -> bean.processStandardDeliveryLineInstructions(request, header)));
		processes.put("CUSTOMERSPECIALCHARGE", () -> new ProcessInterfaceBOSFunction<>(CustomerSpecialChargeRequest.class, InterfaceBOSCustomerSpecialCharge.class,
				(bean, session, request, header) -> bean.processCustomerSpecialCharge(session, request, header)));
		processes.put("CUSTOMERSERVICEDAYS", () -> new ProcessInterfaceBOSFunction<>(CustomerServiceDaysRequest.class, InterfaceBOSCustomerServiceDays.class,
				(bean, session, request, header) -> bean.processCustomerServiceDays(request, header)));
		processes.put("EXTSERVICEDAYS", () -> new ProcessInterfaceBOSFunction<>(ExtServiceDaysRequest.class, InterfaceBOSExtServiceDays.class,
				(bean, session, request, header) -> bean.processExtServiceDays(request, header)));
		processes.put("RENTALQTYADJUSTMENT", () -> new ProcessInterfaceBOSFunction<>(RentalQtyAdjustmentRequest.class, InterfaceBOSRentalQtyAdjustment.class,
				(bean, session, request, header) -> bean.processRentalQtyAdjustment(request, header)));
		processes.put("ONSITEINVENTORYADJUSTMENT", () -> new ProcessInterfaceBOSFunction<>(OnSiteInventoryAdjustmentRequest.class,
				InterfaceBOSOnSiteInventoryAdjustment.class, (bean, session, request, header) -> bean.processOnSiteInventoryAdjustment(request, header)));
		processes.put("WEARERINVENTORYMODIFICATIONCHANGE", () -> new ProcessInterfaceBOSFunction<>(WearerInventoryModificationChangeRequest.class,
				InterfaceBOSWearerInventoryModificationChange.class, (bean, session, request, header) -> bean.processWearerInventoryModificationChange(request, header)));
		processes.put("PRINTREPORT", () -> new ProcessInterfaceBOSFunction<>(PrintReportRequest.class, InterfaceBOSPrintReport.class,
				(bean, session, request, header) -> bean.processReportRequest(request, header)));
		processes.put("PRINTCLIENTDELIVERYNOTE", () -> new ProcessInterfaceBOSFunction<>(PrintClientDeliveryNoteRequest.class,
				InterfaceBOSPrintClientDeliveryNote.class, (bean, session, request, header) -> bean.processPrintClientDeliveryNote(request, header)));
		processes.put("INACTIVATECUSTOMER", () -> new ProcessInterfaceBOSFunction<>(InactivateCustomerRequest.class, InterfaceBOSWebSrvInactivateCustomer.class,
				(bean, session, request, header) -> bean.inactivateCustomer(request, header)));
		processes.put("ROUTESTOPTIME", () -> new ProcessInterfaceBOSFunction<>(RouteStopTimeRequest.class, InterfaceBOSRouteStopTime.class,
				(bean, session, request, header) -> bean.processRouteStopTime(session, request, header)));
		processes.put("GENERALPRICELIST", () -> new ProcessInterfaceBOSFunction<>(GeneralPriceListRequest.class, InterfaceBOSGeneralPriceList.class,
				(bean, session, request, header) -> bean.processGeneralPriceList(request, header)));
		// PRODUCT, DEPARTMENT and DISTRIBUTIONPOINT all run on the same InterfaceBOSRetrieve bean
		// type, each through a different entry method.
		processes.put("PRODUCT", () -> new ProcessInterfaceBOSFunction<>(ProductRequest.class, InterfaceBOSRetrieve.class,
				(bean, session, request, header) -> bean.processProduct(session, request, header)));
		// the functions whose request is a few plain values (WebServiceXML.values)
		processes.put("DEPARTMENT", () -> new ProcessInterfaceBOSFunction<>(Map.class, InterfaceBOSRetrieve.class,
				(bean, session, request, header) -> bean.processDepartment(session, request, header)));
		// As for DEPARTMENT, the Map request class makes ProcessInterfaceBOSFunction parse the
		// body with WebServiceXML.values instead of JAXB unmarshalling.
		processes.put("DISTRIBUTIONPOINT", () -> new ProcessInterfaceBOSFunction<>(Map.class, InterfaceBOSRetrieve.class,
				(bean, session, request, header) -> bean.processDistributionPoint(session, request, header)));
		// The request is the raw Map of values, so String.valueOf turns a missing SoilCountLineID
		// into the text "null" and parseLong then throws NumberFormatException; a value of "57"
		// gives 57L.
		processes.put("COMPLETESOILCOUNT", () -> new ProcessInterfaceBOSFunction<>(Map.class, InterfaceBOSCompleteSoilCount.class,
				(bean, session, request, header) -> bean.processCompleteSoilCount(Long.parseLong(String.valueOf(request.get("SoilCountLineID"))), header)));
		// Unlike the ProcessInterfaceBOSFunction entries, this process passes the header's message
		// id, function, application, customer and web user to the bean as separate arguments and
		// answers with an empty body.
		processes.put("CUSTOMERWEBORDERSETTINGS", () -> new WebServiceProcess() {
			@Override
			public WebServiceResponse doExecute(Session session, ProxyCallbackProgressListener proxyPL, WebServiceRequest webServiceRequest) throws Exception {
				ABSServiceHeader h = getHeader(webServiceRequest);
				// The body is read as plain name-value pairs; the cast assumes the request body is
				// a String.
				Map<String, String> v = WebServiceXML.values((String) webServiceRequest.getWebServiceRequest());
				InterfaceBOSWebSrvSync sync = Main.getBean(InterfaceBOSWebSrvSync.class);
				// Long.parseLong throws NumberFormatException on a missing or non-numeric
				// CustomerNumber, while Boolean.parseBoolean yields false for a missing flag or
				// any text other than true in any letter case, so "TRUE" counts as true and "1" as
				// false.
				sync.processUpdateCustomerWebOrderSettings(Long.parseLong(v.get("CustomerNumber")), Boolean.parseBoolean(v.get("WebGarmentOrdering")),
						Boolean.parseBoolean(v.get("WebLinenOrdering")), v.get("Reference"), h.getMessageID(), h.getFunction(), h.getApplication(), h.getCustomer(), h.getWebuser());
				// The body is empty; the outcome travels only in the sync bean's server response.
				return getWebServResponse("", sync.getABSServerResponse());
			}
		});
	}

	/**
	 * Every caller shares the one instance and its map.
	 */
	public static ProcessFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns a new process for each call, or null for a null or unknown code; for example "
	 * checkUser " is trimmed and upper-cased to CHECKUSER and yields a new ProcessCheckUser.
	 */
	public WebServiceProcess createProcess(String function) {
		if (function == null) {
			return null;
		}
		Supplier<WebServiceProcess> s = processes.get(function.trim().toUpperCase());
		// A code with no key gives null from the map, which is returned without calling any
		// supplier.
		return s == null ? null : s.get();
	}
}
