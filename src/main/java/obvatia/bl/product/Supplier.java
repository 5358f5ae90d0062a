/*
 * Supplier record with a name, a number, a Currency, an order form remark, a supplying stockroom,
 * an active flag and int codes for file layout, shipment type and supplier type, whose meanings
 * are not defined here. Three constructors exist: a no-argument one, one that only calls setID,
 * and a short one that fills id, active flag, number and name. SupplierModel refers to a Supplier.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;

/**
 * Data of a Supplier.
 */
public class Supplier extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String name;
	private String orderFormRemark;
	private int supplierNumber;
	private Currency currency;
	private int fileLayout;
	private int shipmentType;
	private int supplierType;
	private String supplyingStockroom;

	public Supplier() {
	}

	public Supplier(long id) {
		setID(id);
	}

	/** A supplier read with its number and name; active tells whether it is an active supplier. */
	public Supplier(long id, boolean active, int supplierNumber, String name) {
		// Hands the id to PersistentObject's constructor instead of calling setID as the other
		// constructors do; currency, remark, stockroom and the int codes stay at Java defaults.
		super(id);
		this.active = active;
		this.supplierNumber = supplierNumber;
		this.name = name;
	}

	/**
	 * Declared after the constructor that assigns it; since it has no initializer, the value set
	 * in the constructor is kept.
	 */
	private boolean active;

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void fillDefaultValues() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrderFormRemark() {
		return orderFormRemark;
	}

	public void setOrderFormRemark(String orderFormRemark) {
		this.orderFormRemark = orderFormRemark;
	}

	public int getSupplierNumber() {
		return supplierNumber;
	}

	public void setSupplierNumber(int supplierNumber) {
		this.supplierNumber = supplierNumber;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public int getFileLayout() {
		return fileLayout;
	}

	public void setFileLayout(int fileLayout) {
		this.fileLayout = fileLayout;
	}

	public int getShipmentType() {
		return shipmentType;
	}

	public void setShipmentType(int shipmentType) {
		this.shipmentType = shipmentType;
	}

	public int getSupplierType() {
		return supplierType;
	}

	public void setSupplierType(int supplierType) {
		this.supplierType = supplierType;
	}

	public String getSupplyingStockroom() {
		return supplyingStockroom;
	}

	public void setSupplyingStockroom(String supplyingStockroom) {
		this.supplyingStockroom = supplyingStockroom;
	}

}
