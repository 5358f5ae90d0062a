/*
 * Holds one product's master data as a mutable bean: codes and flags, references to groups, stock
 * rooms, turnover groups and other catalogue objects, and lists that a loader fills. Almost every
 * member is a plain field accessor. getStrDescription(Language, boolean) takes a per-language
 * description from the inherited description store, falls back to strDescription and may prefix
 * the code; getVolumeUnits rounds the stored float. addLongDescription replaces any entry in
 * allLongDescriptions with the same language ID, and getLongDescription reads from that list,
 * while setAllLongDescriptions installs a list as given.
 */
package obvatia.bl.product;

import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Language;
import obvatia.bl.DescriptionObject;
import java.util.ArrayList;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.garment.FinishingCode;
import obvatia.bl.garment.Image;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.ors.TreatmentCheckScheme;

/**
 * Data of a Product.
 */
public class Product extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	/**
	 * The accessors capitalise the abbreviation (getABCCode, getEANNumber,
	 * getMMPDefaultPercentage), so bean introspection reports the property names ABCCode,
	 * EANNumber and MMPDefaultPercentage rather than the field names.
	 */
	private String aBCCode;
	private boolean active;
	/**
	 * The four all* lists and taxGroups are raw ArrayLists, so element types are unchecked and
	 * readers must cast. Each setter stores the caller's list itself, so later changes the caller
	 * makes show in this product.
	 */
	private ArrayList allModificationGroups;
	private ArrayList allPackContents;
	private ArrayList allProductFinishingMethods;
	private ArrayList allProductSizes;
	private boolean cleanRoomBatchPairScan;
	private String code;
	private Color color;
	/**
	 * The def* flags are separate from the similarly named values: defAutoReplacement is a boolean
	 * while autoReplacement is a double, and defRecordPassive sits beside recordPassiveStock. No
	 * accessor derives one from the other.
	 */
	private boolean defAutoReplacement;
	private boolean defMinTurnOver;
	private boolean defRecordPassive;
	private QualityGrade defaultQualityGrade;
	private StockRoom defaultStockroom;
	/**
	 * Stored as an int, so it holds at most ten digits (up to 2,147,483,647) and keeps no leading
	 * zeros.
	 */
	private int eANNumber;
	private EmblemProduct emblemProduct;
	private Fabric fabric;
	private FinishingCode finishingCode;
	private boolean fixedStockRoom;
	/**
	 * An int, so an unset value reads as 0; PlantProductSettings keeps the same value as a
	 * nullable Integer named fulfillmentGroup.
	 */
	private int fulFillmentGroup;
	private Image image;
	/**
	 * maxCartQty and packingSequence are Integer and may be null; unboxing a null into an int
	 * throws NullPointerException.
	 */
	private Integer maxCartQty;
	private boolean model;
	/**
	 * pack and packType are stored separately; setting packType does not change pack.
	 */
	private boolean pack;
	private int packType;
	/**
	 * A primitive double here, while PlantProductSizeSettings stores a nullable Double per plant
	 * and size.
	 */
	private double packingAmount;
	private Integer packingSequence;
	private String productClass;
	/**
	 * Holds the ProductGroup object itself, so a change to that group instance shows in every
	 * product that holds the same instance.
	 */
	private ProductGroup productGroup;
	private ProductRanking productRanking;
	/**
	 * An int, like PlantProductSettings.putUpType; both default to 0 and are read independently.
	 */
	private int putUpType;
	private RegistrationUnit registrationUnit;
	private SizeType sizeType;
	private boolean specialSize;
	private Supplier supplier;
	private TaxGroup taxGroup;
	/**
	 * Held alongside the single taxGroup reference; the two are set independently and never
	 * reconciled here.
	 */
	private ArrayList taxGroups;
	private TreatmentCheckScheme treatmentCheckScheme;
	private int typeOfMerchandise;
	private String value;
	private WashingProcess washingProcess;
	private WeighingCategory weighingCategory;
	/**
	 * Ten TurnoverGroup references (advance, corrections, loan, loss, rent, rent-not-returned,
	 * replacement, sales, wash and wash COG) each have their own accessor; a new product has all
	 * of them null.
	 */
	private TurnoverGroup advanceTurnoverGroup;
	private int bulkPackingActiveStockType;
	private TurnoverGroup correctionsTurnoverGroup;
	private int deliverFromOnPickListRSCSN;
	private int invoiceColumn;
	private String legacyProductCode;
	private TurnoverGroup loanTurnoverGroup;
	private TurnoverGroup lossTurnoverGroup;
	private double mMPDefaultPercentage;
	private int materialMaintenanceProtection;
	private int maxWashes;
	private int minApprovalQty;
	/**
	 * Points to another Product; setParentProduct stores any value, including this product itself.
	 */
	private Product parentProduct;
	private String remarkForWeb;
	private TurnoverGroup rentNotRetTurnoverGroup;
	private TurnoverGroup rentTurnoverGroup;
	private TurnoverGroup replacementTurnoverGroup;
	private TurnoverGroup salesTurnoverGroup;
	private String shortDescription;
	private int soilCountMethod;
	/**
	 * Fallback text used by getStrDescription(Language, boolean) when no per-language description
	 * is found.
	 */
	private String strDescription;
	private double theoreticalWeight;
	/**
	 * Kept as a float but read only through getVolumeUnits, which rounds it. A stored 2.6 reads
	 * back as 3, so a get-then-set round trip loses the fraction.
	 */
	private float volumeUnits;
	private TurnoverGroup washCOGTurnoverGroup;
	private TurnoverGroup washTurnoverGroup;
	private boolean recordPassiveStock;
	private boolean uniquePoolItem;

	/**
	 * Assigns no ID; the long constructor passes one to setID.
	 */
	public Product() {
	}

	public Product(long id) {
		setID(id);
	}

	/**
	 * Sets nothing, so a new product keeps Java defaults: null references and lists, false flags,
	 * and 0 or 0.0 numbers.
	 */
	public void fillDefaultValues() {
	}

	public String getABCCode() {
		return aBCCode;
	}

	public void setABCCode(String aBCCode) {
		this.aBCCode = aBCCode;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ArrayList getAllModificationGroups() {
		return allModificationGroups;
	}

	public void setAllModificationGroups(ArrayList allModificationGroups) {
		this.allModificationGroups = allModificationGroups;
	}

	public ArrayList getAllPackContents() {
		return allPackContents;
	}

	public void setAllPackContents(ArrayList allPackContents) {
		this.allPackContents = allPackContents;
	}

	public ArrayList getAllProductFinishingMethods() {
		return allProductFinishingMethods;
	}

	public void setAllProductFinishingMethods(ArrayList allProductFinishingMethods) {
		this.allProductFinishingMethods = allProductFinishingMethods;
	}

	public ArrayList getAllProductSizes() {
		return allProductSizes;
	}

	public void setAllProductSizes(ArrayList allProductSizes) {
		this.allProductSizes = allProductSizes;
	}

	public boolean isCleanRoomBatchPairScan() {
		return cleanRoomBatchPairScan;
	}

	public void setCleanRoomBatchPairScan(boolean cleanRoomBatchPairScan) {
		this.cleanRoomBatchPairScan = cleanRoomBatchPairScan;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public boolean isDefAutoReplacement() {
		return defAutoReplacement;
	}

	public void setDefAutoReplacement(boolean defAutoReplacement) {
		this.defAutoReplacement = defAutoReplacement;
	}

	public boolean isDefMinTurnOver() {
		return defMinTurnOver;
	}

	public void setDefMinTurnOver(boolean defMinTurnOver) {
		this.defMinTurnOver = defMinTurnOver;
	}

	public boolean isDefRecordPassive() {
		return defRecordPassive;
	}

	public void setDefRecordPassive(boolean defRecordPassive) {
		this.defRecordPassive = defRecordPassive;
	}

	public QualityGrade getDefaultQualityGrade() {
		return defaultQualityGrade;
	}

	public void setDefaultQualityGrade(QualityGrade defaultQualityGrade) {
		this.defaultQualityGrade = defaultQualityGrade;
	}

	public StockRoom getDefaultStockroom() {
		return defaultStockroom;
	}

	public void setDefaultStockroom(StockRoom defaultStockroom) {
		this.defaultStockroom = defaultStockroom;
	}

	public int getEANNumber() {
		return eANNumber;
	}

	public void setEANNumber(int eANNumber) {
		this.eANNumber = eANNumber;
	}

	public EmblemProduct getEmblemProduct() {
		return emblemProduct;
	}

	public void setEmblemProduct(EmblemProduct emblemProduct) {
		this.emblemProduct = emblemProduct;
	}

	public Fabric getFabric() {
		return fabric;
	}

	public void setFabric(Fabric fabric) {
		this.fabric = fabric;
	}

	public FinishingCode getFinishingCode() {
		return finishingCode;
	}

	public void setFinishingCode(FinishingCode finishingCode) {
		this.finishingCode = finishingCode;
	}

	public boolean isFixedStockRoom() {
		return fixedStockRoom;
	}

	public void setFixedStockRoom(boolean fixedStockRoom) {
		this.fixedStockRoom = fixedStockRoom;
	}

	public int getFulFillmentGroup() {
		return fulFillmentGroup;
	}

	public void setFulFillmentGroup(int fulFillmentGroup) {
		this.fulFillmentGroup = fulFillmentGroup;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public Integer getMaxCartQty() {
		return maxCartQty;
	}

	public void setMaxCartQty(Integer maxCartQty) {
		this.maxCartQty = maxCartQty;
	}

	public boolean isModel() {
		return model;
	}

	public void setModel(boolean model) {
		this.model = model;
	}

	public boolean isPack() {
		return pack;
	}

	public void setPack(boolean pack) {
		this.pack = pack;
	}

	public int getPackType() {
		return packType;
	}

	public void setPackType(int packType) {
		this.packType = packType;
	}

	public double getPackingAmount() {
		return packingAmount;
	}

	public void setPackingAmount(double packingAmount) {
		this.packingAmount = packingAmount;
	}

	public Integer getPackingSequence() {
		return packingSequence;
	}

	public void setPackingSequence(Integer packingSequence) {
		this.packingSequence = packingSequence;
	}

	public String getProductClass() {
		return productClass;
	}

	public void setProductClass(String productClass) {
		this.productClass = productClass;
	}

	public ProductGroup getProductGroup() {
		return productGroup;
	}

	public void setProductGroup(ProductGroup productGroup) {
		this.productGroup = productGroup;
	}

	public ProductRanking getProductRanking() {
		return productRanking;
	}

	public void setProductRanking(ProductRanking productRanking) {
		this.productRanking = productRanking;
	}

	public int getPutUpType() {
		return putUpType;
	}

	public void setPutUpType(int putUpType) {
		this.putUpType = putUpType;
	}

	public RegistrationUnit getRegistrationUnit() {
		return registrationUnit;
	}

	public void setRegistrationUnit(RegistrationUnit registrationUnit) {
		this.registrationUnit = registrationUnit;
	}

	public SizeType getSizeType() {
		return sizeType;
	}

	public void setSizeType(SizeType sizeType) {
		this.sizeType = sizeType;
	}

	public boolean isSpecialSize() {
		return specialSize;
	}

	public void setSpecialSize(boolean specialSize) {
		this.specialSize = specialSize;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	public ArrayList getTaxGroups() {
		return taxGroups;
	}

	public void setTaxGroups(ArrayList taxGroups) {
		this.taxGroups = taxGroups;
	}

	public TreatmentCheckScheme getTreatmentCheckScheme() {
		return treatmentCheckScheme;
	}

	public void setTreatmentCheckScheme(TreatmentCheckScheme treatmentCheckScheme) {
		this.treatmentCheckScheme = treatmentCheckScheme;
	}

	public int getTypeOfMerchandise() {
		return typeOfMerchandise;
	}

	public void setTypeOfMerchandise(int typeOfMerchandise) {
		this.typeOfMerchandise = typeOfMerchandise;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public WashingProcess getWashingProcess() {
		return washingProcess;
	}

	public void setWashingProcess(WashingProcess washingProcess) {
		this.washingProcess = washingProcess;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}

	public TurnoverGroup getAdvanceTurnoverGroup() {
		return advanceTurnoverGroup;
	}

	public void setAdvanceTurnoverGroup(TurnoverGroup advanceTurnoverGroup) {
		this.advanceTurnoverGroup = advanceTurnoverGroup;
	}

	public int getBulkPackingActiveStockType() {
		return bulkPackingActiveStockType;
	}

	public void setBulkPackingActiveStockType(int bulkPackingActiveStockType) {
		this.bulkPackingActiveStockType = bulkPackingActiveStockType;
	}

	public TurnoverGroup getCorrectionsTurnoverGroup() {
		return correctionsTurnoverGroup;
	}

	public void setCorrectionsTurnoverGroup(TurnoverGroup correctionsTurnoverGroup) {
		this.correctionsTurnoverGroup = correctionsTurnoverGroup;
	}

	public int getDeliverFromOnPickListRSCSN() {
		return deliverFromOnPickListRSCSN;
	}

	public void setDeliverFromOnPickListRSCSN(int deliverFromOnPickListRSCSN) {
		this.deliverFromOnPickListRSCSN = deliverFromOnPickListRSCSN;
	}

	public int getInvoiceColumn() {
		return invoiceColumn;
	}

	public void setInvoiceColumn(int invoiceColumn) {
		this.invoiceColumn = invoiceColumn;
	}

	public String getLegacyProductCode() {
		return legacyProductCode;
	}

	public void setLegacyProductCode(String legacyProductCode) {
		this.legacyProductCode = legacyProductCode;
	}

	public TurnoverGroup getLoanTurnoverGroup() {
		return loanTurnoverGroup;
	}

	public void setLoanTurnoverGroup(TurnoverGroup loanTurnoverGroup) {
		this.loanTurnoverGroup = loanTurnoverGroup;
	}

	public TurnoverGroup getLossTurnoverGroup() {
		return lossTurnoverGroup;
	}

	public void setLossTurnoverGroup(TurnoverGroup lossTurnoverGroup) {
		this.lossTurnoverGroup = lossTurnoverGroup;
	}

	public double getMMPDefaultPercentage() {
		return mMPDefaultPercentage;
	}

	public void setMMPDefaultPercentage(double mMPDefaultPercentage) {
		this.mMPDefaultPercentage = mMPDefaultPercentage;
	}

	public int getMaterialMaintenanceProtection() {
		return materialMaintenanceProtection;
	}

	public void setMaterialMaintenanceProtection(int materialMaintenanceProtection) {
		this.materialMaintenanceProtection = materialMaintenanceProtection;
	}

	public int getMaxWashes() {
		return maxWashes;
	}

	public void setMaxWashes(int maxWashes) {
		this.maxWashes = maxWashes;
	}

	public int getMinApprovalQty() {
		return minApprovalQty;
	}

	public void setMinApprovalQty(int minApprovalQty) {
		this.minApprovalQty = minApprovalQty;
	}

	public Product getParentProduct() {
		return parentProduct;
	}

	public void setParentProduct(Product parentProduct) {
		this.parentProduct = parentProduct;
	}

	public String getRemarkForWeb() {
		return remarkForWeb;
	}

	public void setRemarkForWeb(String remarkForWeb) {
		this.remarkForWeb = remarkForWeb;
	}

	public TurnoverGroup getRentNotRetTurnoverGroup() {
		return rentNotRetTurnoverGroup;
	}

	public void setRentNotRetTurnoverGroup(TurnoverGroup rentNotRetTurnoverGroup) {
		this.rentNotRetTurnoverGroup = rentNotRetTurnoverGroup;
	}

	public TurnoverGroup getRentTurnoverGroup() {
		return rentTurnoverGroup;
	}

	public void setRentTurnoverGroup(TurnoverGroup rentTurnoverGroup) {
		this.rentTurnoverGroup = rentTurnoverGroup;
	}

	public TurnoverGroup getReplacementTurnoverGroup() {
		return replacementTurnoverGroup;
	}

	public void setReplacementTurnoverGroup(TurnoverGroup replacementTurnoverGroup) {
		this.replacementTurnoverGroup = replacementTurnoverGroup;
	}

	public TurnoverGroup getSalesTurnoverGroup() {
		return salesTurnoverGroup;
	}

	public void setSalesTurnoverGroup(TurnoverGroup salesTurnoverGroup) {
		this.salesTurnoverGroup = salesTurnoverGroup;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public int getSoilCountMethod() {
		return soilCountMethod;
	}

	public void setSoilCountMethod(int soilCountMethod) {
		this.soilCountMethod = soilCountMethod;
	}

	public String getStrDescription() {
		// Returns the loaded field as is, without the per-language lookup of the overload below.
		return strDescription;
	}

	/**
	 * The description in the language (its DescriptionObject); without language or such a description
	 * the loaded strDescription. With withCode it reads "code - description".
	 */
	public String getStrDescription(Language language, boolean withCode) {
		// getDescription is the inherited per-language lookup; a null result switches to the
		// loaded strDescription.
		DescriptionObject d = getDescription(language);
		String descr = d != null ? d.getDescription() : strDescription;
		if (!withCode) {
			// Without the code the result can be null when neither source has text.
			return descr;
		}
		// Example: code "P7" with description "Shirt" gives "P7 - Shirt"; no description gives
		// "P7"; a null code with "Shirt" gives "null - Shirt" through string concatenation.
		return descr == null ? code : code + " - " + descr;
	}

	public void setStrDescription(String strDescription) {
		this.strDescription = strDescription;
	}

	public double getTheoreticalWeight() {
		return theoreticalWeight;
	}

	public void setTheoreticalWeight(double theoreticalWeight) {
		this.theoreticalWeight = theoreticalWeight;
	}

	/** The whole number of stock-location volume units one item takes (the stored value rounded). */
	public long getVolumeUnits() {
		// Math.round(float) yields an int and rounds halves up: 2.5 gives 3, 2.4 gives 2 and -2.5
		// gives -2. NaN gives 0, and values past the int range clamp to Integer.MAX_VALUE or
		// MIN_VALUE before widening to long.
		return Math.round(volumeUnits);
	}

	public void setVolumeUnits(float volumeUnits) {
		// Stores the fraction as given; only the getter rounds.
		this.volumeUnits = volumeUnits;
	}

	public TurnoverGroup getWashCOGTurnoverGroup() {
		return washCOGTurnoverGroup;
	}

	public void setWashCOGTurnoverGroup(TurnoverGroup washCOGTurnoverGroup) {
		this.washCOGTurnoverGroup = washCOGTurnoverGroup;
	}

	public TurnoverGroup getWashTurnoverGroup() {
		return washTurnoverGroup;
	}

	public void setWashTurnoverGroup(TurnoverGroup washTurnoverGroup) {
		this.washTurnoverGroup = washTurnoverGroup;
	}

	public boolean isRecordPassiveStock() {
		return recordPassiveStock;
	}

	public void setRecordPassiveStock(boolean recordPassiveStock) {
		this.recordPassiveStock = recordPassiveStock;
	}

	public boolean isUniquePoolItem() {
		return uniquePoolItem;
	}

	public void setUniquePoolItem(boolean uniquePoolItem) {
		this.uniquePoolItem = uniquePoolItem;
	}


	/**
	 * A double, distinct from the boolean defAutoReplacement; 0.0 on a new product.
	 */
	private double autoReplacement;
	public double getAutoReplacement() {
		return autoReplacement;
	}

	public void setAutoReplacement(double autoReplacement) {
		this.autoReplacement = autoReplacement;
	}

	/**
	 * Null until setAllLongDescriptions or the first addLongDescription. The setter keeps the
	 * caller's list, so adds through this product change that list too.
	 */
	private ArrayList<DescriptionObject> allLongDescriptions;

	/**
	 * Returns the live list, so callers adding to it bypass the per-language replacement done by
	 * addLongDescription.
	 */
	public ArrayList<DescriptionObject> getAllLongDescriptions() {
		return allLongDescriptions;
	}

	public void setAllLongDescriptions(ArrayList<DescriptionObject> allLongDescriptions) {
		this.allLongDescriptions = allLongDescriptions;
	}

	/** Adds or replaces the long description of the language of the given description. */
	public void addLongDescription(DescriptionObject descriptionObject) {
		// Created lazily, so a product read without long descriptions keeps a null list.
		if (allLongDescriptions == null) {
			allLongDescriptions = new ArrayList<>();
		}
		// Removes every entry with the same language ID, not just the first. When either language
		// is null nothing is removed, so entries without a language accumulate. If the list
		// already holds an entry with a language, a null descriptionObject throws
		// NullPointerException here.
		allLongDescriptions.removeIf(d -> d.getLanguage() != null && descriptionObject.getLanguage() != null
				&& d.getLanguage().getID() == descriptionObject.getLanguage().getID());
		// Appended at the end, so a replaced language moves last and getLongDescription(null) may
		// then return a different entry.
		allLongDescriptions.add(descriptionObject);
	}

	/** The long description in the given language (null: the first one), or null. */
	public DescriptionObject getLongDescription(Language language) {
		// A list that was never created yields null for every language.
		if (allLongDescriptions == null) {
			return null;
		}
		for (DescriptionObject d : allLongDescriptions) {
			// A null language matches the first entry, whatever its language, and entries whose
			// language is null never match a non-null language. Example: with the list [en, de],
			// asking for de returns the second entry and asking for null returns the en entry.
			if (language == null || (d.getLanguage() != null && d.getLanguage().getID() == language.getID())) {
				return d;
			}
		}
		return null;
	}

	private boolean alternativeSizeReservation;

	public boolean isAlternativeSizeReservation() {
		return alternativeSizeReservation;
	}

	public void setAlternativeSizeReservation(boolean alternativeSizeReservation) {
		this.alternativeSizeReservation = alternativeSizeReservation;
	}

	/**
	 * A bare int whose values are not checked here; a new product holds 0.
	 */
	private int exchangeMethod;

	public int getExchangeMethod() {
		return exchangeMethod;
	}

	public void setExchangeMethod(int exchangeMethod) {
		this.exchangeMethod = exchangeMethod;
	}

	/**
	 * A float, independent of the boolean defMinTurnOver.
	 */
	private float minimumTurnAround;

	public float getMinimumTurnAround() {
		return minimumTurnAround;
	}

	public void setMinimumTurnAround(float minimumTurnAround) {
		this.minimumTurnAround = minimumTurnAround;
	}

	private boolean occupancyRelated;

	public boolean isOccupancyRelated() {
		return occupancyRelated;
	}

	public void setOccupancyRelated(boolean occupancyRelated) {
		this.occupancyRelated = occupancyRelated;
	}

	/**
	 * A String here, while PlantProductSettings stores packingProductType as an Integer.
	 */
	private String packingProductType;

	public String getPackingProductType() {
		return packingProductType;
	}

	public void setPackingProductType(String packingProductType) {
		this.packingProductType = packingProductType;
	}

	/**
	 * A float, so values carry about seven significant digits.
	 */
	private float squareMeters;

	public float getSquareMeters() {
		return squareMeters;
	}

	public void setSquareMeters(float squareMeters) {
		this.squareMeters = squareMeters;
	}
}
