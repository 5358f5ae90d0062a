/*
 * Exposes the customer jobs behind ICustomerMgr: transfers, inactivation, renewal, sales person
 * updates, contract ending, price list inheritance, special charges, budget protection, order
 * forms and tax area lookup. The class keeps no state of its own. Every method except
 * updateSalesPerson carries @AbsTransactional with doCommit set. processRenewal and
 * updateSalesPerson wrap the CallbackObject in a ProxyCallbackProgressListener, while the other
 * jobs that take a callback receive it directly.
 */
package obvatia.bl.customer;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dto.customer.DTOTaxAreaResult;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Thin transactional facade of the customer jobs for the clients: each method makes the job's bean
 * inside the call and hands it the client's arguments.
 */
@Service
@Scope("prototype")
public class CustomerMgr extends GenericManager implements ICustomerMgr {

	/**
	 * Here testRun comes before isProcessBU, while transferCustomer takes them in the reverse
	 * order. Both forward the flags by position, so swapping two booleans at a call site is not
	 * caught by the compiler.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public boolean transferRoute(CallbackObject pl, Route route, BusinessUnit fromBU, BusinessUnit toBU, boolean testRun,
			boolean isProcessBU) throws ServerArchipelException {
		TransferCustomerProcedures procedures = Main.getBean(TransferCustomerProcedures.class);
		// initialize is called on the fetched bean before the job method, and its argument differs
		// by job: false for both transfers and true for inactivateCustomers.
		procedures.initialize(false);
		return procedures.transferRoute(pl, route, fromBU, toBU, testRun, isProcessBU);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public boolean transferCustomer(CallbackObject pl, Customer customer, BusinessUnit fromBU, BusinessUnit toBU,
			PlantDepartment plantDep, boolean isProcessBU, boolean testRun) throws ServerArchipelException {
		TransferCustomerProcedures procedures = Main.getBean(TransferCustomerProcedures.class);
		procedures.initialize(false);
		return procedures.transferCustomer(pl, customer, fromBU, toBU, plantDep, isProcessBU, testRun);
	}

	/**
	 * Declares throws Exception rather than ServerArchipelException, so callers must handle any
	 * checked exception the job raises.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void inactivateCustomers(CallbackObject pl, long minCustomer, long maxCustomer, SelectionCriteria sc, boolean testRun)
			throws Exception {
		TransferCustomerProcedures procedures = Main.getBean(TransferCustomerProcedures.class);
		procedures.initialize(true);
		procedures.inactivateCustomers(pl, minCustomer, maxCustomer, sc, testRun);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void processRenewal(CallbackObject pl, long lFromDate, long lToDate, long custMin, long custMax, String prodMin, String prodMax,
			long freq, String minCluster, String maxCluster, boolean testRun) throws ServerArchipelException {
		// The date range arrives as long values and the product and cluster ranges as strings. All
		// are forwarded untouched, with the callback wrapped so the job receives a progress
		// listener.
		Main.getBean(CPLRenewal.class).processRenewal(new ProxyCallbackProgressListener(pl), lFromDate, lToDate, custMin, custMax, prodMin,
				prodMax, freq, minCluster, maxCluster, testRun);
	}

	/** A test run ends without a commit; the definitive run commits in its own transaction. */
	@Override
	public void updateSalesPerson(CallbackObject pl, int selectZIPCode, String zipCode, int selectReplace, long currentSalesPersonID,
			String currentPerson, long newSalesPersonID, String newPerson, boolean canCommit, String calledFromDialog) throws Exception {
		Main.getBean(UpdateSalesPerson.class).updateSalesPerson(new ProxyCallbackProgressListener(pl), selectZIPCode, zipCode, selectReplace,
				currentSalesPersonID, currentPerson, newSalesPersonID, newPerson, canCommit, calledFromDialog);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void endCustomerContract(CallbackObject pl, ContractCustomer contractCustomer, long endDateLong) throws ServerArchipelException {
		ProcessEndCustomerContract process = Main.getBean(ProcessEndCustomerContract.class);
		// doProcess takes no arguments, so the callback, the contract and the end date reach it
		// only through this earlier initialize call.
		process.initialize(pl, contractCustomer, endDateLong);
		process.doProcess();
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void inheritPriceListMA(boolean add, boolean update, boolean delete, CallbackObject pl, PriceListPerCustomer plpOld,
			PriceListPerCustomer plpc) throws ServerArchipelException {
		// The add, update and delete flags and both price list entries, plpOld and plpc, go to the
		// job in the order they arrive.
		Main.getBean(InheritPriceListFromMAInterface.class).inheritPriceListMA(add, update, delete, pl, plpOld, plpc);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList storeAllCostCenterSpecialCharges(long costCenterID, long customerID, ArrayList specialCharges)
			throws ServerArchipelException {
		// Returns the list the processor returns, unchanged.
		return Main.getBean(CostCenterSpecialChargeProcessor.class).storeAllCostCenterSpecialCharges(costCenterID, customerID, specialCharges);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public CustomerBudgetProtection enforceCustomerBudgetProtection(long customerID, ContractComponentBgProtection contractComponentBgProtection)
			throws ServerArchipelException {
		return Main.getBean(BudgetProtectionHelper.class).enforceCustomerBudgetProtection(customerID, contractComponentBgProtection);
	}

	/**
	 * The three order-form methods share two helper beans: PrintASCIIOrderForm for the two print
	 * paths and PrintXMLOrderForm for the XML export with its printer location.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void printOrderFormReportsForRouteControls(ArrayList routeControls) throws ServerArchipelException {
		Main.getBean(PrintASCIIOrderForm.class).printOrderFormReportsForRouteControls(routeControls);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void printOrderFormReportsForRouteControlAndStops(RouteControl rc, ArrayList stops) throws ServerArchipelException {
		Main.getBean(PrintASCIIOrderForm.class).printOrderFormReportsForRouteControlAndStops(rc, stops);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void exportOrderFormReportsToXML(ArrayList routeControls, String printerLocation) throws ServerArchipelException {
		Main.getBean(PrintXMLOrderForm.class).exportOrderFormReportsToXML(routeControls, printerLocation);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public List<DTOTaxAreaResult> getTaxAreaResult(long customerId, Address address, Country country)
			throws ServerArchipelException, MalformedURLException {
		// Passes MalformedURLException from the service call through to the caller, as well as
		// ServerArchipelException.
		return Main.getBean(VertexService.class).getTaxAreaResult(customerId, address, country);
	}
}
