package obvatia.dal.customer;

import obvatia.bl.customer.CustomerCreditCardHist;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer credit card hist records.
 */
public interface IPDCustomerCreditCardHist extends IPDPOChild<CustomerCreditCardHist> {


}
