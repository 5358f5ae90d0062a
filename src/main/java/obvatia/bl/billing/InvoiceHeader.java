/*
 * Holds the data of one invoice header: the customers and debtor it concerns, the printed address,
 * the invoice period as dates and as week, month and year parts, the amounts and payment terms,
 * the route links, export and payment flags, and the list of its InvoiceLine rows. Almost every
 * member is a plain field with a getter and a setter, so nothing keeps related values in step. The
 * only logic is the empty line list and the true shouldGetInAdvanceLines that a new instance
 * starts with, and the wrapping of a Client into an InvoiceHeaderClient.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Debtor;
import obvatia.bl.delivery.Status;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Client;

/**
 * InvoiceHeader.
 */
public class InvoiceHeader extends PersistentObject {

  private static final long serialVersionUID = 1L;

  /**
   * Fields start as Java defaults (null objects, 0 numbers, false flags), except the two given
   * initialisers in their declarations: invoiceLines and shouldGetInAdvanceLines.
   */
  private String accountingString;
  private Address address;
  /**
   * Declared with its full package, obvatia.bl.garment, instead of through an import.
   */
  private obvatia.bl.garment.ReasonCode adjustmentReason;
  /**
   * billToCustomer and customer are two separate Customer references; setting one leaves the other
   * as it was.
   */
  private Customer billToCustomer;
  private double cashCollected;
  private String checkNumber;
  private String city;
  private ContactPerson contactPerson;
  private int containResidentialService;
  /**
   * Typed double, as taxStatus is further down, so callers read and write it as a double.
   */
  private double costCenterHistInvDataStatus;
  /**
   * An int, 0 on a new header until set.
   */
  private int credited;
  private Currency currency;
  private Customer customer;
  private String customerMarkingGarment;
  /**
   * dTOCustomer and dTODebtor are kept apart from customer and debtor; no setter copies one pair
   * into the other.
   */
  private Customer dTOCustomer;
  private Debtor dTODebtor;
  private Debtor debtor;
  private Address deliveryAddress;
  private String deltoCustVATNumber;
  private int discountdays2;
  /**
   * documentType, eDIMethod and invoiceType are int codes whose values are not defined in this
   * class.
   */
  private int documentType;
  private int eDIMethod;
  /**
   * endDate and its endMonth, endWeek and endYear parts are set separately; nothing here derives
   * the parts from the date, so they agree only if the caller sets all four. The same holds for
   * startDate and its parts.
   */
  private Date endDate;
  private int endMonth;
  private int endWeek;
  private int endYear;
  private String formLayoutCode;
  /**
   * An int, so a house number written 007 is kept as 7; any suffix goes into houseNumberExt as
   * text.
   */
  private int houseNumber;
  private String houseNumberExt;
  private BusinessUnit invoiceBusinessUnit;
  private String invoiceComments;
  private int invoiceCopies;
  private Date invoiceDate;
  private InvoiceFrequency invoiceFrequency;
  /**
   * In this class only setInvoiceHeaderClient writes it, and that setter takes a Client and wraps
   * it.
   */
  private InvoiceHeaderClient invoiceHeaderClient;
  /**
   * Starts as an empty list, so getInvoiceLines on a new header returns a list, not null, until
   * setInvoiceLines replaces it.
   */
  private ArrayList<InvoiceLine> invoiceLines = new ArrayList<>();
  /**
   * A long, 0 until set; no uniqueness is checked here.
   */
  private long invoiceNumber;
  private int invoiceType;
  private int netPaymentDays;
  /**
   * The next period is kept as dates, week numbers and a week count side by side; none of them is
   * computed from another here.
   */
  private Date nextPeriodEndDate;
  private int nextPeriodEndWeek;
  private int nextPeriodNoWeeks;
  private Date nextPeriodStartDate;
  private int nextPeriodStartWeek;
  /**
   * The parent invoice is held by id, not by object; a new header holds 0.
   */
  private long parentInvoiceHeaderID;
  /**
   * Amounts are doubles that are stored as given, so any rounding happens wherever they are
   * computed.
   */
  private double payThisAmount;
  private double paymentDiscount;
  private String paymentTermsDescription;
  private Date paymentTermsDueDate;
  private int paymentTermsType;
  private double preBilledAmount;
  private String purchaseOrder;
  private int realCollectionType;
  private int requisitionNumber;
  /**
   * routeControl, routeStop and stop are three independent links; setting one does not set the
   * others.
   */
  private RouteControl routeControl;
  private RouteStop routeStop;
  private String sICCode;
  private String splitUpCode;
  private String splitUpDesc;
  private Date startDate;
  private int startMonth;
  private int startWeek;
  private int startYear;
  private Status status;
  private Stop stop;
  private String street1;
  private String street2;
  /**
   * Stored, not computed: adding lines through getInvoiceLines changes neither this sum nor the
   * totals below.
   */
  private double sumInvoiceLineAmounts;
  private double taxStatus;
  private double totalAmountExclVAT;
  private double totalMinusAdjustment;
  private double totalPlusAdjustment;
  private String zipCode;
  /**
   * Kept apart from the exported flag further down; setting one leaves the other unchanged.
   */
  private boolean alreadyExportedToBookeepingSystem;
  private boolean alreadyPaid;
  private boolean attachInvoiceCopies;
  private boolean convertedFromLegacy;
  private boolean notLastFinalInvoice;
  private boolean statementGenerated;
  private boolean taxable;
  /**
   * Both accept giro values are plain strings with no format check here.
   */
  private String acceptGiroCodeLine;
  private String acceptGiroReference;
  private Cluster cluster;
  private String contractCode;
  private Date contractEndDate;
  private Date contractStartDate;
  private CostCenter costCenter;
  /**
   * The credit limit amount and percentage are separate doubles; neither is derived from the
   * other.
   */
  private double creditLimitAmount;
  private double creditLimitPerc;
  private int emailStatus;
  private boolean exported;
  private boolean special;

