/*
 * Carries one work order: its number, customer, wearer employment, dates, status, routing and stop
 * data, business units, pricing figures, a list of WorkOrderLine entries and many yes/no flags.
 * Each field has a getter and setter that store and return values as given, so no date order,
 * percentage range or total is checked here. The one derived pair, getiApprovedByCustomer and
 * setiApprovedByCustomer, maps approvedByCustomer to and from 1 and 0. Related links such as
 * WearerEmployment.workOrderList and WearerInventory.workOrder are set separately, so callers must
 * keep both ends in step.
 */
package obvatia.bl.garment;

import java.util.List;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.PlantDepartment;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;

/**
 * Data of a WorkOrder.
 */
public class WorkOrder extends PersistentObject {

	/**
	 * A fixed serialization version: adding or removing fields keeps it at 1, so Java
	 * serialization does not treat older streams as a different class version.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Returned as the stored list itself; it is null until setAllWorkOrderLines runs, and an empty
	 * list is kept as empty.
	 */
	private List<WorkOrderLine> allWorkOrderLines;
	private boolean approvedByCustomer;
	/**
	 * An int rather than a boolean, so any value can be stored; it starts at 0.
	 */
	private int budgetRequired;
	private long creationUserID;
	private Customer customer;
	private boolean customerOwned;
	/**
	 * A long number rather than an object reference, like creationUserID and dialogID; it is 0
	 * until set.
	 */
	private long deliverFrom;
	private long dialogID;
	private Date entryDate;
	private Date expectedCompleteDate;
	private boolean fixedStockRoom;
	private Date internalShippingDate;
	private Date neededDate;
	/**
	 * Starts false and changes only through its setter; nothing in this class reads it.
	 */
	private boolean notCreatedBecauseOfGarmentBudget;
	/**
	 * Primitive int, so an unset origin reads 0, as WearerTempAssignment.origin does.
	 */
	private int origin;
	/**
	 * The fixedStockRoom flag is stored apart from this reference, and setting either leaves the
	 * other as it was.
	 */
	private StockRoom processingStockRoom;
	private Date startRentDate;
	/**
	 * An int kept apart from startRentDate; setting one does not change the other.
	 */
	private int startRentFrom;
	private Status status;
	/**
	 * Reference to a billing Stop, held apart from stopNumber and routeStop; the three are not
	 * kept in step here.
	 */
	private Stop stop;
	private WearerEmployment wearerEmployment;
	private String webUserName;
	private long workOrderNumber;
	private boolean workOrderPrinted;
	/**
	 * The first of three BusinessUnit references, along with internalProcessingBU and
	 * invoiceBusinessUnit; each is set alone and may point to the same unit or to different ones.
	 */
	private BusinessUnit businessUnit;
	private obvatia.bl.delivery.DeliveryTerm deliveryTerms;
	private Department department;
	/**
	 * Both percentages are doubles stored as given; nothing here fixes their scale or range, so
	 * callers must agree on whether 5 or 0.05 stands for five percent.
	 */
	private double directSalesHandlingChargePerc;
	private double discountPercentage;
	private DistributionPoint distributionPoint;
	private BusinessUnit internalProcessingBU;
	/**
	 * A String, so it keeps leading zeros or letters exactly as given.
	 */
	private String lineNumber;
	private String mountingOrder;
	private ReasonCode reasonCode;
	private String remark;
	private Date requestDate;
	private Route route;
	private RouteControl routeControl;
	/**
	 * The same QualityGrade type as WearerInventory.specialGrade; the two are not linked or copied
	 * here.
	 */
	private QualityGrade specialGrade;
	/**
	 * Boxed Integer, so null marks no stop number, which is distinct from 0; unboxing null into an
	 * int throws NullPointerException.
	 */
	private Integer stopNumber;
	private double theoreticalWeight;
	/**
	 * Doubles start at 0.0, so an unset cost and a zero cost look the same.
	 */
	private double transportCosts;
	private boolean driverSales;
	private boolean replacement;
	/**
	 * Each boolean flag starts false and changes only through its own setter.
	 */
	private boolean workOrderPicked;

	public WorkOrder() {
	}

	/**
	 * Only the ID is set; lists and references stay null and numbers stay 0 until their setters
	 * run.
	 */
	public WorkOrder(long id) {
		setID(id);
	}

	/**
	 * Assigns nothing, so calling it leaves every field as it was.
	 */
	public void fillDefaultValues() {
	}

	public List<WorkOrderLine> getAllWorkOrderLines() {
		return allWorkOrderLines;
	}

	public void setAllWorkOrderLines(List<WorkOrderLine> allWorkOrderLines) {
		this.allWorkOrderLines = allWorkOrderLines;
	}

	public boolean isApprovedByCustomer() {
		return approvedByCustomer;
	}

	public void setApprovedByCustomer(boolean approvedByCustomer) {
		this.approvedByCustomer = approvedByCustomer;
	}

