/*
 * Carries the settings for a Wo replacement order: a customer reference; ordered, requested and
 * expected dates; two reason codes; where to deliver from; the business unit, stockroom, priority
 * and special grade ids; a remark; and flags for phased delivery, express order, customer-owned
 * and customer-related. The seven-argument constructor fills the core fields in one call. Every
 * other field, and all fields after the no-argument constructor, is set through setters. Values
 * are held as given, with no checks between related fields such as the dates.
 */
package obvatia.dto.garment;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;

/**
 * Data of a DTOWoReplacement.
 */
public class DTOWoReplacement implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Leaves the dates, both reason codes, businessUnit, remark, customerReference and the
	 * WearerEmployment reference null, the ids and deliverFrom 0, and all flags false.
	 */
	public DTOWoReplacement() {
	}

	/**
	 * Sets only the seven given values; expectedDate, businessUnit, the ids, remark,
	 * reasonCodeFreeOfCharge, the WearerEmployment reference, allowPhasedDelivery and expressOrder
	 * keep their defaults. For example, new DTOWoReplacement(ref, ordered, requested, reason, 1,
	 * false, true) gives deliverFrom 1, customerOwned false and customerRelated true, while
	 * expectedDate is still null.
	 */
	public DTOWoReplacement(String customerReference, Date orderedDate, Date requestedDate, ReasonCode reasonCode, int deliverFrom,
			boolean customerOwned, boolean customerRelated) {
		this.customerReference = customerReference;
		this.orderedDate = orderedDate;
		this.requestedDate = requestedDate;
		this.reasonCode = reasonCode;
		this.deliverFrom = deliverFrom;
		this.customerOwned = customerOwned;
		this.customerRelated = customerRelated;
	}

	private boolean allowPhasedDelivery;
	private BusinessUnit businessUnit;
	/**
	 * expectedDate and requestedDate are separate fields, and nothing in this class derives one
	 * from the other or from orderedDate.
	 */
	private Date expectedDate;
	private boolean expressOrder;
	private long priorityID;
	/**
	 * A second ReasonCode next to reasonCode; the two are independent of each other, and either
	 * may be null.
	 */
	private ReasonCode reasonCodeFreeOfCharge;
	private String remark;
	private Date requestedDate;
	private long specialGradeID;
	private long stockroomID;
	private WearerEmployment we;
	private String customerReference;
	/**
	 * An int whose allowed values are not defined in this class; it is stored as passed.
	 */
	private int deliverFrom;
	private Date orderedDate;
	private ReasonCode reasonCode;
	private long workOrderReferenceNumberID;
	private boolean customerOwned;
	private boolean customerRelated;

	public boolean isAllowPhasedDelivery() {
		return allowPhasedDelivery;
	}

	public void setAllowPhasedDelivery(boolean allowPhasedDelivery) {
		this.allowPhasedDelivery = allowPhasedDelivery;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Date getExpectedDate() {
		return expectedDate;
	}

	public void setExpectedDate(Date expectedDate) {
		this.expectedDate = expectedDate;
	}

	public boolean isExpressOrder() {
		return expressOrder;
	}

	public void setExpressOrder(boolean expressOrder) {
		this.expressOrder = expressOrder;
	}

	public long getPriorityID() {
		return priorityID;
	}

	public void setPriorityID(long priorityID) {
		this.priorityID = priorityID;
	}

	public ReasonCode getReasonCodeFreeOfCharge() {
		return reasonCodeFreeOfCharge;
	}

	public void setReasonCodeFreeOfCharge(ReasonCode reasonCodeFreeOfCharge) {
		this.reasonCodeFreeOfCharge = reasonCodeFreeOfCharge;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getRequestedDate() {
		return requestedDate;
	}

	public void setRequestedDate(Date requestedDate) {
		this.requestedDate = requestedDate;
	}

	public long getSpecialGradeID() {
		return specialGradeID;
	}

	public void setSpecialGradeID(long specialGradeID) {
		this.specialGradeID = specialGradeID;
	}

	public long getStockroomID() {
		return stockroomID;
	}

	public void setStockroomID(long stockroomID) {
		this.stockroomID = stockroomID;
	}

	public WearerEmployment getWe() {
		return we;
	}

	public void setWe(WearerEmployment we) {
		this.we = we;
	}

	public String getCustomerReference() {
		return customerReference;
	}

	public void setCustomerReference(String customerReference) {
		this.customerReference = customerReference;
	}

	public int getDeliverFrom() {
		return deliverFrom;
	}

	public void setDeliverFrom(int deliverFrom) {
		this.deliverFrom = deliverFrom;
	}

	public Date getOrderedDate() {
		return orderedDate;
	}

	public void setOrderedDate(Date orderedDate) {
		this.orderedDate = orderedDate;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public long getWorkOrderReferenceNumberID() {
		return workOrderReferenceNumberID;
	}

	public void setWorkOrderReferenceNumberID(long workOrderReferenceNumberID) {
		this.workOrderReferenceNumberID = workOrderReferenceNumberID;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public boolean isCustomerRelated() {
		return customerRelated;
	}

	public void setCustomerRelated(boolean customerRelated) {
		this.customerRelated = customerRelated;
	}

}
