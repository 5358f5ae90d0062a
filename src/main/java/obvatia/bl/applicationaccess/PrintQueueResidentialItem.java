/*
 * Holds one print-queue entry for a residential item. It covers the item, client, cost centre,
 * business unit, layout, printer and station. It also holds the prices for the print and for
 * patching, and links to the two invoice lines. It shares IPrintQueue with PrintQueue. Fields are
 * set and read as given, and no amount is computed from price and quantity here.
 */
package obvatia.bl.applicationaccess;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.UniqueResidentialItem;

public class PrintQueueResidentialItem extends PersistentObject implements IPrintQueue {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private Client client;
	private CostCenter costCenter;
	private Date creationDate;
	private LabelLayout labelLayout;
	/**
	 * This is a boxed Double, so a price can be null for "not set". amount, by contrast, defaults
	 * to 0.0.
	 */
	private Double patchPrice;
	/**
	 * A plain int that is 0 when unset; nothing here reads it together with patchPrice.
	 */
	private int patching;
	private Double price;
	private int quantity;
	private UniqueResidentialItem uniqueResidentialItem;
	/**
	 * False by default; nothing here reads it when the invoice lines or amount are set.
	 */
	private boolean chargeable;
	/**
	 * There are two separate invoice lines, one for the item and one for the patch, and both are
	 * null until set.
	 */
	private InvoiceLine invoiceLine;
	private InvoiceLine patchInvoiceLine;
	/**
	 * A primitive double that is independent of price and quantity: setting either of them does
	 * not change it.
	 */
	private double amount;
	private LabelPrinter labelPrinter;
	private int stationNumber;

	public PrintQueueResidentialItem() {
	}

	/**
	 * Sets only the id; every other field stays null or 0.
	 */
	public PrintQueueResidentialItem(long id) {
		setID(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public LabelLayout getLabelLayout() {
		return labelLayout;
	}

	public void setLabelLayout(LabelLayout labelLayout) {
		this.labelLayout = labelLayout;
	}

	public Double getPatchPrice() {
		return patchPrice;
	}

	public void setPatchPrice(Double patchPrice) {
		this.patchPrice = patchPrice;
	}

	public int getPatching() {
		return patching;
	}

	public void setPatching(int patching) {
		this.patching = patching;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public UniqueResidentialItem getUniqueResidentialItem() {
		return uniqueResidentialItem;
	}

	public void setUniqueResidentialItem(UniqueResidentialItem uniqueResidentialItem) {
		this.uniqueResidentialItem = uniqueResidentialItem;
	}

	public boolean isChargeable() {
		return chargeable;
	}

	public void setChargeable(boolean chargeable) {
		this.chargeable = chargeable;
	}

	public InvoiceLine getInvoiceLine() {
		return invoiceLine;
	}

	public void setInvoiceLine(InvoiceLine invoiceLine) {
		this.invoiceLine = invoiceLine;
	}

	public InvoiceLine getPatchInvoiceLine() {
		return patchInvoiceLine;
	}

	public void setPatchInvoiceLine(InvoiceLine patchInvoiceLine) {
		this.patchInvoiceLine = patchInvoiceLine;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public LabelPrinter getLabelPrinter() {
		return labelPrinter;
	}

	public void setLabelPrinter(LabelPrinter labelPrinter) {
		this.labelPrinter = labelPrinter;
	}

	public int getStationNumber() {
		return stationNumber;
	}

	public void setStationNumber(int stationNumber) {
		this.stationNumber = stationNumber;
	}

}
