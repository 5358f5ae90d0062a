/*
 * Keeps the state of one invoice run in memory so that the generators share it instead of reading
 * it again. initialize must run first, since the line type, frequency, language and direct-invoice
 * lookups read what it loads. resetInvoiceEntitiesForCustomer runs between customers and also
 * calls resetInvoiceEntitiesFor_PLPC, which on its own runs between product lines. Products,
 * sizes, finishing methods, product groups and statuses are loaded on first request and cached by
 * id for the life of the object, so neither reset clears them.
 */
package obvatia.bl.invgen;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.pwb.Client;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerDownPayment;
import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Status;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.ProcessedCustomerCollections;
import obvatia.bl.invgen.line.InvoiceLineAmountsEnum;
import obvatia.bl.invgen.line.InvoiceLinePLPCAmounts;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.delivery.IPDStatus;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * What one invoice run keeps in memory and shares between the generators: the plant's invoice
 * line types and statuses, the customer's special charges, loaded products, the line numbers of the
 * invoice being made, the source objects invoiced so far ({@link ProcessedCustomerCollections}) and
 * the flags that the run kinds set. Part of it is reset per customer and per product line.
 */
public class InvoiceEntities {

  /** Status types of the objects whose status invoicing sets. */
  public static final String STATUS_TYPE_INVOICE = "IN";
  public static final String STATUS_TYPE_WEIGHINGTICKET = "WT";
  public static final String STATUS_TYPE_PACKINGNOTE = "PN";
  /** Invoice frequency id of direct invoicing. */
  public static final long DIRECT_INVOICE_FREQUENCY = 0L;
  /** Direct-invoice handling charge setting: 1 linen only, 2 garments only, 3 nothing else. */
  private static final int HANDLING_CHARGES_LINEN = 1;
  private static final int HANDLING_CHARGES_GARMENTS = 2;
  private static final int HANDLING_CHARGES_ONLY = 3;

  /** Invoice line types of the plant by type number; Short, Integer and Long keys find the same type. */
  private final NumberKeyMap<InvoiceLineType> invoiceLineTypes = new NumberKeyMap<>();
  /**
   * Filled in the same loop as invoiceLineTypes and under the same normalized keys, so a type
   * number finds its turnover group the way it finds its line type.
   */
  private final NumberKeyMap<Object> turnoverGroupPerInvoiceLineType = new NumberKeyMap<>();
  /**
   * Keyed by frequency id; getDirectInvoiceFrequency reads id 0 from here.
   */
  private final HashMap<Long, InvoiceFrequency> invoiceFrequencies = new HashMap<>();
  /**
   * Each map loads a status of its own type on the first get of a code and keeps it; none of the
   * reset methods clears them.
   */
  private final StatusMap statusInvoice = new StatusMap(STATUS_TYPE_INVOICE);
  private final StatusMap statusWeighingTicket = new StatusMap(STATUS_TYPE_WEIGHINGTICKET);
  private final StatusMap statusPackingNote = new StatusMap(STATUS_TYPE_PACKINGNOTE);
  /**
   * Caches for fromList, keyed by object id; no method shown here clears them.
   */
  private final HashMap<Long, Product> products = new HashMap<>();
  private final HashMap<Long, SizeDefinition> sizeDefinitions = new HashMap<>();
  private final HashMap<Long, FinishingMethod> finishingMethods = new HashMap<>();
  private final HashMap<Long, ProductGroup> productGroups = new HashMap<>();
  /**
   * The only state that resetInvoiceEntitiesFor_PLPC clears.
   */
  private final HashMap<Long, Boolean> bm4PlpcBillingDay = new HashMap<>();

  private ProcessedCustomerCollections processedInvoiceEntities = new ProcessedCustomerCollections();
  private Language plantLanguage;
  private Country taxableCountry;
  /**
   * The plant's direct-invoice handling charge setting; only values 1, 2 and 3 make the skip
   * checks true, and any other value skips nothing.
   */
  private int directInvoiceHandlingCharges;
  private boolean directInvoiceAllServices;
  /**
   * Starts at 0 after each customer reset; getAndIncrementLastLineNumber raises it before
   * returning, so the first line is numbered 1.
   */
  private int lastLineNumber;

