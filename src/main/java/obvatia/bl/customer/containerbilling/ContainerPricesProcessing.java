package obvatia.bl.customer.containerbilling;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.GenericPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.containerbilling.IPDCustomerContainerRentPrice;
import obvatia.dal.customer.containerbilling.IPDGeneralContainerRentPrice;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The Class ContainerPricesProcessing.
 */
@Service
@Scope(value=BeanDefinition.SCOPE_PROTOTYPE)
public class ContainerPricesProcessing implements MethodObject {
	
	/** The pd general container rent price. */
	private IPDGeneralContainerRentPrice pdGeneralContainerRentPrice;

	/** The pd price list per customer . */
	private IPDPriceListPerCustomer pdPriceListPerCustomer ;
	
	/** The pd customer container rent price. */
	private IPDCustomerContainerRentPrice pdCustomerContainerRentPrice;

	/**
	 * Gets the current container rent price.
	 *
	 * @param containerBillPerCustomer the container bill per customer
	 * @param currentDate Date
	 * @return GenericPrice
	 * @throws ServerArchipelException the server archipel exception
	 */
	public GenericPrice getCurrentContainerRentPrice(ContainerBillPerCustomer containerBillPerCustomer, Date currentDate) throws ServerArchipelException {
		// The general list price is always looked up; it is also the fallback when the customer
		// list wins but has no active price.
		GeneralContainerRentPrice generalContainerRentPrice = pdGeneralContainerRentPrice.getActivePriceFromGeneralPriceList(containerBillPerCustomer.getCustomer().getID(), containerBillPerCustomer.getContainerType().getID(), currentDate);
		// -1 means the customer has no active customer-specific list for this date.
		int customerSpecificListPriority = pdPriceListPerCustomer.getPriorityForActiveCustomerSpecificList(containerBillPerCustomer.getCustomer().getID(), 13, currentDate);
		if (isCustomerSpecificListHighestPriority(generalContainerRentPrice, customerSpecificListPriority)) {
			// The customer-specific price is keyed by the bill ID, not the customer, so it applies
			// to this bill only.
			CustomerContainerRentPrice customerSpecificPrice = pdCustomerContainerRentPrice.getActivePriceFromCustomerSpecific(containerBillPerCustomer.getID() , currentDate);
			if (customerSpecificPrice != null) {
				return customerSpecificPrice;
			}
		}
		
		return generalContainerRentPrice;
	}
	
	/**
	 * Gets the current customer container price.
	 *
	 * @param containerBillperCustomer the container bill perCustomer
	 * @param currentDate the current date
	 * @param type the type of container price
	 * @return generic price
	 * @throws ServerArchipelException the server archipel exception
	 */
	public GenericPrice getCurrentCustomerContainerPrice(ContainerBillPerCustomer containerBillperCustomer, Date currentDate, int type) throws ServerArchipelException {
		if (type==13) {
			return getCurrentContainerRentPrice(containerBillperCustomer, currentDate);
		}
		// Only type 13 (rent) has a price; every other type returns null.
		return null;
	}
	

	/**
	 * Returns 0 if the current price is customer specific or the customer specific list has the highest priority, otherwise -1.
	 * 
	 * @param containerBillperCustomer the container bill perCustomer
	 * @return int
	 * @throws ServerArchipelException the server archipel exception
	 */
	public int getSpecificPriorityForField(ContainerBillPerCustomer containerBillperCustomer) throws ServerArchipelException {

		
		// Uses the price already set on the bill, so it must have been loaded first or the answer
		// reflects a stale or missing price.
		GenericPrice price = containerBillperCustomer.getCurrentPrice(13);
		int customerSpecificListPriority = pdPriceListPerCustomer.getPriorityForActiveCustomerSpecificList(containerBillperCustomer.getCustomer().getID(), 13, Date.valueOf(LocalDate.now()));
		
		// A price already customer specific counts as specific even if the list priority would not
		// win.
		if (price instanceof CustomerContainerRentPrice || isCustomerSpecificListHighestPriority(price, customerSpecificListPriority)) {
			return 0;
		}
		
		return -1;
	}
	
