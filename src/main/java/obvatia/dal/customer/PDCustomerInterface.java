package obvatia.dal.customer;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;

/**
 * Persistence delegate for CUSTOMERINTERFACE rows: the interface settings of a customer (by customer
 * number), including the plant that exchanges its files.
 */
@Repository
@Scope("prototype")
public class PDCustomerInterface extends PersistenceDelegate<PersistentObject> implements IPDCustomerInterface {

	/** Moves the interface of the customer (by number) to the plant with the code. */
	public void updatePlantForCustomer(String plantCode, long customerNumber) throws ServerArchipelException {
		// The customer is found by its number and the plant by its code, each through a subquery.
		// A number that matches no customer updates no row. Each subquery must give at most one
		// row, or the statement fails.
		execute("update CUSTOMERINTERFACE set PLANT_ID = (select P.PLANT_ID from PLANT P where P.CODE = ?) where CUSTOMER_ID ="
				+ " (select C.CUSTOMER_ID from CUSTOMER C where C.CUSTOMERNUMBER = ?)", plantCode, customerNumber);
	}
}
