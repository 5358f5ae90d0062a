package obvatia.bl.contract;

import java.sql.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.LostBusiness;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.Main;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.util.ABSDateUtils;
import obvatia.exceptions.ServerArchipelException;

/**
 * Contract look-ups shared by the other services: contract prices of a customer's product and the
 * customer's next delivery date, both within the caller's transaction; the recording of a lost customer.
 */
@Service
@Scope("prototype")
public class ContractService extends GenericService {

	/**
	 * The price of the given type (see IPricesPDHelper) that the customer's active price lists give the
	 * product-list line on the date; null when none.
	 */
	public GenericPrice findPrice(int priceType, ProductListPerCustomer plpc, Date date) throws ServerArchipelException {
		// A null product-list line gives null, the same result as when no price is found.
		if (plpc == null) {
			return null;
		}
		IPricesPDHelper prices = Main.getBean(IPricesPDHelper.class);
		// A null date means today, read from the system clock when the call runs.
		return prices.findPrice(priceType, plpc, date == null ? new Date(System.currentTimeMillis()) : date);
	}

	/**
	 * The customer's next delivery date from fromDate on (see DeliverySchemeProcedures.getNextDeliveryDate),
	 * read within the caller's transaction. plantID (0 = the customer's own) and deliveryPointID (-2 = any)
	 * narrow nothing further: the delivery scheme is kept per customer and department.
	 */
	public Date getNextDeliveryDateWithinTrans(Date fromDate, long customerID, long departmentID, int deliveryType,
			boolean includeFromDate, boolean requireRouteStop, long plantID, long deliveryPointID) throws ServerArchipelException {
		// plantID and deliveryPointID are not passed on. The other arguments go through unchanged.
		return Main.getBean(DeliverySchemeProcedures.class).getNextDeliveryDate(fromDate, customerID, departmentID,
				deliveryType, includeFromDate, requireRouteStop);
	}
	/**
	 * Records that business with the customer is lost as of the loss's inactive date. With a
	 * contract, the customer's link to that contract (ContractCustomer) ends on that date. When the
	 * whole customer is lost, or no contract is given, the customer becomes inactive on that date and
	 * so does the customer's contract period active then (ContractsPerCustomer). Runs within the
	 * caller's transaction.
	 */
	public void recordLostBusiness(Contract contract, Customer customer, LostBusiness lostBusiness) throws ServerArchipelException {
		// Checked before anything is written, so bad input changes nothing. Only contract may be
		// null.
		if (customer == null || lostBusiness == null) {
			throw new IllegalArgumentException("recordLostBusiness needs a customer and the lost business");
		}
		// Converted once and used for every step below, so the link, the customer and the period
		// all end on the same day.
		Date inactiveDate = ABSDateUtils.fromLongToDate(lostBusiness.getLinactiveDate());
		if (contract != null) {
			IPDContractCustomer pdContractCustomer = Main.getBean(IPDContractCustomer.class);
			// Finds the link active on the inactive date, not today.
			ContractCustomer link = pdContractCustomer.getActiveContractCustomer(customer.getID(), inactiveDate);
			// Ends only a link to this contract, compared by ID. A link to another contract, or no
			// link at all, is left as it is.
			if (link != null && link.getContract() != null && link.getContract().getID() == contract.getID()) {
				link.setEndDateCustomerContract(inactiveDate);
				pdContractCustomer.updateEndDateOnCustContract(link);
			}
		}
		// This can run after the link step in the same call when the whole customer is lost.
		if (contract == null || lostBusiness.getLostCompleteCustomer()) {
			IPDCustomer pdCustomer = Main.getBean(IPDCustomer.class);
			// Loads a fresh copy and stores it with only the date changed. Other fields edited on
			// the passed customer are not written.
			Customer stored = new Customer(customer.getID());
			pdCustomer.load(stored);
			stored.setDateInactive(inactiveDate);
			pdCustomer.store(stored);
			// Keeps the caller's object in step with what was stored.
			customer.setDateInactive(inactiveDate);

			IPDContractsPerCustomer pdContractsPerCustomer = Main.getBean(IPDContractsPerCustomer.class);
			ContractsPerCustomer period = pdContractsPerCustomer.getActiveContract(customer.getID(), inactiveDate);
			// Only moves the end earlier. A period ending on the 31st with a loss on the 15th is
			// set to the 15th. One already ending on the 10th keeps the 10th.
			if (period != null && (period.getDateInactive() == null || period.getDateInactive().after(inactiveDate))) {
				period.setDateInactive(inactiveDate);
				pdContractsPerCustomer.store(period);
			}
		}
	}
}