  /**
   * Set by the caller for the current invoice; isDirect reads it, and while it is null nothing
   * counts as direct.
   */
  private InvoiceFrequency invoiceFrequency;
  private Date startDate;
  private Date endDate;
  private ArrayList<Date> helperDates = new ArrayList<>();
  private HashSet<Date> deliveryDates = new HashSet<>();
  private HashSet<Date> deliveryDatesNoCorrTickets = new HashSet<>();
  private InvoiceHeader previousIH;
  private Client client;
  /**
   * Stays null until the setter is called.
   */
  private HashMap<Long, ?> allCDNPerClient;
  private ArrayList<CustomerActivities> customerActivities = new ArrayList<>();
  private ArrayList<CustomerDownPayment> customerDownPayments = new ArrayList<>();
  private ArrayList<CustomerDownPaymentInvLine> customerDownPaymentInvLines = new ArrayList<>();
  /**
   * Stays null until the setter is called; unlike the other lists it has no empty default.
   */
  private ArrayList<InvoiceHeader> invoicesForClientExcessAmounts;
  private List<?> allInventoryCategory;
  /**
   * Of the flags below, billJustAdditionsForBDEMaxSQ, garmentRentStop and
   * otherGenerateInvoiceForThisWeek go back to false at each customer reset; fromInAdvToInArrear,
   * correctionInvoice and runGarbageCollector change only through their setters.
   */
  private boolean billJustAdditionsForBDEMaxSQ;
  private boolean fromInAdvToInArrear;
  private boolean correctionInvoice;
  private boolean garmentRentStop;
  private boolean otherGenerateInvoiceForThisWeek;
  private boolean runGarbageCollector;

  /**
   * Reads the plant data of the run: invoice line types, invoice frequencies, the plant language and
   * country, and the direct-invoice settings.
   */
  public void initialize(Session session) throws ServerArchipelException {
    plantLanguage = session.getCurrentBusinessUnit().getPlant().getLanguage();
    if (plantLanguage == null) {
      // the session's plant carries only its id: the language is read from the plant's row
      plantLanguage = Main.getBean(obvatia.dal.plant.IPDPlant.class).getLanguageFromPlantID(session.getCurrentBusinessUnit().getPlant().getID());
    }
    // Unlike the language, the country has no fallback read, so it stays null when the session's
    // plant does not carry it.
    taxableCountry = session.getCurrentBusinessUnit().getPlant().getCountry();
    IPDInvoiceLineType pdInvoiceLineType = Main.getBean(IPDInvoiceLineType.class);
    // Cleared before filling, so calling initialize again replaces the line types instead of
    // adding to them.
    invoiceLineTypes.clear();
    for (Object o : pdInvoiceLineType.getCollection(null)) {
      InvoiceLineType ilt = (InvoiceLineType) o;
      // The key is normalized to Long, so a type stored from a Short 16 is later found by get(16)
      // with an int or by get(16L).
      invoiceLineTypes.put(ilt.getType(), ilt);
      turnoverGroupPerInvoiceLineType.put(ilt.getType(), ilt.getTurnoverGroup());
    }
    IPDInvoiceFrequency pdInvoiceFrequency = Main.getBean(IPDInvoiceFrequency.class);
    // Cleared before filling for the same reason as the line types.
    invoiceFrequencies.clear();
    for (Object o : pdInvoiceFrequency.getCollection(null)) {
      InvoiceFrequency f = (InvoiceFrequency) o;
      invoiceFrequencies.put(f.getID(), f);
    }
    obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader settings =
        new obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader(session.getCurrentBusinessUnit().getPlant());
    directInvoiceHandlingCharges = settings.getDirectInvoiceHandlingCharges();
    directInvoiceAllServices = settings.hasModule(obvatia.bl.ABSModules.DIRECTINVOICEALLSERVICES);
  }

  /** Clears what belongs to one customer's invoice. */
  public void resetInvoiceEntitiesForCustomer() {
    // Reset to 0 so that the next getAndIncrementLastLineNumber starts the customer's invoice
    // lines at 1.
    lastLineNumber = 0;
    previousIH = null;
    client = null;
    garmentRentStop = false;
    otherGenerateInvoiceForThisWeek = false;
    billJustAdditionsForBDEMaxSQ = false;
    // New objects instead of clearing, so a list or collection handed out for the previous
    // customer keeps its content. customerDownPayments and customerActivities are not replaced
    // here.
    customerDownPaymentInvLines = new ArrayList<>();
    processedInvoiceEntities = new ProcessedCustomerCollections();
    resetInvoiceEntitiesFor_PLPC();
  }