  /**
   * The field initialisers run here, giving an empty line list and shouldGetInAdvanceLines true.
   */
  public InvoiceHeader() {
    super();
  }

  /**
   * Passes the id to super; the same field initialisers apply as with the no-argument constructor.
   */
  public InvoiceHeader(long id) {
    super(id);
  }

  /**
   * Sets nothing, so the values from construction remain, including the empty line list and the
   * true in-advance flag.
   */
  public void fillDefaultValues() {
  }

  public String getAccountingString() {
    return accountingString;
  }

  public void setAccountingString(String accountingString) {
    this.accountingString = accountingString;
  }

  public Address getAddress() {
    return address;
  }

  public void setAddress(Address address) {
    this.address = address;
  }

  public obvatia.bl.garment.ReasonCode getAdjustmentReason() {
    return adjustmentReason;
  }

  public void setAdjustmentReason(obvatia.bl.garment.ReasonCode adjustmentReason) {
    this.adjustmentReason = adjustmentReason;
  }

  public Customer getBillToCustomer() {
    return billToCustomer;
  }

  public void setBillToCustomer(Customer billToCustomer) {
    this.billToCustomer = billToCustomer;
  }

  public double getCashCollected() {
    return cashCollected;
  }

  public void setCashCollected(double cashCollected) {
    this.cashCollected = cashCollected;
  }

  public String getCheckNumber() {
    return checkNumber;
  }

  public void setCheckNumber(String checkNumber) {
    this.checkNumber = checkNumber;
  }

  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public ContactPerson getContactPerson() {
    return contactPerson;
  }

  public void setContactPerson(ContactPerson contactPerson) {
    this.contactPerson = contactPerson;
  }

  public int getContainResidentialService() {
    return containResidentialService;
  }

  public void setContainResidentialService(int containResidentialService) {
    this.containResidentialService = containResidentialService;
  }

  public double getCostCenterHistInvDataStatus() {
    return costCenterHistInvDataStatus;
  }

  public void setCostCenterHistInvDataStatus(double costCenterHistInvDataStatus) {
    this.costCenterHistInvDataStatus = costCenterHistInvDataStatus;
  }

  public int getCredited() {
    return credited;
  }

  public void setCredited(int credited) {
    this.credited = credited;
  }

  public Currency getCurrency() {
    return currency;
  }

  public void setCurrency(Currency currency) {
    this.currency = currency;
  }

