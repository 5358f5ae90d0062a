package obvatia.dal.garment;

import obvatia.bl.garment.Image;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDImage extends IPersistenceDelegate<Image> {

	// e.g. String imageCode = pdImage.getImageCodeForProduct(gdTrans.getProductCode());
	String getImageCodeForProduct(String arg0) throws ServerArchipelException;
}
