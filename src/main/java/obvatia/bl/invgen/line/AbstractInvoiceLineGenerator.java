package obvatia.bl.invgen.line;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineClient;
import obvatia.bl.billing.InvoiceLineExcessAmount;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.NotChargedInvoiceLine;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader;
import obvatia.bl.invgen.line.rent.InvoiceLineRentUtilityBean;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.billing.IPDWearerEmploymentLinkForInvoice;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

/**
 * Base of the invoice line generators. A generator makes the lines of one invoice line type (and
 * subtype) on the invoice header of the customer generator that is running in this thread: it is
 * fetched as a prototype bean while the customer generator runs, and takes that generator, the
 * run's entities and settings at creation. The create* helpers make a line of the generator's type,
 * fill it and add it to the header.
 */
public abstract class AbstractInvoiceLineGenerator implements MethodObject {

  /** Price of a line that has no price list entry (logged as a missing price). */
  public static final double NO_PRICE = -999.0;

  /**
   * Fixed per generator at construction; every line made by the create* helpers takes these unless
   * a call passes its own.
   */
  protected final int invoiceLineType;
  protected final int invoiceLineSubType;

  protected AbstractCustomerInvoiceGenerator<?> custInvGen;
  protected InvoiceEntities invoiceEntities;
  protected InvoiceSettingAndModulesReader settingsAndModules;
  protected Session session;
  protected ABSResourceBundle res;
  protected InvoiceLineUtilityBean invoiceLineUtilityBean;
  protected InvoiceLineRentUtilityBean invoiceLineRentUtilityBean;
  protected CostCenterReportProcess ccrp;
  protected CostCenterInvoiceLineProcess ccil;
  protected InvoiceLineActivityProcess ilap;
  protected GarmentService garmentService;
  /** Issue histories the exchange/custom-garment charges are made from. */
  protected ArrayList issueHistories;

  protected IPDInvoiceLine pdInvoiceLine;
  protected IPDTaxGroup pdTaxGroup;
  protected IPricesPDHelper pdPrices;
  protected IPDWearerEmploymentLinkForInvoice pdWearerEmploymentLink;
  protected IPDProductListPerCustomer pdProductListPerCustomer;
  protected IPDWearerInventory pdWearerInventory;
  protected IPDPackingNote pdPackingNote;
  protected IPDPackingNoteLine pdPackingNoteLine;
  protected IPDDistributionPoint pdDistributionPoint;
  protected IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
  protected IPDProductFinishingMethod pdProductFinishingMethod;
  protected IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
  protected IPDDeliveryScan pdDeliveryScan;
  protected IPDCustomerActivities pdCustomerActivities;
  protected IPDClient pdClient;

  protected AbstractInvoiceLineGenerator(int invoiceLineType, int invoiceLineSubType) {
    this.invoiceLineType = invoiceLineType;
    this.invoiceLineSubType = invoiceLineSubType;
  }

  /** Takes the customer generator running in this thread and what it shares. */
  @PostConstruct
  public void initializeFromCustomerGenerator() {
    session = AppServer.getCurrentSession();
    // Outside a running customer generator this returns null, and the run fields stay null until
    // setCustomerInvoiceGenerator is called. The type checks below then answer false.
    AbstractCustomerInvoiceGenerator<?> current = AbstractCustomerInvoiceGenerator.getCurrent();
    if (current != null) {
      setCustomerInvoiceGenerator(current);
    }
    invoiceLineUtilityBean = obvatia.bl.Main.getBean(InvoiceLineUtilityBean.class);
    invoiceLineRentUtilityBean = obvatia.bl.Main.getBean(InvoiceLineRentUtilityBean.class);
    ccrp = obvatia.bl.Main.getBean(CostCenterReportProcess.class);
    ccil = obvatia.bl.Main.getBean(CostCenterInvoiceLineProcess.class);
    ilap = obvatia.bl.Main.getBean(InvoiceLineActivityProcess.class);
    garmentService = obvatia.bl.Main.getBean(GarmentService.class);
    // no persistence delegate type, so the injector leaves it out
    pdPrices = obvatia.bl.Main.getBean(IPricesPDHelper.class);
  }