  /** Clears what belongs to one product line of the customer. */
  public void resetInvoiceEntitiesFor_PLPC() {
    // Cleared in place, so a map obtained earlier from getBm4PlpcBillingDay stays the live one and
    // is seen empty.
    bm4PlpcBillingDay.clear();
  }

  // ---- line numbers -----------------------------------------------------------------------

  public int getLastLineNumber() {
    return lastLineNumber;
  }

  public int getAndIncrementLastLineNumber() {
    // Pre-increment: after a reset the first call returns 1 and the second 2, and
    // getLastLineNumber then reports 2.
    return ++lastLineNumber;
  }

  // ---- plant data ---------------------------------------------------------------------------

  public NumberKeyMap<InvoiceLineType> getInvoiceLineTypes() {
    // The live map is returned, so anything a caller puts into it is seen by every generator of
    // the run.
    return invoiceLineTypes;
  }

  public NumberKeyMap<Object> getTurnoverGroupPerInvoiceLineType() {
    return turnoverGroupPerInvoiceLineType;
  }

  public InvoiceFrequency getInvoiceFrequency(long id) {
    // Null when the id is unknown or initialize has not run yet.
    return invoiceFrequencies.get(id);
  }

  /** The invoice frequency of direct invoices (id 0). */
  public InvoiceFrequency getDirectInvoiceFrequency() {
    InvoiceFrequency f = invoiceFrequencies.get(DIRECT_INVOICE_FREQUENCY);
    // When frequency 0 was not loaded, a new unsaved object with id 0 is built on each call and is
    // not cached.
    return f != null ? f : new InvoiceFrequency(DIRECT_INVOICE_FREQUENCY);
  }

  public HashMap<String, Status> getStatusInvoice() {
    // Although typed as a plain HashMap, its get loads a missing code from the database (see
    // StatusMap).
    return statusInvoice;
  }

  public HashMap<String, Status> getStatusWeighingTicket() {
    return statusWeighingTicket;
  }

  public HashMap<String, Status> getStatusPackingNote() {
    return statusPackingNote;
  }

  public Language getPlantLanguage() {
    return plantLanguage;
  }

  public Country getTaxableCountry() {
    return taxableCountry;
  }

  public boolean isDirectInvoiceAllServices() {
    return directInvoiceAllServices;
  }

  /** Direct invoices with handling charges for garments only skip the linen lines. */
  public boolean isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen() {
    // Worked cases on a direct invoice: setting 2 makes this true and the garment check false;
    // setting 1 does the reverse; setting 3 makes both true and also
    // isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES. On an invoice that is not direct every skip
    // check is false.
    return isDirect() && (directInvoiceHandlingCharges == HANDLING_CHARGES_GARMENTS || directInvoiceHandlingCharges == HANDLING_CHARGES_ONLY);
  }

  /** Direct invoices with handling charges for linen only skip the garment lines. */
  public boolean isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm() {
    return isDirect() && (directInvoiceHandlingCharges == HANDLING_CHARGES_LINEN || directInvoiceHandlingCharges == HANDLING_CHARGES_ONLY);
  }

  /** Direct invoices with handling charges only carry no other lines. */
  public boolean isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES() {
    return isDirect() && directInvoiceHandlingCharges == HANDLING_CHARGES_ONLY;
  }

  public boolean isSkipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES() {
    // Loss-credit lines follow the same rule as all other lines: they are skipped only with
    // setting 3 on a direct invoice.
    return isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES();
  }

  private boolean isDirect() {
    // Direct means the current frequency has id 0.
    return invoiceFrequency != null && invoiceFrequency.getID() == DIRECT_INVOICE_FREQUENCY;
  }

  // ---- customer data ------------------------------------------------------------------------

  /** The special charges of the customer per invoice line type they apply to. */
  public Map<Integer, ArrayList<SpecialCharge>> getInvLineTypeCustSpecCharges(Customer customer) {
    HashMap<Integer, ArrayList<SpecialCharge>> perType = new HashMap<>();
    // A null customer or a null charge list gives an empty map rather than null.
    if (customer == null || customer.getAllSpecialCharges() == null) {
      return perType;
    }
    for (Object o : customer.getAllSpecialCharges()) {
      SpecialCharge sc = specialChargeOf(o);
      // Entries that are neither a charge nor a customer charge are dropped, as are charges with
      // line type 0; those apply to every type and come from getSpecialCharges instead.
      if (sc == null || sc.getInvoiceLineType() == 0) {
        continue;
      }
      // Charges with the same line type go into one list in the order the customer holds them; for
      // example two charges on type 16 give one entry 16 with a list of two.
      perType.computeIfAbsent(Integer.valueOf(sc.getInvoiceLineType()), k -> new ArrayList<>()).add(sc);
    }
    return perType;
  }

