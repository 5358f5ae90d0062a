/*
 * Links a product, given as a DTOCodeDesc, to a standard stockroom location, given as a
 * DTOStockroomLocation, for a customer identified by a DTONumber. Alongside these sit the rule
 * settings: active, customer-owned and per-size flags, an allowed grade string, a priority, the
 * product's type of merchandise and a standard truck load, plus a current stock count. It extends
 * PersistentObject, and the one-argument constructor passes its id to the inherited setID.
 */
package obvatia.dto.garment;

import obvatia.dto.DTONumber;
import obvatia.dto.DTOCodeDesc;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoomLocation;

/**
 * Data of a DTOStandardLocationPerProduct.
 */
public class DTOStandardLocationPerProduct extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public DTOStandardLocationPerProduct() {
	}

	/**
	 * Sets only the inherited id; the object references start as null, and the numbers and flags
	 * start at 0 and false.
	 */
	public DTOStandardLocationPerProduct(long id) {
		setID(id);
	}

	private boolean active;
	private String allowedGrade;
	/**
	 * currentStock is a stored value, not counted from stockRoomLocation, so it changes only
	 * through setCurrentStock.
	 */
	private int currentStock;
	private boolean customerOwned;
	private boolean definePerSize;
	private DTONumber dtoCustomer;
	/**
	 * Stored as given; this class neither checks its range nor orders entries by it.
	 */
	private int priority;
	private int productTypeOfMerchandise;
	private int standardTruckLoad;
	private DTOCodeDesc dtoProduct;
	private DTOStockroomLocation stockRoomLocation;

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getAllowedGrade() {
		return allowedGrade;
	}

	public void setAllowedGrade(String allowedGrade) {
		this.allowedGrade = allowedGrade;
	}

	public int getCurrentStock() {
		return currentStock;
	}

	public void setCurrentStock(int currentStock) {
		this.currentStock = currentStock;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public boolean isDefinePerSize() {
		return definePerSize;
	}

	public void setDefinePerSize(boolean definePerSize) {
		this.definePerSize = definePerSize;
	}

	public DTONumber getDtoCustomer() {
		return dtoCustomer;
	}

	public void setDtoCustomer(DTONumber dtoCustomer) {
		this.dtoCustomer = dtoCustomer;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getProductTypeOfMerchandise() {
		return productTypeOfMerchandise;
	}

	public void setProductTypeOfMerchandise(int productTypeOfMerchandise) {
		this.productTypeOfMerchandise = productTypeOfMerchandise;
	}

	public int getStandardTruckLoad() {
		return standardTruckLoad;
	}

	public void setStandardTruckLoad(int standardTruckLoad) {
		this.standardTruckLoad = standardTruckLoad;
	}

	public DTOCodeDesc getDtoProduct() {
		return dtoProduct;
	}

	public void setDtoProduct(DTOCodeDesc dtoProduct) {
		this.dtoProduct = dtoProduct;
	}

	public DTOStockroomLocation getStockRoomLocation() {
		return stockRoomLocation;
	}

	public void setStockRoomLocation(DTOStockroomLocation stockRoomLocation) {
		this.stockRoomLocation = stockRoomLocation;
	}

}
