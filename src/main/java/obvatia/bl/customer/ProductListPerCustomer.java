/*
 * Holds one product line of a customer's contract: product, size, finishing and wash settings,
 * billing options, linked schemes and business units, and an active date span. Besides plain
 * accessors it keeps two per-instance Hashtables of the prices and discounts in force, keyed by
 * type, which start empty and are filled through setCurrentPrice and setCurrentDiscount. The
 * decision methods build on one another: isActive backs the billed and delivered checks,
 * isPriceZero reads the price table, and both shouldInvoice forms combine that with the caller's
 * specification and the chargeWashesOnlyForCOG code. Prices must therefore be loaded before
 * invoicing is decided, or every type reads as zero.
 */
package obvatia.bl.customer;

import obvatia.dal.customer.PricesPDHelper;

import java.sql.Date;
import java.util.Hashtable;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WashingProcess;

/**
 * Persistent object: product list per customer record, with the fields its persistence delegate reads and writes.
 */
public class ProductListPerCustomer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw list with no element type; the setter keeps the caller's list object. It is separate
	 * from the price table that getCurrentPrice reads.
	 */
	private ArrayList allChangePerWeekCurrentPrices;
	/**
	 * These three flags are held as long, not boolean, and no method in this class reads them.
	 */
	private long allowReturnToStock;
	private long allowSales;
	private long autoSoil;
	private int billingMethod;
	/**
	 * Only stored: the wash form of shouldInvoice takes its changes-per-week flag as a parameter
	 * and never reads this field.
	 */
	private boolean changesPerWeek;
	private boolean chargeOverUse;
	private long chargeServiceCosts;
	private long chargeServiceCostsFor;
	/**
	 * Code read by the derived checks: 3 turns isLOGEnabled off and isCOGEnabled on, 1 turns COG
	 * on and leaves LOG on, and any other value, 0 included, leaves LOG on and COG to the system
	 * setting.
	 */
	private int chargeWashesOnlyForCOG;
	private boolean codeUniquely;
	private int customBundleSize;
	private String customCode;
	private String customDescription;
	/**
	 * customer and customerID are set separately; setting the Customer object does not update
	 * customerID, nor the reverse.
	 */
	private Customer customer;
	private long customerID;
	/**
	 * Start of the active span read by isActive; null means no start bound.
	 */
	private Date dateActive;
	/**
	 * End of the span, exclusive: on the inactive date itself the line no longer counts as active;
	 * null means open-ended.
	 */
	private Date dateInactive;
	private Date dateUtilCorrection;
	private DeliveryScheme deeDeliveryScheme;
	private int delayedEvenExchange;
	private LabelLayout deliveryLabelLayout;
	/**
	 * Shares the ResidualValueScheme type with residualValueScheme, but the two are independent
	 * references.
	 */
	private ResidualValueScheme depreciationLossScheme;
	private EmblemTemplate emblemTemplate;
	private FinishingMethod finishingMethod;
	private boolean invWashBasedOnSoil;
	private int inventoryBillingType;
	private int inventoryInCirc;
	private boolean invoiceFreqRelatedRentPrice;
	/**
	 * Typed list that stays null until set, since nothing here creates it.
	 */
	private ArrayList<OnSiteInventoryAdjustment> onSiteInventoryAdjustmentLines;
	private boolean onSiteInventoryCount;
	private PLPCBudgetProtection plpcBudgetProtection;
	private PLPCExtraInfo plpcExtraInfo;
	/**
	 * Like customerID, this id is not kept in step with processingBU; each has its own setter.
	 */
	private long processBU_ID;
	private BusinessUnit processingBU;
	private Product product;
	private int qtyFreeOfCharge;
	private int quantityReturned;
	private BusinessUnit rentBusinessUnit;
	private boolean rentPriceFrequency;
	private ResidualValueScheme residualValueScheme;
	private SeasonType seasonType;
	private SizeDefinition sizeDefinition;
	private int soilCountMethod;
	private long srcChargeRent;
	private int srcMethod;
	private long srcPercentageInventory;
	private int srcPercentageSoilCount;
	private WashingProcess washProcess;
	private int wearerGarmentsBudgetValue;

	public ProductListPerCustomer() {
		super();
	}

	public ProductListPerCustomer(long id) {
		super(id);
	}

	/**
	 * Sets nothing: fields keep their Java defaults and the price and discount tables stay empty
	 * until filled.
	 */
	public void fillDefaultValues() {
	}

	public ArrayList getAllChangePerWeekCurrentPrices() {
		return allChangePerWeekCurrentPrices;
	}

	public void setAllChangePerWeekCurrentPrices(ArrayList allChangePerWeekCurrentPrices) {
		this.allChangePerWeekCurrentPrices = allChangePerWeekCurrentPrices;
	}

	public long getAllowReturnToStock() {
		return allowReturnToStock;
	}

	public void setAllowReturnToStock(long allowReturnToStock) {
		this.allowReturnToStock = allowReturnToStock;
	}

	public long getAllowSales() {
		return allowSales;
	}

	public void setAllowSales(long allowSales) {
		this.allowSales = allowSales;
	}

	public long getAutoSoil() {
		return autoSoil;
	}

	public void setAutoSoil(long autoSoil) {
		this.autoSoil = autoSoil;
	}

	public int getBillingMethod() {
		return billingMethod;
	}

	public void setBillingMethod(int billingMethod) {
		this.billingMethod = billingMethod;
	}

	/** True when the line is billed by changes per week (not from the standard delivery lines). */
	public boolean isChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(boolean changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public boolean isChargeOverUse() {
		return chargeOverUse;
	}

	public void setChargeOverUse(boolean chargeOverUse) {
		this.chargeOverUse = chargeOverUse;
	}

	public long getChargeServiceCosts() {
		return chargeServiceCosts;
	}

	public void setChargeServiceCosts(long chargeServiceCosts) {
		this.chargeServiceCosts = chargeServiceCosts;
	}

	public long getChargeServiceCostsFor() {
		return chargeServiceCostsFor;
	}

	public void setChargeServiceCostsFor(long chargeServiceCostsFor) {
		this.chargeServiceCostsFor = chargeServiceCostsFor;
	}

	public int getChargeWashesOnlyForCOG() {
		return chargeWashesOnlyForCOG;
	}

	public void setChargeWashesOnlyForCOG(int chargeWashesOnlyForCOG) {
		this.chargeWashesOnlyForCOG = chargeWashesOnlyForCOG;
	}

	public boolean isCodeUniquely() {
		return codeUniquely;
	}

	public void setCodeUniquely(boolean codeUniquely) {
		this.codeUniquely = codeUniquely;
	}

	public int getCustomBundleSize() {
		return customBundleSize;
	}

	public void setCustomBundleSize(int customBundleSize) {
		this.customBundleSize = customBundleSize;
	}

	public String getCustomCode() {
		return customCode;
	}

	public void setCustomCode(String customCode) {
		this.customCode = customCode;
	}

	public String getCustomDescription() {
		return customDescription;
	}

	public void setCustomDescription(String customDescription) {
		this.customDescription = customDescription;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public Date getDateUtilCorrection() {
		return dateUtilCorrection;
	}

	public void setDateUtilCorrection(Date dateUtilCorrection) {
		this.dateUtilCorrection = dateUtilCorrection;
	}

	public DeliveryScheme getDeeDeliveryScheme() {
		return deeDeliveryScheme;
	}

	public void setDeeDeliveryScheme(DeliveryScheme deeDeliveryScheme) {
		this.deeDeliveryScheme = deeDeliveryScheme;
	}

	public int getDelayedEvenExchange() {
		return delayedEvenExchange;
	}

	public void setDelayedEvenExchange(int delayedEvenExchange) {
		this.delayedEvenExchange = delayedEvenExchange;
	}

	public LabelLayout getDeliveryLabelLayout() {
		return deliveryLabelLayout;
	}

	public void setDeliveryLabelLayout(LabelLayout deliveryLabelLayout) {
		this.deliveryLabelLayout = deliveryLabelLayout;
	}

	public ResidualValueScheme getDepreciationLossScheme() {
		return depreciationLossScheme;
	}

	public void setDepreciationLossScheme(ResidualValueScheme depreciationLossScheme) {
		this.depreciationLossScheme = depreciationLossScheme;
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public boolean isInvWashBasedOnSoil() {
		return invWashBasedOnSoil;
	}

	public void setInvWashBasedOnSoil(boolean invWashBasedOnSoil) {
		this.invWashBasedOnSoil = invWashBasedOnSoil;
	}

	public int getInventoryBillingType() {
		return inventoryBillingType;
	}

	public void setInventoryBillingType(int inventoryBillingType) {
		this.inventoryBillingType = inventoryBillingType;
	}

	public int getInventoryInCirc() {
		return inventoryInCirc;
	}

	public void setInventoryInCirc(int inventoryInCirc) {
		this.inventoryInCirc = inventoryInCirc;
	}

	public boolean isInvoiceFreqRelatedRentPrice() {
		return invoiceFreqRelatedRentPrice;
	}

	public void setInvoiceFreqRelatedRentPrice(boolean invoiceFreqRelatedRentPrice) {
		this.invoiceFreqRelatedRentPrice = invoiceFreqRelatedRentPrice;
	}

	/** Whether washes are charged as lease on garment (LOG): unless the line charges them only for COG (3). */
	public boolean isLOGEnabled() {
		// Example: code 3 gives false; 0, 1, 2 or any other code give true, so code 1 leaves both
		// LOG and COG on.
		return chargeWashesOnlyForCOG != 3;
	}

	public ArrayList<OnSiteInventoryAdjustment> getOnSiteInventoryAdjustmentLines() {
		return onSiteInventoryAdjustmentLines;
	}

	public void setOnSiteInventoryAdjustmentLines(ArrayList<OnSiteInventoryAdjustment> onSiteInventoryAdjustmentLines) {
		this.onSiteInventoryAdjustmentLines = onSiteInventoryAdjustmentLines;
	}

	public boolean isOnSiteInventoryCount() {
		return onSiteInventoryCount;
	}

	public void setOnSiteInventoryCount(boolean onSiteInventoryCount) {
		this.onSiteInventoryCount = onSiteInventoryCount;
	}

	public PLPCBudgetProtection getPlpcBudgetProtection() {
		return plpcBudgetProtection;
	}

	public void setPlpcBudgetProtection(PLPCBudgetProtection plpcBudgetProtection) {
		this.plpcBudgetProtection = plpcBudgetProtection;
	}

	public PLPCExtraInfo getPlpcExtraInfo() {
		return plpcExtraInfo;
	}

	public void setPlpcExtraInfo(PLPCExtraInfo plpcExtraInfo) {
		this.plpcExtraInfo = plpcExtraInfo;
	}

	public long getProcessBU_ID() {
		return processBU_ID;
	}

	public void setProcessBU_ID(long processBU_ID) {
		this.processBU_ID = processBU_ID;
	}

	public BusinessUnit getProcessingBU() {
		return processingBU;
	}

	public void setProcessingBU(BusinessUnit processingBU) {
		this.processingBU = processingBU;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQtyFreeOfCharge() {
		return qtyFreeOfCharge;
	}

	public void setQtyFreeOfCharge(int qtyFreeOfCharge) {
		this.qtyFreeOfCharge = qtyFreeOfCharge;
	}

	public int getQuantityReturned() {
		return quantityReturned;
	}

	public void setQuantityReturned(int quantityReturned) {
		this.quantityReturned = quantityReturned;
	}

	public BusinessUnit getRentBusinessUnit() {
		return rentBusinessUnit;
	}

	public void setRentBusinessUnit(BusinessUnit rentBusinessUnit) {
		this.rentBusinessUnit = rentBusinessUnit;
	}

	public boolean isRentPriceFrequency() {
		return rentPriceFrequency;
	}

	public void setRentPriceFrequency(boolean rentPriceFrequency) {
		this.rentPriceFrequency = rentPriceFrequency;
	}

	public ResidualValueScheme getResidualValueScheme() {
		return residualValueScheme;
	}

	public void setResidualValueScheme(ResidualValueScheme residualValueScheme) {
		this.residualValueScheme = residualValueScheme;
	}

	public SeasonType getSeasonType() {
		return seasonType;
	}

	public void setSeasonType(SeasonType seasonType) {
		this.seasonType = seasonType;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public int getSoilCountMethod() {
		return soilCountMethod;
	}

	public void setSoilCountMethod(int soilCountMethod) {
		this.soilCountMethod = soilCountMethod;
	}

	public long getSrcChargeRent() {
		return srcChargeRent;
	}

	public void setSrcChargeRent(long srcChargeRent) {
		this.srcChargeRent = srcChargeRent;
	}

	public int getSrcMethod() {
		return srcMethod;
	}

	public void setSrcMethod(int srcMethod) {
		this.srcMethod = srcMethod;
	}

	public long getSrcPercentageInventory() {
		return srcPercentageInventory;
	}

	public void setSrcPercentageInventory(long srcPercentageInventory) {
		this.srcPercentageInventory = srcPercentageInventory;
	}

	public int getSrcPercentageSoilCount() {
		return srcPercentageSoilCount;
	}

	public void setSrcPercentageSoilCount(int srcPercentageSoilCount) {
		this.srcPercentageSoilCount = srcPercentageSoilCount;
	}

	public WashingProcess getWashProcess() {
		return washProcess;
	}

	public void setWashProcess(WashingProcess washProcess) {
		this.washProcess = washProcess;
	}

	public int getWearerGarmentsBudgetValue() {
		return wearerGarmentsBudgetValue;
	}

	public void setWearerGarmentsBudgetValue(int wearerGarmentsBudgetValue) {
		this.wearerGarmentsBudgetValue = wearerGarmentsBudgetValue;
	}

	/** The prices in force, by price type (1 wash, 2 rent, 3 replacement, ...), as loaded by the PD. */
	private Hashtable<Integer, GenericPrice> currentPrices = new Hashtable<Integer, GenericPrice>();

	/** The discounts in force, by discount type. */
	private Hashtable<Integer, GenericDiscount> currentDiscounts = new Hashtable<Integer, GenericDiscount>();

	/**
	 * Returns null when no price of that type is held; the int key is boxed to Integer for the
	 * lookup.
	 */
	public GenericPrice getCurrentPrice(int priceType) {
		return currentPrices.get(priceType);
	}

	/**
	 * Hashtable rejects null values with a NullPointerException, so null becomes a removal;
	 * afterwards getCurrentPrice returns null and the value reads as 0.
	 */
	public void setCurrentPrice(int priceType, GenericPrice price) {
		if (price == null) {
			currentPrices.remove(priceType);
		} else {
			currentPrices.put(priceType, price);
		}
	}

	/** The amount of the price in force of that type; 0 when there is none. */
	public double getCurrentPriceValue(int priceType) {
		// A missing price and a stored amount of 0 give the same result, so callers cannot tell
		// them apart from this value.
		GenericPrice p = getCurrentPrice(priceType);
		return p == null ? 0 : p.getPrice();
	}

	public GenericDiscount getCurrentDiscount(int discountType) {
		return currentDiscounts.get(discountType);
	}

	/**
	 * Same null-to-removal rule as setCurrentPrice, for the discount table.
	 */
	public void setCurrentDiscount(int discountType, GenericDiscount discount) {
		if (discount == null) {
			currentDiscounts.remove(discountType);
		} else {
			currentDiscounts.put(discountType, discount);
		}
	}

	/** The discount percentage in force of that type; 0 when there is none. */
	public double getCurrentDiscountValue(int discountType) {
		// A missing discount reads as 0, the same as a stored discount of 0.
		GenericDiscount d = getCurrentDiscount(discountType);
		return d == null ? 0 : d.getDiscount();
	}

	/** True when no price of that type is in force or its amount is 0. */
	public boolean isPriceZero(int priceType) {
		// Exact double comparison with 0: an amount such as 0.001 counts as a price, and an empty
		// price table makes every type read as zero.
		return getCurrentPriceValue(priceType) == 0;
	}

	/** True when the product line is active on the date: started on or before it and not yet ended. */
	public boolean isActive(Date date) {
		// A null date is never active, whatever the stored span.
		if (date == null) {
			return false;
		}
		// after is strict, so a line whose dateActive equals the date passes this check and is
		// active from its first day.
		if (getDateActive() != null && getDateActive().after(date)) {
			return false;
		}
		// Also strict: with dateInactive on day D the line is active on the day before D but not
		// on D.
		return getDateInactive() == null || getDateInactive().after(date);
	}

	/** A product line is billed on the date when it is active then. */
	public boolean isBilledOnDate(Date date) {
		// Both this and isDeliveredOnDate only delegate to isActive, so a change to the span rule
		// affects billing and delivery together.
		return isActive(date);
	}

	/** A product line is delivered on the date when it is active then. */
	public boolean isDeliveredOnDate(Date date) {
		return isActive(date);
	}

	/**
	 * Whether charge-on-garment (COG) washing applies: the system setting must enable COG, or the
	 * line charges its washes for COG (1) or only for COG (3).
	 */
	public boolean isCOGEnabled(boolean cogEnabledBySetting) {
		// The setting is checked first and is enough on its own; with it false, code 2 gives false
		// and code 1 or 3 gives true.
		return cogEnabledBySetting || getChargeWashesOnlyForCOG() == 1 || getChargeWashesOnlyForCOG() == 3;
	}

	/**
	 * Whether an invoice line of the type should be made for this product line. A line is invoiced
	 * when a non-zero price of the type is in force, or when the customer's specification for the type
	 * (specification > 0) asks for lines without price.
	 */
	public boolean shouldInvoice(int lineType, int specification) {
		// Trace: lineType 1 maps to PricesPDHelper.RENT; with no rent price held and specification
		// 0 the result is false, with specification 1 it is true, and with a rent price of 12.5 it
		// is true whatever the specification.
		return !isPriceZero(priceTypeOfLineType(lineType)) || specification > 0;
	}

	/** The price type (PricesPDHelper) of an invoice line type: 1 rent, 2 wash, 7 replacement; others alike. */
	private static int priceTypeOfLineType(int lineType) {
		// Line types other than 1, 2 and 7 are used unchanged as price types, so they find a price
		// only where their number matches the PricesPDHelper numbering.
		switch (lineType) {
		case 1:
			return PricesPDHelper.RENT;
		case 2:
			return PricesPDHelper.WASH;
		case 7:
			return PricesPDHelper.REPLACEMENT;
		default:
			return lineType;
		}
	}

	/**
	 * Wash variant: with under-use charging or COG washing the line is invoiced even without a wash
	 * price, so that those charges can be made; with changes-per-week charging the wash is in the rent.
	 */
	public boolean shouldInvoice(int lineType, int specification, boolean hasUnderUse, boolean cogEnabled, boolean chargeWashChangesWeek) {
		// Checked first, so under-use or COG cannot bring back a wash line under changes-per-week
		// charging; for any other line type this flag has no effect.
		if (chargeWashChangesWeek && lineType == 2) {
			return false;
		}
		// hasUnderUse and COG apply to every line type passed in, not only wash: with cogEnabled
		// true the result is true for any line type except a wash line excluded above.
		return shouldInvoice(lineType, specification) || hasUnderUse || isCOGEnabled(cogEnabled);
	}
}