  /** The fixed amount of each special charge of the customer. */
  public HashMap<SpecialCharge, Double> getCustSpecChargeAmounts(Customer customer) {
    HashMap<SpecialCharge, Double> amounts = new HashMap<>();
    if (customer == null || customer.getAllSpecialCharges() == null) {
      return amounts;
    }
    for (Object o : customer.getAllSpecialCharges()) {
      SpecialCharge sc = specialChargeOf(o);
      if (sc != null) {
        // A customer charge's own amount wins over the amount of the charge it wraps; when two
        // entries resolve to an equal charge, the later amount replaces the earlier one, since
        // both use the same key.
        double amount = o instanceof obvatia.bl.billing.CustomerSpecialCharge
            ? ((obvatia.bl.billing.CustomerSpecialCharge) o).getAmount() : sc.getAmount();
        amounts.put(sc, Double.valueOf(amount));
      }
    }
    return amounts;
  }

  /**
   * Accepts a bare charge or a customer charge wrapping one; any other object gives null, which
   * every caller skips.
   */
  private static SpecialCharge specialChargeOf(Object o) {
    if (o instanceof SpecialCharge) {
      return (SpecialCharge) o;
    }
    if (o instanceof obvatia.bl.billing.CustomerSpecialCharge) {
      return ((obvatia.bl.billing.CustomerSpecialCharge) o).getSpecialCharge();
    }
    return null;
  }

  /**
   * The special charges that apply to the lines of a product line whatever their type: those bound to
   * no invoice line type. Each line generator adds those of its own line type (getInvLineTypeCustSpecCharges).
   */
  public List<SpecialCharge> getSpecialCharges(AbstractCustomerInvoiceGenerator<?> cig, InvoiceHeader invoiceHeader,
      ProductListPerCustomer plpc) {
    ArrayList<SpecialCharge> list = new ArrayList<>();
    if (invoiceHeader.getCustomer() == null || invoiceHeader.getCustomer().getAllSpecialCharges() == null) {
      return list;
    }
    for (Object o : invoiceHeader.getCustomer().getAllSpecialCharges()) {
      SpecialCharge sc = specialChargeOf(o);
      // Line type 0 marks a charge bound to no line type; this is the other half of the split made
      // in getInvLineTypeCustSpecCharges.
      if (sc != null && sc.getInvoiceLineType() == 0) {
        list.add(sc);
      }
    }
    return list;
  }

  /**
   * Keyed by customer id and not cleared by the resets; a customer never set gives null.
   */
  private final HashMap<Long, CostCenter> defaultCostCenters = new HashMap<>();

  /** The customer's default cost centre, as set for the run by the customer generator. */
  public CostCenter getDefaultCostCenter(long customerID) {
    return defaultCostCenters.get(customerID);
  }

  public void setDefaultCostCenter(long customerID, CostCenter costCenter) {
    defaultCostCenters.put(customerID, costCenter);
  }

  /** The customer's standard delivery lines of a product line. */
  public ArrayList getStandardDeliveryLines(AbstractCustomerInvoiceGenerator<?> cig, InvoiceHeader invoiceHeader,
      ProductListPerCustomer plpc) throws ServerArchipelException {
    // Missing period bounds fall back to the invoice date, so a header without start and end dates
    // asks for that single day.
    Date from = invoiceHeader.getStartDate() != null ? invoiceHeader.getStartDate() : invoiceHeader.getInvoiceDate();
    Date to = invoiceHeader.getEndDate() != null ? invoiceHeader.getEndDate() : invoiceHeader.getInvoiceDate();
    ArrayList lines = Main.getBean(obvatia.dal.customer.IPDStandardDeliveryLine.class).getSDLToInvoice(plpc.getID(), from, to, true, 0);
    // A null result from the delegate becomes an empty list, so callers can iterate without a null
    // check.
    return lines == null ? new ArrayList() : lines;
  }

