/*
 * Holds the settings of one Product at one Plant, both kept as object references. Many of its
 * fields share names with fields on Product: defaultStockroom, fixedStockroom, maxCartQty,
 * minApprovalQty, packingSequence, putUpType, treatmentCheckScheme and cleanRoomBatchPairScan.
 * Values are stored and read independently. This class never consults the Product for any of them,
 * so combining the two sets happens outside it.
 */
package obvatia.bl.product;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.bl.plant.Plant;

/**
 * Data of a PlantProductSettings.
 */
public class PlantProductSettings extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private boolean allowRouteAssistantAdd;
	private boolean cleanRoomBatchPairScan;
	private StockRoom defaultStockroom;
	/**
	 * The Integer fields (fillPercentage, fulfillmentGroup, maxCartQty, packingGroup,
	 * packingProductType, packingSequence) can hold null as distinct from 0. Assigning a null one
	 * to an int unboxes it and throws NullPointerException. fillPercentage has no range check, so
	 * values outside 0 to 100 are kept.
	 */
	private Integer fillPercentage;
	private boolean fixedStockroom;
	/**
	 * Product names the matching field fulFillmentGroup and stores it as an int, so copying a null
	 * from here into Product needs a default.
	 */
	private Integer fulfillmentGroup;
	private Integer maxCartQty;
	/**
	 * Primitive, so it is never null; a new instance holds 0.
	 */
	private int minApprovalQty;
	private Integer packingGroup;
	/**
	 * An Integer here, while Product's packingProductType is a String, so values must be converted
	 * when moving between them.
	 */
	private Integer packingProductType;
	private Integer packingSequence;
	private Plant plant;
	private Product product;
	private int putUpType;
	private TreatmentCheckScheme treatmentCheckScheme;
	/**
	 * The accessors are getWashProcess and setWashProcess, whereas Product uses getWashingProcess
	 * for the same type.
	 */
	private WashingProcess washProcess;

	public PlantProductSettings() {
	}

	/**
	 * Assigns only the ID; plant and product stay null.
	 */
	public PlantProductSettings(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isAllowRouteAssistantAdd() {
		return allowRouteAssistantAdd;
	}

	public void setAllowRouteAssistantAdd(boolean allowRouteAssistantAdd) {
		this.allowRouteAssistantAdd = allowRouteAssistantAdd;
	}

	public boolean isCleanRoomBatchPairScan() {
		return cleanRoomBatchPairScan;
	}

	public void setCleanRoomBatchPairScan(boolean cleanRoomBatchPairScan) {
		this.cleanRoomBatchPairScan = cleanRoomBatchPairScan;
	}

	public StockRoom getDefaultStockroom() {
		return defaultStockroom;
	}

	public void setDefaultStockroom(StockRoom defaultStockroom) {
		this.defaultStockroom = defaultStockroom;
	}

	public Integer getFillPercentage() {
		return fillPercentage;
	}

	public void setFillPercentage(Integer fillPercentage) {
		this.fillPercentage = fillPercentage;
	}

	public boolean isFixedStockroom() {
		return fixedStockroom;
	}

	public void setFixedStockroom(boolean fixedStockroom) {
		this.fixedStockroom = fixedStockroom;
	}

	public Integer getFulfillmentGroup() {
		return fulfillmentGroup;
	}

	public void setFulfillmentGroup(Integer fulfillmentGroup) {
		this.fulfillmentGroup = fulfillmentGroup;
	}

	public Integer getMaxCartQty() {
		return maxCartQty;
	}

	public void setMaxCartQty(Integer maxCartQty) {
		this.maxCartQty = maxCartQty;
	}

	public int getMinApprovalQty() {
		return minApprovalQty;
	}

	public void setMinApprovalQty(int minApprovalQty) {
		this.minApprovalQty = minApprovalQty;
	}

	public Integer getPackingGroup() {
		return packingGroup;
	}

	public void setPackingGroup(Integer packingGroup) {
		this.packingGroup = packingGroup;
	}

	public Integer getPackingProductType() {
		return packingProductType;
	}

	public void setPackingProductType(Integer packingProductType) {
		this.packingProductType = packingProductType;
	}

	public Integer getPackingSequence() {
		return packingSequence;
	}

	public void setPackingSequence(Integer packingSequence) {
		this.packingSequence = packingSequence;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getPutUpType() {
		return putUpType;
	}

	public void setPutUpType(int putUpType) {
		this.putUpType = putUpType;
	}

	public TreatmentCheckScheme getTreatmentCheckScheme() {
		return treatmentCheckScheme;
	}

	public void setTreatmentCheckScheme(TreatmentCheckScheme treatmentCheckScheme) {
		this.treatmentCheckScheme = treatmentCheckScheme;
	}

	public WashingProcess getWashProcess() {
		return washProcess;
	}

	public void setWashProcess(WashingProcess washProcess) {
		this.washProcess = washProcess;
	}

}
