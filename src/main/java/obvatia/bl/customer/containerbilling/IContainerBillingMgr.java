/*
 * Declares the operations of the container billing manager: listing, loading and creating
 * per-customer container bills, and loading, saving and deleting their prices by an int price
 * type. It also queries general and customer-specific rent prices per customer and whether rent
 * exists for a bill. Every method can throw ServerArchipelException, and creating a bill also
 * declares SQLException.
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
 * Remote interface of the container billing manager: bills per customer, container prices and container rent.
 */
public interface IContainerBillingMgr {

	List<ContainerBillPerCustomer> getAllContainerBillsPerCustomer(SelectionCriteria sc) throws ServerArchipelException;

	ContainerBillPerCustomer loadContainerBillPerCustomer(long id) throws ServerArchipelException;

	/**
	 * The date is passed as a long rather than a Date, and the int type selects which price type
	 * is looked up.
	 */
	GenericPrice getCurrentContainerPrice(ContainerBillPerCustomer containerBillperCustomer, long currentDate, int type) throws ServerArchipelException;

	/**
	 * Takes the price type, the price list and the owning bill together, so the prices are saved
	 * for that bill under that type.
	 */
	void saveCustomerContainerPrices(int priceType, List<CustomerContainerPrice> priceList, ContainerBillPerCustomer contBillperCustomer) throws ServerArchipelException;

	/**
	 * Loads by the parent's id and a price type, without needing the bill object.
	 */
	List<CustomerContainerPrice> loadCustomerContainerPrices(int priceType, long parentID) throws ServerArchipelException;

	int getSpecificPriorityForField(ContainerBillPerCustomer containerBillperCustomer) throws ServerArchipelException;

	long createContainerBillPerCustomer(ContainerBillPerCustomer cbpc) throws ServerArchipelException, SQLException;

	void deleteCustomerContainerPrice(int priceType, GenericPrice price) throws ServerArchipelException;

	List<GeneralContainerRentPrice> getGeneralContainerRentPricesForCustomer(long customerID, boolean showOnlyActive) throws ServerArchipelException;

	List<CustomerContainerRentPrice> getCustomerSpecificContainerRentPricesForCustomer(long customerID, boolean showOnlyActive) throws ServerArchipelException;

	void updateCustomerContainerRentPrices(List<CustomerContainerRentPrice> containerRentPricesList) throws ServerArchipelException;

	/**
	 * Answers by bill id alone, without loading the bill.
	 */
	boolean existContainerRentForContainerBillPerCustomer(long containerBillPerCustomerID) throws ServerArchipelException;
}