	/** 
	 * Compare priority between price of general list and the one which is in the customer specific list.
	 * @param price GenericPrice
	 * @param customerSpecificListPriority int
	 * @return boolean
	 */
	private boolean isCustomerSpecificListHighestPriority(GenericPrice price, int customerSpecificListPriority) {
		// A lower number wins: list priority 2 beats a general price of priority 5; any list wins
		// when there is no general price; -1 never wins.
		return (customerSpecificListPriority != -1 && (price == null || customerSpecificListPriority < price.getPriority()));
	}
	
	/** 
	 * Save selected price for delivery date and is part of specific customer price.
	 *
	 * @param priceType the price type
	 * @param pricesList the customer container price list
	 * @param contBillperCustomer the container bill perCustomer
	 * @throws ServerArchipelException the server archipel exception
	 */	
	public void saveCustomerContainerPrices(int priceType, List<CustomerContainerPrice> pricesList, ContainerBillPerCustomer contBillperCustomer) throws ServerArchipelException {
		// A null or empty list saves nothing and does not touch the bill.
		if (pricesList == null || pricesList.isEmpty()) {
			return;
		}
		IPersistenceDelegate pd = getPricePDForType(priceType);
		// Every price is linked to the bill before persisting, so creates and updates carry the
		// same parent.
		pricesList.forEach(l -> l.setContainerBillperCustomer(contBillperCustomer));
		
		for (CustomerContainerPrice custContainerPrice : pricesList) {
			if (pd != null) {
				switch (custContainerPrice.getDbFlag()) {
				case 'I': pd.create(custContainerPrice); break;
				case 'U': pd.store(custContainerPrice); break;
				case 'D': pd.remove(custContainerPrice.getID()); break;
				default: break;
				}
			}
		}
	}

	/**
	 * Gets the price PD for type.
	 *
	 * @param priceType the price type
	 * @return the price PD for type
	 */
	@SuppressWarnings("rawtypes")
	private IPersistenceDelegate<? extends CustomerContainerPrice> getPricePDForType(int priceType) {
		// Only type 13 has a persistence delegate; other types get null, and callers then skip the
		// write.
		if (priceType == 13) {
			return pdCustomerContainerRentPrice;
		}
		return null;
	}
	
	/** Load all container prices for parent container rent.
	 *
	 * @param priceType the price type
	 * @param parentID the ID if the CBPC
	 * @return list of customer container prices
	 * @throws ServerArchipelException the server archipel exception
	 */
	public List<CustomerContainerPrice> loadCustomerContainerPrices(int priceType, long parentID) throws ServerArchipelException {
		if (priceType == 13) {
			// The result is copied into a new list so the caller may change it; unknown types get
			// an immutable empty list.
			return new ArrayList<>(pdCustomerContainerRentPrice.loadAll(parentID));
		}
		return Collections.emptyList();
	}
	
	/**
	 * Delete customer container prices.
	 *
	 * @param priceType the price type
	 * @param price the price
	 * @throws ServerArchipelException the server archipel exception
	 */
	public void deleteCustomerPrice(int priceType, GenericPrice price) throws ServerArchipelException {
		IPersistenceDelegate<? extends CustomerContainerPrice> pd = getPricePDForType(priceType);
		if (pd != null) {
			// Types without a delegate delete nothing and give no error.
			pd.remove(price.getID());
		}
	}
	
	/**
	 * Gets all general container rent price for customer for the field value editor  
	 * @param customerID long
	 * @param showOnlyActive that shows if are loaded only active or all prices
	 * @return List
	 * @throws ServerArchipelException the server archipel exception
	 */
	public List<GeneralContainerRentPrice> getGeneralContainerRentPricesForCustomer(long customerID, boolean showOnlyActive) throws ServerArchipelException{
		return pdGeneralContainerRentPrice.getGeneralContainerRentPricesForCustomer(customerID, showOnlyActive);
	}
	
	/**
	 * Gets all customer containers prices for the field value editor
	 * @param customerID long
	 * @param showOnlyActive that shows if are loaded only active or all prices
	 * @return List
	 * @throws ServerArchipelException the server archipel exception
	 */
	public List<CustomerContainerRentPrice> getCustomerSpecificContainerRentPricesForCustomer(long customerID, boolean showOnlyActive) throws ServerArchipelException {
		return pdCustomerContainerRentPrice.getCustomerSpecificContainerRentPricesForCustomer(customerID, showOnlyActive);
	}
	
}
