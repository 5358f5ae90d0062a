package obvatia.bl.garment;

import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * A garment sold to a customer (issued on a sales order line), waiting to be invoiced: the
 * invoice header that billed it is set once it is invoiced.
 */
public class GarmentSalesHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private BusinessUnit businessUnit;
	/** The sales order (work order) and its line the garment was issued on. */
	private long workOrderID = -1;
	/**
	 * Both order ids start at -1, not 0, so an unset link is recognised by comparing with -1.
	 */
	private long workOrderLineID = -1;
	/** The delivery note line the garment went out on, -1 while not delivered. */
	private long packingNoteLineID = -1;
	private Product product;
	private SizeDefinition sizeDefinition;
	/**
	 * Quantity defaults to 0 and amount to 0.0 until set.
	 */
	private int quantity;
	private double amount;
	/**
	 * Null until set.
	 */
	private Date salesDate;
	/** -1 while not invoiced. */
	private long invoiceHeaderID = -1;

	public GarmentSalesHistory() {
	}

	/**
	 * The field initialisers run before setID, so the -1 defaults hold for both constructors.
	 */
	public GarmentSalesHistory(long id) {
		setID(id);
	}

	/**
	 * Nothing is defaulted here; the -1 ids come from the field initialisers.
	 */
	public void fillDefaultValues() {
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public long getWorkOrderID() {
		return workOrderID;
	}

	public void setWorkOrderID(long workOrderID) {
		this.workOrderID = workOrderID;
	}

	public long getWorkOrderLineID() {
		return workOrderLineID;
	}

	public void setWorkOrderLineID(long workOrderLineID) {
		this.workOrderLineID = workOrderLineID;
	}

	public long getPackingNoteLineID() {
		return packingNoteLineID;
	}

	public void setPackingNoteLineID(long packingNoteLineID) {
		this.packingNoteLineID = packingNoteLineID;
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

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public Date getSalesDate() {
		return salesDate;
	}

	public void setSalesDate(Date salesDate) {
		this.salesDate = salesDate;
	}

	public long getInvoiceHeaderID() {
		return invoiceHeaderID;
	}

	public void setInvoiceHeaderID(long invoiceHeaderID) {
		this.invoiceHeaderID = invoiceHeaderID;
	}
}
