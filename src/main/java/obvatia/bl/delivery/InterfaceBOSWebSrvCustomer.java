package obvatia.bl.delivery;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.bl.customer.CustomerWebSrv;
import obvatia.bl.customer.Debtor;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.blweb.InterfaceBOSGenericWebSrv;
import obvatia.bl.webservice.process.ProcessCustomer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomerInternetOptions;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSStringUtils;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;

/**
 * Web service CUSTOMER (back end of ProcessCustomer): retrieves, creates or updates the customers that the
 * request maps, by customer number. The request is all-or-nothing: one failing customer undoes the others.
 * The response lists the customers (retrieve) or their IDs (new, update); the response header carries OK or
 * the error code.
 */
@Service
@Scope("prototype")
public class InterfaceBOSWebSrvCustomer extends InterfaceBOSGenericWebSrv {

  /** The plant setting giving the consignment note level of a customer when the request gives none. */
  public static final String SETTING_CONSIGNMENTNOTELEVEL = "CONSIGNMENTNOTELEVEL";

  private IPDCustomerInternetOptions pdCustomerInternetOptions;

  /** The consignment note level of the plant setting; 0 when the plant has no such setting. */
  public int getSettingConsignmentNoteLevel() {
    // Any exception, not only a missing setting, yields 0.
    try {
      return AppServer.getIntSettingValue(SETTING_CONSIGNMENTNOTELEVEL);
    } catch (Exception ex) {
      return 0;
    }
  }

  /** Processes the mapped customers as the transaction type of the header asks; returns the XML response. */
  @AbsTransactional(doCommit = true)
  public String processCustomer(Session session, ArrayList custList, ABSServiceHeader msgHeader) throws ServerArchipelException {
    // A null session keeps the session this prototype-scoped instance already holds.
    if (session != null) {
      this.session = session;
    }
    String returnCode = CODE_OK;
    String codeError = "";
    String codeAddition = "";
    String response = "";
    ArrayList<Customer> result = new ArrayList<>();
    boolean retrieve = false;
    try {
      initializeWebServiceForUsage(this.hasWS_CUSTOMER, ABSModules.WS_CUSTOMER);
      // A non-null reissue is answered at once: no customer is processed, nothing is committed,
      // and the finally block logs CODE_OK with an empty response.
      String reissued = reIssue(msgHeader);
      if (reissued != null) {
        return reissued;
      }
      // A null or empty list fails with CUS001 before any lookup.
      if (custList == null || custList.isEmpty()) {
        throw new ABSWebServiceException("CUS001", "", "");
      }
      for (Object o : custList) {
        CustomerWebSrv requested = (CustomerWebSrv) o;
        // An unknown number gives -1, which the mode checks receive as the ID.
        long id = getCustomerID(requested.getNumber());
        if (isRetrieveMode(msgHeader, id)) {
          // Once any customer is retrieved, the whole result list is answered as full customer
          // XML.
          retrieve = true;
          result.add(loadCustomer(id, requested.getNumber()));
        } else if (isAddMode(msgHeader, id)) {
          // An existing customer number cannot be added; ABS001 undoes the whole request.
          if (id > 0) {
            throw new ABSWebServiceException("ABS001", "", " CustomerNumber " + requested.getNumber());
          }
          // Resolved before create, so an unknown business unit, debtor or currency stops the
          // request before anything of this customer is written.
          resolveCodes(requested);
          // The request's own ID is replaced before create; the internet options then take the ID
          // the customer carries after create.
          requested.setID(-1);
          // Set before applyGivenValues, so a Taxable value given in the request still overrides
          // it.
          requested.setTaxable(true); // TAXABLE's default 'Y' where the request gives none
          applyGivenValues(requested, requested);
          pdCustomer.create(requested);
          storeInternetOptions(requested.getCustomerInternetOptions(), requested.getID());
          result.add(requested);
        } else if (isUpdateMode(msgHeader, id)) {
          // An unknown number reaches loadCustomer as -1 and fails with CUS001.
          Customer customer = loadCustomer(id, requested.getNumber());
          resolveCodes(requested);
          applyGivenValues(requested, customer);
          pdCustomer.store(customer);
          storeInternetOptions(requested.getCustomerInternetOptions(), customer.getID());
          result.add(customer);
        } else {
          throw new ABSWebServiceException("ABS006", "", " " + (msgHeader == null ? null : msgHeader.getTransactionType()));
        }
      }
      // One commit for all customers, after every one has succeeded; any earlier failure rolls all
      // of them back.
      Transaction.commit();
      response = retrieve ? ProcessCustomer.convertCustomerToXML(result) : ProcessCustomer.convertCustomerMinimalToXML(result);
    } catch (ABSWebServiceException webEx) {
      Transaction.rollback();
      codeError = webEx.getMessage();
      codeAddition = webEx.getAditionalErrorMessage();
      returnCode = CODE_ERROR;
      response = nullResponse();
    } catch (Exception ex) {
      Transaction.rollback();
      // Unexpected failures are logged unless logging is off, and are answered with ABS999.
      if (levelLog != NEVER_LOG) {
        ExceptionHandlerServer.handleWithLogOnly(ex, "");
      }
      codeError = "ABS999";
      codeAddition = ABSStringUtils.substr(String.valueOf(ex.getMessage()), 500);
      returnCode = CODE_ERROR;
      response = nullResponse();
    } finally {
      try {
        // Runs on success, error and reissue alike; a failure while logging is only logged and
        // never changes the response.
        setWebServiceLogAndMessageResponse(msgHeader, codeError, codeAddition, returnCode, response);
      } catch (Exception ex) {
        ExceptionHandlerServer.handleWithLogOnly(ex, "");
      }
    }
    return response;
  }

