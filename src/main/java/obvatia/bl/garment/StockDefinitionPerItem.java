/*
 * A persistent stock definition for one product and size in one StockRoom, optionally tied to a
 * customer and marked as customer owned, with new and used minimum and maximum quantities and a
 * default supplier. StockRoomService looks one up by stockroom, product, size, ownership and
 * customer, creates it when asked, and links StockReservationPerGrade rows to it by its id.
 */
package obvatia.bl.garment;

import obvatia.bl.product.Supplier;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Data of a StockDefinitionPerItem.
 */
public class StockDefinitionPerItem extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private boolean customerOwned;
	private Supplier defaultSupplier;
	/**
	 * No rule such as minimum not above maximum is checked for the four limits. Each value is
	 * stored as given.
	 */
	private long maxQtyNew;
	private long maxQtyUsed;
	private long minQtyNew;
	private int minQtyUsed;
	private Product product;
	private SizeDefinition sizeDefinition;

	public StockDefinitionPerItem() {
	}

	/**
	 * Builds a reference by id only. StockRoomService uses it this way, as new
	 * StockDefinitionPerItem(id), when it links a new StockReservationPerGrade to its definition.
	 */
	public StockDefinitionPerItem(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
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

	public Supplier getDefaultSupplier() {
		return defaultSupplier;
	}

	public void setDefaultSupplier(Supplier defaultSupplier) {
		this.defaultSupplier = defaultSupplier;
	}

	public long getMaxQtyNew() {
		return maxQtyNew;
	}

	public void setMaxQtyNew(long maxQtyNew) {
		this.maxQtyNew = maxQtyNew;
	}

	public long getMaxQtyUsed() {
		return maxQtyUsed;
	}

	public void setMaxQtyUsed(long maxQtyUsed) {
		this.maxQtyUsed = maxQtyUsed;
	}

	public long getMinQtyNew() {
		return minQtyNew;
	}

	public void setMinQtyNew(long minQtyNew) {
		this.minQtyNew = minQtyNew;
	}

	public int getMinQtyUsed() {
		return minQtyUsed;
	}

	public void setMinQtyUsed(int minQtyUsed) {
		this.minQtyUsed = minQtyUsed;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	private StockRoom stockRoom;
	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

}
