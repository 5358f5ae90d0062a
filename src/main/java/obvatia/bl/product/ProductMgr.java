/*
 * Service facade for product jobs: each method gets the job's bean from Main.getBean on every call
 * and passes the client's arguments through unchanged, so the class keeps no state of its own.
 * Size definitions, finishing methods, the default billing group, autosoil and rent go to
 * ProductService, the import to ImportProductAssign, and the conversion and auxiliary status to
 * ProductProcessor. The four writing calls carry AbsTransactional with doCommit set, while the
 * three reads carry no such annotation. Spring exposes the bean through a class-based scoped
 * proxy.
 */
package obvatia.bl.product;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Thin transactional facade of the product jobs: each method makes the bean of the job
 * and calls it with the client's arguments.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class ProductMgr extends GenericManager implements IProductMgr {

	@Override
	public ArrayList getAllSizeDefinitionsForProductWithoutStar(long productID) throws ServerArchipelException {
		return Main.getBean(ProductService.class).getAllSizeDefinitionsForProductWithoutStar(productID);
	}

	@Override
	public List getAllFinishingMethodsForProduct(long productID) throws ServerArchipelException {
		return Main.getBean(ProductService.class).getAllFinishingMethodsForProduct(productID);
	}

	@Override
	public SizeBillingGroup getDefaultSizeBillingGroupForProductSize(long productID, long sizedefinitionID) throws ServerArchipelException {
		return Main.getBean(ProductService.class).getDefaultSizeBillingGroupForProductSize(productID, sizedefinitionID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateAutosoilForPLPC(long productListPerDistributionPointID) throws ServerArchipelException {
		Main.getBean(ProductService.class).updateAutosoilForPLPC(productListPerDistributionPointID);
	}

	@Override
	public String getBusinessUnitRentForPLPC(long customerID, long productID, long sizeID, long finishingmethodID, boolean checkCustActivity)
			throws ServerArchipelException {
		return Main.getBean(ProductService.class).getBusinessUnitRentForPLPC(customerID, productID, sizeID, finishingmethodID, checkCustActivity);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void importProduct(CallbackObject callBackObj, boolean btestRun) throws ServerArchipelException {
		// btestRun is passed through untouched, so ImportProductAssign alone decides how a test
		// run differs from a real one.
		Main.getBean(ImportProductAssign.class).importProduct(callBackObj, btestRun);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void convertOldProductToNewProduct(CallbackObject pl) throws ServerArchipelException {
		Main.getBean(ProductProcessor.class).convertOldProductToNewProduct(pl);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void fillAuxiliaryStatus(CallbackObject pl) throws ServerArchipelException {
		// Unlike convertOldProductToNewProduct and importProduct, this method wraps the callback
		// in a ProxyCallbackProgressListener first, so ProductProcessor receives a progress
		// listener rather than the raw CallbackObject.
		Main.getBean(ProductProcessor.class).fillAuxiliaryStatus(new ProxyCallbackProgressListener(pl));
	}
}
