package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.billing.bm6.FactorsBM6;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for product list per customer records.
 */
public interface IPDProductListPerCustomer extends IPersistenceDelegate<ProductListPerCustomer> {

	int checkImpProductAssignPLPC(long custID, long prodID, long finID, Date arg3) throws ServerArchipelException;
	long getActiveProductListPerCustomerID(long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException;
	ProductListPerCustomer getAllPricesForPlpc(ProductListPerCustomer plpc, Date currentDate, int deliveryFrequency) throws ServerArchipelException;
	long getExistingStandardProduct(long customerID, long productID) throws ServerArchipelException;
	ProductListPerCustomer getPLPCRentBU(long customerID, long productID, long sizeID, long finishingmethodID, Date date) throws ServerArchipelException;
	ProductListPerCustomer getPLPCbelongingToRAT(long id) throws ServerArchipelException;
	ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID) throws ServerArchipelException;
	ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeID, long finishingMethodID, int activity, boolean onlyActive, boolean garmentsOnly) throws ServerArchipelException;
	ProductListPerCustomer getProductListPerCustomer(Date arg0, long arg1, long arg2, long arg3, long arg4, int arg5, boolean arg6, boolean arg7, boolean arg8, boolean arg9) throws ServerArchipelException;
	ProductListPerCustomer getProductListPerCustomerForLA(long customerID, ProductListPerDistributionPoint plpd) throws ServerArchipelException;
	ProductListPerCustomer getProductListPerCustomerForResValue(Date arg0, long customerID, long productId, long sizeId, long fmId, ProductListPerCustomer plpcForUnqOrPackProd) throws ServerArchipelException;
	long getSpecialSizeID() throws ServerArchipelException;
	void markPLPCsGDImportRelevant(ArrayList<ProductListPerCustomer> listPLPC) throws ServerArchipelException;
	ArrayList<ProductListPerCustomer> getActivePLPCGarmentsForGDImportRelevant(long arg0) throws ServerArchipelException;
	ArrayList getAllProductsForASCIIOrderForm(long arg0, long id) throws ServerArchipelException;
	ArrayList getPLPCForLossChargesToInvoice(Customer arg0, Date arg1, long arg2) throws ServerArchipelException;
	ArrayList getSoilPLPC(Customer customer, Date invoiceDate) throws ServerArchipelException;
	boolean isPLPCTheOnlyRowActive(Connection connection, ProductListPerCustomer next, boolean arg2) throws ServerArchipelException;
	boolean isProductBM6(String arg0, String arg1, String arg2, long arg3) throws ServerArchipelException;
	void updateRentBUFromPLPC(long id, long arg1, long arg2) throws ServerArchipelException;
	FactorsBM6 getBM6CurrentFactors(long id) throws ServerArchipelException;
	ArrayList getPLPCToInvoice(Customer arg0, Date arg1, Date arg2, long arg3, long arg4, boolean arg5) throws ServerArchipelException;
	ArrayList getPLPCToInvoice(Customer arg0, Date arg1, Date arg2, long arg3, long arg4, boolean arg5, boolean arg6) throws ServerArchipelException;
	ArrayList<ProductListPerCustomer> getPLPCToInvoice(Customer customer, Date invoiceDate, long arg2) throws ServerArchipelException;
}
