/*
 * Turns a customer web-service request into persistent customer objects, hands them to a customer
 * business service, and also renders stored customers back into customer response XML. doExecute
 * first gets the service bean and stores it in a field, because the request mapping later reads a
 * default setting from it. It then unmarshals the request body, maps every customer, unmarshals
 * the header, and passes the list and header to the service. The service's result becomes the
 * response body, and its server response becomes the response header. Absent numeric inputs are
 * stored as -999, and reference objects are built holding only their code, so they exist only when
 * a code was supplied. The static converters walk the same fields in the other direction, for
 * customers whose number is positive.
 */
package obvatia.bl.webservice.process;

import obvatia.bl.Main;
import obvatia.bl.billing.BankInstitution;
import obvatia.bl.billing.CityCounty;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.States;
import obvatia.bl.customer.AcquisitionCode;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.CommunicationMethod;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerDeliveryScheme;
import obvatia.bl.customer.CustomerEDIInfo;
import obvatia.bl.customer.CustomerInsurancePrice;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.bl.customer.CustomerLabelLayoutPrice;
import obvatia.bl.customer.CustomerLockerManagement;
import obvatia.bl.customer.CustomerLockerPrice;
import obvatia.bl.customer.CustomerPrepCharge;
import obvatia.bl.customer.CustomerRanking;
import obvatia.bl.customer.CustomerRestockingFeePrice;
import obvatia.bl.customer.CustomerStockChargePrice;
import obvatia.bl.customer.CustomerWebSrv;
import obvatia.bl.customer.CustomersPerCluster;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.customer.NationalAccount;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.delivery.InterfaceBOSWebSrvCustomer;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.FormLayout;
import obvatia.bl.plant.ServiceTeam;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.WebServiceRequest;
import obvatia.bl.webservice.WebServiceResponse;
import obvatia.bl.webservice.blweb.InterfaceBOSBasicWebSrv;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSServerUtils;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ABSServiceResponse;
import obvatia.webservice.generated.xmlbindings.abswebgenerictypes.AddressType;
import obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp;
import obvatia.webservice.generated.xmlbindings.customerrequest.CustomerRequest;
import obvatia.webservice.generated.xmlbindings.customerrequest.CustomerType;
import obvatia.webservice.generated.xmlbindings.customerresponse.CustomerIDType;
import obvatia.webservice.generated.xmlbindings.customerresponse.CustomerResponse;
import obvatia.webservice.generated.xmlbindings.customerresponse.ObjectFactory;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBException;

/**
 * Instances are driven through doExecute; the static converters beside it need no instance and
 * share only the private static address and date helpers with it.
 */
public class ProcessCustomer extends WebServiceProcess {

    /**
     * Set at the start of every doExecute call and read again inside the request mapping, where it
     * supplies the default consignment note level. If an instance maps a request before doExecute
     * has assigned this field, a customer without a consignment note level throws while reading
     * the field; the per-customer catch then logs the error and leaves that customer out.
     */
    InterfaceBOSWebSrvCustomer interfaceBOS;

    /**
     * Processes the request and returns the response.
     * 
     * @param session
     * @param proxyPL
     * @param webServiceRequest
     * @return
     */
    @Override
    public WebServiceResponse doExecute(Session session, ProxyCallbackProgressListener proxyPL, WebServiceRequest webServiceRequest)
            throws Exception {
        // The response gets its body from the service's processing result and its header from the
        // service's server response once processing has finished; nothing else is put on it here.
        WebServiceResponse webServiceResponse = new WebServiceResponse();

        // The bean must be fetched before mapping, because the mapping reads the consignment note
        // level setting from it. Fetching it on every call also means the field always refers to
        // the bean used for this request.
        interfaceBOS = Main.getBean(InterfaceBOSWebSrvCustomer.class);

        // The JAXB context is named by the package of the generated request bindings. The cast
        // assumes the body string holds a CustomerRequest root; any other root type fails with a
        // ClassCastException that propagates out of doExecute.
        String jaxbContext = CustomerRequest.class.getPackage().getName();
        CustomerRequest custRequest = (CustomerRequest) convertXMLToObject(jaxbContext, (String) webServiceRequest.getWebServiceRequest());
        // Map the object from the ws to the persistent object
        ArrayList custList = mapWebSrvObjectToPersistentObject(custRequest);
        // Process the request
        jaxbContext = ABSServiceHeader.class.getPackage().getName();
        // The header travels as its own XML string and is unmarshalled with the header bindings'
        // package. Its function value is copied onto the request object before processing, so
        // later code that reads the request sees which operation was asked for.
        ABSServiceHeader msgHeader = (ABSServiceHeader) convertXMLToObject(jaxbContext, (String) webServiceRequest.getWebServiceHeaderRequest());
        webServiceRequest.setFunction(msgHeader.getFunction());
        // processCustomer gets the session, every customer that mapped without error, and the
        // parsed header. Its return value is stored unchanged as the response body; customers that
        // failed to map are absent from the list and are not reported here.
        webServiceResponse.setWebServiceResponse(interfaceBOS.processCustomer(session, custList, msgHeader));
        jaxbContext = ABSServiceResponse.class.getPackage().getName();
        // getABSServerResponse is read only after processCustomer has run, so the header reflects
        // the outcome of this request. Moving this line above the processing call would serialize
        // a response from before the work was done.
        webServiceResponse.setWebServiceHeaderResponse(convertObjectToXML(jaxbContext, interfaceBOS.getABSServerResponse()));

        // Any exception from parsing, processing or marshalling leaves this method through its
        // throws clause, and no partial response is returned.
        return webServiceResponse;
    }

