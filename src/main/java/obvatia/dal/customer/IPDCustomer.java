package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate contract for CUSTOMER rows (customers, debtors, master accounts) and the
 * customer lookups that the other parts use.
 */
public interface IPDCustomer extends IPersistenceDelegate<Customer> {

	/** True when the customer has a common customer (COMMONCUSTOMER_ID set). */
	boolean existsCommonCustomer(long customerId) throws ServerArchipelException;

	/** Writes the active debtors (tab separated) to the Oracle AR customer file of the plant process's plant. */
	void exportOracleAccountReceivableCustomerInfo(ABSResourceBundle res, PlantProcess plantProcess, String separator) throws ServerArchipelException;

	/** Writes the customer (and the contact that changed it, if any) to the Axapta DK customer file. */
	void export_AxaptaDK(Customer customer, Contact contact) throws ServerArchipelException;

	/**
	 * All four process-buffer finders take the plant ID. The variants below narrow the result by
	 * product, by product and size definition, or by product group.
	 */
	List<DTONumber> findAllCustomersForProcessBuffer(long plantID) throws ServerArchipelException;

	List<DTONumber> findCustomersForProcessBufferWithFilterOnProduct(long plantID, long productID) throws ServerArchipelException;

	List<DTONumber> findCustomersForProcessBufferWithFilterOnProductAndSize(long plantID, long productID, long sizeDefinitionID) throws ServerArchipelException;

	List<DTONumber> findCustomersForProcessBufferWithFilterOnProductGroup(long plantID, long productGroupID) throws ServerArchipelException;

	/**
	 * Looks up by web user ID, not by customer ID.
	 */
	ArrayList<Customer> getAllCustomersWithWebPlannedData(long webUserID) throws ServerArchipelException;

	/** All customers that are their own debtor (bill-to customers). */
	ArrayList getAllDebtors() throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, so callers cast each element themselves.
	 */
	ArrayList getCollectionForSearchField(SelectionCriteria sc) throws ServerArchipelException;

	/** The customer whose name or search name is the given name; a ServerArchipelException when none or several. */
	Customer getCustomerForLCTTransaction(String customerName, ABSResourceBundle res) throws ServerArchipelException;

	Customer getCustomerForStatement(long customerID) throws ServerArchipelException;

	Customer getCustomerInfoForActive(long customerID) throws ServerArchipelException;

	Customer getCustomerMinimalInfo(long customerID) throws ServerArchipelException;

	Customer getCustomerMinimalInfoForWO(long customerID) throws ServerArchipelException;

	Customer getCustomerRelatedInfo(long customerID) throws ServerArchipelException;

	/**
	 * Takes the customer number, unlike the methods above, which take the customer ID.
	 */
	Customer getCustomerInfoByNumber(long customerNumber) throws ServerArchipelException;

	/**
	 * The debtors to make statements for, numbers and chain codes within the ranges, invoice frequency
	 * and statement layout as given (-1 = any), default business unit as given; sortOn 1 = by name,
	 * else by number.
	 */
	ArrayList getSelectedCustomersForStatement(int sortOn, long minCustNo, long maxCustNo, long frequencyID, String minChainCode, String maxChainCode, long layoutID, long defaultBUId) throws ServerArchipelException;

	/**
	 * Takes a java.sql.Date, so a caller holding a java.util.Date must convert it first.
	 */
	boolean isCustomerActiveForDate(long customerID, Date date) throws ServerArchipelException;

	/**
	 * Checks one customer against one business unit, both given by ID.
	 */
	boolean isCustomerDefaultOrProcessedBusinessUnit(long customerID, long businessUnitID) throws ServerArchipelException;

	/** True when the customer uses garment (rental) services: it has garment product lines. */
	boolean isGarmentCust(long customerID) throws ServerArchipelException;

	boolean isWearerGarmentBudget(long customerId) throws ServerArchipelException;

	/**
	 * The batch variant below is a separate check with the same customer ID argument.
	 */
	boolean isCustomerSuppressPrintDelNote(long customerID) throws ServerArchipelException;

	boolean isCustomerSuppressPrintDelNoteBatch(long customerID) throws ServerArchipelException;

	boolean isExportDeliveryNotesToCSV(long customerID) throws ServerArchipelException;

	/**
	 * These load methods return nothing and fill the Customer passed in, so the caller must supply
	 * the instance.
	 */
	void loadCustomerInfoForInvoice(Customer customer) throws ServerArchipelException;

	void loadCustomerShortInfo(Customer customer) throws ServerArchipelException;

	void loadCustomerNumberAndName(Customer customer) throws ServerArchipelException;

	void loadCustomerResidentialSettings(Customer customer) throws ServerArchipelException;

	void loadDetailForWeb(Customer customer) throws ServerArchipelException;

	void loadInfoForPrintQueue(Customer customer) throws ServerArchipelException;

	/**
	 * Takes a CustomerLink rather than a Customer.
	 */
	void loadInfoLink(CustomerLink customerLink) throws ServerArchipelException;