  public Customer getCustomer() {
    return customer;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public String getCustomerMarkingGarment() {
    return customerMarkingGarment;
  }

  public void setCustomerMarkingGarment(String customerMarkingGarment) {
    this.customerMarkingGarment = customerMarkingGarment;
  }

  public Customer getDTOCustomer() {
    return dTOCustomer;
  }

  public void setDTOCustomer(Customer dTOCustomer) {
    this.dTOCustomer = dTOCustomer;
  }

  public Debtor getDTODebtor() {
    return dTODebtor;
  }

  public void setDTODebtor(Debtor dTODebtor) {
    this.dTODebtor = dTODebtor;
  }

  public Debtor getDebtor() {
    return debtor;
  }

  public void setDebtor(Debtor debtor) {
    this.debtor = debtor;
  }

  public Address getDeliveryAddress() {
    return deliveryAddress;
  }

  public void setDeliveryAddress(Address deliveryAddress) {
    this.deliveryAddress = deliveryAddress;
  }

  public String getDeltoCustVATNumber() {
    return deltoCustVATNumber;
  }

  public void setDeltoCustVATNumber(String deltoCustVATNumber) {
    this.deltoCustVATNumber = deltoCustVATNumber;
  }

  public int getDiscountdays2() {
    return discountdays2;
  }

  public void setDiscountdays2(int discountdays2) {
    this.discountdays2 = discountdays2;
  }

  public int getDocumentType() {
    return documentType;
  }

  public void setDocumentType(int documentType) {
    this.documentType = documentType;
  }

  public int getEDIMethod() {
    return eDIMethod;
  }

  public void setEDIMethod(int eDIMethod) {
    this.eDIMethod = eDIMethod;
  }

  public Date getEndDate() {
    return endDate;
  }

  public void setEndDate(Date endDate) {
    // Does not update endWeek, endMonth or endYear; set those as well to keep them matching.
    this.endDate = endDate;
  }

  public int getEndMonth() {
    return endMonth;
  }

  public void setEndMonth(int endMonth) {
    this.endMonth = endMonth;
  }

  public int getEndWeek() {
    return endWeek;
  }

  public void setEndWeek(int endWeek) {
    this.endWeek = endWeek;
  }

  public int getEndYear() {
    return endYear;
  }

  public void setEndYear(int endYear) {
    this.endYear = endYear;
  }

  public String getFormLayoutCode() {
    return formLayoutCode;
  }

  public void setFormLayoutCode(String formLayoutCode) {
    this.formLayoutCode = formLayoutCode;
  }

  public int getHouseNumber() {
    return houseNumber;
  }

  public void setHouseNumber(int houseNumber) {
    this.houseNumber = houseNumber;
  }

  public String getHouseNumberExt() {
    return houseNumberExt;
  }

  public void setHouseNumberExt(String houseNumberExt) {
    this.houseNumberExt = houseNumberExt;
  }

  public BusinessUnit getInvoiceBusinessUnit() {
    return invoiceBusinessUnit;
  }

  public void setInvoiceBusinessUnit(BusinessUnit invoiceBusinessUnit) {
    this.invoiceBusinessUnit = invoiceBusinessUnit;
  }

  public String getInvoiceComments() {
    return invoiceComments;
  }

  public void setInvoiceComments(String invoiceComments) {
    this.invoiceComments = invoiceComments;
  }

  public int getInvoiceCopies() {
    return invoiceCopies;
  }

  public void setInvoiceCopies(int invoiceCopies) {
    this.invoiceCopies = invoiceCopies;
  }

  public Date getInvoiceDate() {
    return invoiceDate;
  }

  public void setInvoiceDate(Date invoiceDate) {
    // Stored as given; paymentTermsDueDate is not derived from it here.
    this.invoiceDate = invoiceDate;
  }

  public InvoiceFrequency getInvoiceFrequency() {
    return invoiceFrequency;
  }

  public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
    this.invoiceFrequency = invoiceFrequency;
  }

  /** The client of a client invoice (null for a customer invoice). */
  public InvoiceHeaderClient getInvoiceHeaderClient() {
    // A different type from the Client that setInvoiceHeaderClient takes; it stays null until that
    // setter gets a non-null Client.
    return invoiceHeaderClient;
  }

  public void setInvoiceHeaderClient(Client client) {
    // The null check keeps a null Client away from the InvoiceHeaderClient constructor and clears
    // the link; each non-null call builds a new wrapper that replaces the previous one.
    this.invoiceHeaderClient = client == null ? null : new InvoiceHeaderClient(client);
  }