    /**
     * Maps the webservice object into List of Customer JPA objects
     * 
     * @param webSrvObject
     * @return
     */
    protected ArrayList mapWebSrvObjectToPersistentObject(Object webSrvObject) {
        // A null input yields null rather than an empty list, and doExecute passes that null
        // straight on to processCustomer. A non-null object that is not a CustomerRequest yields
        // an empty list, because the loop below is skipped.
        if (webSrvObject == null) {
            return null;
        }
        // A single timestamp is taken once and reused as the start date of every insurance,
        // restocking fee and stock charge price row created for all customers in this request.
        // Rows from one request therefore share one date value.
        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
        // These working variables are declared once outside the loop and reassigned for each
        // customer and each price row. They carry no state from one customer to the next, because
        // every use assigns a fresh object first.
        Day day = null;
        DeliveryDay deliveryDay = null;
        CustomerPrepCharge customerPrepCharge = null;
        CustomerLabelLayoutPrice customerLabelLayoutPrice = null;
        // Collects only the customers whose whole mapping finished without an exception; a
        // customer that throws partway through is never added.
        ArrayList retList = new ArrayList<>();
        String customerTypeStr = null;
        // The caller passes a CustomerRequest, so this check only guards against a different
        // object type; in that case the empty list is returned.
        if (webSrvObject instanceof CustomerRequest) {
            CustomerRequest customerWebSrv = (CustomerRequest) webSrvObject;
            List customerListWS = customerWebSrv.getCustomer();
            Iterator iterator = customerListWS.iterator();
            // Customers are mapped in request order, so the returned list keeps the same order as
            // the request's customer elements, minus any that failed.
            while (iterator.hasNext()) {
                CustomerType customerTypeWS = (CustomerType) iterator.next();
                customerTypeStr = CustomerRequest.class.getPackage().getName();
                // Each customer is mapped inside its own try block. A failure such as a null being
                // dereferenced is logged and skipped, and the loop goes on with the next customer
                // instead of aborting the whole request.
                try {
                    CustomerWebSrv customer = new CustomerWebSrv();
                    customer.setNumber(customerTypeWS.getCustomerNumber());
                    // The incoming name is passed through ABSStringUtils.substr with a limit of
                    // 40; the legal name and search name just below are copied without any limit.
                    customer.setName(ABSStringUtils.substr(customerTypeWS.getName(), 40));
                    customer.setLegacyCustomerNumber(customerTypeWS.getLegacyCustomerNumber());
                    customer.setLegalName(customerTypeWS.getLegalName());
                    // A null or empty search name is stored as an empty string rather than null,
                    // and the phone number is handled the same way.
                    customer.setSearchName(isNotNullField(customerTypeWS.getSearchName()) ? customerTypeWS.getSearchName() : "");
                    // A debtor is attached only when the number is present and positive. For
                    // example, 0 or -5 leaves the customer without a debtor object at all, so a
                    // null debtor means none was supplied.
                    if (customerTypeWS.isSetDebtorNumber() && customerTypeWS.getDebtorNumber() > 0) {
                        Debtor debtor = new Debtor();
                        debtor.setNumber(customerTypeWS.getDebtorNumber());
                        customer.setDebtor(debtor);
                    }
                    // The active date is converted only when given. If the timestamp cannot be
                    // converted, the ABS null date is stored instead of failing the customer;
                    // without a date element the field is left as the new object holds it.
                    if (customerTypeWS.getDateActive() != null) {
                        try {
                            customer.setDateActive(InterfaceBOSBasicWebSrv.getDateFromDateTimeStamp(customerTypeWS.getDateActive()));
                        } catch (ABSWebServiceException ex) {
                            customer.setDateActive(ABSServerUtils.getABSNullDate());
                        }
                    }
                    // A BusinessUnit object is always attached, even when the incoming code is
                    // null. The outbound converter relies on this, because it reads the default
                    // business unit's code without a null check.
                    customer.setDefaultBU(new BusinessUnit());
                    customer.getDefaultBU().setCode(customerTypeWS.getDefaultBusinessUnit());
                    // Integer-valued enumerations are unwrapped with intValue and default to -999
                    // when the element is missing. For example, a missing customer type is stored
                    // as -999, and an input of 2 is stored as 2.
                    customer.setCustomerType(customerTypeWS.getCustomerType() != null ? customerTypeWS.getCustomerType().intValue() : -999);
                    customer.setMailAddress(fromWsAddressToCustomerAddress(customerTypeWS.getMailAddress()));
                    customer.setEMail(customerTypeWS.getEmailAddress());
                    // Reference objects such as Country are created only when the code is non-null
                    // and non-empty, and they hold nothing but that code. An empty string is
                    // treated the same as a missing element.
                    if (isNotNullField(customerTypeWS.getCountryCode())) {
                        Country country = new Country();
                        country.setCode(customerTypeWS.getCountryCode());
                        customer.setCountry(country);
                    }
                    customer.setPhoneNo(isNotNullField(customerTypeWS.getPhoneNumber()) ? customerTypeWS.getPhoneNumber() : "");
                    customer.setFaxNo(customerTypeWS.getFaxNumber());
                    if (isNotNullField(customerTypeWS.getLanguageCode())) {
                        Language language = new Language();
                        language.setCode(customerTypeWS.getLanguageCode());
                        customer.setLanguage(language);
                    }
                    // The service employee is always attached. Its number is the incoming value
                    // only when that value is set and above zero; otherwise it is -999. For
                    // example, 0 or a missing number gives -999, and 1234 gives 1234.
                    Employee employee = new Employee();
                    employee.setEmployeeNumber(customerTypeWS.isSetServiceEmployeeNumber() && customerTypeWS.getServiceEmployeeNumber().longValue() > 0L
                            ? customerTypeWS.getServiceEmployeeNumber().longValue() : -999L);
                    customer.setServiceEmployee(employee);
                    if (isNotNullField(customerTypeWS.getMarketSegmentCode())) {
                        MarketSegment marketSegment = new MarketSegment();
                        marketSegment.setCode(customerTypeWS.getMarketSegmentCode());
                        customer.setMarketSegment(marketSegment);
                    }
                    customer.setSicCode(customerTypeWS.getSICCode());
                    if (isNotNullField(customerTypeWS.getNationalAccountCode())) {
                        NationalAccount nationalAccount = new NationalAccount();
                        nationalAccount.setCode(customerTypeWS.getNationalAccountCode());
                        customer.setNationalAccount(nationalAccount);
                    }
                    if (isNotNullField(customerTypeWS.getSalesAreaCode())) {
                        SalesArea salesArea = new SalesArea();
                        salesArea.setCode(customerTypeWS.getSalesAreaCode());
                        customer.setSalesArea(salesArea);
                    }
                    if (isNotNullField(customerTypeWS.getChainCode())) {
                        Chain obj = new Chain();
                        obj.setCode(customerTypeWS.getChainCode());
                        customer.setChain(obj);
                    }
                    // The master account block runs only when the MasterAccount element is
                    // present. The account number becomes -999 when no master account number was
                    // sent, and the element's integer value is stored as the use-master-account
                    // setting.
                    if (customerTypeWS.getMasterAccount() != null) {
                        MasterAccount obj = new MasterAccount();
                        if (customerTypeWS.isSetMasterAccountNumber()) {
                            obj.setNumber(customerTypeWS.getMasterAccountNumber());
                        } else {
                            obj.setNumber(-999L);
                        }
                        customer.setUseMasterAccount(customerTypeWS.getMasterAccount() != null ? customerTypeWS.getMasterAccount().intValue() : -999);
                        customer.setMasterAccount(obj);
                    }
                    customer.setAssociationType(customerTypeWS.getAssociationType() != null ? customerTypeWS.getAssociationType().intValue() : -999);

                    // The boolean settings ending in Obj are written only when their element was
                    // set. Otherwise the customer's field keeps whatever value a new object holds,
                    // so an unsent flag stays different from one explicitly sent as false.
                    if (customerTypeWS.isSetInheritMAPriceList()) {
                        customer.setInheritMAPriceListObj(customerTypeWS.isInheritMAPriceList());
                    }

                    if (customerTypeWS.isSetRestrictOnMAProduct()) {
                        customer.setRestrictOnMAProductsObj(customerTypeWS.isRestrictOnMAProduct());
                    }
                    if (isNotNullField(customerTypeWS.getCurrencyCode())) {
                        Currency obj = new Currency();
                        obj.setCode(customerTypeWS.getCurrencyCode());
                        customer.setCurrency(obj);
                    }
                    customer.setRemark(customerTypeWS.getRemark());
                    // Unlike the boolean flags, the COC and PN numbers are explicitly cleared to
                    // null when their elements are not set.
                    if (customerTypeWS.isSetCOCNumber()) {
                        customer.setCocNumber(customerTypeWS.getCOCNumber());
                    } else {
                        customer.setCocNumber(null);
                    }
                    if (customerTypeWS.isSetPNNumber()) {
                        customer.setPnNumber(customerTypeWS.getPNNumber());
                    } else {
                        customer.setPnNumber(null);
                    }
                    // The ranking is wrapped in a CustomerRanking object only when the string is
                    // non-empty; the code is stored as the ranking itself rather than as a code.
                    if (isNotNullField(customerTypeWS.getCustomerRanking())) {
                        CustomerRanking obj = new CustomerRanking();
                        obj.setRanking(customerTypeWS.getCustomerRanking());
                        customer.setCustomerRanking(obj);
                    }
                    // The common customer is a new Customer object carrying only the number, and
                    // it is created whenever the number element is set, with no positivity check,
                    // unlike the debtor.
                    if (customerTypeWS.isSetCommonCustomerNumber()) {
                        Customer obj = new Customer();
                        obj.setNumber(customerTypeWS.getCommonCustomerNumber());
                        customer.setCommonCustomer(obj);
                    }
                    if (isNotNullField(customerTypeWS.getAquisitionCode())) {
                        AcquisitionCode obj = new AcquisitionCode();
                        obj.setCode(customerTypeWS.getAquisitionCode());
                        customer.setAcquisitionCode(obj);
                    }
                    if (customerTypeWS.isSetSoilCount()) {
                        customer.setSoilCountObj(customerTypeWS.isSoilCount());
                    }
                    customer.setReturnLinen(customerTypeWS.getReturnLinen() != null ? customerTypeWS.getReturnLinen().intValue() : -999);
                    customer.setStandardQtyDefinition(customerTypeWS.getStandardQuantityDefinition() != null
                            ? customerTypeWS.getStandardQuantityDefinition().intValue() : -999);
                    customer.setStandardsBasedOn(customerTypeWS.getStandardsBasedOn() != null ? customerTypeWS.getStandardsBasedOn().intValue() : -999);
                    if (isNotNullField(customerTypeWS.getCommunicationMethodCode())) {
                        CommunicationMethod obj = new CommunicationMethod();
                        obj.setCode(customerTypeWS.getCommunicationMethodCode());
                        customer.setCommunicationMethod(obj);
                    }
                    // Internet options are built whenever the InternetOrdering element is present,
                    // even when its value is false. Each option becomes true only if its own
                    // element is set and true; for example, OrderGarments missing or false both
                    // give false.
                    if (customerTypeWS.isSetInternetOrdering()) {
                        customer.setInternetOrderingObj(customerTypeWS.isInternetOrdering());

                        CustomerInternetOptions cio = new CustomerInternetOptions();
                        cio.setOrderSalesItems(customerTypeWS.isSetOrderSalesItems() && customerTypeWS.isOrderSalesItems() ? true : false);
                        cio.setOrderGarments(customerTypeWS.isSetOrderGarments() && customerTypeWS.isOrderGarments() ? true : false);
                        cio.setGarmentsUseFunctions(customerTypeWS.isSetGarmentsUseFunctions() && customerTypeWS.isGarmentsUseFunctions() ? true : false);
                        cio.setOrderLinen(customerTypeWS.isSetOrderLinen() && customerTypeWS.isOrderLinen() ? true : false);
                        cio.setMaintainStockLevels(customerTypeWS.isSetMaintainStockLevels() && customerTypeWS.isMaintainStockLevels() ? true : false);
                        cio.setMaintainStdDeliv(customerTypeWS.isSetMaintainStdDelLevels() && customerTypeWS.isMaintainStdDelLevels() ? true : false);
                        customer.setCustomerInternetOptions(cio);
                    }
                    if (customerTypeWS.isSetImportOccupancyHHT()) {
                        customer.setImportOccupancyHHTObj(customerTypeWS.isImportOccupancyHHT());
                    }
                    customer.setCustomerRelated(customerTypeWS.getCustomerRelated() != null ? customerTypeWS.getCustomerRelated().intValue() : -999);
                    if (customerTypeWS.isSetInscanBasedForecast()) {
                        customer.setInscanBasedForecastObj(customerTypeWS.isInscanBasedForecast());
                    }

                    // The ordering stock room carries only its code; the visit address below goes
                    // through the same address helper as the mail address, so a missing address
                    // stays null.
                    if (isNotNullField(customerTypeWS.getOrderingStockroomCode())) {
                        StockRoom orderingStockRoom = new StockRoom();
                        orderingStockRoom.setCode(customerTypeWS.getOrderingStockroomCode());
                        customer.setOrderingStockRoom(orderingStockRoom);
                    }
                    customer.setVisitAddress(fromWsAddressToCustomerAddress(customerTypeWS.getVisitAddress()));
                    customer.setOwnedContainer(customerTypeWS.getOwnedContainer() != null ? customerTypeWS.getOwnedContainer().intValue() : -999);
                    if (customerTypeWS.isSetCompletenessCheckContainer()) {
                        customer.setCompletnessCheckContainerObj(customerTypeWS.isCompletenessCheckContainer());
                    }
                    if (customerTypeWS.isSetBulkPacking()) {
                        customer.setBulkDeliveryObj(customerTypeWS.isBulkPacking());
                    }
                    customer.setAllocationMethod(customerTypeWS.getAllocationMethod() != null ? customerTypeWS.getAllocationMethod().intValue() : -999);
                    if (customerTypeWS.isSetUseBundles()) {
                        customer.setUsesBundlesObj(customerTypeWS.isUseBundles());
                    }
                    if (customerTypeWS.isSetCorrectionShortages()) {
                        customer.setCorrectShortagesObj(customerTypeWS.isCorrectionShortages());
                    }
                    if (customerTypeWS.isSetCorrectOverDeliveries()) {
                        customer.setCorrectOverDeliveriesObj(customerTypeWS.isCorrectOverDeliveries());
                    }
                    if (customerTypeWS.isSetPasserByCustomer()) {
                        customer.setPasserByCustomerObj(customerTypeWS.isPasserByCustomer());
                    }
                    if (customerTypeWS.isSetSignatureRequired()) {
                        customer.setSignatureRequiredObj(customerTypeWS.isSignatureRequired());
                    }
                    // Every delivery entry produces one delivery scheme flagged 'I', so the scheme
                    // list keeps all entries. Delivery days are added only if the list does not
                    // already contain an equal one, as judged by DeliveryDay's own equality. When
                    // the element is absent, both lists are set to null.
                    if (customerTypeWS.isSetCustomerDelivery() && customerTypeWS.getCustomerDelivery() != null) {
                        ArrayList deliveryDays = new ArrayList<>();
                        ArrayList deliverySchemes = new ArrayList<>();
                        Iterator it = customerTypeWS.getCustomerDelivery().iterator();
                        while (it.hasNext()) {
                            CustomerType.CustomerDelivery cdt = (CustomerType.CustomerDelivery) it.next();
                            // If an entry has no delivery day, the day converter returns null, but
                            // the scheme converter then dereferences the missing day and throws.
                            // The catch below logs that error and the customer is dropped.
                            DeliveryDay delivDay = convertWSDeliveryDayToPersistentObject(cdt);
                            CustomerDeliveryScheme customerDeliveryScheme = convertWSDeliverySchemeToPersistentObject(cdt);
                            customerDeliveryScheme.setDbFlag('I');
                            deliverySchemes.add(customerDeliveryScheme);
                            if (!deliveryDays.contains(delivDay)) {
                                deliveryDays.add(delivDay);
                            }
                        }
                        customer.setLinenDeliveryDays(deliveryDays);
                        customer.setAllDeliverySchemes(deliverySchemes);
                    } else {
                        customer.setLinenDeliveryDays(null);
                        customer.setAllDeliverySchemes(null);
                    }
                    if (customerTypeWS.isSetSuppressPrintDelNote()) {
                        customer.setSuppressPrintDelNoteObj(customerTypeWS.isSuppressPrintDelNote());
                    }
                    // Every FormLayout carries a two-letter type together with its code: DN here,
                    // and CN, IN, CI and ST for the consignment note, invoice, consolidated
                    // invoice and statement layouts further down.
                    if (isNotNullField(customerTypeWS.getDeliveryNoteLayoutCode())) {
                        FormLayout obj = new FormLayout();
                        obj.setCode(customerTypeWS.getDeliveryNoteLayoutCode());
                        obj.setType("DN");
                        customer.setDeliveryNoteLayout(obj);
                    }
                    customer.setDelnoteForBulkputupItems(
                            customerTypeWS.getDelNoteForBulkPutUpItems() != null ? customerTypeWS.getDelNoteForBulkPutUpItems().intValue() : -999);
                    if (customerTypeWS.isSetDeliveryNoteWithPrices()) {
                        customer.setDeliveryNoteWithPricesObj(customerTypeWS.isDeliveryNoteWithPrices());
                    }
                    // A missing consignment note level is filled from the service bean's setting,
                    // not with -999. This is the one place where the mapping needs interfaceBOS,
                    // so doExecute must have assigned the field first.
                    customer.setConsignmentNoteLevel(customerTypeWS.isSetConsignmentNoteLevel() ? customerTypeWS.getConsignmentNoteLevel().intValue()
                            : interfaceBOS.getSettingConsignmentNoteLevel());
                    if (isNotNullField(customerTypeWS.getConsigmentNoteLayoutCode())) {
                        FormLayout obj = new FormLayout();
                        obj.setCode(customerTypeWS.getConsigmentNoteLayoutCode());
                        obj.setType("CN");
                        customer.setConsignmentNoteLayout(obj);
                    }
                    // The invoice frequency is checked for null rather than isSet; the presence of
                    // the number alone decides whether an InvoiceFrequency object is attached.
                    if (customerTypeWS.getInvoiceFrequencyNumber() != null) {
                        InvoiceFrequency obj = new InvoiceFrequency();
                        obj.setInvoiceFrequencyNumber(customerTypeWS.getInvoiceFrequencyNumber().intValue());
                        customer.setInvoiceFrequency(obj);
                    }
                    customer.setRentPeriod(customerTypeWS.getRentPeriod() != null ? customerTypeWS.getRentPeriod().intValue() : -999);
                    // cluster
                    if (isNotNullField(customerTypeWS.getClusterCode())) {
                        ArrayList custemersPerClusterList = new ArrayList<>();
                        CustomersPerCluster customersPerCluster = new CustomersPerCluster();
                        Cluster cluster = new Cluster();
                        cluster.setCode(customerTypeWS.getClusterCode());
                        customersPerCluster.setCustomer(customer);
                        customersPerCluster.setCluster(cluster);
                        custemersPerClusterList.add(customersPerCluster);
                        customer.setAllCustomersPerCluster(custemersPerClusterList);
                    }

                    // end cluster
                    if (customerTypeWS.isSetMinimumInvoiceAmount()) {
                        customer.setMinimumInvoiceAmount(customerTypeWS.getMinimumInvoiceAmount().floatValue());
                    } else {
                        customer.setMinimumInvoiceAmount(-999.0);
                    }
                    if (customerTypeWS.isSetWeeklyMinInvAmount()) {
                        customer.setWeeklyMinInvAmountObj(customerTypeWS.isWeeklyMinInvAmount());
                    }
                    customer.setInvoiceCopies(customerTypeWS.getInvoiceCopies() != null ? customerTypeWS.getInvoiceCopies().intValue() : -999);
                    if (customerTypeWS.isSetMinInvAmountToBeReached()) {
                        customer.setMinInvoiceAmountToBeReached(customerTypeWS.getMinInvAmountToBeReached().floatValue());
                    } else {
                        customer.setMinInvoiceAmountToBeReached(-999.0);
                    }
                    if (customerTypeWS.isSetSplitInvoicesPerActivity()) {
                        customer.setSplitInvoicesPerActivityObj(customerTypeWS.isSplitInvoicesPerActivity());
                    }
                    customer.setSplitInvoices(customerTypeWS.getSplitInvoices() != null ? customerTypeWS.getSplitInvoices().intValue() : -999);
                    if (isNotNullField(customerTypeWS.getInvoiceLayoutCode())) {
                        FormLayout obj = new FormLayout();
                        obj.setCode(customerTypeWS.getInvoiceLayoutCode());
                        obj.setType("IN");
                        customer.setInvoiceLayout(obj);
                    }
                    if (customerTypeWS.isSetDirectInvDeliveries()) {
                        customer.setDirectInvDeliveriesObj(customerTypeWS.isDirectInvDeliveries());
                    }
                    if (customerTypeWS.isSetDirectInvCleanWeights()) {
                        customer.setDirectInvCleanWeightsObj(customerTypeWS.isDirectInvCleanWeights());
                    }
                    if (customerTypeWS.isSetDirectInvSoilWeights()) {
                        customer.setDirectInvSoilWeightsObj(customerTypeWS.isDirectInvSoilWeights());
                    }
                    if (customerTypeWS.isSetDirectInvSalesNotes()) {
                        customer.setDirectInvSalesNotesObj(customerTypeWS.isDirectInvSalesNotes());
                    }
                    if (customerTypeWS.isSetDirectInvMinimumAmount()) {
                        customer.setDirectInvMinimumAmount(customerTypeWS.getDirectInvMinimumAmount().floatValue());
                    } else {
                        customer.setDirectInvMinimumAmount(-999.0);
                    }
                    if (customerTypeWS.isSetTaxable()) {
                        customer.setTaxableObj(customerTypeWS.isTaxable());
                    }
                    customer.setVatNumber(customerTypeWS.getVATNumber());
                    // The send-invoice-to setting defaults to -999 like the other integer choices,
                    // while the two extra names are copied as sent, including null.
                    customer.setSendInvoiceTo(customerTypeWS.getSendInvoiceTo() != null ? customerTypeWS.getSendInvoiceTo().intValue() : -999);
                    customer.setExtraname1(customerTypeWS.getExtraName1());
                    customer.setExtraname2(customerTypeWS.getExtraName2());
                    customer.setInvoiceAddress(fromWsAddressToCustomerAddress(customerTypeWS.getInvoiceAddress()));
                    // A billing info object is always created and attached just below, so every
                    // later check in this method for a non-null billing info always passes for
                    // mapped customers.
                    CustomerBillingInfo customerBillingInfo = new CustomerBillingInfo();
                    // The consolidated invoice flag is written on the customer, while its layout,
                    // the print setting and the send-by setting go on the billing info object.
                    if (customerTypeWS.isSetConsolidatedInvoice())
                        customer.setConsolidatedInvoiceObj(customerTypeWS.isConsolidatedInvoice());
                    if (isNotNullField(customerTypeWS.getConsolidatedInvoiceLayoutCode())) {
                        FormLayout obj = new FormLayout();
                        obj.setCode(customerTypeWS.getConsolidatedInvoiceLayoutCode());
                        obj.setType("CI");
                        customerBillingInfo.setConsolidatedInvoiceLayout(obj);
                    }
                    customerBillingInfo.setPrintInvoice(customerTypeWS.getPrintInvoice() != null ? customerTypeWS.getPrintInvoice().intValue() : -999);
                    customerBillingInfo.setSendInvoiceBy(customerTypeWS.getSendInvoiceBy() != null ? customerTypeWS.getSendInvoiceBy().intValue() : -999);
                    customer.setCustomerBillingInfo(customerBillingInfo);
                    if (customerTypeWS.isSetUseCoverPage()) {
                        customer.setUseCoverPageObj(customerTypeWS.isUseCoverPage());
                    }
                    customer.setIlnNumberObj(customerTypeWS.getILNNumber());
                    // The EDI info object is always created. Its EDI method defaults to -999, but
                    // the same method copied onto the customer defaults to 0. For example, a
                    // missing method gives -999 on the EDI info and 0 on the customer.
                    CustomerEDIInfo cei = new CustomerEDIInfo();
                    cei.setEdiMethod(customerTypeWS.getEDIMethod() != null ? customerTypeWS.getEDIMethod().intValue() : -999);
                    if (customerTypeWS.isSetEDIContactPersonNumber()) {
                        // A contact person is created only when its number is set; the name is
                        // copied even if it is null, and the number is narrowed to int.
                        ContactPerson contactPerson = new ContactPerson();
                        contactPerson.setContactPersonNumber(customerTypeWS.getEDIContactPersonNumber().intValue());
                        contactPerson.setName(customerTypeWS.getEDIContactPersonName());
                        cei.setContactPerson(contactPerson);
                    }
                    cei.setRequisitionNumber(customerTypeWS.getRequisitionNumber());
                    cei.setAccountingString(customerTypeWS.getAccountingString());
                    customer.setCustomerEDIInfo(cei);
                    customer.setEdiMethod(customerTypeWS.getEDIMethod() != null ? customerTypeWS.getEDIMethod().intValue() : 0);
                    // Payment terms are attached to the billing info only when a code was sent;
                    // because billing info is always present here, only the code check decides.
                    if (customer.getCustomerBillingInfo() != null && isNotNullField(customerTypeWS.getPaymentTermsCode())) {
                        PaymentTerms paymentTerms = new PaymentTerms();
                        paymentTerms.setCode(customerTypeWS.getPaymentTermsCode());
                        customer.getCustomerBillingInfo().setPaymentTerms(paymentTerms);
                    }
                    customer.setPaymentType(customerTypeWS.getPaymentType() != null ? customerTypeWS.getPaymentType().intValue() : -999);
                    if (customer.getCustomerBillingInfo() != null) {
                        // The pay-by customer is a stub Customer carrying only the number, and it
                        // is created whenever that number is set.
                        if (customerTypeWS.isSetPayByCustomerNumber()) {
                            Customer c = new Customer();
                            c.setNumber(customerTypeWS.getPayByCustomerNumber());
                            customer.getCustomerBillingInfo().setPayByCustomer(c);
                        }
                        // The credit squeeze percentage is stored as a float when set and as
                        // -999.0 otherwise, matching the other amounts.
                        if (customerTypeWS.isSetCreditSqueeze()) {
                            customer.getCustomerBillingInfo().setCreditSqueezePerc(customerTypeWS.getCreditSqueeze().floatValue());
                        } else {
                            customer.getCustomerBillingInfo().setCreditSqueezePerc(-999.0);
                        }
                        customer.getCustomerBillingInfo()
                                .setPayByCustomerType(customerTypeWS.getPayByCustomer() != null ? customerTypeWS.getPayByCustomer().intValue() : -999);
                        // Two separate BankInstitution stubs may be created: one for the
                        // customer's bank and one for the laundry bank. Each is built only when
                        // its ID code is non-empty, while the account number and IBAN are copied
                        // as given.
                        if (isNotNullField(customerTypeWS.getBankInstitutionIDCode())) {
                            BankInstitution obj = new BankInstitution();
                            obj.setIdCode(customerTypeWS.getBankInstitutionIDCode());
                            customer.getCustomerBillingInfo().setBankInstitution(obj);
                        }
                        customer.getCustomerBillingInfo().setBankAccount(customerTypeWS.getBankAccount());
                        customer.getCustomerBillingInfo().setIbanno(customerTypeWS.getIBANNr());
                        if (isNotNullField(customerTypeWS.getLaundryBankIDCode())) {
                            BankInstitution obj = new BankInstitution();
                            obj.setIdCode(customerTypeWS.getLaundryBankIDCode());
                            customer.getCustomerBillingInfo().setLaundryBankInstitution(obj);
                        }
                        // The credit limit is unwrapped with intValue, so any fraction is dropped
                        // before it is stored; a missing limit is stored as -999.0.
                        customer.getCustomerBillingInfo().setCreditLimit(customerTypeWS.getCreditLimit() != null ? customerTypeWS.getCreditLimit().intValue()
                                : -999.0);
                        customer.getCustomerBillingInfo()
                                .setDelinquentMarkAfter(customerTypeWS.getDelinquentMarkAfter() != null ? customerTypeWS.getDelinquentMarkAfter()
                                        .intValue() : -999);
                        // The collection responsible employee is created only when its number is
                        // set, and unlike the service employee there is no positivity check or
                        // -999 fallback.
                        if (customerTypeWS.isSetCollectionResponsibleEmployeeNumber()) {
                            Employee collectionResponsible = new Employee();
                            collectionResponsible.setEmployeeNumber(customerTypeWS.getCollectionResponsibleEmployeeNumber());
                            customer.getCustomerBillingInfo().setCollectionResponsible(collectionResponsible);
                        }
                        customer.getCustomerBillingInfo()
                                .setFinanceChargePutOn(customerTypeWS.getFinanceChargePutOn() != null ? customerTypeWS.getFinanceChargePutOn()
                                        .intValue() : -999);
                        customer.getCustomerBillingInfo()
                                .setFinanceChargeDays(
                                        customerTypeWS.getFinanceChargeDays() != null ? customerTypeWS.getFinanceChargeDays().intValue() : -999);
                        customer.getCustomerBillingInfo()
                                .setStatementCopies(customerTypeWS.getStatementCopies() != null ? customerTypeWS.getStatementCopies().intValue() : -999);
                        // This flag sits inside the billing block but is written on the customer
                        // object itself, not on the billing info.
                        if (customerTypeWS.isSetAttachInvoiceCopies()) {
                            customer.setAttachInvoiceCopiesObj(customerTypeWS.isAttachInvoiceCopies());
                        }
                        customer.getCustomerBillingInfo()
                                .setSendStatement(customerTypeWS.getSendStatement() != null ? customerTypeWS.getSendStatement().intValue() : -999);
                        if (isNotNullField(customerTypeWS.getStatementLayoutCode())) {
                            FormLayout obj = new FormLayout();
                            obj.setCode(customerTypeWS.getStatementLayoutCode());
                            obj.setType("ST");
                            customer.getCustomerBillingInfo().setStatementLayout(obj);
                        }
                        // The statement frequency reuses the InvoiceFrequency type, taking the
                        // statement frequency number, and is attached only when that number is not
                        // null.
                        if (customerTypeWS.getStatementFrequencyNumber() != null) {
                            InvoiceFrequency invoiceFrequency = new InvoiceFrequency();
                            invoiceFrequency.setInvoiceFrequencyNumber(customerTypeWS.getStatementFrequencyNumber().intValue());
                            customer.getCustomerBillingInfo().setStatementFrequency(invoiceFrequency);
                        }

                    }

                    // The state, county tax authority and city tax authority are each attached
                    // only when their text is non-empty. Both authorities use CityCounty and are
                    // matched by name, not by code.
                    if (isNotNullField(customerTypeWS.getStateCode())) {
                        States states = new States();
                        states.setCode(customerTypeWS.getStateCode());
                        customer.setStates(states);
                    }
                    // county
                    if (isNotNullField(customerTypeWS.getCountyTaxAuthorityName())) {
                        CityCounty cityCounty = new CityCounty();
                        cityCounty.setName(customerTypeWS.getCountyTaxAuthorityName());
                        customer.setCountyTaxAuthority(cityCounty);
                    }
                    // end county
                    // city
                    if (isNotNullField(customerTypeWS.getCityTaxAuthorityName())) {
                        CityCounty cityCounty = new CityCounty();
                        cityCounty.setName(customerTypeWS.getCityTaxAuthorityName());
                        customer.setCityTaxAuthority(cityCounty);
                    }
                    // end city
                    customer.setTaxExemptCode(customerTypeWS.getTaxExemptCode());
                    // Both flags are written on the customer. The surrounding billing check always
                    // passes here, because billing info was attached earlier in this method.
                    if (customer.getCustomerBillingInfo() != null) {
                        if (customerTypeWS.isSetConsolidatedReportInv()) {
                            customer.setConsolidatedReportInvoiceObj(customerTypeWS.isConsolidatedReportInv());
                        }
                        if (customerTypeWS.isSetStatementPerCustomer()) {
                            customer.setStatementPerCustomerObj(customerTypeWS.isStatementPerCustomer());
                        }
                    }
                    // garment delivery days: 1 = Monday ... 7 = Sunday
                    customer.setGarmentDeliveryDays(new ArrayList<DeliveryDay>());
                    if (customerTypeWS.isSetGarmentsDeliveryMonday() && customerTypeWS.isGarmentsDeliveryMonday()) {
                        day = new Day(1L);
                        deliveryDay = new DeliveryDay(day);
                        customer.getGarmentDeliveryDays().add(deliveryDay);
                    }
                    if (customerTypeWS.isSetGarmentsDeliveryTuesday() && customerTypeWS.isGarmentsDeliveryTuesday()) {
                        day = new Day(2L);
                        deliveryDay = new DeliveryDay(day);
                        customer.getGarmentDeliveryDays().add(deliveryDay);
                    }
                    if (customerTypeWS.isSetGarmentsDeliveryWedneday() && customerTypeWS.isGarmentsDeliveryWedneday()) {
                        day = new Day(3L);
                        deliveryDay = new DeliveryDay(day);
                        customer.getGarmentDeliveryDays().add(deliveryDay);
                    }
                    if (customerTypeWS.isSetGarmentsDeliveryThursday() && customerTypeWS.isGarmentsDeliveryThursday()) {
                        day = new Day(4L);
                        deliveryDay = new DeliveryDay(day);
                        customer.getGarmentDeliveryDays().add(deliveryDay);
                    }
                    if (customerTypeWS.isSetGarmentsDeliveryFriday() && customerTypeWS.isGarmentsDeliveryFriday()) {
                        day = new Day(5L);
                        deliveryDay = new DeliveryDay(day);
                        customer.getGarmentDeliveryDays().add(deliveryDay);
                    }
                    if (customerTypeWS.isSetGarmentsDeliverySaturday() && customerTypeWS.isGarmentsDeliverySaturday()) {
                        day = new Day(6L);
                        deliveryDay = new DeliveryDay(day);
                        customer.getGarmentDeliveryDays().add(deliveryDay);
                    }
                    if (customerTypeWS.isSetGarmentsDeliverySunday() && customerTypeWS.isGarmentsDeliverySunday()) {
                        day = new Day(7L);
                        deliveryDay = new DeliveryDay(day);
                        customer.getGarmentDeliveryDays().add(deliveryDay);
                    }
                    // The service team is attached only for a non-empty code; the return, out-scan
                    // sort and scans-on-delivery-note settings default to -999 like the other
                    // integer choices.
                    if (isNotNullField(customerTypeWS.getServiceTeamCode())) {
                        ServiceTeam serviceTeam = new ServiceTeam();
                        serviceTeam.setCode(customerTypeWS.getServiceTeamCode());
                        customer.setServiceTeam(serviceTeam);
                    }
                    customer.setReturnGarments(customerTypeWS.getReturnGarmentsOn() != null ? customerTypeWS.getReturnGarmentsOn().intValue() : -999);
                    customer.setOutScanSort(customerTypeWS.getOutscanSort() != null ? customerTypeWS.getOutscanSort().intValue() : -999);
                    customer.setScansOnDeliveryNote(
                            customerTypeWS.getScansOnDeliveryNote() != null ? customerTypeWS.getScansOnDeliveryNote().intValue() : -999);
                    if (customerTypeWS.isSetSuppressPrintDelNoteBatch()) {
                        customer.setSuppressPrintDelNoteBatchObj(customerTypeWS.isSuppressPrintDelNoteBatch());
                    }
                    // The locker management flag must be stored before the locker block further
                    // down, because that block is gated on this value having been set.
                    if (customerTypeWS.isSetLockerManagement()) {
                        customer.setLockerManagementObj(customerTypeWS.isLockerManagement());
                    }
                    if (customerTypeWS.isSetUseLockerObligated()) {
                        customer.setUseLockerObligatedObj(customerTypeWS.isUseLockerObligated());
                    }
                    if (customerTypeWS.isSetUsesGarmentDispenser()) {
                        customer.setUsesGarmentDispenserObj(customerTypeWS.isUsesGarmentDispenser());
                    }
                    if (customerTypeWS.isSetCodeGarmentsUniquely()) {
                        customer.setCodeGarmentsUniquelyObj(customerTypeWS.isCodeGarmentsUniquely());
                    }
                    if (customerTypeWS.isSetCOGAllowedOnlyPLPC()) {
                        customer.setCOGAllowedOnlyPLPCObj(customerTypeWS.isCOGAllowedOnlyPLPC());
                    }
                    if (customerTypeWS.isSetSwingSuitDelivery()) {
                        customer.setSwingSuitDeliveryObj(customerTypeWS.isSwingSuitDelivery());
                    }
                    if (customerTypeWS.isSetAllowAutomaticSales()) {
                        customer.setAllowAutomaticSalesObj(customerTypeWS.isAllowAutomaticSales());
                    }
                    if (customerTypeWS.isSetSeasonAutoFlagAllowed()) {
                        customer.setSeasonAutoflagAllowedObj(customerTypeWS.isSeasonAutoFlagAllowed());
                    }
                    // Deposit stock is the only flag here that is explicitly written as false when
                    // its element is absent; every other flag is left untouched.
                    if (customerTypeWS.isSetDepositStockAllowed()) {
                        customer.setDepositStockAllowedObj(customerTypeWS.isDepositStockAllowed());
                    } else {
                        customer.setDepositStockAllowedObj(false);
                    }
                    customer.setMarkingGarment(customerTypeWS.getCustomerMarkingGarment());
                    // The code label and name label layouts are separate LabelLayout stubs, each
                    // carrying only its own code.
                    if (isNotNullField(customerTypeWS.getCodeLabelLayoutCode())) {
                        LabelLayout codeLabel = new LabelLayout();
                        codeLabel.setCode(customerTypeWS.getCodeLabelLayoutCode());
                        customer.setCodeLabelLayout(codeLabel);
                    }
                    if (isNotNullField(customerTypeWS.getNameLabelLayoutCode())) {
                        LabelLayout codeLabel = new LabelLayout();
                        codeLabel.setCode(customerTypeWS.getNameLabelLayoutCode());
                        customer.setNameLabelLayout(codeLabel);
                    }
                    // The days-special-grade count is narrowed with shortValue, so values outside
                    // the short range wrap around; for example, 40000 would be stored as -25536. A
                    // missing value is stored as (short) -999.
                    customer.setDaysSpecialGrade(customerTypeWS.getDaysSpecialGrade() != null ? customerTypeWS.getDaysSpecialGrade().shortValue()
                            : (short) -999);
                    // first day grade
                    if (isNotNullField(customerTypeWS.getFirstDayGradeCode())) {
                        QualityGrade qualityGrade = new QualityGrade();
                        qualityGrade.setCode(customerTypeWS.getFirstDayGradeCode());
                        customer.setFirstDaysGrade(qualityGrade);
                    }
                    // end first day grade
                    // first issue grade
                    if (isNotNullField(customerTypeWS.getFirstIssueGradeCode())) {
                        QualityGrade qualityGrade = new QualityGrade();
                        qualityGrade.setCode(customerTypeWS.getFirstIssueGradeCode());
                        customer.setFirstIssueGrade(qualityGrade);
                    }
                    // end first issue grade
                    // quality grade
                    if (isNotNullField(customerTypeWS.getQualityGradeCode())) {
                        QualityGrade qualityGrade = new QualityGrade();
                        qualityGrade.setCode(customerTypeWS.getQualityGradeCode());
                        customer.setQualityGrade(qualityGrade);
                    }
                    // end quality grade
                    customer.setGarmentRentSpecification(
                            customerTypeWS.getGarmentRentSpecification() != null ? customerTypeWS.getGarmentRentSpecification().intValue() : -999);
                    customer.setGarmentInsurance(customerTypeWS.getInsurance() != null ? customerTypeWS.getInsurance().intValue() : -999);
                    customer.setInsurancePriceType(customerTypeWS.getInsurancePriceType() != null ? customerTypeWS.getInsurancePriceType().intValue()
                            : -999);
                    // A set insurance price replaces the insurance price list with exactly one
                    // row, starting today and flagged 'I'. The restocking fee and stock charge
                    // prices below follow the same one-row pattern.
                    if (customerTypeWS.isSetInsurancePrice()) {
                        customer.setAllInsurancePrices(new ArrayList<>());
                        CustomerInsurancePrice cip = new CustomerInsurancePrice();
                        cip.setStartDate(today);
                        cip.setDbFlag('I');
                        cip.setPrice(customerTypeWS.getInsurancePrice().floatValue());
                        customer.getAllInsurancePrices().add(cip);
                    }
                    if (customerTypeWS.isSetChargeRestockingFee()) {
                        customer.setChargeRestockingFeeObj(customerTypeWS.isChargeRestockingFee());
                    }
                    if (customerTypeWS.isSetRestockingFeePrice()) {
                        CustomerRestockingFeePrice customerRestockingFeePrice = new CustomerRestockingFeePrice();
                        customerRestockingFeePrice.setPrice(customerTypeWS.getRestockingFeePrice().floatValue());
                        customerRestockingFeePrice.setDbFlag('I');
                        customerRestockingFeePrice.setStartDate(today);
                        ArrayList list = new ArrayList<>();
                        list.add(customerRestockingFeePrice);
                        customer.setAllRestockingFeePrices(list);
                    }
                    if (customerTypeWS.isSetChargeStockCharge()) {
                        customer.setChargeStockChargeObj(customerTypeWS.isChargeStockCharge());
                    }
                    if (customerTypeWS.isSetStockChargePrice()) {
                        CustomerStockChargePrice customerStockChargePrice = new CustomerStockChargePrice();
                        customerStockChargePrice.setPrice(customerTypeWS.getStockChargePrice().floatValue());
                        customerStockChargePrice.setDbFlag('I');
                        customerStockChargePrice.setStartDate(today);
                        ArrayList list = new ArrayList<>();
                        list.add(customerStockChargePrice);
                        customer.setAllStockChargePrices(list);
                    }
                    customer.setChargeRepairs(customerTypeWS.getChargeRepairs() != null ? customerTypeWS.getChargeRepairs().intValue() : -999);
                    customer.setChargeRepairCog(customerTypeWS.getChargeRepairsCOG() != null ? customerTypeWS.getChargeRepairsCOG().intValue() : -999);
                    if (customerTypeWS.isSetChargeResidualValue()) {
                        customer.setChargeResidualValueObj(customerTypeWS.isChargeResidualValue());
                    }
                    if (customerTypeWS.isSetChargeLossCharge()) {
                        customer.setChargeLossChargeObj(customerTypeWS.isChargeLossCharge());
                    }
                    if (customerTypeWS.isSetChargeWashFirstIssue()) {
                        customer.setChargeWashFirstIssueObj(customerTypeWS.isChargeWashFirstIssue());
                    }
                    if (customerTypeWS.isSetChargePrepCharge()) {
                        customer.setChargePreChargeObj(customerTypeWS.isChargePrepCharge());
                    }
                    // Each incoming prep charge entry becomes one row. A ReasonCode stub is always
                    // created, even when its code is null. The start date is converted only when
                    // one was sent; if conversion fails the ABS null date is used instead.
                    if (customerTypeWS.getPrepChargePriceType() != null && !customerTypeWS.getPrepChargePriceType().isEmpty()) {
                        customer.setAllPrepChargePrices(new ArrayList<>());
                        Iterator iter = customerTypeWS.getPrepChargePriceType().iterator();
                        while (iter.hasNext()) {
                            CustomerType.PrepChargePriceType prepChargePriceType = (CustomerType.PrepChargePriceType) iter.next();
                            customerPrepCharge = new CustomerPrepCharge();
                            customerPrepCharge.setPrice(prepChargePriceType.getPrepChargePrice());
                            ReasonCode rc = new ReasonCode();
                            rc.setCode(prepChargePriceType.getPrepChargeReasonCode());
                            customerPrepCharge.setReasonCode(rc);
                            if (prepChargePriceType.getPrepChargePriceDate() != null) {
                                try {
                                    customerPrepCharge.setStartDate(InterfaceBOSBasicWebSrv.getDateFromDateTimeStamp(prepChargePriceType.getPrepChargePriceDate()));
                                } catch (ABSWebServiceException ex) {
                                    customerPrepCharge.setStartDate(ABSServerUtils.getABSNullDate());
                                }
                            }

                            customer.getAllPrepChargePrices().add(customerPrepCharge);
                        }
                    }
                    if (customerTypeWS.isSetFlatRatedTypeCharge()) {
                        customer.setFlatRatedTypeChargeObj(customerTypeWS.isFlatRatedTypeCharge());
                    }
                    customer.setDaysNoPrepCharge(
                            customerTypeWS.getDaysNoPrepCharge() != null ? customerTypeWS.getDaysNoPrepCharge().shortValue() : (short) -999);
                    customer.setEmblemSpecification(
                            customerTypeWS.getEmblemSpecification() != null ? customerTypeWS.getEmblemSpecification().intValue() : -999);
                    // Label prices are collected into one combined list. The separate code label
                    // and name label price lists are only reset to empty lists here and receive no
                    // rows.
                    if (customerTypeWS.getCustomerLabelPriceType() != null && !customerTypeWS.getCustomerLabelPriceType().isEmpty()) {
                        Iterator<CustomerType.CustomerLabelPriceType> iter = customerTypeWS.getCustomerLabelPriceType().iterator();
                        List<CustomerLabelLayoutPrice> customerLabelLayoutPrices = new ArrayList<>();
                        customer.setAllCodeLabelLayoutPrices(new ArrayList<>());
                        customer.setAllNameLabelLayoutPrices(new ArrayList<>());
                        while (iter.hasNext()) {
                            CustomerType.CustomerLabelPriceType customerLabelPriceType = iter.next();
                            customerLabelLayoutPrice = new CustomerLabelLayoutPrice();
                            // Each label price keeps its label type, or -999 when missing, and its
                            // start date is converted as for prep charges; every row is flagged
                            // 'I'.
                            customerLabelLayoutPrice.setLabelType(
                                    customerLabelPriceType.getCustomerLabelType() != null ? customerLabelPriceType.getCustomerLabelType().intValue()
                                            : -999);
                            if (customerLabelPriceType.getCustomerLabelPriceDate() != null) {
                                try {
                                    customerLabelLayoutPrice.setStartDate(
                                            InterfaceBOSBasicWebSrv.getDateFromDateTimeStamp(customerLabelPriceType.getCustomerLabelPriceDate()));
                                } catch (ABSWebServiceException ex) {
                                    customerLabelLayoutPrice.setStartDate(ABSServerUtils.getABSNullDate());
                                }
                            }

                            customerLabelLayoutPrice.setPrice(customerLabelPriceType.getCustomerLabelPrice());
                            customerLabelLayoutPrice.setDbFlag('I');
                            customerLabelLayoutPrices.add(customerLabelLayoutPrice);
                        }
                        customer.setAllCustomerLabelLayoutPrices(customerLabelLayoutPrices);
                    }
                    // Locker management is built only when the locker management flag was
                    // explicitly sent, whatever its value. Its rent charge, fixed number bank and
                    // service charge settings default to -999, and its rent price list is filled
                    // only when the request has locker price entries.
                    if (customer.getLockerManagementObj() != null) {
                        customer.setCustomerLockerManagement(new CustomerLockerManagement());
                        customer.getCustomerLockerManagement()
                                .setChargeRent(customerTypeWS.getLockerChargeRent() != null ? customerTypeWS.getLockerChargeRent().intValue() : -999);
                        if (customerTypeWS.getCustomerLockerPriceType() != null && !customerTypeWS.getCustomerLockerPriceType().isEmpty()) {
                            Iterator iter = customerTypeWS.getCustomerLockerPriceType().iterator();
                            ArrayList customerLockerPrices = new ArrayList<>();
                            while (iter.hasNext()) {
                                // Each locker price row gets its start date if one was sent (the
                                // ABS null date on a conversion failure), an 'I' flag, a price
                                // type defaulting to -999, and the price.
                                CustomerType.CustomerLockerPriceType customerLockerPriceTypeType = (CustomerType.CustomerLockerPriceType) iter.next();
                                CustomerLockerPrice customerLockerPrice = new CustomerLockerPrice();
                                if (customerLockerPriceTypeType.getLockerRentPriceDate() != null) {
                                    try {
                                        customerLockerPrice.setStartDate(InterfaceBOSBasicWebSrv
                                                .getDateFromDateTimeStamp(customerLockerPriceTypeType.getLockerRentPriceDate()));
                                    } catch (ABSWebServiceException ex) {
                                        customerLockerPrice.setStartDate(ABSServerUtils.getABSNullDate());
                                    }
                                }
                                customerLockerPrice.setDbFlag('I');
                                customerLockerPrice.setPricetype(
                                        customerLockerPriceTypeType.getLockerRentPriceType() != null ? customerLockerPriceTypeType.getLockerRentPriceType()
                                                .intValue() : -999);
                                customerLockerPrice.setPrice(customerLockerPriceTypeType.getLockerRentPrice());
                                customerLockerPrices.add(customerLockerPrice);
                            }
                            customer.getCustomerLockerManagement().setAllRentPrices(customerLockerPrices);
                        }
                        customer.getCustomerLockerManagement()
                                .setFixedNumberBank(
                                        customerTypeWS.getLockerFixedNumberBank() != null ? customerTypeWS.getLockerFixedNumberBank().intValue() : -999);
                        customer.getCustomerLockerManagement()
                                .setChargeService(
                                        customerTypeWS.getLockerChargeService() != null ? customerTypeWS.getLockerChargeService().intValue() : -999);
                    }
                    customer.setPriceConcernCode(
                            customerTypeWS.getPriceConcernCode() != null ? customerTypeWS.getPriceConcernCode() : null);
                    // The price concern and invoice coupling codes are copied as given, and null
                    // stays null.
                    customer.setInvoiceCouplingCode(customerTypeWS.getInvoiceCouplingCode());
                    // The stored value is true only when the element is set and true; because this
                    // branch runs only when it is set, the result simply follows the element's
                    // value.
                    if (customerTypeWS.isSetNonGarmentChargeLossCharge()) {
                        customer.setNonGarmentChargeLossChargeObj(
                                customerTypeWS.isSetNonGarmentChargeLossCharge() && customerTypeWS.isNonGarmentChargeLossCharge()
                                        ? true : false);
                    }
                    if (customerTypeWS.isSetNonGarmentChargeResidualValue()) {
                        customer.setNonGarmentChargeResidualValueObj(customerTypeWS.isNonGarmentChargeResidualValue());
                    }

                    // Reached only when every step above succeeded, so a partially mapped customer
                    // is never added to the list.
                    retList.add(customer);
                } catch (Exception ex) {
                    // The exception is logged and swallowed, so the caller gets no sign that a
                    // customer was dropped other than a shorter list.
                    ExceptionHandlerServer.handleWithLogOnly(ex, "Error !error : " + ex.getMessage());
                }
            }
        }
        // Holds one mapped object per customer that succeeded; the list is empty when the request
        // had no customers or when all of them failed.
        return retList;
    }