	/** The delivery days of the customer of the type (1 linen, 2 garments). */
	ArrayList<DeliveryDay> loadDeliveryDays(long customerId, int deliveryType) throws ServerArchipelException;

	/** Same as loadDeliveryDays. */
	ArrayList<DeliveryDay> getAllDeliveryDays(long customerId, int deliveryType) throws ServerArchipelException;

	/**
	 * Reassigns the sales person of customers. selectZIPCode 1 = by ZIP code (zipCode, a prefix),
	 * else all customers of the current sales person; selectReplace 1 = only the customers of
	 * currentSalesPersonID, else all; newSalesPersonID is set. Returns one log line per customer changed.
	 */
	ArrayList<String> updateSalesPerson(int selectZIPCode, String zipCode, int selectReplace, long currentSalesPersonID, String currentPerson, long newSalesPersonID, String newPerson) throws ServerArchipelException;

	/** The id of the customer's VISIT, INVOICE or MAIL address; 0 when none. */
	long getAddressID(long customerID, String addressType) throws ServerArchipelException;

	/**
	 * Returns the Address itself, whereas getAddressID returns only an ID for any of the three
	 * types.
	 */
	Address getVisitAddress(long customerID) throws ServerArchipelException;

	BusinessUnit getCustomerDefaultBU(long customerID) throws ServerArchipelException;

	/**
	 * Keyed by customer; IPDCurrency.getPlantCurrencyByBU is keyed by business unit.
	 */
	Currency getCustomerCurrency(long customerID) throws ServerArchipelException;

	Customer getCustomerDetailsForUniqueItem(long customerID) throws ServerArchipelException;

	/** The active customers of the clusters between the codes, ordered by cluster and number. */
	ArrayList getCustomerForCobraExport(String minClusterCode, String maxClusterCode, Language language) throws ServerArchipelException;

	/** Extra columns of a debtor for the Aspect4 bookkeeping export: chain code, VAT number, CoC number. */
	ArrayList getCustomerInfoForAspect4(long debtorID) throws ServerArchipelException;

	/** The active debtors of the business unit (as default invoice BU) that may get finance charges. */
	ArrayList getDebtorsForFinanceChargeGeneration(long businessUnitID, boolean onlyActive) throws ServerArchipelException;

	/** The debtors of getDebtorsForFinanceChargeGeneration, each with the customers it is the debtor of. */
	HashMap<Customer, ArrayList<Customer>> getDebtorsForFinanceChargeGenerationMap(long businessUnitID, boolean onlyActive) throws ServerArchipelException;

	/**
	 * Returns the single value as a String instead of loading a Customer.
	 */
	String getExtraname1ByCustomerId(long customerID) throws ServerArchipelException;

	/** The customer number of the master account of the customer; 0 when none. */
	int getMasterAccountNumber(long customerID) throws ServerArchipelException;

	/** The date of the customer's last invoice, or null. */
	Date getLastInvoiceDate(long customerID) throws ServerArchipelException;

	/**
	 * The delivery day numbers (1 = Monday .. 7 = Sunday) of the customer of the type (1 linen,
	 * 2 garments, 0 both) in the given ISO week of the year.
	 */
	List<Integer> getVisitDaysOfCustomer(long customerID, int deliveryType, int week) throws ServerArchipelException;

	/**
	 * Both methods build and return a Customer from its ID rather than filling one passed in.
	 */
	Customer loadCustInfoForCCT(long customerID) throws ServerArchipelException;

	Customer loadCustInfoForFreedomPay(long customerID) throws ServerArchipelException;

	/**
	 * Maps a route control bulk packing ID back to the customer ID that owns it.
	 */
	long getCustomerIDForRouteControlBulkPackingID(long routeControlBulkPackingID) throws ServerArchipelException;
	/** The customers visited on the given routes (original route ids, comma separated) from minRouteDate on, for the RA mobile device. */
	List<obvatia.dto.ra.CustomerDTO> getAllCustomersForRa(String routeIDs, obvatia.bl.garment.MobileDevice mobileDevice, Date minRouteDate) throws ServerArchipelException;

	/** Per customer, the client invoices whose excess amounts are still to be credited, ordered by client, EDI method and tax group. */
	HashMap<Customer, ArrayList<obvatia.bl.billing.InvoiceHeader>> getInvoicesPerCustomerForClientExcessAmount(ArrayList<Customer> customers) throws ServerArchipelException;

	/** Hours between the server time and the time zone of the customer's plant. */
	long getTimeZoneHrsDiff(long customerID) throws ServerArchipelException;

	/**
	 * Returns a boolean for the customer ID, rather than a price.
	 */
	boolean getUseProdSizeSurchargePricing(long customerID) throws ServerArchipelException;

	/** Fills number, name and plant of the linen-assistant customer. */
	void loadLACustomer(obvatia.dto.la.LACustomerDTO customer, boolean shipmentCheckScan) throws ServerArchipelException;
}