  public ArrayList<InvoiceLine> getInvoiceLines() {
    // Returns the stored list itself, so a caller that adds or removes lines changes this header.
    return invoiceLines;
  }

  public void setInvoiceLines(ArrayList<InvoiceLine> invoiceLines) {
    // Stores the list as given, null included; after a null, getInvoiceLines returns null instead
    // of the empty list a new header starts with.
    this.invoiceLines = invoiceLines;
  }

  public long getInvoiceNumber() {
    return invoiceNumber;
  }

  public void setInvoiceNumber(long invoiceNumber) {
    // Accepts any long, zero and negatives included.
    this.invoiceNumber = invoiceNumber;
  }

  public int getInvoiceType() {
    return invoiceType;
  }

  public void setInvoiceType(int invoiceType) {
    this.invoiceType = invoiceType;
  }

  public int getNetPaymentDays() {
    return netPaymentDays;
  }

  public void setNetPaymentDays(int netPaymentDays) {
    this.netPaymentDays = netPaymentDays;
  }

  public Date getNextPeriodEndDate() {
    return nextPeriodEndDate;
  }

  public void setNextPeriodEndDate(Date nextPeriodEndDate) {
    this.nextPeriodEndDate = nextPeriodEndDate;
  }

  public int getNextPeriodEndWeek() {
    return nextPeriodEndWeek;
  }

  public void setNextPeriodEndWeek(int nextPeriodEndWeek) {
    this.nextPeriodEndWeek = nextPeriodEndWeek;
  }

  public int getNextPeriodNoWeeks() {
    return nextPeriodNoWeeks;
  }

  public void setNextPeriodNoWeeks(int nextPeriodNoWeeks) {
    this.nextPeriodNoWeeks = nextPeriodNoWeeks;
  }

  public Date getNextPeriodStartDate() {
    return nextPeriodStartDate;
  }

  public void setNextPeriodStartDate(Date nextPeriodStartDate) {
    this.nextPeriodStartDate = nextPeriodStartDate;
  }

  public int getNextPeriodStartWeek() {
    return nextPeriodStartWeek;
  }

  public void setNextPeriodStartWeek(int nextPeriodStartWeek) {
    this.nextPeriodStartWeek = nextPeriodStartWeek;
  }

  public long getParentInvoiceHeaderID() {
    return parentInvoiceHeaderID;
  }

  public void setParentInvoiceHeaderID(long parentInvoiceHeaderID) {
    // A plain id; nothing here checks that it names an existing header or differs from this
    // header's own id.
    this.parentInvoiceHeaderID = parentInvoiceHeaderID;
  }

  public double getPayThisAmount() {
    return payThisAmount;
  }

  public void setPayThisAmount(double payThisAmount) {
    // Accepts any double, negative included, and is not checked against the totals.
    this.payThisAmount = payThisAmount;
  }

  public double getPaymentDiscount() {
    return paymentDiscount;
  }

  public void setPaymentDiscount(double paymentDiscount) {
    this.paymentDiscount = paymentDiscount;
  }

  public String getPaymentTermsDescription() {
    return paymentTermsDescription;
  }

  public void setPaymentTermsDescription(String paymentTermsDescription) {
    this.paymentTermsDescription = paymentTermsDescription;
  }

  public Date getPaymentTermsDueDate() {
    return paymentTermsDueDate;
  }

  public void setPaymentTermsDueDate(Date paymentTermsDueDate) {
    // Stored as given; nothing here derives it from invoiceDate and netPaymentDays.
    this.paymentTermsDueDate = paymentTermsDueDate;
  }

  public int getPaymentTermsType() {
    return paymentTermsType;
  }

  public void setPaymentTermsType(int paymentTermsType) {
    this.paymentTermsType = paymentTermsType;
  }

  public double getPreBilledAmount() {
    return preBilledAmount;
  }

  public void setPreBilledAmount(double preBilledAmount) {
    this.preBilledAmount = preBilledAmount;
  }

  public String getPurchaseOrder() {
    return purchaseOrder;
  }

  public void setPurchaseOrder(String purchaseOrder) {
    this.purchaseOrder = purchaseOrder;
  }

  public int getRealCollectionType() {
    return realCollectionType;
  }

