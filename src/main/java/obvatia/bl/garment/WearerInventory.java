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

	private ArrayList<WearerInventoryModification> allModifications;
	private int lossChargedQty;
	private int numberOfSubstitutes;
	private Product product;
	private int qtyToBeReturnedDecreaseMax;
	private Season season;
	private SizeDefinition sizeDefinition;
	private WearerEmployment wearerEmployment;
	private String changesPerWeek;
	private String circInvCOG;
	private int circInventory;
	private Date dateActive;
	private Date dateInActive;
	private String deliveredQtyPerInventory;
	private EmblemTemplate emblemTemplate;
	private FinishingMethod finishingMethod;
	private int freeOfChargerQty;
	private String hashLossInactivePLPC;
	private String hashLossInactiveWearer;
	private String lossChargeInvoiceLine;
	private String lossChargeMaxInvoiceLine;
	private int maxFreeOfCharge;
	private int maxInventory;
	private String remark;
	private String replStillToBeCharged;
	private QualityGrade specialGrade;
	private int temporaryMaxInventory;
	private WorkOrder workOrder;
	private boolean personalizedGarment;

	public WearerInventory() {
	}

	public WearerInventory(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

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

	public String getChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(String changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public String getCircInvCOG() {
		return circInvCOG;
	}

	public void setCircInvCOG(String circInvCOG) {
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

	public String getDeliveredQtyPerInventory() {
		return deliveredQtyPerInventory;
	}

	public void setDeliveredQtyPerInventory(String deliveredQtyPerInventory) {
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

	public String getHashLossInactivePLPC() {
		return hashLossInactivePLPC;
	}

	public void setHashLossInactivePLPC(String hashLossInactivePLPC) {
		this.hashLossInactivePLPC = hashLossInactivePLPC;
	}

	public String getHashLossInactiveWearer() {
		return hashLossInactiveWearer;
	}

	public void setHashLossInactiveWearer(String hashLossInactiveWearer) {
		this.hashLossInactiveWearer = hashLossInactiveWearer;
	}

	public String getLossChargeInvoiceLine() {
		return lossChargeInvoiceLine;
	}

	public void setLossChargeInvoiceLine(String lossChargeInvoiceLine) {
		this.lossChargeInvoiceLine = lossChargeInvoiceLine;
	}

	public String getLossChargeMaxInvoiceLine() {
		return lossChargeMaxInvoiceLine;
	}

	public void setLossChargeMaxInvoiceLine(String lossChargeMaxInvoiceLine) {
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


	private double actualBudgetFromPLPC;
	public double getActualBudgetFromPLPC() {
		return actualBudgetFromPLPC;
	}

	public void setActualBudgetFromPLPC(double actualBudgetFromPLPC) {
		this.actualBudgetFromPLPC = actualBudgetFromPLPC;
	}

}