	public int getBudgetRequired() {
		return budgetRequired;
	}

	public void setBudgetRequired(int budgetRequired) {
		this.budgetRequired = budgetRequired;
	}

	public long getCreationUserID() {
		return creationUserID;
	}

	public void setCreationUserID(long creationUserID) {
		this.creationUserID = creationUserID;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public long getDeliverFrom() {
		return deliverFrom;
	}

	public void setDeliverFrom(long deliverFrom) {
		this.deliverFrom = deliverFrom;
	}

	public long getDialogID() {
		return dialogID;
	}

	public void setDialogID(long dialogID) {
		this.dialogID = dialogID;
	}

	public Date getEntryDate() {
		return entryDate;
	}

	public void setEntryDate(Date entryDate) {
		this.entryDate = entryDate;
	}

	public Date getExpectedCompleteDate() {
		return expectedCompleteDate;
	}

	public void setExpectedCompleteDate(Date expectedCompleteDate) {
		this.expectedCompleteDate = expectedCompleteDate;
	}

	public boolean isFixedStockRoom() {
		return fixedStockRoom;
	}

	public void setFixedStockRoom(boolean fixedStockRoom) {
		this.fixedStockRoom = fixedStockRoom;
	}

	public Date getInternalShippingDate() {
		return internalShippingDate;
	}

	public void setInternalShippingDate(Date internalShippingDate) {
		this.internalShippingDate = internalShippingDate;
	}

	public Date getNeededDate() {
		return neededDate;
	}

	public void setNeededDate(Date neededDate) {
		this.neededDate = neededDate;
	}

	public boolean isNotCreatedBecauseOfGarmentBudget() {
		return notCreatedBecauseOfGarmentBudget;
	}

	public void setNotCreatedBecauseOfGarmentBudget(boolean notCreatedBecauseOfGarmentBudget) {
		this.notCreatedBecauseOfGarmentBudget = notCreatedBecauseOfGarmentBudget;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public StockRoom getProcessingStockRoom() {
		return processingStockRoom;
	}

	public void setProcessingStockRoom(StockRoom processingStockRoom) {
		this.processingStockRoom = processingStockRoom;
	}

	public Date getStartRentDate() {
		return startRentDate;
	}

	public void setStartRentDate(Date startRentDate) {
		this.startRentDate = startRentDate;
	}

	public int getStartRentFrom() {
		return startRentFrom;
	}

	public void setStartRentFrom(int startRentFrom) {
		this.startRentFrom = startRentFrom;
	}

	/**
	 * Stores whatever Status it is given, with no check on moving from one status to another.
	 */
	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public String getWebUserName() {
		return webUserName;
	}

	public void setWebUserName(String webUserName) {
		this.webUserName = webUserName;
	}

	public long getWorkOrderNumber() {
		return workOrderNumber;
	}

	public void setWorkOrderNumber(long workOrderNumber) {
		this.workOrderNumber = workOrderNumber;
	}

	public boolean isWorkOrderPrinted() {
		return workOrderPrinted;
	}

	public void setWorkOrderPrinted(boolean workOrderPrinted) {
		this.workOrderPrinted = workOrderPrinted;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public obvatia.bl.delivery.DeliveryTerm getDeliveryTerms() {
		return deliveryTerms;
	}

	public void setDeliveryTerms(obvatia.bl.delivery.DeliveryTerm deliveryTerms) {
		this.deliveryTerms = deliveryTerms;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public double getDirectSalesHandlingChargePerc() {
		return directSalesHandlingChargePerc;
	}

	public void setDirectSalesHandlingChargePerc(double directSalesHandlingChargePerc) {
		this.directSalesHandlingChargePerc = directSalesHandlingChargePerc;
	}

	public double getDiscountPercentage() {
		return discountPercentage;
	}

	public void setDiscountPercentage(double discountPercentage) {
		this.discountPercentage = discountPercentage;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public BusinessUnit getInternalProcessingBU() {
		return internalProcessingBU;
	}

	public void setInternalProcessingBU(BusinessUnit internalProcessingBU) {
		this.internalProcessingBU = internalProcessingBU;
	}

	public String getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(String lineNumber) {
		this.lineNumber = lineNumber;
	}

	public String getMountingOrder() {
		return mountingOrder;
	}

	public void setMountingOrder(String mountingOrder) {
		this.mountingOrder = mountingOrder;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getRequestDate() {
		return requestDate;
	}

	public void setRequestDate(Date requestDate) {
		this.requestDate = requestDate;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public QualityGrade getSpecialGrade() {
		return specialGrade;
	}

	public void setSpecialGrade(QualityGrade specialGrade) {
		this.specialGrade = specialGrade;
	}

	public Integer getStopNumber() {
		return stopNumber;
	}

	public void setStopNumber(Integer stopNumber) {
		this.stopNumber = stopNumber;
	}

	public double getTheoreticalWeight() {
		return theoreticalWeight;
	}

	public void setTheoreticalWeight(double theoreticalWeight) {
		this.theoreticalWeight = theoreticalWeight;
	}

	public double getTransportCosts() {
		return transportCosts;
	}

	public void setTransportCosts(double transportCosts) {
		this.transportCosts = transportCosts;
	}

	public boolean isDriverSales() {
		return driverSales;
	}

	public void setDriverSales(boolean driverSales) {
		this.driverSales = driverSales;
	}

	public boolean isReplacement() {
		return replacement;
	}

	public void setReplacement(boolean replacement) {
		this.replacement = replacement;
	}

	public boolean isWorkOrderPicked() {
		return workOrderPicked;
	}

	public void setWorkOrderPicked(boolean workOrderPicked) {
		this.workOrderPicked = workOrderPicked;
	}


	private PlantDepartment plantDepartment;
	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	/**
	 * Null until set; nothing compares it with expectedCompleteDate or entryDate.
	 */
	private Date completionDate;
	public Date getCompletionDate() {
		return completionDate;
	}

	public void setCompletionDate(Date completionDate) {
		this.completionDate = completionDate;
	}

	/**
	 * Plain text held apart from workOrderReferenceNumber; setting one leaves the other unchanged.
	 */
	private String referenceNumber;
	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	private boolean billToCustomerRelated;
	public boolean isBillToCustomerRelated() {
		return billToCustomerRelated;
	}

	public void setBillToCustomerRelated(boolean billToCustomerRelated) {
		this.billToCustomerRelated = billToCustomerRelated;
	}

	/**
	 * Read on its own, false is ambiguous because it is both the default and an explicit no, so
	 * check isPhasedDeliveryNotNull before relying on it.
	 */
	private boolean allowPhasedDelivery;
	public boolean isAllowPhasedDelivery() {
		return allowPhasedDelivery;
	}

	public void setAllowPhasedDelivery(boolean allowPhasedDelivery) {
		this.allowPhasedDelivery = allowPhasedDelivery;
	}

	private boolean expressOrder;
	public boolean isExpressOrder() {
		return expressOrder;
	}

	public void setExpressOrder(boolean expressOrder) {
		this.expressOrder = expressOrder;
	}

	private OrderPriority orderPriority;
	public OrderPriority getOrderPriority() {
		return orderPriority;
	}

	public void setOrderPriority(OrderPriority orderPriority) {
		this.orderPriority = orderPriority;
	}

	private WorkOrderReferenceNumber workOrderReferenceNumber;
	public WorkOrderReferenceNumber getWorkOrderReferenceNumber() {
		return workOrderReferenceNumber;
	}

	public void setWorkOrderReferenceNumber(WorkOrderReferenceNumber workOrderReferenceNumber) {
		this.workOrderReferenceNumber = workOrderReferenceNumber;
	}

	/**
	 * Fully qualified, but the same BusinessUnit type as businessUnit and internalProcessingBU.
	 */
	private obvatia.bl.plant.BusinessUnit invoiceBusinessUnit;
	public obvatia.bl.plant.BusinessUnit getInvoiceBusinessUnit() {
		return invoiceBusinessUnit;
	}

	public void setInvoiceBusinessUnit(obvatia.bl.plant.BusinessUnit invoiceBusinessUnit) {
		this.invoiceBusinessUnit = invoiceBusinessUnit;
	}

	/** Approval by the customer as a number (1 approved, 0 not), as the web tier passes it. */
	public int getiApprovedByCustomer() {
		// For example, approvedByCustomer true gives 1 and false gives 0.
		return approvedByCustomer ? 1 : 0;
	}

	/**
	 * Only exactly 1 sets true, while 0, 2 or -1 all give false; so setting 2 and reading
	 * getiApprovedByCustomer back returns 0, not 2.
	 */
	public void setiApprovedByCustomer(int approved) {
		this.approvedByCustomer = approved == 1;
	}


	/**
	 * Another route link beside route, stop and stopNumber; each is set alone and none is derived
	 * from another.
	 */
	private RouteStop routeStop;

	/** The route of the stop the order is linked to (route status control). */
	public RouteStop getRouteStop() {
		return routeStop;
	}

	public void setRouteStop(RouteStop routeStop) {
		this.routeStop = routeStop;
	}

	/** Whether the request gave the phased-delivery flag at all (false: absent, not false). */
	private boolean phasedDeliveryNotNull;

	/**
	 * Set apart from allowPhasedDelivery; setting that flag does not set this one, so callers must
	 * set both when the flag is given.
	 */
	public boolean isPhasedDeliveryNotNull() {
		return phasedDeliveryNotNull;
	}

	public void setPhasedDeliveryNotNull(boolean phasedDeliveryNotNull) {
		this.phasedDeliveryNotNull = phasedDeliveryNotNull;
	}

}