    /**
     * Converts the list of Customer JPA objects to CustomerType webservice object <br>
     * With the tag customerID through the tag customer
     * 
     * @param customerList
     * @return
     * @throws JAXBException
     * @throws IOException
     */
    public static String convertCustomerToXML(ArrayList customerList) throws JAXBException, IOException {
        // Builds one CustomerIDType for each customer whose number is positive, each holding a
        // full CustomerType and the customer's ID. The whole response is then marshalled with the
        // response bindings' package.
        String jaxbContext = CustomerResponse.class.getPackage().getName();
        ObjectFactory objFactory = new ObjectFactory();
        // CustomerType belongs to the request bindings, so its objects come from the request
        // package's ObjectFactory, while the response wrapper comes from the response factory.
        obvatia.webservice.generated.xmlbindings.customerrequest.ObjectFactory objFactoryReq = new obvatia.webservice.generated.xmlbindings.customerrequest.ObjectFactory();
        CustomerResponse custResponse = objFactory.createCustomerResponse();
        CustomerType customerTypeWS;
        CustomerType.CustomerDelivery customerDeliveryType = null;
        CustomerType.PrepChargePriceType prepChargePriceTypeType = null;
        CustomerType.CustomerLabelPriceType customerLabelPriceTypeType = null;
        CustomerType.CustomerLockerPriceType lockerRentPriceTypeType = null;
        Iterator itList = customerList.iterator();
        DeliveryDay deliveryDay = null;
        Customer customer;
        while (itList.hasNext()) {
            customer = (Customer) itList.next();
            // Customers with a number of zero or less are skipped entirely and get no entry, not
            // even an ID, in the response.
            if (customer.getNumber() > 0) {
                CustomerIDType customerIDType = objFactory.createCustomerIDType();
                customerTypeWS = objFactoryReq.createCustomerType();
                customerTypeWS.setCustomerNumber(customer.getNumber());
                customerTypeWS.setName(customer.getName());
                customerTypeWS.setLegacyCustomerNumber(customer.getLegacyCustomerNumber());
                customerTypeWS.setLegalName(customer.getLegalName());
                customerTypeWS.setSearchName(customer.getSearchName());
                // Optional references are written as 0 for numbers and null for codes when
                // missing. For example, a customer without a debtor goes out with debtor number 0.
                customerTypeWS.setDebtorNumber(customer.getDebtor() != null ? customer.getDebtor().getNumber() : 0L);
                customerTypeWS.setDateActive(fromSQLDateToDateTimeStampResponse(customer.getDateActive()));
                // The default business unit and, below, the currency are read without null checks.
                // A customer lacking either throws a NullPointerException that leaves this method,
                // and no XML is produced for the whole list.
                customerTypeWS.setDefaultBusinessUnit(customer.getDefaultBU().getCode());
                // Integer settings are written by turning the int into a decimal string and
                // parsing it as a BigInteger, so the -999 defaults stored on input go out as -999.
                customerTypeWS.setCustomerType(new BigInteger("" + customer.getCustomerType()));
                customerTypeWS.setMailAddress(fromCustomerAddressToWsAddress(customer.getMailAddress()));
                customerTypeWS.setEmailAddress(customer.getEMail());
                customerTypeWS.setCountryCode(customer.getCountry() != null ? customer.getCountry().getCode() : null);
                customerTypeWS.setPhoneNumber(customer.getPhoneNo());
                customerTypeWS.setFaxNumber(customer.getFaxNo());
                customerTypeWS.setLanguageCode(customer.getLanguage() != null ? customer.getLanguage().getCode() : null);
                customerTypeWS.setServiceEmployeeNumber(customer.getServiceEmployee() != null ? customer.getServiceEmployee().getEmployeeNumber() : 0L);
                customerTypeWS.setMarketSegmentCode(customer.getMarketSegment() != null ? customer.getMarketSegment().getCode() : null);
                customerTypeWS.setSICCode(customer.getSicCode());
                customerTypeWS.setNationalAccountCode(customer.getNationalAccount() != null ? customer.getNationalAccount().getCode() : null);
                customerTypeWS.setSalesAreaCode(customer.getSalesArea() != null ? customer.getSalesArea().getCode() : null);
                customerTypeWS.setChainCode(customer.getChain() != null ? customer.getChain().getCode() : null);
                // The master account number and the use-master-account value are written only when
                // a master account is present; otherwise both elements are left unset.
                if (customer.getMasterAccount() != null) {
                    customerTypeWS.setMasterAccountNumber(customer.getMasterAccount().getNumber());
                    customerTypeWS.setMasterAccount(new BigInteger(""+customer.getUseMasterAccount()));
                }
                customerTypeWS.setAssociationType(new BigInteger(""+customer.getAssociationType()));
                customerTypeWS.setInheritMAPriceList(customer.isInheritMAPriceList());
                customerTypeWS.setRestrictOnMAProduct(customer.isRestrictOnMAProducts());
                customerTypeWS.setCurrencyCode(customer.getCurrency().getCode());
                customerTypeWS.setRemark(customer.getRemark());
                customerTypeWS.setCOCNumber(customer.getCocNumber());
                customerTypeWS.setPNNumber(customer.getPnNumber());
                customerTypeWS.setCustomerRanking(customer.getCustomerRanking() != null ? customer.getCustomerRanking().getRanking() : null);
                customerTypeWS.setCommonCustomerNumber(customer.getCommonCustomer() != null ? customer.getCommonCustomer().getNumber() : 0L);
                customerTypeWS.setAquisitionCode(customer.getAcquisitionCode() != null ? customer.getAcquisitionCode().getCode() : null);
                customerTypeWS.setSoilCount(customer.isSoilCount());
                customerTypeWS.setReturnLinen(new BigInteger("" + customer.getReturnLinen()));
                customerTypeWS.setStandardQuantityDefinition(new BigInteger("" + customer.getStandardQtyDefinition()));
                customerTypeWS.setStandardsBasedOn(new BigInteger("" + customer.getStandardsBasedOn()));
                customerTypeWS.setCommunicationMethodCode(customer.getCommunicationMethod() != null ? customer.getCommunicationMethod().getCode() : null);
                customerTypeWS.setInternetOrdering(customer.isInternetOrdering());
                // The internet options are copied only when the options object exists; otherwise
                // those elements stay unset while the internet ordering flag itself is still
                // written.
                if (customer.getCustomerInternetOptions() != null) {
                    customerTypeWS.setOrderSalesItems(customer.getCustomerInternetOptions().isOrderSalesItems());
                    customerTypeWS.setOrderGarments(customer.getCustomerInternetOptions().isOrderGarments());
                    customerTypeWS.setGarmentsUseFunctions(customer.getCustomerInternetOptions().isGarmentsUseFunctions());
                    customerTypeWS.setMaintainStockLevels(customer.getCustomerInternetOptions().isMaintainStockLevels());
                    customerTypeWS.setMaintainStdDelLevels(customer.getCustomerInternetOptions().isMaintainStdDeliv());
                }
                customerTypeWS.setImportOccupancyHHT(customer.isImportOccupancyHHT());
                customerTypeWS.setCustomerRelated(new BigInteger("" + customer.getCustomerRelated()));
                customerTypeWS.setInscanBasedForecast(customer.isInscanBasedForecast());
                customerTypeWS.setOrderingStockroomCode(customer.getOrderingStockRoom() != null ? customer.getOrderingStockRoom().getCode() : null);
                customerTypeWS.setVisitAddress(fromCustomerAddressToWsAddress(customer.getVisitAddress()));
                customerTypeWS.setOwnedContainer(new BigInteger("" + customer.getOwnedContainer()));
                customerTypeWS.setCompletenessCheckContainer(customer.isCompletnessCheckContainer());
                customerTypeWS.setBulkPacking(customer.isBulkDelivery());
                customerTypeWS.setAllocationMethod(new BigInteger("" + customer.getAllocationMethod()));
                customerTypeWS.setUseBundles(customer.isUsesBundles());
                customerTypeWS.setCorrectionShortages(customer.isCorrectShortages());
                customerTypeWS.setCorrectOverDeliveries(customer.isCorrectOverDeliveries());
                customerTypeWS.setPasserByCustomer(customer.isPasserByCustomer());
                customerTypeWS.setSignatureRequired(customer.isSignatureRequired());
                // Each delivery scheme becomes one delivery entry with the scheme's day ID, its
                // code, delivery-on set to true and a fixed delivery type of D. The scheme's day
                // must not be null, because its ID is read directly.
                if (customer.getAllDeliverySchemes() != null && customer.getAllDeliverySchemes().size() > 0) {
                    Iterator itSch = customer.getAllDeliverySchemes().iterator();
                    CustomerDeliveryScheme customerDeliveryScheme;
                    while (itSch.hasNext()) {
                        customerDeliveryScheme = (CustomerDeliveryScheme) itSch.next();
                        customerDeliveryType = objFactoryReq.createCustomerTypeCustomerDelivery();
                        customerDeliveryType.setDeliveryDay(new BigInteger("" + customerDeliveryScheme.getDay().getID()));
                        customerDeliveryType.setDeliveryOn(true);
                        customerDeliveryType.setDeliverySchemeCode(customerDeliveryScheme.getCode());
                        customerDeliveryType.setDeliveryType("D");
                        customerTypeWS.getCustomerDelivery().add(customerDeliveryType);
                    }
                }
                customerTypeWS.setSuppressPrintDelNote(customer.isSuppressPrintDelNote());
                customerTypeWS.setDeliveryNoteLayoutCode(customer.getDeliveryNoteLayout() != null ? customer.getDeliveryNoteLayout().getCode() : null);
                customerTypeWS.setDelNoteForBulkPutUpItems(new BigInteger("" + customer.getDelnoteForBulkputupItems()));
                customerTypeWS.setDeliveryNoteWithPrices(customer.isDeliveryNoteWithPrices());
                customerTypeWS.setConsignmentNoteLevel(new BigInteger("" + customer.getConsignmentNoteLevel()));
                customerTypeWS.setConsigmentNoteLayoutCode(customer.getConsignmentNoteLayout() != null ? customer.getConsignmentNoteLayout().getCode() : null);
                // A missing invoice frequency is written as 0.
                customerTypeWS.setInvoiceFrequencyNumber(customer.getInvoiceFrequency() != null ? (new BigInteger(
                        "" + customer.getInvoiceFrequency().getInvoiceFrequencyNumber())) : (new BigInteger("0")));
                customerTypeWS.setRentPeriod(new BigInteger("" + customer.getRentPeriod()));
                // Only the first cluster is sent
                if (customer.getAllCustomersPerCluster() != null && customer.getAllCustomersPerCluster().size() > 0) {
                    CustomersPerCluster customersPerCluster = (CustomersPerCluster) customer.getAllCustomersPerCluster().get(0);
                    customerTypeWS.setClusterCode(customersPerCluster.getCluster() != null ? customersPerCluster.getCluster().getCode() : null);
                }
                // The double amounts are narrowed to float for the response, so large or very
                // precise values may lose digits.
                customerTypeWS.setMinimumInvoiceAmount((float) customer.getMinimumInvoiceAmount());
                customerTypeWS.setWeeklyMinInvAmount(customer.isWeeklyMinInvAmount());
                customerTypeWS.setInvoiceCopies(new BigInteger("" + customer.getInvoiceCopies()));
                customerTypeWS.setMinInvAmountToBeReached((float) customer.getMinInvoiceAmountToBeReached());
                customerTypeWS.setSplitInvoicesPerActivity(customer.isSplitInvoicesPerActivity());
                customerTypeWS.setSplitInvoices(new BigInteger("" + customer.getSplitInvoices()));
                customerTypeWS.setInvoiceLayoutCode(customer.getInvoiceLayout() != null ? customer.getInvoiceLayout().getCode() : null);
                customerTypeWS.setDirectInvDeliveries(customer.isDirectInvDeliveries());
                customerTypeWS.setDirectInvCleanWeights(customer.isDirectInvCleanWeights());
                customerTypeWS.setDirectInvSoilWeights(customer.isDirectInvSoilWeights());
                customerTypeWS.setDirectInvSalesNotes(customer.isDirectInvSalesNotes());
                customerTypeWS.setDirectInvMinimumAmount((float) customer.getDirectInvMinimumAmount());
                customerTypeWS.setTaxable(customer.isTaxable());
                customerTypeWS.setVATNumber(customer.getVatNumber());
                customerTypeWS.setSendInvoiceTo(new BigInteger("" + customer.getSendInvoiceTo()));
                customerTypeWS.setExtraName1(customer.getExtraname1());
                customerTypeWS.setExtraName2(customer.getExtraname2());
                customerTypeWS.setInvoiceAddress(fromCustomerAddressToWsAddress(customer.getInvoiceAddress()));
                // The consolidated invoice, its layout and the print and send settings are read
                // from the billing info and are skipped entirely when billing info is absent.
                if (customer.getCustomerBillingInfo() != null) {
                    customerTypeWS.setConsolidatedInvoice(customer.getCustomerBillingInfo().isConsolidatedInvoice());
                    customerTypeWS.setConsolidatedInvoiceLayoutCode(
                            customer.getCustomerBillingInfo().getConsolidatedInvoiceLayout() != null ? customer.getCustomerBillingInfo()
                                    .getConsolidatedInvoiceLayout().getCode() : null);
                    customerTypeWS.setSendInvoiceBy(new BigInteger("" + customer.getCustomerBillingInfo().getSendInvoiceBy()));
                    customerTypeWS.setPrintInvoice(new BigInteger("" + customer.getCustomerBillingInfo().getPrintInvoice()));
                }
                customerTypeWS.setUseCoverPage(customer.isUseCoverPage());
                // The ILN number is written as its string form, built by concatenating it onto an
                // empty string.
                customerTypeWS.setILNNumber("" + customer.getIlnNumber());
                // EDI fields are written only when EDI info exists; a missing contact person gives
                // contact person number 0.
                if (customer.getCustomerEDIInfo() != null) {
                    customerTypeWS.setEDIMethod(new BigInteger("" + customer.getCustomerEDIInfo().getEdiMethod()));
                    customerTypeWS.setEDIContactPersonNumber(customer.getCustomerEDIInfo().getContactPerson() != null ? Long.valueOf(customer.getCustomerEDIInfo()
                            .getContactPerson().getContactPersonNumber()) : Long.valueOf(0L));
                    customerTypeWS.setRequisitionNumber(customer.getCustomerEDIInfo().getRequisitionNumber());
                    customerTypeWS.setAccountingString(customer.getCustomerEDIInfo().getAccountingString());
                }
                if (customer.getCustomerBillingInfo() != null) {
                    customerTypeWS.setPaymentTermsCode(customer.getCustomerBillingInfo().getPaymentTerms() != null ? customer.getCustomerBillingInfo()
                            .getPaymentTerms().getCode() : null);
                }
                customerTypeWS.setPaymentType(new BigInteger("" + customer.getPaymentType()));
                // The remaining billing fields are written only when billing info exists. Missing
                // references give 0 for the pay-by customer and the collection responsible
                // employee, and null for the bank codes.
                if (customer.getCustomerBillingInfo() != null) {
                    customerTypeWS.setPayByCustomerNumber(customer.getCustomerBillingInfo().getPayByCustomer() != null ? customer.getCustomerBillingInfo()
                            .getPayByCustomer().getNumber() : 0L);
                    customerTypeWS.setCreditSqueeze((float) customer.getCustomerBillingInfo().getCreditSqueezePerc());
                    customerTypeWS.setPayByCustomer(new BigInteger("" + customer.getCustomerBillingInfo().getPayByCustomerType()));
                    customerTypeWS.setBankInstitutionIDCode(
                            customer.getCustomerBillingInfo().getBankInstitution() != null ? customer.getCustomerBillingInfo().getBankInstitution()
                                    .getIdCode() : null);
                    customerTypeWS.setBankAccount(customer.getCustomerBillingInfo().getBankAccount());
                    customerTypeWS.setIBANNr(customer.getCustomerBillingInfo().getIbanno());
                    customerTypeWS.setLaundryBankIDCode(
                            customer.getCustomerBillingInfo().getLaundryBankInstitution() != null ? customer.getCustomerBillingInfo()
                                    .getLaundryBankInstitution().getIdCode() : null);
                    // The credit limit is cast to int before conversion, so the fraction is
                    // dropped; for example, 1234.9 goes out as 1234.
                    customerTypeWS.setCreditLimit(new BigInteger("" + (int) customer.getCustomerBillingInfo().getCreditLimit()));
                    customerTypeWS.setDelinquentMarkAfter(new BigInteger("" + customer.getCustomerBillingInfo().getDelinquentMarkAfter()));
                    customerTypeWS.setCollectionResponsibleEmployeeNumber(
                            customer.getCustomerBillingInfo().getCollectionResponsible() != null ? customer.getCustomerBillingInfo()
                                    .getCollectionResponsible().getEmployeeNumber() : 0L);
                    customerTypeWS.setFinanceChargePutOn(new BigInteger("" + customer.getCustomerBillingInfo().getFinanceChargePutOn()));
                    customerTypeWS.setFinanceChargeDays(new BigInteger("" + customer.getCustomerBillingInfo().getFinanceChargeDays()));
                    customerTypeWS.setStatementCopies(new BigInteger("" + customer.getCustomerBillingInfo().getStatementCopies()));
                    customerTypeWS.setAttachInvoiceCopies(
                            customer.getCustomerBillingInfo() != null ? customer.getCustomerBillingInfo().isAttachInvoiceCopies() : false);
                    customerTypeWS.setSendStatement(new BigInteger("" + customer.getCustomerBillingInfo().getSendStatement()));
                    customerTypeWS.setStatementLayoutCode(customer.getCustomerBillingInfo().getStatementLayout() != null ? customer.getCustomerBillingInfo()
                            .getStatementLayout().getCode() : null);
                    // The statement frequency element is filled from the customer's invoice
                    // frequency object and is null when that object is absent.
                    customerTypeWS.setStatementFrequencyNumber(customer.getInvoiceFrequency() != null ? (new BigInteger(
                            "" + customer.getInvoiceFrequency().getInvoiceFrequencyNumber())) : null);
                    customerTypeWS.setConsolidatedReportInv(customer.getCustomerBillingInfo().isConsolidatedReportInv());
                    customerTypeWS.setStatementPerCustomer(customer.getCustomerBillingInfo().isStatementPerCustomer());

                }
                customerTypeWS.setStateCode(customer.getStates() != null ? customer.getStates().getCode() : null);
                customerTypeWS.setCountyTaxAuthorityName(customer.getCountyTaxAuthority() != null ? customer.getCountyTaxAuthority().getName() : null);
                customerTypeWS.setCityTaxAuthorityName(customer.getCityTaxAuthority() != null ? customer.getCityTaxAuthority().getName() : null);
                customerTypeWS.setTaxExemptCode(customer.getTaxExemptCode());
                // Only IDs 1 through 7 set a weekday flag, and only to true. Any other ID matches
                // no case and is ignored, and days that are not listed leave their flags unset.
                if (customer.getGarmentDeliveryDays() != null && customer.getGarmentDeliveryDays().size() > 0) {
                    Iterator itDay = customer.getGarmentDeliveryDays().iterator();
                    while (itDay.hasNext()) {
                        deliveryDay = (DeliveryDay) itDay.next();
                        // the day ID runs from 1 (Monday) to 7 (Sunday)
                        switch ((int) deliveryDay.getID()) {
                            case 1:
                                customerTypeWS.setGarmentsDeliveryMonday(true);
                                break;
                            case 2:
                                customerTypeWS.setGarmentsDeliveryTuesday(true);
                                break;
                            case 3:
                                customerTypeWS.setGarmentsDeliveryWedneday(true);
                                break;
                            case 4:
                                customerTypeWS.setGarmentsDeliveryThursday(true);
                                break;
                            case 5:
                                customerTypeWS.setGarmentsDeliveryFriday(true);
                                break;
                            case 6:
                                customerTypeWS.setGarmentsDeliverySaturday(true);
                                break;
                            case 7:
                                customerTypeWS.setGarmentsDeliverySunday(true);
                        }
                    }
                }
                customerTypeWS.setServiceTeamCode(customer.getServiceTeam() != null ? customer.getServiceTeam().getCode() : null);
                customerTypeWS.setReturnGarmentsOn(new BigInteger("" + customer.getReturnGarments()));
                customerTypeWS.setOutscanSort(new BigInteger("" + customer.getOutScanSort()));
                customerTypeWS.setScansOnDeliveryNote(new BigInteger("" + customer.getScansOnDeliveryNote()));
                customerTypeWS.setSuppressPrintDelNoteBatch(customer.isSuppressPrintDelNoteBatch());
                customerTypeWS.setLockerManagement(customer.isLockerManagement());
                // The locker-obligated flag is read from the locker management object and written
                // only when that object exists.
                if (customer.getCustomerLockerManagement() != null) {
                    customerTypeWS.setUseLockerObligated(customer.getCustomerLockerManagement().isUseLockerObligated());
                }
                customerTypeWS.setUsesGarmentDispenser(customer.isUsesGarmentDispenser());
                customerTypeWS.setCodeGarmentsUniquely(customer.isCodeGarmentsUniquely());
                customerTypeWS.setCOGAllowedOnlyPLPC(customer.isCOGAllowedOnlyPLPC());
                customerTypeWS.setSwingSuitDelivery(customer.isSwingSuitDelivery());
                customerTypeWS.setAllowAutomaticSales(customer.isAllowAutomaticSales());
                customerTypeWS.setSeasonAutoFlagAllowed(customer.isSeasonAutoflagAllowed());
                customerTypeWS.setDepositStockAllowed(customer.isDepositStockAllowed());
                customerTypeWS.setCustomerMarkingGarment(customer.getMarkingGarment());
                customerTypeWS.setCodeLabelLayoutCode(customer.getCodeLabelLayout() != null ? customer.getCodeLabelLayout().getCode() : null);
                customerTypeWS.setNameLabelLayoutCode(customer.getNameLabelLayout() != null ? customer.getNameLabelLayout().getCode() : null);
                customerTypeWS.setDaysSpecialGrade(new BigInteger("" + customer.getDaysSpecialGrade()));
                customerTypeWS.setFirstDayGradeCode(customer.getFirstDaysGrade() != null ? customer.getFirstDaysGrade().getCode() : null);
                customerTypeWS.setFirstIssueGradeCode(customer.getFirstIssueGrade() != null ? customer.getFirstIssueGrade().getCode() : null);
                customerTypeWS.setQualityGradeCode(customer.getQualityGrade() != null ? customer.getQualityGrade().getCode() : null);
                customerTypeWS.setGarmentRentSpecification(new BigInteger("" + customer.getGarmentRentSpecification()));
                customerTypeWS.setInsurance(new BigInteger("" + customer.getGarmentInsurance()));
                customerTypeWS.setInsurancePriceType(new BigInteger("" + customer.getInsurancePriceType()));
                // Only the first insurance price in the list is reported, and only when the list
                // is non-empty; the restocking fee and stock charge prices below follow the same
                // first-row rule.
                if (customer.getAllInsurancePrices() != null && customer.getAllInsurancePrices().size() > 0)
                    customerTypeWS.setInsurancePrice((float) ((CustomerInsurancePrice) customer.getAllInsurancePrices().get(0)).getPrice());

                customerTypeWS.setChargeRestockingFee(customer.isChargeRestockingFee());
                if (customer.getAllRestockingFeePrices() != null && customer.getAllRestockingFeePrices().size() > 0) {
                    CustomerRestockingFeePrice price = (CustomerRestockingFeePrice) customer.getAllRestockingFeePrices().get(0);
                    customerTypeWS.setRestockingFeePrice((float) price.getPrice());
                }
                customerTypeWS.setChargeStockCharge(customer.isChargeStockCharge());
                if (customer.getAllStockChargePrices() != null && customer.getAllStockChargePrices().size() > 0)
                    customerTypeWS.setStockChargePrice((float) ((CustomerStockChargePrice) customer.getAllStockChargePrices().get(0)).getPrice());

                // Every prep charge row becomes one response entry holding its price as a float,
                // its start date at midnight, and its reason code (null when absent).
                if (customer.getAllPrepChargePrices() != null && customer.getAllPrepChargePrices().size() > 0) {
                    Iterator itPrepCharge = customer.getAllPrepChargePrices().iterator();
                    CustomerPrepCharge prepCharge;
                    while (itPrepCharge.hasNext()) {
                        prepCharge = (CustomerPrepCharge) itPrepCharge.next();
                        prepChargePriceTypeType = objFactoryReq.createCustomerTypePrepChargePriceType();
                        prepChargePriceTypeType.setPrepChargePrice((float) prepCharge.getPrice());
                        prepChargePriceTypeType.setPrepChargePriceDate(fromSQLDateToDateTimeStampResponse(prepCharge.getStartDate()));
                        prepChargePriceTypeType.setPrepChargeReasonCode(prepCharge.getReasonCode() != null ? prepCharge.getReasonCode().getCode() : null);

                        customerTypeWS.getPrepChargePriceType().add(prepChargePriceTypeType);
                    }
                }

                customerTypeWS.setChargeRepairs(new BigInteger("" + customer.getChargeRepairs()));
                customerTypeWS.setChargeRepairsCOG(new BigInteger("" + customer.getChargeRepairCog()));
                customerTypeWS.setChargeResidualValue(customer.isChargeResidualValue());
                customerTypeWS.setChargeLossCharge(customer.isChargeLossCharge());
                customerTypeWS.setChargeWashFirstIssue(customer.isChargeWashFirstIssue());
                customerTypeWS.setChargePrepCharge(customer.isChargePreCharge());
                customerTypeWS.setFlatRatedTypeCharge(customer.isFlatRatedTypeCharge());
                customerTypeWS.setDaysNoPrepCharge(new BigInteger("" + customer.getDaysNoPrepCharge()));
                customerTypeWS.setEmblemSpecification(new BigInteger("" + customer.getEmblemSpecification()));

                // Every label price row becomes one entry with its price, its start date at
                // midnight and its label type, including -999 when that was stored.
                if (customer.getAllCustomerLabelLayoutPrices() != null && !customer.getAllCustomerLabelLayoutPrices().isEmpty()) {
                    Iterator<CustomerLabelLayoutPrice> itLabelLayoutPrice = customer.getAllCustomerLabelLayoutPrices().iterator();
                    CustomerLabelLayoutPrice customerLabelLayoutPrice;
                    while (itLabelLayoutPrice.hasNext()) {
                        customerLabelLayoutPrice = itLabelLayoutPrice.next();
                        customerLabelPriceTypeType = objFactoryReq.createCustomerTypeCustomerLabelPriceType();
                        customerLabelPriceTypeType.setCustomerLabelPrice((float) customerLabelLayoutPrice.getPrice());
                        customerLabelPriceTypeType.setCustomerLabelPriceDate(fromSQLDateToDateTimeStampResponse(customerLabelLayoutPrice.getStartDate()));
                        customerLabelPriceTypeType.setCustomerLabelType(new BigInteger("" + customerLabelLayoutPrice.getLabelType()));

                        customerTypeWS.getCustomerLabelPriceType().add(customerLabelPriceTypeType);

                    }
                }
                // All locker elements are written only when locker management exists, and the rent
                // charge is written first.
                if (customer.getCustomerLockerManagement() != null) {
                    customerTypeWS.setLockerChargeRent(new BigInteger("" + customer.getCustomerLockerManagement().getChargeRent()));

                    // Rent prices are preferred. Service prices are written into the same locker
                    // price elements only when there are no rent prices, so a customer with both
                    // sends only the rent prices.
                    if (customer.getCustomerLockerManagement().getAllRentPrices() != null && customer.getCustomerLockerManagement().getAllRentPrices().size() > 0) {
                        Iterator itRentPrice = customer.getCustomerLockerManagement().getAllRentPrices().iterator();
                        CustomerLockerPrice customerLockerPrice;
                        while (itRentPrice.hasNext()) {
                            customerLockerPrice = (CustomerLockerPrice) itRentPrice.next();
                            lockerRentPriceTypeType = objFactoryReq.createCustomerTypeCustomerLockerPriceType();
                            lockerRentPriceTypeType.setLockerRentPrice((float) customerLockerPrice.getPrice());
                            lockerRentPriceTypeType.setLockerRentPriceDate(fromSQLDateToDateTimeStampResponse(customerLockerPrice.getStartDate()));
                            lockerRentPriceTypeType.setLockerRentPriceType(new BigInteger("" + customerLockerPrice.getPricetype()));

                            customerTypeWS.getCustomerLockerPriceType().add(lockerRentPriceTypeType);
                        }
                    } else if (customer.getCustomerLockerManagement().getAllServicePrices() != null && customer.getCustomerLockerManagement().getAllServicePrices().size() > 0) {
                        Iterator itServicePrice = customer.getCustomerLockerManagement().getAllServicePrices().iterator();
                        CustomerLockerPrice customerLockerPrice;
                        while (itServicePrice.hasNext()) {
                            customerLockerPrice = (CustomerLockerPrice) itServicePrice.next();
                            lockerRentPriceTypeType = objFactoryReq.createCustomerTypeCustomerLockerPriceType();
                            lockerRentPriceTypeType.setLockerRentPrice((float) customerLockerPrice.getPrice());
                            lockerRentPriceTypeType.setLockerRentPriceDate(fromSQLDateToDateTimeStampResponse(customerLockerPrice.getStartDate()));
                            lockerRentPriceTypeType.setLockerRentPriceType(new BigInteger("" + customerLockerPrice.getPricetype()));

                            customerTypeWS.getCustomerLockerPriceType().add(lockerRentPriceTypeType);
                        }
                    }
                    customerTypeWS.setLockerFixedNumberBank(new BigInteger("" + customer.getCustomerLockerManagement().getFixedNumberBank()));
                    customerTypeWS.setLockerChargeService(new BigInteger("" + customer.getCustomerLockerManagement().getChargeService()));
                }
                customerTypeWS.setPriceConcernCode(customer.getPriceConcernCode());
                customerTypeWS.setInvoiceCouplingCode(customer.getInvoiceCouplingCode());
                // The two non-garment charge flags are read from the customer general object, and
                // only when it exists.
                if (customer.getCustomerGeneral() != null) {
                    customerTypeWS.setNonGarmentChargeLossCharge(customer.getCustomerGeneral().isNonGarmentChargeLossCharge());
                    customerTypeWS.setNonGarmentChargeResidualValue(customer.getCustomerGeneral().isNonGarmentChargeResidualValue());
                }
                // The entry pairs the full customer data with the customer's ID, and entries
                // follow the order of the input list.
                customerIDType.setCustomer(customerTypeWS);
                customerIDType.setCustomerID(customer.getID());
                custResponse.getCustomerID().add(customerIDType);
            }
        }
        // An input list with no customer whose number is positive still marshals a response, with
        // no customer entries in it.
        String convertedToXML = convertObjectToXML(jaxbContext, custResponse);
        return convertedToXML;
    }

