/*
 * Declares the persistence contract for ProductListPerCustomer product lines on top of
 * IPersistenceDelegate: lookups keyed by customer, product, size and finishing method, often at a
 * date, plus invoicing, import, soil and BM6 queries. Every method declared here throws
 * ServerArchipelException. Several lookups come as overload chains in which each form adds flags
 * to the one before. Several list results are raw ArrayLists whose element type the signature
 * leaves open.
 */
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

	int checkImpProductAssignPLPC(long custID, long prodID, long finID, Date date) throws ServerArchipelException;
	long getActiveProductListPerCustomerID(long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException;
	ProductListPerCustomer getAllPricesForPlpc(ProductListPerCustomer plpc, Date currentDate, int deliveryFrequency) throws ServerArchipelException;
	long getExistingStandardProduct(long customerID, long productID) throws ServerArchipelException;
	ProductListPerCustomer getPLPCRentBU(long customerID, long productID, long sizeID, long finishingmethodID, Date date) throws ServerArchipelException;
	ProductListPerCustomer getPLPCbelongingToRAT(long id) throws ServerArchipelException;
	/**
	 * Shortest form of getProductListPerCustomer, with only date, customer and product; the other
	 * forms add size and finishing method, then flags.
	 */
	ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID) throws ServerArchipelException;
	/**
	 * Takes the five ids of the form declared further down, plus activity, onlyActive and
	 * garmentsOnly.
	 */
	ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeID, long finishingMethodID, int activity, boolean onlyActive, boolean garmentsOnly) throws ServerArchipelException;
	/**
	 * Same parameters as the form above, plus withPrices and anyFinishingMethod.
	 */
	ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeID, long finishingMethodID, int activity, boolean onlyActive, boolean garmentsOnly, boolean withPrices, boolean anyFinishingMethod) throws ServerArchipelException;
	/**
	 * Longest form: the parameters of the form above plus loadDetails.
	 */
	ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeID, long finishingMethodID, int activity, boolean onlyActive, boolean garmentsOnly, boolean withPrices, boolean anyFinishingMethod, boolean loadDetails) throws ServerArchipelException;
	ProductListPerCustomer getProductListPerCustomerForLA(long customerID, ProductListPerDistributionPoint plpd) throws ServerArchipelException;
	ProductListPerCustomer getProductListPerCustomerForResValue(Date date, long customerID, long productId, long sizeId, long fmId, ProductListPerCustomer plpcForUnqOrPackProd) throws ServerArchipelException;
	long getSpecialSizeID() throws ServerArchipelException;
	void markPLPCsGDImportRelevant(ArrayList<ProductListPerCustomer> listPLPC) throws ServerArchipelException;
	ArrayList<ProductListPerCustomer> getActivePLPCGarmentsForGDImportRelevant(long customerID) throws ServerArchipelException;
	/**
	 * Returns a raw ArrayList, as do the soil and invoicing lists below, so callers cast each
	 * element themselves.
	 */
	ArrayList getAllProductsForASCIIOrderForm(long customerID, long languageID) throws ServerArchipelException;
	ArrayList getPLPCForLossChargesToInvoice(Customer customer, Date date, long businessUnitID) throws ServerArchipelException;
	ArrayList getSoilPLPC(Customer customer, Date invoiceDate) throws ServerArchipelException;
	/**
	 * The only method here that takes a java.sql.Connection from the caller, next to the line to
	 * check.
	 */
	boolean isPLPCTheOnlyRowActive(Connection connection, ProductListPerCustomer next, boolean garmentsOnly) throws ServerArchipelException;
	boolean isProductBM6(long productID, long sizeID, long finishingMethodID, long customerID) throws ServerArchipelException;
	void updateRentBUFromPLPC(long customerID, long fromBusinessUnitID, long toBusinessUnitID) throws ServerArchipelException;
	FactorsBM6 getBM6CurrentFactors(long id) throws ServerArchipelException;
	/**
	 * Invoicing over a from/to period. The next overload adds withPrices, and the third form takes
	 * a single invoice date and returns a typed list.
	 */
	ArrayList getPLPCToInvoice(Customer customer, Date fromDate, Date toDate, long languageID, long billingMethod, boolean onlyGarments) throws ServerArchipelException;
	ArrayList getPLPCToInvoice(Customer customer, Date fromDate, Date toDate, long languageID, long billingMethod, boolean onlyGarments, boolean withPrices) throws ServerArchipelException;
	ArrayList<ProductListPerCustomer> getPLPCToInvoice(Customer customer, Date invoiceDate, long languageID) throws ServerArchipelException;
	ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException;
	ProductListPerCustomer getProductListPerCustomerLoadInfo(Date date, long customerID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException;
	ProductListPerCustomer getProductListPerCustomerForIssue(Date date, long customerID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException;
	ProductListPerCustomer getOldProductListPerCustomer(Date date, long customerID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException;
	ProductListPerCustomer getAdditionalInfoForSoilTicket(long productID, long sizeID, long finishingMethodID, long customerID) throws ServerArchipelException;
	long getPlpcId(long customerID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException;
	long getFinishingMethodForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException;
	long getStandardFinishingMethodForClient(long clientID, long productID) throws ServerArchipelException;
	/**
	 * PDAutoSoilQuantity.updateAutosoil calls this with distributionPointID -1 and onlyCOG false,
	 * and uses the returned count as the circulating inventory behind its daily auto-soil
	 * quantity.
	 */
	int getCirculatingInventory(long customerID, long distributionPointID, Date date, long productID, long sizeID, long finishingMethodID, boolean onlyCOG) throws ServerArchipelException;
}
