/*
 * Holds one product line at a distribution point: product, size and finishing method, the current
 * and future rental quantities, contract, prolongation and cancel-advance periods, and a count
 * sequence. Every member is a plain accessor with no checks, and fillDefaultValues leaves all
 * fields at their Java defaults of null and 0. ProductConversionCPL and RentalQuantityAdjustment
 * refer to rows of this type.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Persistent object: product list per distribution point record, with the fields its persistence delegate reads and writes.
 */
public class ProductListPerDistributionPoint extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Held as long while contractPeriod and prolongationPeriod are int; none of the three periods
	 * carries a unit in this class.
	 */
	private long cancelAdvancePeriod;
	private int contractPeriod;
	/**
	 * Back reference to the owning point; setting it does not register this line with the
	 * DistributionPoint.
	 */
	private DistributionPoint distributionPoint;
	private FinishingMethod finishingMethod;
	/**
	 * futurePositiveRentalQuantity, futureRentalQuantity and rentalQuantity are three separate
	 * counts; setting one never updates the others.
	 */
	private int futurePositiveRentalQuantity;
	private int futureRentalQuantity;
	private Product product;
	private int prolongationPeriod;
	private int rentalQuantity;
	private SizeDefinition sizeDefinition;
	/** Position of the line in the point's count order (COUNTSEQUENCE). */
	private int countSequence;

	public ProductListPerDistributionPoint() {
		super();
	}

	public ProductListPerDistributionPoint(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public long getCancelAdvancePeriod() {
		return cancelAdvancePeriod;
	}

	public void setCancelAdvancePeriod(long cancelAdvancePeriod) {
		this.cancelAdvancePeriod = cancelAdvancePeriod;
	}

	public int getContractPeriod() {
		return contractPeriod;
	}

	public void setContractPeriod(int contractPeriod) {
		this.contractPeriod = contractPeriod;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getFuturePositiveRentalQuantity() {
		return futurePositiveRentalQuantity;
	}

	public void setFuturePositiveRentalQuantity(int futurePositiveRentalQuantity) {
		this.futurePositiveRentalQuantity = futurePositiveRentalQuantity;
	}

	public int getFutureRentalQuantity() {
		return futureRentalQuantity;
	}

	public void setFutureRentalQuantity(int futureRentalQuantity) {
		this.futureRentalQuantity = futureRentalQuantity;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getProlongationPeriod() {
		return prolongationPeriod;
	}

	public void setProlongationPeriod(int prolongationPeriod) {
		this.prolongationPeriod = prolongationPeriod;
	}

	public int getRentalQuantity() {
		return rentalQuantity;
	}

	public void setRentalQuantity(int rentalQuantity) {
		this.rentalQuantity = rentalQuantity;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public int getCountSequence() {
		return countSequence;
	}

	/**
	 * Any int is stored, with no check that other lines of the same point use a different sequence
	 * value.
	 */
	public void setCountSequence(int countSequence) {
		this.countSequence = countSequence;
	}
}
