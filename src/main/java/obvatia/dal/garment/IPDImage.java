/*
 * Persistence delegate contract for Image, adding a query that maps a product code String to a
 * String code.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.Image;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDImage extends IPersistenceDelegate<Image> {

	String getImageCodeForProduct(String productCode) throws ServerArchipelException;
}
