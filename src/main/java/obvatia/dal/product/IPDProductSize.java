package obvatia.dal.product;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductSize extends IPersistenceDelegate<ProductSize> {

	// e.g. if (!pdProductSize.existsProductSize(productID, sizeID))
	boolean existsProductSize(long arg0, long arg1) throws ServerArchipelException;

	// e.g. ProductSize productSize = pdProductSize.getProductSize(productID, sizeDefinitionID);
	ProductSize getProductSize(long arg0, long arg1) throws ServerArchipelException;

	// e.g. int sequenceNumber = pdProductSize.getSequenceNumberForProductSizeWC(gdTrans.getProductCode(), gdTrans.getSizeCode());
	int getSequenceNumberForProductSizeWC(String arg0, String arg1) throws ServerArchipelException;

	// e.g. List al = pdProductSize.loadAll(productID);
	List loadAll(long arg0) throws ServerArchipelException;

	// e.g. ArrayList sizes = pdProductSize.loadAll(prodID, -1, -1, true, true, false);
	ArrayList loadAll(long arg0, int arg1, int arg2, boolean arg3, boolean arg4, boolean arg5) throws ServerArchipelException;

	// e.g. SizeBillingGroup sizeBillingGroup = pdProductSize.loadSizeBillingGroupForProductSize(productID, sizedefinitionID);
	SizeBillingGroup loadSizeBillingGroupForProductSize(long arg0, long arg1) throws ServerArchipelException;

}
