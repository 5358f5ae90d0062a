/*
 * Persistent record of one scan in garment batch handling: it ties a scanned unique item to its
 * batch, its batch sort and a route control, with a delivery date and a numeric scan type. It only
 * holds values, and its setters keep no rules between these links.
 */
package obvatia.bl.garment;

import obvatia.bl.scan.UniqueItemLink;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.scan.UniqueItem;

/**
 * Data of a GarmentBatchScan.
 */
public class GarmentBatchScan extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A java.sql.Date, so it carries only the date part that maps onto a database date column.
	 */
	private Date deliveryDate;
	private GarmentBatchSort garmentBatchSort;
	private RouteControl routeControl;
	/**
	 * Scan kind as a bare int; no value is checked here, so any int is stored.
	 */
	private int scanType;
	private GarmentBatch garmentBatch;
	private UniqueItemLink uniqueItem;

	public GarmentBatchScan() {
	}

	/**
	 * Sets only the ID; every link and the delivery date stay null, and scanType stays 0, until a
	 * setter fills them.
	 */
	public GarmentBatchScan(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public GarmentBatchSort getGarmentBatchSort() {
		return garmentBatchSort;
	}

	public void setGarmentBatchSort(GarmentBatchSort garmentBatchSort) {
		this.garmentBatchSort = garmentBatchSort;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public int getScanType() {
		return scanType;
	}

	public void setScanType(int scanType) {
		this.scanType = scanType;
	}

	public GarmentBatch getGarmentBatch() {
		return garmentBatch;
	}

	public void setGarmentBatch(GarmentBatch garmentBatch) {
		this.garmentBatch = garmentBatch;
	}

	public UniqueItemLink getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItemLink uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

}
