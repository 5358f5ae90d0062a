/*
 * Carries one row of figures for items in circulation. Related records are held as long IDs for
 * the cost center, distribution point, product, size definition, finishing method and wearer
 * employment, and two by object reference, the emblem template and the DTOStatusQuoHeader the row
 * belongs to. Base quantity figures sit beside a parallel set of variation figures, with one
 * department-budget flag. Each value has its own accessor pair, and the class adds, compares and
 * checks nothing.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a DTOSQItemsInCirculation.
 */
public class DTOSQItemsInCirculation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A fresh row reads 0 in every numeric field and false in the flag, and both object references
	 * start null.
	 */
	public DTOSQItemsInCirculation() {
	}

	/**
	 * Sets only the inherited ID; all figures keep their zero defaults.
	 */
	public DTOSQItemsInCirculation(long id) {
		setID(id);
	}

	private long beyondLifeTimeCirc;
	private long cogCircInv;
	/**
	 * Related records are held as raw long IDs rather than objects, so reaching one needs a
	 * separate lookup; 0 is also the unset value, so an ID of 0 cannot be told apart from none.
	 */
	private long costCenterID;
	private long distributionPointID;
	private long finishingMethodID;
	/**
	 * freeIssuedCircInv, freeSeasonCircInv, qtyCustomerRentStop and qtyRentStop are int while the
	 * other figures are long. Copying a long variation into one of them needs an explicit cast,
	 * which keeps only the low 32 bits, e.g. (int) 4294967297L gives 1.
	 */
	private int freeIssuedCircInv;
	private int freeSeasonCircInv;
	private long maxFreeInv;
	private long maxInv;
	/**
	 * The only boolean among the figures; false until set.
	 */
	private boolean noDepartmentBudget;
	private long productID;
	private int qtyCustomerRentStop;
	private long qtyRentEmblem;
	private int qtyRentStop;
	private long qtyRentedDepositStock;
	private long qtyRentedPerPiece;
	private long qtyRentedPerPiecePool;
	private long sizeDefID;
	private long totalCircInv;
	/**
	 * Each variation field that shares a name with a base figure, such as variationMaxInv and
	 * maxInv, is stored separately, and neither is computed from the other here.
	 */
	private long variationBeyondLifeTimeCirc;
	/**
	 * variationChangesPerWeek, variationQtyAssigned, variationQtyReplacement and
	 * variationRentedOther have no base field of matching name in this class.
	 */
	private long variationChangesPerWeek;
	private long variationCogCircInv;
	private long variationFreeIssuedCircInv;
	private long variationFreeSeasonCircInv;
	private long variationMaxFreeInv;
	private long variationMaxInv;
	private long variationQtyAssigned;
	private long variationQtyCustomerRentStop;
	private long variationQtyRentEmblem;
	private long variationQtyRentStop;
	private long variationQtyReplacement;
	private long variationRentedOther;
	private long variationRentedPerPiece;
	private long variationRentedPerPiecePool;
	private long variationTotalCircInv;
	private long wearerEmploymentID;
	/**
	 * Unlike the ID fields, these two are object references and start null; the row holds its
	 * header but the header's side of the link is not managed here.
	 */
	private EmblemTemplate emblemTemplate;
	private DTOStatusQuoHeader statusQuoHeader;

	public long getBeyondLifeTimeCirc() {
		return beyondLifeTimeCirc;
	}

	public void setBeyondLifeTimeCirc(long beyondLifeTimeCirc) {
		this.beyondLifeTimeCirc = beyondLifeTimeCirc;
	}

	public long getCogCircInv() {
		return cogCircInv;
	}

	public void setCogCircInv(long cogCircInv) {
		this.cogCircInv = cogCircInv;
	}

	public long getCostCenterID() {
		return costCenterID;
	}

	public void setCostCenterID(long costCenterID) {
		this.costCenterID = costCenterID;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public int getFreeIssuedCircInv() {
		return freeIssuedCircInv;
	}

	/**
	 * Accepts an int, so a long figure passed from elsewhere needs narrowing first.
	 */
	public void setFreeIssuedCircInv(int freeIssuedCircInv) {
		this.freeIssuedCircInv = freeIssuedCircInv;
	}

	public int getFreeSeasonCircInv() {
		return freeSeasonCircInv;
	}

	public void setFreeSeasonCircInv(int freeSeasonCircInv) {
		this.freeSeasonCircInv = freeSeasonCircInv;
	}

	public long getMaxFreeInv() {
		return maxFreeInv;
	}

	public void setMaxFreeInv(long maxFreeInv) {
		this.maxFreeInv = maxFreeInv;
	}

	public long getMaxInv() {
		return maxInv;
	}

	public void setMaxInv(long maxInv) {
		this.maxInv = maxInv;
	}

	public boolean isNoDepartmentBudget() {
		return noDepartmentBudget;
	}

	public void setNoDepartmentBudget(boolean noDepartmentBudget) {
		this.noDepartmentBudget = noDepartmentBudget;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public int getQtyCustomerRentStop() {
		return qtyCustomerRentStop;
	}

	public void setQtyCustomerRentStop(int qtyCustomerRentStop) {
		this.qtyCustomerRentStop = qtyCustomerRentStop;
	}

	public long getQtyRentEmblem() {
		return qtyRentEmblem;
	}

	public void setQtyRentEmblem(long qtyRentEmblem) {
		this.qtyRentEmblem = qtyRentEmblem;
	}

	public int getQtyRentStop() {
		return qtyRentStop;
	}

	public void setQtyRentStop(int qtyRentStop) {
		this.qtyRentStop = qtyRentStop;
	}

	public long getQtyRentedDepositStock() {
		return qtyRentedDepositStock;
	}

	public void setQtyRentedDepositStock(long qtyRentedDepositStock) {
		this.qtyRentedDepositStock = qtyRentedDepositStock;
	}

	public long getQtyRentedPerPiece() {
		return qtyRentedPerPiece;
	}

	public void setQtyRentedPerPiece(long qtyRentedPerPiece) {
		this.qtyRentedPerPiece = qtyRentedPerPiece;
	}

	public long getQtyRentedPerPiecePool() {
		return qtyRentedPerPiecePool;
	}

	public void setQtyRentedPerPiecePool(long qtyRentedPerPiecePool) {
		this.qtyRentedPerPiecePool = qtyRentedPerPiecePool;
	}

	public long getSizeDefID() {
		return sizeDefID;
	}

	/**
	 * Stores the ID as given with no lookup or check, so an ID of a missing record is accepted.
	 */
	public void setSizeDefID(long sizeDefID) {
		this.sizeDefID = sizeDefID;
	}

	public long getTotalCircInv() {
		return totalCircInv;
	}

	public void setTotalCircInv(long totalCircInv) {
		this.totalCircInv = totalCircInv;
	}

	public long getVariationBeyondLifeTimeCirc() {
		return variationBeyondLifeTimeCirc;
	}

	public void setVariationBeyondLifeTimeCirc(long variationBeyondLifeTimeCirc) {
		this.variationBeyondLifeTimeCirc = variationBeyondLifeTimeCirc;
	}

	public long getVariationChangesPerWeek() {
		return variationChangesPerWeek;
	}

	public void setVariationChangesPerWeek(long variationChangesPerWeek) {
		this.variationChangesPerWeek = variationChangesPerWeek;
	}

	public long getVariationCogCircInv() {
		return variationCogCircInv;
	}

	public void setVariationCogCircInv(long variationCogCircInv) {
		this.variationCogCircInv = variationCogCircInv;
	}

	public long getVariationFreeIssuedCircInv() {
		return variationFreeIssuedCircInv;
	}

	public void setVariationFreeIssuedCircInv(long variationFreeIssuedCircInv) {
		this.variationFreeIssuedCircInv = variationFreeIssuedCircInv;
	}

	public long getVariationFreeSeasonCircInv() {
		return variationFreeSeasonCircInv;
	}

	public void setVariationFreeSeasonCircInv(long variationFreeSeasonCircInv) {
		this.variationFreeSeasonCircInv = variationFreeSeasonCircInv;
	}

	public long getVariationMaxFreeInv() {
		return variationMaxFreeInv;
	}

	public void setVariationMaxFreeInv(long variationMaxFreeInv) {
		this.variationMaxFreeInv = variationMaxFreeInv;
	}

	public long getVariationMaxInv() {
		return variationMaxInv;
	}

	public void setVariationMaxInv(long variationMaxInv) {
		this.variationMaxInv = variationMaxInv;
	}

	public long getVariationQtyAssigned() {
		return variationQtyAssigned;
	}

	public void setVariationQtyAssigned(long variationQtyAssigned) {
		this.variationQtyAssigned = variationQtyAssigned;
	}

	public long getVariationQtyCustomerRentStop() {
		return variationQtyCustomerRentStop;
	}

	public void setVariationQtyCustomerRentStop(long variationQtyCustomerRentStop) {
		this.variationQtyCustomerRentStop = variationQtyCustomerRentStop;
	}

	public long getVariationQtyRentEmblem() {
		return variationQtyRentEmblem;
	}

	public void setVariationQtyRentEmblem(long variationQtyRentEmblem) {
		this.variationQtyRentEmblem = variationQtyRentEmblem;
	}

	public long getVariationQtyRentStop() {
		return variationQtyRentStop;
	}

	public void setVariationQtyRentStop(long variationQtyRentStop) {
		this.variationQtyRentStop = variationQtyRentStop;
	}

	public long getVariationQtyReplacement() {
		return variationQtyReplacement;
	}

	public void setVariationQtyReplacement(long variationQtyReplacement) {
		this.variationQtyReplacement = variationQtyReplacement;
	}

	public long getVariationRentedOther() {
		return variationRentedOther;
	}

	public void setVariationRentedOther(long variationRentedOther) {
		this.variationRentedOther = variationRentedOther;
	}

	public long getVariationRentedPerPiece() {
		return variationRentedPerPiece;
	}

	public void setVariationRentedPerPiece(long variationRentedPerPiece) {
		this.variationRentedPerPiece = variationRentedPerPiece;
	}

	public long getVariationRentedPerPiecePool() {
		return variationRentedPerPiecePool;
	}

	public void setVariationRentedPerPiecePool(long variationRentedPerPiecePool) {
		this.variationRentedPerPiecePool = variationRentedPerPiecePool;
	}

	public long getVariationTotalCircInv() {
		return variationTotalCircInv;
	}

	public void setVariationTotalCircInv(long variationTotalCircInv) {
		this.variationTotalCircInv = variationTotalCircInv;
	}

	public long getWearerEmploymentID() {
		return wearerEmploymentID;
	}

	/**
	 * Like the other ID setters, stores the value as given; 0 stays indistinguishable from unset.
	 */
	public void setWearerEmploymentID(long wearerEmploymentID) {
		this.wearerEmploymentID = wearerEmploymentID;
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	/**
	 * Returns the header object itself, so changes made through it are seen by any row holding the
	 * same header.
	 */
	public DTOStatusQuoHeader getStatusQuoHeader() {
		return statusQuoHeader;
	}

	/**
	 * Stores the reference as given; passing null clears the link.
	 */
	public void setStatusQuoHeader(DTOStatusQuoHeader statusQuoHeader) {
		this.statusQuoHeader = statusQuoHeader;
	}

}
