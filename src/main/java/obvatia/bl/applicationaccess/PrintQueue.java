/*
 * Holds one entry of a label print queue. It covers the item links (product, size, finishing,
 * unique item, curtain, sterilisation run, wearer employment) and the customer and business units.
 * It also holds the layout, printer, label type, station and quantity. It shares the IPrintQueue
 * type with PrintQueueResidentialItem, so both kinds can be handled through that interface. No
 * method derives or checks anything.
 */
package obvatia.bl.applicationaccess;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.UniqueCurtain;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItem;

public class PrintQueue extends PersistentObject implements IPrintQueue {

	private static final long serialVersionUID = 1L;

	/**
	 * There are two business-unit links, and invoicedBusinessUnit is set separately from
	 * businessUnit.
	 */
	private BusinessUnit businessUnit;
	private Customer customer;
	private FinishingMethod finishingMethod;
	/**
	 * The int fields garmentSequenceNumber, labelType, quantity and stationNumber default to 0
	 * when not set, so a 0 cannot be told apart from unset.
	 */
	private int garmentSequenceNumber;
	private BusinessUnit invoicedBusinessUnit;
	private Date issueDate;
	private LabelLayout labelLayout;
	private LabelPrinter labelPrinter;
	/**
	 * A plain int code; its values are not defined here.
	 */
	private int labelType;
	private Product product;
	/**
	 * There is no check: 0 or a negative quantity is stored as given.
	 */
	private int quantity;
	private SizeDefinition sizeDefinition;
	private int stationNumber;
	/**
	 * Every object link is optional. Each is null until its setter is called, and nothing requires
	 * any particular one.
	 */
	private SterilizationRun sterilizationRun;
	private UniqueCurtain uniqueCurtain;
	private UniqueItem uniqueItem;
	private WearerEmployment wearerEmployment;
	/**
	 * Defaults to false.
	 */
	private boolean customerOwned;

	public PrintQueue() {
	}

	/**
	 * Sets only the id and leaves every link null, as for a reference to an existing queue row.
	 */
	public PrintQueue(long id) {
		setID(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getGarmentSequenceNumber() {
		return garmentSequenceNumber;
	}

	public void setGarmentSequenceNumber(int garmentSequenceNumber) {
		this.garmentSequenceNumber = garmentSequenceNumber;
	}

	public BusinessUnit getInvoicedBusinessUnit() {
		return invoicedBusinessUnit;
	}

	public void setInvoicedBusinessUnit(BusinessUnit invoicedBusinessUnit) {
		this.invoicedBusinessUnit = invoicedBusinessUnit;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	public LabelLayout getLabelLayout() {
		return labelLayout;
	}

	public void setLabelLayout(LabelLayout labelLayout) {
		this.labelLayout = labelLayout;
	}

	public LabelPrinter getLabelPrinter() {
		return labelPrinter;
	}

	public void setLabelPrinter(LabelPrinter labelPrinter) {
		this.labelPrinter = labelPrinter;
	}

	public int getLabelType() {
		return labelType;
	}

	public void setLabelType(int labelType) {
		this.labelType = labelType;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public int getStationNumber() {
		return stationNumber;
	}

	public void setStationNumber(int stationNumber) {
		this.stationNumber = stationNumber;
	}

	public SterilizationRun getSterilizationRun() {
		return sterilizationRun;
	}

	public void setSterilizationRun(SterilizationRun sterilizationRun) {
		this.sterilizationRun = sterilizationRun;
	}

	public UniqueCurtain getUniqueCurtain() {
		return uniqueCurtain;
	}

	public void setUniqueCurtain(UniqueCurtain uniqueCurtain) {
		this.uniqueCurtain = uniqueCurtain;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

}