  /** Binds the generator to a customer generator (also used when one is handed over explicitly). */
  public void setCustomerInvoiceGenerator(AbstractCustomerInvoiceGenerator<?> cig) {
    // Rebinding replaces the entities, settings and resource bundle with those of the given
    // generator.
    this.custInvGen = cig;
    this.invoiceEntities = cig.getInvoiceEntities();
    this.settingsAndModules = cig.getSettingOrModule();
    this.res = cig.getResourceBundleForLines();
  }

  /** The lines of a direct invoice (delivery notes, route control); none by default. */
  public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
  }

  /** The lines of a periodical invoice; none by default. */
  public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
  }

  /**
   * Common start of the direct sales line generators (handling charge, postage): the line type must
   * exist and the invoice must carry sales or credit note lines.
   */
  protected DTODirectLineGeneration prepareDirectLineGeneration(InvoiceHeader invoiceHeader) throws ServerArchipelException {
    DTODirectLineGeneration dto = new DTODirectLineGeneration();
    // When the line type is not defined, the sales and credit note lines are not read at all.
    if (!isInvoiceLineTypeDefined(invoiceLineType)) {
      dto.setDirectLineGenerationResult(false);
      return dto;
    }
    dto.setSalesAndCreditNotesLines(custInvGen.getInitialCollection(obvatia.bl.invgen.cust.CustomerCollection.SALES_CREDIT_NOTELINES));
    dto.setDirectLineGenerationResult(true);
    return dto;
  }

  // ---- type checks ---------------------------------------------------------------------------

  /**
   * Direct lines of a client invoice (residential customers): the generator works for the given
   * customer generator; lines that depend on the client read it from the client generator.
   */
  public void doGenerateDirectLines(AbstractCustomerInvoiceGenerator custInvGenerator,
      obvatia.bl.invgen.cust.ClientInvoiceGenerator clientInvoiceGenerator, InvoiceHeader invoiceHeader) throws ServerArchipelException {
    // The generator stays bound to the given customer generator after this call.
    setCustomerInvoiceGenerator(custInvGenerator);
    doGenerateDirectLines(invoiceHeader);
  }

  /**
   * A weekly price as a monthly price: times the coefficient (weeks per month, e.g. 4.33), rounded
   * to the currency's price decimals. With the coefficient calculation setting 1 the coefficient is
   * applied to the amounts of the cost-centre lines instead, so the price stays the weekly one; the
   * same holds for billing method 2 excess customers, whose excess is priced per week.
   */
  protected double transformInMonthlyPrice(double weeklyPrice, InvoiceHeader invoiceHeader, double coefficient, boolean bm2Excess,
      double coefficientCalculationSS) {
    // NO_PRICE (-999) is passed back unchanged so a missing price is still recognisable. For
    // example, a weekly price of 10.00 with coefficient 4.33 gives a monthly price of 43.30 at 2
    // decimals.
    if (weeklyPrice == -999d || coefficientCalculationSS == 1 || bm2Excess) {
      return weeklyPrice;
    }
    // This rounds to the currency's price decimals, not its invoice amount decimals; without a
    // currency it uses 2.
    int decimals = invoiceHeader.getCurrency() != null ? invoiceHeader.getCurrency().getDecimals() : 2;
    return obvatia.util.ABSNumberUtils.round(weeklyPrice * coefficient, decimals);
  }

  /**
   * Sets the amounts of the cost-centre invoice lines (see CostCenterInvoiceLineProcess) and fills
   * their delivered quantity (no-charge deliveries included) from the quantities per price and cost
   * centre; returns the total amount.
   */
  @SuppressWarnings("rawtypes")
  protected double processCostCenterInvoiceFillDelQty(List costCenterInvoiceLines, double price, double discount, int decimals,
      Map deliveredPerPrice, int priceFactor, InvoiceHeader invoiceHeader, double coeff) {
    // The outer map is keyed by the price as a Double. The inner map is looked up by the
    // CostCenter object first, then by its ID as a Long.
    Object perCostCenter = deliveredPerPrice == null ? null : deliveredPerPrice.get(Double.valueOf(price));
    if (perCostCenter instanceof Map && costCenterInvoiceLines != null) {
      for (Object o : costCenterInvoiceLines) {
        obvatia.bl.billing.CostCenterInvoiceLine line = (obvatia.bl.billing.CostCenterInvoiceLine) o;
        Object qty = line.getCostCenter() == null ? null : ((Map) perCostCenter).get(line.getCostCenter());
        if (qty == null && line.getCostCenter() != null) {
          qty = ((Map) perCostCenter).get(Long.valueOf(line.getCostCenter().getID()));
        }
        // The quantity is truncated to an int. Cost-centre lines with no entry keep the delivered
        // quantity they had.
        if (qty instanceof Number) {
          line.setDeliveredQuantity(((Number) qty).intValue());
        }
      }
    }
    return ccil.processCostCenterInvoice(costCenterInvoiceLines, price, discount, decimals, priceFactor, coeff);
  }

  /** Whether the plant has the module (as read by the customer generator's settings). */
  public boolean hasModule(obvatia.bl.ABSModules module) {
    // The settings reader is preferred; with neither a reader nor a customer generator the answer
    // is false.
    return settingsAndModules != null ? settingsAndModules.hasModule(module)
        : custInvGen != null && custInvGen.hasModule(module);
  }

  public boolean isInvoiceLineTypeDefined(int type) {
    return custInvGen != null && custInvGen.isInvoiceLineTypeDefined(type);
  }

  public boolean isMonthlyPrice1(long invoiceFrequencyID) {
    return custInvGen != null && custInvGen.isMonthlyPrice1(invoiceFrequencyID);
  }

  protected InvoiceLineType getInvoiceLineTypeObject() {
    // Null when the run's entities hold no line type under this number.
    return invoiceEntities.getInvoiceLineTypes().get(invoiceLineType);
  }

  // ---- descriptions --------------------------------------------------------------------------

  /** Description of this generator's line type in the customer's language, else the plant's. */
  protected String getInvLineDescription(Language customerLanguage, Language plantLanguage) {
    return getInvLineDescription(getInvoiceLineTypeObject(), customerLanguage, plantLanguage);
  }

  protected String getInvLineDescription(InvoiceLineType type, Language customerLanguage, Language plantLanguage) {
    // Order: customer language, then plant language, then the factory description. A null type
    // gives "".
    if (type == null) {
      return "";
    }
    obvatia.bl.DescriptionObject d = customerLanguage != null ? type.getDescription(customerLanguage) : null;
    if ((d == null || d.getDescription() == null) && plantLanguage != null) {
      d = type.getDescription(plantLanguage);
    }
    return d != null && d.getDescription() != null ? d.getDescription() : String.valueOf(type.getFactoryDescription());
  }

  /** Text of an emblem line by emblem type (1 emblem, 2 lettering, other: logo). */
  protected String getLineDescription(int emblemType) {
    switch (emblemType) {
      case 1:
        return res != null ? res.getString("Emblem") : "Emblem";
      case 2:
        return res != null ? res.getString("Lettering") : "Lettering";
      default:
        return res != null ? res.getString("Logo") : "Logo";
    }
  }

  // ---- prices and amounts --------------------------------------------------------------------

  /** Price after the discount percentage, rounded to the price decimals. */
  protected double getNETPrice(double price, double discountPercentage, int decimals) {
    // For example, price 20.00 with 15% discount gives 17.00.
    return ABSNumberUtils.round(price * (100.0 - discountPercentage) / 100.0, decimals);
  }

  /** Line amount: quantity times the net price, rounded to the invoice amount decimals. */
  protected double calculateRoundAmount(InvoiceHeader invoiceHeader, FinishingMethod fm, double price, double discount,
      double quantity) {
    int decimals = invoiceHeader.getCurrency() != null ? invoiceHeader.getCurrency().getInvoiceAmountDecimals() : 2;
    // The whole amount is rounded once, not quantity times a rounded net price. For example, 3 at
    // 3.33 with 10% discount gives 8.99, whereas 3 times the net price 3.00 would give 9.00.
    return ABSNumberUtils.round(quantity * price * (100.0 - discount) / 100.0, decimals);
  }

  /** Replacement charged at the residual value (price kind 3) of the customer product line. */
  protected double retrieveChargeReplacementBasedRVPrice(ProductListPerCustomer plpc) {
    return plpc.getCurrentPriceValue(3);
  }

  /**
   * A line in another size than the customer product line's own (a special size) is priced at the
   * product line's current price of the given kind (2 rent/wash, 3 replacement) and its amount is
   * recomputed; lines in the product line's size keep their price.
   */
  protected void setSpecialSizeGroupPrice(InvoiceLineProduct line, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader,
      int priceKind) {
    Object lineSize = line.getSizeDefinition();
    Object plpcSize = plpc.getSizeDefinition();
    // Sizes are compared by ID, so two size objects with the same ID count as the product line's
    // own size.
    if (lineSize == null || plpcSize == null
        || ((obvatia.bl.PersistentObject) lineSize).getID() == ((obvatia.bl.PersistentObject) plpcSize).getID()) {
      return;
    }
    double sizePrice = plpc.getCurrentPriceValue(priceKind);
    // A price of zero or less counts as no size price, and the line keeps its price and amount.
    if (sizePrice <= 0) {
      return;
    }
    line.setPrice(sizePrice);
    line.setAmount(calculateRoundAmount(invoiceHeader, plpc.getFinishingMethod(), sizePrice, line.getDiscountPercentage(),
        line.getBilledQty()));
  }

  /** The reason code that marks not-charged lines of the customer (the customer's no-charge reason). */
  protected ReasonCode getNoChargeReasonForCustomer(InvoiceHeader invoiceHeader) throws ServerArchipelException {
    obvatia.util.SelectionCriteria sc = new obvatia.util.SelectionCriteria();
    // The first matching reason code is taken; null when the customer has none.
    sc.addCondition("reasonType", SelectionCriteria.EQUAL, Integer.valueOf(NO_CHARGE_REASON_TYPE), SelectionCriteria.AND);
    List<ReasonCode> codes = invoiceEntities.getAllReasonCodes(sc);
    return codes == null || codes.isEmpty() ? null : codes.get(0);
  }

  /** Reason type of the reason codes that mark a not-charged line. */
  protected static final int NO_CHARGE_REASON_TYPE = 5;

  /** Whether a work order (sales note) comes from a route status control invoice of this run. */
  protected boolean checkConditionIfCommingFromRouteStatusControlInvoice(WorkOrder wo, boolean fromRouteStatusControl) {
    // True when both the flag and the work order say route control, or when neither does.
    return fromRouteStatusControl == (wo.getRouteControl() != null);
  }

  // ---- line creation -------------------------------------------------------------------------

  /** Set while a US line is made: its callers number it and add it to the invoice themselves. */
  private boolean numberedAndAddedByCaller;

  /** A line of this generator's type on the header, with the next line number. */
  private <L extends InvoiceLine> L newLine(L line, InvoiceLineType type, InvoiceHeader invoiceHeader, long processBU_ID,
      int subType) {
    line.setInvoiceHeader(invoiceHeader);
    line.setInvoiceLineType(type != null ? type : getInvoiceLineTypeObject());
    // Subtype 0 means the generator's own subtype.
    line.setInvoiceLineSubType(subType != 0 ? subType : invoiceLineSubType);
    if (!numberedAndAddedByCaller) {
      // Line numbers come from the counter in the run's entities, not from the header's list.
      line.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
    }
    // An ID of 0 or less leaves the line without a processing business unit, so the header's
    // invoicing unit counts for it in the turnover totals.
    if (processBU_ID > 0) {
      line.setProcessingBusinessUnit(new BusinessUnit(processBU_ID));
    }
    if (line.getInvoiceLineType() != null) {
      // The turnover group comes from the line type; the US various line below may replace it
      // afterwards.
      line.setTurnoverGroup(line.getInvoiceLineType().getTurnoverGroup());
      line.setSubjectToMinimum(line.getInvoiceLineType().isIncludeInMinimumCalc());
    }
    line.setGenerated(true);
    if (invoiceHeader.getInvoiceLines() == null) {
      invoiceHeader.setInvoiceLines(new ArrayList<>());
    }
    if (!numberedAndAddedByCaller) {
      invoiceHeader.getInvoiceLines().add(line);
    }
    return line;
  }

  protected InvoiceLineProduct createProductInvoiceLine(InvoiceHeader invoiceHeader, Product product, SizeDefinition size,
      FinishingMethod fm, String customCode, String customDescription, int billingMethod, int soilCountMethod, double price,
      double discount, double billedQty, double deliveredQty, long inventoryQty, double notRoundedAmount, long processBU_ID,
      int startWeek, String budgetCode, ProductListPerCustomer plpc, int invoiceLineSubType, double originalAmount) {
    return createProductInvoiceLine(null, invoiceHeader, product, size, fm, customCode, customDescription, billingMethod,
        soilCountMethod, price, discount, billedQty, deliveredQty, inventoryQty, notRoundedAmount, processBU_ID, startWeek,
        budgetCode, plpc, invoiceLineSubType, originalAmount);
  }

  /** A product line: product/size/finishing, quantities, price and the rounded amount. */
  protected InvoiceLineProduct createProductInvoiceLine(InvoiceLineType type, InvoiceHeader invoiceHeader, Product product,
      SizeDefinition size, FinishingMethod fm, String customCode, String customDescription, int billingMethod,
      int soilCountMethod, double price, double discount, double billedQty, double deliveredQty, long inventoryQty,
      double notRoundedAmount, long processBU_ID, int startWeek, String budgetCode, ProductListPerCustomer plpc,
      int invoiceLineSubType, double originalAmount) {
    InvoiceLineProduct line = newLine(new InvoiceLineProduct(), type, invoiceHeader, processBU_ID, invoiceLineSubType);
    line.setProduct(product);
    line.setSizeDefinition(size);
    line.setFinishingMethod(fm);
    line.setPLPC(plpc);
    // The customer's own code and description for the product; without them the line shows the
    // product itself (its code and description are read with the line).
    line.setCode(customCode);
    line.setDescription(customDescription);
    line.setBillingMethod(billingMethod);
    line.setSoil1(soilCountMethod);
    line.setPrice(price);
    line.setDiscountPercentage(discount);
    line.setDeliveredQty(deliveredQty);
    line.setBilledQty(billedQty);
    line.setInventoryQty(inventoryQty);
    int decimals = invoiceHeader.getCurrency() != null ? invoiceHeader.getCurrency().getInvoiceAmountDecimals() : 2;
    // Without a currency the amount is rounded to 2 decimals. An original amount of 0 means "not
    // given", and the unrounded amount is kept instead.
    line.setAmount(ABSNumberUtils.round(notRoundedAmount, decimals));
    line.setOriginalAmount(originalAmount != 0 ? originalAmount : notRoundedAmount);
    line.setBudgetCode(budgetCode);
    // A start week of 0 means none; otherwise it is kept as text in the remark.
    if (startWeek != 0) {
      line.setRemark(String.valueOf(startWeek));
    }
    return line;
  }

  protected InvoiceLineProduct createProductInvoiceLineUS(InvoiceHeader invoiceHeader, Product product, SizeDefinition size,
      FinishingMethod fm, String customCode, String customDescription, int billingMethod, int soilCountMethod, double price,
      double discount, double deliveredQty, double billedQty, double inventoryInCirc, boolean extend, TaxGroup taxGroup,
      List specialCharges, Map<SpecialCharge, Double> custSpecChargeAmounts, double replacementPrice, boolean roundAmount,
      long processBU_ID, ProductListPerCustomer plpc, boolean creditLine) {
    return createProductInvoiceLineUS(null, invoiceHeader, product, size, fm, customCode, customDescription, billingMethod,
        soilCountMethod, price, discount, deliveredQty, billedQty, inventoryInCirc, extend, taxGroup, specialCharges,
        custSpecChargeAmounts, replacementPrice, roundAmount, processBU_ID, plpc, creditLine);
  }

  /**
   * A US product line: as a product line, plus the extend flag (line is billed on this route), its
   * tax group and the customer's special charges that apply to it; not yet numbered nor on the invoice.
   */
  protected InvoiceLineProduct createProductInvoiceLineUS(InvoiceLineType type, InvoiceHeader invoiceHeader, Product product,
      SizeDefinition size, FinishingMethod fm, String customCode, String customDescription, int billingMethod,
      int soilCountMethod, double price, double discount, double deliveredQty, double billedQty, double inventoryInCirc,
      boolean extend, TaxGroup taxGroup, List specialCharges, Map<SpecialCharge, Double> custSpecChargeAmounts,
      double replacementPrice, boolean roundAmount, long processBU_ID, ProductListPerCustomer plpc, boolean creditLine) {
    // A credit line is negated before any rounding, so its amount and original amount are both
    // negative.
    double amount = billedQty * price * (100.0 - discount) / 100.0;
    if (creditLine) {
      amount = -amount;
    }
    double lineAmount = amount;
    if (roundAmount && invoiceHeader.getCurrency() != null) {
      lineAmount = obvatia.util.ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
    }
    InvoiceLineProduct line;
    // With this flag set, newLine neither numbers the line nor adds it to the header; the caller
    // of this method has to do both.
    numberedAndAddedByCaller = true;
    try {
      line = createProductInvoiceLine(type, invoiceHeader, product, size, fm, customCode, customDescription, billingMethod,
          soilCountMethod, price, discount, billedQty, deliveredQty, (long) inventoryInCirc, lineAmount, processBU_ID, 0, null, plpc, 0,
          amount);
    } finally {
      numberedAndAddedByCaller = false;
    }
    line.setExtend(extend);
    line.setTaxGroup(taxGroup);
    line.setReplacementPrice(replacementPrice);
    if (specialCharges != null && !specialCharges.isEmpty() && invoiceLineUtilityBean != null) {
      invoiceLineUtilityBean.addSpecialChargesToInvLine(line, specialCharges, custSpecChargeAmounts);
    }
    return line;
  }

  /**
   * A product line of a wearer without a customer product line behind it (e.g. a prep charge): the
   * custom code and description stand for the product.
   */
  protected InvoiceLineProduct createProductInvoiceLineDummyPLPC(InvoiceLineType type, InvoiceHeader invoiceHeader,
      obvatia.bl.garment.WearerEmployment wearerEmployment, String code, String description, int billingMethod, double price,
      double discount, double deliveredQty, double billedQty, double inventoryInCirc, boolean extend, TaxGroup taxGroup,
      List specialCharges, Map<SpecialCharge, Double> custSpecChargeAmounts, double replacementPrice, long processBU_ID,
      boolean creditLine) {
    // Product, size and finishing stay null, and the amount is always rounded.
    InvoiceLineProduct line = createProductInvoiceLineUS(type, invoiceHeader, null, null, null, code, description, billingMethod, 0,
        price, discount, deliveredQty, billedQty, inventoryInCirc, extend, taxGroup, specialCharges, custSpecChargeAmounts,
        replacementPrice, true, processBU_ID, null, creditLine);
    line.setWearerEmployment(wearerEmployment);
    return line;
  }

  protected InvoiceLineProduct createProductInvoiceLineDummyPLPC(InvoiceHeader invoiceHeader,
      obvatia.bl.garment.WearerEmployment wearerEmployment, String code, String description, int billingMethod, double price,
      double discount, double deliveredQty, double billedQty, double inventoryInCirc, boolean extend, TaxGroup taxGroup,
      List specialCharges, Map<SpecialCharge, Double> custSpecChargeAmounts, double replacementPrice, long processBU_ID,
      boolean creditLine) {
    return createProductInvoiceLineDummyPLPC(null, invoiceHeader, wearerEmployment, code, description, billingMethod, price,
        discount, deliveredQty, billedQty, inventoryInCirc, extend, taxGroup, specialCharges, custSpecChargeAmounts,
        replacementPrice, processBU_ID, creditLine);
  }

  protected InvoiceLineVarious createVariousInvoiceLine(InvoiceHeader invoiceHeader, String code, String description,
      double billedQty, double baseAmount, double percentage, double amount, double price, long processBU_ID, String budgetCode,
      double minQuantity, double minPercentage, int invoiceLineSubType, double originalAmount) {
    return createVariousInvoiceLine(null, invoiceHeader, code, description, billedQty, baseAmount, percentage, amount, price,
        processBU_ID, budgetCode, minQuantity, minPercentage, invoiceLineSubType, originalAmount);
  }

  /**
   * A line without product (charges, discounts, down payments ...): code, description, quantity,
   * the base amount and percentage it was computed from, amount and price.
   */
  protected InvoiceLineVarious createVariousInvoiceLine(InvoiceLineType type, InvoiceHeader invoiceHeader, String code,
      String description, double billedQty, double baseAmount, double percentage, double amount, double price,
      long processBU_ID, String budgetCode, double minQuantity, double minPercentage, int invoiceLineSubType,
      double originalAmount) {
    InvoiceLineVarious line = newLine(new InvoiceLineVarious(), type, invoiceHeader, processBU_ID, invoiceLineSubType);
    line.setCode(code);
    line.setDescription(description);
    line.setBilledQty(billedQty);
    line.setOverAmount(baseAmount);
    line.setPercentage(percentage);
    line.setAmount(amount);
    line.setPrice(price);
    line.setBudgetCode(budgetCode);
    // An original amount of 0 means "not given", and the line's amount is used.
    line.setOriginalAmount(originalAmount != 0 ? originalAmount : amount);
    return line;
  }

  /**
   * A US line without product: amount (quantity 1), percentage, extend flag, tax and turnover group,
   * the date it refers to and the customer's special charges on it.
   */
  protected InvoiceLineVarious createVariousInvoiceLine(InvoiceHeader invoiceHeader, String code, String description,
      double amount, double percentage, boolean extend, TaxGroup taxGroup, Date transactionDate, TurnoverGroup turnoverGroup,
      double price, List specialCharges, Map<SpecialCharge, Double> custSpecChargeAmounts, long processBU_ID, double baseAmount,
      double originalAmount) {
    // Unlike the US product line, this US various line goes through the normal path and is
    // numbered and added to the header here. Its quantity is always 1 and it has no budget code or
    // minimums.
    InvoiceLineVarious line = createVariousInvoiceLine(invoiceHeader, code, description, 1, baseAmount, percentage, amount,
        price, processBU_ID, null, 0, 0, 0, originalAmount);
    line.setExtend(extend);
    line.setTaxGroup(taxGroup);
    line.setTransactionDate(transactionDate);
    if (turnoverGroup != null) {
      line.setTurnoverGroup(turnoverGroup);
    }
    if (specialCharges != null && !specialCharges.isEmpty() && invoiceLineUtilityBean != null) {
      invoiceLineUtilityBean.addSpecialChargesToInvLine(line, specialCharges, custSpecChargeAmounts);
    }
    return line;
  }

  /** Fills an excess-amount line (client amount above the cap) and adds it to the header. */
  protected void fillInvoiceLine(InvoiceLineExcessAmount line, InvoiceLineType type, InvoiceHeader invoiceHeader, String code,
      String description, double billedQty, double price, double percentage, double amount, int lineNumberStep,
      String budgetCode) {
    // Numbered and added to the header like the other helpers, with no processing business unit
    // and the generator's subtype.
    newLine(line, type, invoiceHeader, 0, 0);
    line.setCode(code);
    line.setDescription(description);
    line.setBilledQty(billedQty);
    line.setPrice(price);
    line.setAmount(amount);
    line.setBudgetCode(budgetCode);
  }

  /** A not-charged line: what a loss/replacement would have cost, kept for the customer's reports. */
  protected NotChargedInvoiceLine createNotChargedLossInvoiceLine(DTONotChargedInvoiceLineInput input) {
    // A not-charged line is neither numbered nor added to the header; the caller keeps it.
    NotChargedInvoiceLine line = new NotChargedInvoiceLine();
    ProductListPerCustomer plpc = input.getPlpc();
    if (plpc != null) {
      line.setProductListPerCustomerID(plpc.getID());
    }
    if (input.getWearerInventory() != null && input.getWearerInventory().getWearerEmployment() != null) {
      line.setWearerEmploymentLinkID(((obvatia.bl.PersistentObject) (Object) input.getWearerInventory().getWearerEmployment()).getID());
    }
    line.setInvoiceLineTypeID(input.getInvoiceLineType());
    line.setInvoiceLineSubType(input.getInvoiceLineSubType());
    // The reason type is 5 when a no-charge reason is given, else 0.
    line.setNoChargeReasonType(input.getNoChargeReason() == null ? 0 : NO_CHARGE_REASON_TYPE);
    line.setBilledQty(input.getBillQuantity());
    line.setPrice(input.getPrice());
    line.setAmount(input.getAmount());
    return line;
  }

  // ---- cost centres, activities, clients -----------------------------------------------------

  /** Links the cost-centre report lines, cost-centre lines and activities to the line. */
  protected void setAllRelatedInfo(List<CostCenterReport> costCenterReportLines, List<CostCenterInvoiceLine> costCenterInvoiceLines,
      List<InvoiceLineActivity> activities, InvoiceLine line) {
    // The lists are copied, so later changes to the caller's lists do not reach the line; null
    // stays null.
    line.setAllCostCenterReportLines(costCenterReportLines == null ? null : new ArrayList<>(costCenterReportLines));
    line.setAllCostCenterInvoiceLines(costCenterInvoiceLines == null ? null : new ArrayList<>(costCenterInvoiceLines));
    line.setAllInvoiceLineActivities(activities == null ? null : new ArrayList<>(activities));
  }

  /** The whole line on one cost centre (the customer's default when the line has none). */
  protected void createDefaultCostCenterRecords(InvoiceLineVarious line, CostCenter costCenter, int year, int week) {
    ArrayList<CostCenterInvoiceLine> lines = new ArrayList<>();
    CostCenterInvoiceLine ccl = new CostCenterInvoiceLine();
    ccl.setCostCenter(costCenter);
    ccl.setYear(year);
    ccl.setWeek(week);
    // The one cost-centre line takes the line's whole quantity and amount, and replaces any
    // cost-centre lines the line had.
    ccl.setBilledQty(line.getBilledQty());
    ccl.setAmount(line.getAmount());
    lines.add(ccl);
    line.setAllCostCenterInvoiceLines(lines);
    line.setCostCenter(costCenter);
  }

  protected boolean existsCostCenter(ArrayList costCenters, long costCenterID) {
    if (costCenters == null) {
      return false;
    }
    for (Object o : costCenters) {
      if (o instanceof CostCenter && ((CostCenter) o).getID() == costCenterID) {
        return true;
      }
    }
    return false;
  }

  /** Whether the activities are processed by more than one business unit. */
  protected boolean hasMoreBU(List activities) {
    // Fewer than two activities never count as more than one business unit. An activity without a
    // unit counts as unit 0.
    if (activities == null || activities.size() < 2) {
      return false;
    }
    Long first = null;
    for (Object o : activities) {
      BusinessUnit bu = ((InvoiceLineActivity) o).getProcessingBusinessUnit();
      long id = bu == null ? 0L : bu.getID();
      if (first == null) {
        first = id;
      } else if (first.longValue() != id) {
        return true;
      }
    }
    return false;
  }

  /** Adds the quantity of one client to the line's per-client lines (one entry per client). */
  protected void fillInvoiceLineClientInfo(InvoiceLine line, List<InvoiceLineClient> allInvoiceLineClients, double quantity,
      long clientID, double amount) {
    // At most one entry per client ID: a repeated client adds to its quantity and amount. The list
    // must not be null.
    for (InvoiceLineClient ilc : allInvoiceLineClients) {
      if (ilc.getClientID() == clientID) {
        ilc.setQuantity(ilc.getQuantity() + quantity);
        ilc.setAmount(ilc.getAmount() + amount);
        return;
      }
    }
    InvoiceLineClient ilc = new InvoiceLineClient();
    ilc.setClientID(clientID);
    ilc.setQuantity(quantity);
    ilc.setAmount(amount);
    ilc.setInvoiceLine(line);
    allInvoiceLineClients.add(ilc);
  }

  // ---- logging ---------------------------------------------------------------------------

  protected void logProductWithNoValidWearer(Product product, SizeDefinition size, FinishingMethod fm) {
    // Needs a bound customer generator; a null product, size or finishing prints as an empty ID.
    custInvGen.write_warningLOG("\t\tNo valid wearer for product " + idText(product) + " size " + idText(size)
        + " finishing " + idText(fm));
  }

  protected void logProductWithNoValidSize(Product product, SizeDefinition size) {
    custInvGen.write_warningLOG("\t\tNo valid size " + idText(size) + " for product " + idText(product));
  }

  private static String idText(Object po) {
    // Null gives ""; any other object must be a persistent object.
    return po == null ? "" : String.valueOf(((obvatia.bl.PersistentObject) po).getID());
  }
}
