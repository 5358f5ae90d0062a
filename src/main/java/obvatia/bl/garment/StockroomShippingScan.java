/*
 * Persistent scan record, marked as an IPOChild, that ties a unique item link to a work order line
 * and a workstation. All three references are stored as passed, with no null checks, and
 * fillDefaultValues sets nothing.
 */
package obvatia.bl.garment;

import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.scan.UniqueItem;

/**
 * Data of a StockroomShippingScan.
 */
public class StockroomShippingScan extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Although named uniqueItem, this field holds a UniqueItemLink, so getUniqueItem returns the
	 * link type.
	 */
	private UniqueItemLink uniqueItem;
	private WorkOrderLine workOrderLine;
	private Workstation workstation;

	public StockroomShippingScan() {
	}

	public StockroomShippingScan(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public UniqueItemLink getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItemLink uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

}
