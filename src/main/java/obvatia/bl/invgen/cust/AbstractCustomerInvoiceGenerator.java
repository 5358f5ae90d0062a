package obvatia.bl.invgen.cust;

import obvatia.bl.ABSModules;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.AbstractInvoiceGenerator;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDCustomerBillingComment;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSQMaxItemInCirculation;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCostCenterGroup;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDWeighingTicket;
import obvatia.dal.delivery.IPDWeighingTicketLine;
import obvatia.dal.garment.IPDGarmentSalesHistory;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.scan.IPDEmblemHistory;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;

/**
 * Template of the invoice of one customer (or route stop, sales note ...), run by a top-level
 * generator for each of its input objects. {@link #doGenerate}:
 * <ol>
 * <li>{@link #validateCustomerAndLogInfo}: false skips the object,</li>
 * <li>{@link #resetInvoiceEntities} and {@link #createInvoiceHeaderObject} (through an
 * {@link InvoiceHeaderCreator}),</li>
 * <li>{@link #doGenerateInvoiceLines}: the line generators add their lines to the header; they read
 * the customer's data through {@link #getInitialCollection}, which calls {@link #collect} once per
 * collection,</li>
 * <li>{@link #createAnOtherInvoiceHeader_for_CREDIT_LOSS}, then {@link #saveInvoiceHeaderAndLines}
 * (through an InvoiceHeaderAndLinesCreator) and {@link #updateProcessedCustomerCollection} to mark
 * the invoiced source objects.</li>
 * </ol>
 */
public abstract class AbstractCustomerInvoiceGenerator<T extends PersistentObject> implements obvatia.bl.MethodObject {

  /**
   * doGenerate replaces it for each input object. Between objects it still holds the last
   * customer's header.
   */
  protected InvoiceHeader invoiceHeader;
  protected InvoiceEntities invoiceEntities;
  protected InvoiceParametersForCustomerDTO parameters;
  protected InvoiceParametersForGlobalUseDTO globalParam;
  /**
   * The run that this customer generator works for. Kept in a holder: a field typed as the
   * generator (a GenericManager) would be injected by the DependencyInjector, which cannot choose
   * among the generator beans.
   */
  private final java.util.concurrent.atomic.AtomicReference<AbstractInvoiceGenerator<?>> parentGenerator =
      new java.util.concurrent.atomic.AtomicReference<>();
  protected ABSResourceBundle res;
  protected Session session;
  protected CustomerInvoice_UtillityBean utilityBean;

  protected IPDInvoiceHeader pdInvoiceHeader;
  protected IPDCustomer pdCustomer;
  protected IPDCustomerBillingInfo pdCustomerBillingInfo;
  protected IPDCustomerBillingComment pdCustomerBillingComment;
  protected IPDCustomerSpecialCharge pdCustomerSpecialCharge;
  protected IPDCostCenter pdCostCenter;
  protected IPDCostCenterGroup pdCostCenterGroup;
  protected IPDProductListPerCustomer pdProductListPerCustomer;
  protected IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer;
  protected IPDPackingNote pdPackingNote;
  protected IPDPackingNoteLine pdPackingNoteLine;
  protected IPDWeighingTicket pdWeighingTicket;
  protected IPDWeighingTicketLine pdWeighingTicketLine;
  protected IPDWorkOrder pdWorkOrder;
  protected IPDWorkOrderLine pdWorkOrderLine;
  protected IPDGarmentSalesHistory pdGarmentSalesHistory;
  protected IPDEmblemHistory pdEmblemHistory;
  protected IPDWearerInventory pdWearerInventory;
  protected IPDSQMaxItemInCirculation pdSQMaxItemInCirculation;
  protected IPDRouteControl pdRouteControl;
  protected IPDRoute pdRoute;
  protected IPDStop pdStop;

  /**
   * Cached per input object. doGenerate clears it, so one customer never sees another's
   * collections.
   */
  private final EnumMap<CustomerCollection, List<?>> initialCollections = new EnumMap<>(CustomerCollection.class);

  /** The customer generator running in this thread; line generators created during it bind to it. */
  private static final ThreadLocal<AbstractCustomerInvoiceGenerator<?>> CURRENT = new ThreadLocal<>();

  public static AbstractCustomerInvoiceGenerator<?> getCurrent() {
    return CURRENT.get();
  }

  /** The resource bundle that the line generators write their texts with. */
  public ABSResourceBundle getResourceBundleForLines() {
    // Only doGenerate sets res. Callers before that get a bundle built on each call.
    return res != null ? res : getResourceBundle();
  }