    /**
     * Converts the list of Customer JPA objects to CustomerType webservice object <br>
     * With the tag customerID (only)
     *
     * @param customerList
     * @return
     * @throws JAXBException
     * @throws IOException
     */
    public static String convertCustomerMinimalToXML(ArrayList customerList) throws JAXBException, IOException {
        // Emits only the ID of each customer whose number is positive, with no customer data, so
        // callers that need just the identifiers avoid the full conversion.
        String jaxbContext = CustomerResponse.class.getPackage().getName();
        ObjectFactory objFactory = new ObjectFactory();
        CustomerResponse custResponse = objFactory.createCustomerResponse();

        Iterator itList = customerList.iterator();
        Customer customer;
        while (itList.hasNext()) {
            customer = (Customer) itList.next();
            if (customer.getNumber() > 0) {
                CustomerIDType customerIDType = objFactory.createCustomerIDType();
                customerIDType.setCustomerID(customer.getID());
                custResponse.getCustomerID().add(customerIDType);
            }
        }
        // An empty list, or one with no customer whose number is positive, produces a response
        // with no ID entries.
        String convertedToXML = convertObjectToXML(jaxbContext, custResponse);
        return convertedToXML;
    }

    /**
     * Builds a customer response holding only the customer ID -1
     * 
     * @return
     * @throws JAXBException
     * @throws IOException
     */
    public static String convertNULLToXML() throws JAXBException, IOException {
        // Produces a response holding a single entry whose ID is -1 and which carries no customer
        // data.
        String jaxbContext = CustomerResponse.class.getPackage().getName();
        ObjectFactory objFactory = new ObjectFactory();
        CustomerResponse custResponse = objFactory.createCustomerResponse();
        CustomerIDType custIDType = objFactory.createCustomerIDType();
        custIDType.setCustomerID(-1L);
        custResponse.getCustomerID().add(custIDType);
        String convertedToXML = convertObjectToXML(jaxbContext, custResponse);
        return convertedToXML;
    }

