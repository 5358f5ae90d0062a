package obvatia.dal.product;

import obvatia.bl.product.PlantProductSizeSettings;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of PlantProductSizeSettings, keyed by plant, product and size definition.
 */
public interface IPDPlantProductSizeSettings extends IPersistenceDelegate<PlantProductSizeSettings> {

	/** The settings of the product size in the plant, or null. */
	PlantProductSizeSettings getUnique(long plantID, long productID, long sizeDefinitionID) throws ServerArchipelException;
}
