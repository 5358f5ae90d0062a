/*
 * Facade for container billing. Each method fetches a fresh ContainerBillPerCustomerProcessing or
 * ContainerPricesProcessing bean through Main.getBean and delegates to it. Only the rent-price
 * updates and the rent-existence check touch the manager's own code or its field. Methods marked
 * @AbsTransactional(doCommit = true) are the ones that create, store or delete records, plus the
 * rent-existence check.
 */
package obvatia.bl.customer.containerbilling;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.customer.GenericPrice;
import obvatia.cache.CacheManager;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.customer.containerbilling.IPDContainerRent;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.SQLException;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * The Class ContainerBillingMgr.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ContainerBillingMgr extends GenericManager implements IContainerBillingMgr {
	
	/**
	 * Read only by existContainerRentForContainerBillPerCustomer; the other methods reach
	 * persistence through the processing beans.
	 */
	private IPDContainerRent pdContainerRent;

	/* (non-Javadoc)
	 * @see obvatia.bl.customer.containerbilling.IContainerBillingMgr#getAllContainerBillsPerCustomer(obvatia.util.SelectionCriteria)
	 */
	@Override
	public List<ContainerBillPerCustomer> getAllContainerBillsPerCustomer(SelectionCriteria sc) throws ServerArchipelException{
		// Caching is switched on before the list load because that load runs a separate
		// current-price lookup for every bill returned.
		Transaction.startCaching(CacheManager.OBJECTS);
		return Main.getBean(ContainerBillPerCustomerProcessing.class).getAllContainerBillsPerCustomer(sc);
	}
	
	/* (non-Javadoc)
	 * @see obvatia.bl.customer.containerbilling.IContainerBillingMgr#loadContainerBillPerCustomer(long)
	 */
	@Override
	public ContainerBillPerCustomer loadContainerBillPerCustomer(long id) throws ServerArchipelException {
		// The returned bill already carries its current rent price, looked up for today's date, so
		// getSpecificPriorityForField can be called on it directly.
		return Main.getBean(ContainerBillPerCustomerProcessing.class).loadContainerBillPerCustomer(id);
	}
	
	/* (non-Javadoc)
	 * @see obvatia.bl.customer.containerbilling.IContainerBillingMgr#getCurrentContainerPrice(obvatia.bl.customer.containerbilling.ContainerBillPerCustomer, long, int)
	 */
	@Override
	public GenericPrice getCurrentContainerPrice(ContainerBillPerCustomer containerBillperCustomer, long currentDate, int type) throws ServerArchipelException {
		// The long date is converted to a SQL date first. Any type other than 13 yields null. For
		// 13, a customer-specific price wins only if the customer's active specific list has a
		// priority other than -1 and that priority is lower than the general price's. For example,
		// list priority 2 against a general price of priority 5 picks the specific price, if one
		// is active.
		return Main.getBean(ContainerPricesProcessing.class).getCurrentCustomerContainerPrice(containerBillperCustomer, ABSDateUtils.fromLongToDate(currentDate), type);
	}

	/* (non-Javadoc)
	 * @see obvatia.bl.customer.containerbilling.IContainerBillingMgr#saveCustomerContainerPrices(int, java.util.List, obvatia.bl.customer.containerbilling.ContainerBillPerCustomer)
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void saveCustomerContainerPrices(int priceType, List<CustomerContainerPrice> priceList,
			ContainerBillPerCustomer contBillperCustomer) throws ServerArchipelException {
		
		// A null or empty list is a no-op. Each price is linked to the bill and then handled by
		// its dbFlag: 'I' creates, 'U' stores, 'D' removes, and any other flag is skipped. A price
		// type other than 13 saves nothing.
		Main.getBean(ContainerPricesProcessing.class).saveCustomerContainerPrices(priceType, priceList, contBillperCustomer );
	}

	/* (non-Javadoc)
	 * @see obvatia.bl.customer.containerbilling.IContainerBillingMgr#loadCustomerContainerPrices(int, long)
	 */
	@Override
	public List<CustomerContainerPrice> loadCustomerContainerPrices(int priceType, long parentID) throws ServerArchipelException {
		// Price types other than 13 give an empty list rather than null.
		return Main.getBean(ContainerPricesProcessing.class).loadCustomerContainerPrices(priceType,parentID);
	}

	/* (non-Javadoc)
	 * @see obvatia.bl.customer.containerbilling.IContainerBillingMgr#getSpecificPriorityForField(obvatia.bl.customer.containerbilling.ContainerBillPerCustomer)
	 */
	@Override
	public int getSpecificPriorityForField(ContainerBillPerCustomer containerBillperCustomer) throws ServerArchipelException {
		// Returns 0 when the bill's current price is customer-specific or the customer's list
		// outranks it, and -1 otherwise. It relies on the current price having been set
		// beforehand, as the load methods do.
		return  Main.getBean(ContainerPricesProcessing.class).getSpecificPriorityForField(containerBillperCustomer);
	}
	
	/* (non-Javadoc)
	 * @see obvatia.bl.customer.containerbilling.IContainerBillingMgr#createContainerBillPerCustomer(obvatia.bl.customer.containerbilling.ContainerBillPerCustomer)
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public long createContainerBillPerCustomer(ContainerBillPerCustomer cbpc) throws ServerArchipelException, SQLException {
		// The bill is inserted first so that its new ID can be used as the parent of each attached
		// rent price created afterwards.
		return  Main.getBean(ContainerBillPerCustomerProcessing.class).createContainerBillPerCustomer(cbpc);
	}

	/* (non-Javadoc)
	 * @see obvatia.bl.customer.containerbilling.IContainerBillingMgr#deleteCustomerContainerPrice(int, obvatia.bl.customer.GenericPrice)
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void deleteCustomerContainerPrice(int priceType, GenericPrice price) throws ServerArchipelException {
		// A price type other than 13 deletes nothing.
		Main.getBean(ContainerPricesProcessing.class).deleteCustomerPrice(priceType, price);
	}

	/* (non-Javadoc)
	 * @see obvatia.bl.customer.containerbilling.IContainerBillingMgr#getGeneralContainerRentPricesForCustomer(long, boolean)
	 */
	@Override
	public List<GeneralContainerRentPrice> getGeneralContainerRentPricesForCustomer(long customerID, boolean showOnlyActive) throws ServerArchipelException {
		return Main.getBean(ContainerPricesProcessing.class).getGeneralContainerRentPricesForCustomer(customerID, showOnlyActive);
	}

	/* (non-Javadoc)
	 * @see obvatia.bl.customer.containerbilling.IContainerBillingMgr#getCustomerSpecificContainerRentPricesForCustomer(long, boolean)
	 */
	@Override
	public List<CustomerContainerRentPrice> getCustomerSpecificContainerRentPricesForCustomer(long customerID, boolean showOnlyActive) throws ServerArchipelException{
		return Main.getBean(ContainerPricesProcessing.class).getCustomerSpecificContainerRentPricesForCustomer(customerID, showOnlyActive);
	}

	/* (non-Javadoc)
	 * @see obvatia.bl.customer.containerbilling.IContainerBillingMgr#updateCustomerContainerRentPrices(java.util.List)
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void updateCustomerContainerRentPrices(List<CustomerContainerRentPrice> containerRentPricesList) throws ServerArchipelException {
		// Each price is updated on its own through genericUpdate, in list order; an empty list
		// does nothing.
		for (CustomerContainerRentPrice crp : containerRentPricesList) {
			genericUpdate(crp);
		}
	}

	/* (non-Javadoc)
	 * @see obvatia.bl.customer.containerbilling.IContainerBillingMgr#existContainerRentForContainerBillPerCustomer(long)
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public boolean existContainerRentForContainerBillPerCustomer(long containerBillPerCustomerID) throws ServerArchipelException {
		return pdContainerRent.existContainerRentForContainerBillPerCustomer(containerBillPerCustomerID);
	}

		
}
