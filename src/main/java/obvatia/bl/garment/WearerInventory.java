/*
 * Records one inventory line of a WearerEmployment: the product, size, season, finishing method,
 * emblem and grade, a set of quantity limits and counters, the active and inactive dates, and
 * links to billing invoice lines and a work order. Every member is a plain field whose getter and
 * setter store and return values as given, with no calculation, so counters change only when
 * callers set them. The back link to WearerEmployment is set on its own; adding this object to
 * that employment's inventory list is a separate step.
 */
package obvatia.bl.garment;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Season;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Data of a WearerInventory.
 */
public class WearerInventory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored and returned as the same ArrayList instance; each WearerInventoryModification carries
	 * its own sequence number, and nothing here sorts the list by it.
	 */
	private ArrayList<WearerInventoryModification> allModifications;
	/**
	 * This field and the other int quantities start at 0; no setter here rejects negatives or
	 * checks one count against another, such as circInventory against maxInventory.
	 */
	private int lossChargedQty;
	private int numberOfSubstitutes;
	private Product product;
	private int qtyToBeReturnedDecreaseMax;
	private Season season;
	private SizeDefinition sizeDefinition;
	/**
	 * Set independently of WearerEmployment.wearerInventories, so the two sides can disagree until
	 * both are updated.
	 */
	private WearerEmployment wearerEmployment;
	private int changesPerWeek;
	private int circInvCOG;
	private int circInventory;
	private Date dateActive;
	/**
	 * Null until set; nothing compares it with dateActive, so an inactive date earlier than the
	 * active date is stored as given.
	 */
	private Date dateInActive;
	private int deliveredQtyPerInventory;
	private EmblemTemplate emblemTemplate;
	private FinishingMethod finishingMethod;
	/**
	 * Its accessors are getFreeOfChargerQty and setFreeOfChargerQty, so JavaBeans tools see the
	 * property freeOfChargerQty; renaming only the field leaves them unchanged.
	 */
	private int freeOfChargerQty;
	/**
	 * Keyed by Double, and HashMap uses Double.equals, which compares bit patterns: 0.0 and -0.0
	 * are separate keys, NaN finds itself, and 1.0 and 0.9999999 are different keys.
	 */
	private java.util.HashMap<Double, Integer> hashLossInactivePLPC;
	/**
	 * Same key rules as the PLPC map; get on a missing key returns null, and unboxing that result
	 * into an int throws NullPointerException.
	 */
	private java.util.HashMap<Double, Integer> hashLossInactiveWearer;
	private obvatia.bl.billing.InvoiceLine lossChargeInvoiceLine;
	/**
	 * A second invoice line reference, separate from lossChargeInvoiceLine; setting one of the two
	 * leaves the other unchanged.
	 */
	private obvatia.bl.billing.InvoiceLine lossChargeMaxInvoiceLine;
	private int maxFreeOfCharge;
	private int maxInventory;
	private String remark;
	/**
	 * A String rather than a number or boolean, so callers compare it as text; it is null until
	 * set.
	 */
	private String replStillToBeCharged;
	private QualityGrade specialGrade;
	/**
	 * Kept next to maxInventory as its own value; setting it does not change maxInventory, and
	 * which limit applies is decided by callers.
	 */
	private int temporaryMaxInventory;
	private WorkOrder workOrder;
	/**
	 * Primitive boolean read through isPersonalizedGarment; it is false both by default and when
	 * set to false.
	 */
	private boolean personalizedGarment;

	public WearerInventory() {
	}

	public WearerInventory(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	/**
	 * Returns the stored list, so callers that add to it change this object; it is null until set.
	 */
	public ArrayList<WearerInventoryModification> getAllModifications() {
		return allModifications;
	}

	public void setAllModifications(ArrayList<WearerInventoryModification> allModifications) {
		this.allModifications = allModifications;
	}

	public int getLossChargedQty() {
		return lossChargedQty;
	}

	public void setLossChargedQty(int lossChargedQty) {
		this.lossChargedQty = lossChargedQty;
	}

	public int getNumberOfSubstitutes() {
		return numberOfSubstitutes;
	}

	public void setNumberOfSubstitutes(int numberOfSubstitutes) {
		this.numberOfSubstitutes = numberOfSubstitutes;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQtyToBeReturnedDecreaseMax() {
		return qtyToBeReturnedDecreaseMax;
	}

	public void setQtyToBeReturnedDecreaseMax(int qtyToBeReturnedDecreaseMax) {
		this.qtyToBeReturnedDecreaseMax = qtyToBeReturnedDecreaseMax;
	}

	public Season getSeason() {
		return season;
	}

	public void setSeason(Season season) {
		this.season = season;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public int getChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(int changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public int getCircInvCOG() {
		return circInvCOG;
	}

	public void setCircInvCOG(int circInvCOG) {
		this.circInvCOG = circInvCOG;
	}

	public int getCircInventory() {
		return circInventory;
	}

	public void setCircInventory(int circInventory) {
		this.circInventory = circInventory;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public Date getDateInActive() {
		return dateInActive;
	}

	public void setDateInActive(Date dateInActive) {
		this.dateInActive = dateInActive;
	}

	public int getDeliveredQtyPerInventory() {
		return deliveredQtyPerInventory;
	}

	public void setDeliveredQtyPerInventory(int deliveredQtyPerInventory) {
		this.deliveredQtyPerInventory = deliveredQtyPerInventory;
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

	public int getFreeOfChargerQty() {
		return freeOfChargerQty;
	}

	public void setFreeOfChargerQty(int freeOfChargerQty) {
		this.freeOfChargerQty = freeOfChargerQty;
	}

	public java.util.HashMap<Double, Integer> getHashLossInactivePLPC() {
		return hashLossInactivePLPC;
	}

	public void setHashLossInactivePLPC(java.util.HashMap<Double, Integer> hashLossInactivePLPC) {
		this.hashLossInactivePLPC = hashLossInactivePLPC;
	}

	public java.util.HashMap<Double, Integer> getHashLossInactiveWearer() {
		return hashLossInactiveWearer;
	}

	public void setHashLossInactiveWearer(java.util.HashMap<Double, Integer> hashLossInactiveWearer) {
		this.hashLossInactiveWearer = hashLossInactiveWearer;
	}

	public obvatia.bl.billing.InvoiceLine getLossChargeInvoiceLine() {
		return lossChargeInvoiceLine;
	}

	public void setLossChargeInvoiceLine(obvatia.bl.billing.InvoiceLine lossChargeInvoiceLine) {
		this.lossChargeInvoiceLine = lossChargeInvoiceLine;
	}

	public obvatia.bl.billing.InvoiceLine getLossChargeMaxInvoiceLine() {
		return lossChargeMaxInvoiceLine;
	}

	public void setLossChargeMaxInvoiceLine(obvatia.bl.billing.InvoiceLine lossChargeMaxInvoiceLine) {
		this.lossChargeMaxInvoiceLine = lossChargeMaxInvoiceLine;
	}

	public int getMaxFreeOfCharge() {
		return maxFreeOfCharge;
	}

	public void setMaxFreeOfCharge(int maxFreeOfCharge) {
		this.maxFreeOfCharge = maxFreeOfCharge;
	}

	public int getMaxInventory() {
		return maxInventory;
	}

	public void setMaxInventory(int maxInventory) {
		this.maxInventory = maxInventory;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getReplStillToBeCharged() {
		return replStillToBeCharged;
	}

	public void setReplStillToBeCharged(String replStillToBeCharged) {
		this.replStillToBeCharged = replStillToBeCharged;
	}

	public QualityGrade getSpecialGrade() {
		return specialGrade;
	}

	public void setSpecialGrade(QualityGrade specialGrade) {
		this.specialGrade = specialGrade;
	}

	public int getTemporaryMaxInventory() {
		return temporaryMaxInventory;
	}

	public void setTemporaryMaxInventory(int temporaryMaxInventory) {
		this.temporaryMaxInventory = temporaryMaxInventory;
	}

	public WorkOrder getWorkOrder() {
		return workOrder;
	}

	public void setWorkOrder(WorkOrder workOrder) {
		this.workOrder = workOrder;
	}

	public boolean isPersonalizedGarment() {
		return personalizedGarment;
	}

	public void setPersonalizedGarment(boolean personalizedGarment) {
		this.personalizedGarment = personalizedGarment;
	}


	/**
	 * A double that starts at 0.0, so an unset budget cannot be told apart from a zero one.
	 */
	private double actualBudgetFromPLPC;
	public double getActualBudgetFromPLPC() {
		return actualBudgetFromPLPC;
	}

	public void setActualBudgetFromPLPC(double actualBudgetFromPLPC) {
		this.actualBudgetFromPLPC = actualBudgetFromPLPC;
	}

	/**
	 * Separate from WearerEmployment.dispenseCredit; neither setter updates the other, so changing
	 * one credit leaves the other as it was.
	 */
	private int dispenseCredit;

	public int getDispenseCredit() {
		return dispenseCredit;
	}

	public void setDispenseCredit(int dispenseCredit) {
		this.dispenseCredit = dispenseCredit;
	}

}