    /**
     * Checks if the string field contains something or is null
     * 
     * @param obj
     * @return
     */
    private boolean isNotNullField(String obj) {
        // Returns false for null and for the empty string only; a string holding just spaces
        // counts as a real value.
        return (obj != null && !"".equals(obj));
    }

    /**
     * Convert a DateTimeStamp from the WS to an SQL date object
     * 
     * @param date
     * @return
     */
    private java.sql.Date fromDateTimeStampRequestToSQLDate(DateTimeStamp date) {
        // A null timestamp gives null. Missing time parts are set to zero on the passed object
        // itself, so the caller's DateTimeStamp is changed; year, month and day must be present,
        // because they are unwrapped without checks.
        if (date == null) {
            return null;
        }
        if (date.getMilliseconds() == null) {
            date.setMilliseconds(new BigInteger("0"));
        }
        if (date.getSeconds() == null) {
            date.setSeconds(new BigInteger("0"));
        }
        if (date.getMinutes() == null) {
            date.setMinutes(new BigInteger("0"));
        }
        if (date.getHours() == null) {
            date.setHours(new BigInteger("0"));
        }
        // The timestamp is built by ABSDateUtils from the seven parts, and its milliseconds value
        // is wrapped in a java.sql.Date, so the time of day stays inside the value.
        java.sql.Timestamp tsDA = ABSDateUtils.getTimestamp(date.getYear().intValue(), date.getMonth().intValue(), date.getDay().intValue(),
                date.getHours() == null ? 0 : date.getHours().intValue(), date.getMinutes() == null ? 0 : date.getMinutes().intValue(),
                date.getSeconds() == null ? 0 : date.getSeconds().intValue(), date.getMilliseconds() == null ? 0 : date.getMilliseconds().intValue());
        return new java.sql.Date(tsDA.getTime());
    }

