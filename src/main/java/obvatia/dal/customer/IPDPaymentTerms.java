package obvatia.dal.customer;

import obvatia.bl.customer.PaymentTerms;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for payment terms records.
 */
public interface IPDPaymentTerms extends IPersistenceDelegate<PaymentTerms> {


}
