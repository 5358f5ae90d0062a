package obvatia.bl.product;

import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote interface of the product manager: product lookups, auto soil, the product-assignment import
 * and the old-to-new product conversion, as the client starts them.
 */
public interface IProductMgr {

	/**
	 * The lists are raw types, so the compiler does not check their element types and callers cast
	 * each element.
	 */
	ArrayList getAllSizeDefinitionsForProductWithoutStar(long productID) throws ServerArchipelException;

	List getAllFinishingMethodsForProduct(long productID) throws ServerArchipelException;

	SizeBillingGroup getDefaultSizeBillingGroupForProductSize(long productID, long sizedefinitionID) throws ServerArchipelException;

	void updateAutosoilForPLPC(long productListPerDistributionPointID) throws ServerArchipelException;

	String getBusinessUnitRentForPLPC(long customerID, long productID, long sizeID, long finishingmethodID, boolean checkCustActivity) throws ServerArchipelException;

	/**
	 * btestRun is passed straight to the import. Both long-running calls report through a
	 * CallbackObject and return nothing.
	 */
	void importProduct(CallbackObject callBackObj, boolean btestRun) throws ServerArchipelException;

	void convertOldProductToNewProduct(CallbackObject pl) throws ServerArchipelException;

	void fillAuxiliaryStatus(CallbackObject pl) throws ServerArchipelException;
}
