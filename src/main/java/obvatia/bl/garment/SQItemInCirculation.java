/*
 * Holds one circulating-inventory row under a StatusQuoHeader for a combination of customer,
 * department, distribution point, wearer employment, product, size, finishing method and emblem
 * template, tagged with an int yearWeek. Its long counters cover total, maximum, free, substitute,
 * replacement, assigned, amortized, rent-stop and rented quantities, and every one has a variation
 * counterpart stored beside it. The class computes nothing: each counter and each variation is set
 * on its own through its setter. A caller that wants a variation to follow a changed counter must
 * set the variation too.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Data of a SQItemInCirculation.
 */
public class SQItemInCirculation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Every long field pairs a counter with a variation field named variation plus the counter's
	 * name, except four rented counters noted below; all of them start at 0.
	 */
	private long beyondLifeTimeCirc;
	private long changesPerWeek;
	/**
	 * The only boolean in the row; it has no variation counterpart and starts false.
	 */
	private boolean chargeAfterDepreciation;
	private long cogCircInv;
	/**
	 * Customer, department, distribution point, emblem template, finishing method, product, wearer
	 * employment and size definition are the references this row's counters belong to. Each starts
	 * null, and nothing here requires any of them.
	 */
	private Customer customer;
	private Department department;
	private DistributionPoint distributionPoint;
	private EmblemTemplate emblemTemplate;
	private FinishingMethod finishingMethod;
	private long freeIssuedCircInv;
	private long freeSeasonCircInv;
	private long maxFreeInv;
	private long maxInv;
	private Product product;
	/**
	 * Held apart from totalCircInv and the rented counters; the class does not check that assigned
	 * and rented quantities add up to anything.
	 */
	private long qtyAssigned;
	private long qtyCustomerRentStop;
	private long qtyFullyAmortized;
	private long qtyRentEmblem;
	private long qtyRentStop;
	/**
	 * Its variation is variationRentedDepositStock, without Qty. Other, PerPiece and PerPiecePool
	 * follow the same pattern, so search by those shorter names when pairing fields.
	 */
	private long qtyRentedDepositStock;
	private long qtyRentedMinRent;
	private long qtyRentedOther;
	private long qtyRentedPerPiece;
	private long qtyRentedPerPiecePool;
	private long qtyRentedReturnRent;
	private long qtyReplacement;
	private long qtySubstitute;
	/**
	 * The parent header of the row; unlike SQCostsPBA, this class is not declared an IPOChild.
	 */
	private StatusQuoHeader statusQuoHeader;
	/**
	 * Stored rather than summed from the other counters; nothing here keeps it equal to any total
	 * of them.
	 */
	private long totalCircInv;
	/**
	 * Variation fields are plain stored values. None is computed from its counterpart, so setting
	 * a counter leaves its variation unchanged, and being longs they can hold negative values.
	 */
	private long variationBeyondLifeTimeCirc;
	private long variationChangesPerWeek;
	private long variationCogCircInv;
	private long variationFreeIssuedCircInv;
	private long variationFreeSeasonCircInv;
	private long variationMaxFreeInv;
	private long variationMaxInv;
	private long variationQtyAssigned;
	private long variationQtyCustomerRentStop;
	private long variationQtyFullyAmortized;
	private long variationQtyRentEmblem;
	private long variationQtyRentStop;
	private long variationQtyRentedMinRent;
	private long variationQtyRentedReturnRent;
	private long variationQtyReplacement;
	private long variationQtySubstitute;
	private long variationRentedDepositStock;
	private long variationRentedOther;
	private long variationRentedPerPiece;
	private long variationRentedPerPiecePool;
	private long variationTotalCircInv;
	private WearerEmployment wearerEmployment;
	/**
	 * A single int with no validation; any value, including 0 from an unset row, is stored and
	 * returned as is.
	 */
	private int yearWeek;
	private SizeDefinition sizeDefinition;

	public SQItemInCirculation() {
	}

	/**
	 * Sets only the ID; every counter stays 0, the flag false and each reference null.
	 */
	public SQItemInCirculation(long id) {
		setID(id);
	}

	/**
	 * Empty, so a new row has no defaults beyond Java's: zeros, false and nulls.
	 */
	public void fillDefaultValues() {
	}

	public long getBeyondLifeTimeCirc() {
		return beyondLifeTimeCirc;
	}

	/**
	 * Like every setter in this class, it stores the value as given with no range or sign check.
	 */
	public void setBeyondLifeTimeCirc(long beyondLifeTimeCirc) {
		this.beyondLifeTimeCirc = beyondLifeTimeCirc;
	}

	public long getChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(long changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public boolean isChargeAfterDepreciation() {
		return chargeAfterDepreciation;
	}

	/**
	 * Setting this flag touches no counter; the class has no rule tying it to qtyFullyAmortized or
	 * any other field.
	 */
	public void setChargeAfterDepreciation(boolean chargeAfterDepreciation) {
		this.chargeAfterDepreciation = chargeAfterDepreciation;
	}

	public long getCogCircInv() {
		return cogCircInv;
	}

	public void setCogCircInv(long cogCircInv) {
		this.cogCircInv = cogCircInv;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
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

	/**
	 * Only replaces the reference; counters already set are not moved or cleared.
	 */
	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public long getFreeIssuedCircInv() {
		return freeIssuedCircInv;
	}

	public void setFreeIssuedCircInv(long freeIssuedCircInv) {
		this.freeIssuedCircInv = freeIssuedCircInv;
	}

	public long getFreeSeasonCircInv() {
		return freeSeasonCircInv;
	}

	public void setFreeSeasonCircInv(long freeSeasonCircInv) {
		this.freeSeasonCircInv = freeSeasonCircInv;
	}

	public long getMaxFreeInv() {
		return maxFreeInv;
	}

	/**
	 * maxFreeInv and maxInv are independent values; nothing here checks that maxFreeInv stays
	 * within maxInv.
	 */
	public void setMaxFreeInv(long maxFreeInv) {
		this.maxFreeInv = maxFreeInv;
	}

	public long getMaxInv() {
		return maxInv;
	}

	/**
	 * Changing the maximum does not update variationMaxInv, so set that separately if it must
	 * follow.
	 */
	public void setMaxInv(long maxInv) {
		this.maxInv = maxInv;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public long getQtyAssigned() {
		return qtyAssigned;
	}

	public void setQtyAssigned(long qtyAssigned) {
		this.qtyAssigned = qtyAssigned;
	}

	public long getQtyCustomerRentStop() {
		return qtyCustomerRentStop;
	}

	/**
	 * Kept separate from qtyRentStop; setting one never changes the other or either variation.
	 */
	public void setQtyCustomerRentStop(long qtyCustomerRentStop) {
		this.qtyCustomerRentStop = qtyCustomerRentStop;
	}

	public long getQtyFullyAmortized() {
		return qtyFullyAmortized;
	}

	public void setQtyFullyAmortized(long qtyFullyAmortized) {
		this.qtyFullyAmortized = qtyFullyAmortized;
	}

	public long getQtyRentEmblem() {
		return qtyRentEmblem;
	}

	public void setQtyRentEmblem(long qtyRentEmblem) {
		this.qtyRentEmblem = qtyRentEmblem;
	}

	public long getQtyRentStop() {
		return qtyRentStop;
	}

	public void setQtyRentStop(long qtyRentStop) {
		this.qtyRentStop = qtyRentStop;
	}

	public long getQtyRentedDepositStock() {
		return qtyRentedDepositStock;
	}

	/**
	 * Pairs with setVariationRentedDepositStock; no setter named setVariationQtyRentedDepositStock
	 * is declared here.
	 */
	public void setQtyRentedDepositStock(long qtyRentedDepositStock) {
		this.qtyRentedDepositStock = qtyRentedDepositStock;
	}

	public long getQtyRentedMinRent() {
		return qtyRentedMinRent;
	}

	public void setQtyRentedMinRent(long qtyRentedMinRent) {
		this.qtyRentedMinRent = qtyRentedMinRent;
	}

	public long getQtyRentedOther() {
		return qtyRentedOther;
	}

	public void setQtyRentedOther(long qtyRentedOther) {
		this.qtyRentedOther = qtyRentedOther;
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

	/**
	 * Separate from qtyRentedPerPiece; its variation setter is setVariationRentedPerPiecePool.
	 */
	public void setQtyRentedPerPiecePool(long qtyRentedPerPiecePool) {
		this.qtyRentedPerPiecePool = qtyRentedPerPiecePool;
	}

	public long getQtyRentedReturnRent() {
		return qtyRentedReturnRent;
	}

	public void setQtyRentedReturnRent(long qtyRentedReturnRent) {
		this.qtyRentedReturnRent = qtyRentedReturnRent;
	}

	public long getQtyReplacement() {
		return qtyReplacement;
	}

	public void setQtyReplacement(long qtyReplacement) {
		this.qtyReplacement = qtyReplacement;
	}

	public long getQtySubstitute() {
		return qtySubstitute;
	}

	/**
	 * Stored apart from totalCircInv, so the total is neither reduced nor raised when substitutes
	 * change.
	 */
	public void setQtySubstitute(long qtySubstitute) {
		this.qtySubstitute = qtySubstitute;
	}

	public StatusQuoHeader getStatusQuoHeader() {
		return statusQuoHeader;
	}

	/**
	 * Only replaces the reference; this call does not modify the header object.
	 */
	public void setStatusQuoHeader(StatusQuoHeader statusQuoHeader) {
		this.statusQuoHeader = statusQuoHeader;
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

	/**
	 * Stores the given long as is. A caller that recomputes qtyAssigned must pass the matching
	 * variation here as well.
	 */
	public void setVariationQtyAssigned(long variationQtyAssigned) {
		this.variationQtyAssigned = variationQtyAssigned;
	}

	public long getVariationQtyCustomerRentStop() {
		return variationQtyCustomerRentStop;
	}

	public void setVariationQtyCustomerRentStop(long variationQtyCustomerRentStop) {
		this.variationQtyCustomerRentStop = variationQtyCustomerRentStop;
	}

	public long getVariationQtyFullyAmortized() {
		return variationQtyFullyAmortized;
	}

	public void setVariationQtyFullyAmortized(long variationQtyFullyAmortized) {
		this.variationQtyFullyAmortized = variationQtyFullyAmortized;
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

	public long getVariationQtyRentedMinRent() {
		return variationQtyRentedMinRent;
	}

	public void setVariationQtyRentedMinRent(long variationQtyRentedMinRent) {
		this.variationQtyRentedMinRent = variationQtyRentedMinRent;
	}

	public long getVariationQtyRentedReturnRent() {
		return variationQtyRentedReturnRent;
	}

	public void setVariationQtyRentedReturnRent(long variationQtyRentedReturnRent) {
		this.variationQtyRentedReturnRent = variationQtyRentedReturnRent;
	}

	public long getVariationQtyReplacement() {
		return variationQtyReplacement;
	}

	public void setVariationQtyReplacement(long variationQtyReplacement) {
		this.variationQtyReplacement = variationQtyReplacement;
	}

	public long getVariationQtySubstitute() {
		return variationQtySubstitute;
	}

	public void setVariationQtySubstitute(long variationQtySubstitute) {
		this.variationQtySubstitute = variationQtySubstitute;
	}

	public long getVariationRentedDepositStock() {
		return variationRentedDepositStock;
	}

	/**
	 * The counterpart of setQtyRentedDepositStock; the shorter name is the one to use.
	 */
	public void setVariationRentedDepositStock(long variationRentedDepositStock) {
		this.variationRentedDepositStock = variationRentedDepositStock;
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

	/**
	 * Not derived from the other variations; summing them need not give this value unless the
	 * caller made it so.
	 */
	public void setVariationTotalCircInv(long variationTotalCircInv) {
		this.variationTotalCircInv = variationTotalCircInv;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public int getYearWeek() {
		return yearWeek;
	}

	public void setYearWeek(int yearWeek) {
		this.yearWeek = yearWeek;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	/**
	 * The last of the references; like the others, it accepts null.
	 */
	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

}
