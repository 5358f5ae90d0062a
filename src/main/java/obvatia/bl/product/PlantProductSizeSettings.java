package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Data of a PlantProductSizeSettings.
 */
public class PlantProductSizeSettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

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

}