    /**
     * Create a DateTimeStamp for response from an SQLDate object
     * 
     * @param date
     * @return
     */
    private static DateTimeStamp fromSQLDateToDateTimeStampResponse(java.sql.Date date) {
        // Any exception while building the stamp is logged and turned into null, so the caller
        // leaves that date element empty instead of failing the whole conversion.
        try {
            if (date == null) {
                return null;
            }
            obvatia.webservice.generated.xmlbindings.abswebgenerictypes.ObjectFactory objFactoryTypes = new obvatia.webservice.generated.xmlbindings.abswebgenerictypes.ObjectFactory();

            DateTimeStamp dateTime = objFactoryTypes.createDateTimeStamp();
            // Only the calendar date is carried over: hours, minutes, seconds and milliseconds are
            // always zero, and the day, month and year come from ABSDateUtils.
            dateTime.setMilliseconds(new BigInteger("0"));
            dateTime.setMinutes(new BigInteger("0"));
            dateTime.setSeconds(new BigInteger("0"));
            dateTime.setHours(new BigInteger("0"));
            dateTime.setDay(new BigInteger(String.valueOf(ABSDateUtils.getDayOfMonth(date))));
            dateTime.setMonth(new BigInteger(String.valueOf(ABSDateUtils.getMonthNumber(date))));
            dateTime.setYear(new BigInteger(String.valueOf(ABSDateUtils.getYearNumber(date))));
            return dateTime;
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
            return null;
        }
    }

