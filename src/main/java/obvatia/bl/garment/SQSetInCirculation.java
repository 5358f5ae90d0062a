/*
 * Plain mutable record, persisted through PersistentObject, that holds StatusQuoHeader-linked
 * inventory figures and employment counts for one customer, department, distribution point,
 * finishing method, product, size definition and wearer employment. Eight long figures, four
 * inventory amounts and four employment counts, are each paired with a variation field, and beside
 * them sit a weekly change count and a department budget flag. The class only stores what the
 * setters receive and derives no figure from another. A total and its free part, or a value and
 * its variation, stay consistent only if the caller keeps them so.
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
 * Data of a SQSetInCirculation.
 */
public class SQSetInCirculation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The only int among the counts; all the other figures are long, and it starts at 0 like them.
	 */
	private int changesPerWeek;
	private Customer customer;
	private Department department;
	private DistributionPoint distributionPoint;
	private FinishingMethod finishingMethod;
	/**
	 * Free and total amounts are stored separately; nothing here checks that freeCircInv stays
	 * within totalCircInv or freeMaxInv within maxInv.
	 */
	private long freeCircInv;
	private long freeMaxInv;
	private long maxInv;
	/**
	 * isNoDepartmentBudget returns false on a new instance until setNoDepartmentBudget(true) is
	 * called, since fillDefaultValues sets nothing.
	 */
	private boolean noDepartmentBudget;
	/**
	 * Rent-stop employments appear twice, as numberEmplCustRentStop and as
	 * numberEmploymentsRentStop, each with its own variation field; they are set independently and
	 * nothing links them.
	 */
	private long numberEmplCustRentStop;
	private long numberEmploymentsCharge;
	private long numberEmploymentsFree;
	private long numberEmploymentsRentStop;
	private Product product;
	private SizeDefinition sizeDefinition;
	private StatusQuoHeader statusQuoHeader;
	private long totalCircInv;
	/**
	 * Each variation field pairs with the same-named count above it. For example, setting
	 * numberEmploymentsFree to 12 leaves variationEmploymentsFree at whatever was last set, which
	 * is 0 on a new object.
	 */
	private long variationEmplCustRentStop;
	private long variationEmploymentsCharge;
	private long variationEmploymentsFree;
	private long variationEmploymentsRentStop;
	private long variationFreeCircInv;
	private long variationFreeMaxInv;
	private long variationMaxInv;
	private long variationTotalCircInv;
	/**
	 * Besides the customer, department and distribution point, the record can also point at a
	 * single WearerEmployment; the class does not require any of these references to be non-null.
	 */
	private WearerEmployment wearerEmployment;

	public SQSetInCirculation() {
	}

	/**
	 * Passes the id to PersistentObject's setID and leaves every other field at its Java default.
	 */
	public SQSetInCirculation(long id) {
		setID(id);
	}

	/**
	 * Empty, so calling it leaves all counts at 0, the flag false and the references null.
	 */
	public void fillDefaultValues() {
	}

	public int getChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(int changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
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

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public long getFreeCircInv() {
		return freeCircInv;
	}

	public void setFreeCircInv(long freeCircInv) {
		this.freeCircInv = freeCircInv;
	}

	public long getFreeMaxInv() {
		return freeMaxInv;
	}

	public void setFreeMaxInv(long freeMaxInv) {
		this.freeMaxInv = freeMaxInv;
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

	public long getNumberEmplCustRentStop() {
		return numberEmplCustRentStop;
	}

	public void setNumberEmplCustRentStop(long numberEmplCustRentStop) {
		this.numberEmplCustRentStop = numberEmplCustRentStop;
	}

	public long getNumberEmploymentsCharge() {
		return numberEmploymentsCharge;
	}

	public void setNumberEmploymentsCharge(long numberEmploymentsCharge) {
		this.numberEmploymentsCharge = numberEmploymentsCharge;
	}

	public long getNumberEmploymentsFree() {
		return numberEmploymentsFree;
	}

	public void setNumberEmploymentsFree(long numberEmploymentsFree) {
		this.numberEmploymentsFree = numberEmploymentsFree;
	}

	public long getNumberEmploymentsRentStop() {
		return numberEmploymentsRentStop;
	}

	public void setNumberEmploymentsRentStop(long numberEmploymentsRentStop) {
		this.numberEmploymentsRentStop = numberEmploymentsRentStop;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public StatusQuoHeader getStatusQuoHeader() {
		return statusQuoHeader;
	}

	public void setStatusQuoHeader(StatusQuoHeader statusQuoHeader) {
		this.statusQuoHeader = statusQuoHeader;
	}

	public long getTotalCircInv() {
		return totalCircInv;
	}

	public void setTotalCircInv(long totalCircInv) {
		this.totalCircInv = totalCircInv;
	}

	public long getVariationEmplCustRentStop() {
		return variationEmplCustRentStop;
	}

	public void setVariationEmplCustRentStop(long variationEmplCustRentStop) {
		this.variationEmplCustRentStop = variationEmplCustRentStop;
	}

	public long getVariationEmploymentsCharge() {
		return variationEmploymentsCharge;
	}

	public void setVariationEmploymentsCharge(long variationEmploymentsCharge) {
		this.variationEmploymentsCharge = variationEmploymentsCharge;
	}

	public long getVariationEmploymentsFree() {
		return variationEmploymentsFree;
	}

	public void setVariationEmploymentsFree(long variationEmploymentsFree) {
		this.variationEmploymentsFree = variationEmploymentsFree;
	}

	public long getVariationEmploymentsRentStop() {
		return variationEmploymentsRentStop;
	}

	public void setVariationEmploymentsRentStop(long variationEmploymentsRentStop) {
		this.variationEmploymentsRentStop = variationEmploymentsRentStop;
	}

	public long getVariationFreeCircInv() {
		return variationFreeCircInv;
	}

	public void setVariationFreeCircInv(long variationFreeCircInv) {
		this.variationFreeCircInv = variationFreeCircInv;
	}

	public long getVariationFreeMaxInv() {
		return variationFreeMaxInv;
	}

	public void setVariationFreeMaxInv(long variationFreeMaxInv) {
		this.variationFreeMaxInv = variationFreeMaxInv;
	}

	public long getVariationMaxInv() {
		return variationMaxInv;
	}

	public void setVariationMaxInv(long variationMaxInv) {
		this.variationMaxInv = variationMaxInv;
	}

	public long getVariationTotalCircInv() {
		return variationTotalCircInv;
	}

	public void setVariationTotalCircInv(long variationTotalCircInv) {
		this.variationTotalCircInv = variationTotalCircInv;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

}
