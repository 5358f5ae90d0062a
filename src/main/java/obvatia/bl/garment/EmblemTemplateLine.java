/*
 * Persistent line of an emblem template. It links back to its template and to a product and holds
 * emblem type, placement, attachment, quantity per garment, three lettering lines, embroidery
 * colors and two descriptions. Customer prices are grouped by int price type in a Hashtable, as on
 * the template. Unlike the template, this class has no method that merges all types into one list.
 */
package obvatia.bl.garment;

import obvatia.bl.product.Product;
import obvatia.bl.PersistentObject;

/**
 * Data of a EmblemTemplateLine.
 */
public class EmblemTemplateLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Back reference only: setting it does not add this line to the template's list of lines. Both
	 * sides have to be kept in step by the caller.
	 */
	private EmblemTemplate emblemTemplate;
	private String attachmentBy;
	private int emblemType;
	/**
	 * Typed as ArrayList rather than List, so callers must pass that class. The list is stored by
	 * reference and is null until set.
	 */
	private java.util.ArrayList<EmbroideryColor> embroideryColors;
	private String embroideryLetteringLine1;
	private String embroideryLetteringLine2;
	private String embroideryLetteringLine3;
	private String placement;
	private int qtyPerGarment;
	/**
	 * Independent of the three lettering line fields. Nothing here clears those lines when this
	 * flag is false.
	 */
	private boolean embroideryLettering;

	public EmblemTemplateLine() {
	}

	public EmblemTemplateLine(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	public String getAttachmentBy() {
		return attachmentBy;
	}

	public void setAttachmentBy(String attachmentBy) {
		this.attachmentBy = attachmentBy;
	}

	public int getEmblemType() {
		return emblemType;
	}

	public void setEmblemType(int emblemType) {
		this.emblemType = emblemType;
	}

	public java.util.ArrayList<EmbroideryColor> getEmbroideryColors() {
		return embroideryColors;
	}

	public void setEmbroideryColors(java.util.ArrayList<EmbroideryColor> embroideryColors) {
		this.embroideryColors = embroideryColors;
	}

	public String getEmbroideryLetteringLine1() {
		return embroideryLetteringLine1;
	}

	public void setEmbroideryLetteringLine1(String embroideryLetteringLine1) {
		this.embroideryLetteringLine1 = embroideryLetteringLine1;
	}

	public String getEmbroideryLetteringLine2() {
		return embroideryLetteringLine2;
	}

	public void setEmbroideryLetteringLine2(String embroideryLetteringLine2) {
		this.embroideryLetteringLine2 = embroideryLetteringLine2;
	}

	public String getEmbroideryLetteringLine3() {
		return embroideryLetteringLine3;
	}

	public void setEmbroideryLetteringLine3(String embroideryLetteringLine3) {
		this.embroideryLetteringLine3 = embroideryLetteringLine3;
	}

	public String getPlacement() {
		return placement;
	}

	public void setPlacement(String placement) {
		this.placement = placement;
	}

	public int getQtyPerGarment() {
		return qtyPerGarment;
	}

	public void setQtyPerGarment(int qtyPerGarment) {
		this.qtyPerGarment = qtyPerGarment;
	}

	public boolean isEmbroideryLettering() {
		return embroideryLettering;
	}

	public void setEmbroideryLettering(boolean embroideryLettering) {
		this.embroideryLettering = embroideryLettering;
	}


	private String description;
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	private Product product;
	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	private String description2;
	public String getDescription2() {
		return description2;
	}

	public void setDescription2(String description2) {
		this.description2 = description2;
	}

	/** Customer prices of the line by price type (7 emblem template line price). */
	private java.util.Hashtable<Integer, java.util.List<obvatia.bl.customer.GenericPrice>> allPrices = new java.util.Hashtable<>();

	public java.util.List<obvatia.bl.customer.GenericPrice> getAllPrices(int priceType) {
		// Null when no list was stored for the type. Otherwise it returns the stored copy, which
		// callers can change in place.
		return allPrices.get(priceType);
	}

	public <T extends obvatia.bl.customer.GenericPrice> void setAllPrices(int priceType, java.util.List<T> prices) {
		// Null removes the entry. Any other list, even an empty one, is copied in, so setting an
		// empty list later reads back as an empty list rather than null.
		if (prices == null) {
			allPrices.remove(priceType);
		} else {
			allPrices.put(priceType, new java.util.ArrayList<obvatia.bl.customer.GenericPrice>(prices));
		}
	}
}