  /**
   * Delivered quantities of one product line on the given delivery notes: delivered, delivered COG,
   * not delivered (to subtract) and the notes that carried the line.
   */
  public InvoiceLinePLPCAmounts getCalculatedAmountsPerPLPC(AbstractCustomerInvoiceGenerator<?> cig,
      List<PackingNote> deliveryNotes, ProductListPerCustomer plpc) {
    double delivered = 0;
    double deliveredCog = 0;
    double notDelivered = 0;
    ArrayList<PackingNote> notes = new ArrayList<>();
    if (deliveryNotes != null) {
      for (PackingNote pn : deliveryNotes) {
        // Tracks per note whether any of its lines matched, so a note with several matching lines
        // is listed once.
        boolean found = false;
        if (pn.getAllPackingNoteLines() == null) {
          continue;
        }
        for (Object o : pn.getAllPackingNoteLines()) {
          PackingNoteLine pnl = (PackingNoteLine) o;
          if (samePSFM(pnl, plpc)) {
            // Example: one note with matching lines delivering 10 and 5 and a second with 3 give
            // delivered 18, with both notes in the list. Null notes or notes without lines add
            // nothing, so all sums stay 0.
            delivered += pnl.getDeliveredAmount();
            deliveredCog += pnl.getDeliveredCogQty();
            notDelivered += pnl.getNoDeliveryAmount();
            found = true;
          }
        }
        if (found) {
          notes.add(pn);
        }
      }
    }
    InvoiceLinePLPCAmounts amounts = new InvoiceLinePLPCAmounts();
    amounts.getCalculatedAmountsPerPLPC().put(InvoiceLineAmountsEnum.DELIVEREDAMOUNT, Double.valueOf(delivered));
    amounts.getCalculatedAmountsPerPLPC().put(InvoiceLineAmountsEnum.DELIVEREDAMOUNTCOG, Double.valueOf(deliveredCog));
    amounts.getCalculatedAmountsPerPLPC().put(InvoiceLineAmountsEnum.AMOUNTTOMINUS, Double.valueOf(notDelivered));
    // The same delivered sum is also stored under the BM6 and unique-item-service keys, so each of
    // those readers gets the total of these notes.
    amounts.getCalculatedAmountsPerPLPC().put(InvoiceLineAmountsEnum.DELIVEREDAMOUNTBM6, Double.valueOf(delivered));
    amounts.getCalculatedAmountsPerPLPC().put(InvoiceLineAmountsEnum.UNIQUEITEMSERVICEAMOUNT, Double.valueOf(delivered));
    amounts.setDeliveryNotesBM6(notes);
    return amounts;
  }

  private static boolean samePSFM(PackingNoteLine pnl, ProductListPerCustomer plpc) {
    // Matches on product, size and finishing method ids together; a missing object counts as id 0,
    // so two lines that both lack a size still match.
    return idOf(pnl.getProduct()) == idOf(plpc.getProduct()) && idOf(pnl.getSizeDefinition()) == idOf(plpc.getSizeDefinition())
        && idOf(pnl.getFinishingMethod()) == idOf(plpc.getFinishingMethod());
  }

  private static long idOf(Object po) {
    return po == null ? 0L : ((obvatia.bl.PersistentObject) po).getID();
  }

  /** Reason codes of the plant, read with the criteria. */
  public List<obvatia.bl.garment.ReasonCode> getAllReasonCodes(SelectionCriteria sc) throws ServerArchipelException {
    return Main.getBean(obvatia.dal.garment.IPDReasonCode.class).getCollection(sc);
  }

  /** The description of an invoice line subtype of a line type (e.g. 16/3 handling charge). */
  public InvoiceLineSubType getInvoiceLineSubtypeDescriptionHS(int invoiceLineType, int invoiceLineSubType) {
    // The int is normalized by NumberKeyMap, so it finds a type stored under any number type. Null
    // comes back when the type is unknown or has no subtypes; otherwise the first subtype with the
    // number is returned.
    InvoiceLineType ilt = invoiceLineTypes.get(invoiceLineType);
    if (ilt == null || ilt.getSubType() == null) {
      return null;
    }
    for (Object o : ilt.getSubType()) {
      InvoiceLineSubType st = (InvoiceLineSubType) o;
      if (st.getSubtype() == invoiceLineSubType) {
        return st;
      }
    }
    return null;
  }

  // ---- loaded master data -------------------------------------------------------------------

  public Product getProductFromList(Product p) {
    return fromList(products, p, obvatia.dal.product.IPDProduct.class);
  }

