package obvatia.bl.contract;

import java.sql.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.Main;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ServerArchipelException;

/**
 * Contract look-ups shared by the other services: contract prices of a customer's product and the
 * customer's next delivery date, both within the caller's transaction.
 */
@Service
@Scope("prototype")
public class ContractService extends GenericService {

	/**
	 * The price of the given type (see IPricesPDHelper) that the customer's active price lists give the
	 * product-list line on the date; null when none.
	 */
	public GenericPrice findPrice(int priceType, ProductListPerCustomer plpc, Date date) throws ServerArchipelException {
		if (plpc == null) {
			return null;
		}
		IPricesPDHelper prices = Main.getBean(IPricesPDHelper.class);
		return prices.findPrice(priceType, plpc, date == null ? new Date(System.currentTimeMillis()) : date);
	}

	/**
	 * The customer's next delivery date from fromDate on (see DeliverySchemeProcedures.getNextDeliveryDate),
	 * read within the caller's transaction. plantID (0 = the customer's own) and deliveryPointID (-2 = any)
	 * narrow nothing further: the delivery scheme is kept per customer and department.
	 */
	public Date getNextDeliveryDateWithinTrans(Date fromDate, long customerID, long departmentID, int deliveryType,
			boolean includeFromDate, boolean requireRouteStop, long plantID, long deliveryPointID) throws ServerArchipelException {
		return Main.getBean(DeliverySchemeProcedures.class).getNextDeliveryDate(fromDate, customerID, departmentID,
				deliveryType, includeFromDate, requireRouteStop);
	}
}