    /**
     * Convert a Webservice address type to a Customer address
     * 
     * @param wsAddress
     * @return
     */
    private Address fromWsAddressToCustomerAddress(AddressType wsAddress) {
        // A null address maps to null. The other fields are copied as they are, while a null zip
        // code becomes an empty string, so mapped addresses never hold a null zip code.
        if (wsAddress == null) {
            return null;
        }
        Address address = new Address();
        address.setCity(wsAddress.getCity());
        address.setCounty(wsAddress.getCounty());
        address.setState(wsAddress.getState());
        address.setStreet(wsAddress.getStreet());
        address.setStreet2(wsAddress.getStreet2());
        address.setZipCode(wsAddress.getZipcode() != null ? wsAddress.getZipcode() : "");
        return address;
    }

    /**
     * Convert a Customer address to a Web service address
     * 
     * @param address
     * @return
     */
    private static AddressType fromCustomerAddressToWsAddress(Address address) {
        // Static, so the static response converters can use it. A null address gives null, and a
        // null zip code is sent as an empty string, mirroring the inbound mapping.
        if (address == null) {
            return null;
        }
        obvatia.webservice.generated.xmlbindings.abswebgenerictypes.ObjectFactory objFactory = new obvatia.webservice.generated.xmlbindings.abswebgenerictypes.ObjectFactory();
        AddressType wsAddress = objFactory.createAddressType();
        wsAddress.setCity(address.getCity());
        wsAddress.setCounty(address.getCounty());
        wsAddress.setState(address.getState());
        wsAddress.setStreet(address.getStreet());
        wsAddress.setStreet2(address.getStreet2());
        wsAddress.setZipcode(address.getZipCode() != null ? address.getZipCode() : "");
        return wsAddress;
    }