  public void setRealCollectionType(int realCollectionType) {
    // Sets only realCollectionType; originalCollectionType keeps its own value.
    this.realCollectionType = realCollectionType;
  }

  public int getRequisitionNumber() {
    return requisitionNumber;
  }

  public void setRequisitionNumber(int requisitionNumber) {
    this.requisitionNumber = requisitionNumber;
  }

  public RouteControl getRouteControl() {
    return routeControl;
  }

  public void setRouteControl(RouteControl routeControl) {
    // Replaces only routeControl; routeStop and stop keep their values.
    this.routeControl = routeControl;
  }

  public RouteStop getRouteStop() {
    return routeStop;
  }

  public void setRouteStop(RouteStop routeStop) {
    this.routeStop = routeStop;
  }

  public String getSICCode() {
    return sICCode;
  }

  public void setSICCode(String sICCode) {
    this.sICCode = sICCode;
  }

  public String getSplitUpCode() {
    return splitUpCode;
  }

  public void setSplitUpCode(String splitUpCode) {
    this.splitUpCode = splitUpCode;
  }

  public String getSplitUpDesc() {
    return splitUpDesc;
  }

  public void setSplitUpDesc(String splitUpDesc) {
    this.splitUpDesc = splitUpDesc;
  }

  public Date getStartDate() {
    return startDate;
  }

  public void setStartDate(Date startDate) {
    // Does not update startWeek, startMonth or startYear.
    this.startDate = startDate;
  }

  public int getStartMonth() {
    return startMonth;
  }

  public void setStartMonth(int startMonth) {
    this.startMonth = startMonth;
  }

  public int getStartWeek() {
    return startWeek;
  }

  public void setStartWeek(int startWeek) {
    this.startWeek = startWeek;
  }

  public int getStartYear() {
    return startYear;
  }

  public void setStartYear(int startYear) {
    this.startYear = startYear;
  }

  public Status getStatus() {
    return status;
  }

  public void setStatus(Status status) {
    // Stores the Status object as passed.
    this.status = status;
  }

  public Stop getStop() {
    return stop;
  }

  public void setStop(Stop stop) {
    this.stop = stop;
  }

  public String getStreet1() {
    return street1;
  }

  public void setStreet1(String street1) {
    this.street1 = street1;
  }

  public String getStreet2() {
    return street2;
  }

  public void setStreet2(String street2) {
    this.street2 = street2;
  }

  public double getSumInvoiceLineAmounts() {
    return sumInvoiceLineAmounts;
  }

  public void setSumInvoiceLineAmounts(double sumInvoiceLineAmounts) {
    // Overwrites the stored sum without checking it against invoiceLines.
    this.sumInvoiceLineAmounts = sumInvoiceLineAmounts;
  }

  public double getTaxStatus() {
    return taxStatus;
  }

  public void setTaxStatus(double taxStatus) {
    this.taxStatus = taxStatus;
  }

  public double getTotalAmountExclVAT() {
    return totalAmountExclVAT;
  }

  public void setTotalAmountExclVAT(double totalAmountExclVAT) {
    this.totalAmountExclVAT = totalAmountExclVAT;
  }

  public double getTotalMinusAdjustment() {
    return totalMinusAdjustment;
  }

  public void setTotalMinusAdjustment(double totalMinusAdjustment) {
    this.totalMinusAdjustment = totalMinusAdjustment;
  }

  public double getTotalPlusAdjustment() {
    return totalPlusAdjustment;
  }

  public void setTotalPlusAdjustment(double totalPlusAdjustment) {
    this.totalPlusAdjustment = totalPlusAdjustment;
  }

  public String getZipCode() {
    return zipCode;
  }

  public void setZipCode(String zipCode) {
    this.zipCode = zipCode;
  }

  public boolean isAlreadyExportedToBookeepingSystem() {
    return alreadyExportedToBookeepingSystem;
  }

  public void setAlreadyExportedToBookeepingSystem(boolean alreadyExportedToBookeepingSystem) {
    // Does not touch exported; the two export flags are set independently.
    this.alreadyExportedToBookeepingSystem = alreadyExportedToBookeepingSystem;
  }

  public boolean isAlreadyPaid() {
    return alreadyPaid;
  }

  public void setAlreadyPaid(boolean alreadyPaid) {
    this.alreadyPaid = alreadyPaid;
  }