  public SizeDefinition getSizeDefinitionFromList(SizeDefinition s) {
    return fromList(sizeDefinitions, s, obvatia.dal.product.IPDSizeDefinition.class);
  }

  public FinishingMethod getFinishingMethodFromList(FinishingMethod f) {
    return fromList(finishingMethods, f, obvatia.dal.product.IPDFinishingMethod.class);
  }

  public ProductGroup getProductGroupFromList(ProductGroup g) {
    return fromList(productGroups, g, obvatia.dal.product.IPDProductGroup.class);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static <P> P fromList(HashMap<Long, P> list, P po, Class pdClass) {
    // A null argument gives null and is not cached.
    if (po == null) {
      return null;
    }
    long id = ((obvatia.bl.PersistentObject) (Object) po).getID();
    P known = list.get(id);
    // A cached object is returned in place of the argument, so callers must use the return value
    // rather than the object they passed in.
    if (known != null) {
      return known;
    }
    try {
      ((obvatia.dal.IPersistenceDelegate) Main.getBean(pdClass)).loadInfo((obvatia.bl.PersistentObject) (Object) po);
    } catch (ServerArchipelException e) {
      // A failed load is only logged; the object is cached anyway, so later calls for the id
      // return it as it is without loading again.
      ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
    }
    list.put(id, po);
    return po;
  }

  // ---- run flags and collected data ---------------------------------------------------------

  public ProcessedCustomerCollections getProcessedInvoiceEntities() {
    return processedInvoiceEntities;
  }

  public HashMap<Long, Boolean> getBm4PlpcBillingDay() {
    return bm4PlpcBillingDay;
  }

  public InvoiceFrequency getInvoiceFrequency() {
    return invoiceFrequency;
  }

  public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
    this.invoiceFrequency = invoiceFrequency;
  }

