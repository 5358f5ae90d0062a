/*
 * Carries the data of one emblem ordered on a work order line: the template line it comes from,
 * its product, size and price, its quantities, its placement and up to three lines of embroidery
 * lettering. Only fields and accessors exist, and fillDefaultValues is empty. The workOrderLine
 * back link is independent of WorkOrderLine.allEmblems.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Data of a WorkOrderLineEmblem.
 */
public class WorkOrderLineEmblem extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the char default of zero until it is set, the same as the field of the same name on
	 * WorkOrderLine.
	 */
	private char dbFlag;
	private EmblemTemplateLine emblemTemplateLine;
	private Product product;
	/**
	 * qtyIssued, qtyRequested and quantity are three separate ints; none is derived from or
	 * checked against another.
	 */
	private int qtyIssued;
	private SizeDefinition sizeDefinition;
	private double salesPrice;

	public WorkOrderLineEmblem() {
	}

	public WorkOrderLineEmblem(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public EmblemTemplateLine getEmblemTemplateLine() {
		return emblemTemplateLine;
	}

	public void setEmblemTemplateLine(EmblemTemplateLine emblemTemplateLine) {
		this.emblemTemplateLine = emblemTemplateLine;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQtyIssued() {
		return qtyIssued;
	}

	public void setQtyIssued(int qtyIssued) {
		this.qtyIssued = qtyIssued;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public double getSalesPrice() {
		return salesPrice;
	}

	public void setSalesPrice(double salesPrice) {
		this.salesPrice = salesPrice;
	}

	private String attachmentBy;
	public String getAttachmentBy() {
		return attachmentBy;
	}

	public void setAttachmentBy(String attachmentBy) {
		this.attachmentBy = attachmentBy;
	}

	private int qtyRequested;
	public int getQtyRequested() {
		return qtyRequested;
	}

	public void setQtyRequested(int qtyRequested) {
		this.qtyRequested = qtyRequested;
	}

	private String placement;
	public String getPlacement() {
		return placement;
	}

	public void setPlacement(String placement) {
		this.placement = placement;
	}

	/**
	 * The flag and the three lettering lines are independent, so setting the flag to false does
	 * not clear any text already stored.
	 */
	private boolean embroideryLettering;
	public boolean isEmbroideryLettering() {
		return embroideryLettering;
	}

	public void setEmbroideryLettering(boolean embroideryLettering) {
		this.embroideryLettering = embroideryLettering;
	}

	private String embroideryLetteringLine1;
	public String getEmbroideryLetteringLine1() {
		return embroideryLetteringLine1;
	}

	public void setEmbroideryLetteringLine1(String embroideryLetteringLine1) {
		this.embroideryLetteringLine1 = embroideryLetteringLine1;
	}

	private String embroideryLetteringLine2;
	public String getEmbroideryLetteringLine2() {
		return embroideryLetteringLine2;
	}

	public void setEmbroideryLetteringLine2(String embroideryLetteringLine2) {
		this.embroideryLetteringLine2 = embroideryLetteringLine2;
	}

	private String embroideryLetteringLine3;
	public String getEmbroideryLetteringLine3() {
		return embroideryLetteringLine3;
	}

	public void setEmbroideryLetteringLine3(String embroideryLetteringLine3) {
		this.embroideryLetteringLine3 = embroideryLetteringLine3;
	}

	private int quantity;
	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}


	/** The work order line the emblem is ordered on. */
	private WorkOrderLine workOrderLine;

	/**
	 * Returns whatever setWorkOrderLine stored, or null; the line's own emblem list is not
	 * consulted.
	 */
	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}
}
