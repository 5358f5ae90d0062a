/*
 * A persistent record that places a product in a StockRoomLocation for a customer, with an active
 * flag, an allowed grade, current stock, a priority, a standard truck load and an optional list of
 * StandardLocationPerSize rows. It implements IPOChild. All state is plain fields filled through
 * setters, and nothing here is computed or checked. Nothing ties definePerSize to allSizes either,
 * so the class keeps both exactly as given.
 */
package obvatia.bl.garment;

import obvatia.dto.garment.DTOStockroomLocation;
import java.util.ArrayList;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;

/**
 * Data of a StandardLocationPerProduct.
 */
public class StandardLocationPerProduct extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private boolean active;
	/**
	 * A plain string that stays null until set. Nothing here checks it against QualityGrade
	 * records.
	 */
	private String allowedGrade;
	/**
	 * An int that starts at 0. Nothing in this class updates it when stock moves, so it changes
	 * only through setCurrentStock.
	 */
	private int currentStock;
	private Customer customer;
	private boolean customerOwned;
	private boolean definePerSize;
	/**
	 * No range or ordering is enforced. The value is stored as given, and any ranking of locations
	 * by it happens outside this class.
	 */
	private int priority;
	private int standardTruckLoad;
	/**
	 * Null until setAllSizes is called. The getter returns the same list object, so edits made
	 * through it change this record.
	 */
	private ArrayList<StandardLocationPerSize> allSizes;
	private Product product;
	private StockRoomLocation stockRoomLocation;

	public StandardLocationPerProduct() {
	}

	public StandardLocationPerProduct(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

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

	public boolean isDefinePerSize() {
		return definePerSize;
	}

	public void setDefinePerSize(boolean definePerSize) {
		this.definePerSize = definePerSize;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getStandardTruckLoad() {
		return standardTruckLoad;
	}

	public void setStandardTruckLoad(int standardTruckLoad) {
		this.standardTruckLoad = standardTruckLoad;
	}

	public ArrayList<StandardLocationPerSize> getAllSizes() {
		return allSizes;
	}

	public void setAllSizes(ArrayList<StandardLocationPerSize> allSizes) {
		this.allSizes = allSizes;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public StockRoomLocation getStockRoomLocation() {
		return stockRoomLocation;
	}

	public void setStockRoomLocation(StockRoomLocation stockRoomLocation) {
		this.stockRoomLocation = stockRoomLocation;
	}

}
