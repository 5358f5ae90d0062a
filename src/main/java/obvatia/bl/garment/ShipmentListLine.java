/*
 * Plain mutable record, persisted through PersistentObject and marked as IPOChild, for one line of
 * a ShipmentList. It points back at its ShipmentList and at the WorkOrderLine it ships, and
 * carries the customer, the delivery and distribution points and three int counts. Nothing sets
 * the back reference automatically: the caller must call setShipmentList for the line to refer to
 * its list, and ShipmentList itself holds no list of lines.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;

/**
 * Data of a ShipmentListLine.
 */
public class ShipmentListLine extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * An int rather than a boolean, so it can hold any whole value; it starts at 0 and nothing
	 * restricts it to 0 or 1.
	 */
	private int dnGenerated;
	private int quantityShipped;
	private int transportUnitNumber;
	private Customer customer;
	private DeliveryPoint deliveryPoint;
	private DistributionPoint distributionPoint;
	private ShipmentList shipmentList;
	private WorkOrderLine workOrderLine;

	public ShipmentListLine() {
	}

	public ShipmentListLine(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public int getDnGenerated() {
		return dnGenerated;
	}

	public void setDnGenerated(int dnGenerated) {
		this.dnGenerated = dnGenerated;
	}

	public int getQuantityShipped() {
		return quantityShipped;
	}

	public void setQuantityShipped(int quantityShipped) {
		this.quantityShipped = quantityShipped;
	}

	public int getTransportUnitNumber() {
		return transportUnitNumber;
	}

	public void setTransportUnitNumber(int transportUnitNumber) {
		this.transportUnitNumber = transportUnitNumber;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public ShipmentList getShipmentList() {
		return shipmentList;
	}

	public void setShipmentList(ShipmentList shipmentList) {
		this.shipmentList = shipmentList;
	}

	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}

}
