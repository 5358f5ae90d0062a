/*
 * Carries the data of one line of a work order as plain fields with getters and setters, and does
 * no computation of its own. It links outward to its WorkOrder, product, size, finishing method,
 * purchase order line, emblem template and default supplier, and inward to its emblems and
 * modifications. Each WorkOrderLineEmblem keeps its own back link to a line, but neither side sets
 * the other. The id constructor only stores the id through the inherited setID. fillDefaultValues
 * is empty, so a new line keeps Java defaults until its setters are called.
 */
package obvatia.bl.garment;

import obvatia.bl.product.Supplier;
import java.util.List;
import obvatia.bl.IPOChild;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Data of a WorkOrderLine.
 */
public class WorkOrderLine extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Has no initializer, so it is null until setAllEmblems is called, and code that iterates it
	 * has to allow for that. Setting this list does not set workOrderLine on the emblems it
	 * contains.
	 */
	private List<WorkOrderLineEmblem> allEmblems;
	/**
	 * Declared as an untyped ArrayList, so its elements are not type-checked at compile time. Like
	 * allEmblems, it stays null until it is set.
	 */
	private ArrayList allWorkOrderLineModification;
	private Date completionDate;
	/**
	 * Holds the char default of zero until setDbFlag is called.
	 */
	private char dbFlag;
	private Date expectedDate;
	private int quantityOrdered;
	private ReasonCode reasonCode;
	private QualityGrade requestedGrade;
	/**
	 * Link to the owning WorkOrder; assigning it changes nothing on that WorkOrder.
	 */
	private WorkOrder workOrder;
	private int budgetRequired;
	private int discount;
	private FinishingMethod finishingMethod;
	private Date internalShippingDate;
	private int prewash;
	private Product product;
	private PurchaseOrderLine purchaseOrderLine;
	private int quantityCancelled;
	private int quantityFilled;
	private int quantityReturned;
	private int quantityTODO;
	/**
	 * Stored as a double, and no rounding or currency scale is applied here.
	 */
	private double salesPrice;
	private SizeDefinition sizeDefinition;
	private int wearerGarmentBudgetValue;
	private boolean codeUniquely;

	/**
	 * Leaves every reference null, every number zero and codeUniquely false.
	 */
	public WorkOrderLine() {
	}

	public WorkOrderLine(long id) {
		setID(id);
	}

	/**
	 * Empty body, so calling it leaves all fields as they are.
	 */
	public void fillDefaultValues() {
	}

	public List<WorkOrderLineEmblem> getAllEmblems() {
		return allEmblems;
	}

	public void setAllEmblems(List<WorkOrderLineEmblem> allEmblems) {
		this.allEmblems = allEmblems;
	}

	public ArrayList getAllWorkOrderLineModification() {
		return allWorkOrderLineModification;
	}

	public void setAllWorkOrderLineModification(ArrayList allWorkOrderLineModification) {
		this.allWorkOrderLineModification = allWorkOrderLineModification;
	}

	public Date getCompletionDate() {
		return completionDate;
	}

	public void setCompletionDate(Date completionDate) {
		this.completionDate = completionDate;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Date getExpectedDate() {
		return expectedDate;
	}

	public void setExpectedDate(Date expectedDate) {
		this.expectedDate = expectedDate;
	}

	public int getQuantityOrdered() {
		return quantityOrdered;
	}

	public void setQuantityOrdered(int quantityOrdered) {
		this.quantityOrdered = quantityOrdered;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public QualityGrade getRequestedGrade() {
		return requestedGrade;
	}

	public void setRequestedGrade(QualityGrade requestedGrade) {
		this.requestedGrade = requestedGrade;
	}

	public WorkOrder getWorkOrder() {
		return workOrder;
	}

	public void setWorkOrder(WorkOrder workOrder) {
		this.workOrder = workOrder;
	}

	public int getBudgetRequired() {
		return budgetRequired;
	}

	public void setBudgetRequired(int budgetRequired) {
		this.budgetRequired = budgetRequired;
	}

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public Date getInternalShippingDate() {
		return internalShippingDate;
	}

	public void setInternalShippingDate(Date internalShippingDate) {
		this.internalShippingDate = internalShippingDate;
	}

	public int getPrewash() {
		return prewash;
	}

	public void setPrewash(int prewash) {
		this.prewash = prewash;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public PurchaseOrderLine getPurchaseOrderLine() {
		return purchaseOrderLine;
	}

	public void setPurchaseOrderLine(PurchaseOrderLine purchaseOrderLine) {
		this.purchaseOrderLine = purchaseOrderLine;
	}

	public int getQuantityCancelled() {
		return quantityCancelled;
	}

	public void setQuantityCancelled(int quantityCancelled) {
		this.quantityCancelled = quantityCancelled;
	}

	public int getQuantityFilled() {
		return quantityFilled;
	}

	public void setQuantityFilled(int quantityFilled) {
		this.quantityFilled = quantityFilled;
	}

	public int getQuantityReturned() {
		return quantityReturned;
	}

	public void setQuantityReturned(int quantityReturned) {
		this.quantityReturned = quantityReturned;
	}

	public int getQuantityTODO() {
		return quantityTODO;
	}

	public void setQuantityTODO(int quantityTODO) {
		this.quantityTODO = quantityTODO;
	}

	public double getSalesPrice() {
		return salesPrice;
	}

	public void setSalesPrice(double salesPrice) {
		this.salesPrice = salesPrice;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public int getWearerGarmentBudgetValue() {
		return wearerGarmentBudgetValue;
	}

	public void setWearerGarmentBudgetValue(int wearerGarmentBudgetValue) {
		this.wearerGarmentBudgetValue = wearerGarmentBudgetValue;
	}

	public boolean isCodeUniquely() {
		return codeUniquely;
	}

	public void setCodeUniquely(boolean codeUniquely) {
		this.codeUniquely = codeUniquely;
	}

	/**
	 * This field and the others declared among the accessors below start at the same defaults
	 * (null or zero) as the fields at the top.
	 */
	private String instructions;
	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	private Date startRentDate;
	public Date getStartRentDate() {
		return startRentDate;
	}

	public void setStartRentDate(Date startRentDate) {
		this.startRentDate = startRentDate;
	}

	private EmblemTemplate emblemTemplate;
	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	/**
	 * An int that defaults to zero; nothing here assigns sequence numbers, so callers supply the
	 * value.
	 */
	private int replenishmentSequenceNumber;
	public int getReplenishmentSequenceNumber() {
		return replenishmentSequenceNumber;
	}

	public void setReplenishmentSequenceNumber(int replenishmentSequenceNumber) {
		this.replenishmentSequenceNumber = replenishmentSequenceNumber;
	}

	private int maxInventoryIncrease;
	public int getMaxInventoryIncrease() {
		return maxInventoryIncrease;
	}

	public void setMaxInventoryIncrease(int maxInventoryIncrease) {
		this.maxInventoryIncrease = maxInventoryIncrease;
	}

	/**
	 * A plain reference, set and read independently of product.
	 */
	private Supplier defaultSupplier;
	public Supplier getDefaultSupplier() {
		return defaultSupplier;
	}

	public void setDefaultSupplier(Supplier defaultSupplier) {
		this.defaultSupplier = defaultSupplier;
	}

}