  public Date getStartDate() {
    return startDate;
  }

  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }

  public Date getEndDate() {
    return endDate;
  }

  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }

  public ArrayList<Date> getHelperDates() {
    return helperDates;
  }

  public void setHelperDates(ArrayList<Date> helperDates) {
    this.helperDates = helperDates;
  }

  public HashSet<Date> getDeliveryDates() {
    return deliveryDates;
  }

  public void setDeliveryDates(HashSet<Date> deliveryDates) {
    this.deliveryDates = deliveryDates;
  }

  /**
   * The delivery dates of the notes that are no correction tickets (origin other than 2); special
   * charges per delivery note (setting 1) are counted per such date.
   */
  public void setDeliveryDatesNoCorrTickets(List<PackingNote> deliveryNotes, int specialChargePerDeliveryNote) {
    // Each call builds a new set, so dates from an earlier call never carry over; null notes leave
    // the set empty.
    deliveryDatesNoCorrTickets = new HashSet<>();
    if (deliveryNotes == null) {
      return;
    }
    for (PackingNote pn : deliveryNotes) {
      // Origin 2 marks a correction ticket and is left out, as are notes with no delivery date;
      // notes sharing a date count once because the set drops duplicates.
      if (pn.getOrigin() != 2 && pn.getDeliveryDate() != null) {
        deliveryDatesNoCorrTickets.add(pn.getDeliveryDate());
      }
    }
  }

  public HashSet<Date> getDeliveryDatesNoCorrTickets() {
    return deliveryDatesNoCorrTickets;
  }

  public InvoiceHeader getPreviousIH() {
    return previousIH;
  }

  public void setPreviousIH(InvoiceHeader previousIH) {
    this.previousIH = previousIH;
  }

  public Client getClient() {
    return client;
  }

  public void setClient(Client client) {
    this.client = client;
  }

  public HashMap<Long, ?> getAllCDNPerClient() {
    return allCDNPerClient;
  }

  public void setAllCDNPerClient(HashMap<Long, ?> allCDNPerClient) {
    this.allCDNPerClient = allCDNPerClient;
  }

  public ArrayList<CustomerActivities> getCustomerActivities() {
    return customerActivities;
  }

  public void setCustomerActivities(ArrayList<CustomerActivities> customerActivities) {
    this.customerActivities = customerActivities;
  }

  public ArrayList<CustomerDownPayment> getCustomerDownPayments() {
    return customerDownPayments;
  }

  public void setCustomerDownPayments(ArrayList<CustomerDownPayment> customerDownPayments) {
    this.customerDownPayments = customerDownPayments;
  }

  public ArrayList<CustomerDownPaymentInvLine> getCustomerDownPaymentInvLines() {
    return customerDownPaymentInvLines;
  }

  public ArrayList<InvoiceHeader> getInvoicesForClientExcessAmounts() {
    return invoicesForClientExcessAmounts;
  }

  public void setInvoicesForClientExcessAmounts(ArrayList<InvoiceHeader> invoicesForClientExcessAmounts) {
    this.invoicesForClientExcessAmounts = invoicesForClientExcessAmounts;
  }

  public List<?> getAllInventoryCategory() {
    return allInventoryCategory;
  }

  public void setAllInventoryCategory(List<?> allInventoryCategory) {
    this.allInventoryCategory = allInventoryCategory;
  }

  public boolean isBillJustAdditionsForBDEMaxSQ() {
    return billJustAdditionsForBDEMaxSQ;
  }

  public void setBillJustAdditionsForBDEMaxSQ(boolean billJustAdditionsForBDEMaxSQ) {
    this.billJustAdditionsForBDEMaxSQ = billJustAdditionsForBDEMaxSQ;
  }

  public boolean isFromInAdvToInArrear() {
    return fromInAdvToInArrear;
  }

  public void setFromInAdvToInArrear(boolean fromInAdvToInArrear) {
    this.fromInAdvToInArrear = fromInAdvToInArrear;
  }

  public boolean isCorrectionInvoice() {
    return correctionInvoice;
  }

  public void setCorrectionInvoice(boolean correctionInvoice) {
    this.correctionInvoice = correctionInvoice;
  }

  public boolean isGarmentRentStop() {
    return garmentRentStop;
  }

  public void setGarmentRentStop(boolean garmentRentStop) {
    this.garmentRentStop = garmentRentStop;
  }

  public boolean isOtherGenerateInvoiceForThisWeek() {
    return otherGenerateInvoiceForThisWeek;
  }

  public void setOtherGenerateInvoiceForThisWeek(boolean otherGenerateInvoiceForThisWeek) {
    this.otherGenerateInvoiceForThisWeek = otherGenerateInvoiceForThisWeek;
  }

  /** Large runs ask for a garbage collection between customers. */
  public boolean isRunGarbageCollector() {
    return runGarbageCollector;
  }

  public void setRunGarbageCollector(boolean runGarbageCollector) {
    this.runGarbageCollector = runGarbageCollector;
  }

  /** A map whose number keys are compared by value, whatever their boxed type (short, int, long). */
  public static class NumberKeyMap<V> extends HashMap<Object, V> {
    private static final long serialVersionUID = 1L;

    private static Object norm(Object key) {
      // Any Number becomes a Long through longValue, so Short 5, Integer 5 and Long 5 share one
      // key; a fractional key such as 5.7 is truncated to 5. Keys that are not numbers are used as
      // given.
      return key instanceof Number ? (Object) Long.valueOf(((Number) key).longValue()) : key;
    }

    /**
     * Only get, put and containsKey normalize their key; keys passed to other inherited methods,
     * such as remove, are used as given.
     */
    @Override
    public V get(Object key) {
      return super.get(norm(key));
    }

    @Override
    public V put(Object key, V value) {
      return super.put(norm(key), value);
    }

    @Override
    public boolean containsKey(Object key) {
      return super.containsKey(norm(key));
    }
  }

  /** Statuses of one type by code, read from the STATUS table on first use. */
  private static class StatusMap extends HashMap<String, Status> {
    private static final long serialVersionUID = 1L;
    private final String statusType;

    StatusMap(String statusType) {
      this.statusType = statusType;
    }

    @Override
    public Status get(Object code) {
      Status s = super.get(code);
      // A null code is never loaded and gives whatever is stored under null, normally nothing.
      if (s == null && code != null) {
        s = new Status();
        s.setStatusType(statusType);
        s.setCode(code.toString());
        try {
          // Filled from the row found by status type and code; when the load fails it is only
          // logged, and the status holding just its type and code is still cached and returned.
          Main.getBean(IPDStatus.class).loadByUniqueIndex(s);
        } catch (ServerArchipelException e) {
          ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
        }
        // Stored under the code's string form, so a later get with the same string finds it
        // without reading again; containsKey is not overridden and reports only codes already
        // loaded.
        put(code.toString(), s);
      }
      return s;
    }
  }
}
