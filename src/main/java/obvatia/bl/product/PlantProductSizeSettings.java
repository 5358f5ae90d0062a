/*
 * Keys a settings row by three plain long IDs for plant, product and size definition, rather than
 * by object references. It carries one optional packing amount.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Settings of a product size within a plant (table PLANTPRODUCTSIZESETTINGS), e.g. its packing amount.
 */
public class PlantProductSizeSettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The long IDs default to 0 on a new instance; nothing checks that they point to existing
	 * rows.
	 */
	private long plantID;
	private long productID;
	private long sizeDefinitionID;

	/**
	 * A Double, so null is possible, unlike Product's double packingAmount.
	 */
	private Double packingAmount;

	public PlantProductSizeSettings() {
	}

	public PlantProductSizeSettings(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public Double getPackingAmount() {
		return packingAmount;
	}

	public void setPackingAmount(Double packingAmount) {
		this.packingAmount = packingAmount;
	}

	public long getPlantID() {
		return plantID;
	}

	public void setPlantID(long plantID) {
		this.plantID = plantID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}
}