    /**
     * Convert a webservice customerDelivery container to a persistence delivery day
     * 
     * @param customerDeliveryType
     * @return
     */
    private DeliveryDay convertWSDeliveryDayToPersistentObject(CustomerType.CustomerDelivery customerDeliveryType) {
        // Returns null when the entry has no day, but the mapping loop then calls the scheme
        // converter, which reads the same day without a check.
        if (customerDeliveryType.getDeliveryDay() == null) {
            return null;
        }
        // The day number is used as the Day ID unchanged; no range check is applied here.
        Day day = new Day(customerDeliveryType.getDeliveryDay().longValue());
        DeliveryDay deliveryDay = new DeliveryDay(day);
        // Only the first character of the delivery type is kept. For example, D stays D and an
        // empty or null type leaves the field unset.
        if (isNotNullField(customerDeliveryType.getDeliveryType())) {
            deliveryDay.setDeliveryType(customerDeliveryType.getDeliveryType().charAt(0));
        }
        // An entry sent with delivery-on false is not dropped; it is kept and flagged 'X', and it
        // still produces a delivery scheme in the caller.
        if (!customerDeliveryType.isDeliveryOn()) {
            deliveryDay.setDbFlag('X');
        }
        return deliveryDay;
    }

    /**
     * Convert a web service customerDelivery container to a persistence delivery scheme
     * 
     * @param customerDeliveryType
     * @return
     */
    private CustomerDeliveryScheme convertWSDeliverySchemeToPersistentObject(CustomerType.CustomerDelivery customerDeliveryType) {
        // Copies only the scheme code and the day. The caller sets the 'I' flag afterwards, and a
        // missing day throws here on the longValue call.
        Day day = new Day(customerDeliveryType.getDeliveryDay().longValue());
        CustomerDeliveryScheme customerDeliveryScheme = new CustomerDeliveryScheme();
        customerDeliveryScheme.setCode(customerDeliveryType.getDeliverySchemeCode());
        customerDeliveryScheme.setDay(day);
        return customerDeliveryScheme;
    }

} // END CUSTOMER PROCESSOR CLASS