  /**
   * The server texts (ServerMessages_Res) in the session's language. The customer generators are no
   * GenericManager: the DependencyInjector injects every field typed as one, and the line
   * generators' field of this type has many candidate beans.
   */
  protected ABSResourceBundle getResourceBundle() {
    Session current = getSession();
    // Without a session, the JVM's default locale picks the language.
    return ABSResourceBundle.getBundle("ServerMessages_Res", current == null ? java.util.Locale.getDefault() : current.getLocale());
  }

  // ---- template hooks ---------------------------------------------------------------------

  /** Resets the per-customer part of the run's entities before the header is made. */
  protected abstract void resetInvoiceEntities();

  protected abstract InvoiceHeader createInvoiceHeaderObject(InvoiceParametersForCustomerDTO parameters, Customer customer,
      InvoiceHeaderCreator invoiceHeaderCreator) throws ServerArchipelException;

  /** Runs the line generators of this kind of invoice on {@link #invoiceHeader}. */
  protected abstract void doGenerateInvoiceLines(T po) throws ServerArchipelException;

  /** Credit-loss lines go on an invoice of their own where the run asks for it. */
  protected abstract void createAnOtherInvoiceHeader_for_CREDIT_LOSS() throws ServerArchipelException;

  /** Stores the header and its lines; returns the stored header (or null when nothing was stored). */
  protected abstract InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities,
      InvoiceParametersForCustomerDTO parameters) throws ServerArchipelException;

  /** Reads one of the customer's collections (delivery notes, product lines, cost centres ...). */
  protected abstract Collection<?> collect(CustomerCollection name) throws ServerArchipelException;

  /** Marks the source objects of the stored invoice as invoiced. */
  protected abstract void updateProcessedCustomerCollection(InvoiceHeader invoiceHeader,
      ProcessedCustomerCollections processedInvoiceEntities) throws ServerArchipelException;

  /** Whether the customer is invoiced in this run; false skips it (and logs why). */
  protected boolean validateCustomerAndLogInfo(T po, Customer customer, Date invoiceDate) throws ServerArchipelException {
    // The default only requires a customer; subclasses may narrow it.
    return customer != null;
  }

  // ---- the template -------------------------------------------------------------------------

  /**
   * Makes and stores the invoice of one input object; returns the stored header, or null when the
   * object was skipped or had nothing to invoice.
   */
  public InvoiceHeader doGenerate(T po, InvoiceEntities entities, InvoiceParametersForCustomerDTO customerParameters)
      throws ServerArchipelException {
    this.invoiceEntities = entities;
    this.parameters = customerParameters;
    this.session = AppServer.getCurrentSession();
    this.res = getResourceBundle();
    // A run that hands a fresh InvoiceEntities (sales orders) gets it loaded here: line types, statuses ...
    if (entities.getInvoiceLineTypes().isEmpty() && session != null) {
      entities.initialize(session);
    }
    // Cleared before anything reads the customer's data, so collections of the previous input
    // object are not reused.
    initialCollections.clear();
    // without an invoice business unit (direct US runs) the run invoices for the session's one
    if (customerParameters.getInvoiceBU() == null) {
      if (globalParam != null && globalParam.getInvoiceBU() != null) {
        customerParameters.setInvoiceBU(globalParam.getInvoiceBU());
      } else if (session != null && session.getCurrentBusinessUnit() != null && session.getCurrentBusinessUnit().getID() > 0) {
        customerParameters.setInvoiceBU(session.getCurrentBusinessUnit());
      }
    }
    Customer customer = customerParameters.getCustomer();
    // When the input object is itself the customer, it also becomes the customer of the
    // parameters.
    if (customer == null && po instanceof Customer) {
      customer = (Customer) po;
      customerParameters.setCustomer(customer);
    }
    // Null when the run has no global parameters.
    Date invoiceDate = globalParam != null ? globalParam.getInvoiceDate() : null;
    // The previous generator is restored afterwards, so a doGenerate nested in another hands the
    // outer one back. remove clears the slot so a reused thread does not keep this generator.
    AbstractCustomerInvoiceGenerator<?> previous = CURRENT.get();
    CURRENT.set(this);
    try {
      return generate(po, entities, customerParameters, customer, invoiceDate);
    } finally {
      if (previous == null) {
        CURRENT.remove();
      } else {
        CURRENT.set(previous);
      }
    }
  }

  private InvoiceHeader generate(T po, InvoiceEntities entities, InvoiceParametersForCustomerDTO customerParameters,
      Customer customer, Date invoiceDate) throws ServerArchipelException {
    // Checked before resetInvoiceEntities, so a skipped object leaves the run's entities
    // untouched.
    if (!validateCustomerAndLogInfo(po, customer, invoiceDate)) {
      return null;
    }
    resetInvoiceEntities();
    invoiceHeader = createInvoiceHeaderObject(customerParameters, customer, Main.getBean(InvoiceHeaderCreator.class));
    // Without a header, no lines are made and nothing is stored.
    if (invoiceHeader == null) {
      return null;
    }
    doGenerateInvoiceLines(po);
    createAnOtherInvoiceHeader_for_CREDIT_LOSS();
    InvoiceHeader saved = saveInvoiceHeaderAndLines(entities, customerParameters);
    // Only a stored header (id above 0) marks the source objects invoiced, is counted and is
    // logged. Otherwise the sources stay open for a later run.
    if (saved != null && saved.getID() > 0) {
      updateProcessedCustomerCollection(saved, entities.getProcessedInvoiceEntities());
      if (getParentInvoiceGenerator() != null) {
        getParentInvoiceGenerator().countInvoice(saved);
        getParentInvoiceGenerator().writeProcessLOG(res.getString("Invoice") + " " + saved.getInvoiceNumber() + " "
            + (saved.getCustomer() != null ? saved.getCustomer().getNumber() : ""));
      }
    }
    return saved;
  }

  /** A customer collection, read through {@link #collect} on first use. */
  /**
   * The type argument E only documents the element type at call sites (this.&lt;X&gt;getInitialCollection);
   * the list is returned raw so callers can cast it to the list type they expect.
   */
  @SuppressWarnings("rawtypes")
  public <E> ArrayList getInitialCollection(CustomerCollection name) throws ServerArchipelException {
    // containsKey rather than a null check: a collection read as null is cached as null, and
    // collect is not called again for it.
    if (!initialCollections.containsKey(name)) {
      Collection<?> c = collect(name);
      // Copied once. Callers get the cached list itself, so changes they make are seen by later
      // callers for the same customer.
      initialCollections.put(name, c == null ? null : new ArrayList<>(c));
    }
    return (ArrayList) initialCollections.get(name);
  }

  /**
   * Keeps only the given (still unprocessed) items as the customer's collection, so the line
   * generators that run later see just what is left to invoice.
   */
  public void reduceDataToProcess(CustomerCollection name, List<?> remaining) {
    // Stores a copy. Passing null makes the collection null from then on, without a new collect.
    initialCollections.put(name, remaining == null ? null : new ArrayList<>(remaining));
  }

  /** Hands an object of the run (e.g. a generated invoice number) to the caller's progress listener. */
  public void addObjectToProxyPL(Object processedObject) {
    if (getParentInvoiceGenerator() != null && getParentInvoiceGenerator().getProxyPL() != null) {
      getParentInvoiceGenerator().getProxyPL().addProcessedObject(processedObject);
    }
  }

  /** Moves the run's progress bar one step (when the run has one). */
  public void incrementProgressBar() {
    if (getParentInvoiceGenerator() != null && getParentInvoiceGenerator().getProxyPL() != null) {
      getParentInvoiceGenerator().getProxyPL().incrementBar();
    }
  }

  /** Whether the plant has the given module (read once per run). */
  public boolean hasModule(ABSModules module) {
    return getSettingOrModule().hasModule(module);
  }

  // ---- shared helpers -----------------------------------------------------------------------

  /** Whether the plant has the invoice line type (and so the lines of that type are made). */
  public boolean isInvoiceLineTypeDefined(int invoiceLineType) {
    // False until doGenerate has set the run's entities.
    return invoiceEntities != null && invoiceEntities.getInvoiceLineTypes() != null
        && invoiceEntities.getInvoiceLineTypes().get(invoiceLineType) != null;
  }

  /** Invoice frequencies whose price is a monthly price (price frequency number 1). */
  public boolean isMonthlyPrice1(long invoiceFrequencyID) {
    InvoiceFrequency f = invoiceEntities == null ? null : invoiceEntities.getInvoiceFrequency(invoiceFrequencyID);
    // An unknown frequency counts as not monthly.
    return f != null && f.getPriceFrequencyNumber() == 1;
  }

  /** The delivery dates of the notes, each once. */
  protected HashSet<Date> getDistinctDeliveryDates(ArrayList<PackingNote> deliveryNotes) {
    HashSet<Date> dates = new HashSet<>();
    if (deliveryNotes != null) {
      for (PackingNote pn : deliveryNotes) {
        if (pn.getDeliveryDate() != null) {
          dates.add(pn.getDeliveryDate());
        }
      }
    }
    return dates;
  }

  /**
   * Replaces product, size and finishing method of a wearer inventory line by the fully loaded
   * objects that the run keeps in its lists, so no query is needed per line.
   */
  public void loadWearerInvntoryFromLists(WearerInventory wInv) throws ServerArchipelException {
    // Needs invoiceEntities, which doGenerate sets.
    if (wInv.getProduct() != null) {
      wInv.setProduct(invoiceEntities.getProductFromList(wInv.getProduct()));
    }
    if (wInv.getSizeDefinition() != null) {
      wInv.setSizeDefinition(invoiceEntities.getSizeDefinitionFromList(wInv.getSizeDefinition()));
    }
    if (wInv.getFinishingMethod() != null) {
      wInv.setFinishingMethod(invoiceEntities.getFinishingMethodFromList(wInv.getFinishingMethod()));
    }
  }

  /**
   * Logs the customer's delivery notes of the period (of the business unit) that are not invoiced
   * (invoice status 0) and so are left out of this invoice.
   */
  protected void checkNotProcessedNotes(Customer customer, BusinessUnit bu, Date from, Date to, boolean garments,
      boolean linen, boolean logNotPrinted, boolean logNotClosed) throws ServerArchipelException {
    ArrayList notes = getInitialCollection(CustomerCollection.DELIVERYNOTE);
    if (notes == null) {
      return;
    }
    for (Object o : notes) {
      PackingNote pn = (PackingNote) o;
      // Both bounds are inclusive and must be non-null once a note has a delivery date. A note
      // without a unit, or a null bu, counts as belonging to the unit.
      boolean inPeriod = pn.getDeliveryDate() != null && !pn.getDeliveryDate().before(from) && !pn.getDeliveryDate().after(to);
      boolean ofBU = bu == null || pn.getInvoiceBU() == null || pn.getInvoiceBU().getID() == bu.getID();
      if (inPeriod && ofBU && pn.getInvoiceStatus() == 0) {
        // res is set by doGenerate; customer must not be null.
        write_warningLOG(res.getString("not_processed_notes") + " " + customer.getNumber() + " " + pn.getNoteNumber()
            + " " + pn.getDeliveryDate());
      }
    }
  }

  /** Adds a line to one of the run's side logs. */
  public void addToLog(AbstractInvoiceGenerator.InvoiceLogger log, String line, int priority) {
    if (log != null) {
      log.add(line, priority);
    }
  }

  // ---- parent, parameters, logging ------------------------------------------------------------

  public void setParentAbstractInvoiceGenerator(AbstractInvoiceGenerator<?> parent) {
    parentGenerator.set(parent);
  }

  public AbstractInvoiceGenerator<?> getParentInvoiceGenerator() {
    return parentGenerator.get();
  }

  public void setGlobalParam(InvoiceParametersForGlobalUseDTO globalParam) {
    this.globalParam = globalParam;
  }

  public InvoiceParametersForGlobalUseDTO getGlobalParam() {
    return globalParam;
  }

  /** The customer parameters, for generators driven outside doGenerate (e.g. per client). */
  public void setParameters(InvoiceParametersForCustomerDTO parameters) {
    this.parameters = parameters;
  }

  public InvoiceParametersForCustomerDTO getParam() {
    return parameters;
  }

  public InvoiceEntities getInvoiceEntities() {
    return invoiceEntities;
  }

  public InvoiceHeader getInvoiceHeader() {
    return invoiceHeader;
  }

  public InvoiceSettingAndModulesReader getSettingOrModule() {
    // Only with a parent is the reader shared over the run. Without one, a new reader is built on
    // each call from the session's current business unit, which must then exist.
    if (getParentInvoiceGenerator() != null) {
      return getParentInvoiceGenerator().getInvoiceSettingAndModulesReader();
    }
    return new InvoiceSettingAndModulesReader(AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant());
  }

  public void write_debugMessage(int level, String message) {
    // Without a parent generator, all of these log and message calls do nothing.
    if (getParentInvoiceGenerator() != null) {
      getParentInvoiceGenerator().writeDebugMessage(level, message);
    }
  }

  public void write_processLOG(String message) {
    if (getParentInvoiceGenerator() != null) {
      getParentInvoiceGenerator().writeProcessLOG(message);
    }
  }

  public void write_warningLOG(String message) {
    if (getParentInvoiceGenerator() != null) {
      getParentInvoiceGenerator().writeWarningLOG(message);
    }
  }

  public void writeErrorLOG(String message) {
    if (getParentInvoiceGenerator() != null) {
      getParentInvoiceGenerator().writeErrorLOG(message);
    }
  }

  public void write_Message(String message) {
    if (getParentInvoiceGenerator() != null) {
      getParentInvoiceGenerator().writeMessage(message, true);
    }
  }
}