  public boolean isAttachInvoiceCopies() {
    return attachInvoiceCopies;
  }

  public void setAttachInvoiceCopies(boolean attachInvoiceCopies) {
    this.attachInvoiceCopies = attachInvoiceCopies;
  }

  public boolean isConvertedFromLegacy() {
    return convertedFromLegacy;
  }

  public void setConvertedFromLegacy(boolean convertedFromLegacy) {
    this.convertedFromLegacy = convertedFromLegacy;
  }

  public boolean isNotLastFinalInvoice() {
    return notLastFinalInvoice;
  }

  public void setNotLastFinalInvoice(boolean notLastFinalInvoice) {
    this.notLastFinalInvoice = notLastFinalInvoice;
  }

  public boolean isStatementGenerated() {
    return statementGenerated;
  }

  public void setStatementGenerated(boolean statementGenerated) {
    this.statementGenerated = statementGenerated;
  }

  public boolean isTaxable() {
    return taxable;
  }

  /**
   * The boolean taxable and the double taxStatus are set independently of each other.
   */
  public void setTaxable(boolean taxable) {
    this.taxable = taxable;
  }

  public String getAcceptGiroCodeLine() {
    return acceptGiroCodeLine;
  }

  public void setAcceptGiroCodeLine(String acceptGiroCodeLine) {
    this.acceptGiroCodeLine = acceptGiroCodeLine;
  }

  public String getAcceptGiroReference() {
    return acceptGiroReference;
  }

  public void setAcceptGiroReference(String acceptGiroReference) {
    this.acceptGiroReference = acceptGiroReference;
  }

  public Cluster getCluster() {
    return cluster;
  }

  public void setCluster(Cluster cluster) {
    this.cluster = cluster;
  }

  public String getContractCode() {
    return contractCode;
  }

  public void setContractCode(String contractCode) {
    this.contractCode = contractCode;
  }

  public Date getContractEndDate() {
    return contractEndDate;
  }

  public void setContractEndDate(Date contractEndDate) {
    this.contractEndDate = contractEndDate;
  }

  public Date getContractStartDate() {
    return contractStartDate;
  }

  public void setContractStartDate(Date contractStartDate) {
    this.contractStartDate = contractStartDate;
  }

  public CostCenter getCostCenter() {
    return costCenter;
  }

  public void setCostCenter(CostCenter costCenter) {
    this.costCenter = costCenter;
  }

  public double getCreditLimitAmount() {
    return creditLimitAmount;
  }

  public void setCreditLimitAmount(double creditLimitAmount) {
    // Sets only the amount; creditLimitPerc keeps its own value.
    this.creditLimitAmount = creditLimitAmount;
  }

  public double getCreditLimitPerc() {
    return creditLimitPerc;
  }

  public void setCreditLimitPerc(double creditLimitPerc) {
    this.creditLimitPerc = creditLimitPerc;
  }

  public int getEmailStatus() {
    return emailStatus;
  }

  public void setEmailStatus(int emailStatus) {
    this.emailStatus = emailStatus;
  }

  /**
   * Uses the get prefix for a boolean, as getSpecial does, where the other flags here use is.
   */
  public boolean getExported() {
    return exported;
  }

  public void setExported(boolean exported) {
    this.exported = exported;
  }

  public boolean getSpecial() {
    return special;
  }

  public void setSpecial(boolean special) {
    this.special = special;
  }


  /**
   * Kept beside realCollectionType with no link between them; each has its own setter.
   */
  private int originalCollectionType;

  public void setOriginalCollectionType(int originalCollectionType) {
    this.originalCollectionType = originalCollectionType;
  }

  private int routeNumber;

  public void setRouteNumber(int routeNumber) {
    this.routeNumber = routeNumber;
  }

  public int getOriginalCollectionType() {
    return originalCollectionType;
  }

  /** False for correction invoices, which must not get the lines billed in advance. */
  private boolean shouldGetInAdvanceLines = true;

  /**
   * True on a new header because of the field initialiser; neither constructor nor
   * fillDefaultValues changes it.
   */
  public boolean isShouldGetInAdvanceLines() {
    return shouldGetInAdvanceLines;
  }

  public void setShouldGetInAdvanceLines(boolean shouldGetInAdvanceLines) {
    this.shouldGetInAdvanceLines = shouldGetInAdvanceLines;
  }
}