  private String nullResponse() {
    try {
      return ProcessCustomer.convertNULLToXML();
    } catch (Exception ex) {
      ExceptionHandlerServer.handleWithLogOnly(ex, "");
      return "";
    }
  }

  /** The ID of the customer with the number; -1 when none has it. */
  private long getCustomerID(long number) throws ServerArchipelException {
    try {
      return HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER", "CUSTOMER_ID", Long.valueOf(number));
    } catch (ExhaustedResultSetException ex) {
      return -1;
    }
  }

  /** The customer of the ID, loaded with the codes and addresses it refers to; CUS001 when there is none. */
  private Customer loadCustomer(long id, long number) throws ServerArchipelException, ABSWebServiceException {
    if (id <= 0) {
      throw new ABSWebServiceException("CUS001", "", " CustomerNumber " + number);
    }
    Customer customer = new Customer(id);
    pdCustomer.load(customer);
    return customer;
  }

  /**
   * Replaces the business unit and currency (by code) and debtor (by number) that the request names with the stored ones:
   * BUN001 for an unknown business unit, GPL001 for an unknown currency, CUS001 for an unknown debtor.
   */
  private void resolveCodes(Customer requested) throws ServerArchipelException, ABSWebServiceException {
    BusinessUnit bu = requested.getDefaultBU();
    // Only a business unit without an ID is looked up by code; one with an ID is kept, and an
    // empty code clears it.
    if (bu != null && bu.getID() <= 0) {
      if (!isNotEmpty(bu.getCode())) {
        requested.setDefaultBU(null);
      } else {
        try {
          requested.setDefaultBU(new BusinessUnit(HelperService.getIDByCode("BUSINESSUNIT", "CODE", "BUSINESSUNIT_ID", bu.getCode())));
        } catch (ExhaustedResultSetException ex) {
          throw new ABSWebServiceException("BUN001", "", " DefaultBusinessUnit " + bu.getCode());
        }
      }
    }
    Debtor debtor = requested.getDebtor();
    // A debtor without an ID must have the number of an existing customer.
    if (debtor != null && debtor.getID() <= 0) {
      // A debtor is a customer: it is found by its customer number.
      long debtorID = getCustomerID(debtor.getNumber());
      if (debtorID <= 0) {
        throw new ABSWebServiceException("CUS001", "", " DebtorNumber " + debtor.getNumber());
      }
      debtor.setID(debtorID);
    }
    Currency currency = requested.getCurrency();
    // Unlike the business unit, an empty currency code is not cleared but looked up as well.
    if (currency != null && currency.getID() <= 0) {
      try {
        currency.setID(HelperService.getIDByCode("CURRENCY", "CODE", "CURRENCY_ID", currency.getCode()));
      } catch (ExhaustedResultSetException ex) {
        throw new ABSWebServiceException("GPL001", "", " CurrencyCode " + currency.getCode());
      }
    }
  }

