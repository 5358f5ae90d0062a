/*
 * A distribution point within a department: number and legacy number, description, packing-note
 * remark, active flag, cost center, delivery point and transfer id. It also holds protection
 * settings in two DistribPointBgProtection fields. It sits between the department above it and the
 * delivery point it refers to, and implements IPOChild. All members are plain accessors that store
 * what they are given.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.IPOChild;

/**
 * Persistent object: distribution point record, with the fields its persistence delegate reads and writes.
 */
public class DistributionPoint extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private CostCenter costCenter;
	private DeliveryPoint deliveryPoint;
	private Department department;
	private String description;
	/**
	 * There are two independent protection fields. Each pair of accessors reads and writes only
	 * its own field, so a value set through one is not visible through the other.
	 */
	private DistribPointBgProtection distribPointBgProtection;
	private DistribPointBgProtection distributionPointBgProtection;
	private long distributionPointNumber;
	/**
	 * The legacy number is a String while distributionPointNumber is a long. Nothing here converts
	 * between them.
	 */
	private String legacyDistributionPointNumber;
	/**
	 * Free text for packing notes. It is null until set.
	 */
	private String remarkOnPackingNote;
	private long transferId;

	public DistributionPoint() {
		super();
	}

	public DistributionPoint(long id) {
		super(id);
	}

	/**
	 * Empty, so every reference starts null and every number starts at 0.
	 */
	public void fillDefaultValues() {
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public DistribPointBgProtection getDistribPointBgProtection() {
		return distribPointBgProtection;
	}

	public void setDistribPointBgProtection(DistribPointBgProtection distribPointBgProtection) {
		this.distribPointBgProtection = distribPointBgProtection;
	}

	public DistribPointBgProtection getDistributionPointBgProtection() {
		return distributionPointBgProtection;
	}

	public void setDistributionPointBgProtection(DistribPointBgProtection distributionPointBgProtection) {
		this.distributionPointBgProtection = distributionPointBgProtection;
	}

	public long getDistributionPointNumber() {
		return distributionPointNumber;
	}

	public void setDistributionPointNumber(long distributionPointNumber) {
		this.distributionPointNumber = distributionPointNumber;
	}

	public String getLegacyDistributionPointNumber() {
		return legacyDistributionPointNumber;
	}

	public void setLegacyDistributionPointNumber(String legacyDistributionPointNumber) {
		this.legacyDistributionPointNumber = legacyDistributionPointNumber;
	}

	public String getRemarkOnPackingNote() {
		return remarkOnPackingNote;
	}

	public void setRemarkOnPackingNote(String remarkOnPackingNote) {
		this.remarkOnPackingNote = remarkOnPackingNote;
	}

	public long getTransferId() {
		return transferId;
	}

	public void setTransferId(long transferId) {
		this.transferId = transferId;
	}

}
