package obvatia.dal.product;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of ProductSize, the pairing of a product with a size definition. Lookups go by the
 * product and size definition ids, except the sequence number, which goes by their codes. The
 * filtered loadAll takes the plant and branch ids as int, while every other id here is long.
 */
public interface IPDProductSize extends IPersistenceDelegate<ProductSize> {

	// e.g. if (!pdProductSize.existsProductSize(productID, sizeID))
	boolean existsProductSize(long productID, long sizeDefinitionID) throws ServerArchipelException;

	// e.g. ProductSize productSize = pdProductSize.getProductSize(productID, sizeDefinitionID);
	ProductSize getProductSize(long productID, long sizeDefinitionID) throws ServerArchipelException;

	// e.g. int sequenceNumber = pdProductSize.getSequenceNumberForProductSizeWC(gdTrans.getProductCode(), gdTrans.getSizeCode());
	int getSequenceNumberForProductSizeWC(String productCode, String sizeCode) throws ServerArchipelException;

	// e.g. List al = pdProductSize.loadAll(productID);
	List loadAll(long productID) throws ServerArchipelException;

	// e.g. ArrayList sizes = pdProductSize.loadAll(prodID, -1, -1, true, true, false);
	ArrayList loadAll(long productID, int plantID, int branchID, boolean onlyDefined, boolean activeOnly, boolean excludeSpecialSizes) throws ServerArchipelException;

	// e.g. SizeBillingGroup sizeBillingGroup = pdProductSize.loadSizeBillingGroupForProductSize(productID, sizedefinitionID);
	SizeBillingGroup loadSizeBillingGroupForProductSize(long productID, long sizeDefinitionID) throws ServerArchipelException;

}