  /**
   * Copies onto the customer each value that the request gives (null, empty or -999: not given), of those the customer row stores;
   * New copies the request onto itself, Update onto the stored customer.
   */
  private void applyGivenValues(CustomerWebSrv requested, Customer customer) {
    if (isNotEmpty(requested.getName())) {
      customer.setName(requested.getName());
    }
    if (isNotEmpty(requested.getLegalName())) {
      customer.setLegalName(requested.getLegalName());
    }
    if (isNotEmpty(requested.getSearchName())) {
      customer.setSearchName(requested.getSearchName());
    }
    if (isNotEmpty(requested.getLegacyCustomerNumber())) {
      customer.setLegacyCustomerNumber(requested.getLegacyCustomerNumber());
    }
    if (requested.getDateActive() != null) {
      customer.setDateActive(requested.getDateActive());
    }
    if (requested.getDefaultBU() != null) {
      customer.setDefaultBU(requested.getDefaultBU());
    }
    if (requested.getDebtor() != null) {
      customer.setDebtor(requested.getDebtor());
    }
    // -999 marks a numeric value as not given; 0 is a real value and is applied.
    if (requested.getConsignmentNoteLevel() != -999) {
      customer.setConsignmentNoteLevel(requested.getConsignmentNoteLevel());
    }
    if (requested.getCurrency() != null) {
      customer.setCurrency(requested.getCurrency());
    }
    if (requested.getDaysNoPrepCharge() != -999) {
      customer.setDaysNoPrepCharge(requested.getDaysNoPrepCharge());
    }
    if (requested.getPnNumber() != null) {
      customer.setPnNumber(requested.getPnNumber());
    }
    if (isNotEmpty(requested.getExtraname1())) {
      customer.setExtraname1(requested.getExtraname1());
    }
    if (isNotEmpty(requested.getExtraname2())) {
      customer.setExtraname2(requested.getExtraname2());
    }
    if (isNotEmpty(requested.getPhoneNo())) {
      customer.setPhoneNo(requested.getPhoneNo());
    }
    if (isNotEmpty(requested.getFaxNo())) {
      customer.setFaxNo(requested.getFaxNo());
    }
    if (isNotEmpty(requested.getEMail())) {
      customer.setEMail(requested.getEMail());
    }
    if (isNotEmpty(requested.getVatNumber())) {
      customer.setVatNumber(requested.getVatNumber());
    }
    if (isNotEmpty(requested.getCocNumber())) {
      customer.setCocNumber(requested.getCocNumber());
    }
    if (isNotEmpty(requested.getRemark())) {
      customer.setRemark(requested.getRemark());
    }
    if (requested.getPaymentType() != -999) {
      customer.setPaymentType(requested.getPaymentType());
    }
    if (requested.getAssociationType() != -999) {
      customer.setAssociationType(requested.getAssociationType());
    }
    if (requested.getCustomerEDIInfo().getEdiMethod() != -999) {
      customer.setEdiMethod(requested.getEdiMethod());
    }
    // Flags are read through their object getters: null means not given, and false is applied.
    if (requested.getTaxableObj() != null) {
      customer.setTaxable(requested.getTaxableObj());
    }
    if (requested.getInternetOrderingObj() != null) {
      customer.setInternetOrdering(requested.getInternetOrderingObj());
    }
    if (requested.getUsesGarmentDispenserObj() != null) {
      customer.setUsesGarmentDispenser(requested.getUsesGarmentDispenserObj());
    }
    if (requested.getSuppressPrintDelNoteObj() != null) {
      customer.setSuppressPrintDelNote(requested.getSuppressPrintDelNoteObj());
    }
    if (requested.getSuppressPrintDelNoteBatchObj() != null) {
      customer.setSuppressPrintDelNoteBatch(requested.getSuppressPrintDelNoteBatchObj());
    }
    if (isNotEmpty(requested.getIlnNumberObj())) {
      // A non-numeric ILN number throws NumberFormatException, which is answered as ABS999 for the
      // whole request.
      customer.setIlnNumber(Long.parseLong(requested.getIlnNumberObj()));
    }
  }

  /**
   * Stores the internet options that the request gives with the customer: the stored options take the given ones, a customer without
   * any gets them as given.
   */
  private void storeInternetOptions(CustomerInternetOptions given, long customerID) throws ServerArchipelException {
    if (given == null) {
      return;
    }
    given.setID(customerID);
    CustomerInternetOptions cio = new CustomerInternetOptions(customerID);
    try {
      // A missing options row raises NoDataFoundException; the given options are then created
      // under the customer's ID.
      pdCustomerInternetOptions.loadInfo(cio);
      // Only these six flags are copied; the other stored option values stay as loaded.
      cio.setOrderSalesItems(given.isOrderSalesItems());
      cio.setOrderGarments(given.isOrderGarments());
      cio.setGarmentsUseFunctions(given.isGarmentsUseFunctions());
      cio.setOrderLinen(given.isOrderLinen());
      cio.setMaintainStockLevels(given.isMaintainStockLevels());
      cio.setMaintainStdDeliv(given.isMaintainStdDeliv());
      pdCustomerInternetOptions.store(cio);
    } catch (NoDataFoundException e) {
      pdCustomerInternetOptions.create(given);
    }
  }
}
