/*
 * Serializable holder of six values passed around as one object: a customer, a quality grade, an
 * int stock type, a wearer employment, a work-order line and a free-of-charge flag. Each field has
 * a plain getter and setter with no checks, so values are stored exactly as given, null included.
 */
package obvatia.bl.wof;

import obvatia.bl.customer.Customer;
import java.io.Serializable;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrderLine;

/**
 * Data of a InfoDataForIssueGarmentFromStockDTO.
 */
public class InfoDataForIssueGarmentFromStockDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Customer customerRelated;
	private QualityGrade qualityGrade;
	/**
	 * Stored as a raw int with no range check; an unset value reads as 0.
	 */
	private int stockType;
	private WearerEmployment wearerEmployment;
	private WorkOrderLine workOrderLine;
	/**
	 * Reads false until setItemFreeOfCharge(true) is called.
	 */
	private boolean itemFreeOfCharge;

	public Customer getCustomerRelated() {
		return customerRelated;
	}

	public void setCustomerRelated(Customer customerRelated) {
		this.customerRelated = customerRelated;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public int getStockType() {
		return stockType;
	}

	public void setStockType(int stockType) {
		this.stockType = stockType;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}

	public boolean isItemFreeOfCharge() {
		return itemFreeOfCharge;
	}

	public void setItemFreeOfCharge(boolean itemFreeOfCharge) {
		this.itemFreeOfCharge = itemFreeOfCharge;
	}

}
