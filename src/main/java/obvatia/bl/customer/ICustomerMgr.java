package obvatia.bl.customer;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.callback.CallbackObject;
import obvatia.dto.customer.DTOTaxAreaResult;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The client's start of the customer jobs (transfers, product-line renewal, sales persons,
 * contracts, price lists of master accounts, special charges, budget protection, order forms).
 */
public interface ICustomerMgr {

	/** Transfers the route to another business unit (a test run writes only the log). */
	public boolean transferRoute(CallbackObject pl, Route route, BusinessUnit fromBU, BusinessUnit toBU, boolean testRun,
			boolean isProcessBU) throws ServerArchipelException;

	/** Transfers the customer to another business unit (a test run writes only the log). */
	public boolean transferCustomer(CallbackObject pl, Customer customer, BusinessUnit fromBU, BusinessUnit toBU,
			PlantDepartment plantDep, boolean isProcessBU, boolean testRun) throws ServerArchipelException;

	/** Sets the customers of the number range inactive (a test run writes only the log). */
	public void inactivateCustomers(CallbackObject pl, long minCustomer, long maxCustomer, SelectionCriteria sc, boolean testRun)
			throws Exception;

	/** Renews the customers' product lines that end in the date range. */
	public void processRenewal(CallbackObject pl, long lFromDate, long lToDate, long custMin, long custMax, String prodMin, String prodMax,
			long freq, String minCluster, String maxCluster, boolean testRun) throws ServerArchipelException;

	/** Gives the customers of the ZIP code (or range) another sales person. */
	public void updateSalesPerson(CallbackObject pl, int selectZIPCode, String zipCode, int selectReplace, long currentSalesPersonID,
			String currentPerson, long newSalesPersonID, String newPerson, boolean canCommit, String calledFromDialog) throws Exception;

	/** Ends the customer's contract at the date. */
	public void endCustomerContract(CallbackObject pl, ContractCustomer contractCustomer, long endDateLong) throws ServerArchipelException;

	/** Pushes the master account's price list (added, updated or deleted) to its members. */
	public void inheritPriceListMA(boolean add, boolean update, boolean delete, CallbackObject pl, PriceListPerCustomer plpOld,
			PriceListPerCustomer plpc) throws ServerArchipelException;

	/** Stores the cost centre's special charges; the cost centre's special charges come back. */
	public ArrayList storeAllCostCenterSpecialCharges(long costCenterID, long customerID, ArrayList specialCharges)
			throws ServerArchipelException;

	/** Enforces the contract's budget protection on the customer. */
	public CustomerBudgetProtection enforceCustomerBudgetProtection(long customerID, ContractComponentBgProtection contractComponentBgProtection)
			throws ServerArchipelException;

	/** The order forms of the route controls as a text print file. */
	public void printOrderFormReportsForRouteControls(ArrayList routeControls) throws ServerArchipelException;

	/** The order forms of the route control's stops as a text print file. */
	public void printOrderFormReportsForRouteControlAndStops(RouteControl rc, ArrayList stops) throws ServerArchipelException;

	/** The order forms of the route controls as XML files. */
	public void exportOrderFormReportsToXML(ArrayList routeControls, String printerLocation) throws ServerArchipelException;

	/** The Vertex tax areas (cleaned addresses) of the customer's address. */
	public List<DTOTaxAreaResult> getTaxAreaResult(long customerId, Address address, Country country)
			throws ServerArchipelException, MalformedURLException;
}
